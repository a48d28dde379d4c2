/*
 * Robolectric tests for MainTabActivity's five-tab bar: switching tabs, the extra that picks the
 * opening tab, notice badges filled from the server and from posted NoticeNumberEvents, auto-login
 * on the first open, and the confirm dialog on back. The helper open builds and sets up the
 * activity with an optional "CurrentTab" extra. The helpers title and badge reach into a tab's
 * indicator view. assertShows checks the selected index, the attached fragment and the title
 * colours together. The asynchronous steps rely on TestUtil's login, waitFor and settle, so each
 * test's order of waits is part of what it checks.
 */
package cn.melvabex.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.Global;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.MainTab;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.event.NoticeNumberEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tab bar of MainTabActivity. */
@RunWith(AppTestRunner.class)
public class MainTabTest {

	/**
	 * setup() runs the activity through create, start and resume. A null currentTab leaves the
	 * extra out, which is one of the three fallback cases checked below.
	 */
	private static MainTabActivity open(String currentTab) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class);
		if (currentTab != null) {
			i.putExtra("CurrentTab", currentTab);
		}
		return Robolectric.buildActivity(MainTabActivity.class, i).setup().get();
	}

	/**
	 * tab counts from 0 in the TabWidget's child order, which the tests expect to match
	 * MainTab.values().
	 */
	private static TextView title(MainTabActivity act, int tab) {
		return (TextView) act.mTabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tab_title);
	}

	/**
	 * Returns the tab_mes view, whose text and visibility carry the badge.
	 */
	private static TextView badge(MainTabActivity act, int tab) {
		return (TextView) act.mTabHost.getTabWidget().getChildTabViewAt(tab).findViewById(R.id.tab_mes);
	}

	/**
	 * Checks three things at once. Take tab 3: the current tab must be 3, the fragment found under
	 * the current tab tag must be MainTab.values()[3].getClz(), title 3 must be orange_text, and
	 * titles 0, 1, 2 and 4 must be tab_main_normal.
	 */
	private static void assertShows(MainTabActivity act, int tab) {
		assertEquals(tab, act.mTabHost.getCurrentTab());
		assertEquals(MainTab.values()[tab].getClz(),
				act.getSupportFragmentManager().findFragmentByTag(act.mTabHost.getCurrentTabTag()).getClass());
		for (int i = 0; i < MainTab.values().length; i++) {
			assertEquals(act.getResources().getColor(i == tab ? R.color.orange_text : R.color.tab_main_normal), title(act, i).getCurrentTextColor());
		}
	}

	@Test
	public void tabsSwitchTheirFragmentsAndTheExtraPicksOne() {
		// The extra is a string, so the activity must parse "3" into a tab index.
		MainTabActivity act = open("3");
		assertEquals(5, act.mTabHost.getTabWidget().getTabCount());
		assertShows(act, 3);
		// Visits the tabs out of order so that each click moves away from the last tab shown. It
		// ends on tab 0, which the refresh check below needs.
		for (int tab : new int[] { 1, 4, 2, 0 }) {
			act.mTabHost.getTabWidget().getChildTabViewAt(tab).performClick();
			// Gives the switch started by the click time to take effect before the checks.
			TestUtil.settle(50);
			assertShows(act, tab);
			assertEquals(act.getString(MainTab.values()[tab].getResName()), title(act, tab).getText().toString());
		}
		// a tap on the tab already shown refreshes its page
		final View refresh = act.findViewById(R.id.pager).findViewById(R.id.swiperefreshlayout);
		// Waits until the refresh view is enabled first, so the disabled state seen after the
		// touch comes from the tap and not from the page still loading.
		TestUtil.waitFor(() -> refresh.isEnabled());
		long t = SystemClock.uptimeMillis();
		// A lone ACTION_DOWN on the tab already shown is enough. The refresh view turns disabled
		// at once and is enabled again when the reload ends.
		act.mTabHost.getTabWidget().getChildTabViewAt(0).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertFalse(refresh.isEnabled());
		TestUtil.waitFor(() -> refresh.isEnabled());
		// "5" is past the last index 4 and "x" is not a number; like a missing extra, both fall
		// back to tab 0.
		assertShows(open("5"), 0);
		assertShows(open("x"), 0);
		assertShows(open(null), 0);
	}

	@Test
	public void badgesShowTheServersNoticeCounts() throws Exception {
		TestUtil.login("demo", "demo123");
		Context app = RuntimeEnvironment.getApplication();
		// Reads the counts straight from the server, sending the stored login code as the cookie,
		// to know what the app should show.
		JSONObject home = Server.json("http://api.forum-site.example/app2/?ac=home", Global.getUserInfoToSharedPF(app, "code"));
		// Tab 4 shows newpm + at + newmsg and tab 2 shows newmsg alone. For example, 1, 2 and 3
		// give "6" on tab 4 and "3" on tab 2, while a zero count means empty text and GONE.
		final int total = home.getInt("newpm") + home.getInt("at") + home.getInt("newmsg");
		final int quan = home.getInt("newmsg");
		final MainTabActivity act = open(null);
		// The app fetches the counts on its own after opening, so the test polls until the event
		// is held and the text matches.
		TestUtil.waitFor(() -> CTApplication.getApp().getNoticeNumberEvent() != null
				&& badge(act, 4).getText().toString().equals(total == 0 ? "" : String.valueOf(total)));
		assertEquals(total == 0 ? View.GONE : View.VISIBLE, badge(act, 4).getVisibility());
		assertEquals(quan == 0 ? View.GONE : View.VISIBLE, badge(act, 2).getVisibility());
		assertEquals(quan == 0 ? "" : String.valueOf(quan), badge(act, 2).getText().toString());
		// A posted event replaces the server's numbers: (7, 3, 2, 2) gives "7" on tab 4 and "2" on
		// tab 2, and tab 1 stays without a badge.
		EventBus.getDefault().post(new NoticeNumberEvent(7, 3, 2, 2));
		TestUtil.settle(50);
		assertEquals("7", badge(act, 4).getText().toString());
		assertEquals(View.VISIBLE, badge(act, 4).getVisibility());
		assertEquals("2", badge(act, 2).getText().toString());
		assertEquals(View.VISIBLE, badge(act, 2).getVisibility());
		assertEquals(View.GONE, badge(act, 1).getVisibility());
		// All zeros hide both badges rather than showing "0".
		EventBus.getDefault().post(new NoticeNumberEvent(0, 0, 0, 0));
		TestUtil.settle(50);
		assertEquals(View.GONE, badge(act, 4).getVisibility());
		assertEquals(View.GONE, badge(act, 2).getVisibility());
	}

	@Test
	public void autoLoginRunsOnTheFirstOpenOnly() {
		LoginActivity login = TestUtil.start(LoginActivity.class);
		// Turns on auto-login before submitting, so the saved login is marked for automatic use.
		login.findViewById(R.id.autoLoginCheck).performClick();
		((EditText) login.findViewById(R.id.usernameEt)).setText("bob");
		((EditText) login.findViewById(R.id.passwordEt)).setText("bob123");
		login.findViewById(R.id.btnLogin).performClick();
		// The login screen finishing marks a completed login.
		TestUtil.waitFor(login::isFinishing);
		// Clears earlier toasts so only the one raised by opening the main screen is matched.
		ShadowToast.reset();
		open(null);
		// The first open logs in again by itself, which shows as a toast beginning with the text
		// matched here.
		TestUtil.waitFor(() -> TestUtil.toast().startsWith("登录成功"));
		// created again (a rotation, a second start): no new login
		ShadowToast.reset();
		// Keeps the stored login code to prove a second open neither logs in nor replaces it.
		String code = Global.getUserInfoToSharedPF(RuntimeEnvironment.getApplication(), "code");
		open(null);
		// Gives a login 1.5 s to show its toast; none may appear.
		TestUtil.settle(1500);
		assertEquals("", TestUtil.toast());
		assertEquals(code, Global.getUserInfoToSharedPF(RuntimeEnvironment.getApplication(), "code"));
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainTabActivity act = open(null);
		// Back is sent as a down and up pair, as from a device key. The activity answers with a
		// dialog instead of finishing.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确定要退出吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertFalse(act.isFinishing());
		// The negative button only closes the dialog.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(act.isFinishing());
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// A second back press opens a new dialog, which getLatestDialog returns. Its positive
		// button finishes the activity.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(act.isFinishing());
	}
}
