package cn.melvabex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import cn.melvabex.app.Global;
import cn.melvabex.app.LoginActivity;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Waits for the app's background work (requests, AsyncTasks, image loads) by running the main looper. */
public final class TestUtil {
	private TestUtil() {
	}

	public static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Logs in through the app's login screen, as a user does, and waits until the app holds the user. */
	public static void login(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameEt)).setText(username);
		((EditText) login.findViewById(R.id.passwordEt)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		waitFor(() -> login.isFinishing()
				&& username.equals(Global.getUserInfoToSharedPF(RuntimeEnvironment.getApplication(), "username")));
	}

	/** Runs the main looper for a while, for work that has no visible end to wait on. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
