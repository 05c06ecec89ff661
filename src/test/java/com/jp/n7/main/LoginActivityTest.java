package com.jp.n7.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.jp.n7.AppTestSupport;
import com.jp.n7.R;
import com.jp.n7.activity_fragment.LoginActivity;
import com.jp.n7.application.JPApplication;
import com.jp.n7.manager.SQLHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.util.MD5Util;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	final JPApplication app = (JPApplication) RuntimeEnvironment.getApplication();

	/**
	 * host() is called before the activity is built, so whatever it sets up exists when the
	 * screen's creation runs; setup() takes the activity through its whole start lifecycle.
	 */
	static LoginActivity open(Intent intent) {
		AppTestSupport.host();
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/**
	 * Fills both fields and clicks without waiting, so each caller checks the outcome itself.
	 */
	static void logIn(LoginActivity a, String account, String pwd) {
		((EditText) a.findViewById(R.id.et_account)).setText(account);
		((EditText) a.findViewById(R.id.et_pwd)).setText(pwd);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void refusesBlankFieldsAndAWrongPassword() {
		LoginActivity a = open(null);
		// A lone space in the account is refused as empty, so the account check treats
		// whitespace-only input as blank.
		logIn(a, " ", "123456");
		assertEquals("手机号不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(a, "test", "");
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		logIn(a, "test", "654321");
		// A wrong password fails only at the server, so its toast arrives later and is polled for
		// instead of being read at once.
		AppTestSupport.waitFor("the server's refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertFalse(app.isLogin());
	}

	@Test
	public void rightPasswordSignsInSavesTheUserSetsTheAliasAndReturns() {
		// An earlier saved user; the count of 1 below shows that a successful login leaves a
		// single row rather than adding a second one.
		new SQLHelper(app).insertUser("test", "123456");
		String url = MainTabTest.WWW + "order.html?id=7";
		LoginActivity a = open(new Intent().putExtra("INTENT_URL", url).putExtra("MENU_POSITION", 3));
		logIn(a, "13800138000", "abc123");
		AppTestSupport.waitFor("the login", a::isFinishing);
		assertEquals("13800138000|abc123", app.getUid() + "|" + app.getPwd());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		String ts = app.getTs();
		// The original URL already has a query, so the login parameters are appended with '&'; pwd
		// is the MD5 of uid, password, the salt constant and the app's ts, concatenated in that
		// order.
		assertEquals(url + "&uid=13800138000&ts=" + ts + "&pwd=" + MD5Util.MD5("13800138000abc123LOGIN_SALT_PLACEHOLDER" + ts),
				result.getStringExtra("INTENT_URL"));
		assertEquals(3, result.getIntExtra("MENU_POSITION", 0));
		SQLiteDatabase db = new SQLHelper(app).getReadableDatabase();
		Cursor c = db.rawQuery("select account,password from Users", null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("13800138000|abc123", c.getString(0) + "|" + c.getString(1));
		c.close();
		db.close();
		assertEquals("13800138000", app.getSharedPreferences("jpush", 0).getString("alias", null));
		// Unlike the URL under WWW above, this one comes back exactly as given, with no login
		// parameters appended.
		LoginActivity other = open(new Intent().putExtra("INTENT_URL", "http://example.com/a.html"));
		logIn(other, "test", "123456");
		AppTestSupport.waitFor("the login", other::isFinishing);
		assertEquals("http://example.com/a.html", shadowOf(other).getResultIntent().getStringExtra("INTENT_URL"));
	}
}
