/*
 * Runs the app end to end as a single test. host() comes first so the service binder and stub
 * server exist. The activity is then taken through its full lifecycle and the test waits for the
 * splash to hide, which marks the menu as loaded. After that it reads the title, the tabs and the
 * web view, then draws the window.
 */
package com.jp.n7;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jp.n7.activity_fragment.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start command (README): runs the stand-in server, launches MainTabActivity under
 * Robolectric, prints what the screen shows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.host();
		// setup() runs create through resume and makes the window visible, so the decor view is
		// laid out and has a size for the screenshot.
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View splash = activity.findViewById(R.id.splash_loading_item);
		AppTestSupport.waitFor("the menu", () -> splash.getVisibility() == View.GONE);
		System.out.println("Title: " + ((TextView) activity.findViewById(R.id.tvBaseTitle)).getText());
		ViewGroup menu = activity.findViewById(R.id.ll_menu);
		for (int i = 0; i < menu.getChildCount(); i++) {
			View tab = menu.getChildAt(i);
			TextView name = tab.findViewById(R.id.tv_name);
			// Marks the tab whose name view is selected, for example "Tab 0: … (selected)".
			System.out.println("Tab " + i + ": " + name.getText() + (name.isSelected() ? " (selected)" : ""));
		}
		android.webkit.WebView page = activity.findViewById(R.id.wvWebView);
		// The current layout may have no wvWebView; "none" is printed instead of failing.
		System.out.println("Page: " + (page == null ? "none" : shadowOf(page).getLastLoadedUrl()));
		View root = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero width or height here would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Relative path, resolved against the test JVM's working directory.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
