/*
 * Exercises the main tab screen against the menu served from WWW: tab titles and icons, per-tab
 * titles and top buttons that call into the page, login gating of tab 2, command broadcasts,
 * back-key handling, push extras and auto-login. start() builds the activity and waits until the
 * splash item is gone, which the tests use as the sign that the menu has loaded. choose() clicks a
 * tab and waits until both the position and the visible container child agree. shown(), page() and
 * text() read what is on screen, and login() puts credentials straight into the application
 * instead of going through the login screen.
 */
package com.jp.n7.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.CircleFragment;
import com.jp.n7.activity_fragment.LoginActivity;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.application.JPApplication;
import com.jp.n7.manager.SQLHelper;
import com.jp.n7.view.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.util.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	/**
	 * Base URL of the local HTTP server; LoginActivityTest also builds its return URL from it.
	 */
	static final String WWW = "http://127.0.0.1:18080/www/";
	final JPApplication app = (JPApplication) RuntimeEnvironment.getApplication();

	static MainTabActivity start(Intent intent) {
		AppTestSupport.host();
		// The storage permission is granted before the activity is built, so its creation already
		// sees it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		// The menu arrives asynchronously, and the splash loading item turning GONE is the signal
		// that the tabs exist.
		AppTestSupport.waitFor("the menu", () -> a.findViewById(R.id.splash_loading_item).getVisibility() == View.GONE);
		return a;
	}

	static View tab(MainTabActivity a, int i) {
		return ((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(i);
	}

	static void choose(MainTabActivity a, int i) {
		tab(a, i).performClick();
		// Both conditions are needed because the position can change before the fragment's view is
		// attached and visible.
		AppTestSupport.waitFor("tab " + i, () -> a.getCurrentPosition() == i && shown(a) != null);
	}

	/** The view of the fragment the container shows. */
	static View shown(MainTabActivity a) {
		ViewGroup c = a.findViewById(R.id.flMainTabFragmentContainer);
		// Returns the first VISIBLE child, so hidden children in the container are skipped; null
		// when none is visible.
		for (int k = 0; k < c.getChildCount(); k++) if (c.getChildAt(k).getVisibility() == View.VISIBLE) return c.getChildAt(k);
		return null;
	}

	static String page(MainTabActivity a) {
		// The URL last given to the page's WebView; a javascript: URL here means a top button
		// called into the page instead of navigating.
		return shadowOf((WebView) shown(a).findViewById(R.id.wvWebView)).getLastLoadedUrl();
	}

	static String text(Activity a, int id) {
		TextView v = a.findViewById(id);
		// Null for a hidden view, so a missing top button concatenates as the word "null", as the
		// tab 0 check expects.
		return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
	}

	/** The icon shows the server's picture (compared at its centre). */
	static boolean showsIcon(MainTabActivity a, int i, String file) {
		Drawable d = ((ImageView) tab(a, i).findViewById(R.id.iv_icon)).getDrawable();
		// Only the pixel at (24, 24) is compared with the decoded file, so a drawable that is not
		// a BitmapDrawable never matches.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getPixel(24, 24)
				== BitmapFactory.decodeFile("stubs/server/www/icon/" + file).getPixel(24, 24);
	}

	void login() {
		// Sets uid, pwd and a fresh ts directly on the application, so tab gating and getUrlParams
		// see a logged-in user without a server round trip.
		app.setUid("test");
		app.setPwd("123456");
		app.setTs(TimeUtil.getTS());
	}

	@Test
	public void startShowsTheServerMenuWithIconsAndTheHomePage() {
		MainTabActivity a = start(null);
		String[] titles = {"首页", "资讯", "资料圈", "订单", "我的"};
		for (int i = 0; i < 5; i++) assertEquals(titles[i], ((TextView) tab(a, i).findViewById(R.id.tv_name)).getText().toString());
		// Icons load after the titles, so their on/off state is polled: at start only tab 0 shows
		// its _on picture.
		AppTestSupport.waitFor("tab 0 on, the others off", () -> showsIcon(a, 0, "m0_on.png") && showsIcon(a, 1, "m1_off.png")
				&& showsIcon(a, 2, "m2_off.png") && showsIcon(a, 3, "m3_off.png") && showsIcon(a, 4, "m4_off.png"));
		assertEquals(a.getString(R.string.app_name), text(a, R.id.tvBaseTitle));
		assertEquals(WWW + "home.html", page(a));
		// The menu version reported by the server is stored in the device info.
		assertEquals("3", app.getDeviceInfo().getMenuVersion());
	}

	@Test
	public void choosingATabShowsItsPageTitleAndTopButtonsThatCallThePage() {
		MainTabActivity a = start(null);
		choose(a, 1);
		AppTestSupport.waitFor("tab 1 on, tab 0 off", () -> showsIcon(a, 1, "m1_on.png") && showsIcon(a, 0, "m0_off.png"));
		assertEquals("资讯", text(a, R.id.tvBaseTitle));
		assertNull(text(a, R.id.tv_top_left));
		assertEquals("刷新", text(a, R.id.tv_top_right));
		assertEquals(WWW + "news.html", page(a));
		a.findViewById(R.id.tv_top_right).performClick();
		// The right button loads javascript:Refresh() into the same WebView rather than navigating
		// away.
		assertEquals("javascript:Refresh()", page(a));

		choose(a, 3);
		assertEquals("订单|筛选|新建", text(a, R.id.tvBaseTitle) + "|" + text(a, R.id.tv_top_left) + "|" + text(a, R.id.tv_top_right));
		a.findViewById(R.id.tv_top_left).performClick();
		assertEquals("javascript:ShowFilter()", page(a));
		a.findViewById(R.id.tv_top_right).performClick();
		assertEquals("javascript:NewOrder()", page(a));

		// From here the user is logged in, so tab 2 opens directly and tab 3's page is loaded with
		// the login parameters.
		login();
		choose(a, 2);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer) instanceof CircleFragment);
		// Tab 2's CircleFragment hides the shared top bar, and choosing tab 3 again shows it.
		assertEquals(View.GONE, a.findViewById(R.id.rlBottomTabTopbar).getVisibility());
		choose(a, 3);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rlBottomTabTopbar).getVisibility());
		assertEquals(app.getUrlParams(WWW + "order.html"), page(a));
		choose(a, 1);
		// Coming back to tab 1 after logging in calls its refresh function instead of reloading
		// the page URL.
		assertEquals("javascript:Refresh()", page(a));
		choose(a, 0);
		assertEquals(a.getString(R.string.app_name) + "|null|null",
				text(a, R.id.tvBaseTitle) + "|" + text(a, R.id.tv_top_left) + "|" + text(a, R.id.tv_top_right));
	}

	@Test
	public void tab2AsksTheLoggedOutUserToLogInThenShowsIt() {
		MainTabActivity a = start(null);
		tab(a, 2).performClick();
		// While logged out, clicking tab 2 starts LoginActivity for a result and leaves the
		// current position at 0.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
		assertEquals(0, a.getCurrentPosition());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText("test");
		((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		AppTestSupport.waitFor("the login", login::isFinishing);
		// Results are not passed between separately built activities here, so the login screen's
		// result is handed to the main screen by hand.
		shadowOf(a).receiveResult(asked, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		AppTestSupport.waitFor("tab 2", () -> a.getCurrentPosition() == 2);
		assertEquals(View.GONE, a.findViewById(R.id.rlBottomTabTopbar).getVisibility());
		// Leaving tab 2 and choosing it again goes through choose() with no second login request.
		tab(a, 0).performClick();
		choose(a, 2);
	}

	@Test
	public void cmdBroadcastSwitchesTabsAndReloadsTheOrders() {
		MainTabActivity a = start(null);
		// menuIndex is sent as the string "3", not as an int extra.
		a.sendBroadcast(new Intent("com.jp.cmd").putExtra("cmd", "changeBottomMenu").putExtra("menuIndex", "3"));
		AppTestSupport.waitFor("tab 3", () -> a.getCurrentPosition() == 3 && shown(a) != null);
		assertEquals("订单", text(a, R.id.tvBaseTitle));
		a.findViewById(R.id.tv_top_left).performClick();
		login();
		a.sendBroadcast(new Intent("com.jp.cmd").putExtra("cmd", "reload"));
		// After login() the reload command reloads the orders page with the login parameters, so
		// its URL equals getUrlParams for order.html.
		AppTestSupport.waitFor("the reload", () -> app.getUrlParams(WWW + "order.html").equals(page(a)));
	}

	@Test
	public void backClosesThePostMenuThenWarnsThenMovesTheTaskBack() {
		MainTabActivity a = start(null);
		// Opens the post menu: the first back press closes it without a toast, the second shows
		// the exit warning, and only the third moves the task back.
		a.showLine();
		back(a);
		assertEquals(View.GONE, a.findViewById(R.id.ll_line).getVisibility());
		// No toast means the first press was used up by closing the menu.
		assertNull(ShadowToast.getTextOfLatestToast());
		back(a);
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(a).isTaskMovedToBack());
		back(a);
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	static void back(Activity a) {
		// Both down and up are dispatched, as the platform sends them, so handling tied to either
		// event runs.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void pushExtrasOpenTheOrderOnItsTab() {
		login();
		// The push EXTRA JSON: Index selects the tab, and Title, RightBtn, RightFunc and URL
		// become extras of the WebViewActivity opened on top.
		MainTabActivity a = start(new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("cn.jpush.android.EXTRA",
				"{\"Index\":\"3\",\"key\":\"MyOrder\",\"Title\":\"订单详情\",\"RightBtn\":\"刷新\",\"RightFunc\":\"Refresh()\",\"URL\":\"" + WWW + "order.html?id=7\"}"));
		AppTestSupport.waitFor("tab 3", () -> a.getCurrentPosition() == 3);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// LeftBtn is absent from the JSON and comes out as an empty string, not null, which gives
		// the empty field between the bars.
		assertEquals("订单详情||刷新|Refresh()", i.getStringExtra("INTENT_TITLE") + "|" + i.getStringExtra("LeftBtn") + "|"
				+ i.getStringExtra("RightBtn") + "|" + i.getStringExtra("RightFunc"));
		// The URL carries the login parameters because login() ran before start().
		assertEquals(app.getUrlParams(WWW + "order.html?id=7"), i.getStringExtra(MainTabActivity.INTENT_URL));
	}

	@Test
	public void autoLoginSignsTheSavedUserInOnlyWithItsRightPassword() {
		new SQLHelper(app).insertUser("test", "654321");
		start(null);
		// With a wrong password there is no state change to wait for, so the test just lets 1500
		// ms pass for the reply to arrive and be handled.
		long settled = System.currentTimeMillis() + 1500;
		AppTestSupport.waitFor("the login reply", () -> System.currentTimeMillis() > settled);
		assertFalse(app.isLogin());
		// The right password is saved now, so the second start signs the user in automatically.
		new SQLHelper(app).insertUser("test", "123456");
		start(null);
		AppTestSupport.waitFor("the auto-login", app::isLogin);
		assertEquals("test|123456", app.getUid() + "|" + app.getPwd());
	}
}
