/*
 * Search screen where the user types a keyword and picks one of two tabs, circle or Q&A, then
 * opens FragmentActivity to show the matching list. Tab clicks switch the bold and selected state
 * between the two labels and set searchType. When search is tapped, onClick reads searchType and
 * passes it on as pageIndex, with the keyword as both "key" and "title". initView highlights the
 * circle tab so the screen matches searchType's starting value of 0. Only a left-to-right bottom
 * drag closes the screen.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jp.n7.R;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.BottomMenuView;
import zuo.biao.library.util.StringUtils;

public class DataSearchActivity extends BaseActivity implements View.OnClickListener
,OnBottomDragListener, BottomMenuView.OnBottomMenuItemClickListener, HttpManager.OnHttpResponseListener{
	public static final String TAG = "DataSearchActivity";

	
	/**
	 * Builds the launch intent, carrying the given user id as the long extra "INTENT_ID".
	 */
	public static Intent createIntent(Context context, long userId) {
		return new Intent(context, DataSearchActivity.class)
		.putExtra("INTENT_ID", userId);
	}

	@Override
	public Activity getActivity() {
		return this;
	}


	//自定义变量

	private ImageView tv_clean;
	private EditText et_search;
	private TextView tv_data_circle;
	private TextView tv_data_qa;
	private TextView tv_search;
	
	/**
	 * Selected tab: 0 is the circle tab and 1 is the Q&A tab; only the tab branches of onClick
	 * change it, and it becomes FragmentActivity's pageIndex.
	 */
	private int searchType = 0;

	//自定义变量


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_search_activity, this);

		canScrollClose = true;

		initView();
		initData();
		initEvent();
	}

	/**初始化内部视图控件
	 */
	@Override
	public void initView() {
		super.initView();
		  
		tv_clean = (ImageView) findViewById(R.id.tv_clean);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_data_circle = (TextView) findViewById(R.id.tv_data_circle);
		tv_data_qa = (TextView) findViewById(R.id.tv_data_qa);
		tv_search = (TextView) findViewById(R.id.tv_search);
		
		tv_data_qa.setOnClickListener(this);
		tv_data_circle.setOnClickListener(this);
		tv_search.setOnClickListener(this);
		tv_clean.setOnClickListener(this);
		 
		// Starts with the circle label highlighted so the UI agrees with searchType's default of
		// 0; the Q&A label stays unselected.
		setBoldText(tv_data_circle,true);
		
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
	public void onBottomMenuItemClick(int intentCode) {
	}

	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
	}

    @Override
    public void onDragBottom(boolean rightToLeft) {
    	// Only a left-to-right drag (rightToLeft false) finishes the activity; the opposite
    	// direction is ignored.
    	if (rightToLeft == false) {
    		finish();
    	}
    }

 
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_clean:
			et_search.setText("");
			break;
		case R.id.tv_search:
			// Starts empty so a null Editable falls through to the blank check and shows the
			// prompt instead of searching.
			String key = "";
			if(et_search.getText()!=null){
				key = et_search.getText().toString();
			}
			// Blank input only shows the "input search" toast and opens nothing.
			if(StringUtils.isBlank(key)){
				showMsg(getResources().getString(R.string.input_search_search));
			}else{
				// Both branches build the same intent and differ only in pageIndex, which
				// FragmentActivity uses to choose the circle list (0) or the Q&A list (1); e.g.
				// typing "sensor" on the Q&A tab opens pageIndex 1 with key and title both
				// "sensor".
				if(searchType==0){
					//圈子
					Intent intent = new Intent(context, FragmentActivity.class);
					intent.putExtra("pageIndex", 0);
					intent.putExtra("key", key);
					intent.putExtra("title", key);
					context.startActivity(intent);
				}else if(searchType==1){
					//问答
					Intent intent = new Intent(context, FragmentActivity.class);
					intent.putExtra("pageIndex", 1);
					intent.putExtra("key", key);
					intent.putExtra("title", key);
					context.startActivity(intent);
				}
			}
			break;
		case R.id.tv_data_circle:
			// Switching tabs only moves the highlight and records the choice; no search runs until
			// tv_search is tapped.
			setBoldText(tv_data_circle,true);
			setBoldText(tv_data_qa,false);
			searchType = 0;
			break;
		case R.id.tv_data_qa:
			setBoldText(tv_data_circle,false);
			setBoldText(tv_data_qa,true);
			searchType = 1;
			break;
		default:
			break;
		}
	}

	/**
	 * Sets fake-bold on the label's paint and its selected state together, so the two always agree
	 * for that label.
	 */
	private void setBoldText(TextView v,boolean bold){
		TextPaint tp = v.getPaint();
		tp.setFakeBoldText(bold);
		v.setSelected(bold);
	}
	
	
	private void showMsg(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		super.finish();
	}
}
