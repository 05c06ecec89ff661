/*
 * Tests the 资料圈 tab of MainTabActivity. It covers the library classes shown as pager tabs, the
 * level-2 and level-3 drop-down menus that change a page's class, rebuilding after a menu reload
 * or a recreation, the search and post buttons, and the long-press copy label. Every test starts
 * from Ui.circleTab, which logs in, opens the tab and waits for ten rows on page 0. Pages are
 * found by the pager's fragment tag, so a page not built yet, or dropped, makes Ui.rows return -1.
 * That lets waitFor cover both building and loading. Class IDs are read back from the fragments to
 * prove which class each page loads.
 */
package com.jp.n7.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.DataCircleListFragmentV2;
import com.jp.n7.activity_fragment.DataQAListFragmentV2;
import com.jp.n7.activity_fragment.DataSearchActivity;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.model.CircleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CircleScreenTest {

	/**
	 * Casts to DataCircleListFragmentV2, so it suits only the circle pages 0 to 2; page 3 holds a
	 * DataQAListFragmentV2.
	 */
	private static String classOf(MainTabActivity a, int page) {
		return ((DataCircleListFragmentV2) Ui.page(a, page)).getClassID();
	}

	@Test
	public void eachLibraryClassIsATabWithItsOwnPage() {
		MainTabActivity a = Ui.circleTab();
		String titles = "";
		// Each title is followed by a space, hence the trailing space in the expected string.
		for (int i = 0; i < 4; i++) titles += Ui.tabPart(a, i, 0).getText() + " ";
		assertEquals("热门素材 产品素材 活动素材 常见问答 ", titles);
		assertEquals("10", classOf(a, 0));
		assertEquals("20", classOf(a, 1));

		ViewPager pager = a.findViewById(R.id.pager);
		// Three right-to-left swipes, each followed by ten 100 ms frames so the pager settles,
		// move from page 0 to page 3 and build pages 2 and 3 on the way.
		for (int i = 0; i < 3; i++) {
			Ui.drag(pager, pager.getWidth() - 10, 100, 10, 100);
			Ui.frames(pager, 10);
		}
		assertEquals(3, pager.getCurrentItem());
		// The selected tab's title turns material_red and its arrow (part 1) shows.
		assertEquals(a.getResources().getColor(R.color.material_red), Ui.tabPart(a, 3, 0).getCurrentTextColor());
		assertEquals(View.VISIBLE, Ui.tabPart(a, 3, 1).getVisibility());
		assertEquals("30", classOf(a, 2));
		DataQAListFragmentV2 qa = (DataQAListFragmentV2) Ui.page(a, 3);
		assertEquals("40", qa.getClassID());
		// Ui.rows returns -1 while the Q&A page has no view, so this wait covers both its creation
		// and its first load.
		AppTestSupport.waitFor("the first Q&A page", () -> Ui.rows(qa) == 10);

		// A level-1 tab only selects its page; the page the pager dropped is built anew.
		Ui.tab(a, 0).performClick();
		// The frames let the pager settle back on page 0.
		Ui.frames(pager, 10);
		assertEquals(0, pager.getCurrentItem());
		// The menu must stay hidden because tab 0 only selects its page.
		assertEquals(View.GONE, a.findViewById(R.id.expandTabView).getVisibility());
		AppTestSupport.waitFor("the first page again", () -> Ui.rows(Ui.page(a, 0)) == 10);
	}

	@Test
	public void levelTwoTabTogglesASingleListAndAPickReloadsItsPage() {
		MainTabActivity a = Ui.circleTab();
		View menu = a.findViewById(R.id.expandTabView);
		TextView arrow = Ui.tabPart(a, 1, 1);
		// The first tap opens the menu and turns the arrow to 180 degrees; the second closes it
		// and makes the arrow INVISIBLE, so it still keeps its space.
		Ui.tab(a, 1).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertEquals(180f, arrow.getRotation(), 0f);
		// A level-2 menu holds one ListView as the first child of its first child, the same path
		// Ui.pick walks.
		ListView items = (ListView) ((ViewGroup) ((ViewGroup) menu).getChildAt(0)).getChildAt(0);
		AppTestSupport.waitFor("the sub classes", () -> items.getChildCount() == 2);
		assertEquals("护肤", Ui.text(items, 0, R.id.item_textView_popItem));
		assertEquals(View.VISIBLE, items.getChildAt(1).findViewById(R.id.item_image).getVisibility());
		Ui.tab(a, 1).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.INVISIBLE, arrow.getVisibility());

		// Picking item 1 closes the menu, turns the arrow back to 0 but leaves it visible, keeps
		// the pager on page 1 and changes that page's class from 20 to 22.
		Ui.pick(a, 1, 1);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(0f, arrow.getRotation(), 0f);
		assertEquals(View.VISIBLE, arrow.getVisibility());
		assertEquals("22", classOf(a, 1));
		AppTestSupport.waitFor("the 彩妆 posts", () -> Ui.rows(Ui.page(a, 1)) == 2);
	}

	@Test
	public void levelThreeTabPicksAChildOrAParentWithoutChildren() {
		MainTabActivity a = Ui.circleTab();
		View menu = a.findViewById(R.id.expandTabView);
		// Tab 2 shows two lists: parents in view_listView_main and children in
		// view_listView_child, two rows each here.
		Ui.tab(a, 2).performClick();
		ListView parents = menu.findViewById(R.id.view_listView_main);
		ListView children = menu.findViewById(R.id.view_listView_child);
		AppTestSupport.waitFor("both lists", () -> parents.getChildCount() == 2 && children.getChildCount() == 2);
		assertEquals("线下活动", Ui.text(parents, 1, R.id.item_textView_popItem));
		assertEquals("社群", Ui.text(children, 1, R.id.item_textView_popItem));

		// The page is not built yet: the pager builds it with the picked class.
		children.getChildAt(1).performClick();
		// The frames let the pager settle on page 2 and build it with class 312.
		Ui.frames(menu, 10);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("312", classOf(a, 2));
		AppTestSupport.waitFor("the 社群 post", () -> Ui.rows(Ui.page(a, 2)) == 1);

		Ui.tab(a, 2).performClick();
		// A tap on parent 1 alone closes the menu and sets class 32 on the page, with no child
		// picked.
		parents.getChildAt(1).performClick();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals("32", classOf(a, 2));
		AppTestSupport.waitFor("the 线下活动 posts", () -> Ui.rows(Ui.page(a, 2)) == 2);
	}

	@Test
	public void aReloadedMenuBuildsTheCirclePagesAnew() {
		MainTabActivity a = Ui.circleTab();
		a.sendViewCommand(100); // a page asks to reload the menu
		// splash_loading_item hides once the reloaded menu has arrived.
		AppTestSupport.waitFor("the menu again", () -> a.findViewById(R.id.splash_loading_item).getVisibility() == View.GONE);
		((ViewGroup) a.findViewById(R.id.ll_menu)).getChildAt(2).performClick();
		// The tab is tapped again as circleTab did; the rebuilt page 0 must load, and a pick must
		// still reach the new page 1.
		AppTestSupport.waitFor("the first page", () -> Ui.rows(Ui.page(a, 0)) == 10);
		Ui.pick(a, 1, 1);
		assertEquals("22", classOf(a, 1));
		AppTestSupport.waitFor("the 彩妆 posts", () -> Ui.rows(Ui.page(a, 1)) == 2);
	}

	@Test
	public void theSystemRecreatesTheScreenWithItsPages() {
		// The controller is kept so recreate() can be called on it; circleTab(screen) runs setup
		// on this same controller.
		ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class);
		// Restoring then covers a pager that had all four pages built.
		Ui.pick(Ui.circleTab(screen), 3, 1); // the Q&A page is built too
		screen.recreate(); // as after the process was restored
		// After recreate, screen.get() returns the new activity, so the views of the old one are
		// no longer used.
		ViewGroup menu = screen.get().findViewById(R.id.ll_menu);
		AppTestSupport.waitFor("the menu", () -> menu.getChildCount() == 5);
		menu.getChildAt(2).performClick();
		AppTestSupport.waitFor("the first page", () -> Ui.rows(Ui.page(screen.get(), 0)) == 10);
		// A pull-down on the restored page must reload its ten rows, showing the restored fragment
		// still loads data.
		Ui.pullDown(Ui.list(Ui.page(screen.get(), 0)));
		AppTestSupport.waitFor("the first page again", () -> Ui.rows(Ui.page(screen.get(), 0)) == 10);
	}

	@Test
	public void searchAndPostButtonsOpenTheirScreens() {
		MainTabActivity a = Ui.circleTab();
		a.findViewById(R.id.ll_search).performClick();
		assertEquals(DataSearchActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.fab1).performClick();
		// fab1 reveals ll_line, from which fab2 opens the list of the user's own posts.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_line).getVisibility());

		a.findViewById(R.id.fab2).performClick();
		Intent mine = shadowOf(a).getNextStartedActivity();
		assertEquals(FragmentActivity.class.getName(), mine.getComponent().getClassName());
		// Robolectric only records started intents, so the results screen is built from the intent
		// here.
		FragmentActivity f = Robolectric.buildActivity(FragmentActivity.class, mine).setup().get();
		assertEquals("我的投稿", ((TextView) f.findViewById(R.id.page_title)).getText().toString());
		ListView list = f.findViewById(R.id.lvBaseList);
		AppTestSupport.waitFor("my posts", () -> list.getChildCount() > 0);
		// getCount is the whole first page of 10, while getChildCount above only counts rows
		// already laid out.
		assertEquals(10, list.getCount());
		CircleData newest = (CircleData) list.getItemAtPosition(0);
		// The newest post is 审核中; its row shows that status and its forward count, with
		// ll_forward_qty visible.
		assertEquals("审核中", newest.getStatusInfo());
		assertEquals("审核中", Ui.text(list, 0, R.id.tv_status));
		assertEquals(String.valueOf(newest.getForwardQty()), Ui.text(list, 0, R.id.tv_forwardQty));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ll_forward_qty).getVisibility());
	}

	@Test
	public void longPressShowsTheCopyLabelWhichCopiesTheText() {
		MainTabActivity a = Ui.circleTab();
		TextView label = a.findViewById(R.id.tv_copy);
		ListView posts = Ui.list(Ui.page(a, 0));
		TextView title = posts.getChildAt(0).findViewById(R.id.tv_title);
		Ui.assertLabelAbove(title, label);
		// The pressed title stays selected while the label shows.
		assertTrue(title.isSelected());
		label.performClick();
		// A tap on the label copies the title, shows the toast and hides the label.
		assertEquals(title.getText().toString(), Ui.clip());
		assertEquals("内容已复制", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, label.getVisibility());

		title.performLongClick();
		// A tap on the row's ll_main hides the label and clears the title's selection.
		posts.getChildAt(0).findViewById(R.id.ll_main).performClick();
		assertEquals(View.GONE, label.getVisibility());
		assertFalse(title.isSelected());
		title.performLongClick();
		// A vertical drag on the list's parent, its refresh layout, also hides the label.
		Ui.drag((View) posts.getParent(), 100, 200, 100, 100);
		assertEquals(View.GONE, label.getVisibility());

		Ui.pick(a, 3, 1); // the Q&A page, 订单问题
		// 订单问题 holds three questions.
		AppTestSupport.waitFor("the 订单问题 page", () -> Ui.rows(Ui.page(a, 3)) == 3);
		View row = Ui.list(Ui.page(a, 3)).getChildAt(0);
		TextView answer = row.findViewById(R.id.tv_content);
		// Answers on the Q&A page get the same label: shown on long press, hidden by a row tap,
		// copying the answer text.
		answer.performLongClick();
		assertEquals(View.VISIBLE, label.getVisibility());
		row.findViewById(R.id.ll_main).performClick();
		assertEquals(View.GONE, label.getVisibility());
		answer.performLongClick();
		label.performClick();
		assertEquals(answer.getText().toString(), Ui.clip());
	}
}
