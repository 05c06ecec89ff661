/*
 * Hosts one list fragment chosen by the launching intent's "pageIndex": 0 shows
 * DataCircleListFragmentV2 and 1 shows DataQAListFragment, each built from the "ClassID" and "key"
 * extras. A non-empty "title" extra replaces the header text. onCreate binds MainService and
 * onDestroy unbinds it; once connected, the service is kept for getMainService and its location
 * setup is started. A floating copy button is moved and shown by showCopy at a given y position
 * and hidden by hideCopy; tapping it copies the text from the last showCopy call to the clipboard
 * and hides it. Back presses go to JZVideoPlayer first.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;

import com.jp.n7.R;
import com.jp.n7.service.MainService;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;

public class FragmentActivity extends BaseActivity
        implements OnBottomDragListener {

    //自定义变量
    private static final String TAG = "SettingActivity";
    private int pageIndex = 0;

    private TextView page_title;

    /**
     * Stays null until onServiceConnected runs, which happens asynchronously after bindService, so
     * callers of getMainService must allow for null.
     */
    private MainService mainService;

    //自定义变量
    public static Intent createIntent(Context context) {
        return new Intent(context, FragmentActivity.class);
    }

    private void initService() {
        // BIND_AUTO_CREATE creates the service if it is not running; this binding is released by
        // unbindService in onDestroy using the same mConnection.
        Intent intent = new Intent().setClass(this, MainService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    public MainService getMainService() {
        return mainService;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {

        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes MainService returns a MainService.MsgBinder from its binding;
            // location setup starts as soon as the service is available.
            mainService = ((MainService.MsgBinder) service).getService();
            mainService.initLocation();

        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity, this);

        initService();
        canScrollClose = true;

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        super.initView();

        page_title = (TextView) findViewById(R.id.page_title);
        // A missing extra defaults to 0, which shows the circle list.
        pageIndex = getIntent().getIntExtra("pageIndex", 0);
        String ClassID = getIntent().getStringExtra("ClassID");

        String title = getIntent().getStringExtra("title");
        // Only a non-null, non-empty title replaces the header; otherwise the layout's text stays.
        if (title != null && !title.equals("")) {
            page_title.setText(title);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String key = getIntent().getStringExtra("key");
        // A pageIndex other than 0 or 1 matches no case, so no fragment is committed and the
        // container stays empty.
        switch (pageIndex) {
            case 0:// 数据圈
              // Unlike the Q&A fragment, the circle fragment also gets a null third argument and
              // this activity.
              DataCircleListFragmentV2 fragment = DataCircleListFragmentV2.createInstance(ClassID,key,null,this);

                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
                break;

            case 1:// 数据问答
                DataQAListFragment qafragment = DataQAListFragment.createInstance(ClassID, key);
                transaction.replace(R.id.fragment_container, qafragment);
                transaction.commit();
                break;
        }

        tv_copy=(TextView)findViewById(R.id.tv_copy);
        tv_copy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Copies whatever text showCopy last stored, then hides the button until the next
                // showCopy call.
                ClipboardManager cm=(ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(copyText);
                Toast.makeText(context,"内容已复制",Toast.LENGTH_SHORT).show();
                tv_copy.setVisibility(View.GONE);

            }
        });
        // The cast needs tv_copy's parent to be a RelativeLayout; these 200/300 margins are only a
        // start position, since showCopy sets both margins again before showing.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_copy.getLayoutParams();
        params.leftMargin = 200;
        params.topMargin = 300;
        tv_copy.setLayoutParams(params);
        // Cached for showCopy: the width centres the button, and the platform's
        // "status_bar_height" dimension converts y into a top margin.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        statusBarHeight = getResources().getDimensionPixelSize(getResources().getIdentifier("status_bar_height", "dimen", "android"));

    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public void initEvent() {
        super.initEvent();

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Either drag direction finishes the activity.
        finish();
    }





    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(mConnection);
    }

    @Override
    public void onBackPressed() {
        // When JZVideoPlayer handles the back press, the activity stays open.
        if (!JZVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back always reports the key as handled: if the player takes it, the status bar is
        // restored and the activity stays; otherwise the activity finishes. Other keys go to the
        // superclass.
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (JZVideoPlayer.backPress()) {
                    setStatusBar(true);
                    break;
                }
                this.finish();
                break;
            default:
                result = super.onKeyUp(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }


    private int screenWidth = 0;
    private int screenHeight = 0;
    private int statusBarHeight = 0;
    private TextView tv_copy;
    private String copyText = "";

    public void showCopy(String text, int x, int y) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_copy.getLayoutParams();
        // Centres the button horizontally; e.g. screenWidth 1080 and button width 200 give
        // leftMargin 440.
        params.leftMargin = (screenWidth - tv_copy.getWidth()) / 2;
        // Puts the button's bottom edge at y less the status bar; e.g. y 500, height 80, status
        // bar 60 gives 360, and a negative result is clamped to 0 to keep it on screen.
        int height = y - tv_copy.getHeight() - statusBarHeight;
        if (height < 0) {
            height = 0;
        }
        params.topMargin = height;
        tv_copy.setLayoutParams(params);

        // Stored for the click handler; each showCopy call replaces it.
        copyText = text;
        tv_copy.setVisibility(View.VISIBLE);
    }

    public void hideCopy() {
        tv_copy.setVisibility(View.GONE);
    }
}
