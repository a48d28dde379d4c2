/*
 * Runs one ordered scenario against the test server in which each step reads the state the
 * previous step left. Two logins fill the app's local account table. The switch screen lists the
 * accounts and switches to one, the login screen's drop list deletes another, and the add button
 * sends a new user through the login screen, whose result is handed back to the switch screen. The
 * helpers read the account table through the app's own database helper and the current user held
 * by the application object.
 */
package cn.melvabex.account;

import static cn.melvabex.TestUtil.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.ChangeAcountActivity;
import cn.melvabex.app.LoginActivity;
import cn.melvabex.app.db.BaseDbHelper;
import cn.melvabex.app.db.UserDbHepler;
import cn.melvabex.app.protocol.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The saved accounts, switched to, deleted and added. */
@RunWith(AppTestRunner.class)
public class ChangeAccountTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The accounts the app's database holds. */
	private static List<String> saved() {
		// Collects the username of every row the app's user helper selects, the same rows the
		// switch screen lists.
		List<String> names = new ArrayList<>();
		for (UserInfo u : UserDbHepler.getInstance().select(BaseDbHelper.getInstance().openDatabase())) {
			names.add(u.username);
		}
		return names;
	}

	private static String current() {
		// The user held in memory by the application object, which a switch or a login replaces.
		return CTApplication.getApp().getUserInfo(RuntimeEnvironment.getApplication()).username;
	}

	@Test
	public void savedAccountsAreListedSwitchedDeletedAndAdded() {
		TestUtil.login("alice", "alice123");
		TestUtil.login("bob", "bob123");
		// The test polls until both rows exist instead of asserting straight after the logins.
		TestUtil.waitFor(() -> saved().contains("alice") && saved().contains("bob"));
		// the database keeps no password as typed
		try (Cursor c = BaseDbHelper.getInstance().openDatabase().query(UserDbHepler.TABLE_NAME, new String[] {UserDbHepler.password},
				"usename=?", new String[] {"alice"}, null, null, null)) {
			assertTrue(c.moveToFirst());
			// This passes only when the stored value is non-empty and does not contain the typed
			// password anywhere.
			assertFalse(c.getString(0).isEmpty() || c.getString(0).contains("alice123"));
		}

		// listed, the current account first and ticked; a tap on another logs it in
		ChangeAcountActivity change = Robolectric.buildActivity(ChangeAcountActivity.class).setup().get();
		ListView list = (ListView) change.findViewById(R.id.account_listview);
		// Row 0 is built straight from the adapter; bob logged in last, so he is current, heads
		// the list and has his tick shown.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("bob", ((TextView) first.findViewById(R.id.changeaccount_username)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.changeaccount_select_iv).getVisibility());
		// alice stays -1 unless a row with her name is found; the loop scans every position except
		// the adapter's last, and her row must have its tick hidden.
		int alice = -1;
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.changeaccount_username)).getText().toString().equals("alice")) {
				alice = i;
				assertEquals(View.GONE, row.findViewById(R.id.changeaccount_select_iv).getVisibility());
			}
		}
		// The check is for a position above zero, not just any position found, because position 0
		// belongs to the current account.
		assertTrue(alice > 0);
		// Both the position and the id passed are alice's index. The screen finishes once she is
		// logged in, and her password comes back in the form it was typed.
		list.performItemClick(list.getAdapter().getView(alice, null, list), alice, alice);
		TestUtil.waitFor(change::isFinishing);
		assertEquals("alice", current());
		assertEquals("alice123", CTApplication.getApp().getUserInfo(app).userpassword);

		// deleted from the login screen's account list (the current one can't be)
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.changeaccount_btn).performClick();
		ViewGroup drop = (ViewGroup) login.findViewById(R.id.changeaccount_lay);
		// The drop list fills later; two children means both saved accounts are shown.
		TestUtil.waitFor(() -> drop.getChildCount() >= 2);
		for (int i = 0; i < drop.getChildCount(); i++) {
			View row = drop.getChildAt(i);
			String name = ((TextView) row.findViewById(R.id.changeaccount_username)).getText().toString();
			// alice is current now, so only her delete icon is hidden and every other row shows
			// one; bob's icon is the one tapped.
			assertEquals(name.equals("alice") ? View.GONE : View.VISIBLE, row.findViewById(R.id.changeaccount_del_iv).getVisibility());
			if (name.equals("bob")) {
				row.findViewById(R.id.changeaccount_del_iv).performClick();
			}
		}
		TestUtil.waitFor(() -> !saved().contains("bob"));
		assertTrue(saved().contains("alice"));

		// added through the login screen
		String name = TestUtil.newUser("add", "secret1");
		change = Robolectric.buildActivity(ChangeAcountActivity.class).setup().get();
		list = (ListView) change.findViewById(R.id.account_listview);
		// bob's deletion means he no longer heads the list.
		assertFalse(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.changeaccount_username)).getText()
				.toString().equals("bob"));
		change.findViewById(R.id.add_account_btn).performClick();
		// The add button starts the login screen for a result. Its intent is used both to build
		// that screen and to hand the result back below.
		Intent toLogin = shadowOf(change).getNextStartedActivityForResult().intent;
		LoginActivity add = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		Acc.type(add.getWindow().getDecorView(), R.id.usernameEt, name);
		Acc.type(add.getWindow().getDecorView(), R.id.passwordEt, "secret1");
		add.findViewById(R.id.btnLogin).performClick();
		TestUtil.waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// The two activities were built separately, so the test delivers RESULT_OK to the switch
		// screen itself, which then finishes, shows its toast and leaves the new user current.
		shadowOf(change).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertTrue(change.isFinishing());
		assertEquals("账号切换成功", toast());
		assertEquals(name, current());
		TestUtil.waitFor(() -> saved().contains(name));
	}
}
