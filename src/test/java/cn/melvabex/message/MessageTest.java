/*
 * Drives the private-message screens from end to end against a server whose state the tests can
 * read through TestUtil.store(). Each test first builds server-side fixtures with the static
 * helpers newUser, pm and call, which send HTTP requests carrying a user's android_code as a
 * cookie. It then logs one user into the app, builds activities and waits on their list adapters,
 * because the loads finish asynchronously. Rows are read through the row and text helpers, and
 * convs counts the conversations the server holds for a uid, so deletes can be checked beyond the
 * UI. The package-visible helpers are reused by NoticeTest and PushTest.
 */
package cn.melvabex.message;

import static cn.melvabex.TestUtil.field;
import static cn.melvabex.TestUtil.row;
import static cn.melvabex.TestUtil.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.MessageActivity;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.message.Message;
import cn.melvabex.app.message.MessageChattingActivity;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Private messages: the conversation list (MessageActivity) and a conversation (MessageChattingActivity). */
@RunWith(AppTestRunner.class)
public class MessageTest {

	@Test
	public void conversationsNewestFirstWithUnreadMarks() throws Exception {
		// Four fresh users: b and c each write to a, and a writes to d last, so a's list holds
		// three conversations with d's, the most recent, expected first.
		JSONObject a = newUser("ma"), b = newUser("mb"), c = newUser("mc"), d = newUser("md");
		pm(b, a, "hello from b");
		pm(c, a, "hello from c");
		pm(a, d, "to d");
		TestUtil.login(a.getString("username"), "secret1");
		MessageActivity act = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.feed_list);
		// Waits for the asynchronous load; asserting earlier would read a list that is not filled
		// yet.
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 3);

		// Row 0 is the conversation a started, so it previews a's own text and has no unread mark,
		// while rows 1 and 2 hold incoming messages a has not opened.
		assertEquals(d.getString("username"), text(list, 0, R.id.username));
		assertEquals("to d", text(list, 0, R.id.info_info));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.is_new).getVisibility());
		assertEquals(c.getString("username"), text(list, 1, R.id.username));
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.is_new).getVisibility());
		assertEquals(b.getString("username"), text(list, 2, R.id.username));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.is_new).getVisibility());

		// a tap opens the conversation with that row, which shows the other user's message and marks it read
		list.performItemClick(row(list, 2), 2, 2);
		// Robolectric records the started intent instead of launching it, so the chat activity is
		// built by hand from that intent, which carries the Message extra.
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(MessageChattingActivity.class.getName(), next.getComponent().getClassName());
		Message m = (Message) next.getSerializableExtra("Message");
		assertEquals(b.getString("username"), m.author);
		MessageChattingActivity chat = Robolectric.buildActivity(MessageChattingActivity.class, next).setup().get();
		ListView msgs = (ListView) chat.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 1);
		assertEquals("hello from b", text(msgs, 0, R.id.message));
		// View type 0 marks a message from the other user; chatSendsShowsAndDeletes expects 1 for
		// the logged-in user's own message.
		assertEquals(0, msgs.getAdapter().getItemViewType(0));
		// Refreshing after the chat has loaded picks up the read state the chat set on the server,
		// which clears the mark on row 2.
		act.onRefresh();
		TestUtil.waitFor(() -> row(list, 2).findViewById(R.id.is_new).getVisibility() == View.GONE);

		// the settings switch is the picture switch: off, the list shows no avatars
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.list_item_image_lay).getVisibility());
		// The switch is pressed in a separate SettingsActivity, and the check uses a newly built
		// MessageActivity rather than the old list.
		Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.setting_switch_off_on_ibtn).performClick();
		ListView again = (ListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> again.getAdapter().getCount() == 3);
		assertEquals(View.GONE, row(again, 0).findViewById(R.id.list_item_image_lay).getVisibility());
	}

	@Test
	public void loggedOutTheMeTabAsksForLogin() {
		// Opens tab "4" with nobody logged in; the window can hold several ListViews, so the
		// visible one is found by walking the view tree.
		cn.melvabex.app.MainTabActivity main = Robolectric.buildActivity(cn.melvabex.app.MainTabActivity.class,
				new Intent().putExtra("CurrentTab", "4")).setup().get();
		// The pause gives the tab time to lay out, so that isShown gives a meaningful answer.
		TestUtil.settle(300);
		ListView lv = null;
		// When several lists are shown the last one found wins; when none is shown lv stays null
		// and the next line throws.
		for (ListView l : lists(main.getWindow().getDecorView())) if (l.isShown()) lv = l;
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			// Rows are inflated straight from the adapter rather than read off the screen, so
			// entries below the visible area are searched too.
			View v = ad.getView(i, null, lv);
			TextView t = (TextView) v.findViewById(R.id.text);
			if (t != null && "短消息".contentEquals(t.getText())) {
				// Clears earlier starts so the next started activity read is the one this click
				// caused.
				shadowOf(main).clearNextStartedActivities();
				lv.performItemClick(v, i, i);
				assertEquals(cn.melvabex.app.LoginActivity.class.getName(),
						shadowOf(main).getNextStartedActivity().getComponent().getClassName());
				return;
			}
		}
		// Reached only when no row's text view holds the expected label.
		throw new AssertionError("no 短消息 entry");
	}

	@Test
	public void chatSendsShowsAndDeletes() throws Exception {
		JSONObject a = newUser("ca"), b = newUser("cb");
		// b is logged in and writes to a.
		TestUtil.login(b.getString("username"), "secret1");
		// opened as the user page's message button opens it: the other user's name and id, no rid
		Message to = new Message();
		to.author = a.getString("username");
		to.authorid = a.getString("uid");
		MessageChattingActivity chat = Robolectric.buildActivity(MessageChattingActivity.class,
				new Intent().putExtra("Message", to)).setup().get();
		ListView msgs = (ListView) chat.findViewById(R.id.feed_list);
		EditText edit = (EditText) chat.findViewById(R.id.et_sendmessage);
		// Gives the initial load time to finish; there is no row count to wait for yet.
		TestUtil.settle(300);

		// empty text is not sent
		ShadowToast.reset();
		chat.findViewById(R.id.btn_send).performClick();
		TestUtil.settle(300);
		assertNull(ShadowToast.getLatestToast());
		assertEquals(0, convs(b.getInt("uid")));

		// nanoTime makes the body unique on a shared server.
		String body = "hi a " + System.nanoTime();
		edit.setText(body);
		chat.findViewById(R.id.btn_send).performClick();
		TestUtil.waitFor(() -> msgs.getAdapter() != null && msgs.getAdapter().getCount() == 1);
		assertEquals("发送成功", toast());
		// After a successful send the input is cleared and the message becomes the only row, with
		// view type 1 for the user's own message.
		assertEquals("", edit.getText().toString());
		assertEquals(body, text(msgs, 0, R.id.message));
		assertEquals(1, msgs.getAdapter().getItemViewType(0));
		// pages go by the other user's id too: a pull-down shows the newest 20, a pull-up the older one
		for (int i = 0; i < 20; i++) TestUtil.call("sendPm", a.getInt("uid"), b.getInt("uid"), "old " + i);
		chat.onRefresh();
		TestUtil.waitFor(() -> msgs.getAdapter().getCount() == 20);
		chat.onLoad();
		TestUtil.waitFor(() -> msgs.getAdapter().getCount() == 21);
		assertEquals(body, text(msgs, 20, R.id.message));

		// the server refuses an unknown recipient with its message
		Message nobody = new Message();
		// The modulo keeps the name short; with an unused uid the server rejects the send, and its
		// error text reaches the toast.
		nobody.author = "nobody" + System.nanoTime() % 100000;
		nobody.authorid = "999999";
		MessageChattingActivity bad = Robolectric.buildActivity(MessageChattingActivity.class,
				new Intent().putExtra("Message", nobody)).setup().get();
		((EditText) bad.findViewById(R.id.et_sendmessage)).setText("lost");
		bad.findViewById(R.id.btn_send).performClick();
		TestUtil.waitFor(() -> toast().startsWith("用户不存在"));

		// the other user receives it and deletes the conversation with a long press
		TestUtil.login(a.getString("username"), "secret1");
		MessageActivity act = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) act.findViewById(R.id.feed_list);
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("old 19", text(list, 0, R.id.info_info));
		// Calls the long-click listener directly, then presses the positive button of the dialog
		// it opens.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.positiveButton).performClick();
		TestUtil.waitFor(() -> list.getAdapter().getCount() == 0);
		// The delete removes only a's copy; b keeps its own conversation, hence the counts 0 and
		// 1.
		assertEquals(0, convs(a.getInt("uid")));
		assertEquals(1, convs(b.getInt("uid")));
	}

	// ---- helpers ----

	private static String text(ListView list, int i, int id) {
		// Text of the view with this id inside row i of the list.
		return TestUtil.text(row(list, i), id);
	}

	private static List<ListView> lists(View v) {
		// Collects every ListView in the subtree depth first, including v itself, in child order.
		List<ListView> out = new java.util.ArrayList<>();
		if (v instanceof ListView) out.add((ListView) v);
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(lists(((android.view.ViewGroup) v).getChildAt(i)));
		}
		return out;
	}

	/** Conversations the server holds for uid. */
	static int convs(int uid) throws Exception {
		// Holds the store's monitor while scanning convs and counts the entries whose owner is
		// uid; each side of a conversation has its own entry, as the delete check shows.
		Object store = TestUtil.store();
		int n = 0;
		synchronized (store) {
			for (Object c : (List<?>) field(store, "convs")) if ((int) field(c, "owner") == uid) n++;
		}
		return n;
	}

	/** Registers a fresh user (password secret1) on the server and logs it in there; gives uid, username, android_code. */
	static JSONObject newUser(String prefix) throws Exception {
		// Registers through TestUtil, then logs in over HTTP, because the login response carries
		// the uid, username and android_code that later calls use.
		String name = TestUtil.newUser(prefix, "secret1");
		JSONObject u = call("https://www.portal.example/portalextend/appapi/login.php?ac=applogin", null,
				"username=" + name + "&password=secret1");
		assertNotNull(u.getString("android_code"));
		return u;
	}

	/** Sends a private message from one server-side user to another. */
	static void pm(JSONObject from, JSONObject to, String content) throws Exception {
		// The content is URL-encoded so that spaces and other characters survive the form body;
		// code 1 means success, and a failure prints the whole response.
		JSONObject r = call("http://api.bbs-portal.example/app2/?ac=msg&b=post", from,
				"usernames=" + to.getString("username") + "&content=" + URLEncoder.encode(content, "UTF-8"));
		assertEquals(r.toString(), 1, r.getInt("code"));
	}

	/** A request to the server as the given user (null: nobody), a form body makes it a POST. */
	static JSONObject call(String url, JSONObject as, String form) throws Exception {
		// A null user sends no cookie; otherwise the cookie value is that user's android_code.
		return new JSONObject(TestUtil.http(url, as == null ? null : "f8c3b_winduser=" + as.getString("android_code"), form));
	}
}
