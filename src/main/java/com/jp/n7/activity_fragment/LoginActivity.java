/*
 * Login screen that reads an account and password, signs them with a fresh timestamp and sends
 * them through HttpRequest.login. The reply arrives in onHttpResponse. On state "0", it saves the
 * credentials in JPApplication and SQLHelper, registers the account as a push alias, and returns
 * RESULT_OK with the caller's URL and menu position. Any other state shows the server's error
 * message. Sliding to close is turned off.
 */
package com.jp.n7.activity_fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jp.n7.R;
import com.jp.n7.application.JPApplication;
import com.jp.n7.manager.SQLHelper;
import com.jp.n7.model.BaseResult;
import com.jp.n7.receiver.TagAliasOperatorHelper;
import com.jp.n7.util.HttpRequest;

import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.ui.BottomMenuView;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtils;
import zuo.biao.library.util.TimeUtil;

public class LoginActivity extends BaseActivity implements View.OnClickListener, BottomMenuView.OnBottomMenuItemClickListener, HttpManager.OnHttpResponseListener {
	public static final String TAG = "LoginActivity";

	/**
	 * These keys are used both to read the caller's extras in onCreate and to write the result
	 * intent, so the caller gets the values back under the same names.
	 */
	public static final String INTENT_URL = "INTENT_URL";
	public static final String MENU_POSITION = "MENU_POSITION";
	public static final int LOGIN_CODE = 0;


	public static Intent createIntent(Context context, long userId) {
		return new Intent(context, LoginActivity.class)
		.putExtra("INTENT_ID", userId);
	}

	@Override
	public Activity getActivity() {
		return this;
	}


	//自定义变量

    private EditText et_account;
	private EditText et_pwd;
	private Button btn_login;

	private JPApplication application;
	private String url;
	/**
	 * Menu position taken from the caller's MENU_POSITION extra and returned unchanged in the
	 * result.
	 */
	private int postion = 0;

    /**
     * Fields for the latest attempt, because onHttpResponse needs the same ts and uid after the
     * asynchronous reply arrives.
     */
    private String ts = "";
	private String uid = "";
	private String pwd = "";
    /**
     * Keeps the entered password, because pwd is later overwritten with the digest; the
     * application and the local store get this value.
     */
    private String purepwd = "";

    //自定义变量


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		application = (JPApplication) getApplication();
		url = getIntent().getStringExtra(INTENT_URL);
		postion = getIntent().getIntExtra(MENU_POSITION,0);
        initView();
        initData();
        initEvent();
	}

	@Override
	protected boolean enableSliding() {
		// Returning false stops the login screen from being closed by sliding.
		return false;
	}


	/**初始化内部视图控件
	 */
	@Override
	public void initView() { 
		super.initView(); 
		et_account = (EditText) findViewById(R.id.et_account); 
		et_pwd = (EditText) findViewById(R.id.et_pwd); 
		btn_login = (Button) findViewById(R.id.btn_login); 
	}

	@Override
	public void initData() {
		super.initData();


	}

	/**设置自身或内部视图控件的监听器
	 */
	@Override
	public void initEvent() {
		super.initEvent(); 

		btn_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                checkLogin();
			}
		});
	}

	private void checkLogin(){

        // A new timestamp for each attempt; it goes into the digest and is also sent with the
        // request, so the two always match.
        ts = TimeUtil.getTS();

		uid = et_account.getText().toString();
		pwd = et_pwd.getText().toString();

        purepwd = et_pwd.getText().toString();

		if(StringUtils.isBlank(uid)){
			toast("手机号不能为空！");
		}else if(StringUtils.isBlank(pwd)){
			toast("密码不能为空！");
		}else{
			// 签名：账号 + 密码 + 盐 + 时间戳，再取MD5
			pwd = uid+pwd+ "LOGIN_SALT_PLACEHOLDER" +ts;

			pwd = MD5Util.MD5(pwd);

			// Sends only uid, digest and ts, never the raw password; request code 1 and this
			// listener route the reply to onHttpResponse.
			HttpRequest.login(1, this, uid, pwd, ts);
		}
	}
	
	private void toast(String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
    
	@Override
	public void onBottomMenuItemClick(int intentCode) {
	}




	private List<BaseResult> baseList = null;
	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
//		resultJson 是返回的json字符串,可用处理数据

 
        baseList = Json.parseArray(""+resultJson,BaseResult.class);

        System.out.println(resultJson);
        // A null or empty parsed list leaves the screen unchanged with no message; only the first
        // element's state is checked.
        if(baseList!=null && baseList.size()>0){
            String state = baseList.get(0).getState();
            if(state!=null && state.equals("0")){//登录成功
            	 
            	application.setPwd(purepwd);
				application.setUid(uid);
				application.setTs(ts);
                Intent mIntent = new Intent();
                // A null url also goes through getUrlParams, while a url that isAppUrl rejects is
                // returned unchanged.
                if (url == null || application.isAppUrl(url)) url = application.getUrlParams(url); // 登录参数只给本应用的页面
                mIntent.putExtra(INTENT_URL, url);
                mIntent.putExtra(MENU_POSITION, postion);
				setResult(RESULT_OK, mIntent);

				//存入本地
				SQLHelper mSQLHelper = new SQLHelper(context);
				// Saves the account with the entered password, not the digest.
				mSQLHelper.insertUser(uid, purepwd);

				// Registers uid as the push alias; any exception is swallowed so a failure here
				// cannot stop the login from finishing.
				try {
					TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
					tagAliasBean.action = 2;
					tagAliasBean.alias = uid;
					tagAliasBean.isAliasAction = true;
					TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
				}catch (Exception ex){
				}

                // Called after setResult so the caller receives RESULT_OK and the extras.
                finish();
            }else{
            	// A state other than "0" shows the server's errMsg and keeps the screen open for
            	// another try.
            	toast(baseList.get(0).getErrMsg());
            }
            
        }

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {


		
		default:
			break;
		}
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
