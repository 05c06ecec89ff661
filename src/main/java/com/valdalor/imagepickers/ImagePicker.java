/*
 * Holds the picker's options and launches the picker screen with them. Builder fills one shared
 * instance. start() records the result code, then serializes the whole object into the intent, so
 * every field, the displayer included, must survive Java serialization. ImagePickerActivity reads
 * these fields back and finishes with resultCode.
 */
package com.valdalor.imagepickers;

import android.app.Activity;
import android.content.Intent;

import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.utils.ImagePickerDisplayer;

import java.io.Serializable;

/**
 * Picker options; start() opens ImagePickerActivity, which returns the chosen files under
 * "ImageBeans" (ArrayList of MediaDataBean) with the given result code.
 */
public class ImagePicker implements Serializable {
    /**
     * Package-private key; ImagePickerActivity reads the serialized picker back under it.
     */
    static final String EXTRA_PICKER = "ImagePicker";
    public static final String EXTRA_RESULT = "ImageBeans";

    ImagePickType pickType = ImagePickType.SINGLE;
    /**
     * Cap on the multi-select count; the grid only enforces it for modes other than SINGLE.
     */
    int maxNum = 9;
    boolean needCamera = false;
    /**
     * Directory for camera photos; startCamera builds a File from it, so it must be set before any
     * camera use.
     */
    String cachePath;
    ImagePickerDisplayer displayer;
    boolean needVideo = false;
    /**
     * Overwritten by start(), so the default only matters if the activity is launched some other
     * way.
     */
    int resultCode = Activity.RESULT_OK;

    public void start(Activity activity, int requestCode, int resultCode) {
        this.resultCode = resultCode;
        Intent intent = new Intent(activity, ImagePickerActivity.class);
        // The picker goes in as a Serializable extra, so the activity gets a deserialized copy,
        // not this object.
        intent.putExtra(EXTRA_PICKER, this);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final class Builder {
        private final ImagePicker picker = new ImagePicker();

        public Builder pickType(ImagePickType type) {
            picker.pickType = type;
            return this;
        }

        public Builder maxNum(int maxNum) {
            picker.maxNum = maxNum;
            return this;
        }

        public Builder needCamera(boolean needCamera) {
            picker.needCamera = needCamera;
            return this;
        }

        public Builder cachePath(String cachePath) {
            picker.cachePath = cachePath;
            return this;
        }

        public Builder displayer(ImagePickerDisplayer displayer) {
            picker.displayer = displayer;
            return this;
        }

        public Builder needVideo(boolean needVideo) {
            picker.needVideo = needVideo;
            return this;
        }

        public ImagePicker build() {
            // Returns the builder's own instance, so later setter calls on the same Builder still
            // change it.
            return picker;
        }
    }
}
