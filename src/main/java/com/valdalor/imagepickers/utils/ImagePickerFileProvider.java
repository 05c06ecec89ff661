package com.valdalor.imagepickers.utils;

import android.content.Context;
import android.support.v4.content.FileProvider;

/** The picker's FileProvider (camera output and video preview uris). */
public class ImagePickerFileProvider extends FileProvider {
    /**
     * Must equal the authority the provider is declared under, or camera uris can't be built.
     */
    public static String getAuthorities(Context context) {
        return context.getPackageName() + ".provider";
    }
}
