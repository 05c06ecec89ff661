/*
 * Shows a paged, pull-to-refresh list of question-and-answer items for a class id and search key,
 * and relays copy-popup requests from its rows to a parent CircleFragment. getData requests the
 * current page from HttpRequest.getQaListV2; onHttpResponse passes the first parsed QAResult to
 * setData. setData replaces or extends list according to the add flag, shows a no-data panel or a
 * last-page label, pushes list into the DataQAAdapterV2 and advances page. setClassID restarts
 * paging for another class, and scrolling clears any selection and hides the popup.
 */
package com.jp.n7.activity_fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.jp.n7.R;
import com.jp.n7.model.QAResult;
import com.jp.n7.model.QaData;
import com.jp.n7.util.HttpRequest;

import java.util.List;

import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.Json;

public class DataQAListFragmentV2 extends BaseFragment
        implements HttpManager.OnHttpResponseListener {


    private TextView tv_lastpage;
    private boolean add = false;
    private String key = "";
    private String ClassID;
    private int page = 1;
    private RelativeLayout rl_nodata;
    private List<QaData> list;
    private ListView listView;
    private DataQAAdapterV2 adapter;
    /**
     * Static, so every instance shares the parent last passed to the three-argument constructor.
     */
    private static CircleFragment parentFragment;

    public DataQAListFragmentV2() {
    }

    public DataQAListFragmentV2(String ClassID, String key, CircleFragment parent) {
        this.ClassID = ClassID;
        this.key = key;
        parentFragment = parent;
    }

    /**
     * Static and overwritten by each createInstance call; initView hands it to the adapter, so row
     * callbacks reach the most recently created instance, which is this one only if none was
     * created after it.
     */
    private static DataQAListFragmentV2 fragmentV2;

    public static DataQAListFragmentV2 createInstance(String ClassID, String key, CircleFragment parent) {
        fragmentV2 = new DataQAListFragmentV2(ClassID, key, parent);
        return fragmentV2;
    }

    private MaterialRefreshLayout mMaterialRefreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.data_qa_list_fragment_v2);

        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        // Reset here so a newly created view starts again from the first page.
        page = 1;
        rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
        tv_lastpage = (TextView)findViewById(R.id.tv_lastpage);
        //加载更多
        mMaterialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.mrl_main);
        mMaterialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                System.out.println("开始刷新");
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

        listView = (ListView) findViewById(R.id.lvBaseList);
        adapter = new DataQAAdapterV2(context, fragmentV2);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Each scroll callback clears the selection and hides the popup, since coordinates
                // taken at the long press no longer match the moving text.
                adapter.unSelectText();
                hideCopy();
            }
        });
    }

    @Override
    public void initData() {
        // The first load leaves add false and page at the value initView set.
        getData();
    }

    private void getData() {
        HttpRequest.getQaListV2(1, ClassID, key, page, this);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        List<QAResult> r = Json.parseArray("" + resultJson, QAResult.class);
        if (r != null && r.size()>0){
            QAResult mQAResult = r.get(0);
            setData(mQAResult);
        }
        mMaterialRefreshLayout.finishRefresh();
        mMaterialRefreshLayout.finishRefreshLoadMore();
    }

    private void setData(QAResult mQAResult) {
        if (mQAResult != null) {
            if (add) {
                // 加载更多
                if (mQAResult.getData() != null && mQAResult.getData().size() > 0) {
                    // Appending needs an existing list; without one the new items are not kept.
                    if(list != null) {
                        list.addAll(mQAResult.getData());
                        rl_nodata.setVisibility(View.GONE);
                    }
                } else {
                    mMaterialRefreshLayout.setLoadMore(false);
                    showMsg();
                }
            } else {
                // 刷新
                if (mQAResult.getData() != null && mQAResult.getData().size() > 0) {
                    // The result's list object becomes list, so later load-mores append to that
                    // same object.
                    list = mQAResult.getData();
                    rl_nodata.setVisibility(View.GONE);
                } else {
                    // 没有数据时清掉之前的列表，不再显示上一次的条目
                    if (list != null) list.clear();
                    // An empty first page also ends load-more and shows the no-data panel until a
                    // pull-down or setClassID re-enables loading.
                    mMaterialRefreshLayout.setLoadMore(false);
                    rl_nodata.setVisibility(View.VISIBLE);
                }
            }
            // Runs for every non-null result; example: page 1 arrives and page becomes 2 for the
            // next load-more.
            adapter.refresh(list);
            page++;
        }
    }

    public String getClassID() {
        return ClassID;
    }

    /**
     * The view must already exist, since this touches mMaterialRefreshLayout and tv_lastpage
     * before fetching page 1 for the new class.
     */
    public void setClassID(String classID) {
        ClassID = classID;
        page = 1;
        add = false;
        mMaterialRefreshLayout.setLoadMore(true);
        tv_lastpage.setVisibility(View.GONE);
        getData();
    }

    //显示最后一页提示
    private void showMsg() {
        tv_lastpage.setVisibility(View.VISIBLE);
        // Repeated calls each post the same runnable; calls at 0 and 2000 ms hide the label at
        // 3000 ms through the first post.
        delayHandler.postDelayed(delayRunnable, 3000);
    }

    private Handler delayHandler = new Handler();
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            tv_lastpage.setVisibility(View.GONE);
        }
    };

    public void showCopy(String text, View view) {
        // location receives the view's top-left x and y in window coordinates, passed on to the
        // parent with the text.
        int[] location = new int[2] ;
        view.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
        int x = location[0];
        int y = location[1];
        parentFragment.showCopy(text,x,y);

    }

    public void hideCopy() {
        // Delegates to the static parent, so it acts on whichever CircleFragment was set last.
        parentFragment.hideCopy();
    }
}
