/*
 * Adapts a post's CircleImage list to a grid of square thumbnails, reusing recycled ImageViews and
 * loading each through ImageLoaderUtil. A cell shows the small image URL when there is one and the
 * full URL otherwise. Tapping any cell collects the full URLs of all images and opens
 * ImagePagerActivity at that cell's position, so the pager keeps the grid's order.
 */
package com.jp.n7.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jp.n7.activity_fragment.ImagePagerActivity;
import com.jp.n7.model.CircleImage;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.util.ImageLoaderUtil;

/**
 * Square thumbnails for a post's image grid; tapping one opens the pager at that image.
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Activity context;
    private final List<CircleImage> images;

    public ImageGridAdapter(Activity context, List<CircleImage> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid, so getItem and getView are not asked for any position.
        return images == null ? 0 : images.size();
    }

    @Override
    public CircleImage getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            // The cell is as tall as the column is wide.
            iv = new ImageView(context) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing the width spec as the height spec measures the cell as a square of
                    // the column width.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Two density-independent pixels converted to pixels; at density 3.0 that is 6 pixels
            // on each side.
            int pad = (int) (2 * context.getResources().getDisplayMetrics().density);
            iv.setPadding(pad, pad, pad, pad);
        }
        CircleImage image = images.get(position);
        String url = image.getSmallImageUrl();
        // A null or empty small URL falls back to the full-size URL.
        ImageLoaderUtil.loadImage(iv, url == null || url.isEmpty() ? image.getImageUrl() : url);
        // The listener is replaced on every bind, including recycled views, so the captured
        // position always matches what the cell now shows.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL list is built at tap time, so it reflects the images list as it is then.
                ArrayList<String> urls = new ArrayList<>();
                for (CircleImage img : images) {
                    urls.add(img.getImageUrl());
                }
                Intent intent = new Intent(context, ImagePagerActivity.class);
                intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
                intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
                context.startActivity(intent);
            }
        });
        return iv;
    }
}
