/*
 * Starts the video screen and the image pager with the intent extras their callers use and checks
 * what they show. The video test reads the VideoView's URI and play state through its shadow. The
 * pager test follows the current item, the "n/total" indicator and the picture loaded into the
 * page in view, then checks that the position survives recreation.
 */
package com.jp.n7.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.ImagePagerActivity;
import com.jp.n7.activity_fragment.VideoSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScreensTest {
	private static final String W = "http://127.0.0.1:18080/www/";

	@Test
	public void videoSurfacePlaysItsUrl() {
		AppTestSupport.host();
		Intent intent = new Intent().putExtra("url", W + "video/v1.mp4");
		VideoSurface activity = Robolectric.buildActivity(VideoSurface.class, intent).setup().get();
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.video_view));
		assertEquals(W + "video/v1.mp4", video.getVideoURIString());
		// Checks that playback was started, not only that the URI was set.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	// the page in view shows picture p<n>.png
	private static boolean shows(ViewPager pager, int n) {
		// The page in view is the child whose left edge equals the pager's scroll offset; this
		// returns false until its drawable is a BitmapDrawable whose bitmap is the same as the
		// decoded file.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			if (v.getLeft() == pager.getScrollX() && ((ImageView) v).getDrawable() instanceof BitmapDrawable)
				return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().sameAs(BitmapFactory.decodeFile("stubs/server/www/img/p" + n + ".png"));
		}
		return false;
	}

	@Test
	public void imagePagerOpensAtTheIndexAndPagesThroughTheUrls() {
		AppTestSupport.host();
		ArrayList<String> urls = new ArrayList<>(List.of(W + "img/p1.png", W + "img/p2.png", W + "img/p3.png"));
		// image_index is zero-based: index 1 opens on the second URL, which the indicator shows as
		// 2/3.
		Intent intent = new Intent().putStringArrayListExtra("image_urls", urls).putExtra("image_index", 1);
		ActivityController<ImagePagerActivity> controller = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
		ViewPager pager = controller.get().findViewById(R.id.pager);
		TextView indicator = controller.get().findViewById(R.id.tv_indicator);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", indicator.getText().toString());
		AppTestSupport.waitFor("the second picture", () -> shows(pager, 2));
		// No smooth scroll, so the page changes at once and the indicator is already updated when
		// it is read.
		pager.setCurrentItem(2, false);
		assertEquals("3/3", indicator.getText().toString());
		AppTestSupport.waitFor("the third picture", () -> shows(pager, 3));

		// recreate() destroys and rebuilds the activity with saved state; the pager comes back at
		// item 2, not at the intent's image_index of 1.
		controller.recreate();
		ViewPager again = controller.get().findViewById(R.id.pager);
		assertEquals(2, again.getCurrentItem());
		assertEquals("3/3", ((TextView) controller.get().findViewById(R.id.tv_indicator)).getText().toString());
	}
}
