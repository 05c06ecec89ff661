/*
 * Robolectric tests of the web pages shown as tabs of MainTabActivity. Web.main() opens the tab
 * screen and Web.tab() selects a tab and returns its WebView. The tests call the APP_* methods a
 * page can use and drive the WebView clients, then check loaded URLs, started intents, dialogs,
 * toasts, preferences and the Users table. Login state lives in the JPApplication singleton:
 * login() and application.logout() change it between steps, and the tabs are expected to follow it
 * when they are shown again. One test swaps in HangzhouGeocoder to make the located city known.
 */
package com.jp.n7.web;

import static com.jp.n7.web.Web.WWW;
import static com.jp.n7.web.Web.app;
import static com.jp.n7.web.Web.js;
import static com.jp.n7.web.Web.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.LoginActivity;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.application.JPApplication;
import com.jp.n7.manager.SQLHelper;
import com.jp.n7.view.WebViewActivity;
import com.jp.n7.view.WebViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.TimeUtil;

@RunWith(RobolectricTestRunner.class)
public class WebTabTest {
	/**
	 * The application singleton whose uid, pwd and timestamp make the user count as logged in for
	 * getUrlParams and isLogin.
	 */
	private final JPApplication application = JPApplication.getInstance();

	private void login() { // as LoginActivity does after logging in
		application.setUid("test");
		application.setPwd("123456");
		application.setTs(TimeUtil.getTS());
	}

