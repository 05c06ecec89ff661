/*
 * Robolectric tests of the pages' WeChat login and pay bridge calls, driven through the Web
 * helpers. Each test installs WeChat or leaves it out, calls the page bridge as page script would,
 * takes the intent the app sent to WeChat, and answers through Web.answer so WXEntryActivity
 * handles the response. Outcomes are read from the last URL the WebView loaded, which is a
 * javascript: callback, or from toasts, RxBus events and the StubServer's order list.
 */
package com.jp.n7.web;

import static com.jp.n7.web.Web.app;
import static com.jp.n7.web.Web.js;
import static com.jp.n7.web.Web.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.RxBus.RxBus;
import com.jp.n7.application.JPApplication;
import com.jp.n7.view.WebViewActivity;
import com.jp.n7.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

	@Test
	public void weChatLoginAnswersThePageWithTheWeChatUser() throws Exception {
		Web.installWeChat();
		WebView wv = Web.tab(Web.main(), 4);
		js(wv, "APP_WXLogin");
		// Runs 1.5 s of main-looper time so the login request gets posted and sent.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent req = Web.sentToWeChat();
		// The SDK puts the request's scope and state into the intent extras; the state is echoed
		// back below.
		assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
		// WeChat: the user signs in, WeChat's service issues a code and WeChat hands it to the app
		SendAuth.Resp resp = new SendAuth.Resp();
		// The test server issues a code for user test, which WeChat would hand to the app.
		resp.code = AppTestSupport.server().weChatCode("test");
		resp.state = req.getStringExtra("_wxapi_sendauth_req_state");
		Robolectric.buildActivity(WXEntryActivity.class, Web.answer("WXEntryActivity", resp)).create();
		AppTestSupport.waitFor("CallBack_WXLogin", () -> url(wv).startsWith("javascript:CallBack_WXLogin("));
		// Strips the javascript:CallBack_WXLogin( prefix and the closing parenthesis, leaving the
		// JSON argument.
		JSONObject user = JSON.parseObject(url(wv).replaceAll("^javascript:CallBack_WXLogin\\((.*)\\)$", "$1"));
		assertEquals("测试用户", user.getString("nickname"));
		assertTrue(user.getString("headimgurl").endsWith("/www/img/head1.png"));
		assertTrue(user.getString("openid").startsWith("o") && user.getString("unionid").startsWith("u"));
	}

	@Test
	public void weChatLoginWithoutWeChatSaysSo() {
		WebView wv = Web.tab(Web.main(), 4);
		js(wv, "APP_WXLogin");
		// Without the package installed, the call ends in a toast and sends nothing.
		assertEquals("您的手机还没有安装微信！", ShadowToast.getTextOfLatestToast());
	}

	/** my.html opens pay.html, whose button pays; returns once the server has the order. */
	private WebViewActivity payPage(StubServer server, boolean weChat) {
		// Paying needs a logged-in uid.
		JPApplication.getInstance().setUid("test");
		WebView my = Web.tab(Web.main(), 4);
		// Opens pay.html beside my.html by replacing the end of the current URL.
		js(my, "APP_SwitchPage", "1", "会员充值", url(my).replaceAll("my\\.html.*", "pay.html"), "", "", "", "");
		WebViewActivity pay = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(app()).checkActivities(!weChat); // starting an app that isn't installed fails, as on a device
		// Counted beforehand so the wait can tell when this call's order has arrived.
		int orders = server.orders.size();
		js(pay.findViewById(R.id.wvWebView), "APP_WXPay", "http://127.0.0.1:18080/DataV2.ashx?action=PAY_WX", "{\"body\":\"月度会员\",\"donemethod\":\"PayDone()\"}");
		AppTestSupport.waitFor("the order", () -> server.orders.size() > orders);
		assertTrue(server.orders.get(orders).getString("data").contains("\"donemethod\":\"PayDone()\""));
		return pay;
	}

	@Test
	public void payGoesToWeChatAndSuccessCallsTheDoneMethod() throws Exception {
		Web.installWeChat();
		StubServer server = AppTestSupport.server();
		WebViewActivity pay = payPage(server, true);
		Intent[] sent = new Intent[1];
		AppTestSupport.waitFor("the pay request", () -> (sent[0] = Web.sentToWeChat()) != null);
		Intent req = sent[0];
		assertEquals(Web.WX_PAY_ENTRY, req.getComponent().getClassName());
		// The prepay id must be the one the server returned for the latest order.
		assertEquals(server.orders.get(server.orders.size() - 1).getString("prepayid"), req.getStringExtra("_wxapi_payreq_prepayid"));
		assertEquals("Sign=WXPay", req.getStringExtra("_wxapi_payreq_packagevalue"));
		PayResp resp = new PayResp();
		resp.errCode = 0;
		Intent in = Web.answer("WXPayEntryActivity", resp);
		// The pay entry name resolves, as an alias, to WXEntryActivity, which handles both kinds
		// of response.
		assertEquals("com.jp.n7.wxapi.WXEntryActivity", app().getPackageManager().resolveActivity(in, 0).activityInfo.targetActivity);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, in).create().get();
		assertTrue(entry.isFinishing());
		AppTestSupport.waitFor("PayDone", () -> "javascript:PayDone()".equals(url(pay.findViewById(R.id.wvWebView))));
	}

	@Test
	public void payWithoutWeChatSendsNothingAndPayErrorsReachRxBus() {
		StubServer server = AppTestSupport.server();
		payPage(server, false);
		// Idles the main looper for one second of wall time so any pay request would have been
		// sent before checking that none was.
		for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; ) shadowOf(Looper.getMainLooper()).idle();
		assertNull(Web.sentToWeChat());
		List<Object> got = new ArrayList<Object>();
		// Both subscriptions add to one list, so its order follows the order the answers arrive.
		RxBus.getInstance().toObserverableOnMainThread("PayError", got::add);
		RxBus.getInstance().toObserverableOnMainThread("PayCancel", got::add);
		// Answers with errCode -1 then -2; each must produce exactly one RxBus event, giving the
		// two strings in that order.
		for (int code : new int[] {-1, -2}) {
			PayResp resp = new PayResp();
			resp.errCode = code;
			Robolectric.buildActivity(WXEntryActivity.class, Web.answer("WXPayEntryActivity", resp)).create();
		}
		AppTestSupport.waitFor("pay errors", () -> got.size() == 2);
		assertEquals("[微信支付异常, 用户取消支付]", got.toString());
	}
}
