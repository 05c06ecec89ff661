/*
 * Tests DataSearchActivity and the FragmentActivity result screens it starts. It covers refusing a
 * blank key, the posts/questions type switch, the clean button, post and question results, and the
 * buttons on a Q&A row. The search helper types a key and taps 搜索. It checks that FragmentActivity
 * was requested, then builds that activity from the recorded intent, because Robolectric does not
 * launch it. The results screen is titled with the key itself. Lists fill asynchronously, so each
 * check first waits on a row count.
 */
package com.jp.n7.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.actions.Circle;
import com.jp.n7.activity_fragment.DataCircleAdapterV2;
import com.jp.n7.activity_fragment.DataQAAdapter;
import com.jp.n7.activity_fragment.DataSearchActivity;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.model.CircleData;
import com.jp.n7.model.QaData;
import com.jp.n7.util.WxUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DataSearchTest {

	private static DataSearchActivity searchScreen() {
		// setup() runs create, start and resume, so the views are ready for clicks.
		return Robolectric.buildActivity(DataSearchActivity.class).setup().get();
	}

	/** Types the key, taps 搜索 and opens the screen the search asked for. */
	private static FragmentActivity search(DataSearchActivity s, String key) {
		((EditText) s.findViewById(R.id.et_search)).setText(key);
		s.findViewById(R.id.tv_search).performClick();
		// Taking the recorded intent also clears it, so each call sees only its own search.
		Intent results = shadowOf(s).getNextStartedActivity();
		assertEquals(FragmentActivity.class.getName(), results.getComponent().getClassName());
		AppTestSupport.host();
		FragmentActivity f = Robolectric.buildActivity(FragmentActivity.class, results).setup().get();
		assertEquals(key, ((TextView) f.findViewById(R.id.page_title)).getText().toString());
		return f;
	}

	@Test
	public void blankKeyIsRefusedAndTheTypeAndCleanButtonsWork() {
		DataSearchActivity s = searchScreen();
		TextView circle = s.findViewById(R.id.tv_data_circle);
		TextView qa = s.findViewById(R.id.tv_data_qa);
		EditText field = s.findViewById(R.id.et_search);
		// (Robolectric's legacy Paint drops the fake-bold flag that setBoldText sets with it.)
		assertTrue(circle.isSelected());
		// A key of spaces only counts as blank: the input_search_search toast shows and no screen
		// starts.
		field.setText("  ");
		s.findViewById(R.id.tv_search).performClick();
		assertEquals(s.getString(R.string.input_search_search), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());

		// The two type buttons are exclusive; selecting one deselects the other.
		qa.performClick();
		assertTrue(qa.isSelected());
		assertFalse(circle.isSelected());
		circle.performClick();
		assertTrue(circle.isSelected() && !qa.isSelected());

		field.setText("护肤");
		// Clean empties the field.
		s.findViewById(R.id.tv_clean).performClick();
		assertEquals("", field.getText().toString());
	}

	@Test
	public void searchingPostsListsThoseMatchingTheKey() {
		FragmentActivity f = search(searchScreen(), "护肤");
		ListView list = f.findViewById(R.id.lvBaseList);
		AppTestSupport.waitFor("the posts found", () -> list.getCount() > 0);
		// Post results use DataCircleAdapterV2; question results use DataQAAdapter instead.
		assertTrue(list.getAdapter() instanceof DataCircleAdapterV2);
		assertEquals(2, list.getCount()); // 护肤手法演示, 护肤三步曲
		// The two matches come with the higher DataID first, 1016 before 1015.
		assertEquals("1016", ((CircleData) list.getItemAtPosition(0)).getDataID());
		assertEquals("1015", ((CircleData) list.getItemAtPosition(1)).getDataID());

		// The copy label shows centred above the pressed title (placed once it has a size).
		TextView title = list.getChildAt(0).findViewById(R.id.tv_title);
		// The same copy label works on the results screen, not only on the circle tab.
		TextView label = f.findViewById(R.id.tv_copy);
		Ui.assertLabelAbove(title, label);
		label.performClick();
		assertEquals(title.getText().toString(), Ui.clip());
	}

	@Test
	public void searchingQuestionsListsThoseMatchingTheKey() {
		DataSearchActivity s = searchScreen();
		// The type must be switched before searching, because search() reads it when 搜索 is tapped.
		s.findViewById(R.id.tv_data_qa).performClick();
		FragmentActivity f = search(s, "密码");
		ListView list = f.findViewById(R.id.lvBaseList);
		AppTestSupport.waitFor("the questions found", () -> list.getCount() > 0);
		assertTrue(list.getAdapter() instanceof DataQAAdapter);
		assertEquals(2, list.getCount());
		assertEquals("忘记密码怎么办？", Ui.text(list, 0, R.id.tv_title));
		// The second match is checked through its answer text.
		assertTrue(((QaData) list.getItemAtPosition(1)).getAtext().contains("密码"));
	}

	@Test
	public void qaRowButtonsShareTheQuestionAndAnswerAndLongPressCopies() {
		// A new recorder is installed as WxUtil.api, so the 转发 share can be read from wx.sent.
		Circle.WeChat wx = new Circle.WeChat(true);
		WxUtil.api = wx;
		AppTestSupport.host();
		// pageIndex 1 with ClassID 42 makes FragmentActivity show a list of QaData rows for that
		// class, as the casts below expect.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FragmentActivity.class).putExtra("pageIndex", 1).putExtra("ClassID", "42");
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class, i).setup();
		screen.recreate(); // as the system does, e.g. after the process was restored
		// After recreate, get() returns the new instance, whose list is the one checked.
		FragmentActivity f = screen.get();
		ListView list = f.findViewById(R.id.lvBaseList);
		AppTestSupport.waitFor("the questions", () -> list.getChildCount() > 0);
		View row = list.getChildAt(0);
		View buttons = row.findViewById(R.id.ll_button);
		QaData qa = (QaData) list.getItemAtPosition(0);

		// iv_more toggles ll_button; tv_bc and tv_zf each close it after their action.
		row.findViewById(R.id.iv_more).performClick();
		assertEquals(View.VISIBLE, buttons.getVisibility());
		row.findViewById(R.id.iv_more).performClick();
		assertEquals(View.GONE, buttons.getVisibility());
		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.tv_bc).performClick();
		assertEquals(View.GONE, buttons.getVisibility());

		row.findViewById(R.id.iv_more).performClick();
		row.findViewById(R.id.tv_zf).performClick();
		assertEquals(View.GONE, buttons.getVisibility());
		// The share is sent asynchronously, so the test waits for exactly one request.
		AppTestSupport.waitFor("the share", () -> wx.sent.size() == 1);
		SendMessageToWX.Req req = wx.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		// The share text joins question and answer with a blank line, while the long-press copy
		// below joins them with "\n\r".
		assertEquals(qa.getQText() + "\n\n" + qa.getAtext(), ((WXTextObject) req.message.mediaObject).text);

		row.findViewById(R.id.ll_main).performLongClick();
		// A long press on the row's ll_main copies without opening the buttons and shows the
		// copied toast.
		assertEquals(qa.getQText() + "\n\r" + qa.getAtext(), Ui.clip());
		assertEquals("内容已复制", ShadowToast.getTextOfLatestToast());
	}
}
