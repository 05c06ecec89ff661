package com.valdalor.imagepickers.utils;

import android.widget.ImageView;

import java.io.Serializable;

/** Loads a media file's thumbnail into a picker cell. */
public interface ImagePickerDisplayer extends Serializable {
    /**
     * size is the cell's side in pixels. Implementations are serialized with ImagePicker.
     */
    void display(ImageView imageView, String path, int size);
}
