/*
 * Shows a paged, pull-to-refresh list of circle posts for one ClassID and search key, and lets
 * each row be shared to WeChat or have its images or video downloaded. getData sends a request
 * signed with an MD5 of uid, password, a fixed string and timestamp. onHttpResponse parses the
 * reply, and setData then replaces or appends rows depending on add and advances page. The adapter
 * calls back into showShare, downloadImage, dowloadVideo, showCopy and hideCopy. Shares and
 * downloads report through getLineLogs, whose success path bumps a counter on the row saved in
 * position, while the copy popup is delegated to the parent fragment or activity.
 */
package com.jp.n7.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jp.n7.R;
import com.jp.n7.application.JPApplication;
import com.jp.n7.event.FlashAdapterEvent;
import com.jp.n7.model.BaseResult;
import com.jp.n7.model.CircleData;
import com.jp.n7.model.CircleImage;
import com.jp.n7.model.CircleResult;
import com.jp.n7.service.DownThread;
import com.jp.n7.util.DownPicUtil;
import com.jp.n7.util.HttpRequest;
import com.jp.n7.util.WxUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.MD5Util;

/**
 * The non-default constructor is kept despite the lint rule. When Android recreates a fragment it
 * uses the no-arg constructor, so ClassID, parentFragment and parentActivity are null in that
 * case.
 */
@SuppressLint("ValidFragment")
public class DataCircleListFragmentV2 extends BaseFragment implements HttpManager.OnHttpResponseListener {

    private View inflate;
    private TextView tv_wx, tv_circle, tv_cancel;
    private ListView listView;
    private DataCircleAdapterV2 adapter;
    private Dialog dialog;
    /**
     * Sent as the search key; getData also turns a null key into an empty string before each
     * request.
     */
    private String key = "";
    private MaterialRefreshLayout mMaterialRefreshLayout;
    /**
     * Next page number to request. It starts at 1, is reset to 1 by initView, refresh and
     * setClassID, and is incremented after every parsed response.
     */
    private int page = 1;
    /**
     * True means the next response is appended (load more); false means it replaces the list
     * (first load, refresh or new ClassID).
     */
    private boolean add = false;
    /**
     * Stays null until a non-empty first page arrives, and a load-more result is appended only
     * once it exists.
     */
    private List<CircleData> circleDataList;
    private JPApplication application;
    private int share_scene = 0;// 0-图片  1-分享链接  2-分享视频
    private String share_url = "";
    private String share_cover = "";
    private String share_title = "";
    private String share_brief = "";
    private String ClassID;
    /**
     * DataID and position name the row of the latest share or download, so the counter update in
     * handlerFlashAdapter targets it; each new action overwrites them.
     */
    private String DataID = "";
    private int position;

