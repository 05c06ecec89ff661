package com.jp.n7.circle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.application.JPApplication;

import java.lang.reflect.Method;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import zuo.biao.library.util.TimeUtil;

/** Drives the data circle screens as a user does: taps, drags, and the display's frames. */
final class Ui {
	private Ui() {
	}

	/** Logged in as test/123456, stored the way LoginActivity stores it. */
	static JPApplication login() {
		JPApplication app = (JPApplication) RuntimeEnvironment.getApplication();
		app.setUid("test");
		app.setPwd("123456");
		app.setTs(TimeUtil.getTS());
		AppTestSupport.host();
		return app;
	}

	/** MainTabActivity on its 资料圈 tab, the class tabs and the first page loaded. */
	static MainTabActivity circleTab() {
		login();
		MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ViewGroup menu = a.findViewById(R.id.ll_menu);
		AppTestSupport.waitFor("the menu", () -> menu.getChildCount() == 5);
		menu.getChildAt(2).performClick();
		AppTestSupport.waitFor("the class tabs", () -> a.findViewById(R.id.tabs) != null && tabs(a).getChildCount() == 4);
		AppTestSupport.waitFor("the first page", () -> rows(page(a, 0)) == 10);
		return a;
	}

	static ViewGroup tabs(Activity a) {
		return (ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0);
	}

	static TextView tabPart(Activity a, int tab, int part) {
		return (TextView) ((ViewGroup) tabs(a).getChildAt(tab)).getChildAt(part);
	}

	/** The pager's page at position, as FragmentPagerAdapter tags it. */
	static Fragment page(android.support.v4.app.FragmentActivity a, int position) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lvBaseList);
	}

	static int rows(Fragment f) {
		return f == null || f.getView() == null ? -1 : list(f).getCount();
	}

	static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	static String clip() {
		return String.valueOf(RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getText());
	}

	/** Lets the display draw frames for a second, so scrolls and page changes settle. */
	static void frames(Activity a) {
		frames(a.getWindow().getDecorView(), 10);
	}

	static void frames(View v, int count) {
		View root = v.getRootView();
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(canvas);
		}
	}

	/** A finger on the screen puts the window in touch mode, as the window's input stage does. */
	static void touchMode(View v) {
		try {
			Method m = ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
			m.setAccessible(true);
			m.invoke(v.getViewRootImpl(), true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** A finger drag on v, in its own coordinates. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		touchMode(v);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Swipes the pager one page on. */
	static void swipeLeft(Activity a, View pager) {
		drag(pager, pager.getWidth() - 10, 100, 10, 100);
		frames(a);
	}

	/** Drags the list up (on its refresh layout) until its last row shows or more rows came. */
	static void dragToEnd(ListView list) {
		View layout = (View) list.getParent();
		int rows = list.getCount();
		do {
			drag(layout, 100, list.getHeight() - 10, 100, 10);
			frames(list, 2);
		} while (list.getCount() == rows && list.getLastVisiblePosition() < rows - 1);
	}

	/** Drags the list down until it is at the top, then pulls it down once more. */
	static void pullDown(ListView list) {
		View layout = (View) list.getParent();
		while (list.canScrollList(-1)) drag(layout, 100, 10, 100, list.getHeight() - 10);
		drag(layout, 100, 10, 100, list.getHeight() - 10);
	}
}
