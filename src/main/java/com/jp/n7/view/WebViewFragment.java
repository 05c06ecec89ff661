/*
 * Hosts a Tencent X5 WebView page inside a fragment and exposes a JavaScript bridge named
 * "Android" that lets the page open new pages, start login, read app data, show dialogs, log out,
 * download files and start WeChat login. A fragment is built through createInstance, which stores
 * the URL and, in the four-argument form, the application, menu position and loading listener.
 * initData then wires the progress, navigation and long-press handlers before loading the URL.
 * WeChat login chains several steps: a delayed auth request, an RxBus "WxLogin" event carrying the
 * code, two HTTPS calls, and finally a javascript: call back into the page. The progress dialog
 * pDialog is shared across that chain and is also dismissed in onResume.
 */
package com.jp.n7.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jp.n7.R;
import com.jp.n7.RxBus.RxBus;
import com.jp.n7.RxBus.RxBusResult;
import com.jp.n7.activity_fragment.LoginActivity;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.application.JPApplication;
import com.jp.n7.manager.SQLHelper;
import com.jp.n7.model.BdAddress;
import com.jp.n7.model.WxUser;
import com.jp.n7.receiver.TagAliasOperatorHelper;
import com.jp.n7.service.MainService;
import com.jp.n7.util.DownPicUtil;
import com.jp.n7.util.JsonUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.AlertDialog;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.Log;
import zuo.biao.library.util.StringUtil;
import zuo.biao.library.util.StringUtils;

/**
 * ==WebView界面
 */
public class WebViewFragment extends BaseFragment implements OnBottomDragListener {

    public static final String TAG = "WebViewFragment";

    /**
     * Extra key for the page URL, used for both WebViewActivity and LoginActivity intents;
     * LoginActivity receives the JS callback name under this key rather than a URL.
     */
    public static final String INTENT_URL = "INTENT_URL";

    public static final String INTENT_RETURN = "INTENT_RETURN";

    /**
     * Extra key under which APP_Login passes this fragment's position to LoginActivity.
     */
    public static final String MENU_POSITION = "MENU_POSITION";

    /**
     * Request code for the login activity; it is started through getActivity(), so the host
     * activity's onActivityResult receives the result, not this fragment's.
     */
    public static final int LOGIN_CODE = 0;

    //主服务
    private MainService mainService;

    /**
     * Menu slot this fragment occupies, set by the four-argument createInstance and forwarded to
     * LoginActivity.
     */
    public int position = 0;

    //ProgressBar
    private ProgressBar pbWebView;

    //WebView
    private WebView wvWebView;

    private String baseUrl = "";

    private WebViewClient client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    /**
     * These three are static, so every createInstance call overwrites them for all fragments; the
     * application and listener seen by any instance are whatever the most recent four-argument
     * call stored.
     */
    private static JPApplication application;

    private static WebViewFragment instance;

    //加载进度View的状态的抽象类
    private static WebviewLoadingListener webviewLoadingListener;

