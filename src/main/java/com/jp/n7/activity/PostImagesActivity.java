/*
 * Builds a post from text plus either up to nine pictures or a single video, then uploads it.
 * Incoming paths get a trailing "add" entry and are checked by checkVideo: one video switches to a
 * muted looping preview, while pictures go to MyRunnable on a background thread. MyRunnable makes
 * thumbnails, swaps over-large files for rescaled copies, and posts its list changes to MyHandler
 * before message 1, which unlocks sending. dragImages (what the grid shows) and uploadoriginImages
 * (what is uploaded) are kept position for position in step. uploadThread sends a signed request,
 * and onHttpResponse turns the reply into handler messages 3 or -2.
 */
package com.jp.n7.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.hys.utils.AppUtils;
import com.hys.utils.DensityUtils;
import com.hys.utils.ImageUtils;
import com.hys.utils.InitCacheFileUtils;
import com.hys.utils.SdcardUtils;
import com.jp.n7.Constants;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.application.Conf;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.BaseResult;
import com.jp.n7.util.DownPicUtil;
import com.jp.n7.util.HttpRequest;
import com.valdalor.imagepickers.ImagePicker;
import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.data.MediaDataBean;
import com.valdalor.imagepickers.utils.GlideImagePickerDisplayer;
import com.valdalor.imagepickers.utils.ImagePickerFileProvider;
import com.valdalor.imagepickers.widget.MyVideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.MD5Util;

/**
 * Screen for composing a post; it receives its own upload results through the HttpManager listener
 * callback.
 */
public class PostImagesActivity extends AppCompatActivity implements HttpManager.OnHttpResponseListener {

    private ImageView iv_back;
    private RecyclerView rcvImg;
    private EditText et_content;
    private TextView tv_send;
    private ArrayList<String> uploadoriginImages;//原图
    private ArrayList<String> dragImages;//拖拽数据
    private TextView tv;
    private Context mContext;
    private PostArticleImgAdapter postArticleImgAdapter;
    private ItemTouchHelper itemTouchHelper;
    private Context that;
    private SweetAlertDialog pDialog;
    /**
     * Root folder for the thumbnails, rescaled copies and video covers this screen writes;
     * FILE_IMG_NAME is the subfolder below it.
     */
    public static final String FILE_DIR_NAME = DataKeeper.fileRootPath;
    public static final String FILE_IMG_NAME = "temp/";
    /**
     * Most pictures a post can hold; the pickers subtract the pictures already chosen from it.
     */
    public static final int IMAGE_SIZE = 9;
    private LinearLayout ll_photo;
    private LinearLayout ll_album;
    private LinearLayout ll_line;
    private MyVideoView iv_video_view;
    /**
     * Chooses what uploadThread sends: videoPath with its cover when true, otherwise the non-"add"
     * entries of uploadoriginImages.
     */
    private boolean isVideo = false;
    private String videoPath = "";
    private String video_JPG_Path = "";
    private TextView ll_status;
    private TextView tv_desc;
    private LinearLayout ll_font_count;
    private TextView tv_desc_out;
    private JPApplication app;
    /**
     * Stays false while media is still being processed, which keeps the send button disabled; it
     * is set true after the video is shown or when message 1 arrives.
     */
    private boolean isload = false;
    /**
     * True only between onResume and onPause; onKeyUp reacts to the back key only while this is
     * true.
     */
    private boolean isActive = false;


    /**
     * Longest text, in UTF-16 chars with spaces included, that uploadThread will submit.
     */
    private int fontLimit = 2000;

    /**
     * Created with the activity so that background work and upload callbacks can reach the views
     * on the main thread.
     */
    private MyHandler myHandler = new MyHandler(this);

