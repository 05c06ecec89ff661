package com.jp.n7.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** Drives pages the way they do (the "Android" bridge) and plays the WeChat app. */
final class Web {
	static final String WWW = "http://127.0.0.1:18080/www/";
	/**
	 * Written into WeChat's metadata by installWeChat. Pay intents must target this class.
	 */
	static final String WX_PAY_ENTRY = "com.tencent.mm.ui.PayEntry";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The main screen with its menu from the server (storage permission granted earlier). */
	static MainTabActivity main() {
		AppTestSupport.host();
		// Granted before setup so the main screen does not stop to ask.
		shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// Five tabs means the menu has arrived from the server.
		AppTestSupport.waitFor("menu", () -> ((ViewGroup) a.findViewById(R.id.ll_menu)).getChildCount() == 5);
		return a;
	}

	/** Clicks the bottom tab; the page shown. */
	static WebView tab(MainTabActivity a, int position) {
		((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(position).performClick();
		AppTestSupport.waitFor("tab " + position, () -> a.getCurrentPosition() == position);
		ViewGroup pages = a.findViewById(R.id.flMainTabFragmentContainer);
		// The visible page is the current tab.
		for (int i = 0; ; i++) if (pages.getChildAt(i).getVisibility() == View.VISIBLE) return pages.getChildAt(i).findViewById(R.id.wvWebView);
	}

	static String url(WebView wv) {
		return shadowOf(wv).getLastLoadedUrl();
	}

	/** Calls the page bridge's method, as page script does: Android.name(args). */
	static Object js(WebView wv, String name, Object... args) {
		// Page script reaches the bridge under the name "Android".
		Object bridge = shadowOf(wv).getJavascriptInterface("Android");
		try {
			// Takes the first method with this name and ignores overloads, so args must match its
			// parameters.
			for (Method m : bridge.getClass().getDeclaredMethods()) {
				if (m.getName().equals(name)) {
					m.setAccessible(true);
					return m.invoke(bridge, args);
				}
			}
		} catch (Exception e) {
			// Reflection failures fail the test instead of being swallowed.
			throw new AssertionError(e);
		}
		throw new AssertionError("no bridge method " + name);
	}

	/** Calls the bridge from a thread of its own, as the engine's bridge thread does. */
	static void jsOffMain(WebView wv, String name, Object... args) throws InterruptedException {
		Thread t = new Thread(() -> js(wv, name, args));
		t.start();
		// Joins before idling, so whatever the bridge posted to the main thread runs here.
		t.join();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** All text a dialog shows. */
	static String texts(Dialog d) {
		StringBuilder sb = new StringBuilder();
		collect(d.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Installs a WeChat app carrying the signature the SDK checks, and trusts the sign-in service's certificate. */
	static void installWeChat() throws Exception {
		// Reads the signature the SDK compares against, so the installed package passes its check.
		Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		f.setAccessible(true);
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.signatures = new Signature[] {new Signature((String) f.get(null))};
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		wx.applicationInfo.metaData = new Bundle();
		wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX_PAY_ENTRY);
		shadowOf(app().getPackageManager()).installPackage(wx);
		// WeChat's service on port 443.
		AppTestSupport.server().startWeChat(443);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/server/wechat.p12")) {
			ks.load(in, "stubserver".toCharArray());
		}
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, tmf.getTrustManagers(), null);
		// Replaces the default socket factory for the whole process, so every later
		// HttpsURLConnection trusts only this keystore.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	/** What the app last sent to WeChat (started intent), or null. */
	static Intent sentToWeChat() {
		// Drains started intents. Those not aimed at com.tencent.mm are discarded.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
			if (i.getComponent() != null && "com.tencent.mm".equals(i.getComponent().getPackageName())) return i;
		}
		return null;
	}

	/** WeChat answers through the SDK's channel, to the app's entry activity of that name; returns the intent it started. */
	static Intent answer(String entry, BaseResp resp) {
		// The message must appear to come from WeChat's package.
		Context weChat = new ContextWrapper(app()) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}
		};
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "com.jp.n7";
		args.targetClassName = "com.jp.n7.wxapi." + entry;
		args.content = "weixin://sendresp";
		args.bundle = new Bundle();
		resp.toBundle(args.bundle);
		// The token key the SDK expects on answers from WeChat.
		args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.send(weChat, args);
		// send starts the entry activity. The intent it started is returned so the test can build
		// that activity.
		return shadowOf(app()).getNextStartedActivity();
	}
}
