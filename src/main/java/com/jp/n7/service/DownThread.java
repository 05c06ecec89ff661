/*
 * Downloads a batch of image URLs strictly one after another and reports to a DownLoadListener.
 * addDownloadList resets the batch state, queues the URLs and starts the head of the queue. Each
 * completion callback registers the saved file with the media scanner, drops the queue head and
 * records a CircleImage. It then either starts the next download with a progress report or, once
 * downloaded reaches downloadAmount, clears downloading and hands the collected list to
 * onDownloaded.
 */
package com.jp.n7.service;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

import com.jp.n7.model.CircleImage;
import com.jp.n7.util.DownPicUtil;

import java.io.File;
import java.util.ArrayList;

public class DownThread {
    private ArrayList<String> downloadList = new ArrayList<String>();
    /**
     * Requests in flight; downloadFiles starts one only when this is zero or less, which keeps the
     * downloads sequential.
     */
    private int downloadcount = 0;
    private Context context;
    private boolean downloading = false;
    private int downloaded = 0;
    private int downloadAmount = 0;
    private ArrayList<CircleImage> list = new ArrayList<>();

    public DownThread(Context context) {
        this.context = context;
    }

    private DownPicUtil.DownFinishListener downFinishListener = new DownPicUtil.DownFinishListener() {
        @Override
        public void getDownPath(String s) {
            String[] filePath = {s};
            String[] fileType = {"image/jpeg"};
            MediaScannerConnection.scanFile(context,
                    filePath, fileType, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(s))));
            downloadcount--;
            // downloadFiles always fetches get(0), so the head is the URL that just finished.
            downloadList.remove(0);
            downloaded++;
            CircleImage circleImage = new CircleImage();
            circleImage.setImageUrl(s);
            list.add(circleImage);
            System.out.println("图片下载：" + downloaded + "[" + s + "]");
            // With three files, the third callback brings downloaded to 3, equal to
            // downloadAmount, so the batch ends here.
            if (downloaded < downloadAmount) {
                downloadFiles();
                if (mDownLoadListener != null) {
                    mDownLoadListener.onDownloading(s, downloadAmount, downloaded);
                }
            } else {
                downloading = false;
                if (mDownLoadListener != null) {
                    mDownLoadListener.onDownloaded(list);
                }
            }
        }
    };

    private DownLoadListener mDownLoadListener;

    private void downloadFiles() {
        if (downloadList.size() > 0 && downloadcount <= 0) {
            DownPicUtil.downPic(downloadList.get(0), downFinishListener);
            downloadcount++;
        }
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void addDownloadList(String[] files, DownLoadListener mDownLoadListener) {
        // A second batch is refused while one runs, so the active listener and counters stay
        // intact.
        if (downloading) {
            toast("正在下载文件，请稍后!");
            return;
        }
        this.mDownLoadListener = mDownLoadListener;
        downloaded = 0;
        downloading = true;
        downloadAmount = 0;
        list.clear();
        if (files != null && files.length > 0) {
            downloadAmount = files.length;
            for (int i = 0; i < files.length; i++) {
                downloadList.add(files[i]);
            }
            downloadFiles();
        } else {
            // Null or empty input ends the batch at once without calling the listener.
            downloading = false;
        }
    }


    public interface DownLoadListener {
        void onDownloaded(ArrayList<CircleImage> list);

        void onDownloading(String url, int amount, int downLoaded);
    }
}
