/*
 * Tests the login screen against the test server: a good login, refused input, auto-login at the
 * next start, the QQ button, and logout from settings. Activities are built with Robolectric and
 * filled through Acc.type. The checks look at three places a login leaves its mark: the in-memory
 * user on the application, the userinfo shared preferences, and the server's session map, read by
 * reflection.
 */
package cn.melvabex.account;

import static cn.melvabex.TestUtil.text;
import static cn.melvabex.TestUtil.toast;
import static cn.melvabex.account.Acc.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.melvabex.AppTestRunner;
import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.Global;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.secret.DES;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Login, QQ login, logout. */
@RunWith(AppTestRunner.class)
public class LoginTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static LoginActivity loginScreen(Intent i) {
		// Runs the login screen through create, start and resume with the given intent.
		return Robolectric.buildActivity(LoginActivity.class, i).setup().get();
	}

	private static void submit(LoginActivity a, String name, String password) {
		// Both fields are typed exactly as given, so empty or blank values reach the screen's own
		// checks.
		type(a.getWindow().getDecorView(), R.id.usernameEt, name);
		type(a.getWindow().getDecorView(), R.id.passwordEt, password);
		a.findViewById(R.id.btnLogin).performClick();
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> sessions() {
		// The server store's map from session token to uid; the auto-login test changes it while
		// holding the store's lock.
		return (Map<String, Integer>) TestUtil.field(TestUtil.store(), "sessions");
	}

	@Test
	public void loginStoresTheUserAndReturnsToTheCaller() {
		// With haveResult set, the screen is expected to finish with RESULT_OK after the login.
		LoginActivity a = loginScreen(new Intent(app, LoginActivity.class).putExtra("haveResult", true));
		submit(a, "alice", "alice123");
		TestUtil.waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(toast(), toast().startsWith("登录成功"));
		UserInfo u = CTApplication.getApp().getUserInfo(app);
		assertEquals("alice", u.username);
		// alice is uid 2 on the server, and her new token must map to that uid.
		assertEquals("2", u.uid);
		assertEquals("normal", u.loginType);
		assertEquals(Integer.valueOf(2), sessions().get(u.code));
		SharedPreferences sp = app.getSharedPreferences("userinfo", 0);
		assertEquals("2", sp.getString("uid", ""));
		String kept = sp.getString("userpassword", "");
		// The password kept in preferences differs from the typed one, yet DES.deUrl turns it back
		// into the typed text.
		assertNotEquals("alice123", kept);
		assertEquals("alice123", DES.deUrl(kept));
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheServersMessage() {
		LoginActivity a = loginScreen(new Intent(app, LoginActivity.class));
		submit(a, "", "alice123");
		// Each empty field is refused with a toast at once, before any request is made; a password
		// of spaces only counts as empty.
		assertEquals("请输入用户名", toast());
		submit(a, "alice", "  ");
		assertEquals("请输入密码", toast());
		submit(a, "alice", "wrong-password");
		// A wrong password does go to the server, whose message is shown; the screen stays open
		// and nobody is logged in.
		TestUtil.waitFor(() -> toast().equals("用户名或密码错误"));
		assertFalse(a.isFinishing());
		assertFalse(Global.isLogin(app));

		a.findViewById(R.id.forgetPass).performClick();
		Intent page = shadowOf(a).getNextStartedActivity();
		// The forgot-password link opens the web view screen at the given page.
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://m.app-site.example/sendpwd.php", page.getStringExtra("webUrl"));
	}

	@Test
	public void autoLoginBoxLogsInByItselfAtTheNextStart() {
		LoginActivity a = loginScreen(new Intent(app, LoginActivity.class));
		// Ticking auto-login before submitting is what lets the next start log in again.
		a.findViewById(R.id.autoLoginCheck).performClick();
		submit(a, "bob", "bob123");
		TestUtil.waitFor(() -> Global.isLogin(app));
		String oldCode = CTApplication.getApp().getUserInfo(app).code;

		// The next start: a new process holds no user in memory and the server has forgotten the token.
		synchronized (TestUtil.store()) {
			sessions().remove(oldCode);
		}
		CTApplication.getApp().setUserInfo(null);
		Robolectric.buildActivity(MainTabActivity.class).setup();
		// The main screen finds no user in memory and logs in again with the saved name and
		// password. A token different from the old one proves a fresh login happened, and the new
		// token maps to bob's uid 3.
		TestUtil.waitFor(() -> !oldCode.equals(CTApplication.getApp().getUserInfo(app).code));
		UserInfo u = CTApplication.getApp().getUserInfo(app);
		assertEquals("bob", u.username);
		assertEquals("bob123", u.userpassword);
		assertEquals(Integer.valueOf(3), sessions().get(u.code));
	}

	@Test
	public void qqLoginReportsThatItFailed() {
		LoginActivity a = loginScreen(new Intent(app, LoginActivity.class));
		a.findViewById(R.id.qq_login_layout).performClick();
		// QQ login is expected to fail here, which leaves the screen open and nobody logged in.
		TestUtil.waitFor(() -> toast().equals("QQ登录失败"));
		assertFalse(a.isFinishing());
		assertFalse(Global.isLogin(app));
	}

	@Test
	public void logoutFromSettingsLeavesTheMeTabLoggedOut() {
		TestUtil.login("demo", "demo123");
		String code = CTApplication.getApp().getUserInfo(app).code;
		// CurrentTab 4 opens the me tab, whose content is read from realtabcontent.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class).putExtra("CurrentTab", "4")).setup();
		View me = main.get().findViewById(R.id.realtabcontent);
		TestUtil.waitFor(() -> text(me, R.id.username).equals("demo"));
		// mytiboo_lay shows only while a user is logged in; after logout mytiboo_lay2 takes its
		// place.
		assertEquals(View.VISIBLE, me.findViewById(R.id.mytiboo_lay).getVisibility());

		me.findViewById(R.id.right_search_btn).performClick();
		SettingsActivity settings = TestUtil.next(main.get(), SettingsActivity.class);
		assertEquals("退出登录", text(settings.getWindow().getDecorView(), R.id.btnLoginout));
		settings.findViewById(R.id.btnLoginout).performClick();
		TestUtil.waitFor(() -> !Global.isLogin(app));
		assertEquals("退出成功", toast());
		assertEquals("登录", text(settings.getWindow().getDecorView(), R.id.btnLoginout));
		// Logout blanks the uid in preferences (the default x would show if the key were removed)
		// and the server drops the token.
		assertEquals("", app.getSharedPreferences("userinfo", 0).getString("uid", "x"));
		assertNull(sessions().get(code));

		// The me tab refreshes on resume, so a pause and resume is what switches it to the
		// logged-out layout.
		main.pause().resume();
		assertEquals(View.GONE, me.findViewById(R.id.mytiboo_lay).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.mytiboo_lay2).getVisibility());
		me.findViewById(R.id.loginBtn).performClick();
		// After logout the tab's login button starts the login screen.
		assertEquals("LoginActivity", Acc.started(main.get()));
	}
}