    /**
     * Puts the chosen media paths under the "img" extra, which initData reads as the starting
     * list.
     */
    public static void startPostActivity(Context context, ArrayList<String> imgs) {
        Intent intent = new Intent(context, PostImagesActivity.class);
        intent.putStringArrayListExtra("img", imgs);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData fills the lists that initRcv inside initView binds to, and
        // setStatusBar and checkVideo both use views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_images);
        app = (JPApplication) this.getApplication();
        that = this;
        initData();
        initView();
        setStatusBar();
        checkVideo(uploadoriginImages, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    /**
     * From Lollipop on, the status bar is drawn white with dark icons and the layout extends under
     * it. The ll_status spacer is then sized to the bar height so content starts below it.
     */
    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);


            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) ll_status.getLayoutParams();
            linearParams.height = getStatusBarHeight();
            ll_status.setLayoutParams(linearParams);
        }
    }

    /**
     * Both lists end with the "add" entry after this step. Its path contains
     * glide_plus_icon_string, and every later check uses that string to tell it apart from media.
     * For example, two incoming paths give both lists a size of 3.
     */
    private void initData() {
        uploadoriginImages = getIntent().getStringArrayListExtra("img");
        mContext = getApplicationContext();

        InitCacheFileUtils.initImgDir("com.jp.n7", "temp");
        String plusIconPath = mContext.getString(R.string.glide_plus_icon_string) + AppUtils.getPackageInfo(mContext).packageName + "/mipmap/" + R.drawable.ic_add_image;
        dragImages = new ArrayList<>();
        uploadoriginImages.add(plusIconPath);
        dragImages.addAll(uploadoriginImages);
    }

    /**
     * Reads the platform's status_bar_height dimension and returns 0 when that resource id can't
     * be found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Handles both the first load (fromURL true, using the intent list) and later picker results
     * (the picked paths). The send button is disabled first because isload is reset before any
     * work begins.
     */
    private void checkVideo(ArrayList<String> tran_lineImgs, boolean fromURL) {
        isload = false;
        checkSend();
        // on first load the list also holds the trailing "add" entry
        int init_size = fromURL ? 2 : 1;
        ArrayList<String> checkImgs = fromURL ? uploadoriginImages : tran_lineImgs;

        // Video mode applies only when exactly one item was supplied and its extension maps to a
        // MIME type containing "video". With several items, or with a picture, the code takes the
        // picture path below.
        if (checkImgs.size() == init_size) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(checkImgs.get(0));
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null && mimeType.contains("video")) {
                rcvImg.setVisibility(View.GONE);
                iv_video_view.setVisibility(View.VISIBLE);
                File file = new File(checkImgs.get(0));
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(this, ImagePickerFileProvider.getAuthorities(this), file);
                } else {
                    uri = Uri.fromFile(file);
                }
                iv_video_view.setVideoURI(uri);
                iv_video_view.start();
                // The preview plays with no sound and starts over once it reaches the end.
                iv_video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.setVolume(0, 0);
                        mp.start();
                        mp.setLooping(true);
                    }
                });
                iv_video_view.requestFocus();
                videoPath = checkImgs.get(0);
                // The cover frame is taken synchronously on the main thread and is later uploaded
                // along with the video.
                video_JPG_Path = getJPG(videoPath);
                isVideo = true;
                isload = true;
                checkSend();
                return;
            }
        }
        isVideo = false;
        // On first load, dragImages is processed in place: its entries are swapped for thumbnails
        // and big originals in uploadoriginImages are replaced. For a later pick, the picked list
        // is processed with add true and its entries are inserted.
        if (fromURL) {
            new Thread(new MyRunnable(dragImages, uploadoriginImages, dragImages, myHandler, false)).start();
        } else {
            new Thread(new MyRunnable(tran_lineImgs, uploadoriginImages, dragImages, myHandler, true)).start();
        }
        // isload is still false at this point, so the button stays disabled until MyHandler
        // handles message 1.
        checkSend();
    }

    private void initView() {
        rcvImg = (RecyclerView) findViewById(R.id.rcv_img);
        tv = (TextView) findViewById(R.id.tv);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_send = (TextView) findViewById(R.id.tv_send);
        ll_status = (TextView) findViewById(R.id.ll_status);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ll_font_count = (LinearLayout) findViewById(R.id.ll_font_count);
        tv_desc_out = (TextView) findViewById(R.id.tv_desc_out);
        try {
            // The label text is stored percent-encoded and decoded as UTF-8 when the view is
            // built; if decoding fails, the layout's own text stays.
            tv_desc_out.setText(URLDecoder.decode("%F0%9F%98%AB字数太多啦", "UTF-8"));
        } catch (Exception err) {

        }

        initRcv();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadThread();
            }
        });
        // This enabled state is short-lived, because onCreate calls checkVideo right after and
        // that disables the button until loading ends.
        tv_send.setEnabled(true);
        setBoldText(tv_send, true);

        et_content = (EditText) findViewById(R.id.et_content);
        et_content.addTextChangedListener(new PostImagesActivity.MyEditTextChangeListener());
        ll_line = (LinearLayout) findViewById(R.id.ll_line);
        ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
        ll_album = (LinearLayout) findViewById(R.id.ll_album);
        ll_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPhoto();
            }
        });
        ll_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAlbum();
                ll_line.setVisibility(View.GONE);
            }
        });

        ll_line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_line.setVisibility(View.GONE);
            }
        });


        iv_video_view = (MyVideoView) findViewById(R.id.iv_video_view);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv_video_view.getLayoutParams();
        // For example, a screen width of 1080 px gives a square preview of 324 by 324 px.
        linearParams.width = (int) (Conf.screenWidth * 0.3);// 宽为屏幕宽度的30%，高与宽相等
        linearParams.height = linearParams.width;
        iv_video_view.setLayoutParams(linearParams);

    }

    /**
     * The back key is always reported as handled. When the photo/album chooser ll_line is open,
     * the first press only closes it; otherwise the activity finishes.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isActive) {
                    if (ll_line.getVisibility() == View.VISIBLE) {
                        ll_line.setVisibility(View.GONE);
                    } else {
                        finish();
                    }
                }
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }

    /**
     * Draws the text in fake bold and also sets the selected state, which selector resources can
     * use to restyle the view.
     */
    private void setBoldText(TextView textView, boolean is) {
        TextPaint tp = textView.getPaint();
        tp.setFakeBoldText(is);
        textView.setSelected(is);
    }

    private void initRcv() {
        postArticleImgAdapter = new PostArticleImgAdapter(mContext, dragImages);
        // Three columns. MyCallBack gets both lists so a drag can reorder or delete entries in
        // both of them together.
        rcvImg.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        rcvImg.setAdapter(postArticleImgAdapter);

        MyCallBack myCallBack = new MyCallBack(postArticleImgAdapter, dragImages, uploadoriginImages);
        itemTouchHelper = new ItemTouchHelper(myCallBack);
        itemTouchHelper.attachToRecyclerView(rcvImg);

        rcvImg.addOnItemTouchListener(new OnRecyclerItemClickListener(rcvImg) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                // uploadoriginImages is indexed with the adapter position, which assumes it is
                // kept in the same order as dragImages; an unresolved position (-1) is ignored.
                if (vh.getAdapterPosition() >= 0 && uploadoriginImages.get(vh.getAdapterPosition()).contains(getString(R.string.glide_plus_icon_string))) {
                    ll_line.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                //最后一项（添加按钮）不可拖拽
                if (vh.getLayoutPosition() != dragImages.size() - 1) {
                    itemTouchHelper.startDrag(vh);
                }
            }
        });

        // During a drag the tv strip acts as a drop area for deleting. Its text and colour change
        // while an item is held over it, and the strip is hidden again when the drag ends.
        myCallBack.setDragListener(new MyCallBack.DragListener() {
            @Override
            public void deleteState(boolean isDelete) {
                if (isDelete) {
                    tv.setBackgroundResource(R.color.holo_red_dark);
                    tv.setText(PostImagesActivity.this.getResources().getString(R.string.post_delete_tv_s));
                } else {
                    tv.setText(PostImagesActivity.this.getResources().getString(R.string.post_delete_tv_d));
                    tv.setBackgroundResource(R.color.holo_red_light);
                }
            }

            @Override
            public void dragState(boolean isStart) {
                if (isStart) {
                    tv.setVisibility(View.VISIBLE);
                } else {
                    tv.setVisibility(View.GONE);
                }
            }

            @Override
            public void clearView() {
                refreshLayout();
            }
        });
    }

    /**
     * The reply is expected to be a JSON array whose first element's state is "0" on success. An
     * empty, unparsable or other reply gives message -2; concatenating with "" turns a null body
     * into the string "null", which counts as a failure. The exception argument is not read.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        System.out.println("视频上传结果：" + resultJson);
        if (pDialog != null) {
            pDialog.dismiss();
        }
        // The progress dialog from showWait is closed before parsing, so it goes away on success
        // and failure alike.
        List<BaseResult> result = Json.parseArray("" + resultJson, BaseResult.class);
        if (result != null && result.size() > 0) {
            BaseResult mode = result.get(0);
            if (mode.getState().equals("0")) {
                sendViewMsg(3);
            } else {
                sendViewMsg(-2);
            }
        } else {
            sendViewMsg(-2);
        }
    }


    /**
     * Every edit re-runs checkSend, so the button follows whether the text is empty.
     */
    public class MyEditTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            checkSend();

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * The activity is held through a WeakReference, so a queued message cannot keep a finished
     * activity alive. Messages arriving after the activity is collected do nothing, and what
     * values other than 1, 3 and -2, such as -1, are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Activity> reference;

        public MyHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PostImagesActivity postImagesActivity = (PostImagesActivity) reference.get();
            if (postImagesActivity == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    postImagesActivity.postArticleImgAdapter.notifyDataSetChanged();
                    postImagesActivity.refreshLayout();
                    postImagesActivity.isload = true;
                    postImagesActivity.checkSend();
                    break;
                case 3:
                    postImagesActivity.showOK();
                    break;
                case -2:
                    Toast.makeText(postImagesActivity.that, "投稿失败！", Toast.LENGTH_LONG).show();
                    break;
            }

        }
    }

    /**
     * Sends an empty message whose what code MyHandler switches on: 1 for loaded, 3 for success,
     * -2 for failure.
     */
    private void sendViewMsg(int m) {
        Message msg = new Message();
        msg.what = m;
        myHandler.sendMessage(msg);
    }


    /**
     * Opens FragmentActivity on its first page with the "MY" class id, titled as the user's own
     * posts.
     */
    private void toMyCircle() {
        Intent intent = new Intent(this, FragmentActivity.class);
        intent.putExtra("pageIndex", 0);
        intent.putExtra("ClassID", "MY");
        intent.putExtra("title", "我的投稿");
        this.startActivity(intent);
    }

    private void refreshLayout() {
        // The row count is the item count divided by three, rounded up, with four rows treated as
        // three. For example, 7 items give 3 rows, and 10 items (nine pictures plus "add") give 4,
        // which is lowered to 3.
        int row = postArticleImgAdapter.getItemCount() / 3;
        if (postArticleImgAdapter.getItemCount() % 3 != 0) {
            row++;
        }
        if (4 == row) {
            row = 3;
        }
        int height = (getResources().getDimensionPixelSize(R.dimen.article_img_margin_top)
                + getResources().getDimensionPixelSize(R.dimen.article_img_dimens)) * row
                + getResources().getDimensionPixelSize(R.dimen.article_post_et_h) + 10;
    }

    /**
     * Runs off the main thread. images is the list being scanned, originImages and dragImages are
     * the shared lists it updates, and add selects insert-after-pick rather than
     * replace-on-first-load.
     */
    class MyRunnable implements Runnable {
        ArrayList<String> images;
        ArrayList<String> originImages;
        ArrayList<String> dragImages;
        Handler handler;
        boolean add;

        public MyRunnable(ArrayList<String> images, ArrayList<String> originImages, ArrayList<String> dragImages, Handler handler, boolean add) {
            this.images = images;
            this.originImages = originImages;
            this.dragImages = dragImages;
            this.handler = handler;
            this.add = add;
        }

        @Override
        public void run() {

            SdcardUtils sdcardUtils = new SdcardUtils();


            // The threshold is 1 MiB; only files larger than 1,048,576 bytes get a rescaled upload
            // copy.
            long imgSize = 1024 * 1024;
            for (int i = 0; i < images.size(); i++) {
                // The "add" entry is skipped, so it is never compressed, rescaled or posted as a
                // list change.
                if (!images.get(i).contains(JPApplication.getInstance().getString(R.string.glide_plus_icon_string))) {
                    // The grid thumbnail is scaled down to 100 dp by 100 dp in device pixels and
                    // saved as a JPEG named after the current time in milliseconds.
                    Bitmap newBitmap = ImageUtils.compressScaleByWH(images.get(i), DensityUtils.dp2px(JPApplication.getInstance().getApplicationContext(), 100), DensityUtils.dp2px(JPApplication.getInstance().getApplicationContext(), 100));
                    final String s = FILE_DIR_NAME + "/" + FILE_IMG_NAME + "/" + String.format("temp_img_%d.jpg", System.currentTimeMillis());
                    ImageUtils.save(newBitmap, s, Bitmap.CompressFormat.JPEG, true);
                    String upload = null;


                    File file = new File(images.get(i));
                    if (file.exists()) {
                        long size = file.length();
                        // Files over 1 MiB (1024 * 1024 bytes) are rescaled to fit 1280 by 1280
                        // and saved again; the new path replaces entry i in uploadoriginImages
                        // (on a later pick, in the picked list), which is what checkSend and
                        // uploadThread read.
                        if (file.length() > imgSize) {
                            Bitmap upload_newBitmap = DownPicUtil.getBitmap(images.get(i), 1280, 1280);
                            String upload_s = FILE_DIR_NAME + "/" + FILE_IMG_NAME + "/" + String.format("img_%d.jpg", System.currentTimeMillis());
                            ImageUtils.save(upload_newBitmap, upload_s, Bitmap.CompressFormat.JPEG, true);
                            if (add) {
                                images.set(i, upload_s);
                            } else {
                                upload = upload_s;
                            }
                        }
                    }
                    // The lists the grid shows, and clicks and drags read, are changed on the main
                    // thread, in order and before message 1.
                    final int index = i;
                    // The value is read after the possible images.set above. On a later pick, an
                    // oversized picture is therefore inserted by its rescaled path, and any other
                    // picture by its own path.
                    final String picked = images.get(i), resized = upload;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On first load the incoming paths are replaced in place by their
                            // thumbnails; on a later pick the new paths are inserted instead.
                            if (!add) {
                                images.set(index, s);
                                if (resized != null) {
                                    uploadoriginImages.set(index, resized);
                                }
                            } else {
                                // Both lists get an entry just before the trailing "add" entry (the
                                // thumbnail to show, the picture to upload), so positions in
                                // dragImages and uploadoriginImages keep matching for click lookups
                                // and dragging, and the "add" entry stays last.
                                dragImages.add(dragImages.size() - 1, s);
                                originImages.add(originImages.size() - 1, picked);
                            }
                        }
                    });
                }
            }
            // This message is queued after every posted list change, so MyHandler refreshes the
            // grid and sets isload only after all changes are in place.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages and posted list updates so none of them touch views after
        // destruction; a background thread that is still running may still post later.
        myHandler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves both lists and the current mode unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
                // The request code that both openPhoto and openAlbum use to start the picker.
                case Constants.REQUEST_IMAGE: {
                    // The picker returns MediaDataBean items under "ImageBeans". Only their paths
                    // are kept, in the order picked, and then checked for video as a new pick.
                    ArrayList<MediaDataBean> selectList = data.getParcelableArrayListExtra("ImageBeans");
                    ArrayList<String> tran_lineArticleImgs = new ArrayList<>();
                    for (int i = 0; i < selectList.size(); i++) {
                        tran_lineArticleImgs.add(selectList.get(i).getMediaPath());

                    }
                    checkVideo(tran_lineArticleImgs, false);
                    break;
                }
            }
        }
    }

    private void checkSend() {
        if (!isload) {
            tv_send.setEnabled(false);
        } else {
            // Only plain spaces are removed. Text of just "  " keeps the button disabled, while "a
            // b" or a newline counts as content.
            String LineFontCounts = et_content.getText().toString().replace(" ", "");
            if (LineFontCounts.length() <= 0) {
                tv_send.setEnabled(false);
            } else {

                List<String> resultList = new ArrayList<>();
                // In video mode the button depends on the text alone. In picture mode the list
                // excludes the "add" entry, but an empty list still allows sending.
                if (isVideo) {
                    resultList.add(videoPath);
                } else {
                    for (int i = 0; i < uploadoriginImages.size(); i++) {
                        if (!uploadoriginImages.get(i).contains(getString(R.string.glide_plus_icon_string))) {
                            resultList.add(uploadoriginImages.get(i));
                        }
                    }
                }

                if (resultList == null) {
                    tv_send.setEnabled(false);
                } else {
                    tv_send.setEnabled(true);
                }
            }
        }
    }

    public void uploadThread() {
        String txt = et_content.getText().toString();
        // The limit is checked on the raw text, spaces included. For example, 2001 chars show the
        // warning dialog and nothing is sent.
        if (txt.length() > fontLimit) {
            showError();
        } else {

            List<String> resultList = new ArrayList<>();
            // For a video, the file and its cover frame are sent together. Otherwise the upload
            // paths are sent in the current grid order, which follows any drags.
            if (isVideo) {
                resultList.add(videoPath);
                resultList.add(video_JPG_Path);
            } else {
                for (int i = 0; i < uploadoriginImages.size(); i++) {
                    if (!uploadoriginImages.get(i).contains(getString(R.string.glide_plus_icon_string))) {
                        resultList.add(uploadoriginImages.get(i));
                    }
                }
            }
            if (resultList == null) {
                myHandler.sendEmptyMessage(-1);
            } else {

                // The signature is the MD5 of the user id, the stored password, the fixed string
                // and the timestamp, in that order. The same ts value is sent as well, presumably
                // so the server can rebuild the signature.
                String passwrod = app.getUid() + app.getPwd() + "UPLOAD_API_KEY_PLACEHOLDER" + app.getTs();
                passwrod = MD5Util.MD5(passwrod);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("action", "LINE_UPLOAD_V2");
                params.put("uid", app.getUid());
                params.put("pwd", passwrod);
                params.put("ts", app.getTs());
                try {
                    // The text is URL-encoded as UTF-8; if encoding fails, the raw text is sent
                    // instead.
                    txt = URLEncoder.encode(txt, "UTF-8");
                } catch (Exception err) {

                }
                params.put("LineText", txt);

                // The dialog can't be cancelled and stays until onHttpResponse dismisses it.
                showWait("正在上传...");

                // Request code 1, with this activity as the listener; the result comes back
                // through onHttpResponse.
                HttpRequest.uploadLine(params, resultList, 1, this);
            }
        }
    }

    public static String stringToUnicode(String string) {
        StringBuffer unicode = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            // 取出每一个字符
            char c = string.charAt(i);
            unicode.append("\\u" + Integer.toHexString(c));
        }
        return unicode.toString();
    }

    private void upload() {

    }

    private void showWait(String content) {
        // Replaces any earlier dialog held in pDialog; only the last one created can be dismissed
        // through the field.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(content).setBackground(true);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void showOK() {
        // The success dialog can't be cancelled by tapping outside it. "关闭" just finishes the
        // screen, while "我的投稿" finishes it and opens the user's post list.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE).setTitleText("提交成功！感谢您的投稿，\n客服人员将会在一个工作日内审核投稿内容。").setBackground(true)
                .setCancelText("关闭").setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        finish();
                    }
                })
                .setConfirmText("我的投稿").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        finish();
                        toMyCircle();
                    }
                });

        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void showError() {
        // Unlike the other dialogs, this warning can be cancelled and leaves the text as it is so
        // the user can shorten it.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE).setTitleText("你输入的内容过长").setBackground(true).setConfirmText("关闭").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        pDialog.show();
    }

    private void openPhoto() {
        // uploadoriginImages counts the "add" entry, hence the +1. For example, three pictures
        // plus "add" give 9 - 4 + 1 = 6 free slots.
        int maxImageCount = uploadoriginImages != null ? IMAGE_SIZE - uploadoriginImages.size() + 1 : IMAGE_SIZE;
        // Video is offered only when no picture has been chosen yet, that is, when all nine slots
        // are free.
        boolean needVideo = maxImageCount >= IMAGE_SIZE;
        // Camera only. The result comes back to onActivityResult under Constants.REQUEST_IMAGE,
        // and the chooser panel is closed right after the picker starts.
        new ImagePicker.Builder()
                .pickType(ImagePickType.ONLY_CAMERA)
                //设置保存图片地址
                .cachePath(DataKeeper.imagePath)
                // 设置图片加载器
                .displayer(new GlideImagePickerDisplayer())
                .needVideo(needVideo)
                .build().start(this, Constants.REQUEST_IMAGE, Activity.RESULT_OK);
        ll_line.setVisibility(View.GONE);
    }

    private void openAlbum() {
        // The multi-select limit is the number of free slots, worked out as in openPhoto; the
        // camera tile is left out of the album view.
        int maxImageCount = uploadoriginImages != null ? IMAGE_SIZE - uploadoriginImages.size() + 1 : IMAGE_SIZE;
        boolean needVideo = maxImageCount >= IMAGE_SIZE;
        ImagePicker build = new ImagePicker.Builder()
                .pickType(ImagePickType.MUTIL)
                //设置多选最大张数
                .maxNum(maxImageCount)
                .needCamera(false)
                //设置保存图片地址
                .cachePath(DataKeeper.imagePath)
                // 设置图片加载器
                .displayer(new GlideImagePickerDisplayer())
                .needVideo(needVideo)
                .build();
        build.start(this, Constants.REQUEST_IMAGE, Activity.RESULT_OK);
    }

    private String getJPG(String filePath) {
        // Takes a MINI_KIND thumbnail from the video file, saves it as a timestamped JPEG in the
        // temp folder, and returns that path for upload as the cover.
        Bitmap bmp = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
        String video_filePath = FILE_DIR_NAME + "/" + FILE_IMG_NAME + "/" + String.format("video_img_%d.jpg", System.currentTimeMillis());
        ImageUtils.save(bmp, video_filePath, Bitmap.CompressFormat.JPEG, true);
        return video_filePath;
    }
}
