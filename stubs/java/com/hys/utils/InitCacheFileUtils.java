// Stand-in for com.hys.utils (image-post demo helpers): creates the picture cache directory.
package com.hys.utils;

import android.os.Environment;

import java.io.File;

public class InitCacheFileUtils {
    /** Creates <external storage>/dir/imgDir and returns its path. */
    public static String initImgDir(String dir, String imgDir) {
        File f = new File(new File(Environment.getExternalStorageDirectory(), dir), imgDir);
        f.mkdirs();
        return f.getPath();
    }
}
