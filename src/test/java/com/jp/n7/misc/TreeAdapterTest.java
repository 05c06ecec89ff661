/*
 * Feeds RecyclerAdapter a flat list of LibClass rows linked by SuperClass ids and shows it in a
 * one-column RecyclerView inside a bare Activity. It then clicks rows to check expanding,
 * collapsing and the screen each leaf opens. add() builds the flat list, rows() reads the visible
 * rows as text, and click() finds a row by its text and clicks it.
 */
package com.jp.n7.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.widget.TextView;

import com.jp.n7.R;
import com.jp.n7.activity_fragment.DataSearchActivity;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.model.LibClass;
import com.jp.n7.tree.adapter.RecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The knowledge tree adapter in a RecyclerView, fed the server's classes as a flat list. */
@RunWith(RobolectricTestRunner.class)
public class TreeAdapterTest {
	private final List<LibClass> classes = new ArrayList<>();
	private RecyclerView rv;

	/**
	 * In this data subCnt equals each class's number of direct children, and the rows with 0 are
	 * the ones that open a screen when clicked.
	 */
	private void add(String id, String sup, String catg, String title, int depth, int subCnt) {
		LibClass c = new LibClass();
		c.setClassID(id);
		c.setSuperClass(sup);
		c.setClassCatg(catg);
		c.setTitle(title);
		c.setDepth(depth);
		c.setSubCnt(subCnt);
		classes.add(c);
	}

	// the rows shown, header as "#"
	private String rows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = rv.getChildAt(i).findViewById(R.id.tv_text);
			// The header row has no tv_text, so it reads as "#"; rows are joined by commas with
			// none after the last.
			sb.append(tv == null ? "#" : tv.getText()).append(i < rv.getChildCount() - 1 ? "," : "");
		}
		return sb.toString();
	}

	private void click(String row) {
		for (int i = 0; i < rv.getChildCount(); i++) {
			TextView tv = rv.getChildAt(i).findViewById(R.id.tv_text);
			// Clicks the first row whose text matches exactly.
			if (tv != null && tv.getText().toString().equals(row)) {
				rv.getChildAt(i).performClick();
				return;
			}
		}
		// The message includes the current rows, so a missing row shows what was on screen.
		throw new AssertionError("no row " + row + " in " + rows());
	}

	@Test
	public void expandsCollapsesAndOpensClasses() {
		add("10", "0", "A", "热门素材", 1, 0);
		add("30", "0", "A", "活动素材", 1, 2);
		add("31", "30", "A", "线上活动", 2, 2);
		add("311", "31", "A", "直播", 3, 0);
		add("312", "31", "A", "社群", 3, 0);
		add("32", "30", "A", "线下活动", 2, 0);
		add("40", "0", "B", "常见问答", 1, 1);
		add("41", "40", "B", "账户问题", 2, 0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		rv = new RecyclerView(activity);
		// A single-column staggered grid lays rows out one per line, like a list.
		rv.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		activity.setContentView(rv);
		RecyclerAdapter adapter = new RecyclerAdapter(activity);
		rv.setAdapter(adapter);
		// Setting the list alone shows only the header; the top-level rows appear only after
		// addAll.
		adapter.setListLibClass(classes);
		assertEquals("#", rows());

		// getChildrenByPath("0", 0) gives the classes whose SuperClass is "0", here the three
		// depth-1 rows, and addAll inserts them at position 1, after the header.
		adapter.addAll(adapter.getChildrenByPath("0", 0), 1);
		assertEquals("#,热门素材,活动素材,常见问答", rows());
		click("活动素材");
		assertEquals("#,热门素材,活动素材,线上活动,线下活动,常见问答", rows());
		click("线上活动");
		assertEquals("#,热门素材,活动素材,线上活动,直播,社群,线下活动,常见问答", rows());
		// Collapsing 活动素材 also hides its grandchildren; expanding it again shows only its direct
		// children, with 线上活动 closed.
		click("活动素材");
		assertEquals("#,热门素材,活动素材,常见问答", rows());
		click("活动素材");
		assertEquals("#,热门素材,活动素材,线上活动,线下活动,常见问答", rows());

		click("线下活动");
		// Here the leaf under category A gets pageIndex 0 and the leaf under B gets 1, each with
		// its ClassID.
		Intent a = shadowOf(activity).getNextStartedActivity();
		assertEquals(FragmentActivity.class.getName(), a.getComponent().getClassName());
		assertEquals(0, a.getIntExtra("pageIndex", -1));
		assertEquals("32", a.getStringExtra("ClassID"));
		click("常见问答");
		click("账户问题");
		Intent b = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, b.getIntExtra("pageIndex", -1));
		assertEquals("账户问题", b.getStringExtra("title"));
		assertEquals("41", b.getStringExtra("ClassID"));

		// The search box is in the header row at child 0 and opens DataSearchActivity.
		rv.getChildAt(0).findViewById(R.id.ll_search).performClick();
		assertEquals(DataSearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
