/*
 * Finds the external storage root and builds an app video directory beneath it, creating each
 * missing folder level along the way.
 */
package com.valdalor.imagepickers.video;

import android.os.Environment;

import java.io.File;

public class AppUtil {
    public static String getSDPath() {
        boolean sdCardExist = Environment.getExternalStorageState().
                equals(Environment.MEDIA_MOUNTED);
        // Stays null when external storage is not mounted, so callers get null back.
        String sdPath = null;
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();
            sdPath = sdDir.toString();
        }
        return sdPath;
    }

    public static String getAppDir() {
        String appPath = getSDPath();
        appPath += "/com.jp.n7";
        File appDir = new File(appPath);

        // The parent is created first because mkdir makes only one level; the video folder cannot
        // be made until its parent exists.
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        appPath += "/video";
        File videoDir = new File(appPath);
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }

        return appPath;
    }
}
