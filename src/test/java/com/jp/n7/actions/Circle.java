package com.jp.n7.actions;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.CircleData;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.utils.ILog;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;
import zuo.biao.library.util.TimeUtil;

/** The circle list as the app hosts it (FragmentActivity, pageIndex 0), its rows, dialogs and WeChat. */
public final class Circle {
	final FragmentActivity activity;
	final ListView list;

	/** Opens the list of a class after logging in as test/123456 the way LoginActivity stores it. */
	Circle(String classId) {
		// The login must be stored before the activity is built, because the list request uses it.
		JPApplication app = (JPApplication) RuntimeEnvironment.getApplication();
		app.setUid("test");
		app.setPwd("123456");
		app.setTs(TimeUtil.getTS());
		// Must run before the activity is built, so binding and the list request find the server.
		AppTestSupport.host();
		// ClassID selects the class whose posts load; "MY" selects the user's own posts.
		Intent i = new Intent(app, FragmentActivity.class).putExtra("pageIndex", 0).putExtra("ClassID", classId);
		activity = Robolectric.buildActivity(FragmentActivity.class, i).setup().get();
		list = activity.findViewById(R.id.lvBaseList);
		// Rows arrive asynchronously from the server.
		AppTestSupport.waitFor("the list", () -> list.getChildCount() > 0);
	}

	int position(String dataId) {
		// Returns the first matching position. Throws instead of returning -1, so callers never
		// index with a bad position.
		for (int i = 0; i < list.getCount(); i++) if (data(i).getDataID().equals(dataId)) return i;
		throw new AssertionError("no row " + dataId);
	}

	CircleData data(int position) {
		return (CircleData) list.getAdapter().getItem(position);
	}

	/** Scrolls the row of post dataId on screen and returns its view. */
	View row(String dataId) {
		int p = position(dataId);
		// setSelection only takes effect on the next layout, hence the wait.
		list.setSelection(p);
		AppTestSupport.waitFor("row " + dataId, () -> p >= list.getFirstVisiblePosition() && p <= list.getLastVisiblePosition());
		// A ListView keeps children only for visible rows, indexed from the first visible
		// position.
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	String text(String dataId, int id) {
		return ((TextView) row(dataId).findViewById(id)).getText().toString();
	}

	void click(String dataId, int id) {
		row(dataId).findViewById(id).performClick();
	}

	static List<JSONObject> logs() {
		StubServer s = AppTestSupport.server();
		// Server threads append to logs while holding the server's lock, so the copy is taken
		// under that lock.
		synchronized (s) {
			return new ArrayList<>(s.logs);
		}
	}

	/** The TextView under root showing text, or null. */
	static TextView textView(View root, String text) {
		// Depth-first; matches only the whole text, exactly.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView t = textView(((ViewGroup) root).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** The dialog on screen showing text, or null. */
	static Dialog dialog(String text) {
		// Only the latest dialog is checked; an older one still showing gives null.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && textView(d.getWindow().getDecorView(), text) != null ? d : null;
	}

	/** WeChat as the tests see it (set on WxUtil.api): installed or not, and the requests it was sent. */
	public static class WeChat implements IWXAPI {
		final boolean installed;
		public final List<SendMessageToWX.Req> sent = new ArrayList<>();

		public WeChat(boolean installed) {
			this.installed = installed;
		}

		@Override public boolean isWXAppInstalled() { return installed; }
		/** Keeps what the real SDK would send on (it drops requests whose checkArgs fails). */
		@Override public boolean sendReq(BaseReq req) { return req.checkArgs() && sent.add((SendMessageToWX.Req) req); }
		@Override public boolean registerApp(String s) { return true; }
		@Override public boolean registerApp(String s, long l) { return true; }
		@Override public void unregisterApp() { }
		/**
		 * Never delivers callbacks to the handler.
		 */
		@Override public boolean handleIntent(Intent intent, IWXAPIEventHandler h) { return false; }
		/**
		 * Nonzero only when installed.
		 */
		@Override public int getWXAppSupportAPI() { return installed ? 0x27000D00 : 0; }
		@Override public boolean openWXApp() { return installed; }
		@Override public boolean sendResp(BaseResp resp) { return false; }
		@Override public void detach() { }
		@Override public void setLogImpl(ILog log) { }
	}
}