    //底部拖动时前进到下一页
    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a right-to-left drag navigates, and only when the WebView has forward history;
        // other drags are ignored.
        if (rightToLeft) {
            if (wvWebView.canGoForward()) {
                wvWebView.goForward();
            }
        }
    }

    //加载进度View的状态
    public interface WebviewLoadingListener {
        //加载完成时调用
        void onLoadingComplete(WebViewFragment webviewFragment);

        //加载中调用
        void onLoading(WebViewFragment webviewFragment, int progress);
    }

    /**
     * Sets only the URL; application stays whatever a previous four-argument call stored, and
     * reload and most bridge methods read it.
     */
    public static WebViewFragment createInstance(String url) {
        instance = new WebViewFragment();
        instance.baseUrl = url;
        return instance;
    }

    public static WebViewFragment createInstance(JPApplication mapplication, int postion, String url, WebviewLoadingListener loadingListener) {
        instance = new WebViewFragment();
        application = mapplication;
        instance.position = postion;
        instance.baseUrl = url;
        webviewLoadingListener = loadingListener;
        return instance;
    }

    /**
     * Builds an intent for the standalone WebViewActivity carrying a title and URL, without
     * creating a fragment.
     */
    public static Intent createIntent(Context context, String title, String url) {
        return new Intent(context, WebViewActivity.class)
                .putExtra(WebViewActivity.INTENT_TITLE, title).putExtra(INTENT_URL, url);
    }

    /**
     * Must be called before the page invokes APP_DownloadFiles, which skips the download while
     * mainService is null.
     */
    public void setMainService(MainService mainService) {
        this.mainService = mainService;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.web_view_fragment);

        // initView must run before initData, because initData dereferences the WebView and
        // ProgressBar that initView looks up.
        initView();
        initData();
        initEvent();

        return view;
    }


    @Override
    public void initView() {//必须调用
        pbWebView = (ProgressBar) findViewById(R.id.pbWebView);
        wvWebView = (WebView) findViewById(R.id.wvWebView);
    }


    @Override
    @SuppressLint({"SetJavaScriptEnabled","JavascriptInterface"})
    public void initData() {//必须调用
        // With an empty baseUrl no clients, no bridge and no long-press handler are attached, so a
        // later load() or reload() runs on a WebView without them.
        if (StringUtil.isNotEmpty(baseUrl, true) == false) {
            Log.e(TAG, "initData  StringUtil.isNotEmpty(url, true) == false >> finish(); return;");
            return;
        }
        Log.d(TAG, "initData  url = " + baseUrl);


        wvWebView.requestFocus();
        wvWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        wvWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Mirrors load progress onto the bar; at 100 the listener first gets
                // onLoadingComplete and then onLoading(100), so it sees both calls in that order.
                pbWebView.setProgress(newProgress);

                if (newProgress >= 100 && webviewLoadingListener != null) {
                    webviewLoadingListener.onLoadingComplete(WebViewFragment.this);
                }

                if (webviewLoadingListener != null)
                    webviewLoadingListener.onLoading(WebViewFragment.this, newProgress);
            }
        });
        wvWebView.setWebViewClient(new WebViewClient() {
            // Returning true in every branch stops the WebView's own navigation; app-server URLs
            // are reloaded in this WebView, and anything else goes to the system through an
            // ACTION_VIEW intent.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 本应用服务器的链接在当前webview内部打开，其它网站交给浏览器
                if (JPApplication.getInstance().isAppUrl(url)) {
                    wvWebView.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;


            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown when each page starts and hidden when it finishes, so redirects
                // can make it flicker.
                pbWebView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pbWebView.setVisibility(View.GONE);
            }
        });
        wvWebView.getSettings().setJavaScriptEnabled(true);//扩展支持的js客户端
        // The page reaches the inner JavaScriptInterface methods as window.Android.APP_*;
        // JavaScript must be enabled first for those calls to run.
        wvWebView.addJavascriptInterface(new JavaScriptInterface(), "Android");//扩展与客户端进行方法绑定
        wvWebView.loadUrl(baseUrl);
        setOnlongClick();
    }

    /**
     * Only stores the URL; nothing loads until load() or reload() is called.
     */
    public  void setUrl(String url) {

        baseUrl=url;

    }


    public  void load(){
        wvWebView.loadUrl(baseUrl);
    }

    /**
     * Adds app parameters to the URL when the user is logged in and strips them when not, then
     * keeps the result as the new baseUrl, so repeated reloads work from the last result.
     */
    public void reload(){
         if (application.isLogin()){
             baseUrl=application.getUrlParams(baseUrl);
         }else {
             baseUrl=application.removeUrlParams(baseUrl);
         }
        System.out.println("==baseUrl：" + baseUrl);
        wvWebView.loadUrl(baseUrl);
    }

    //JS调用
    public void callJS(String params) {
        // Runs script in the page when given a "javascript:" URL, as getUserMesg does with
        // CallBack_WXLogin.
        wvWebView.loadUrl(params);
    }

    @Override
    public void initEvent() {//必须调用
    }


    /**
     * Dismisses the most recent sheet built by showShareImage; it does nothing before the first
     * one exists.
     */
    private void hideShareImage(){
        if (dialogImage!=null){
            dialogImage.dismiss();
        }
    }




    //js扩展
    final class JavaScriptInterface {
        //跳转新页面事件
        @JavascriptInterface
        public void APP_SwitchPage(String ShowTop, String Title, String URL, String leftBtn, String leftFunc, String rightBtn, String rightFunc) {
            // Opens a new WebViewActivity carrying the title, the two button labels and their JS
            // function names as extras.
            System.out.println("==APP_SwitchPage调用成功：" + leftBtn + "|LeftFunc;" + leftFunc + "|RightBtn;" + rightBtn + "|RightFunc;" + rightFunc);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.INTENT_TITLE, Title);
            intent.putExtra("LeftBtn", leftBtn);
            intent.putExtra("LeftFunc", leftFunc);
            intent.putExtra("RightBtn", rightBtn);
            intent.putExtra("RightFunc", rightFunc);

            //===================url编译参数==========================
            String url = URL;
            // Parameters are added only for a logged-in user and an app URL; for example, an
            // external link or a logged-out user passes through unchanged.
            if (application.isLogin() && application.isAppUrl(url)) {
                url = application.getUrlParams(url);//===url编译参数==
            }
            //===================url编译参数==========================
            intent.putExtra(INTENT_URL, url);
            startActivity(intent);

        }

        //登陆
        @JavascriptInterface
        public void APP_Login(String callbackMethod) {
            System.out.println("==APP_Login调用成功：" + callbackMethod);
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(INTENT_URL, callbackMethod);//回调
            intent.putExtra(MENU_POSITION, position);//菜单的位置
            // Started from the host activity with LOGIN_CODE, carrying the JS callback name and
            // this fragment's menu position.
            getActivity().startActivityForResult(intent, LOGIN_CODE);
        }

        //获取APP数据
        @JavascriptInterface
        public String APP_GetData(String callbackMethod) {
            System.out.println("==APP_GetData调用成功：" + callbackMethod);
            String result = "";
            // A null or empty key returns "", and any key other than the two below also falls
            // through to "".
            if (callbackMethod == null || callbackMethod.equals("")) {
                return result;
            }

            // "CallBack_GetCity" returns the registered city from the stored address, or a fixed
            // default city name when that is null; "CallBack_GetAPPInfo" returns the device info
            // serialized as JSON.
            if (callbackMethod.equals("CallBack_GetCity")) {
                BdAddress address = application.getAddress();
                if (address.getRegCity() != null) {
                    result = address.getRegCity();
                } else {
                    result = "上海市";
                }
            } else if (callbackMethod.equals("CallBack_GetAPPInfo")) {
                result = Json.toJSONString(application.getDeviceInfo());
                System.out.println("设备信息：" + result);
            }

            return result;
        }

        //弹出提示弹出框
        @JavascriptInterface
        public void APP_Alert(final String title, String yes, String no) {
            System.out.println("==APP_Alert调用成功：" + title);
            // Bridge methods are called off the UI thread, so the dialog is posted to the UI
            // thread before it is shown.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog(context, "提示", title, true, 0, null).show();
                }
            });
        }

        //弹出确认弹出框事件
        @JavascriptInterface
        public void APP_Confirm(final String title, String yes_backMethod, String no_backMethod) {
            System.out.println("==APP_Confirm调用成功：" + title);
            final AlertDialog.OnDialogButtonClickListener confirmDialogListener = new AlertDialog.OnDialogButtonClickListener() {

                @Override
                public void onDialogButtonClick(int requestCode, boolean isPositive) {
                }
            };
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog(context, "提示", title, true, 0, confirmDialogListener).show();
                }
            });
        }

        //注销
        @JavascriptInterface
        public void APP_LogOut() {
            System.out.println("==APP_LogOut调用成功：");
            // Removes the push alias bound to the current uid (action 3); the uid is read before
            // application.logout() is called.
            TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
            tagAliasBean.action = 3;//删除别名
            tagAliasBean.alias = application.getUid();
            tagAliasBean.isAliasAction = true;
            TagAliasOperatorHelper.getInstance().handleAction(getContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
            application.logout();
            // Overwrites the locally stored user with empty values.
            new SQLHelper(context).insertUser("", "");
            //==================刷新底部菜单==========================
            ((MainTabActivity) getActivity()).sendViewCommand(0);
            //==================刷新底部菜单==========================
        }

        //刷新页面
        @JavascriptInterface
        public void APP_Refesh() {
            System.out.println("==APP_Refesh调用成功：");
            //==================刷新页面==========================
            ((MainTabActivity) getActivity()).sendViewCommand(100);
            //==================刷新页面==========================
        }

        //下载文件
        @JavascriptInterface
        public void APP_DownloadFiles(String[] list) {
            System.out.println("==APP_DownloadFiles" + list);
            // Queued only when the page passes a list and setMainService has supplied a service.
            if (list != null && mainService != null) {
                mainService.addDownloadList(list);
            }
        }

        //新开页面
        @JavascriptInterface
        public void APP_OpenNewPage(String url) {
            // Same as APP_SwitchPage but with blank title and button extras; a null or empty URL
            // opens nothing.
            if (url == null || url.equals(""))
                return;

            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra(WebViewActivity.INTENT_TITLE, "");
            intent.putExtra("LeftBtn", "");
            intent.putExtra("LeftFunc", "");
            intent.putExtra("RightBtn", "");
            intent.putExtra("RightFunc", "");

            //===================url编译参数==========================
            if (application.isLogin() && application.isAppUrl(url)) {

                url = application.getUrlParams(url);//===url编译参数==
            }
            //===================url编译参数==========================
            intent.putExtra(INTENT_URL, url);
            startActivity(intent);

        }

        //关闭webview
        @JavascriptInterface
        public void APP_CloseWebView(){

        }


        //微信登录
        @JavascriptInterface
        public void APP_WXLogin(){
            // Starts the WeChat login chain, whose result returns to the page through
            // CallBack_WXLogin.
            checkLoginWX();

        }


    }


    /**
     * Fields for the bottom sheet that offers saving a long-pressed image; showShareImage replaces
     * all of them on each call.
     */
    private Dialog dialogImage;
    private View inflateImage;
    private TextView tv_save_image;
    private TextView tv_cancel_image;


    public void showShareImage() {

        // Builds a new dialog on every long-press instead of reusing one, so dialogImage always
        // points at the latest sheet.
        dialogImage = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        inflateImage = LayoutInflater.from(getActivity()).inflate(R.layout.share_image_win, null);
        tv_save_image = (TextView) inflateImage.findViewById(R.id.tv_save_image);
        tv_cancel_image = (TextView) inflateImage.findViewById(R.id.tv_cancel_image);
        tv_save_image.setOnClickListener(mOnClickListener);
        tv_cancel_image.setOnClickListener(mOnClickListener);
        // 将布局设置给Dialog
        dialogImage.setContentView(inflateImage);
        // 获取当前Activity所在的窗体
        Window dialogWindow = dialogImage.getWindow();
        // 设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM);
        // 获得窗体的属性
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // 将属性设置给窗体
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Pins the sheet to the bottom at full width, lifted 20 pixels from the bottom edge.
        layoutParams.y = 20;// 设置Dialog距离底部的距离
        dialogWindow.setAttributes(layoutParams);
        dialogImage.show();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_save_image:
                    // Save starts a download only if a long-press stored a non-blank image URL;
                    // both buttons close the sheet.
                    if (!StringUtils.isBlank(downloadPath))
                        DownPicUtil.downPic(downloadPath, downFinishListener);
                    hideShareImage();
                    break;
                case R.id.tv_cancel_image:
                    hideShareImage();
                    break;
            }

        }
    };



    private void toast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private String downloadPath = "";
    private DownPicUtil.DownFinishListener downFinishListener = new DownPicUtil.DownFinishListener() {
        @Override
        public void getDownPath(String s) {
            // Gets the saved file's path and registers it through MediaScannerConnection and the
            // legacy scan broadcast, so the image shows up in gallery apps, then shows a toast.
            String[] paths = new String[]{s};
            String[] types = new String[]{"image/*"};
            MediaScannerConnection.scanFile(context, paths, types, null);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(s))));
            toast("图片保存成功！");


        }
    };






    // 长按图片保存
    private void setOnlongClick() {
        // Long-pressing a plain image or an image inside a link stores the image URL in
        // downloadPath and opens the save sheet.
        wvWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                WebView.HitTestResult result = wvWebView.getHitTestResult();
                String url = "";

                // 如果是图片类型
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                    //获取图片链接
                    url = result.getExtra();
                    downloadPath = url;
                    showShareImage();
                } else if (result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {// 带有图片链接的类型
                    url = result.getExtra();
                    downloadPath = url;
                    showShareImage();
                } else if (result.getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE) {

                }
                // Returning true consumes every long-press, so the WebView's default long-press
                // behavior never runs, even when no image was hit.
                return true;
            }
        });
    }


    /**
     * 微信登录
     */
    private void checkLoginWX() {
        // Continues only if WeChat is installed; otherwise only a toast is shown.
        final IWXAPI mApi = WXAPIFactory.createWXAPI(getContext(), "YOUR_WX_APP_ID", true);
        mApi.registerApp("YOUR_WX_APP_ID");
        if (mApi != null && mApi.isWXAppInstalled()) {
            //激活微信界面
            showWaitOpenWX();
            // After a 1.5 s delay, subscribes to the "WxLogin" RxBus tag first and then sends the
            // auth request with the snsapi_userinfo scope, so the subscriber is in place before
            // any reply arrives.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //初始化广播
                    initRXBUS();
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test_neng";
                    mApi.sendReq(req);
                    if(pDialog!=null){
                        pDialog.dismiss();
                    }
                }
            }, 1500);
        } else {
            Toast.makeText(context, "您的手机还没有安装微信！", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 初始化 广播
     */
    private void initRXBUS() {
        rxBus = RxBus.getInstance();
        // The event data is taken as the OAuth code; tags are cleared after one event so a second
        // event does not start another token exchange.
        rxBus.toObserverableOnMainThread("WxLogin", new RxBusResult() {
            @Override
            public void onRxBusResult(Object data) {
                if (pDialog != null) {
                    pDialog.dismiss();
                }
                getAccess_token(data.toString());
                if (rxBus != null) {
                    rxBus.cleanTags();
                }
            }
        });
    }

    /**
     * 释放广播
     */
    private void releaseRXBUS() {
        // Called once the user-info request returns, ending the RxBus use that initRXBUS started.
        if (rxBus != null) {
            rxBus.release();
        }
    }

    private RxBus rxBus;

    private void showWait(int type) {
    }


    private SweetAlertDialog pDialog;

    /**
     * 显示微信登陆
     */
    private void showWaitOpenWX() {
        // The progress dialog shared by the login chain; checkLoginWX, initRXBUS, both HTTP
        // callbacks and onResume each dismiss it if it exists.
        pDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE).setTitleText("正在登录微信...").setBackground(true);
        pDialog.show();
    }


    /**
     * 根据微信返回的 code ,获取  access_token
     *
     * @param code
     */
    private void getAccess_token(String code) {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        showWait(0);
        // Exchanges the code for a token through WeChat's OAuth2 endpoint with the
        // authorization_code grant.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID" +
                "&secret=YOUR_WX_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        HttpManager.getInstance().get(
                null, url, 1, new HttpManager.OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        // openid and access_token are read from the response and passed straight
                        // on to the user-info request.
                        String openid = JsonUtils.getValue(resultJson, "openid");
                        String access_token = JsonUtils.getValue(resultJson, "access_token");
                        getUserMesg(access_token, openid);
                    }
                });
    }


    /**
     * 根据用户的 openid 和  access_token，获取用户信息
     *
     * @param access_token
     * @param openid
     */
    private void getUserMesg(String access_token, String openid) {
        // Fetches the profile for that token and openid; the response's openid, unionid, nickname
        // and headimgurl fill a WxUser.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        HttpManager.getInstance().get(
                null, url, 1, new HttpManager.OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        releaseRXBUS();
                        if(pDialog!=null){
                            pDialog.dismiss();
                        }
                        try {
                            String openid  = JsonUtils.getValue(resultJson, "openid");
                            String unionid = JsonUtils.getValue(resultJson, "unionid");
                            String nickname   = JsonUtils.getValue(resultJson, "nickname");
                            String headimgurl = JsonUtils.getValue(resultJson, "headimgurl");
                            WxUser wxUser = new WxUser();
                            wxUser.setOpenid(openid);
                            wxUser.setUnionid(unionid);
                            wxUser.setNickname(nickname);
                            wxUser.setHeadimgurl(headimgurl);
                            System.out.println("===微信登录返回："+ JsonUtils.toJson(wxUser));
                            // Sends the user to the page as a JSON object literal, e.g.
                            // javascript:CallBack_WXLogin({...}); exceptions while building it are
                            // printed and no callback is made.
                            callJS("javascript:CallBack_WXLogin("+JsonUtils.toJson(wxUser)+")");
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }





    @Override
    public void onResume() {
        super.onResume();
        // Covers returning from the WeChat app while the login progress dialog is still showing.
        if(pDialog!=null){
            pDialog.dismiss();
        }
    }
}
