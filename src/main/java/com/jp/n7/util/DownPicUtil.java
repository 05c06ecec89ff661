/*
 * Fetches a URL into a local folder and decodes local images within a size bound. downPic runs
 * save on a new thread and hands its result to the listener through the main looper. WxUtil calls
 * save and copy directly from its own background threads. getBitmap decodes in two passes, first
 * the bounds and then a power-of-two sample, and finishes with an exact downscale.
 */
package com.jp.n7.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import zuo.biao.library.util.DataKeeper;

/**下载文件到 DataKeeper.imagePath，完成后在主线程回调本地路径（失败为 null）
 */
public class DownPicUtil {

    public interface DownFinishListener {
        void getDownPath(String path);
    }

    public static void downPic(String url, DownFinishListener listener) {
        // With no kind, the saved file is named after the URL's last path segment.
        downPic(url, listener, null);
    }

    /**kind 为 "image" 时按图片保存为 .jpg
     */
    public static void downPic(final String url, final DownFinishListener listener, final String kind) {
        // Each call starts a new thread, and nothing here cancels it.
        new Thread() {
            @Override
            public void run() {
                final String path = save(url, kind);
                // Posting to the main looper lets the listener update views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getDownPath(path);
                    }
                });
            }
        }.start();
    }

    /**同步下载，返回本地路径，失败返回 null
     */
    static String save(String url, String kind) {
        String name = Uri.parse(url).getLastPathSegment();
        // The name comes from the URL's hash. With kind "image" the name is the hex hash plus
        // ".jpg", so the same URL always writes the same file. A URL with no last path segment
        // gets the hash with no extension.
        if ("image".equals(kind) || name == null) {
            name = Integer.toHexString(url.hashCode()) + ("image".equals(kind) ? ".jpg" : "");
        }
        File dir = new File(DataKeeper.imagePath);
        // The mkdirs result is not checked. If the folder cannot be made, opening the
        // FileOutputStream throws and ends in the IOException branch.
        dir.mkdirs();
        File file = new File(dir, name);
        try {
            InputStream in = new URL(url).openStream();
            copy(in, new FileOutputStream(file));
            return file.getAbsolutePath();
        } catch (IOException e) {
            // Removes any partly written file so that a failure leaves no file behind.
            file.delete();
            return null;
        }
    }

    /**
     * Reads until end of stream and closes both streams in every case, including on error, so
     * callers must not reuse either stream.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**按比例缩小解码，使宽高不超过 maxW×maxH
     */
    public static Bitmap getBitmap(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until the sampled size fits. For a 4000x3000 image into 1080x1920:
        // sample 2 gives 2000 wide, still too wide, and sample 4 gives 1000x750, which fits.
        while (options.outWidth / sample > maxW || options.outHeight / sample > maxH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The scale is capped at 1, so the image is only ever shrunk. In the example above,
        // 1000x750 is returned as decoded.
        float scale = Math.min(1f, Math.min((float) maxW / bitmap.getWidth(), (float) maxH / bitmap.getHeight()));
        return scale < 1 ? Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), true) : bitmap;
    }
}
