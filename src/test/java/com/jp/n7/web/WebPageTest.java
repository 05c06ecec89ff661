/*
 * Robolectric tests of WebViewActivity, the screen that shows one web page with a title bar. Each
 * test opens the activity through open(), drives it by clicking the top-bar views or calling the
 * APP_* methods the page can call, and then checks the URL loaded into the WebView, started
 * intents, dialogs, toasts or the StubServer's logs. The share tests set the static WxUtil.api
 * before opening the page. The link tests set the application's uid so that login parameters could
 * be appended, and they expect them only on WWW pages.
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
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.pelvivan.zxingsimplify.zxing.Activity.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jp.n7.AppTestSupport;
import com.jp.n7.Constants;
import com.jp.n7.R;
import com.jp.n7.application.JPApplication;
import com.jp.n7.util.WxUtil;
import com.jp.n7.view.WebViewActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	private static final String PIC = WWW + "icon/m0_on.png";

	/**
	 * Builds the intent for the article page with the title and the four top-button extras.
	 * setup() runs the activity through create, start and resume. The activity is returned only
	 * once the main looper is idle.
	 */
	private static WebViewActivity open(String title, String left, String leftFunc, String right, String rightFunc) {
		AppTestSupport.host();
		Intent i = WebViewActivity.createIntent(app(), title, WWW + "page/article.html").putExtra("LeftBtn", left)
				.putExtra("LeftFunc", leftFunc).putExtra("RightBtn", right).putExtra("RightFunc", rightFunc);
		WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
		// Runs the work posted to the main looper during setup, so the views and the page are
		// settled before the caller asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static WebView wv(Activity a) {
		return a.findViewById(R.id.wvWebView);
	}

	@Test
	public void topButtonsShowTextOrPictureAndCallThePage() {
		WebViewActivity a = open("http://文章", "返回", "BACK", PIC, "Share()");
		assertEquals("文章", ((TextView) a.findViewById(R.id.tvWebViewTitle)).getText().toString());
		// A text label hides the picture button and fills the text view. A PIC label does the
		// reverse, as the right side shows.
		assertEquals(View.GONE, a.findViewById(R.id.top_left_btn).getVisibility());
		assertEquals("返回", ((TextView) a.findViewById(R.id.top_left_text)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.top_right_text).getVisibility());
		// The right button's function is expected to be run in the page as a javascript: URL.
		a.findViewById(R.id.top_right_btn).performClick();
		assertEquals("javascript:Share()", url(wv(a)));
		a.findViewById(R.id.top_left_text).performClick();
		// A left function of "BACK" is expected to close the screen rather than call the page.
		assertTrue(a.isFinishing());
		WebViewActivity b = open("文章", PIC, "GoBack()", "", "");
		// An empty right label hides the right button.
		assertEquals(View.GONE, b.findViewById(R.id.top_right_btn).getVisibility());
		b.findViewById(R.id.top_left_btn).performClick();
		assertEquals("javascript:GoBack()", url(wv(b)));
		// Once the page declares its own back method, the left button is expected to call that
		// method instead of LeftFunc, and the screen stays open.
		js(wv(b), "APP_DeclareBackMethod", "Leave()");
		b.findViewById(R.id.top_left_btn).performClick();
		assertEquals("javascript:Leave()", url(wv(b)));
		assertFalse(b.isFinishing());
	}

	@Test
	public void shareUrlSendsTheWebPageToFriendOrMomentsAndLogsIt() throws Exception {
		Web.installWeChat();
		WxUtil.api = WXAPIFactory.createWXAPI(app(), Constants.APP_ID); // as the main screen does at start
		StubServer server = AppTestSupport.server();
		WebViewActivity a = open("文章", "", "", "", "");
		// Index k matches the WeChat scene: k=0 clicks tv_wx and expects scene 0 and log type F1,
		// and k=1 clicks tv_circle and expects scene 1 and type F2.
		int[] ids = {R.id.tv_wx, R.id.tv_circle};
		for (int k = 0; k < 2; k++) {
			// Log count before this round, so the round's own log entry is read at index logs.
			int logs = server.logs.size();
			Web.jsOffMain(wv(a), "APP_ShareURL", WWW + "page/article.html", WWW + "img/cover1.png", "标题", "简介", "1005");
			ShadowDialog.getLatestDialog().findViewById(ids[k]).performClick();
			// A one-slot array lets the waitFor lambda hand back the intent, since a lambda can
			// only capture effectively final locals.
			Intent[] sent = new Intent[1];
			// Waits until both the WeChat intent and a new log entry have arrived, because the
			// share and the log need not be done by the time the click returns.
			AppTestSupport.waitFor("the share", () -> (sent[0] = Web.sentToWeChat()) != null && server.logs.size() > logs);
			assertEquals(k, sent[0].getIntExtra("_wxapi_sendmessagetowx_req_scene", -1)); // 0 friend, 1 Moments
			// Title and page URL are joined so that one assertion checks both.
			assertEquals("标题 " + WWW + "page/article.html", sent[0].getStringExtra("_wxobject_title") + " " + sent[0].getStringExtra("_wxwebpageobject_webpageUrl"));
			// For k=1 the expected line is "ARTICLE_LOGS 1005 F2": the action, the DataID passed
			// as the last share argument, and the type.
			assertEquals("ARTICLE_LOGS 1005 F" + (k + 1), server.logs.get(logs).getString("action") + " "
					+ server.logs.get(logs).getString("DataID") + " " + server.logs.get(logs).getString("type"));
		}
	}

	@Test
	public void shareImagesCopiesTheTextAndSharesOnePictureOrAsksToOpenWeChat() throws Exception {
		Web.installWeChat();
		WxUtil.api = WXAPIFactory.createWXAPI(app(), Constants.APP_ID);
		WebViewActivity a = open("文章", "", "", "", "");
		js(wv(a), "APP_ShareImages", "好物推荐", new String[] {WWW + "img/p1.png"});
		// The text is expected on the clipboard as soon as the call returns, before the share
		// sheet appears.
		assertEquals("好物推荐", app().getSystemService(ClipboardManager.class).getText().toString());
		AppTestSupport.waitFor("the share sheet", () -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_wx).performClick();
		Intent[] sent = new Intent[1];
		AppTestSupport.waitFor("the picture", () -> (sent[0] = Web.sentToWeChat()) != null);
		// With one picture the picture itself is sent, so its bytes must be non-empty.
		assertTrue(sent[0].getByteArrayExtra("_wximageobject_imageData").length > 0);
		js(wv(a), "APP_ShareImages", "好物推荐", new String[] {WWW + "img/p1.png", WWW + "img/p2.png"});
		// With two pictures no share sheet is expected. Instead a dialog asks whether to open
		// WeChat.
		AppTestSupport.waitFor("the question", () -> Web.texts(ShadowDialog.getLatestDialog()).contains("图片已保存，是否打开微信？"));
	}

	@Test
	public void webViewBackReloadsTheListCloseClosesAndBackWalksHistory() {
		WebViewActivity a = open("文章", "", "", "", "");
		js(wv(a), "APP_WebViewBack", 1);
		// An argument of 1 is expected to broadcast a com.jp.cmd intent with cmd "reload" and then
		// close the screen.
		assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.jp.cmd".equals(i.getAction()) && "reload".equals(i.getStringExtra("cmd"))));
		assertTrue(a.isFinishing());
		WebViewActivity b = open("文章", "", "", "", "");
		js(wv(b), "APP_CloseWebView");
		assertTrue(b.isFinishing());
		WebViewActivity c = open("文章", "", "", "", "");
		// The history is filled by hand with the article and, after the client has loaded
		// pay.html, with that loaded URL. The first back press should then return to the article
		// and the second, with no history left, should close the screen.
		shadowOf(wv(c)).pushEntryToHistory(WWW + "page/article.html"); // the engine keeps each page shown
		shadowOf(wv(c)).getWebViewClient().shouldOverrideUrlLoading(wv(c), WWW + "pay.html");
		shadowOf(wv(c)).pushEntryToHistory(url(wv(c)));
		c.onBackPressed();
		assertEquals(WWW + "page/article.html", wv(c).getUrl());
		assertFalse(c.isFinishing());
		c.onBackPressed();
		assertTrue(c.isFinishing());
	}

	@Test
	public void outsideLinksOpenInTheBrowserAndGetNoLoginParams() {
		// With a uid set, the test can show that login parameters are added to WWW links (last
		// assertion) but never to outside links.
		JPApplication.getInstance().setUid("test");
		WebViewActivity a = open("文章", "", "", "", "");
		// For an outside link the WebView is expected to stay on the article, and the link to go
		// to the browser as an ACTION_VIEW intent.
		shadowOf(wv(a)).getWebViewClient().shouldOverrideUrlLoading(wv(a), "http://example.com/a.html");
		assertEquals(WWW + "page/article.html", url(wv(a)));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://example.com/a.html", view.getAction() + " " + view.getData());
		js(wv(a), "APP_SwitchPage", "1", "外部", "http://example.com/a.html", "", "", "", "");
		assertEquals("http://example.com/a.html", shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_URL"));
		js(wv(a), "APP_OpenNewPage", "http://example.com/b.html");
		assertEquals("http://example.com/b.html", shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_URL"));
		js(wv(a), "APP_OpenNewPage", WWW + "pay.html");
		// A WWW link is expected to get the parameters after "?", starting with uid=test&.
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("INTENT_URL").startsWith(WWW + "pay.html?uid=test&"));
	}

	@Test
	public void closingThePageDestroysItsWebView() {
		AppTestSupport.host();
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, WebViewActivity.createIntent(app(), "文章", WWW)).setup();
		WebView wv = wv(c.get());
		// pause, stop and destroy in that order, as the system would take a closing activity down.
		c.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(c.get()));
		// Polled rather than asserted at once, so the test also passes if the WebView is destroyed
		// after onDestroy returns.
		AppTestSupport.waitFor("the WebView destroyed", () -> shadowOf(wv).wasDestroyCalled());
	}

	@Test
	public void scanQrCodeAnswersThePageOrSaysWhyNot() throws Exception {
		// With the camera permission already granted, APP_GetData is expected to start the scanner
		// directly and to return "" to the page.
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		WebViewActivity a = open("扫码", "", "", "", "");
		assertEquals("", js(wv(a), "APP_GetData", "CallBack_ScanQRCode"));
		// The scan request. Its intent builds the CaptureActivity and is used again to route
		// results back to the page activity.
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The album button of the scanner asks for a picture. The test answers it with a QR image
		// it makes itself.
		capture.findViewById(com.github.pelvivan.zxingsimplify.R.id.ll_album).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(capture).getNextStartedActivityForResult();
		BitMatrix m = new QRCodeWriter().encode("ORDER-2024-001", BarcodeFormat.QR_CODE, 300, 300);
		Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		// Paints each module of the 300x300 matrix black (opaque 0xff000000) when set and white
		// otherwise, so the decoder reads a plain QR image.
		for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) qr.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
		File f = new File(app().getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			qr.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(capture).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		assertTrue(capture.isFinishing());
		// Forwards the scanner's own result code and intent, as the system would after the scanner
		// finishes.
		shadowOf(a).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		assertEquals("javascript:CallBack_ScanQRCode('ORDER-2024-001')", url(wv(a)));
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("barCode", "It's 100%"));
		// The code is expected to be escaped for the javascript: URL. For "It's 100%" the quote
		// becomes \' and the percent sign becomes \x25, giving 'It\'s 100\x25'.
		assertEquals("javascript:CallBack_ScanQRCode('It\\'s 100\\x25')", url(wv(a)));
		shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
		js(wv(a), "APP_GetData", "CallBack_ScanQRCode");
		// With the permission denied, the page call is expected to request the camera permission
		// instead of opening the scanner.
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
		// The test answers that request with code 1 and a denied result, and expects a toast
		// saying scanning is not possible.
		a.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("设置权限失败，无法扫码！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileChooserHandsThePickedPictureToThePage() {
		WebViewActivity a = open("上传", "", "", "", "");
		List<String> got = new ArrayList<String>();
		for (int k = 0; k < 2; k++) {
			// The callback records the first picked URI as a string, or null when the chooser
			// hands back no result.
			shadowOf(wv(a)).getWebChromeClient().onShowFileChooser(wv(a), v -> got.add(v == null ? null : v[0].toString()), null);
			ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
			assertEquals("image/*", ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
			shadowOf(a).receiveResult(chooser.intent, k == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent().setData(Uri.parse("content://media/7")));
		}
		assertEquals(Arrays.asList("content://media/7", null), got);
	}
}
