// Stand-in for com.hys.utils (image-post demo helpers): scaled decoding and saving of bitmaps.
package com.hys.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /** Decodes the picture at path scaled down to fit within w x h, keeping its aspect ratio. */
    public static Bitmap compressScaleByWH(String path, int w, int h) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        int sample = 1;
        while (o.outWidth / (sample * 2) >= w && o.outHeight / (sample * 2) >= h) sample *= 2;
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        Bitmap b = BitmapFactory.decodeFile(path, o);
        if (b == null) return null;
        float scale = Math.min((float) w / b.getWidth(), (float) h / b.getHeight());
        if (scale >= 1) return b;
        Bitmap s = Bitmap.createScaledBitmap(b, Math.max(1, Math.round(b.getWidth() * scale)),
                Math.max(1, Math.round(b.getHeight() * scale)), true);
        if (s != b) b.recycle();
        return s;
    }

    /** Writes src to path (creating its directories); recycles src afterwards when asked. */
    public static boolean save(Bitmap src, String path, Bitmap.CompressFormat format, boolean recycle) {
        if (src == null) return false;
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            return src.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (recycle && !src.isRecycled()) src.recycle();
        }
    }
}
