/*
 * Shows one web page in an embedded X5 WebView and keeps every clicked link inside that view. It
 * also exposes a JavaScript bridge named Android, through which the page can open another instance
 * of this screen, close it, or open a bottom share sheet. onCreate runs initView, initData and
 * initEvent in that order, because initData uses the views that initView looks up. initData fills
 * the shared share fields from the Intent, and APP_ShareURL can later replace them. The sheet's
 * buttons pass those fields to WxUtil.shareWeb and then log the action through
 * HttpRequest.getArticleLogs, with this activity as the listener.
 */
package com.jp.n7.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jp.n7.R;
import com.jp.n7.application.JPApplication;
import com.jp.n7.util.HttpRequest;
import com.jp.n7.util.WxUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.StringUtil;

/**
 * 其它网页界面
 */
public class WebViewOtherActivity extends BaseActivity implements OnBottomDragListener, HttpManager.OnHttpResponseListener {
    public static final String TAG = "WebViewActivity";


    /**
     * Extra keys read in initData; INTENT_IMAGE supplies the initial share cover, and the "dataId"
     * extra is read under a literal key.
     */
    public static final String INTENT_TITLE = "INTENT_TITLE";
    public static final String INTENT_URL = "INTENT_URL";
    public static final String INTENT_IMAGE = "INTENT_IMAGE";
    public static final String INTENT_RETURN = "INTENT_RETURN";

    /**
     * Set from the loaded page's own title in onReceivedTitle and stays empty until the page
     * reports one; tvWebViewTitle keeps showing the Intent title.
     */
    private String webTitle = "";
    private String url = "";
    private TextView tvWebViewTitle;
    private WebView wvWebView;
    private ProgressBar pbWebView;
    private ImageView iv_top_left, iv_top_right;
    private Dialog dialog;
    private View inflate;
    private TextView tv_wx, tv_circle, tv_cancel;
    /**
     * Current share payload read by the share sheet buttons. It starts from the Intent in initData
     * and APP_ShareURL replaces all of it at once.
     */
    private String share_url = "", share_cover = "", share_title = "", share_brief = "";
    private JPApplication application;
    /**
     * Record id sent with the share log; it comes from the dataId extra or from APP_ShareURL and
     * may be null.
     */
    private String data_Id = "";


    public interface WebviewLoadingListener {

        /**
         * 加载完成
         */
        void onLoadingComplete();

    }
    /**
     * Static, so it is shared by every instance of this activity. onProgressChanged notifies it,
     * and runs the CallBack_GetCity script, only while it is non-null.
     */
    private static WebviewLoadingListener webviewLoadingListener;

    /**获取跳转到这个Activity的Intent
     * @param context
     * @param title
     * @param url
     * @return
     */
    public static Intent createIntent(Context context, String title, String url) {
        // Sets only title and URL, so the share cover and data id read in initData start as null
        // for screens opened this way.
        return new Intent(context, WebViewOtherActivity.class)
                .putExtra(WebViewOtherActivity.INTENT_TITLE, title)
                .putExtra(WebViewOtherActivity.INTENT_URL, url);
    }

    public void callJS(String js) {
        // Hands the string straight to loadUrl, so a "javascript:" string runs script in the
        // current page and anything else navigates.
        wvWebView.loadUrl(js);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity, this);
        application = (JPApplication) getApplication();
        canScrollClose = true;

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();


        String LeftBtn = getIntent().getStringExtra("LeftBtn");
        String LeftFunc = getIntent().getStringExtra("LeftFunc");
        String RightBtn = getIntent().getStringExtra("RightBtn");
        String RightFunc = getIntent().getStringExtra("RightFunc");

        tvWebViewTitle = (TextView) findViewById(R.id.tvWebViewTitle);
        pbWebView = (ProgressBar) findViewById(R.id.pbWebView);
        wvWebView = (WebView) findViewById(R.id.wvWebView);

        iv_top_left = (ImageView) findViewById(R.id.top_left_btn);
        iv_top_right = (ImageView) findViewById(R.id.top_right_btn);

