/*
 * Checks the web page screen opened from a circle list row: the title and URL it shows and loads,
 * its share sheet, its JavaScript bridge and its back-key handling. Each test starts from
 * openFromTheList, which installs wx as WxUtil.api and builds the activity from the intent that
 * the row tap started, so page and web are new for every test. The share helper links one share
 * sheet tap to two asynchronous results, a request in wx.sent and a new entry in Circle.logs(). It
 * waits for both before checking them. js looks up bridge methods by name through reflection, so
 * tests call them without knowing the bridge's type.
 */
package com.jp.n7.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.util.WxUtil;
import com.jp.n7.view.WebViewOtherActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewOtherTest {
	/**
	 * Article URL prefix; tests append a dataId, e.g. PAGE + "1005".
	 */
	private static final String PAGE = "http://127.0.0.1:18080/www/page/article.html?id=";
	/**
	 * JUnit makes a new test instance for each test, so each test gets its own recorder with an
	 * empty sent list.
	 */
	private final Circle.WeChat wx = new Circle.WeChat(true);
	private WebViewOtherActivity page;
	private WebView web;

	/** Opens web post 1005 by tapping its row in the circle list (title, link, cover and dataId go along). */
	@Before
	public void openFromTheList() {
		// Set before the row is clicked so that any share from the page built below reaches wx.
		WxUtil.api = wx;
		Circle c = new Circle("10");
		c.click("1005", R.id.ll_web);
		// getNextStartedActivity takes the intent that the row tap recorded, and setup() runs
		// create, start and resume, so the title is set and the URL loaded before the tests look.
		page = Robolectric.buildActivity(WebViewOtherActivity.class, shadowOf(c.activity).getNextStartedActivity()).setup().get();
		web = page.findViewById(R.id.wvWebView);
	}

	/** Taps a share sheet button; checks what WeChat got and the article log sent. */
	private SendMessageToWX.Req share(int button, int scene, String url, String log) {
		// The new log entry is expected at index before, whatever earlier shares in the same test
		// logged.
		int before = Circle.logs().size();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		// Choosing a target must close the sheet.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Both results arrive asynchronously, so the helper polls instead of asserting at once.
		AppTestSupport.waitFor("the share and its log", () -> !wx.sent.isEmpty() && Circle.logs().size() > before);
		JSONObject l = Circle.logs().get(before);
		// Action, type and DataID are joined with spaces, e.g. "ARTICLE_LOGS F1 1005".
		assertEquals(log, l.get("action") + " " + l.get("type") + " " + l.get("DataID"));
		// remove(0) consumes the request, so a later share call in the same test sees only its
		// own.
		SendMessageToWX.Req req = wx.sent.remove(0);
		assertEquals(scene, req.scene);
		assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		return req;
	}

	@Test
	public void showsThePageAndSharesItToFriendsOrMoments() {
		assertEquals("品牌故事：十年匠心", ((TextView) page.findViewById(R.id.tvWebViewTitle)).getText().toString());
		// The article loads with PAGE plus its id exactly and gets no extra parameters, unlike the
		// pages opened through APP_SwitchPage below.
		assertEquals(PAGE + "1005", shadowOf(web).getLastLoadedUrl());
		// Each tap opens a new sheet; share finds it through ShadowDialog.getLatestDialog.
		page.findViewById(R.id.top_right_btn).performClick();
		SendMessageToWX.Req req = share(R.id.tv_wx, SendMessageToWX.Req.WXSceneSession, PAGE + "1005", "ARTICLE_LOGS F1 1005");
		assertEquals("品牌故事：十年匠心", req.message.title);
		// thumbData must be filled from the row's cover image.
		assertNotNull("the cover", req.message.thumbData);
		page.findViewById(R.id.top_right_btn).performClick();
		// The same page shared to the timeline is expected to log type F2 instead of F1.
		share(R.id.tv_circle, SendMessageToWX.Req.WXSceneTimeline, PAGE + "1005", "ARTICLE_LOGS F2 1005");
	}

	/** Calls the bridge the page finds under "Android". */
	private void js(String name, Object... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("Android");
		// Matching is by name only, so every method with that name is invoked, and args must fit
		// each one in count and type or invoke throws.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				// setAccessible lets invoke reach the method even when the bridge's class is not
				// public.
				m.setAccessible(true);
				m.invoke(bridge, args);
			}
		}
	}

	@Test
	public void theJsBridgeOpensPagesSharesAndCloses() throws Exception {
		// A page under PAGE's host opens another WebViewOtherActivity, and its URL is expected to
		// gain "&uid=test&" right after the id and a "&pwd=" parameter further on.
		js("APP_SwitchPage", "1", "资讯", PAGE + "1009", "", "", "", "");
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewOtherActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("资讯", next.getStringExtra(WebViewOtherActivity.INTENT_TITLE));
		String signed = next.getStringExtra(WebViewOtherActivity.INTENT_URL);
		assertTrue(signed, signed.startsWith(PAGE + "1009&uid=test&") && signed.contains("&pwd="));
		// An outside URL is passed through unchanged, with no uid or pwd added.
		js("APP_SwitchPage", "1", "外部", "http://example.com/a.html", "", "", "", "");
		assertEquals("http://example.com/a.html", shadowOf(page).getNextStartedActivity().getStringExtra(WebViewOtherActivity.INTENT_URL));

		Thread bridge = new Thread(() -> { // the engine calls the bridge on a thread of its own
			try {
				js("APP_ShareURL", PAGE + "1009", "http://127.0.0.1:18080/www/img/cover2.png", "新品趋势", "解读", "1009");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		bridge.start();
		// join waits until the bridge call returns; idle then runs what it posted to the main
		// looper, so the share sheet exists before share taps it.
		bridge.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("解读", share(R.id.tv_circle, SendMessageToWX.Req.WXSceneTimeline, PAGE + "1009", "ARTICLE_LOGS F2 1009").message.description);

		// With argument 0 the bridge must finish the screen.
		js("APP_WebViewBack", 0);
		assertTrue(page.isFinishing());
	}

	private void pressBack() {
		// Both halves are sent because Activity's default back handling acts on the key-up that
		// follows a tracked key-down.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void backWalksThePageHistoryFirst() {
		// true means the client loads the link in this same WebView, which is why the last loaded
		// URL becomes the 1009 page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "1009"));
		assertEquals(PAGE + "1009", shadowOf(web).getLastLoadedUrl());
		// Robolectric keeps no history; record the two pages as the engine would.
		shadowOf(web).pushEntryToHistory(PAGE + "1005");
		shadowOf(web).pushEntryToHistory(PAGE + "1009");
		// With two history entries the first back goes back inside the WebView and the screen
		// stays open; with no history left, the second back finishes it.
		pressBack();
		assertEquals(PAGE + "1005", web.getUrl());
		assertFalse(page.isFinishing());
		pressBack();
		assertTrue(page.isFinishing());
	}
}
