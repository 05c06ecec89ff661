package com.jp.n7.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import org.robolectric.android.controller.ActivityController;

/** Drives the data circle screens as a user does: taps, drags, and the display's frames. */
final class Ui {

	/** MainTabActivity, logged in as LoginActivity stores it, on its 资料圈 tab with the first page loaded. */
	static MainTabActivity circleTab() {
		return circleTab(Robolectric.buildActivity(MainTabActivity.class));
	}

	static MainTabActivity circleTab(ActivityController<MainTabActivity> screen) {
		JPApplication app = (JPApplication) RuntimeEnvironment.getApplication();
		// These values are stored the way LoginActivity stores them.
		app.setUid("test");
		app.setPwd("123456");
		app.setTs(String.valueOf(System.currentTimeMillis()));
		AppTestSupport.host();
		MainTabActivity a = screen.setup().get();
		ViewGroup menu = a.findViewById(R.id.ll_menu);
		// The menu has 5 entries, and entry 2 opens the 资料圈 tab.
		AppTestSupport.waitFor("the menu", () -> menu.getChildCount() == 5);
		menu.getChildAt(2).performClick();
		AppTestSupport.waitFor("the first page", () -> rows(page(a, 0)) == 10);
		return a;
	}

	static View tab(FragmentActivity a, int tab) {
		// The tab strip's first child holds the tab views in order.
		return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(tab);
	}

	/** Part 0 of a tab is its title, part 1 its arrow. */
	static TextView tabPart(FragmentActivity a, int tab, int part) {
		return (TextView) ((ViewGroup) tab(a, tab)).getChildAt(part);
	}

	/** Taps a level-2 tab and picks item of its single list. */
	static void pick(FragmentActivity a, int tab, int item) {
		tab(a, tab).performClick();
		ListView items = (ListView) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.expandTabView)).getChildAt(0)).getChildAt(0);
		// Waiting until the row at item exists as a view, since it is tapped next.
		AppTestSupport.waitFor("the sub classes", () -> items.getChildCount() > item);
		items.getChildAt(item).performClick();
		frames(a.findViewById(R.id.pager), 10);
	}

	/** The pager's page at position, as FragmentPagerAdapter tags it. */
	static Fragment page(FragmentActivity a, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and the
		// item id is the position here.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static ListView list(Fragment f) {
		return (ListView) f.getView().findViewById(R.id.lvBaseList);
	}

	static int rows(Fragment f) {
		// -1 while the page or its view does not exist yet, so a wait for 0 rows cannot pass
		// early.
		return f == null || f.getView() == null ? -1 : list(f).getCount();
	}

	static String text(ListView list, int position, int id) {
		// getChildAt counts only visible rows, so the position is shifted by the first visible
		// one. The row must be on screen.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	static String clip() {
		// When the clipboard is empty this gives the string "null".
		return String.valueOf(RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class).getText());
	}

	/** Long-presses the text twice (the label is placed once it has a size): the label shows centred above it. */
	static void assertLabelAbove(TextView text, TextView label) {
		text.performLongClick();
		frames(text, 1);
		text.performLongClick();
		frames(text, 1);
		int[] at = new int[2];
		text.getLocationInWindow(at);
		assertEquals(View.VISIBLE, label.getVisibility());
		// A tolerance of 1 covers rounding when halving odd widths.
		assertEquals(text.getResources().getDisplayMetrics().widthPixels / 2, (label.getLeft() + label.getRight()) / 2, 1);
		// The label's bottom must be at or above the text's top in the window.
		assertTrue(label.getBottom() <= at[1]);
	}

	/** Lets the display draw count frames, 100 ms apart, so scrolls and page changes settle. */
	static void frames(View v, int count) {
		View root = v.getRootView();
		// The root must already be laid out: a bitmap of width or height 0 makes createBitmap
		// throw.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < count; i++) {
			// Each frame advances the clock 100 ms and then draws, so scrolls and animations move
			// on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			root.draw(canvas);
		}
	}

	/** A finger drag on v, in its own coordinates; like real input it puts the window in touch mode. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		try {
			// ensureTouchMode is hidden, so it is reached by reflection, and a missing method
			// fails the test.
			Method m = ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
			m.setAccessible(true);
			m.invoke(v.getViewRootImpl(), true);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves, 16 ms apart, cover equal steps. For example, a drag from y 990 to 10
			// moves 98 px per step.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the list up (on its refresh layout) until its last row shows or more rows came. */
	static void dragToEnd(ListView list) {
		int rows = list.getCount();
		do {
			// The drag goes to the list's parent refresh layout, which handles the gesture before
			// the list.
			drag((View) list.getParent(), 100, list.getHeight() - 10, 100, 10);
			frames(list, 2);
		} while (list.getCount() == rows && list.getLastVisiblePosition() < rows - 1);
	}

	/** Drags the list down until it is at the top, then pulls it down once more. */
	static void pullDown(ListView list) {
		View layout = (View) list.getParent();
		while (list.canScrollList(-1)) drag(layout, 100, 10, 100, list.getHeight() - 10);
		// This extra drag at the top is the pull that starts the reload.
		drag(layout, 100, 10, 100, list.getHeight() - 10);
	}
}
