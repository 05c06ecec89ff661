/*
 * Shows a pull-to-refresh, paged list of question-and-answer items for a class id and search key.
 * Pull-down and load-more both call getData, which requests the current page from
 * HttpRequest.getQaListV2 with this fragment as listener. onHttpResponse parses the reply as a
 * JSON array and hands its first QAResult to setData, where the add flag, set by whichever gesture
 * started the request, decides whether items replace or extend the list; page then advances.
 */
package com.jp.n7.activity_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jp.n7.R;
import com.jp.n7.model.QAResult;
import com.jp.n7.model.QaData;
import com.jp.n7.util.HttpRequest;

import java.util.List;

import zuo.biao.library.base.BaseListFragment;
import zuo.biao.library.interfaces.AdapterCallBack;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Json;

public class DataQAListFragment extends BaseListFragment<QaData,ListView, DataQAAdapter> implements HttpManager.OnHttpResponseListener {


    private TextView tv_lastpage;
    private boolean add = false;
    private String key = "";
    private String ClassID;
    private int page = 1;

    public DataQAListFragment() {
    }

    public DataQAListFragment(String ClassID, String key) {
        this.ClassID = ClassID;
        this.key = key;
    }

    public static DataQAListFragment createInstance(String ClassID, String key) {
        // If the system re-creates the fragment through the no-argument constructor, ClassID stays
        // null and key keeps its default.
        return new DataQAListFragment(ClassID, key);
    }

    private MaterialRefreshLayout mMaterialRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState, R.layout.data_qa_list_fragment);

        initView();
        initData();
        initEvent();
        onRefresh();
        return view;
    }

    @Override
    public void initView() {
        super.initView();
        tv_lastpage = (TextView)findViewById(R.id.tv_lastpage);
        //加载更多
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_main);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                System.out.println("开始刷新");
                // add and page are reset before getData because getData reads page and setData
                // reads add; load-more is re-enabled and the last-page label hidden for the new
                // sequence.
                add = false;
                page = 1;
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
                getData();
            }

        });
        mMaterialRefreshLayout.setLoadMore(true);
    }

    @Override
    public void setList(List<QaData> list){

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(int page) {
        // The argument is not read; the request uses the page field kept by refresh and setData.
        getData();
    }

    private void getData() {
        HttpRequest.getQaListV2(1, ClassID, key, page, this);
    }

    @Override
    public void initEvent() {
        super.initEvent();

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        System.out.println("resultJson" + resultJson);
        // Concatenating with an empty string keeps the argument non-null, a null reply becoming
        // the text null.
        List<QAResult> r = Json.parseArray("" + resultJson, QAResult.class);
        if (r != null && r.size()>0){
            QAResult mQAResult = r.get(0);
            setData(mQAResult);
        }
        // Both finish calls run whatever the outcome, so the indicator stops for either gesture
        // even when parsing yields nothing.
        mMaterialRefreshLayout.finishRefresh();
        mMaterialRefreshLayout.finishRefreshLoadMore();
    }

    private void setData(QAResult mQAResult) {
        if (mQAResult != null) {
            if (add) {
                // 加载更多
                if (mQAResult.getData() != null && mQAResult.getData().size() > 0) {
                    list.addAll(mQAResult.getData());
                } else {
                    // An empty load-more page ends paging until the next pull-down re-enables it.
                    mMaterialRefreshLayout.setLoadMore(false);
                    tv_lastpage.setVisibility(View.VISIBLE);
                }
            } else {
                // 刷新
                list = mQAResult.getData();
            }

            // Example: a refresh sends page 1 and its result sets page 2, so the next load-more
            // asks for page 2; page also advances after an empty load-more.
            page++;
            // The callback supplies how to create the DataQAAdapter and a refresh step that pushes
            // the current list into it.
            setList(new AdapterCallBack<DataQAAdapter>() {

                @Override
                public void refreshAdapter() {
                    adapter.refresh(list);
                }

                @Override
                public DataQAAdapter createAdapter() {
                    return new DataQAAdapter(context);
                }
            });
        }
    }


}
