/*
 * Shows a paged list of circle items from the server, with pull-to-refresh and load-more, and a
 * bottom share sheet. A refresh resets the page to 1 and sets add to false, so the reply replaces
 * the list. A load-more sets add to true, so the reply is appended. Each request is signed with an
 * MD5 of the user's credentials and a timestamp taken from the application. Replies come back
 * through onHttpResponse and then setData, which moves the page counter forward. Items can open
 * the share sheet through showShare, whose buttons pass the saved share fields to a WxUtil call.
 */
package com.jp.n7.activity_fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jp.n7.R;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.CircleData;
import com.jp.n7.model.CircleResult;
import com.jp.n7.util.HttpRequest;
import com.jp.n7.util.WxUtil;

import java.util.List;

import zuo.biao.library.base.BaseListFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.MD5Util;

/**
 * 数据列表Fragment
 */
@SuppressLint("ValidFragment")
public class DataCircleListFragment extends BaseListFragment<CircleData, ListView, DataCircleAdapter> implements HttpManager.OnHttpResponseListener {

    /**
     * Supplies the uid, pwd and ts that getData uses to sign each request.
     */
    private JPApplication app;
    /**
     * Self reference handed to DataCircleAdapter when the adapter is built.
     */
    private DataCircleListFragment that;
    //网络数据相关

    private String key="";
    /**
     * Next page to request: reset to 1 on refresh and incremented after every parsed reply,
     * whether it replaced the list or added to it.
     */
    private int page=1;
    /**
     * True during load-more, so setData appends instead of replacing the list.
     */
    private boolean add=false;
    /**
     * Sent with each request; the value "MY" makes the adapter get isMe true.
     */
    private String ClassID;
    private Dialog dialog;
    private TextView tv_wx;
    private TextView tv_circle;
    private TextView tv_cancel;
    //分享弹窗
    private int share_scene=0;
    private String share_url="";
    private String share_cover="";
    private String share_title="";
    private String share_brief="";

