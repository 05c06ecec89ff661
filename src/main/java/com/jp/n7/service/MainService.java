/*
 * Bound service that sets up location tracking on creation and queues image downloads. onCreate
 * builds a LocationService with an empty success callback, plus a DownThread, and clients reach
 * the instance through MsgBinder.getService(). addDownloadList(String[]) feeds the service's own
 * sequential queue, which toasts and media-scans each saved file without reporting progress. The
 * overload with a listener delegates to DownThread, which reports progress and results and refuses
 * a new batch while one runs.
 */
package com.jp.n7.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.BdAddress;
import com.jp.n7.util.DownPicUtil;

import java.io.File;
import java.util.ArrayList;

public class MainService extends Service {

    private ArrayList<String> downloadList = new ArrayList<String>();
    /**
     * Downloads in flight for this service's own queue; downloadFiles starts one only when this is
     * zero or less.
     */
    private int downloadcount = 0;
    private LocationClient mLocClient;
    private LocationService locationService;
    private Intent intent;
    private JPApplication application;
    private LocationService.LocationListener mLocationListener;
    private DownThread mDownThread;

    @Override
    public void onCreate() {
        super.onCreate();
        application = (JPApplication) getApplication();
        initLocationParam();
        mDownThread = new DownThread(getApplicationContext());

    }

    public MainService() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind gets a new binder, but every one of them returns this same service.
        return new MsgBinder();
    }

    private void initLocationParam() {
        locationService = new LocationService(getApplicationContext(), application);
        mLocationListener = new LocationService.LocationListener() {
            @Override
            public void onLocationSuccess(BdAddress addr) {
            }
        };
        locationService.setmLocationListener(mLocationListener);
    }

    public void initLocation() {
        if (locationService != null) {
            locationService.initLocation();
        }
    }

    private void toast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 下载文件监听器
     */
    private DownPicUtil.DownFinishListener downFinishListener = new DownPicUtil.DownFinishListener() {
        @Override
        public void getDownPath(String s) {
            toast("图片下载成功" + s);
            String[] filePath = {s};
            String[] fileType = {"image/jpeg"};
            MediaScannerConnection.scanFile(getApplicationContext(),
                    filePath, fileType, null);
            getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(s))));
            downloadcount--;
            // Drops the finished URL, which downloadFiles took from the head, before the next one
            // is started.
            downloadList.remove(0);

            downloadFiles();
        }
    };

    private void downloadFiles() {
        if (downloadList.size() > 0 && downloadcount <= 0) {
            DownPicUtil.downPic(downloadList.get(0), downFinishListener);
            downloadcount++;
        }
    }

    /**
     * downloadFiles runs even for null or empty input; it starts the queue head only when nothing
     * is in flight, so adding during a download just appends.
     */
    public void addDownloadList(String[] files) {
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                downloadList.add(files[i]);
            }
        }
        downloadFiles();
    }

    /**
     * Relies on mDownThread built in onCreate; a request made while a DownThread batch runs is
     * rejected with a toast.
     */
    public void addDownloadList(String[] files, DownThread.DownLoadListener mDownLoadListener) {
        mDownThread.addDownloadList(files, mDownLoadListener);
    }

    // 实现自定义的Binder类
    public class MsgBinder extends Binder {
        public MainService getService() {
            return MainService.this;
        }
    }
}
