/*
 * Hosts the app's bottom-tab navigation. It builds the tab bar from a menu list fetched over HTTP
 * and fills each tab with either a web-view fragment or a circle fragment. onCreate binds
 * MainService, registers a receiver for "com.jp.cmd" broadcasts and calls initData, which requests
 * the menu under request code 1. onHttpResponse then builds the tabs, tries a stored-credential
 * login under request code 2 and asks for storage permission. Tab switches arrive from tab clicks,
 * broadcasts, push extras and login results. fragmentMap, keyed by tab position as a string, lets
 * the service, the top-bar buttons and reload commands reach web fragments once they exist.
 */
package com.jp.n7.activity_fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.jp.n7.Constants;
import com.jp.n7.R;
import com.jp.n7.activity.PostImagesActivity;
import com.jp.n7.application.Conf;
import com.jp.n7.application.JPApplication;
import com.jp.n7.manager.SQLHelper;
import com.jp.n7.model.BaseResult;
import com.jp.n7.model.BdAddress;
import com.jp.n7.model.Menu;
import com.jp.n7.model.MenuData;
import com.jp.n7.model.MenuResult;
import com.jp.n7.service.MainService;
import com.jp.n7.util.HttpRequest;
import com.jp.n7.util.WxUtil;
import com.jp.n7.view.WebViewActivity;
import com.jp.n7.view.WebViewFragment;
import com.jp.n7.widget.UrlImageView;
import com.valdalor.imagepickers.ImagePicker;
import com.valdalor.imagepickers.data.ImagePickType;
import com.valdalor.imagepickers.data.MediaDataBean;
import com.valdalor.imagepickers.utils.GlideImagePickerDisplayer;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import zuo.biao.library.base.BaseBottomTabActivity;
import zuo.biao.library.base.BaseFragment;
import zuo.biao.library.manager.HttpManager;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Json;
import zuo.biao.library.util.MD5Util;
import zuo.biao.library.util.StringUtils;
import zuo.biao.library.util.TimeUtil;

/**底部切换Fragment的导航主页面
 */
public class MainTabActivity extends BaseBottomTabActivity implements HttpManager.OnHttpResponseListener{

