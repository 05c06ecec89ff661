/*
 * Tests paging in the circle and Q&A lists. It covers appending the next page at the end of a
 * list, pull-down reload of page 1, the timed last-page tip when a next page comes back empty,
 * emptying a list when its class finds nothing, and the no-data view on an empty first page.
 * Ui.dragToEnd and Ui.pullDown send real touch drags and frames, so loads start as they would for
 * a user.
 */
package com.jp.n7.circle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.DataCircleListFragmentV2;
import com.jp.n7.activity_fragment.DataQAListFragmentV2;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.model.CircleData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ListPagingTest {

	@Test
	public void reachingTheEndAppendsTheNextPageAndPullingDownReloadsTheFirst() {
		ListView list = Ui.list(Ui.page(Ui.circleTab(), 0));
		Object first = list.getItemAtPosition(0);
		Ui.dragToEnd(list);
		// Class 10's second page adds three rows (10 + 3 = 13), and the old first row keeps its
		// place.
		AppTestSupport.waitFor("page 2 appended", () -> list.getCount() == 13);
		assertEquals(first, list.getItemAtPosition(0));
		assertEquals("1001", ((CircleData) list.getItemAtPosition(12)).getDataID());

		Ui.pullDown(list);
		// A refresh replaces the list rather than appending, so it drops back to 10 with 1013 on
		// top.
		AppTestSupport.waitFor("page 1 again", () -> list.getCount() == 10);
		assertEquals("1013", ((CircleData) list.getItemAtPosition(0)).getDataID());
	}

	@Test
	public void anEmptyNextPageStopsLoadingAndShowsTheLastPageTipFor3s() {
		MainTabActivity a = Ui.circleTab();
		Ui.pick(a, 3, 0); // 账户问题: 11 questions
		AppTestSupport.waitFor("page 1", () -> Ui.rows(Ui.page(a, 3)) == 10);
		ListView list = Ui.list(Ui.page(a, 3));
		View tip = Ui.page(a, 3).getView().findViewById(R.id.tv_lastpage);
		Ui.dragToEnd(list);
		// Eleven questions leave one row for page 2.
		AppTestSupport.waitFor("page 2", () -> list.getCount() == 11);
		Ui.dragToEnd(list);
		// The third page is empty, so the tip shows.
		AppTestSupport.waitFor("the last-page tip", () -> tip.getVisibility() == View.VISIBLE);
		// The reply came during the last drag's frames (200 ms at most).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2700));
		assertEquals(View.VISIBLE, tip.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(View.GONE, tip.getVisibility());

		Ui.dragToEnd(list);
		// The wait uses real time because loads do not run on the idled looper; after the empty
		// page, no further load may start or show the tip.
		long end = System.currentTimeMillis() + 500;
		AppTestSupport.waitFor("a while", () -> System.currentTimeMillis() > end);
		assertEquals(View.GONE, tip.getVisibility());
		assertEquals(11, list.getCount());
	}

	@Test
	public void aClassSwitchThatFindsNothingEmptiesTheList() {
		MainTabActivity a = Ui.circleTab();
		Ui.pick(a, 3, 1);
		AppTestSupport.waitFor("both pages", () -> Ui.rows(Ui.page(a, 3)) == 3 && Ui.rows(Ui.page(a, 2)) > 0);
		((DataQAListFragmentV2) Ui.page(a, 3)).setClassID("99");
		((DataCircleListFragmentV2) Ui.page(a, 2)).setClassID("99");
		// setClassID alone reloads each page; class 99 finds nothing, so both lists drop to 0 rows
		// and not -1, since their views remain.
		AppTestSupport.waitFor("both lists empty", () -> Ui.rows(Ui.page(a, 3)) == 0 && Ui.rows(Ui.page(a, 2)) == 0);
	}

	@Test
	public void anEmptyFirstPageShowsTheNoDataView() {
		AppTestSupport.host();
		// A key extra alone makes FragmentActivity run a search; this key matches nothing.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("key", "没有这个词");
		FragmentActivity f = Robolectric.buildActivity(FragmentActivity.class, i).setup().get();
		AppTestSupport.waitFor("the no-data view", () -> f.findViewById(R.id.rl_nodata).getVisibility() == View.VISIBLE);
		// The no-data view shows, and the list stays empty.
		assertEquals(0, ((ListView) f.findViewById(R.id.lvBaseList)).getCount());
	}
}
