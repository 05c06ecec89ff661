/*
 * Loads one web page into an X5 WebView under a title bar whose left and right buttons come from
 * intent extras and either close the screen or run JavaScript in the page. It exposes a bridge
 * object named Android through which the page opens more instances of this activity, shares to
 * WeChat, starts WeChat Pay, queues image downloads on a bound MainService and asks for a QR scan.
 * Results go back into the page as javascript: URLs: scan text from onActivityResult, the pay
 * callback after an RxBus PaySuccess event, and picked files through the stored upload callbacks.
 * onCreate creates the WeChat API object and registers with EventBus, then runs initView,
 * initData, initEvent and initService in that order, because initData uses the views that initView
 * finds. Long-pressing an image offers to save it, and a finished download batch either offers the
 * share sheet or a prompt to open WeChat.
 */
package com.jp.n7.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.pelvivan.zxingsimplify.zxing.Activity.CaptureActivity;
import com.jp.n7.R;
import com.jp.n7.RxBus.RxBus;
import com.jp.n7.RxBus.RxBusResult;
import com.jp.n7.application.JPApplication;
import com.jp.n7.event.DestroyWebViewEvent;
import com.jp.n7.model.CircleImage;
import com.jp.n7.model.WxPayData;
import com.jp.n7.model.WxPayResult;
import com.jp.n7.model.WxUser;
import com.jp.n7.service.DownThread;
import com.jp.n7.service.MainService;
import com.jp.n7.util.DownPicUtil;
import com.jp.n7.util.HttpRequest;
import com.jp.n7.util.JsonUtils;
import com.jp.n7.util.WxUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.ImageLoaderUtil;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.StringUtils;

/**
 * 网页加载界面
 */
public class WebViewActivity extends BaseActivity implements HttpManager.OnHttpResponseListener{

    public static final String TAG = "WebViewActivity";

    public static interface WebviewLoadingListener {
        void onLoadingComplete();
    }

    private static WebviewLoadingListener webviewLoadingListener;

