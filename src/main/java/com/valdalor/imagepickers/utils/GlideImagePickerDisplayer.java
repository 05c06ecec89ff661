package com.valdalor.imagepickers.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Thumbnails through Glide (images, and the first frame of local videos). */
public class GlideImagePickerDisplayer implements ImagePickerDisplayer {
    @Override
    public void display(ImageView imageView, String path, int size) {
        // Decodes at size×size and center-crops, so every cell is filled to the square.
        Glide.with(imageView.getContext()).load(path).override(size, size).centerCrop().into(imageView);
    }
}
