/*
 * Drives the circle list through the Circle helper against the stub server and the fake WeChat.
 * setUp installs an installed WeChat and records how many server logs already exist, because the
 * server is shared by every test in the JVM. Each action test reads a counter before clicking
 * (risesByOne), then checks the share sheet or dialogs, then consumes the expected server log with
 * nextLog, and finally waits for the counter to rise. Tests that expect no server call compare the
 * log count with the value taken in setUp.
 */
package com.jp.n7.actions;

import static com.jp.n7.actions.Circle.dialog;
import static com.jp.n7.actions.Circle.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.DataCircleAdapterV2;
import com.jp.n7.activity_fragment.ImagePagerActivity;
import com.jp.n7.view.WebViewOtherActivity;
import com.jp.n7.util.WxUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.util.DataKeeper;

/** The circle list's rows (types A, B, C and the "MY" list) and their actions. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostsTest {
	/**
	 * Base of the stub server's URLs; the port matches AppTestSupport.server().
	 */
	private static final String WWW = "http://127.0.0.1:18080/www/";
	private final Circle.WeChat wx = new Circle.WeChat(true);
	/**
	 * Index of the next unread server log. nextLog advances it, so logs must be checked in the
	 * order the app sends them.
	 */
	private int logCount;

	@Before
	public void setUp() {
		// The app sends through WxUtil.api, so this fake captures every request; tests that set it
		// to null or to another fake change only their own run.
		WxUtil.api = wx;
		logCount = logs().size();
	}

	/**
	 * A BitmapDrawable appears only once the image loader has delivered the picture, so this waits
	 * out the background download.
	 */
	private static void waitLoaded(View row, int id) {
		ImageView iv = row.findViewById(id);
		AppTestSupport.waitFor("picture " + id, () -> iv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void picturePostsShowPicturesAuthorTitleAndCounts() {
		Circle c = new Circle("10");
		int[] ids = {R.id.tv_title, R.id.tv_name, R.id.tv_createTime, R.id.tv_bc_num, R.id.tv_zf_num};
		List<String> shown = new ArrayList<>();
		for (int id : ids) shown.add(c.text("1010", id));
		assertEquals(Arrays.asList("新品细节图", "小王", "2024-05-10", "6", "5"), shown);
		// Five pictures use the grid with three columns; the four-picture post below uses two.
		GridView five = c.row("1010").findViewById(R.id.gv_images);
		assertEquals(View.VISIBLE, five.getVisibility());
		assertEquals(3, five.getNumColumns());
		assertEquals(5, five.getAdapter().getCount());
		waitLoaded(c.row("1010"), R.id.iv_head);

		View one = c.row("1012");
		// A single picture is shown in ll_image with the grid hidden, and tapping it opens the
		// viewer on that one URL at index 0.
		assertEquals(View.VISIBLE, one.findViewById(R.id.ll_image).getVisibility());
		assertEquals(View.GONE, one.findViewById(R.id.gv_images).getVisibility());
		waitLoaded(one, R.id.iv_image);
		one.findViewById(R.id.iv_image).performClick();
		Intent pager = shadowOf(c.activity).getNextStartedActivity();
		assertEquals(Arrays.asList(WWW + "img/p8.png"), pager.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS));
		assertEquals(0, pager.getIntExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, -1));

		GridView four = c.row("1013").findViewById(R.id.gv_images);
		assertEquals(2, four.getNumColumns());
		// Grid cells exist only after layout passes run on the main looper, which waitFor drives.
		AppTestSupport.waitFor("the grid cells", () -> four.getChildCount() == 4);
		four.getChildAt(3).performClick();
		pager = shadowOf(c.activity).getNextStartedActivity();
		assertEquals(WWW + "img/p7.png", pager.getStringArrayListExtra(ImagePagerActivity.EXTRA_IMAGE_URLS).get(3));
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, pager).setup().get();
		// The fourth cell passes index 3, so the viewer shows 3 + 1 over four URLs, "4/4".
		assertEquals("4/4", ((TextView) viewer.findViewById(R.id.tv_indicator)).getText().toString());
	}

	private static boolean fullScreen(Circle c) {
		// True while the window's FLAG_FULLSCREEN bit is set.
		return (c.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	private static void pressBack(Circle c) {
		// Both halves are sent because the activity acts on back when a tracked press is released.
		c.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		c.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void videoPostPlaysFullScreenAndBackLeavesItFirst() {
		Circle c = new Circle("10");
		View row = c.row("1011");
		assertEquals("使用教程视频", c.text("1011", R.id.tv_title));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_button_b).getVisibility());
		waitLoaded(row, R.id.iv_image_video);
		row.findViewById(R.id.ll_video).performClick();
		// Off WiFi the player first asks whether to go on; the user does.
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor("the player", () -> JZVideoPlayerManager.getCurrentJzvd() != null);
		JZVideoPlayer player = JZVideoPlayerManager.getCurrentJzvd();
		// The player has only started preparing the stub URL, which is enough to check the screen
		// mode and the URL.
		assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, player.currentState);
		assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
		assertEquals(WWW + "video/v1.mp4", player.getCurrentUrl());
		assertTrue(player.isAttachedToWindow() && fullScreen(c));
		pressBack(c);
		// The first back only leaves full screen and detaches the player; the activity keeps
		// running.
		assertFalse(player.isAttachedToWindow() || fullScreen(c) || c.activity.isFinishing());
		pressBack(c);
		// With no player in full screen, the second back finishes the activity.
		assertTrue(c.activity.isFinishing());
	}

	/** Its page opens in WebViewOtherTest. */
	@Test
	public void webPostShowsTitleAndCover() {
		Circle c = new Circle("10");
		View row = c.row("1009");
		// Web posts hide the normal title and show their own title and cover inside ll_web.
		assertEquals(View.GONE, row.findViewById(R.id.tv_title).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_web).getVisibility());
		assertEquals("行业资讯：新品趋势解读", c.text("1009", R.id.tv_title_web));
		waitLoaded(row, R.id.iv_image_web);
	}

	@Test
	public void myListShowsEachPostsStatusAndForwardCount() {
		Circle c = new Circle("MY");
		// The "MY" list shows each post's review status and forward count, which class lists do
		// not.
		assertEquals("审核中", c.text("1024", R.id.tv_status));
		assertEquals("未通过", c.text("1025", R.id.tv_status));
		assertEquals(View.VISIBLE, c.row("1025").findViewById(R.id.tv_status).getVisibility());
		assertEquals(View.VISIBLE, c.row("1025").findViewById(R.id.ll_forward_qty).getVisibility());
		assertEquals("0", c.text("1025", R.id.tv_forwardQty));
	}

	/** Waits for the next log the app sends and checks it, e.g. "F2 1008". */
	private void nextLog(String log) {
		AppTestSupport.waitFor(log, () -> logs().size() > logCount);
		JSONObject l = logs().get(logCount++);
		// Compares action, uid, type and DataID as one string, e.g. "LINE_LOGS test F2 1008"; uid
		// is "test" because Circle logs in as test.
		assertEquals("LINE_LOGS test " + log, l.get("action") + " " + l.get("uid") + " " + l.get("type") + " " + l.get("DataID"));
	}

	private static String clipboard() {
		// Share and save actions copy the post's title or text here before anything else.
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
	}

	private static Dialog await(String text) {
		// The dialog may appear only after background work ends, so this polls before returning
		// it.
		AppTestSupport.waitFor("dialog " + text, () -> dialog(text) != null);
		return dialog(text);
	}

	/** Reads a counter of the row, and later waits for it to have risen by one. */
	private static Runnable risesByOne(Circle c, String dataId, int id) {
		// Read now and compared later: a shown "5" makes the check wait for "6". The read must
		// happen before the click, or the baseline would already include the rise.
		String after = String.valueOf(Integer.parseInt(c.text(dataId, id)) + 1);
		return () -> AppTestSupport.waitFor("count " + after, () -> c.text(dataId, id).equals(after));
	}

	private SendMessageToWX.Req shareFromSheet(int button) {
		Dialog sheet = ShadowDialog.getLatestDialog();
		// The latest dialog is the share sheet; it must close once a target is chosen.
		sheet.findViewById(button).performClick();
		assertFalse(sheet.isShowing());
		// Exactly one request means this click sent one message and nothing else reached WeChat.
		AppTestSupport.waitFor("WeChat", () -> wx.sent.size() == 1);
		return wx.sent.get(0);
	}

	@Test
	public void sharingOnePictureCopiesTheTitleAndSendsThePictureToMoments() {
		Circle other = new Circle("10"); // a second list alive keeps its counts
		// Read from the second list, which stays alive, and checked at the end, so raising the
		// count in c must not change that list's data.
		int othersFirst = other.data(0).getForwardQty();
		Circle c = new Circle("10");
		Runnable forwarded = risesByOne(c, "1008", R.id.tv_zf_num);
		c.click("1008", R.id.tv_zf);
		assertEquals("会员日活动海报", clipboard());
		SendMessageToWX.Req req = shareFromSheet(R.id.tv_circle);
		// The Moments button sends to the timeline scene with the picture as image bytes.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		nextLog("F2 1008");
		forwarded.run();
		assertEquals(othersFirst, other.data(0).getForwardQty());
	}

	@Test
	public void postsWithoutPicturesAndRowsOffScreenAreHandled() {
		Circle c = new Circle("10");
		DataCircleAdapterV2 adapter = (DataCircleAdapterV2) c.list.getAdapter();
		// Scrolls 1008 into view before its data is changed, so notifyDataSetChanged rebinds a
		// visible row.
		c.row("1008");
		c.data(c.position("1008")).setImages(null);
		c.data(c.position("1008")).setTitle("无图");
		c.data(c.position("1005")).setImages(null);
		adapter.notifyDataSetChanged();
		// The changed title proves the row was bound again from the edited data before the clicks
		// below.
		AppTestSupport.waitFor("the post bound anew", () -> c.text("1008", R.id.tv_title).equals("无图"));
		c.click("1008", R.id.tv_zf);
		c.click("1008", R.id.tv_bc);
		c.click("1005", R.id.tv_zf_c);
		// With no pictures, forward and save on both posts must not reach the server.
		assertEquals(logCount, logs().size());
		c.click("1005", R.id.ll_web);
		// A web post without pictures opens its page with an empty image extra.
		assertEquals("", shadowOf(c.activity).getNextStartedActivity().getStringExtra(WebViewOtherActivity.INTENT_IMAGE));
		c.row("1013");
		int last = c.list.getCount() - 1;
		// The last row must be off screen so the counter updates below target a position with no
		// visible view.
		assertTrue(last > c.list.getLastVisiblePosition());
		adapter.upDataDownQty(last, c.list, 99);
		adapter.upDataForwardQty(last, c.list, 99);
		// Updating positions off screen must leave the visible row of 1013 showing the count held
		// by the list's first post.
		assertEquals(String.valueOf(c.data(0).getDownQty()), c.text("1013", R.id.tv_bc_num));
	}

	@Test
	public void sharingAWebPostSendsItsLinkToAFriend() {
		Circle c = new Circle("10");
		Runnable forwarded = risesByOne(c, "1005", R.id.tv_zf_c_num);
		c.click("1005", R.id.tv_zf_c);
		SendMessageToWX.Req req = shareFromSheet(R.id.tv_wx);
		// The friend button sends to the chat scene as a web page link with the post's title and a
		// thumbnail.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("http://127.0.0.1:18080/www/page/article.html?id=1005", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("品牌故事：十年匠心", req.message.title);
		assertNotNull(req.message.thumbData);
		nextLog("F1 1005");
		forwarded.run();
	}

	@Test
	public void theShareSheetNeedsWeChatAndAPicture() {
		WxUtil.api = null; // the real SDK: WeChat is not installed here
		Circle c = new Circle("10");
		c.click("1006", R.id.tv_zf);
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.tv_wx).performClick();
		// Without WeChat the sheet shows a toast and stays open.
		assertEquals(c.activity.getString(R.string.no_wx_app), ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.isShowing());

		WxUtil.api = wx;
		// A blank URL on the first picture leaves nothing to share, so no request and no log may
		// follow.
		c.data(c.position("1006")).getImages().get(0).setImageUrl("");
		c.click("1006", R.id.tv_zf);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_circle).performClick();
		assertEquals("无法获取图片资源，不能分享。", ShadowToast.getTextOfLatestToast());
		// A condition that is already true idles the main looper once, so any pending work runs
		// before the asserts below.
		AppTestSupport.waitFor("the app", () -> true);
		assertEquals(0, wx.sent.size());
		assertEquals(logCount, logs().size());
	}

	@Test
	public void sharingSeveralPicturesDownloadsThemThenOffersWeChat() {
		Circle c = new Circle("10");
		Runnable forwarded = risesByOne(c, "1007", R.id.tv_zf_num);
		c.click("1007", R.id.tv_zf);
		assertEquals("顾客好评截图", clipboard());
		// Several pictures are downloaded first, and a progress dialog counts finished files out
		// of four.
		Dialog wait = dialog("下载原图中\n0/4");
		List<String> progress = new ArrayList<>();
		Circle.textView(wait.getWindow().getDecorView(), "下载原图中\n0/4").addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int a, int b, int d) { }
			public void onTextChanged(CharSequence s, int a, int b, int d) { }
			public void afterTextChanged(Editable s) { progress.add(s.toString()); }
		});
		Dialog ask = await(c.activity.getString(R.string.download_matter_to_wx));
		assertFalse(wait.isShowing());
		// Exactly these three texts must have been set after the listener was attached, and the
		// waiting dialog must be gone before the next one appears.
		assertEquals(Arrays.asList("下载原图中\n1/4", "下载原图中\n2/4", "下载原图中\n3/4"), progress);
		// Downloads land in DataKeeper.imagePath under the URL's file name.
		assertTrue(new File(DataKeeper.imagePath, "p8.png").isFile());
		nextLog("F2 1007");
		forwarded.run();

		ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// Registers a launcher activity for the WeChat package, so the dialog's open button has an
		// app to start.
		shadowOf(c.activity.getPackageManager()).addActivityIfNotPresent(weChat);
		shadowOf(c.activity.getPackageManager()).addIntentFilterForActivity(weChat, launcher);
		Circle.textView(ask.getWindow().getDecorView(), "打开").performClick();
		assertEquals(weChat, shadowOf(c.activity).getNextStartedActivity().getComponent());

		// A fresh fake that reports WeChat missing: the click must end in the toast with no
		// download log.
		WxUtil.api = new Circle.WeChat(false);
		c.click("1007", R.id.tv_zf);
		AppTestSupport.waitFor("no WeChat", () -> c.activity.getString(R.string.no_wx_app).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(logCount, logs().size());
	}

	@Test
	public void savingDownloadsTheOriginalsAndCountsTheSave() {
		Circle c = new Circle("10");
		Runnable saved = risesByOne(c, "1013", R.id.tv_bc_num);
		// Saving shows the same download progress, logs D1 and raises the save count, then ends
		// with a toast.
		c.click("1013", R.id.tv_bc);
		Dialog wait = dialog("下载原图中\n0/4");
		nextLog("D1 1013");
		saved.run();
		AppTestSupport.waitFor("the toast", () -> "原图下载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());
	}

	@Test
	public void videoSaveAndShareDownloadTheVideoThenOfferWeChat() {
		Circle c = new Circle("10");
		Runnable saved = risesByOne(c, "1004", R.id.tv_bc_b_num);
		File video = new File(DataKeeper.imagePath, "v1.mp4");
		c.click("1004", R.id.tv_bc_b);
		assertEquals("新品开箱短视频", clipboard());
		// For a video the copy and the download share one waiting dialog.
		Dialog wait = dialog("内容已复制,视频下载中...");
		nextLog("D1 1004");
		await(c.activity.getString(R.string.download_matter_to_wx));
		assertFalse(wait.isShowing());
		// The downloaded video must be non-empty before WeChat is offered.
		assertTrue(video.length() > 0);
		saved.run();

		saved = risesByOne(c, "1004", R.id.tv_bc_b_num);
		// Sharing the video also logs D1 and raises the save counter, then offers a different
		// WeChat prompt.
		c.click("1004", R.id.tv_zf_b);
		nextLog("D1 1004");
		await(c.activity.getString(R.string.download_video_to_wx));
		saved.run();

		Dialog last = ShadowDialog.getLatestDialog();
		// A blank link leaves nothing to download: no new dialog and no server log.
		c.data(c.position("1011")).setLinkUrl(" ");
		c.click("1011", R.id.tv_bc_b);
		assertSame(last, ShadowDialog.getLatestDialog());
		AppTestSupport.waitFor("the app", () -> true);
		assertEquals(logCount, logs().size());
	}
}