    /**
     * Builds the intent that initView and initData read; it leaves the LeftBtn, LeftFunc, RightBtn
     * and RightFunc extras unset, so getStringExtra returns null for them.
     */
    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, WebViewActivity.class).putExtra(INTENT_TITLE, title).putExtra(INTENT_URL, url);
    }

    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_RETURN = "INTENT_RETURN";

    private JPApplication application;
    private TextView tvWebViewTitle; //标题
    private ProgressBar pbWebView; //进度条
    private WebView wvWebView; //网页控件

    private ImageView iv_top_left; //左上角按钮
    private ImageView iv_top_right; //右上角按钮
    private TextView top_left_text; //左上角文本
    private TextView top_right_text; //右上角文本

    /**
     * Points to this activity so the inner bridge class can pass it to HttpRequest.getWxPay as the
     * response listener; the pay reply then lands in onHttpResponse.
     */
    private WebViewActivity that;
    private String webTitle = "";
    /**
     * Start URL read from INTENT_URL and passed through StringUtil.getCorrectUrl; the
     * WebViewClient callbacks take their own url parameter, which hides this field inside them.
     */
    private String url = "";

    /**
     * initEvent subscribes to PaySuccess on this bus, and onDestroy releases it.
     */
    private RxBus rxBus = RxBus.getInstance();

    private String PAY_URL = "http://app.example/DataV2.ashx?action=PAY_WX";
    /**
     * Script run after a payment: onHttpResponse sets it from the pay reply's done method, and the
     * PaySuccess handler runs it. While it is still empty, that handler loads the bare URL
     * "javascript:".
     */
    private String wxPayCallBackJs = "";

    @Override
    public Activity getActivity() {
        return WebViewActivity.this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
        // This object sends the PayReq built in onHttpResponse, so it has to exist before any pay
        // reply can arrive.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        setContentView(R.layout.web_view_activity);
        // Subscribes to DestroyWebViewEvent. handlerDestroyWebView unregisters this activity again
        // on its first run.
        EventBus.getDefault().register(this);
        application = (JPApplication) getApplication();

        //页面可以滑动关闭
        canScrollClose = true;

        // APP_WebViewBack sends this broadcast with cmd=reload just before the screen closes.
        actionIntent = new Intent("com.jp.cmd");

        //页面初始化
        initView();
        // initData reads wvWebView and pbWebView, so it must run after initView has looked them
        // up.
        initData();
        initEvent();
        // Binding is asynchronous: mainService stays null until onServiceConnected runs, and until
        // then the download bridge methods queue nothing.
        initService();
    }


    @Override
    public void initView() {//必须调用
        super.initView();
        // APP_SwitchPage and APP_OpenNewPage set these extras; an intent from createIntent leaves
        // them null.
        String LeftBtn = getIntent().getStringExtra("LeftBtn");
        String LeftFunc = getIntent().getStringExtra("LeftFunc");
        String RightBtn = getIntent().getStringExtra("RightBtn");
        String RightFunc = getIntent().getStringExtra("RightFunc");

        tvWebViewTitle = (TextView) findViewById(R.id.tvWebViewTitle);
        pbWebView = (ProgressBar) findViewById(R.id.pbWebView);
        wvWebView = (WebView) findViewById(R.id.wvWebView);

        iv_top_left = (ImageView) findViewById(R.id.top_left_btn);
        iv_top_right = (ImageView) findViewById(R.id.top_right_btn);
        top_left_text = (TextView) findViewById(R.id.top_left_text);
        top_right_text = (TextView) findViewById(R.id.top_right_text);

        String title = getIntent().getStringExtra(INTENT_TITLE);

        setButtons(title, LeftBtn, LeftFunc, RightBtn, RightFunc);
    }

    /**
     * 设置按钮的功能
     */
    private void setButtons(String title, String LeftBtn, String LeftFunc, String RightBtn, String RightFunc){
        String titleText = title == null ? title : title.replace("http://", "");
        tvWebViewTitle.setText(titleText);

        // 如果左上角按钮有值
        if(!StringUtils.isBlank(LeftBtn)){
            if(LeftBtn.indexOf("http") != -1){
                ImageLoaderUtil.loadImage(iv_top_left, LeftBtn);
                iv_top_left.setVisibility(View.VISIBLE);
                top_left_text.setVisibility(View.GONE);
            }else{
                top_left_text.setText(LeftBtn);
                iv_top_left.setVisibility(View.GONE);
                top_left_text.setVisibility(View.VISIBLE);
            }

            // 当点击事件不为空时
            if(!StringUtils.isBlank(LeftFunc)){
                iv_top_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("javascript:"+LeftFunc);
                        // LeftFunc -> BACK 时候，点击直接返回
                        if(LeftFunc.equals("BACK")){
                            finish();
                        }else{
                            callJS("javascript:"+LeftFunc);
                        }
                    }
                });
                top_left_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("javascript:"+LeftFunc);
                        // LeftFunc -> BACK 时候，点击直接返回
                        if(LeftFunc.equals("BACK")){
                            finish();
                        }else{
                            callJS("javascript:"+LeftFunc);
                        }
                    }
                });
            }
        }else{
            // A blank left label hides both left views, and LeftFunc is then ignored.
            iv_top_left.setVisibility(View.GONE);
            top_left_text.setVisibility(View.GONE);
        }

        // The right button uses the same image-or-text rule as the left one. It has no BACK
        // shortcut: RightFunc always runs as JavaScript.
        if(!StringUtils.isBlank(RightBtn)){
            if(RightBtn.indexOf("http") != -1){
                ImageLoaderUtil.loadImage(iv_top_right, RightBtn);
                iv_top_right.setVisibility(View.VISIBLE);
                top_right_text.setVisibility(View.GONE);
            }else{
                top_right_text.setText(RightBtn);
                iv_top_right.setVisibility(View.GONE);
                top_right_text.setVisibility(View.VISIBLE);
            }

            // 当点击事件不为空时
            if(!StringUtils.isBlank(RightFunc)){
                iv_top_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("javascript:"+RightFunc);
                        callJS("javascript:"+RightFunc);
                    }
                });

                top_right_text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("javascript:"+RightFunc);
                        callJS("javascript:"+RightFunc);
                    }
                });
            }
        }else{
            iv_top_right.setVisibility(View.GONE);
            top_right_text.setVisibility(View.GONE);
        }
    }

    private void invokeMethod(String method) {
        try {
            String methodName = method.replace("()","");
            Method m = this.getClass().getDeclaredMethod(methodName);
            m.invoke(this);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initData() {
        super.initData();
        url = getIntent().getStringExtra(INTENT_URL);
        url = StringUtil.getCorrectUrl(url);
        wvWebView.requestFocus();
        wvWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The chrome client tracks the title and load progress. Each file-chooser variant stores
        // the page's callback and then opens choosePicture.
        wvWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                webTitle = title;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100; the bar is shown and hidden separately by
                // onPageStarted and onPageFinished.
                pbWebView.setProgress(newProgress);
                if (newProgress >= 100 && webviewLoadingListener != null) {//判断是否加载完毕
                    webviewLoadingListener.onLoadingComplete();//通知监听器加载完成
                    String name = "上海市";
                    wvWebView.loadUrl("javascript:CallBack_GetCity('"+name+"')");
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Keeps the multi-Uri callback so onActivityResult can answer it later. Returning
                // true tells the WebView that the request is handled and that the callback will be
                // answered later.
                uploadMessageAboveL = filePathCallback;
                choosePicture();
                return true;
            }

            // For Android < 3.0  
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                // The single-Uri variants fill mUploadMessage instead; onActivityResult tells the
                // two styles apart by which field is non-null.
                mUploadMessage = valueCallback;
                choosePicture();
            }

            // For Android  >= 3.0  
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                choosePicture();
            }

            //For Android  >= 4.1
            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                choosePicture();
            }
        });

        wvWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本应用服务器的链接在当前webview内部打开，其它网站交给浏览器
                if (application.isAppUrl(url)) {
                    wvWebView.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the bar for each new page load; onPageFinished hides it again.
                pbWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbWebView.setVisibility(View.GONE);
            }

        });

        // JavaScript and DOM storage are switched on, and the bridge is attached as
        // window.Android, before the first loadUrl, so the first page already sees the bridge.
        wvWebView.getSettings().setJavaScriptEnabled(true);
        wvWebView.getSettings().setDomStorageEnabled(true);
        wvWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        wvWebView.loadUrl(url);
        // Logs the size of the back/forward list right after the first load request.
        System.out.println("返回队列长度："+wvWebView.copyBackForwardList().getSize());
        setOnlongClick();

        // MainService calls this when a download batch queued by APP_ShareImages finishes. More
        // than one image shows the open-WeChat prompt, or a toast when WeChat is not installed.
        // Exactly one image is kept in share_list and offered in the share sheet. A null or empty
        // list does nothing.
        mDownLoadListener = new DownThread.DownLoadListener(){
            @Override
            public void onDownloaded(ArrayList<CircleImage> circleImages) {
                if(circleImages != null && circleImages.size() > 0){
                    if(circleImages.size() > 1){
                        // 检查微信是否安装后直接打开微信
                        if (!WxUtil.isWeChatAppInstalled(getActivity())) {//判断 是否 安装了客户端
                            Toast.makeText(getActivity(), getResources().getString(R.string.no_wx_app), Toast.LENGTH_LONG).show();
                        }else{
                            showToWx(getString(R.string.download_photo_to_wx));
                        }
                    }else if(circleImages.size() == 1){
                        share_list = circleImages;
                        // 呼出分享弹窗
                        showShare();
                    }
                }
            }

            @Override
            public void onDownloading(String path, int total, int downloaded) {
            }
        };
    }

    /**
     * 跳转至应用
     * @param pkgName 应用包名
     */
    public void launchApp(String pkgName) {
        // A null or empty package name is ignored. showToWx calls this with the WeChat package
        // after the user presses the confirm button.
        if (pkgName != null && ! pkgName.equals("")) {
            Intent intent = getActivity().getPackageManager()
                    .getLaunchIntentForPackage(pkgName);
            startActivity(intent);
        }
    }

    /**
     * Holds the most recently created SweetAlert dialog; each new dialog replaces the reference.
     */
    private SweetAlertDialog pDialog;
    /**
     * 显示打开微信的弹窗
     * @param title 弹窗标题
     */
    private void showToWx(String title){
        // Warning-style dialog whose confirm button closes it with an animation and then launches
        // WeChat; cancel just closes it.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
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

    // 设置长按事件
    private void setOnlongClick() {
        wvWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The hit test describes the element under the last touch. For an image, getExtra
                // gives its source URL.
                WebView.HitTestResult result = wvWebView.getHitTestResult();

                int type = result.getType();

                // 这里可以拦截很多类型，我们只处理图片类型就可以了
                switch (type) {
                    // Plain links do nothing here but still fall through to return true.
                    case WebView.HitTestResult.SRC_ANCHOR_TYPE: // 超链接
                        break;
                    case WebView.HitTestResult.IMAGE_TYPE:
                        // Stored for the save button: the click handler reads downloadPath after
                        // the user presses Save in the sheet.
                        downloadPath = result.getExtra();
                        showShareImage();

                        break;
                    case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: // 带有链接的图片类型
                        downloadPath = result.getExtra();
                        showShareImage();
                        break;
                    default:
                        break;
                }

                // The long press is consumed for every hit type, not only for images.
                return true;
            }
        });
    }

    private DownThread.DownLoadListener mDownLoadListener;

    /**
     * One request code serves both upload callback styles in onActivityResult.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;

    // 打开系统选择图片
    private void choosePicture() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        // The chooser offers any openable image. Its result comes back to onActivityResult under
        // FILECHOOSER_RESULTCODE.
        context.startActivityForResult(Intent.createChooser(i, "选择照片"), FILECHOOSER_RESULTCODE);
    }

    /**
     * 调用js的函数
     */
    public void callJS(String js){
        // Runs script by loading a javascript: URL, so the argument must carry that prefix; every
        // caller in this class adds it.
        wvWebView.loadUrl(js);
    }

    @Override
    public void onReturnClick(View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page history inside the WebView and only leaves the screen at the
        // first page.
        if(wvWebView.canGoBack()){
            wvWebView.goBack();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity, so the page is paused
        // while the screen is not in front.
        wvWebView.onPause();
    }

    @Override
    protected void onResume() {
        wvWebView.onResume();
        super.onResume();
    }

    /**
     * Reached either as a BACKGROUND EventBus event or by a direct call from onDestroy. A Timer
     * thread waits event.time milliseconds, then destroy runs on the UI thread, because WebView
     * calls belong there. The unregister call runs on every path, so later events are not
     * delivered.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
         public void handlerDestroyWebView(final DestroyWebViewEvent event){
                if(wvWebView!=null){
            new Timer().schedule(new TimerTask() {
                         @Override
                         public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        wvWebView.destroy();
                                    }
                                });
                            }
                     }, event.time);
                    }
             EventBus.getDefault().unregister(this);
            }

    // 退出强制销毁webview
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(wvWebView!=null){
                // The view is hidden at once, with built-in zoom controls switched on. Destruction
                // is delayed by ViewConfiguration.getZoomControlsTimeout() milliseconds.
                wvWebView.getSettings().setBuiltInZoomControls(true);
                wvWebView.setVisibility(View.GONE);
                long timeout = ViewConfiguration.getZoomControlsTimeout();
                handlerDestroyWebView(new DestroyWebViewEvent(timeout));
        }
        if (rxBus != null) {
            // Releases the PaySuccess subscription made in initEvent.
            rxBus.release();
        }
        if (mConnection != null)
            unbindService(mConnection);



    }

    /**
     * Request code for CaptureActivity. It is 0 so that it differs from FILECHOOSER_RESULTCODE
     * (1), and both codes arrive in onActivityResult.
     */
    private final static int REQUEST_SCAN = 0;
        private Intent actionIntent;
        private Dialog dialog;

    private TextView tv_save_image;
    private TextView tv_cancel_image;
    private Dialog dialogImage;
    /**
     * Image URL from the last long press. If it is blank, Save only closes the sheet.
     */
    private String downloadPath = "";

    private TextView tv_wx;
    private TextView tv_circle;
    private TextView tv_cancel;

    // 保存图片成功后，通知媒体库扫描该文件并提示用户保存成功
    private DownPicUtil.DownFinishListener downFinishListener = new DownPicUtil.DownFinishListener(){
        @Override
        public void getDownPath(String s) {
            String[] paths={s};
            String[] mimeTypes = {"image/*"};
            // The saved file is announced twice: through MediaScannerConnection and through the
            // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast.
            MediaScannerConnection.scanFile(context, paths, mimeTypes, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(s))));
            toast("图片保存成功！");
        }
    };

    /**
     * One listener serves the share sheet and the save-image sheet and tells their buttons apart
     * by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 取消分享框
                case R.id.tv_cancel:
                    hideShare();
                    break;
                case R.id.tv_save_image:
                    if(!StringUtils.isBlank(downloadPath)){
                        DownPicUtil.downPic(downloadPath, downFinishListener);
                    }
                    hideShareImage();
                    break;
                case R.id.tv_cancel_image:
                    hideShareImage();
                    break;
                case R.id.tv_wx:
                    // share_media chooses the payload: 1 shares the page set by APP_ShareURL, and
                    // 0 shares the first image in share_list. tv_wx passes 1 as the first WxUtil
                    // argument and tv_circle passes 0.
                    if (share_media == 1)
                        WxUtil.shareWeb(1, share_title, share_brief, share_url, share_cover);
                    else if(share_media == 0)
                        WxUtil.shareImageForPath(1, share_title, share_title,share_list.get(0).getImageUrl(),share_list.get(0).getImageUrl());
                    hideShare();
                    // Logs the share with the data_Id from the last APP_ShareURL: F1 for tv_wx and
                    // F2 for tv_circle.
                    getArticleLogs(data_Id, "F1");
                    break;
                case R.id.tv_circle:
                    if (share_media == 1)
                        WxUtil.shareWeb(0,share_title,share_brief,share_url,share_cover);
                    else if(share_media == 0)
                        WxUtil.shareImageForPath(0,share_title,share_title,share_list.get(0).getImageUrl(),share_list.get(0).getImageUrl());
                    hideShare();
                    getArticleLogs(data_Id, "F2");
                    break;


            }
        }
    };

    private void toast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    private void hideShare(){
        if(dialog!=null){
            dialog.dismiss();
        }
    }

    public void showShare() {

        // A new dialog is built on each call and stored in dialog, so hideShare dismisses the most
        // recent one.
        dialog = new Dialog(this,R.style.ActionSheetDialogStyle);

            // The buttons are looked up again on each call because the layout is inflated fresh
            // each time.
            inflate = LayoutInflater.from(this).inflate(R.layout.share_win,null);

            tv_wx = (TextView) inflate.findViewById(R.id.tv_wx);
            tv_circle = (TextView) inflate.findViewById(R.id.tv_circle);
            tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);

            tv_wx.setOnClickListener(mOnClickListener);
            tv_circle.setOnClickListener(mOnClickListener);
            tv_cancel.setOnClickListener(mOnClickListener);


            //将布局设置给Dialog
            dialog.setContentView(inflate);

            //获取Dialog所在的窗体
            Window dialogWindow = dialog.getWindow();
            //设置Dialog从窗体底部弹出
            dialogWindow.setGravity(Gravity.BOTTOM);

            //获得窗体的属性
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Full screen width, placed 20 pixels above the bottom edge because the window gravity
            // is BOTTOM.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.y = 20;//设置y坐标

            //将属性设置给窗体
            dialogWindow.setAttributes(lp);

            dialog.show();//显示Dialog
    }

    /**
     * 扫码及选择图片的结果返回
     */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
            // The scan result is handled first. The method then goes on to the upload checks,
            // which return early when no upload callback is waiting.
            if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK) {
                // 转义成 js 字符串（javascript: 链接会先按 % 解码），扫到的内容不会被当作脚本执行
                String barCode = intent.getStringExtra("barCode").replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
                        .replace("\n", "\\n").replace("\r", "\\r");
                wvWebView.loadUrl("javascript:CallBack_ScanQRCode('" + barCode + "')");
            }
            // With no upload callback waiting, there is nothing more to answer.
            if(null==mUploadMessage && null==uploadMessageAboveL) return;
            if (resultCode == RESULT_OK && requestCode == FILECHOOSER_RESULTCODE){

                // The multi-Uri callback is checked first; the single-Uri path runs only when that
                // callback is null.
                if(null!=uploadMessageAboveL){
                    onActivityResultAboveL(requestCode,resultCode, intent);
                }else{
                    // The single-Uri callback receives the Uri from intent.getData() and is then
                    // cleared, so it is answered only once.
                    Uri originalUri = intent.getData();
                    mUploadMessage.onReceiveValue(originalUri);
                    mUploadMessage = null;
                }
            } else if (null!=uploadMessageAboveL) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            } else {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
        }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if(requestCode!=FILECHOOSER_RESULTCODE||null==uploadMessageAboveL)
            return ;
        Uri[] results = null;
        if(resultCode == Activity.RESULT_OK){
            if(null!=intent){
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    // Copies each ClipData item's Uri into the array in order, so picking 3 images
                    // gives an array of length 3.
                    for(int i=0;i<clipData.getItemCount();i++){
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if(null!=dataString){
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    /**
     * From API 23 the camera permission is requested at runtime with code 1, and
     * onRequestPermissionsResult opens the scanner once it is granted. Below API 23 the scanner
     * opens directly.
     */
    private void getRuntimeRight() {
        // 申请相机权限
        if (Build.VERSION.SDK_INT >= 23) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
            int permissionCamera = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.CAMERA
                        }, 1);
            }else{
                // 跳转扫码
                jumpScanPage();
            }

        }else{
            // 跳转扫码
            jumpScanPage();
        }

    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the camera request in getRuntimeRight. An empty grantResults array counts
        // as denied and shows the failure toast.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 用户允许该权限
                    jumpScanPage();
                } else {
                    // 用户拒绝申请该权限
                    Toast.makeText(context, "设置权限失败，无法扫码！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
    private void jumpScanPage(){
        // The scanned text comes back in onActivityResult under REQUEST_SCAN, in the barCode
        // extra.
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
    }

    private void hideShareImage(){
        if(dialogImage!=null){
            dialogImage.dismiss();
        }
    }

    private View inflateImage;
    public void showShareImage() {

        // Same bottom-sheet setup as showShare, with the save/cancel layout; hideShareImage
        // dismisses the dialog stored here.
        dialogImage = new Dialog(this,R.style.ActionSheetDialogStyle);

        inflateImage = LayoutInflater.from(this).inflate(R.layout.share_image_win,null);

        tv_save_image = (TextView) inflateImage.findViewById(R.id.tv_save_image);
        tv_cancel_image = (TextView) inflateImage.findViewById(R.id.tv_cancel_image);

        tv_save_image.setOnClickListener(mOnClickListener);
        tv_cancel_image.setOnClickListener(mOnClickListener);


        //将布局设置给Dialog
        dialogImage.setContentView(inflateImage);

        //获取Dialog所在的窗体
        Window dialogWindow = dialogImage.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);

        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Full width and 20 pixels above the bottom edge, the same as the share sheet.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 20;//设置y坐标

        //将属性设置给窗体
        dialogWindow.setAttributes(lp);

        dialogImage.show();//显示Dialog
    }

    /**
     * 初始化MainService
     */
    private void initService() {
        // BIND_AUTO_CREATE creates MainService if it is not running. The binding lasts until
        // onDestroy unbinds mConnection.
        Intent intent = new Intent().setClass(this, MainService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {

        }

        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // Casts the binder to MainService.MsgBinder to reach the service object that the
            // bridge's download methods use.
            mainService = ((MainService.MsgBinder) service).getService();

        }
    };
    private MainService mainService;

    /**
     * Set when a single-image batch finishes. The share buttons read index 0 of it when
     * share_media is 0.
     */
    private ArrayList<CircleImage> share_list;

    @Override
    public void initEvent() {
        super.initEvent();
        // PaySuccess events are delivered on the main thread, where the WebView may be touched.
        // Each event runs the callback named by the last pay reply.
        rxBus.toObserverableOnMainThread("PaySuccess",new RxBusResult(){
            @Override
            public void onRxBusResult(Object o) {
                callJS("javascript:"+wxPayCallBackJs);
            }
        });
    }

    private IWXAPI api;
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // Request code 1 comes from APP_WXPay, and code 2 from getArticleLogs is ignored here. The
        // reply is a JSON array, and only its first element is used, and only when its state is
        // "0".
        if(requestCode==1){
            List<WxPayResult> result = Json.parseArray("" + resultJson, WxPayResult.class);
            if(result!=null && result.size()>0){
                WxPayResult wxPay = result.get(0);
                if(wxPay.getState()!=null && wxPay.getState().equals("0")){
                    WxPayData wxPayData = wxPay.getData();

                    PayReq req = new PayReq();  //PayReq就是支付的消息体
                    req.appId                  =wxPayData.getAppid();    //appid
                    req.partnerId   =wxPayData.getPartnerid();    //商户号
                    req.prepayId          =wxPayData.getPrepayid();   //从统一下单接口返回的pre_pay_id参数值
                    req.nonceStr             =wxPayData.getNoncestr();   //从统一下单接口返回的nonce_str参数值
                    req.timeStamp      =wxPayData.getTimestamp();  //时间戳
                    req.packageValue       ="Sign=WXPay";               //固定值“Sign=WXPay”
                    req.sign                     =wxPayData.getSign(); //签名，从服务器获取
                    // Hands the signed order to the WeChat app; the outcome arrives later as the
                    // PaySuccess event on rxBus.
                    api.sendReq(req);

                    // The done method is stored for the later PaySuccess event.
                    wxPayCallBackJs = wxPayData.getDonemethod();
                }
            }
        }
    }


    /**
     * 登录微信
     */
    private void checkLoginWX(){
        String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI mApi;
        mApi = WXAPIFactory.createWXAPI(this, APP_ID, true);
        mApi.registerApp(APP_ID);
        if(mApi != null && mApi.isWXAppInstalled()){
            SendAuth.Req req = new SendAuth.Req();
            //授权读取用户信息
            req.scope = "snsapi_userinfo";
            // 自定义信息
            req.state = "wechat_sdk_demo_test_neng";
            // 向微信发送请求
            mApi.sendReq(req);

        }else{
            Toast.makeText(context, "您的手机还没有安装微信！", Toast.LENGTH_SHORT).show();
        }
    }

    private void showWait(int type) {
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                .setTitleText("微信登录...")
                .setBackground(true);

        pDialog.show();
    }

    // 通过code获取access_token和openid
    private void getAccess_token(String code){
        showWait(0);
        String APP_ID = "YOUR_WX_APP_ID";
        String APP_SECRET = "YOUR_WX_APP_SECRET";
        String path =  "https://api.weixin.qq.com/sns/oauth2/access_token" +
                "?appid="+APP_ID+"&secret="+APP_SECRET+"&code="+code+"&grant_type=authorization_code";

        HttpManager.getInstance().get(null, path, 1, new HttpManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                // 获取access_token和openid
                String openid = JsonUtils.getValue(resultJson, "openid");
                String access_token = JsonUtils.getValue(resultJson, "access_token");
                getUserMesg(access_token, openid);
            }
        });
    }

    // 通过openid和access_token获取用户信息
    private void getUserMesg(String access_token, String openid){
        String path = "https://api.weixin.qq.com/sns/userinfo" + "?access_token="+access_token+"&openid="+openid;
        HttpManager.getInstance().get(null, path, 1, new HttpManager.OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                if(pDialog!=null)pDialog.dismiss();
                try{
                    String openid = JsonUtils.getValue(resultJson, "openid");
                    String unionid = JsonUtils.getValue(resultJson, "unionid");
                    String nickname = JsonUtils.getValue(resultJson, "nickname");
                    String headimgurl = JsonUtils.getValue(resultJson, "headimgurl");

                    WxUser user = new WxUser();
                    user.setOpenid(openid);
                    user.setUnionid(unionid);
                    user.setNickname(nickname);
                    user.setHeadimgurl(headimgurl);

                    System.out.println("===微信登录返回："+JsonUtils.toJson(user));
                    callJS("javascript:CallBack_WXLogin("+JsonUtils.toJson(user)+")");
                }catch (Exception e2){
                    e2.printStackTrace();
                }

            }
        });
    }

    // 提供给H5调用的接口
    final class JavaScriptInterface {

        /**
         * 打开新页面
         */
        @JavascriptInterface
        public void APP_SwitchPage(String ShowTop, String Title, String URL, String LeftBtn, String LeftFunc, String RightBtn, String RightFunc){
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.INTENT_TITLE, Title);
            intent.putExtra("LeftBtn", LeftBtn);
            intent.putExtra("LeftFunc", LeftFunc);
            intent.putExtra("RightBtn", RightBtn);
            intent.putExtra("RightFunc", RightFunc);
            // For a logged-in user and an app URL, the URL passed on is rewritten by
            // application.getUrlParams; otherwise it is passed on unchanged. The button extras set
            // up the new screen's title bar.
            intent.putExtra(WebViewActivity.INTENT_URL, application.isLogin() && application.isAppUrl(URL)?application.getUrlParams(URL):URL);
            startActivity(intent);
        }

        // 分享
        @JavascriptInterface
        public void APP_ShareURL(final String url, final String cover, final String title, final String brief, final String dataId){
            System.out.println("==APP_ShareURL被调用" + title);

            // The share fields are written and the sheet is shown on the UI thread. share_media 1
            // makes the share buttons send the web page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    share_url = url;
                    share_cover = cover;
                    share_title = title;
                    share_brief = brief;
                    share_media = 1;

                    data_Id = dataId;

                    showShare();
                }
            });
        }

        // 下载
        @JavascriptInterface
        public void APP_DownloadFiles(String[] urls){
            System.out.println("==APP_DownloadFiles"+urls);
            // 增加下载任务
            if(urls!=null && mainService!=null) mainService.addDownloadList(urls);
        }

        // 下载+分享
        @JavascriptInterface
        public void APP_ShareImages(String text, String[] urls){
            System.out.println("==APP_ShareImages:"+urls.length);
            // The text also becomes the image share title. share_media 0 makes a later
            // single-image sheet share the downloaded file instead of a URL.
            share_title = text;

            //将要复制的内容存储到系统剪贴板上
            ClipboardManager cm = ( ClipboardManager ) context.getSystemService(Context.CLIPBOARD_SERVICE);  //获取系统剪贴板
            cm.setText(text);  //设置内容到剪贴板
            share_media = 0;

            // 增加下载任务
            if(urls!=null && mainService!=null) mainService.addDownloadList(urls, mDownLoadListener);
        }

        // 返回上一页
        @JavascriptInterface
        public void APP_WebViewBack(int index){
            // 返回并通知刷新
            actionIntent.putExtra("cmd","reload");
            // Receivers of the com.jp.cmd broadcast get cmd=reload before this screen finishes.
            sendBroadcast(actionIntent);
            finish();
        }

        @JavascriptInterface
        public String APP_GetData(String callback_method){
            System.out.println("==APP_GetData调用成功："+callback_method);

            // 扫码
            if(callback_method!=null && !callback_method.equals("")){
                // Only CallBack_ScanQRCode starts an action. Its answer reaches the page later
                // through a javascript: call, and this method returns an empty string on every
                // path.
                if(callback_method.equals("CallBack_ScanQRCode")){
                    getRuntimeRight();
                }
            }


            return "";
        }

        // 打开新页面
        @JavascriptInterface
        public void APP_OpenNewPage(String url){
            // A null or empty URL opens nothing.
            if(url!=null && !url.equals("")){
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra(WebViewActivity.INTENT_TITLE, "");
                intent.putExtra("LeftBtn", "");
                intent.putExtra("LeftFunc", "");
                intent.putExtra("RightBtn", "");
                intent.putExtra("RightFunc", "");
                // Same login and app-URL rule as APP_SwitchPage. The empty button extras hide both
                // title-bar buttons on the new screen.
                intent.putExtra(WebViewActivity.INTENT_URL, application.isLogin() && application.isAppUrl(url)?application.getUrlParams(url):url);
                startActivity(intent);
            }
        }

        // 关闭webview
        @JavascriptInterface
        public void APP_CloseWebView(){
            finish();
        }

        // 重新定义返回按钮
        @JavascriptInterface
        public void APP_DeclareBackMethod(final String jsMethod) {
            // Replaces the listener on the left image button only; top_left_text keeps the handler
            // set in setButtons.
            iv_top_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callJS("javascript:"+jsMethod);
                }
            });
        }

        // 调用微信支付
        @JavascriptInterface
        public void APP_WXPay(String url, String data){
            // Nothing is sent when the user is not logged in. The reply comes back to
            // onHttpResponse with request code 1, through the listener stored in that.
            if(application.isLogin()) HttpRequest.getWxPay(url, data,1,that);
        }
    }

    // 微信分享
    private String share_url = "";
    private String share_cover = "";
    private String share_title = "";
    private String share_brief = "";
    private int share_media = 1; // 0:图片 1:url
    private View inflate;

    /**
     * Set by APP_ShareURL and sent with each share log from the share buttons.
     */
    private String data_Id = "";

    // 文章浏览记录和分享记录接口
    private void getArticleLogs(String DataID,String type){
        String guid = "";
        String uid = application.getUid();
        // Request code 2 keeps this reply apart from the pay reply in onHttpResponse, which only
        // acts on code 1.
        HttpRequest.getArticleLogs(2, guid, uid, type, DataID, this);
    }
}