        // The share sheet uses whatever share fields are current when the button is tapped, not
        // the values at startup.
        iv_top_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare();
                }
         });

    }


    private boolean hasEntryHost(String target) {
        if (target == null || url == null) {
            return false;
        }
        String entryHost = Uri.parse(url).getHost();
        String targetHost = Uri.parse(StringUtil.getCorrectUrl(target)).getHost();
        return entryHost != null && entryHost.equalsIgnoreCase(targetHost);
    }


    /**
     * Removes every "()" from the name, then reflectively calls the no-argument method of that
     * name declared on the runtime class. getDeclaredMethod does not search superclasses, and any
     * failure is only printed.
     */
    private  void  invokeMethod(String methodname) {
        try {
            methodname = methodname.replace("()", "");
            Method method = getClass().getDeclaredMethod(methodname);
            method.invoke(WebViewOtherActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void initData() {
        super.initData();

        //获取网页链接
        url = getIntent().getStringExtra(INTENT_URL);
        // Normalised once here so that share_url, hasEntryHost and loadUrl all work with the same
        // form of the address.
        url = StringUtil.getCorrectUrl(url);

        String title = getIntent().getStringExtra(INTENT_TITLE);

        // Share defaults: the title doubles as the brief until the page sends its own values
        // through APP_ShareURL.
        share_url = url;
        share_cover = getIntent().getStringExtra(INTENT_IMAGE);
        share_title = title;
        share_brief = title;
        data_Id = getIntent().getStringExtra("dataId");

        //显示标题
        if (title != null) {
            title = title.replace("http://", "");
        }
        tvWebViewTitle.setText(title);
        wvWebView.requestFocus();

        wvWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //设置WebChromeClient
        wvWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                //加载完成后才能知道渲染好的网页的标签Title
                webTitle = title;
            }

            //获取加载进度条的进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                pbWebView.setProgress(newProgress);
                // Runs only when progress reaches 100 and a listener is registered. The script
                // then calls the page's CallBack_GetCity with a fixed city name.
                if (newProgress >= 100 && webviewLoadingListener != null) {
                    webviewLoadingListener.onLoadingComplete();
                     wvWebView.loadUrl("javascript:CallBack_GetCity('"+"上海市"+"')");

                }
            }

        });

        //设置WebViewClient
        wvWebView.setWebViewClient(new WebViewClient() {


            //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
            @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Loads each clicked link in this same view and returns true, so the SDK does not
                // hand the link to another app.
                wvWebView.loadUrl(url);
                return true;

            }

            //加载中开启加载进度条
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pbWebView.setVisibility(View.VISIBLE);
            }

            //加载完成取消加载进度条
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbWebView.setVisibility(View.GONE);
            }
        });
        // The bridge is registered before loadUrl, so script on the first page can already call
        // window.Android.
        wvWebView.getSettings().setJavaScriptEnabled(true);
        wvWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");
        wvWebView.loadUrl(url);
    }
    //JS调用方法
    final class JavaScriptInterface {

        /**
         * Called from page script. Opens a new instance of this activity and ignores ShowTop. When
         * the user is logged in and URL has this page's host, the new screen loads
         * application.getUrlParams(URL); otherwise it loads URL unchanged.
         */
        @JavascriptInterface
        public  void  APP_SwitchPage(String ShowTop,String Title,String URL,String LeftBtn,String LeftFunc,String RightBtn,String RightFunc){
            Intent intent = new Intent(context, WebViewOtherActivity.class);
            intent.putExtra(INTENT_TITLE, Title);
            intent.putExtra("LeftBtn", LeftBtn);
            intent.putExtra("LeftFunc", LeftFunc);
            intent.putExtra("RightBtn", RightBtn);
            intent.putExtra("RightFunc", RightFunc);
            intent.putExtra(INTENT_URL, application.isLogin() && hasEntryHost(URL) ? application.getUrlParams(URL) : URL);
            startActivity(intent);
        }

        /**
         * Moves the update to the UI thread because showShare builds views. All five fields are
         * replaced even when an argument is null, and the sheet opens right away.
         */
        @JavascriptInterface
        public  void  APP_ShareURL(final String url, final String cover, final String title, final String titlesub, final String dataId) {
            System.out.println( "==APP_ShareURL被调用" + title);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    share_url = url;
                    share_cover = cover;
                    share_title = title;
                    share_brief = titlesub;
                    data_Id = dataId;
                    showShare();
                }
            });
        }

        @JavascriptInterface
        public  void  APP_WebViewBack(int mode) {
            // Closes this screen whatever mode is, without stepping back through the page history.
            finish();
        }
    }

    @Override
    public void initEvent() {
        super.initEvent();

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // A right-to-left drag goes forward in page history when it can. Any other drag acts like
        // the back key, which first walks back through page history.
        if (rightToLeft) {
            if(wvWebView.canGoForward()) {
                wvWebView.goForward();
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onReturnClick(View v) {
           // Closes at once; unlike onBackPressed, it does not step back through the WebView
           // history.
           finish();
    }
    @Override
    public void onBackPressed() {
        // Back walks through the WebView history first and leaves the activity only when no
        // earlier page remains.
        if (wvWebView.canGoBack()) {
            wvWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses and resumes the WebView together with the activity lifecycle.
        wvWebView.onPause();
    }
    @Override
    protected void onResume() {
        wvWebView.onResume();
        super.onResume();
    }


    @Override
    protected void onDestroy() {


        super.onDestroy();

        // Releases the WebView after the activity is torn down and drops the reference so the
        // destroyed view is not used again.
        if (this.wvWebView != null) {
            this.wvWebView.destroy();
            this.wvWebView = null;
        }

        wvWebView = null;


    }


    /**
     * The reply to the article-log request is ignored, so the log call does not affect the screen.
     */
    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {

    }


    /**
     * Does nothing when no sheet has been created yet.
     */
    private void hideShare() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The two share buttons pass 1 or 0 as the first argument of WxUtil.shareWeb and log
            // type F1 or F2 respectively. Every button closes the sheet.
            switch (v.getId()) {
                case R.id.tv_cancel:
                    hideShare();
                    break;
                case R.id.tv_wx:
                    WxUtil.shareWeb(1, share_title, share_brief, share_url, share_cover);
                    hideShare();
                     getArticleLogs(data_Id, "F1");
                    break;
                case R.id.tv_circle:
                    WxUtil.shareWeb(0, share_title, share_brief, share_url, share_cover);
                    hideShare();
                    getArticleLogs(data_Id, "F2");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 显示
     */
    public void showShare() {


        // Builds a new dialog and view on every call and replaces the field, so hideShare only
        // dismisses the most recently shown sheet.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        //获取布局文件
        inflate = LayoutInflater.from(this).inflate(R.layout.share_win, null);
        tv_wx = (TextView) inflate.findViewById(R.id.tv_wx);
        tv_circle = (TextView) inflate.findViewById(R.id.tv_circle);
        tv_cancel = (TextView) inflate.findViewById(R.id.tv_cancel);
        tv_wx.setOnClickListener(mOnClickListener);
        tv_circle.setOnClickListener(mOnClickListener);
        tv_cancel.setOnClickListener(mOnClickListener);

        //将布局设置给Dialog
        dialog.setContentView(inflate);

        //获取Dialog的窗口
        Window dialogWindow = dialog.getWindow();
        //设置dialog显示的位置
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置宽度
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //宽度充满
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        //距底部的偏移
        lp.y = 20;
        dialogWindow.setAttributes(lp);

        dialog.show();

    }


    /*保存资讯点击，转发记录
      */
    private void getArticleLogs(String DataID, String type) {
        // The article guid is always sent empty; the log record is identified by DataID and type.
        String ArticleGuid = "";
        String Uid = application.getUid();

        // Passes request code 2 with this activity as listener, so the reply lands in
        // onHttpResponse.
        HttpRequest.getArticleLogs(2, ArticleGuid, Uid, type, DataID, this);
    }


}
