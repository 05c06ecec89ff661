/*
 * Checks the cold start of MainTabActivity. Right after create the splash is visible and the menu
 * is empty; once the main looper has run the server's reply, five menu entries appear and the
 * splash hides.
 */
package com.jp.n7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.jp.n7.activity_fragment.MainTabActivity;
import com.jp.n7.application.JPApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityStartTest {

	@Test
	public void startsWithSplashAndAsksTheServerForTheMenu() {
		// Must run before the activity is built, so binding MainService finds its binder and the
		// stub server is listening.
		AppTestSupport.host();
		// Only create() runs here, so the menu request has not yet been answered when the next
		// asserts run.
		MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).create().get();
		assertTrue(RuntimeEnvironment.getApplication() instanceof JPApplication);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_loading_item).getVisibility());
		ViewGroup menu = activity.findViewById(R.id.ll_menu);
		assertEquals(0, menu.getChildCount());
		// waitFor idles the main looper between checks; without that the server's reply would
		// never be delivered to the UI.
		AppTestSupport.waitFor("the server's menu", () -> menu.getChildCount() == 5);
		AppTestSupport.waitFor("the splash to hide", () -> activity.findViewById(R.id.splash_loading_item).getVisibility() == View.GONE);
	}
}
