/*
 * Tests registration and phone authentication against the test server. Registration is reached
 * from the login screen and is tried with empty fields, mismatched passwords and a name already
 * taken, before a good one. Authentication reads the code the server stored for the user and tries
 * a different code first. Both tests end by checking the user's record on the server and the user
 * the app keeps.
 */
package cn.melvabex.account;

import static cn.melvabex.TestUtil.toast;
import static cn.melvabex.account.Acc.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import cn.melvabex.app.PhoneAuthenticationActivity;
import cn.melvabex.app.RegisterActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Register, and phone authentication. */
@RunWith(AppTestRunner.class)
public class RegisterTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static void fill(View v, String name, String mail, String pwd, String pwd2) {
		// All four fields are overwritten on every call, then the form is submitted.
		type(v, R.id.register_user_name_edt, name);
		type(v, R.id.register_mail_edt, mail);
		type(v, R.id.register_password_edt, pwd);
		type(v, R.id.register_password_comfirm_edt, pwd2);
		v.findViewById(R.id.register_sumbit_btn).performClick();
	}

	@Test
	public void registerRefusesBadFieldsAndLogsTheNewUserIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.right_search_btn).performClick();
		RegisterActivity a = TestUtil.next(login, RegisterActivity.class);
		View v = a.getWindow().getDecorView();
		// A unique name keeps the registration from clashing with users created by other tests.
		String name = TestUtil.unique("reg");

		fill(v, "", "", "", "");
		// With every field empty, all the format errors are reported together in one toast.
		assertEquals("用户名格式 密码格式邮箱格式错误！", toast());
		fill(v, name, name + "@mail.example", "secret1", "secret2");
		assertEquals(" 两次填写的密码不一致错误！", toast());
		// alice already exists on the server, so the server returns its taken-name message and
		// nobody is logged in.
		fill(v, "alice", "alice2@mail.example", "secret1", "secret1");
		TestUtil.waitFor(() -> toast().equals("该用户名已被注册"));
		assertFalse(Global.isLogin(app));

		a.findViewById(R.id.sex_woman).performClick();
		// spaces around the password are trimmed for the login as for the registration
		fill(v, name, name + "@mail.example", " secret1 ", "secret1 ");
		TestUtil.waitFor(a::isFinishing);
		// A successful registration logs the new user in with the trimmed password.
		assertEquals(name, CTApplication.getApp().getUserInfo(app).username);
		assertEquals("secret1", CTApplication.getApp().getUserInfo(app).userpassword);
		Object u = Acc.user(name);
		// The woman button tapped earlier reaches the server as gender 2.
		assertEquals(2, TestUtil.field(u, "gender"));
		assertEquals(name + "@mail.example", TestUtil.field(u, "email"));
		assertEquals(String.valueOf(TestUtil.field(u, "uid")), CTApplication.getApp().getUserInfo(app).uid);
	}

	@Test
	public void phoneAuthenticationSetsThePhoneCert() {
		String name = TestUtil.newUser("ph", "secret1");
		TestUtil.login(name, "secret1");
		Object u = Acc.user(name);
		PhoneAuthenticationActivity a = Robolectric.buildActivity(PhoneAuthenticationActivity.class,
				new Intent(app, PhoneAuthenticationActivity.class)).setup().get();
		View v = a.getWindow().getDecorView();

		type(v, R.id.authentication_number_edt, "1380013");
		a.findViewById(R.id.authentication_reset_font_btn).performClick();
		// A seven-digit number is refused on the device, before any code is sent.
		assertEquals("手机号码格式不正确", toast());
		type(v, R.id.authentication_number_edt, "13800138000");
		a.findViewById(R.id.authentication_reset_font_btn).performClick();
		TestUtil.waitFor(() -> toast().equals("验证码已发送"));
		// After the code is sent, the send button stays disabled.
		assertFalse(a.findViewById(R.id.authentication_reset_font_btn).isEnabled());
		@SuppressWarnings("unchecked")
		String code = ((Map<Integer, String[]>) TestUtil.field(TestUtil.store(), "certCodes")).get(TestUtil.field(u, "uid"))[1];

		// One of two six-digit strings is chosen so that it surely differs from the real code.
		type(v, R.id.authentication_authentication_number_edt, code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.authentication_btn).performClick();
		TestUtil.waitFor(() -> toast().equals("验证码错误"));
		assertFalse(a.isFinishing());
		type(v, R.id.authentication_authentication_number_edt, code);
		a.findViewById(R.id.authentication_btn).performClick();
		TestUtil.waitFor(a::isFinishing);
		SharedPreferences sp = app.getSharedPreferences("userinfo", 0);
		// Success stores the certification flag and the mobile number in preferences, in the
		// in-memory user, and on the server.
		assertEquals(1, sp.getInt("phone_cert", 0));
		assertEquals("13800138000", sp.getString("mobile", ""));
		assertEquals(1, CTApplication.getApp().getUserInfo(app).phone_cert);
		assertEquals(1, TestUtil.field(u, "phoneCert"));
		assertTrue(toast(), toast().contains("认证成功"));
	}
}
