/*
 * Sends push broadcasts with the app's package as category and reads what the receiver logs under
 * tag JIGUANG-Example. push() clears the log, sends, idles the main looper so the receiver runs,
 * and returns that tag's lines joined by newlines. Further tests check that an opened notification
 * starts MainTabActivity, that an intent without extras produces nothing, and that WeChat's
 * refresh broadcast replaces WxUtil.api.
 */
package com.jp.n7.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jp.n7.Constants;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.util.WxUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Push broadcasts reach MyReceiver and WeChat's refresh reaches AppRegister through the manifest, as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
	private static final String P = "cn.jpush.android.";
	private final Application app = RuntimeEnvironment.getApplication();

	private String push(Intent intent) {
		// Cleared first so each call returns only the lines from this broadcast.
		ShadowLog.clear();
		app.sendBroadcast(intent.addCategory("com.jp.n7"));
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JIGUANG-Example")) sb.append(item.msg).append('\n');
		return sb.toString();
	}

	private static Intent action(String name) {
		return new Intent(P + "intent." + name);
	}

	@Test
	public void logsEveryPushActionWithItsExtras() {
		// Exactly one receiver in this package answers the CONNECTION action.
		assertEquals(1, app.getPackageManager().queryBroadcastReceivers(action("CONNECTION").setPackage("com.jp.n7"), 0).size());
		String log = push(action("REGISTRATION").putExtra(P + "REGISTRATION_ID", "reg-1"));
		// The receiver first logs the action, then one key/value line for each extra.
		assertTrue(log, log.contains("onReceive - " + P + "intent.REGISTRATION, extras: \nkey:" + P + "REGISTRATION_ID, value:reg-1"));
		assertTrue(log, log.contains("接收Registration Id : reg-1"));
		log = push(action("MESSAGE_RECEIVED").putExtra(P + "MESSAGE", "hello"));
		assertTrue(log, log.contains("自定义消息: hello"));
		log = push(action("NOTIFICATION_RECEIVED").putExtra(P + "NOTIFICATION_ID", 7).putExtra(P + "EXTRA", "{\"DataID\":\"1001\",\"type\":\"A\"}"));
		assertTrue(log, log.contains("key:" + P + "NOTIFICATION_ID, value:7"));
		// A JSON EXTRA is logged one field per line as "[key - value]" instead of as the raw
		// string.
		assertTrue(log, log.contains("key:" + P + "EXTRA, value: [DataID - 1001]\nkey:" + P + "EXTRA, value: [type - A]"));
		assertTrue(log, log.contains("通知的ID: 7"));
		log = push(action("ACTION_RICHPUSH_CALLBACK").putExtra(P + "EXTRA", "not json").putExtra("k", "v"));
		// A non-JSON EXTRA only logs the parse error; the other extras and the rich-push callback
		// line are still logged.
		assertTrue(log, log.contains("Get message extra JSON error!") && log.contains("key:k, value:v") && log.contains("RICH PUSH CALLBACK: not json"));
		log = push(action("CONNECTION").putExtra(P + "CONNECTION_CHANGE", true));
		assertTrue(log, log.contains("key:" + P + "CONNECTION_CHANGE, value:true"));
		assertTrue(log, log.contains("connected state change to true"));
	}

	@Test
	public void openedNotificationStartsTheMainScreenWithItsExtras() {
		// Opening a notification starts the main screen with the push extras copied onto its
		// intent.
		push(action("NOTIFICATION_OPENED").putExtra(P + "EXTRA", "{\"url\":\"http://x/y\"}").putExtra(P + "NOTIFICATION_ID", 3));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("{\"url\":\"http://x/y\"}", started.getStringExtra(P + "EXTRA"));
		assertEquals(3, started.getIntExtra(P + "NOTIFICATION_ID", 0));
		// NEW_TASK is required when starting an activity from a non-activity context such as a
		// receiver; exactly these two flags are set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());
	}

	@Test
	public void broadcastWithoutExtrasIsSwallowed() {
		// Without extras nothing is logged, not even the action line, and no activity is started.
		assertEquals("", push(action("NOTIFICATION_OPENED")));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void wechatRefreshSetsTheApiAndRegistersTheApp() {
		// Kept so the test can show the broadcast put a new instance in place.
		IWXAPI before = WxUtil.api;
		ShadowLog.clear();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(WxUtil.api);
		assertNotSame(before, WxUtil.api);
		String log = "";
		// Logs from all tags are read, since the SDK logs under its own tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) log += item.msg + "\n";
		// no WeChat here: the SDK takes the app id and tries to register it
		assertTrue(log, log.contains("appId = " + Constants.APP_ID) && log.contains("register app"));
	}
}
