/*
 * Tests the me tab, another user's page and the profile editor against the test server. Before the
 * screens load, the helpers reach into the server by reflection and named calls to read uids,
 * follow sets and fans, and to seed follows, messages and threads. rows flattens a view tree into
 * text so that a list's contents can be searched. Each test creates its own user with newUser, so
 * the follows, messages and profile edits it makes stay off other tests' users.
 */
package cn.melvabex.account;

import static cn.melvabex.TestUtil.call;
import static cn.melvabex.TestUtil.field;
import static cn.melvabex.TestUtil.text;
import static cn.melvabex.TestUtil.toast;
import static cn.melvabex.account.Acc.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvabex.AppTestRunner;
import cn.melvabex.R;
import cn.melvabex.TestUtil;
import cn.melvabex.app.Global;
import cn.melvabex.app.MainTabActivity;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.UserSettingActivity;
import cn.melvabex.app.fragment.UpdatePassFragment;
import cn.melvabex.app.fragment.UpdateUserInfoFragment;
import cn.melvabex.app.message.Message;


import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The me tab, a user's page, the profile. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static int uid(String name) {
		// The uid field of the named user on the server, unboxed to an int.
		return (Integer) field(Acc.user(name), "uid");
	}

	@SuppressWarnings("unchecked")
	private static Set<Integer> following(int uid) {
		// The follow set the server returns for a uid; the tests seed follows by adding to it
		// while holding the store's lock.
		return (Set<Integer>) call("following", uid);
	}

	private static String rows(View v) {
		// Depth first, each TextView's text is followed by a pipe, so a group holding TextViews a
		// and b gives a|b|.
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		// ListView is tested before ViewGroup because it is one too. Its rows are built from the
		// adapter rather than taken from its children, so rows not laid out yet are included.
		if (v instanceof ListView) {
			ListView l = (ListView) v;
			for (int i = 0; i < l.getAdapter().getCount(); i++) {
				b.append(rows(l.getAdapter().getView(i, null, l)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(rows(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	private static boolean picked(View button) {
		// A button counts as picked when its background is a ColorDrawable in the app's blue; any
		// other drawable type makes the cast throw.
		int blue = button.getResources().getColor(R.color.blue);
		return ((ColorDrawable) button.getBackground()).getColor() == blue;
	}

	@Test
	public void meTabShowsTheUserAndOpensItsEntries() {
		// Both users are new, so the counts of 2 follows and 1 fan checked below come only from
		// what is seeded here: me follows uids 2 and 3, and fan follows me.
		String name = TestUtil.newUser("me", "secret1"), fan = TestUtil.newUser("fan", "secret1");
		int me = uid(name);
		synchronized (TestUtil.store()) {
			following(me).addAll(Arrays.asList(2, 3));
			following(uid(fan)).add(me);
		}
		// One private message from fan should give the count of 1 shown on the messages row.
		call("sendPm", uid(fan), me, "j9 你好");
		TestUtil.login(name, "secret1");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class).putExtra("CurrentTab", "4")).setup().get();
		View v = main.findViewById(R.id.realtabcontent);
		TestUtil.waitFor(() -> text(v, R.id.username).equals(name));
		assertEquals("2", text(v, R.id.attention_count));
		assertEquals("1", text(v, R.id.funs_count));
		assertEquals(call("level", me), text(v, R.id.grouptitle));
		String avatar = (String) field(Acc.user(name), "avatar");
		assertEquals(avatar, Global.getUserInfoToSharedPF(app, "avatar"));
		ImageView pic = (ImageView) v.findViewById(R.id.userpic);
		// The avatar is loaded later; the test waits until a bitmap 64 pixels wide is shown.
		TestUtil.waitFor(() -> pic.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 64);

		ListView lv = (ListView) v.findViewById(R.id.feed_list);
		// Position 1 of the feed list is the messages row.
		View pm = lv.getAdapter().getView(1, null, lv);
		assertEquals("短消息", text(pm, R.id.text));
		assertEquals("1", text(pm, R.id.number_text));
		assertEquals(View.VISIBLE, pm.findViewById(R.id.number_text).getVisibility());
		List<String> opened = new ArrayList<>();
		// The loop clicks positions 1 through count minus 2, skipping the first and last. The
		// eight expected names therefore mean the list holds ten entries, and they fix the order
		// in which those entries start screens.
		for (int i = 1; i < lv.getCount() - 1; i++) {
			lv.performItemClick(null, i, i);
			opened.add(Acc.started(main));
		}
		assertEquals(Arrays.asList("MessageActivity", "NoticeMeActivity", "PostReplyListsActivity", "MyQuanActivity",
				"WebViewActivity", "MyCollectActivity", "ScanHistoryActivity", "UserSettingActivity"), opened);
		v.findViewById(R.id.changeaccont_btn).performClick();
		assertEquals("ChangeAcountActivity", Acc.started(main));
		v.findViewById(R.id.attenfuns_lay).performClick();
		assertEquals("AttentionFunsListsActivity", Acc.started(main));
	}

	@Test
	public void userPageShowsTheUserFollowsAndOpensAChat() {
		String name = TestUtil.newUser("viewer", "secret1");
		TestUtil.login(name, "secret1");
		int me = uid(name);
		// a thread of bob's posted now, so that it heads his list however many other tests post as bob
		String subject = TestUtil.unique("提车作业");
		// The thread is posted as uid 3, the uid the page below is opened for, with the unique
		// subject it later searches for.
		call("postThread", 3, 147, subject, "终于提车了，分享几张照片。", new ArrayList<String>());
		Intent open = new Intent(app, UserPageActivity.class).putExtra("uid", "3").putExtra("title", "bob");
		ActivityController<UserPageActivity> c = Robolectric.buildActivity(UserPageActivity.class, open).setup();
		UserPageActivity a = c.get();
		View v = a.getWindow().getDecorView();
		// The group title filling in marks the profile as loaded; the counts are then compared
		// with what the server computes for uid 3.
		TestUtil.waitFor(() -> text(v, R.id.grouptitle).length() > 0);
		assertEquals("bob", text(v, R.id.title_label));
		assertEquals(call("level", 3), text(v, R.id.grouptitle));
		assertEquals(String.valueOf(following(3).size()), text(v, R.id.attention_count));
		assertEquals(String.valueOf(((List<?>) call("fans", 3)).size()), text(v, R.id.funs_count));
		View threads = a.findViewById(R.id.id_content);
		TestUtil.waitFor(() -> rows(threads).contains(subject));

		// The follow button toggles. The first tap follows at once; the second opens a dialog, and
		// its positive button unfollows.
		a.findViewById(R.id.atten_btn).performClick();
		TestUtil.waitFor(() -> toast().equals("关注成功"));
		assertTrue(following(me).contains(3));
		// Resuming reloads the page, so the fan count catches up with the new follow.
		c.pause().resume();
		TestUtil.waitFor(() -> text(v, R.id.funs_count).equals(String.valueOf(((List<?>) call("fans", 3)).size())));
		a.findViewById(R.id.atten_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		TestUtil.waitFor(() -> toast().equals("取消关注成功"));
		assertFalse(following(me).contains(3));

		a.findViewById(R.id.message_btn).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals("cn.melvabex.app.message.MessageChattingActivity", chat.getComponent().getClassName());
		// The chat screen gets a serialized Message whose author is the page's user.
		assertEquals("bob", ((Message) chat.getSerializableExtra("Message")).author);
	}

	private static <T extends Fragment> T page(UserSettingActivity a, Class<T> cls) {
		// Only the child fragments of each top-level fragment are searched, one level down, and
		// the first one of the class is returned. A page that isn't found fails the test.
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			for (Fragment child : f.getChildFragmentManager().getFragments()) {
				if (cls.isInstance(child)) {
					return cls.cast(child);
				}
			}
		}
		throw new AssertionError("no " + cls.getSimpleName());
	}

	@Test
	public void profileInfoIsUpdated() {
		String name = TestUtil.newUser("info", "secret1");
		TestUtil.login(name, "secret1");
		Object u = Acc.user(name);
		UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		View v = page(a, UpdateUserInfoFragment.class).getView();
		// The email appearing shows the server's profile has loaded into the form.
		TestUtil.waitFor(() -> text(v, R.id.update_email).equals(name + "@mail.example"));
		assertEquals(name, text(v, R.id.update_username));
		// A new user starts out male.
		assertTrue(picked(v.findViewById(R.id.sex_man)));
		assertFalse(picked(v.findViewById(R.id.sex_woman)));

		type(v, R.id.update_phone, "12345");
		v.findViewById(R.id.btnOk).performClick();
		// A five-digit phone number is refused on the device, before any request.
		assertEquals("手机号码格式不正确", toast());
		type(v, R.id.update_phone, "13900139000");
		type(v, R.id.update_qq, "123456");
		type(v, R.id.update_info, "j9 涨了100% 1+1=2");
		v.findViewById(R.id.sex_woman).performClick();
		assertTrue(picked(v.findViewById(R.id.sex_woman)));
		// A second tap on the picked button keeps it picked instead of toggling it off.
		v.findViewById(R.id.sex_woman).performClick();
		assertTrue(picked(v.findViewById(R.id.sex_woman)));
		v.findViewById(R.id.btnOk).performClick();
		TestUtil.waitFor(a::isFinishing);
		assertEquals("修改成功", toast());
		assertEquals("13900139000", field(u, "mobile"));
		assertEquals("123456", field(u, "oicq"));
		assertEquals("j9 涨了100% 1+1=2", field(u, "introduce"));
		// Picking woman is stored on the server as gender 2.
		assertEquals(2, field(u, "gender"));

		// opened again, it shows what the server holds, and saving untouched keeps it
		UserSettingActivity again = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		View w = page(again, UpdateUserInfoFragment.class).getView();
		TestUtil.waitFor(() -> text(w, R.id.update_phone).equals("13900139000"));
		assertTrue(picked(w.findViewById(R.id.sex_woman)));
		w.findViewById(R.id.btnOk).performClick();
		TestUtil.waitFor(again::isFinishing);
		// Saving the reloaded form untouched keeps gender 2, which shows the form was filled from
		// the server's value.
		assertEquals(2, field(u, "gender"));
	}

	@Test
	public void passwordIsChangedAfterTheServerChecksTheOldOne() {
		String name = TestUtil.newUser("pw", "secret1");
		TestUtil.login(name, "secret1");
		Object u = Acc.user(name);
		UserSettingActivity a = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
		View v = page(a, UpdatePassFragment.class).getView();
		assertEquals(name, text(v, R.id.update_username));

		type(v, R.id.update_old_pass, "wrong1");
		type(v, R.id.update_new_pass, "newpass1");
		type(v, R.id.update_new_pass2, "newpass2");
		v.findViewById(R.id.btnOk).performClick();
		// The two new passwords are compared on the device first, so no request is sent when they
		// differ.
		assertEquals("两次密码输入不相同", toast());
		type(v, R.id.update_new_pass2, "newpass1");
		v.findViewById(R.id.btnOk).performClick();
		// A wrong old password is refused by the server; the password stays secret1 and the user
		// stays logged in.
		TestUtil.waitFor(() -> toast().equals("原密码错误"));
		assertEquals("secret1", field(u, "password"));
		assertTrue(Global.isLogin(app));

		type(v, R.id.update_old_pass, "secret1");
		v.findViewById(R.id.btnOk).performClick();
		TestUtil.waitFor(a::isFinishing);
		assertEquals("newpass1", field(u, "password"));
		// A successful change logs the user out and starts the login screen; the final login
		// proves the new password works.
		assertFalse(Global.isLogin(app));
		assertEquals("LoginActivity", Acc.started(a));
		TestUtil.login(name, "newpass1");
	}

}
