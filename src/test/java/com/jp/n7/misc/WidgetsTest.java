/*
 * Robolectric tests of small UI parts: an image view that loads a normal and a selected picture
 * from the local HTTP server and swaps them when selected, a filter-list adapter whose rows show a
 * picture only where one is given, and the typeface, dimension and storage-directory helpers.
 * shown and icon let the image test compare the drawn bitmap with the PNG files the server serves
 * from stubs/server/www/icon.
 */
package com.jp.n7.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity.CommonUtils;
import com.jp.n7.application.JPApplication;
import com.jp.n7.widget.CustomEditText;
import com.jp.n7.widget.CustomTextView;
import com.jp.n7.widget.UrlImageView;
import com.jp.n7.widget.screenmenu.TextAdapter;
import com.valdalor.imagepickers.video.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * Returns the bitmap the view draws right now, or null while it has no drawable or a
	 * non-bitmap one, so waitFor can poll it before loading finishes.
	 */
	private static Bitmap shown(UrlImageView iv) {
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
	}

	/**
	 * Decodes the same file the server sends for /www/icon/<name>.png, read from the working
	 * directory, so sameAs compares pixel for pixel with what was downloaded.
	 */
	private static Bitmap icon(String name) {
		return BitmapFactory.decodeFile("stubs/server/www/icon/" + name + ".png");
	}

	@Test
	public void urlImageViewSwitchesBetweenItsNormalAndSelectedPictures() {
		AppTestSupport.host();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View tab = activity.getLayoutInflater().inflate(R.layout.layout_menu, null);
		// Runs the same checks on a view inflated from layout_menu and on one built in code, so
		// both ways of creating the view must set up loading alike.
		for (UrlImageView iv : new UrlImageView[] {tab.findViewById(R.id.iv_icon), new UrlImageView(activity)}) {
			// A one-element array lets the lambda store the index the listener reports; -1 means
			// no callback yet.
			int[] loaded = {-1};
			iv.setMenuIndex(2);
			// The listener reports the menu index set just above, so loaded[0] == 2 means this
			// view's callback fired.
			iv.setUrlImageLoadingListener((view, index) -> loaded[0] = index);
			iv.setSelectImageUrl("http://127.0.0.1:18080/www/icon/m2_on.png");
			iv.setNormalImageUrl("http://127.0.0.1:18080/www/icon/m2_off.png");
			// Waits for both the callback and a bitmap drawable, since either could come first.
			AppTestSupport.waitFor("both pictures", () -> loaded[0] == 2 && shown(iv) != null);
			Bitmap normal = shown(iv);
			assertTrue(normal.sameAs(icon("m2_off")));
			iv.setSelected(true);
			// Drains the main looper so any drawable swap that setSelected posts is applied before
			// the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(shown(iv).sameAs(icon("m2_on")));
			iv.setSelected(false);
			shadowOf(Looper.getMainLooper()).idle();
			// assertSame rather than sameAs: deselecting must restore the very Bitmap object shown
			// before, so the normal picture is kept, not reloaded.
			assertSame(normal, shown(iv));
		}
	}

	@Test
	public void filterRowsShowTheirOwnPictureOrNone() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Two titles but only one image URL: row 0 has a picture, row 1 has none in the list.
		TextAdapter adapter = new TextAdapter(activity, Arrays.asList("护肤", "彩妆"), false, Arrays.asList("http://127.0.0.1:18080/www/icon/c1.png"));
		ListView list = new ListView(activity);
		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_image).getVisibility());
		// Row 1 reuses row 0's view as convertView, so the adapter must reset the image to
		// INVISIBLE rather than keep row 0's state.
		assertEquals(View.INVISIBLE, adapter.getView(1, row, list).findViewById(R.id.item_image).getVisibility());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textWidgetsUsePingFangAndHelpersGiveSizesAndDirs() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertNotNull(JPApplication.TypeFacePingFang);
		assertSame(JPApplication.TypeFacePingFang, new CustomTextView(activity).getTypeface());
		assertSame(JPApplication.TypeFacePingFang, new CustomEditText(activity, null).getTypeface());
		assertEquals(112, CommonUtils.getPixelById(R.dimen.head_width));
		// getAppDir is checked with external storage reported as mounted; it must return <external
		// storage>/com.jp.n7/video and must have created that directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String dir = AppUtil.getAppDir();
		assertEquals(new File(Environment.getExternalStorageDirectory(), "com.jp.n7/video").getPath(), dir);
		assertTrue(new File(dir).isDirectory());
	}
}