    /**
     * Both WeChat buttons follow the same path. They check that WeChat is installed and require a
     * non-empty share_url, then pick image, web or video sharing by share_scene. tv_wx passes 1
     * and logs F1, tv_circle passes 0 and logs F2.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    hideShare();
                    break;
                case R.id.tv_wx:
                    if (!WxUtil.isWeChatAppInstalled(getActivity())) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_wx_app), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // A null or empty url only shows a toast; the sheet stays open and nothing is
                    // logged.
                    if (share_url != null && !share_url.equals("")) {
                        // A share_scene other than 0, 1 or 2 shares nothing but still closes the
                        // sheet and logs the forward.
                        switch (share_scene) {
                            case 0:
                                WxUtil.shareImage(1, share_title, share_brief, share_url, share_cover);
                                break;
                            case 1:
                                WxUtil.shareWeb(1, share_title, share_brief, share_url, share_cover);
                                break;
                            case 2:
                                WxUtil.shareVideo(1, share_title, share_brief, share_url, share_cover);
                                break;
                        }
                        hideShare();
                        getLineLogs(DataID, "F1");
                    } else {
                        Toast.makeText(getActivity(), "无法获取图片资源，不能分享。", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.tv_circle:
                    if (!WxUtil.isWeChatAppInstalled(getActivity())) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_wx_app), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (share_url != null && !share_url.equals("")) {
                        switch (share_scene) {
                            case 0:
                                WxUtil.shareImage(0, share_title, share_brief, share_url, share_cover);
                                break;
                            case 1:
                                WxUtil.shareWeb(0, share_title, share_brief, share_url, share_cover);
                                break;
                            case 2:
                                WxUtil.shareVideo(0, share_title, share_brief, share_url, share_cover);
                                break;
                        }
                        hideShare();
                        getLineLogs(DataID, "F2");
                    } else {
                        Toast.makeText(getActivity(), "无法获取图片资源，不能分享。", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private DataCircleListFragmentV2 that;

    private RelativeLayout rl_nodata;
    private TextView tv_lastpage;
    /**
     * Used only by showMsg, to hide the last-page tip three seconds after it appears.
     */
    private Handler delayHandler = new Handler();
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            tv_lastpage.setVisibility(View.GONE);
        }
    };
    /**
     * 是 该fragment的父Fragment
     */
    private CircleFragment parentFragment;

    /**
     * 是 该fragment的父Activity
     */
    private FragmentActivity parentActivity;

    /**
     * 下载视频监听类
     */
    private DownPicUtil.DownFinishListener mVideoDownLoadListener;
    private SweetAlertDialog pDialog;
    private DownThread.DownLoadListener mDownLoadListener;
    /**
     * Chooses what the download listeners do next. With 2, image downloads end in a toast. With 3
     * or 4, the video listener shows a matching open-WeChat prompt. Other values with more than
     * one downloaded image also show the prompt and log F2.
     */
    private int shareType = 0;

    public DataCircleListFragmentV2() {
        this.that = this;
    }

    /**
     * that is assigned in both constructors. The listeners and setData reach the page counter
     * and adapter through it.
     */
    public DataCircleListFragmentV2(String ClassID, String key, CircleFragment parentFragment, FragmentActivity activity) {
        this.ClassID = ClassID;
        this.key = key;
        this.parentFragment = parentFragment;
        this.parentActivity = activity;
        this.that = this;
    }

    /**
     * Forwards its arguments unchanged to the four-argument constructor.
     */
    public static DataCircleListFragmentV2 createInstance(String ClassID, String key, CircleFragment parentFragment, FragmentActivity activity) {
        DataCircleListFragmentV2 dataCircleListFragment = new DataCircleListFragmentV2(ClassID, key, parentFragment, activity);
        return dataCircleListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.data_circle_list_fragment_v2);
        application = (JPApplication) getActivity().getApplicationContext();
        // Registered here and unregistered in onDestroyView, so a page the pager detaches and
        // re-attaches registers once per view.
        EventBus.getDefault().register(this);
        // initView must run before initData, because the response to getData finishes the refresh
        // layout and fills the adapter that initView creates.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        page = 1;
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        tv_lastpage = (TextView) findViewById(R.id.tv_lastpage);
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_main);
        // Refresh restarts from page 1 and re-enables load more, which an empty result may have
        // turned off. Load more keeps the current page, which setData already advanced.
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
                System.out.println("开始刷新" + that.page);
                add = false;
                that.page = 1;
                getData();
                mMaterialRefreshLayout.setLoadMore(true);
                tv_lastpage.setVisibility(View.GONE);
            }

            @Override
            public void onfinish() {

            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                add = true;
                System.out.println("开始加载" + that.page);
                getData();
            }
        });
        mMaterialRefreshLayout.setLoadMore(true);
        listView = (ListView) findViewById(R.id.lvBaseList);
        boolean isMe = false;
        // The ClassID "MY" is the only case that builds the adapter with isMe set to true.
        if (ClassID != null && ClassID.equals("MY")) {
            isMe = true;
        }
        adapter = new DataCircleAdapterV2(context, that, isMe);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Starting a touch scroll drops any text selection and the copy popup, so the
                // popup never floats over rows that have moved.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    adapter.unSelectText();
                    hideCopy();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        initDownloadListener();
    }

    @Override
    public void initData() {
        getData();
    }

    private void getData() {
        // The signature is the MD5 of uid + password + a fixed string + timestamp, and the same
        // timestamp is sent alongside it.
        String passwrod = application.getUid() + application.getPwd() + "YOUR_API_SALT" + application.getTs();
        passwrod = MD5Util.MD5(passwrod);
        if (key == null) key = "";
        // Request code 1 is the only code onHttpResponse handles; the log calls use their own
        // listener.
        HttpRequest.getCircleListV2(1, ClassID, key, page, application.getUid(), passwrod, application.getTs(), this);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        System.out.println("ClassID:" + resultJson);
        // Only the first element of the parsed array is used. The refresh and load-more animations
        // are finished even when parsing yields nothing, so the spinner never hangs.
        if (requestCode == 1) {
            List<CircleResult> result = Json.parseArray("" + resultJson, CircleResult.class);
            if (result != null && result.size() > 0) {
                setData(result.get(0));
            }
            mMaterialRefreshLayout.finishRefresh();
            mMaterialRefreshLayout.finishRefreshLoadMore();
        }
    }

    private void setData(CircleResult mCircleResult) {
        if (mCircleResult != null) {
            // Example: after page 1 loads, page is 2. Load more fetches page 2 and appends its
            // rows, and page becomes 3. If that fetch is empty, load more is disabled and the
            // last-page tip is shown instead.
            if (add) {
                if (mCircleResult.getData() != null && mCircleResult.getData().size() > 0) {
                    if (circleDataList != null) {
                        circleDataList.addAll(mCircleResult.getData());
                        rl_nodata.setVisibility(View.GONE);
                    }
                } else {
                    mMaterialRefreshLayout.setLoadMore(false);
                    showMsg();
                }
            } else {
                // A non-empty first page replaces the list reference with the new result's own
                // list, so later appends add to that object.
                if (mCircleResult.getData() != null && mCircleResult.getData().size() > 0) {
                    circleDataList = mCircleResult.getData();
                    rl_nodata.setVisibility(View.GONE);
                } else {
                    // An empty first page clears the earlier rows, so none stay under the no-data view.
                    if (circleDataList != null) circleDataList.clear();
                    mMaterialRefreshLayout.setLoadMore(false);
                    rl_nodata.setVisibility(View.VISIBLE);
                }
            }
            if (adapter != null) {
                adapter.refresh(circleDataList);
            }

            // Runs after every non-null result, empty or not, so the counter always moves on once
            // a response has been parsed.
            if (that != null) {
                that.page++;
            }
        }
    }

    private void hideShare() {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * A new dialog and view are built on every call. The values stored here are read later by
     * mOnClickListener when a share button is tapped.
     */
    public void showShare(String DataID, int scene, String title, String desc, String url, String cover, int position) {
        this.share_scene = scene;
        this.share_title = title;
        this.share_brief = desc;
        this.share_url = url;
        this.share_cover = cover;
        this.DataID = DataID;
        this.position = position;
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(context).inflate(R.layout.share_win, null);
        tv_wx = (TextView) inflate.findViewById(R.id.tv_wx);
        tv_circle = (TextView) inflate.findViewById(R.id.tv_circle);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_wx.setOnClickListener(mOnClickListener);
        tv_circle.setOnClickListener(mOnClickListener);
        tv_cancel.setOnClickListener(mOnClickListener);
        dialog.setContentView(inflate);
        // 获取对话框所在的窗体
        Window dialogWindow = dialog.getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // 宽度全屏
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 20;// 设置Dialog距离底部的距离
        // 将属性设置给窗体
        dialogWindow.setAttributes(lp);
        dialog.show();// 显示对话框
    }

    public String getClassID() {
        return ClassID;
    }

    /**
     * This needs the view to exist, since it touches mMaterialRefreshLayout and tv_lastpage. It
     * reloads from page 1 and replaces the current rows.
     */
    public void setClassID(String classID) {
        ClassID = classID;
        page = 1;
        add = false;
        mMaterialRefreshLayout.setLoadMore(true);
        tv_lastpage.setVisibility(View.GONE);
        getData();
    }

    /**
     * Each call posts another hide runnable. A second call within three seconds is therefore
     * hidden early by the first runnable.
     */
    private void showMsg() {
        tv_lastpage.setVisibility(View.VISIBLE);
        delayHandler.postDelayed(delayRunnable, 3000);
    }

    public void showCopy(String text, View view) {
        // The view's window coordinates are handed on so the parent can place the copy popup next
        // to the tapped text.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        // parentFragment wins when both parents are set; with neither set, nothing is shown.
        if (parentFragment != null) {
            parentFragment.showCopy(text, x, y);
        } else if (parentActivity != null) {
            parentActivity.showCopy(text, x, y);
        }
    }

    public void hideCopy() {
        if (parentFragment != null) {
            parentFragment.hideCopy();
        } else if (parentActivity != null) {
            parentActivity.hideCopy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void initDownloadListener() {
        // The video listener closes the wait dialog and registers the file with the media scanner
        // as video. It then offers to open WeChat with a message chosen by shareType.
        mVideoDownLoadListener = new DownPicUtil.DownFinishListener() {

            @Override
            public void getDownPath(String path) {
                if (pDialog != null)
                    pDialog.dismiss();
                String paths[] = {path};
                String mimeTypes[] = {"video/*"};
                MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                if (shareType == 4) {
                    showToWx(getString(R.string.download_video_to_wx));
                } else if (shareType == 3) {
                    showToWx(getString(R.string.download_matter_to_wx));
                }
            }
        };
        mDownLoadListener = new DownThread.DownLoadListener() {

            @Override
            public void onDownloading(String path, int total, int current) {
                // Updates the progress title, for example "2/5" after two of five files.
                pDialog.setTitleText("下载原图中\n" + current + "/" + total);
            }

            @Override
            public void onDownloaded(ArrayList<CircleImage> path) {
                if (pDialog != null)
                    pDialog.dismiss();
                if (path != null && path.size() > 0) {
                    if (shareType == 2) {
                        Toast.makeText(getContext(), "原图下载完成", Toast.LENGTH_SHORT).show();
                    } else if (path.size() > 1) {
                        if (!WxUtil.isWeChatAppInstalled(getActivity())) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_wx_app), Toast.LENGTH_LONG).show();
                            return;
                        } else {
                            showToWx(getString(R.string.download_matter_to_wx));
                            getLineLogs(DataID, "F2");
                        }
                    } else if (path.size() == 1) {
                    }
                }
            }
        };
    }

    /**
     * 加载动画
     */
    private void showWait(int total) {
        // The title starts at 0 of total and is advanced by onDownloading.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("下载原图中\n0/" + total)
                .setBackground(true);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * 下载图片
     */
    public void downloadImage(String DataID, String[] files, int shareType, String title, int position) {
        this.shareType = shareType;
        this.share_title = title;
        this.DataID = DataID;
        this.position = position;
        // The count of files sets the progress total; for example, three URLs start the title at
        // 0/3.
        showWait(files.length);
        // The download queue is reached through the hosting activity's service. It is tried as
        // MainTabActivity first, and a failed cast falls back to FragmentActivity.
        try {//MainTabActivity
            ((MainTabActivity) getActivity()).getMainService().addDownloadList(files, mDownLoadListener);
        } catch (Exception e) {//FragmentActivity
            ((FragmentActivity) getActivity()).getMainService().addDownloadList(files, mDownLoadListener);
        }
        // Only shareType 2 logs a download up front; the multi-image WeChat path logs F2 once the
        // files have arrived.
        if (shareType == 2) {
            getLineLogs(DataID, "D1");
        }
    }

    /**
     * 视频下载等待框
     */
    private void showWaitVideo() {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("内容已复制,视频下载中...")
                .setBackground(true);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * 打开应用
     *
     * @param pkgName 包名
     */
    public void launchApp(String pkgName) {
        // A null or empty package name, or a package with no launch intent, returns without doing
        // anything.
        if (pkgName == null || pkgName.equals("")) return;
        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) return;
        startActivity(intent);
    }

    private void showToWx(String str) {
        // This replaces the pDialog reference, so a later dismiss in a download listener targets
        // this prompt.
        pDialog = new SweetAlertDialog(getActivity(), 6)
                .setTitleText(str)
                .setBackground(true)
                .setCancelText("取消")
                .setConfirmText("打开")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        launchApp("com.tencent.mm");
                    }

                });
        pDialog.show();
    }


    /**
     * 下载视频
     */
    public void dowloadVideo(String DataID, String path, int shareType, int position) {
        // The download is logged as soon as it starts, not when the file finishes.
        this.shareType = shareType;
        this.position = position;
        showWaitVideo();
        DownPicUtil.downPic(path, mVideoDownLoadListener);
        getLineLogs(DataID, "D1");
    }


    /**
     * Runs on the main thread when an event arrives over EventBus, and getLineLogs also calls it
     * directly. D1 raises the download count and F1 or F2 the forward count of the row at
     * position. The adapter redraws just that row, and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerFlashAdapter(final FlashAdapterEvent event) {
        switch (event.type) {
            case "D1":
                circleDataList.get(position).setDownQty(circleDataList.get(position).getDownQty() + 1);
                adapter.upDataDownQty(position, listView, circleDataList.get(position).getDownQty());

                System.out.println("getDownQty = " + circleDataList.get(position).getDownQty());
                break;
            case "F1":
                circleDataList.get(position).setForwardQty(circleDataList.get(position).getForwardQty() + 1);
                adapter.upDataForwardQty(position, listView, circleDataList.get(position).getForwardQty());
                break;
            case "F2":
                circleDataList.get(position).setForwardQty(circleDataList.get(position).getForwardQty() + 1);
                adapter.upDataForwardQty(position, listView, circleDataList.get(position).getForwardQty());
                break;
        }
    }

    /**
     * Log calls use request code 2 and an empty guid. This page's row counter is raised only when
     * the server's state is "0"; other pages that are alive keep theirs.
     */
    private void getLineLogs(final String DataID, final String type) {
        // Each log request sends the action type and the DataID that was passed in, not the field.
        String guid = "";
        String uid = application.getUid();
        HttpRequest.getLineLogs(2, guid, uid, type, DataID, new HttpManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // A missing or empty parse result ends here silently, with no counter change.
                List<BaseResult> results = Json.parseArray(resultJson, BaseResult.class);
                if (results == null || results.isEmpty()) return;
                BaseResult mResult = results.get(0);
                if ("0".equals(mResult.getState())) {
                    handlerFlashAdapter(new FlashAdapterEvent(type));
                }
            }
        });
    }
}