	/**启动LoginActivity的请求码
	 */
	public static final int LOGIN_CODE = 0;
	private JPApplication application;
	/**
	 * Holds the whole parsed menu response; only its first element is used, by setMenu.
	 */
	private List<MenuResult> menuList=null;
	/**
	 * The tabs in order, taken from the first MenuData; it stays null until a menu response with
	 * data arrives, and getFragment and selectTab check for that.
	 */
	private List<Menu> listMenu=null;
	/**
	 * Stays false on the first load; command 100 sets it, so later menu reloads show the splash
	 * image and jump back to tab 0.
	 */
	private boolean needAlert = false;
	public static final String INTENT_URL = "INTENT_URL";
	public static final String MENU_POSITION = "MENU_POSITION";
	private TextView tv_top_left;
	private TextView tv_top_right;
	/**
	 * uid, pwd, ts and oldpwd are filled by autoLogin; oldpwd keeps the stored password so a
	 * successful login reply can store it rather than the digest.
	 */
	private String uid;
	private String pwd;
	private String ts;
	private String oldpwd;
	@Override
	protected boolean enableSliding() {
		return false;
	}
	public static Intent createIntent(Context context){
		return new Intent(context, MainTabActivity.class);
	}
	@Override
	public Activity getActivity() {
		return this;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);
		application = (JPApplication) getApplication();
		// 将该app注册到微信
        WxUtil.api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        WxUtil.api.registerApp(Constants.APP_ID);
		initView();
		initData();
		initEvent();
		// Fragments created before the service connects get it later in onServiceConnected.
		initService();
		getScreen();
		// The receiver registered here is unregistered and nulled in onDestroy.
		msgReceiver = new MsgReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jp.cmd");
        registerReceiver(msgReceiver, intentFilter);
	}
	/**
	 * Runs only when not logged in, and only if the Users table has a row; it takes the first row.
	 * With no row no request is sent, but the cursor and database are closed either way. The reply
	 * comes back as request code 2.
	 */
	private void autoLogin(){
		if(!application.isLogin()){
	    	SQLHelper mSQLHelper = new SQLHelper(context);
	    	SQLiteDatabase db =mSQLHelper.getWritableDatabase();
	    	Cursor c = db.rawQuery("select account,password from Users  ", null);
	    	if(c.moveToFirst()){
	    		uid = c.getString(c.getColumnIndex("account"));
	    		oldpwd = c.getString(c.getColumnIndex("password"));
	    		pwd = c.getString(c.getColumnIndex("password"));
	    		ts = TimeUtil.getTS();
	    		// The digest input is account, stored password, a fixed string and the timestamp,
	    		// in that order; the same ts is passed to login next to the digest.
	    		pwd =uid+pwd+"LOGIN_SALT_PLACEHOLDER"+ts;
	    		pwd = MD5Util.MD5(pwd);
	    		HttpRequest.login(2, MainTabActivity.this,uid , pwd, ts);
	    	}
	    	c.close();
	    	db.close();
		}
	}
	
	private MsgReceiver msgReceiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with bindService in initService.
		unbindService(mConnection);
		if (msgReceiver != null) {
            unregisterReceiver(msgReceiver);
            msgReceiver = null;
        }
	}
	//定义Service的ServiceConnection对象
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mainService = ((MainService.MsgBinder)service).getService();
            mainService.initLocation();
            // Hands the service to every web fragment already created; fragments made later get it
            // directly in getFragment.
            for(String key: fragmentMap.keySet()){
    			fragmentMap.get(key).setMainService(mainService);
    		}
        }

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			
		}
    };
	private void initService(){
        Intent intent = new Intent().setClass(this, MainService.class);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }
	@Override
	public void onBackPressed() {
		// When the video player consumes the back press, the activity itself is not closed.
		if (!JZVideoPlayer.backPress()) {
			super.onBackPressed();
		}
	}
	/**
	 * Called when any tab icon finishes loading, so the main layout appears only once the tab bar
	 * has images.
	 */
	private void showMain(){
		ll_main.setVisibility(View.VISIBLE);
		mSplashItem_iv.clearAnimation();
		mSplashItem_iv.setVisibility(View.GONE);
	}
	/**
	 * Stores the screen size in pixels in the static Conf fields, where other code can read it.
	 */
	private void getScreen(){
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;// 宽度
		int H = mDisplayMetrics.heightPixels;// 高度
		Conf.screenWidth = W;
		Conf.screenHeight = H;
	}
	private ImageView mSplashItem_iv;
	private LinearLayout ll_main;
	private RelativeLayout rlBottomTabTopbar;
	@Override
	public void initView() {
		super.initView();
		rlBottomTabTopbar = (RelativeLayout)findViewById(R.id.rlBottomTabTopbar);
		exitAnim = R.anim.bottom_push_out;
		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		tv_top_left =(TextView)findViewById(R.id.tv_top_left);
		tv_top_right =(TextView)findViewById(R.id.tv_top_right);
		ll_menu =(LinearLayout)findViewById(R.id.ll_menu);
		mSplashItem_iv = (ImageView) findViewById(R.id.splash_loading_item);
		Animation translate = AnimationUtils.loadAnimation(this,
				R.anim.splash_loading);
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		mSplashItem_iv.setAnimation(translate);
		//设置点击监听器
		setClickListener(mClickListener);
		ll_line = (LinearLayout) findViewById(R.id.ll_line);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		ll_album = (LinearLayout) findViewById(R.id.ll_album);
		ll_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Camera-only picker; like the album picker it returns under REQUEST_IMAGE, and
				// the chooser overlay is hidden as soon as it starts.
				ImagePicker imagePicker = new ImagePicker.Builder()
						.pickType(ImagePickType.ONLY_CAMERA)
						.cachePath(DataKeeper.imagePath)
						.displayer(new GlideImagePickerDisplayer()) // 指定图片加载器
						.needVideo(true)
						.build();
				imagePicker.start(getActivity(), Constants.REQUEST_IMAGE, RESULT_OK); // 打开ImagePickerActivity

				ll_line.setVisibility(View.GONE);
			}
		});
		ll_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Album picker allowing up to 9 items, videos included, with no camera entry.
				ImagePicker imagePicker = new ImagePicker.Builder()
						.pickType(ImagePickType.MUTIL) // 设置选取类型(拍照ONLY_CAMERA、单选SINGLE、多选MUTIL)
						.maxNum(9) // 设置最大选择数量
						.needCamera(false) // 是否需要在界面中显示相机入口
						.cachePath(DataKeeper.imagePath)
						.displayer(new GlideImagePickerDisplayer()) // 指定图片加载器
						.needVideo(true) // 是否需要加载视频
						.build();
				
				imagePicker.start(getActivity(), Constants.REQUEST_IMAGE, RESULT_OK); // 打开ImagePickerActivity
				ll_line.setVisibility(View.GONE);
			}
		});
		// Tapping the overlay itself, outside the photo and album buttons, dismisses it.
		ll_line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_line.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Shows the photo/album chooser overlay; the back key hides it again before any exit handling.
	 */
	public void showLine(){
		ll_line.setVisibility(View.VISIBLE);
	}
	@Override
	protected int[] getTabClickIds() {
		// Both return null because the tab views are built at runtime in setMenu and handed over
		// through setMenuView.
		return null;
	}
	@Override
	protected int[][] getTabSelectIds() {
		return null;
	}
	@Override
	public int getFragmentContainerResId() {
		return R.id.flMainTabFragmentContainer;
	}
	private MainService mainService;
	private HashMap<String,WebViewFragment> fragmentMap = new HashMap<String,WebViewFragment>();
	@Override
	protected Fragment getFragment(final int position) {
		BaseFragment fragment = null;
		if(listMenu!=null){
			if(listMenu.get(position).getMenuCatg().equals("A")){
				String url = listMenu.get(position).getMenuLink();
				if(!application.getUid().equals("")){
					url = application.getUrlParams(url);
				}
				System.out.println("URL："+url);
				fragment = WebViewFragment.createInstance(application,position, url,webviewLoadingListener);
				if(mainService!=null){
					((WebViewFragment)fragment).setMainService(mainService);
				}
				fragmentMap.put(position+"", (WebViewFragment)fragment);
			}else{
				fragment = CircleFragment.createInstance();
			}
		}
		return fragment;
	}
	@Override
	protected void selectTab(int position) {
		// Only tab 2 hides the top bar; tab 0 always shows the app name, other tabs show their
		// menu title.
		rlBottomTabTopbar.setVisibility(position==2?View.GONE:View.VISIBLE);
		if(position==0){
			tvBaseTitle.setText(getResources().getString(R.string.app_name));
		}else{
			if(listMenu!=null&&listMenu.size()>0)
				tvBaseTitle.setText(listMenu.get(position).getMenuTitle());
		}
		//切换到第5个页面时刷新
		if(position==4&&fragmentMap.get(""+position)!=null){
			fragmentMap.get(""+position).reload();
		}
		//切换到第4个页面时刷新
		if(position==3&&fragmentMap.get(""+position)!=null){
			fragmentMap.get(""+position).reload();
		}
		// For each top button, a blank label hides it. Otherwise the label is shown, and a blank
		// function clears the listener. A non-blank one makes a click run "javascript:" plus the
		// function in this tab's fragment, e.g. "save()" becomes "javascript:save()".
		if(listMenu!=null){
			final Menu menu = listMenu.get(position);
			if(menu!=null){
				if(StringUtils.isBlank(menu.getTopLeftBtn())){
					tv_top_left.setVisibility(View.GONE);
				}else{
					tv_top_left.setVisibility(View.VISIBLE);
					tv_top_left.setText(menu.getTopLeftBtn());
					if(StringUtils.isBlank(menu.getTopLeftFunc())){
						tv_top_left.setOnClickListener(null);
					}else{
						tv_top_left.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								fragmentMap.get(""+position).callJS("javascript:"+menu.getTopLeftFunc());
							}
						});
					}
				}
				if(StringUtils.isBlank(menu.getTopRightBtn())){
					tv_top_right.setVisibility(View.GONE);
				}else{
					tv_top_right.setVisibility(View.VISIBLE);
					tv_top_right.setText(menu.getTopRightBtn());
					if(StringUtils.isBlank(menu.getTopRightFunc())){
						tv_top_right.setOnClickListener(null);
					}else{
						tv_top_right.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								fragmentMap.get(""+position).callJS("javascript:"+menu.getTopRightFunc());
							}
						});
					}
				}
			}
		}
	}
	/**
	 * Posts the command to viewHandler, so the tab switch happens from the main message queue even
	 * when it starts in the receiver or in push handling.
	 */
	public void sendViewCommand(int cmd) {
		Message msg = viewHandler.obtainMessage();
		msg.what = cmd;
		viewHandler.sendMessage(msg);
	}
	Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Values 0 to 5 select that tab; 100 reloads the menu with the splash shown; any other
			// value is ignored.
			switch (msg.what) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
				//切换底部菜单
				selectFragment(msg.what);
				break;
			case 100://重新加载菜单
				needAlert=true;
				initData();
				break;	
			}
		}
	};
	@Override
	public void initData() {
		super.initData();
		if(needAlert){
			mSplashItem_iv.setVisibility(View.VISIBLE);
		}
		HttpRequest.getMenuList(1, MainTabActivity.this);
	}
	@Override
	public void initEvent() {
		super.initEvent();
	}
	/**
	 * Time of the last back press that showed the exit toast; it is compared against the next
	 * press.
	 */
	private long firstTime;//点击后退键保存当前时间
	private boolean callWather = false;
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode:"+requestCode+"resultCode:"+resultCode);
		if(resultCode!=RESULT_OK){
		    return;
		}
		switch (requestCode) {
		case Constants.REQUEST_IMAGE:
			// Turns the picked media beans into file paths and opens the post screen with them.
			List<MediaDataBean> list=data.getParcelableArrayListExtra("ImageBeans");
			ArrayList<String> images = new ArrayList<String>();
			for(int i=0;i<list.size();i++)
				images.add(list.get(i).getMediaPath());
			PostImagesActivity.startPostActivity(getActivity(), images);
			break;
		// Requests 125 and 126 each return a single path under "diycamerapath".
		case 125://DIY相机
			String diycamerapath = data.getStringExtra("diycamerapath");
			ArrayList<String> images1 = new ArrayList<String>();
			images1.add(diycamerapath);
			PostImagesActivity.startPostActivity(getActivity(), images1);
			break;
		// Reads the page to open after login, with position defaulting to 0. Position 2 is only
		// selected; any other position's fragment is cast to WebViewFragment and loads the
		// returned URL.
		case MainTabActivity.LOGIN_CODE:
			//登录后获取跳转的页面
			String url = data.getStringExtra(INTENT_URL);
			int postion = data.getIntExtra(MENU_POSITION,0);
			if(postion==2){
				selectFragment(postion);
			}else{
				WebViewFragment fragment = (WebViewFragment)selectFragment(postion);
				fragment.setUrl(url);
				fragment.load();
			}
			break;
		case 126://DIY图片
			String diypath = data.getStringExtra("diycamerapath");
			ArrayList<String> images2 = new ArrayList<String>();
			images2.add(diypath);
			PostImagesActivity.startPostActivity(getActivity(), images2);
			break;
		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is handled in this order: the video player first, restoring the status bar;
			// then the chooser overlay; then the double-press exit.
			if (JZVideoPlayer.backPress()) {
				setStatusBar(true);
				return true;
			}
			if(ll_line.getVisibility()==View.VISIBLE){
				ll_line.setVisibility(View.GONE);
				return true;
			}
			long secondTime = System.currentTimeMillis();
			//两次按键间隔超过2秒时只提示
			if(secondTime-firstTime>2000){
				showShortToast("再按一次退出");
				firstTime = secondTime;
				return true;
			}
			// Sends the task to the background instead of finishing the activity.
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	/**
	 * "reload" refreshes the fragment at position 3. "changeBottomMenu" parses menuIndex and
	 * passes it to sendViewCommand; a missing or non-numeric index throws and is dropped.
	 */
	public class MsgReceiver extends BroadcastReceiver{
		
        @Override
        public void onReceive(Context context, Intent intent) {
        	String cmd = intent.getStringExtra("cmd");
        	if(cmd!=null){
        		if(cmd.equals("reload")){
        			if(fragmentMap!=null&&fragmentMap.get("3")!=null){
        				fragmentMap.get("3").reload();
        			}
        		}else if(cmd.equals("changeBottomMenu")){
        			try{
        				int index = Integer.parseInt(intent.getStringExtra("menuIndex"));
        				sendViewCommand(index);
        			}catch(Exception e){
        				
        			}
        		}
        	}
        }
    }
	@Override
	protected void onResume() {
		super.onResume();
	}
	private WebViewFragment.WebviewLoadingListener webviewLoadingListener = new WebViewFragment.WebviewLoadingListener(){
		@Override
		public void onLoading(WebViewFragment mWebViewFragment, int newProgress) {
			
		}
		@Override
		public void onLoadingComplete(WebViewFragment mWebViewFragment) {
			// Once the service is bound and a city is known, the page receives the city through
			// CallBack_GetCity and callWather becomes true.
			BdAddress address = application.getAddress();
			if(mainService!=null&&address.getRegCity()!=null){
				callWather = true;
				mWebViewFragment.callJS("javascript:CallBack_GetCity(\""+address.getRegCity()+"\")");
			}
			
		}
	};
	private ClickListener mClickListener = new ClickListener() {
		@Override
		public boolean onStartCheck(int position) {
			boolean isLogin =true;
			if(position==checkSessionPostion){
				isLogin = application.isLogin();
			}
			return isLogin;
		}
		@Override
		public void onEndCheck(int position) {
			// Opens login for a result, passing the wanted tab; the answer returns in
			// onActivityResult under LOGIN_CODE.
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra(MENU_POSITION, position);
			getActivity().startActivityForResult(intent, LOGIN_CODE);
		}
	};
	private int checkSessionPostion = 2;
	
	private LinearLayout ll_menu;
	private LinearLayout ll_line;
	private LinearLayout ll_photo;
	private LinearLayout ll_album;
	private View[]vTabClickViews;
	private View[][]vTabSelectViews;
	/**
	 * Uses only the first MenuData, storing its version in the device info and its menus as
	 * listMenu. With an empty data list, listMenu keeps its previous value. Existing tab views are
	 * cleared before one view per menu is inflated, so reloads don't duplicate tabs. Row 0 of
	 * vTabSelectViews holds the icons and row 1 the titles. Push extras are handled last, after
	 * the tabs exist.
	 */
	private void setMenu(MenuResult mMenuResult) {
		List<MenuData> list=mMenuResult.getData();
			if(list.size()>0){
				MenuData mMenuData=list.get(0);
				if(mMenuData!=null){
					application.getDeviceInfo().setMenuVersion(mMenuData.getVersion());
				}
				listMenu = list.get(0).getData();
			}
	    	// Width 0 with weight 1 splits the bar equally among all tabs.
	    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,  
	                LinearLayout.LayoutParams.MATCH_PARENT, 1);
	    	if(listMenu!=null&&listMenu.size()>0){
		 		vTabClickViews = new View[listMenu.size()];
		 		vTabSelectViews = new View[2][listMenu.size()];
		 		ll_menu.removeAllViews();
				for (int i = 0; i < listMenu.size(); i++) {
					Menu menu = listMenu.get(i);
					vTabClickViews[i] = inflater.inflate(
							R.layout.layout_menu, null);
					UrlImageView iv_icon= (UrlImageView) vTabClickViews[i]
							.findViewById(R.id.iv_icon);
					TextView tv_name = (TextView) vTabClickViews[i]
							.findViewById(R.id.tv_name);
					vTabSelectViews[0][i] = iv_icon;
					vTabSelectViews[1][i] = tv_name;
					vTabClickViews[i].setLayoutParams(params);
		    		ll_menu.addView(vTabClickViews[i]);
		    		// The index lets mUrlImageLoadingListener compare this icon with the current
		    		// tab.
		    		iv_icon.setMenuIndex(i);
		    		iv_icon.setUrlImageLoadingListener(mUrlImageLoadingListener);
		    		iv_icon.setSelectImageUrl(menu.getMenuIconOn());
		    		iv_icon.setNormalImageUrl(menu.getMenuIconOff());
		    		tv_name.setText(menu.getMenuTitle());
				}
				setMenuView(vTabClickViews, vTabSelectViews);
	    	}
	    	handleMessage();
	}
	private UrlImageView.UrlImageLoadingListener mUrlImageLoadingListener = new UrlImageView.UrlImageLoadingListener() {
		@Override
		public void onLoadingComplete(
				UrlImageView view, int index) {
			// Marks an icon selected when it belongs to the current tab; any icon load also
			// reveals the main layout.
			if(getCurrentPosition()==index){
				view.setSelected(true);
			}
			showMain();
		}
	};

	/*
	 * 网络异步请求回调
	 * @param requestCode 请求码，用来区分不同的请求
	 * @param resultJson 请求结果的json格式字符串
	 * @param e 抛出的异常，内容为空时为null
	 */
	@Override
	public void onHttpResponse(int requestCode, String resultJson, Exception e) {
		System.out.println("resultJson:"+resultJson);
		switch (requestCode) {
		// Tabs are built and auto-login and the permission request run only when the response
		// parsed to at least one result; on reloads tab 0 is selected regardless.
		case 1: //菜单
                menuList = Json.parseArray("" + resultJson, MenuResult.class);
                if(menuList!=null&&menuList.size()>0){
                	setMenu(menuList.get(0));
                	autoLogin();
                	getPermissions();
                }
                if(needAlert){
    	    		selectFragment(0);
    	    	}
			break;
		case 2://自动登录
			// A state of "0" stores uid, raw password and ts in the application; any other reply
			// changes nothing.
			List<BaseResult> baseList = Json.parseArray("" + resultJson, BaseResult.class);
			System.out.println(resultJson);
			if(baseList!=null&&baseList.size()>0){
				String state = baseList.get(0).getState();
				if(state!=null&&state.equals("0")){
					application.setPwd(oldpwd);
					application.setUid(uid);
					application.setTs(ts);
				}
			}
			break;
		}
	}
	private void getPermissions(){
		// Asks for read access to external storage under request code 1 unless it is already
		// granted.
		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
	}
	public MainService getMainService(){
		return mainService;
	}
	private void handleMessage(){
        // Reads the push payload JSON from the extras. Its "Index" selects a tab, and for MyOrder
        // or AgentOrder a WebViewActivity also opens with the payload's title and buttons. Any
        // failure, such as no payload or an "Index" that is not a number, drops the rest silently.
        Intent intent = getIntent();//页面间的通讯用它拿到bundle
        if(intent!=null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    intent.removeExtra("cn.jpush.android.EXTRA"); // 一条推送只处理一次，重新加载菜单时不再重复
                    json.keys();
                    String key = json.optString("key");
                    if(key.equals("LIB")){

                    }else if(key.equals("MyOrder")){

                    }else if(key.equals("AgentOrder")){

                    }
                    int index = Integer.parseInt(json.optString("Index"));
                    //底部切换菜单
                    sendViewCommand(index);
                    if(key.equals("AgentOrder")||key.equals("MyOrder")){
                    	// The URL stays empty unless logged in, in which case the payload URL gets
                    	// the user params added.
                    	String URL="";
                    	Intent i=new Intent(context,WebViewActivity.class);
                    	i.putExtra(WebViewActivity.INTENT_TITLE,json.optString("Title"));
                    	i.putExtra("LeftBtn",json.optString("LeftBtn"));
                    	i.putExtra("LeftFunc",json.optString("LeftFunc"));
                    	i.putExtra("RightBtn",json.optString("RightBtn"));
                    	i.putExtra("RightFunc",json.optString("RightFunc"));
                    	if(application.isLogin()) {
                    		URL=application.getUrlParams(json.optString("URL"));
                    	}
                    	i.putExtra(INTENT_URL,URL);
                    	startActivity(i);
                    }
                } catch (Exception e) {

                }
            }
        }
    }
}