	@Test
	public void tabLoadsItsLinkWithLoginParamsShowsProgressAndReloadFollowsLogin() {
		login();
		MainTabActivity a = Web.main();
		// Tab 4 shows my.html and, once logged in, is expected to load it with the login
		// parameters from getUrlParams.
		WebView wv = Web.tab(a, 4);
		assertEquals(application.getUrlParams(WWW + "my.html"), url(wv));
		// The progress bar sits next to the WebView in its parent. It must show on onPageStarted
		// and hide on onPageFinished.
		View bar = ((View) wv.getParent()).findViewById(R.id.pbWebView);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url(wv), null);
		assertEquals(View.VISIBLE, bar.getVisibility());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url(wv));
		assertEquals(View.GONE, bar.getVisibility());
		application.logout();
		// Leaving tab 4 and coming back makes it reload. After logout the bare my.html is
		// expected, and after a new login the URL carries the parameters again.
		Web.tab(a, 0);
		Web.tab(a, 4);
		assertEquals(WWW + "my.html", url(wv));
		login();
		Web.tab(a, 0);
		Web.tab(a, 4);
		assertEquals(application.getUrlParams(WWW + "my.html"), url(wv));
	}

	@Test
	public void switchPageAndNewPageOpenTheWebPage() {
		login();
		WebView wv = Web.tab(Web.main(), 0);
		js(wv, "APP_SwitchPage", "1", "详情", WWW + "page/article.html", "返回", "BACK", "分享", "Share()");
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		// The arguments after the "1" map in order to the title, LeftBtn, LeftFunc, RightBtn and
		// RightFunc extras of the started WebViewActivity.
		assertEquals("详情|返回|BACK|分享|Share()", i.getStringExtra("INTENT_TITLE") + "|" + i.getStringExtra("LeftBtn") + "|"
				+ i.getStringExtra("LeftFunc") + "|" + i.getStringExtra("RightBtn") + "|" + i.getStringExtra("RightFunc"));
		// A WWW page opened this way gets the login parameters. The outside links below keep their
		// URL unchanged.
		assertEquals(application.getUrlParams(WWW + "page/article.html"), i.getStringExtra("INTENT_URL"));
		js(wv, "APP_SwitchPage", "1", "外部", "http://example.com/a.html", "", "", "", "");
		assertEquals("http://example.com/a.html", shadowOf(app()).getNextStartedActivity().getStringExtra("INTENT_URL"));
		js(wv, "APP_OpenNewPage", "http://example.com/b.html");
		assertEquals("http://example.com/b.html", shadowOf(app()).getNextStartedActivity().getStringExtra("INTENT_URL"));
		String tab = url(wv);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://example.com/c.html");
		// An outside link clicked inside the tab leaves the tab on its own URL and goes out as an
		// intent whose data is the link.
		assertEquals(tab, url(wv));
		assertEquals("http://example.com/c.html", shadowOf(app()).getNextStartedActivity().getDataString());
		assertEquals(WebViewActivity.class.getName(), WebViewFragment.createIntent(app(), "详情", WWW).getComponent().getClassName());
		application.logout();
		js(wv, "APP_OpenNewPage", WWW + "pay.html");
		// After logout a WWW page is opened with no parameters added.
		assertEquals(WWW + "pay.html", shadowOf(app()).getNextStartedActivity().getStringExtra("INTENT_URL"));
		js(wv, "APP_OpenNewPage", "");
		// An empty URL is expected to start nothing.
		assertEquals(null, shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void pageLoginComesBackToTheTabWithTheCallbackUrl() {
		MainTabActivity a = Web.main();
		WebView wv = Web.tab(a, 4);
		// The page passes the URL to come back to. LoginActivity is expected to start for a
		// result.
		js(wv, "APP_Login", WWW + "my.html?after=login");
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked).setup().get();
		((android.widget.EditText) login.findViewById(R.id.et_account)).setText("test");
		((android.widget.EditText) login.findViewById(R.id.et_pwd)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// Polled because the login screen does not finish within the click.
		AppTestSupport.waitFor("login", login::isFinishing);
		// Moves to another tab first, so the next assertions show that the login result brings the
		// screen back to tab 4.
		Web.tab(a, 0);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, a.getCurrentPosition());
		// The callback URL is loaded in tab 4 with the new login parameters.
		assertEquals(application.getUrlParams(WWW + "my.html?after=login"), url(wv));
	}

	@Test
	public void getDataAnswersCityAppInfoOrNothing_alertAndConfirmShowTheText() throws Exception {
		WebView wv = Web.tab(Web.main(), 0);
		// With no located city the answer is expected to be "上海市". The app info is JSON whose
		// menuVersion is "3", and an empty callback name gets "".
		assertEquals("上海市", js(wv, "APP_GetData", "CallBack_GetCity"));
		assertEquals("3", JSON.parseObject((String) js(wv, "APP_GetData", "CallBack_GetAPPInfo")).getString("menuVersion"));
		assertEquals("", js(wv, "APP_GetData", ""));
		Web.jsOffMain(wv, "APP_Alert", "已保存", "", "");
		assertTrue(Web.texts(ShadowDialog.getLatestDialog()).contains("已保存"));
		Web.jsOffMain(wv, "APP_Confirm", "确定删除吗？", "Yes()", "No()");
		assertTrue(Web.texts(ShadowDialog.getLatestDialog()).contains("确定删除吗？"));
	}

	/** A geocoder that finds one city wherever the device is. */
	@Implements(Geocoder.class)
	public static class HangzhouGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("杭州市");
			return Collections.singletonList(a);
		}
	}

	@Test
	@Config(shadows = HangzhouGeocoder.class)
	public void locatedCityAnswersGetDataAndGoesToThePageThatFinished() {
		// Grants the permission, enables GPS and posts a fix, so the app can locate the device
		// before the tab screen opens.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = app().getSystemService(LocationManager.class);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		shadowOf(lm).simulateLocation(here);
		MainTabActivity a = Web.main();
		// Waits until the located city has reached the application's address.
		AppTestSupport.waitFor("the city", () -> application.getAddress().getRegCity() != null);
		WebView home = Web.tab(a, 0);
		assertEquals("杭州市", js(home, "APP_GetData", "CallBack_GetCity"));
		WebView my = Web.tab(a, 4);
		// A progress of 100 on the home tab is expected to call CallBack_GetCity there, with the
		// city in double quotes. The other tab's WebView must not get that call.
		shadowOf(home).getWebChromeClient().onProgressChanged(home, 100);
		assertEquals("javascript:CallBack_GetCity(\"杭州市\")", url(home));
		assertFalse(url(my).startsWith("javascript:"));
	}

	@Test
	public void logOutForgetsTheUserAndRefreshReloadsTheMenu() {
		login();
		// Sets the push alias and a Users row, so the logout can be shown to clear both.
		app().getSharedPreferences("jpush", 0).edit().putString("alias", "test").commit();
		new SQLHelper(app()).insertUser("test", "123456");
		MainTabActivity a = Web.main();
		WebView wv = Web.tab(a, 4);
		js(wv, "APP_LogOut");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(application.isLogin());
		assertFalse(app().getSharedPreferences("jpush", 0).contains("alias"));
		try (Cursor c = new SQLHelper(app()).getReadableDatabase().rawQuery("select account from Users", null)) {
			// The Users row is expected to stay but with an empty account, and the screen to go
			// back to tab 0.
			assertTrue(c.moveToFirst());
			assertEquals("", c.getString(0));
		}
		assertEquals(0, a.getCurrentPosition());
		// Keeps the splash view and the current first menu item, to check after the refresh that
		// the menu was built anew.
		View splash = a.findViewById(R.id.splash_loading_item), tab0 = ((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(0);
		js(wv, "APP_Refesh");
		// Runs just one posted task, enough to expect the splash shown before the menu has
		// reloaded.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, splash.getVisibility());
		// Done when the splash is hidden again and the first menu item is a different view object.
		AppTestSupport.waitFor("the menu again", () -> splash.getVisibility() == View.GONE
				&& ((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(0) != tab0);
	}

	@Test
	public void downloadFilesSavesEachThroughTheService_longPressSavesThePicture() {
		WebView wv = Web.tab(Web.main(), 0);
		int toasts = ShadowToast.shownToastCount();
		// The cast passes the String[] as a single argument rather than letting it stand in for
		// the varargs array.
		js(wv, "APP_DownloadFiles", (Object) new String[] {WWW + "img/p1.png", WWW + "img/p2.png"});
		// One toast per file, so two files give two toasts on top of the count taken before the
		// call.
		AppTestSupport.waitFor("two files", () -> ShadowToast.shownToastCount() == toasts + 2);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片下载成功"));
		assertTrue(new File(DataKeeper.imagePath, "p2.png").isFile());
		// Each saved file is expected to be announced to the media scanner by a broadcast whose
		// data path ends with the file name.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())
				&& i.getData().getPath().endsWith("p1.png")));
		// Makes a long press land on an image at p3.png. The dialog's save button must then store
		// p3.png under DataKeeper.imagePath.
		shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, WWW + "img/p3.png"));
		shadowOf(wv).getOnLongClickListener().onLongClick(wv);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_save_image).performClick();
		AppTestSupport.waitFor("saved", () -> "图片保存成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(DataKeeper.imagePath, "p3.png").isFile());
	}
}
