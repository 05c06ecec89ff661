/*
 * Binds a list of image path strings to fixed-size square ImageViews built in code. The list is
 * held by reference, so whoever reorders or removes entries, such as MyCallBack, must notify the
 * adapter itself. An entry that contains the plus-icon marker string is loaded as a parsed Uri
 * without cropping. All other entries are loaded as plain paths with center crop.
 */
package com.jp.n7.activity;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jp.n7.R;

import java.util.ArrayList;

/**
 * Square tiles of the post's images; the entry carrying the plus-icon marker is the "+" tile.
 */
public class PostArticleImgAdapter extends RecyclerView.Adapter<PostArticleImgAdapter.ImgViewHolder> {
    private final Context context;
    private final ArrayList<String> images;

    public PostArticleImgAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public ImgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView iv = new ImageView(context);
        // Width and height come from the same dimension, so every tile is square; only the top
        // margin is set.
        int size = context.getResources().getDimensionPixelSize(R.dimen.article_img_dimens);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.article_img_margin_top);
        iv.setLayoutParams(params);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ImgViewHolder(iv);
    }

    @Override
    public void onBindViewHolder(ImgViewHolder holder, int position) {
        String path = images.get(position);
        // This is the same marker test MyCallBack.isPlus uses, so the tile drawn as "+" is the one
        // that cannot be dragged.
        if (path.contains(context.getString(R.string.glide_plus_icon_string))) {
            Glide.with(context).load(Uri.parse(path)).into(holder.imageView);
        } else {
            Glide.with(context).load(path).centerCrop().into(holder.imageView);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public static class ImgViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        public ImgViewHolder(ImageView itemView) {
            super(itemView);
            imageView = itemView;
        }
    }
}
