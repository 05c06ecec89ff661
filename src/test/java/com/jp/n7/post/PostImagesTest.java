/*
 * Robolectric tests of the post screen: picking pictures or a clip, reordering and deleting tiles
 * by dragging, and sending text with them to the local server. Media, registered under the "media"
 * authority, feeds the image picker from its static images and videos lists, which picture, png
 * and clip fill with files whose modified times set the picker's newest-first order. setUp empties
 * those lists and logs in before each test, and login also lets a test switch to a password the
 * server refuses. Screens are built with Robolectric, activity results are passed back by hand
 * through the shadows, and the touch helpers replay gestures on the main looper.
 */
package com.jp.n7.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity.PostImagesActivity;
import com.jp.n7.activity_fragment.FragmentActivity;
import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.application.JPApplication;
import com.jp.n7.model.CircleData;
import com.valdalor.imagepickers.ImagePickerActivity;
import com.valdalor.imagepickers.widget.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import zuo.biao.library.util.TimeUtil;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PostImagesTest {
	/** The device's media store as the picker queries it: picture and video files with the time they were added. */
	public static class Media extends ContentProvider {
		/**
		 * Paths the query returns, in insertion order; static so a test can fill them before the
		 * picker queries, and emptied in setUp so tests don't see each other's files.
		 */
		static final List<String> images = new ArrayList<>(), videos = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor's columns follow the caller's projection, so the picker gets exactly the
			// columns it asked for.
			MatrixCursor c = new MatrixCursor(projection);
			// Any URI path under /external/video/ lists the videos; every other path lists the
			// images.
			for (String f : uri.getPath().startsWith("/external/video/") ? videos : images) {
				MatrixCursor.RowBuilder row = c.newRow();
				// Only DATA (the file path) and DATE_ADDED (lastModified in seconds) get values;
				// every other column is null.
				for (String col : projection)
					row.add(col.equals(MediaStore.MediaColumns.DATA) ? f : col.equals(MediaStore.MediaColumns.DATE_ADDED) ? new File(f).lastModified() / 1000 : null);
			}
			return c;
		}

		/**
		 * The picker only reads, so these return null or 0 and change nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Counter shared by every call to picture across the whole run and never reset, so each new
	 * picture is newer than all earlier ones, even across tests.
	 */
	private static int added;

	@Before
	public void setUp() throws Exception {
		// The static lists outlive each test, so they are emptied before the provider is
		// registered again.
		Media.images.clear();
		Media.videos.clear();
		// Registers Media for the "media" authority that MediaStore content URIs use, so the
		// picker's queries reach it.
		Robolectric.setupContentProvider(Media.class, "media");
		AppTestSupport.host();
		// Each test starts logged in with the password the server accepts.
		login("123456");
	}

	static void login(String pwd) {
		// Sets uid, password and a fresh timestamp on the app singleton; the send test changes
		// only the password here to make the server refuse.
		JPApplication app = JPApplication.getInstance();
		app.setUid("test");
		app.setPwd(pwd);
		app.setTs(TimeUtil.getTS());
	}

	/** A picture taken on the device: a PNG file in the app's external files dir, newer than the ones before. */
	static String picture(String name, int color) throws Exception {
		// Written under getExternalFilesDir(null), so the same path works for the picker, the post
		// screen and the upload.
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
		try (OutputStream out = new FileOutputStream(f)) {
			png(color, out);
		}
		// Each call adds one second to a fixed base: the first picture gets base + 1000 ms, the
		// next base + 2000 ms; Media reports these divided by 1000, so later files sort first.
		f.setLastModified(1700000000000L + 1000L * ++added);
		return f.getPath();
	}

	/** A plain 300x200 picture, or (color 0) a 1600x1200 one of noise, which makes a PNG over 1 MiB. */
	static void png(int color, OutputStream out) {
		// Color 0 selects the large case; the bitmap is cleared to 0 and then overwritten with
		// noise.
		Bitmap b = Bitmap.createBitmap(color == 0 ? 1600 : 300, color == 0 ? 1200 : 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// The fixed seed 7 gives the same noise every run; random pixels hardly compress, so
		// 1600x1200 pixels at 4 bytes each stays well above 1 MiB as a PNG.
		if (color == 0) b.setPixels(new Random(7).ints(1600 * 1200).toArray(), 0, 1600, 0, 0, 1600, 1200);
		// PNG is lossless, so the quality argument has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	/** A clip filmed on the device (the stand-in server's video), newer than the pictures. */
	static String clip() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "clip.mp4");
		// Files.copy without COPY_ATTRIBUTES gives the copy the current time as its modified time;
		// the fixed name and REPLACE_EXISTING make each call overwrite the same file.
		Files.copy(new File("stubs/server/www/video/v1.mp4").toPath(), video.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return video.getPath();
	}

	@Test
	public void pickingFromTheMainScreenOpensThePostScreen() throws Exception {
		String a = picture("a.png", 0xffff0000), b = picture("b.png", 0xff00ff00), c = picture("c.png", 0xff0000ff);
		Media.images.addAll(Arrays.asList(a, b, c));
		Media.videos.add(clip());
		// The main screen's menu comes from the server; its third item, index 2, holds the data
		// circle with the fab1 button.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		ViewGroup menu = main.findViewById(R.id.ll_menu);
		AppTestSupport.waitFor("the menu", () -> menu.getChildCount() == 5);
		menu.getChildAt(2).performClick();
		AppTestSupport.waitFor("the data circle", () -> main.findViewById(R.id.fab1) != null);
		main.findViewById(R.id.fab1).performClick();
		// fab1 opens the ll_line sheet with the album and photo choices.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_line).getVisibility());
		main.findViewById(R.id.ll_album).performClick();
		// The album choice starts the picker for a result; that intent builds the picker and is
		// passed back with the result so main's request code matches.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
		GridView grid = picker.findViewById(R.id.picker_grid);
		AppTestSupport.waitFor("the picker grid", () -> grid.getChildCount() == 4);
		// Position 1 is c and position 3 is a, so c is picked first.
		grid.performItemClick(grid.getChildAt(1), 1, 1); // newest first: the clip, c, b, a
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		TextView ok = picker.findViewById(R.id.picker_ok);
		// The counter reads picked/limit; starting from the main screen the limit is 9.
		assertEquals("完成(2/9)", ok.getText().toString());
		ok.performClick();
		// The picker's result code and intent are handed to main by hand, with the original
		// request intent.
		shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Intent post = shadowOf(main).getNextStartedActivity();
		// c comes before a: the post screen gets the picks in the order they were tapped.
		assertEquals(Arrays.asList(c, a), post.getStringArrayListExtra("img"));

		PostImagesActivity screen = Robolectric.buildActivity(PostImagesActivity.class, post).setup().get();
		RecyclerView rcv = screen.findViewById(R.id.rcv_img);
		// Two picture tiles plus the + tile at index 2; waiting for the + drawable ensures binding
		// is done before positions are compared.
		AppTestSupport.waitFor("three tiles, the + tile drawn", () -> rcv.getChildCount() == 3 && ((ImageView) rcv.getChildAt(2)).getDrawable() != null);
		// The 360dp-wide configuration fits all three tiles on one row: their lefts increase and
		// their tops match.
		assertTrue(rcv.getChildAt(0).getLeft() < rcv.getChildAt(1).getLeft() && rcv.getChildAt(1).getLeft() < rcv.getChildAt(2).getLeft());
		assertEquals(rcv.getChildAt(0).getTop(), rcv.getChildAt(2).getTop());

		// the camera: the picker asks it for a picture into its file, the camera writes one and answers OK
		main.findViewById(R.id.fab1).performClick();
		main.findViewById(R.id.ll_photo).performClick();
		pick = shadowOf(main).getNextStartedActivityForResult();
		picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
		// For the photo choice the picker opens the camera at once, with EXTRA_OUTPUT naming where
		// the picture should go.
		IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The test plays the camera, writing a plain 300x200 PNG through the content resolver to
		// that Uri.
		try (OutputStream out = picker.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			png(0xffffff00, out);
		}
		// The camera answers OK with no data, so the picker has to use the file it asked for.
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ArrayList<String> taken = shadowOf(main).getNextStartedActivity().getStringArrayListExtra("img");
		assertEquals(1, taken.size());
		assertTrue(new File(taken.get(0)).length() > 0);
	}

	@Test
	public void plusMenuAddsUpToNineAndDraggingReordersOrDeletes() throws Exception {
		List<String> three = Arrays.asList(picture("p1.png", 0xffff0000), picture("p2.png", 0xff00ff00), picture("p3.png", 0xff0000ff));
		String added = picture("p4.png", 0); // over 1 MiB: a copy of at most 1280 px is uploaded
		// Only p4 is in the media store, so the picker grid shows one item; p1 to p3 arrive
		// through the intent.
		Media.images.add(added);
		PostImagesActivity screen = post(three.toArray(new String[0])).setup().get();
		RecyclerView rcv = screen.findViewById(R.id.rcv_img);
		View line = screen.findViewById(R.id.ll_line);
		// Reads the screen's private lists by reflection: dragImages is what the tiles show,
		// uploadoriginImages what gets uploaded; being the live lists, they reflect each later
		// change.
		List<String> shown = list(screen, "dragImages"), upload = list(screen, "uploadoriginImages");
		// The screen replaces the first shown path with its thumbnail once made, so a changed
		// entry means the thumbnails are ready.
		AppTestSupport.waitFor("the thumbnails", () -> !shown.get(0).equals(three.get(0)));
		// With three pictures, child 3 is the + tile.
		tap(rcv, rcv.getChildAt(3));
		assertEquals(View.VISIBLE, line.getVisibility());
		// Back first closes the open sheet and keeps the screen; only the last back, with nothing
		// open, finishes it.
		back(screen);
		assertEquals(View.GONE, line.getVisibility());
		assertFalse(screen.isFinishing());
		tap(rcv, rcv.getChildAt(3));
		screen.findViewById(R.id.ll_album).performClick();
		// Choosing the album hides the sheet before the picker starts.
		assertEquals(View.GONE, line.getVisibility());
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).setup().get();
		// The limit is 6: nine minus the three pictures already on the screen.
		assertEquals("完成(0/6)", ((TextView) picker.findViewById(R.id.picker_ok)).getText().toString());
		GridView grid = picker.findViewById(R.id.picker_grid);
		AppTestSupport.waitFor("the picker grid", () -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		picker.findViewById(R.id.picker_ok).performClick();
		shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// Four pictures plus the + tile.
		AppTestSupport.waitFor("the fourth picture", () -> rcv.getChildCount() == 5);
		// The + entry is a resource URI, not a file path, and stays last.
		assertTrue(shown.get(4).startsWith("android.resource://com.jp.n7/"));
		// The first three upload entries keep the original paths, in order.
		assertEquals(three, upload.subList(0, 3));
		assertFalse(upload.get(3).equals(shown.get(3))); // the picture itself, not its thumbnail
		BitmapFactory.Options copy = new BitmapFactory.Options();
		BitmapFactory.decodeFile(upload.get(3), copy);
		// p4 is 1600x1200, so a width of at most 1280 shows the uploaded file is a scaled copy.
		assertTrue(copy.outWidth > 0 && copy.outWidth <= 1280);
		// Snapshots taken before dragging, since shown and upload change in place.
		List<String> shown0 = new ArrayList<>(shown), upload0 = new ArrayList<>(upload);

		// drag the first tile onto the second: both lists swap them
		longPress(rcv, rcv.getChildAt(0));
		touch(rcv, MotionEvent.ACTION_MOVE, rcv.getChildAt(1));
		// Releasing at (0, 0) ends the drag; the swap already happened during the move.
		touch(rcv, MotionEvent.ACTION_UP, 0, 0);
		// Both lists swap positions 0 and 1 together, so each tile still uploads its own picture.
		assertEquals(Arrays.asList(shown0.get(1), shown0.get(0), shown0.get(2), shown0.get(3), shown0.get(4)), shown);
		assertEquals(Arrays.asList(upload0.get(1), upload0.get(0), upload0.get(2), upload0.get(3), upload0.get(4)), upload);
		// "+" never moves
		longPress(rcv, rcv.getChildAt(3));
		touch(rcv, MotionEvent.ACTION_MOVE, rcv.getChildAt(4));
		touch(rcv, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(shown0.get(4), shown.get(4));

		// drag the second tile down onto the bar: it turns from "drag here" to "release", and releasing deletes it
		TextView bar = screen.findViewById(R.id.tv);
		// A long press alone shows the delete bar in its drag-here state with the light red
		// background.
		longPress(rcv, rcv.getChildAt(1));
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(screen.getString(R.string.post_delete_tv_d), bar.getText().toString());
		assertEquals(screen.getColor(R.color.holo_red_light), ((ColorDrawable) bar.getBackground()).getColor());
		// Screen positions of the list and the bar, whose difference maps the bar into rcv's
		// coordinates, since touch sends events to rcv.
		int[] r = new int[2], b = new int[2];
		rcv.getLocationOnScreen(r);
		bar.getLocationOnScreen(b);
		// x = 10 stays inside rcv; y = bar top minus rcv top plus half the bar height, the bar's
		// vertical centre.
		touch(rcv, MotionEvent.ACTION_MOVE, 10, b[1] - r[1] + bar.getHeight() / 2f);
		assertEquals(screen.getString(R.string.post_delete_tv_s), bar.getText().toString());
		assertEquals(screen.getColor(R.color.holo_red_dark), ((ColorDrawable) bar.getBackground()).getColor());
		touch(rcv, MotionEvent.ACTION_UP, 0, 0);
		assertEquals(View.GONE, bar.getVisibility());
		// After the earlier swap, position 1 held shown0's first entry, so deleting it leaves
		// shown0's entries 1 to 4.
		assertEquals(Arrays.asList(shown0.get(1), shown0.get(2), shown0.get(3), shown0.get(4)), shown);
		assertEquals(Arrays.asList(upload0.get(1), upload0.get(2), upload0.get(3), upload0.get(4)), upload);
		// Three pictures and the + tile remain.
		assertEquals(4, rcv.getChildCount());
		back(screen);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sendWaitsForPicturesAndTextThenUploadsOrSaysWhyNot() throws Exception {
		PostImagesActivity screen = post(picture("s1.png", 0xff336699)).create().get();
		TextView send = screen.findViewById(R.id.tv_send);
		EditText text = screen.findViewById(R.id.et_content);
		// nanoTime makes the text unique, so myPost finds this post and not one left on the server
		// by an earlier run.
		String words = "新品到店 " + System.nanoTime();
		text.setText(words);
		assertFalse(send.isEnabled()); // the pictures aren't ready yet
		AppTestSupport.waitFor("the pictures", send::isEnabled);
		// Text of only spaces disables send again.
		text.setText("  ");
		assertFalse(send.isEnabled());

		// 2001 NUL characters each replaced by 字 give a 2001-character text, which the screen
		// rejects with a dialog instead of sending.
		text.setText(new String(new char[2001]).replace('\0', '字'));
		send.performClick();
		Dialog tooLong = ShadowDialog.getLatestDialog();
		assertTrue(tooLong.isShowing() && withText(tooLong, "你输入的内容过长") != null);
		// 关闭 only dismisses the dialog; the screen stays for the next attempts.
		withText(tooLong, "关闭").performClick();
		assertFalse(tooLong.isShowing());

		text.setText(words);
		login("654321"); // the server refuses the signature
		send.performClick();
		// The upload progress dialog must be dismissed when the server refuses, alongside the
		// failure toast.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing() && withText(wait, "正在上传...") != null);
		AppTestSupport.waitFor("the refusal", () -> "投稿失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());

		login("123456");
		send.performClick();
		// On success a dialog offers 我的投稿, which finishes the screen and opens the my-posts list
		// with ClassID MY.
		AppTestSupport.waitFor("the thanks", () -> withText(ShadowDialog.getLatestDialog(), "我的投稿") != null);
		withText(ShadowDialog.getLatestDialog(), "我的投稿").performClick();
		assertTrue(screen.isFinishing());
		Intent my = shadowOf(screen).getNextStartedActivity();
		assertEquals("MY", my.getStringExtra("ClassID"));
		View row = myPost(my, words);
		// A new post is listed as under review.
		assertEquals("审核中", ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
	}

	@Test
	public void aVideoAlonePlaysMutedAndIsPostedWithItsThumbnail() throws Exception {
		String video = clip();
		// the device's decoder: the clip's size and length, and its middle frame
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		// Frame times are in microseconds: 1,000,000 µs is 1 s, the middle of the 2000 ms clip.
		ShadowMediaMetadataRetriever.addFrame(video, 1000000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));

		PostImagesActivity screen = post(video).setup().get();
		// A single video hides the picture grid and shows the video preview instead.
		assertEquals(View.GONE, screen.findViewById(R.id.rcv_img).getVisibility());
		MyVideoView preview = screen.findViewById(R.id.iv_video_view);
		assertEquals(View.VISIBLE, preview.getVisibility());
		// the device's player prepares the clip the preview was given
		Uri clip = Uri.parse(shadowOf(preview).getVideoURIString());
		// Robolectric's MediaPlayer prepares only sources it has info for: here 2000 ms long with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(screen, clip);
		player.prepare();
		assertEquals("com.jp.n7.provider", clip.getAuthority());
		// The test calls the preview's listener with its own player, so the mute and loop settings
		// can be read from that player.
		shadowOf(preview).getOnPreparedListener().onPrepared(player);
		// A left volume of 0 means the preview is muted.
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0);
		assertTrue(player.isLooping());

		String words = "开箱视频 " + System.nanoTime();
		((EditText) screen.findViewById(R.id.et_content)).setText(words);
		screen.findViewById(R.id.tv_send).performClick();
		// This time the success dialog is closed with 关闭, which finishes the screen.
		AppTestSupport.waitFor("the thanks", () -> withText(ShadowDialog.getLatestDialog(), "关闭") != null);
		withText(ShadowDialog.getLatestDialog(), "关闭").performClick();
		assertTrue(screen.isFinishing());

		// Builds the my-posts intent itself, with pageIndex 0 and ClassID MY.
		Intent my = new Intent(screen, FragmentActivity.class).putExtra("pageIndex", 0).putExtra("ClassID", "MY");
		View row = myPost(my, words);
		ListView list = (ListView) row.getParent();
		// Gets the row's data item from the list through its position.
		CircleData post = (CircleData) list.getItemAtPosition(list.getPositionForView(row));
		// The post is stored as type B, with the video as its link and one image, the thumbnail.
		assertEquals("B", post.getType());
		assertTrue(post.getLinkUrl().endsWith(".mp4"));
		assertEquals(1, post.getImages().size()); // the thumbnail
	}

	/** Opens the "my posts" list and returns the row of the post with this text. */
	static View myPost(Intent my, String words) {
		FragmentActivity mine = Robolectric.buildActivity(FragmentActivity.class, my).setup().get();
		View[] row = new View[1];
		// Polls until the list exists and a row's tv_title equals the text; only laid-out children
		// are searched, so the post must be among the visible rows.
		AppTestSupport.waitFor("the post in my list", () -> {
			ListView list = mine.findViewById(R.id.lvBaseList);
			for (int i = 0; list != null && i < list.getChildCount(); i++) {
				TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
				if (title != null && title.getText().toString().equals(words)) row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		});
		return row[0];
	}

	static TextView withText(Dialog dialog, String text) {
		// Searches the dialog's whole view tree; a null dialog gives null, so waitFor can poll
		// before any dialog exists.
		return dialog == null ? null : withText(dialog.getWindow().getDecorView(), text);
	}

	static TextView withText(View v, String text) {
		// Depth-first search returning the first TextView whose text matches exactly, or null when
		// none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = withText(((ViewGroup) v).getChildAt(i), text);
			if (t != null) return t;
		}
		return null;
	}

	/** The post screen as MainTabActivity starts it with these paths. */
	static ActivityController<PostImagesActivity> post(String... paths) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostImagesActivity.class);
		// Copies the paths into an ArrayList, the type putStringArrayListExtra takes.
		return Robolectric.buildActivity(PostImagesActivity.class, intent.putStringArrayListExtra("img", new ArrayList<>(Arrays.asList(paths))));
	}

	@SuppressWarnings("unchecked")
	static List<String> list(PostImagesActivity screen, String name) throws ReflectiveOperationException {
		// getDeclaredField sees only fields declared in PostImagesActivity itself; a renamed field
		// makes this throw NoSuchFieldException.
		Field f = PostImagesActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		// Field.get returns the screen's own list object, so later asserts see the screen's
		// changes.
		return (List<String>) f.get(screen);
	}

	/**
	 * Down time of the gesture in progress; every event of one gesture carries the same value, so
	 * only ACTION_DOWN sets it.
	 */
	private static long downTime;

	static void touch(View v, int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
		// Advances the main looper 50 ms after each event so posted work and animations run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	static void touch(View rcv, int action, View tile) {
		// Uses the tile's centre from getLeft and getTop, which are relative to rcv, the view
		// receiving the events.
		touch(rcv, action, tile.getLeft() + tile.getWidth() / 2f, tile.getTop() + tile.getHeight() / 2f);
	}

	static void tap(View rcv, View tile) {
		touch(rcv, MotionEvent.ACTION_DOWN, tile);
		touch(rcv, MotionEvent.ACTION_UP, tile);
	}

	static void longPress(View rcv, View tile) {
		touch(rcv, MotionEvent.ACTION_DOWN, tile);
		// Holding past the long-press timeout lets the long press fire; no UP follows, so the drag
		// stays active for the next moves.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
	}

	static void back(Activity a) {
		// Sends down then up, as a real key press does; the back action happens on the up.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
