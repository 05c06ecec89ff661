/*
 * Sends shares to WeChat through its open SDK, and sends several pictures through a direct intent
 * to its timeline screen. Image, web and video shares load picture bytes on a new thread, turn
 * them into a thumbnail under a size cap, and let send post the request on the main looper. send
 * uses the static api, which only isWeChatAppInstalled creates, so that method must run once
 * before any share.
 */
package com.jp.n7.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.jp.n7.Constants;
import com.jp.n7.model.CircleImage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdalor.imagepickers.utils.ImagePickerFileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**微信分享。scene：1 = 微信好友，0 = 朋友圈
 */
public class WxUtil {

    /**
     * Shared SDK handle. It is created with Constants.APP_ID on the first isWeChatAppInstalled
     * call and reused after that.
     */
    public static IWXAPI api;

    /**
     * Longest side of a thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Byte cap that thumb's quality loop aims for. The loop can stop above it once quality runs
     * out.
     */
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    public static boolean isWeChatAppInstalled(Context context) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        }
        return api.isWXAppInstalled();
    }

    /**分享网络图片 url
     */
    public static void shareImage(int scene, String title, String desc, String url, String cover) {
        // Goes through shareImg, whose load opens http sources over the network and reads anything
        // else as a file path.
        shareImg(scene, title, desc, url);
    }

    /**分享本地图片
     */
    public static void shareImageForPath(int scene, String title, String desc, String localPath, String thumbPath) {
        shareImg(scene, title, desc, localPath);
    }

    public static void shareWeb(int scene, String title, String desc, String url, String cover) {
        // The page URL is sent as given. cover is loaded only for the thumbnail, and a null or
        // failed cover gives a message without one.
        shareObject(scene, title, desc, new WXWebpageObject(url), cover);
    }

    public static void shareVideo(int scene, String title, String desc, String url, String cover) {
        // Same as shareWeb, with the URL carried as a video link.
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = url;
        shareObject(scene, title, desc, video, cover);
    }

    /**分享文字给好友
     */
    public static void shareText(String text) {
        WXMediaMessage msg = new WXMediaMessage(new WXTextObject(text));
        msg.description = text;
        // The scene is fixed at 1, the chat session.
        send(1, msg);
    }

    /**下载图片后打开微信朋友圈的多图分享，text 为配文
     */
    public static void shareMultiplePictureToTimeLine(final Context context, final List<CircleImage> images, final String text) {
        // Runs on its own thread because save blocks on the network. The intent is built on the
        // main thread after every image has been tried.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<Uri> uris = new ArrayList<Uri>();
                for (CircleImage image : images) {
                    String path = image.getImageUrl();
                    // A value starting with "http" is downloaded and saved as a .jpg. Any other
                    // value is taken as a local file path.
                    if (path.startsWith("http")) {
                        path = DownPicUtil.save(path, "image");
                    }
                    // Failed downloads are skipped, so the intent can carry fewer images than were
                    // given, or none.
                    if (path != null) {
                        // getUriForFile throws if the file lies outside the paths configured for
                        // that provider authority.
                        uris.add(FileProvider.getUriForFile(context, ImagePickerFileProvider.getAuthorities(context), new File(path)));
                    }
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        // Targets one WeChat activity by component name. If it is not present,
                        // startActivity throws ActivityNotFoundException.
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
                        intent.setType("image/*");
                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                        intent.putExtra("Kdescription", text);
                        // Gives the receiving app read access to the content URIs.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // No new-task flag is set, so context should be an Activity.
                        context.startActivity(intent);
                    }
                });
            }
        }.start();
    }

    private static void shareImg(final int scene, final String title, final String desc, final String src) {
        new Thread() {
            @Override
            public void run() {
                // If loading fails, nothing is sent and the caller is not told.
                byte[] data = load(src);
                if (data != null) {
                    // The same bytes are used as the full image and, after thumb, as the
                    // thumbnail.
                    send(scene, message(new WXImageObject(data), title, desc, data));
                }
            }
        }.start();
    }

    private static void shareObject(final int scene, final String title, final String desc, final WXMediaMessage.IMediaObject object, final String cover) {
        new Thread() {
            @Override
            public void run() {
                // A null cover or a failed load gives null bytes, and thumb then leaves thumbData
                // null.
                send(scene, message(object, title, desc, load(cover)));
            }
        }.start();
    }

    private static WXMediaMessage message(WXMediaMessage.IMediaObject object, String title, String desc, byte[] picture) {
        WXMediaMessage msg = new WXMediaMessage(object);
        msg.title = title;
        msg.description = desc;
        msg.thumbData = thumb(picture);
        return msg;
    }

    /**在主线程发给微信
     */
    private static void send(final int scene, final WXMediaMessage msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The transaction id is the current time in milliseconds.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // Only 1 maps to the chat session; 0 and every other value go to the timeline.
                req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            }
        });
    }

    /**读取网络或本地图片，失败返回 null
     */
    private static byte[] load(String src) {
        // A null or empty source returns null before any I/O.
        if (src == null || src.isEmpty()) {
            return null;
        }
        try {
            // Uses the same "http" prefix rule as the multi-picture share. The whole body is read
            // into memory.
            InputStream in = src.startsWith("http") ? new URL(src).openStream() : new FileInputStream(src);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // copy closes the input stream as well as the byte stream.
            DownPicUtil.copy(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**缩略图：边长不超过 THUMB_SIZE，JPEG 小于 32KB
     */
    private static byte[] thumb(byte[] data) {
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The sample comes from the longer side. A 1200x800 image gives 1200/150 = 8 and decodes
        // to about 150x100. Values that are not powers of two are rounded down by BitmapFactory,
        // and anything under 300px gives 1.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / THUMB_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            return null;
        }
        // Exact scale so the longer side becomes THUMB_SIZE. For example, 250x167 scales by 0.6 to
        // 150x100. The max(1, …) keeps a very thin image at least one pixel wide.
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        ByteArrayOutputStream out;
        int quality = 90;
        // Tries quality 90, 70, 50, 30 and 10. It stops at the first result within 32KB; otherwise
        // the quality 10 output is returned even if it is larger.
        do {
            out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            quality -= 20;
        } while (out.size() > THUMB_MAX_BYTES && quality > 0);
        return out.toByteArray();
    }
}
