/*
 * Shows the picker grid and returns the chosen media to the caller. onCreate reads the serialized
 * ImagePicker and either jumps straight to the camera (ONLY_CAMERA) or fills media from MediaStore
 * images, plus videos when needVideo is set. It then sorts by date added and wires the grid, whose
 * adapter and click handler share the media and selected lists. The camera path writes to a file
 * under cachePath through the FileProvider and comes back in onActivityResult. Every successful
 * exit goes through finishWith, which sets picker.resultCode and the "ImageBeans" list.
 */
package com.valdalor.imagepickers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jp.n7.R;
import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.data.MediaDataBean;
import com.valdalor.imagepickers.utils.ImagePickerFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The picker screen: a grid of the device's images (and videos when asked), newest first. Taps
 * toggle a selection of up to maxNum (SINGLE returns the tapped file at once); OK returns them.
 * ONLY_CAMERA skips the grid and returns the photo taken.
 */
public class ImagePickerActivity extends Activity {
    /**
     * Request code for the capture intent; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CAMERA = 1;

    private ImagePicker picker;
    private final ArrayList<MediaDataBean> media = new ArrayList<>();
    /**
     * Picked beans in tap order; a bean's position here plus one is the number drawn on its cell.
     */
    private final ArrayList<MediaDataBean> selected = new ArrayList<>();
    /**
     * Target of the current capture, set in startCamera and read in onActivityResult.
     */
    private File cameraFile;
    private TextView tvOk;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picker = (ImagePicker) getIntent().getSerializableExtra(ImagePicker.EXTRA_PICKER);
        // ONLY_CAMERA returns before setContentView, so tvOk and adapter stay null on this path;
        // onActivityResult does not touch them.
        if (picker.pickType == ImagePickType.ONLY_CAMERA) {
            startCamera();
            return;
        }
        setContentView(R.layout.image_picker_activity);
        loadMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
        if (picker.needVideo) {
            loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
        }
        // Newest first: for dates 100 and 200, compare(100, 200) is Long.compare(200, 100) = 1, so
        // the 200 bean sorts ahead. Images and videos are merged into one order.
        Collections.sort(media, new Comparator<MediaDataBean>() {
            @Override
            public int compare(MediaDataBean a, MediaDataBean b) {
                return Long.compare(b.getDateAdded(), a.getDateAdded());
            }
        });

        findViewById(R.id.picker_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View camera = findViewById(R.id.picker_camera);
        camera.setVisibility(picker.needCamera ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCamera();
            }
        });
        tvOk = (TextView) findViewById(R.id.picker_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does nothing with an empty selection, matching the disabled state set in
                // updateOk.
                if (!selected.isEmpty()) {
                    finishWith(selected);
                }
            }
        });
        // Runs after tvOk is assigned, since updateOk dereferences it.
        updateOk();

        // Square cell side is a third of the screen width, e.g. 1080 px wide gives 360 px cells;
        // the same value is passed to the displayer as the thumbnail size.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public MediaDataBean getItem(int position) {
                return media.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.image_picker_item, parent, false);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
                }
                MediaDataBean bean = media.get(position);
                ImageView image = (ImageView) convertView.findViewById(R.id.picker_image);
                // Without a displayer the cell shows no thumbnail, only its check badge and video
                // mark.
                if (picker.displayer != null) {
                    picker.displayer.display(image, bean.getMediaPath(), size);
                }
                // MediaDataBean does not override equals, so this matches the same object only;
                // that works because selected holds the very beans from media.
                int index = selected.indexOf(bean);
                TextView check = (TextView) convertView.findViewById(R.id.picker_check);
                // A selected cell shows its 1-based pick order; an unselected cell shows an empty
                // badge on a different background.
                check.setText(index >= 0 ? String.valueOf(index + 1) : "");
                check.setBackgroundColor(index >= 0 ? 0xCC33AA33 : 0x66000000);
                convertView.findViewById(R.id.picker_video).setVisibility(bean.isVideo() ? View.VISIBLE : View.GONE);
                return convertView;
            }
        };
        GridView grid = (GridView) findViewById(R.id.picker_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaDataBean bean = media.get(position);
                // SINGLE ignores maxNum and finishes on the first tap with just that bean.
                if (picker.pickType == ImagePickType.SINGLE) {
                    selected.clear();
                    selected.add(bean);
                    finishWith(selected);
                    return;
                }
                // remove returns true when the bean was already picked, so a second tap deselects
                // it. Otherwise the bean is added unless the count is already at maxNum; with
                // maxNum 9 and nine picked, a tenth tap only shows the toast.
                if (!selected.remove(bean)) {
                    if (selected.size() >= picker.maxNum) {
                        Toast.makeText(ImagePickerActivity.this, getString(R.string.ui_picker_max, picker.maxNum), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selected.add(bean);
                }
                updateOk();
                // Redraws every cell, because deselecting shifts the order numbers of the beans
                // picked after it.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Appends one bean per row whose DATA path exists on disk, flagged as video or not by the
     * caller. Column 0 is the path and column 1 is DATE_ADDED in seconds. A null cursor adds
     * nothing.
     */
    private void loadMedia(Uri uri, boolean video) {
        Cursor cursor = getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_ADDED},
                null, null, null);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            if (path != null && new File(path).exists()) {
                media.add(new MediaDataBean(path, cursor.getLong(1), video));
            }
        }
        cursor.close();
    }

    private void updateOk() {
        tvOk.setText(getString(R.string.ui_picker_ok, selected.size(), picker.maxNum));
        tvOk.setEnabled(!selected.isEmpty());
    }

    /**
     * Creates the cache directory, names the output with the current millisecond time, and hands
     * the camera a content URI from this app's FileProvider. The grant flags let the camera app
     * write to it.
     */
    private void startCamera() {
        File dir = new File(picker.cachePath);
        dir.mkdirs();
        cameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(this, ImagePickerFileProvider.getAuthorities(this), cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // The file check guards against a capture that reported success without writing. Its date
        // is stored in seconds to match MediaStore's DATE_ADDED.
        if (resultCode == RESULT_OK && cameraFile.exists()) {
            ArrayList<MediaDataBean> taken = new ArrayList<>();
            taken.add(new MediaDataBean(cameraFile.getAbsolutePath(), System.currentTimeMillis() / 1000, false));
            finishWith(taken);
        } else if (picker.pickType == ImagePickType.ONLY_CAMERA) {
            finish();
        }
    }

    private void finishWith(ArrayList<MediaDataBean> list) {
        Intent data = new Intent();
        // Copies the list before putting it in the intent, so later changes to selected do not
        // touch the result.
        data.putParcelableArrayListExtra(ImagePicker.EXTRA_RESULT, new ArrayList<>(list));
        setResult(picker.resultCode, data);
        finish();
    }
}