    /**
     * The share scene picks the image, web or video call, and the button picks the target: tv_wx
     * passes 1 and tv_circle passes 0. With any other scene nothing is shared, but the sheet still
     * closes.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    hideShare();
                    break;
                case R.id.tv_wx://分享微信好友
                    switch (share_scene){
                        case 0:
                            WxUtil.shareImage(1,share_title,share_brief,share_url,share_cover);
                            break;
                        case 1:
                            WxUtil.shareWeb(1,share_title,share_brief,share_url,share_cover);
                            break;
                        case 2:
                            WxUtil.shareVideo(1,share_title,share_brief,share_url,share_cover);
                            break;
                    }
                    hideShare();
                    break;
                case R.id.tv_circle:
                    switch(share_scene){
                        case 0:
                            WxUtil.shareImage(0,share_title,share_brief,share_url,share_cover);
                            break;
                        case 1:
                            WxUtil.shareWeb(0,share_title,share_brief,share_url,share_cover);
                            break;
                        case 2:
                            WxUtil.shareVideo(0,share_title,share_brief,share_url,share_cover);
                            break;
                    }

                    hideShare();
                    break;
            }
        }
    };

    /**
     * With this constructor ClassID stays null and key stays "".
     */
    public DataCircleListFragment(){
        this.that=this;
    }
    public DataCircleListFragment(String ClassID,String key){
        this.ClassID=ClassID;
        this.key=key;
        this.that=this;
    }
    public static DataCircleListFragment createInstance(String ClassID,String key) {
        return new DataCircleListFragment(ClassID,key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout into view, so it must run before initView looks up
        // child views.
        super.onCreateView(inflater, container, savedInstanceState, R.layout.data_circle_list_fragment);

        app = (JPApplication) getActivity().getApplication();
        initView();
        initData();
        initEvent();
        onRefresh();
        return view;
    }
    private TextView tv_lastpage;
    private MaterialRefreshLayout mMaterialRefreshLayout;
    @Override
    public void initView() {
        super.initView();
        tv_lastpage=(TextView)findViewById(R.id.tv_lastpage);


        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_main);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener(){

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                System.out.println("开始刷新");
                // add and page are reset before getData, so page 1 is requested and its reply
                // replaces the list. Load-more is turned back on and the last-page marker hidden,
                // undoing an earlier empty append.
                add=false;
                page=1;
                getData();
                mMaterialRefreshLayout.setLoadMore(true);
                tv_lastpage.setVisibility(View.GONE);
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Requests the current page value, which setData already moved past the last page
                // loaded.
                add=true;
                getData();
            }

            @Override
            public void onfinish() {

            }
        });
        mMaterialRefreshLayout.setLoadMore(true);

    }

    /**
     * Left empty: setData uses the AdapterCallBack overload instead.
     */
    @Override
    public void setList(List<CircleData> list) {

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        getData();
    }

    private void getData(){
        // The signature is uid + pwd + a constant + ts, MD5-hashed. The same ts is sent with the
        // request so the two match.
        String passwrod = app.getUid() + app.getPwd() + "SIGN_SALT_PLACEHOLDER" + app.getTs();
        passwrod= MD5Util.MD5(passwrod);
        // A null key becomes "" before it is sent.
        if(key==null){
            key="";
        }
        HttpRequest.getCircleListV2(1,ClassID,key,page,app.getUid(),passwrod,app.getTs(),this);
    }

    @Override
    public void initEvent() {
        super.initEvent();
    }



    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        System.out.println("resultJson"+resultJson);
        // Concatenating with "" turns a null reply into the text "null" before parsing. Only the
        // first element of the parsed array is used.
        List<CircleResult> result = Json.parseArray(""+resultJson,CircleResult.class);
        if(result!=null && result.size()>0){
            setData(result.get(0));
        }
        // Both finish calls run whatever the outcome, so the refresh and load-more indicators stop
        // even on an error or an empty reply.
        mMaterialRefreshLayout.finishRefresh();
        mMaterialRefreshLayout.finishRefreshLoadMore();
    }
    //重新赋值数据
    private void setData(CircleResult mCircleResult){
        if(mCircleResult!=null) {
            // Example: a load-more for page 3 returns no items. Load-more is disabled, the
            // last-page marker appears, and page still becomes 4.
            if(add){
                if(mCircleResult.getData()!=null && mCircleResult.getData().size()>0){
                    if(list!=null){
                        list.addAll(mCircleResult.getData());
                    }
                }else{
                    mMaterialRefreshLayout.setLoadMore(false);
                    tv_lastpage.setVisibility(View.VISIBLE);
                }
            }else{
                // In replace mode the list becomes whatever getData returns, which can be null or
                // empty.
                list=mCircleResult.getData();
            }
            page++;
            setList(new AdapterCallBack<DataCircleAdapter>() {
                @Override
                public void refreshAdapter() {
                    adapter.refresh(list);
                }

                @Override
                public DataCircleAdapter createAdapter() {
                    boolean isMe=false;
                    // The null check comes first, so a fragment built without ClassID gets isMe
                    // false.
                    if(ClassID!=null && ClassID.equals("MY")){
                        isMe=true;
                    }
                    return new DataCircleAdapter(context, that,isMe);
                }
            });
        }
    }

    //隐藏分享弹窗
    private void hideShare(){
        // Only a dialog created by showShare is dismissed; before that, dialog is still null.
        if(dialog!=null){dialog.dismiss();}
    }
    //显示分享弹窗
    public void showShare(int scene,String title,String desc,String url,String cover){
        share_scene=scene;
        share_title=title;
        share_brief=desc;
        share_url=url;
        share_cover=cover;
        // scene  0=图    1=网页  2=视频
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(context).inflate(
                R.layout.share_win, null);
        tv_wx=(TextView)inflate.findViewById(R.id.tv_wx);
        tv_circle=(TextView)inflate.findViewById(R.id.tv_circle);
        tv_cancel=(TextView)inflate.findViewById(R.id.tv_cancel);
        tv_wx.setOnClickListener(mOnClickListener);
        tv_circle.setOnClickListener(mOnClickListener);
        tv_cancel.setOnClickListener(mOnClickListener);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity, full width and a y offset of 20 place the sheet just above the bottom
        // edge.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.y = 20;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }
    private View inflate;

}
