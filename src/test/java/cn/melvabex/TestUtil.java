package cn.melvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.app.Global;
import cn.melvabex.app.LoginActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import portal.PortalServer;

/**
 * Waits for the app's background work (requests, AsyncTasks, image loads) by running the main looper; and the
 * small steps the tests share: reading screens and toasts, requests to the server and its state.
 */
public final class TestUtil {
	private TestUtil() {
	}

	/**
	 * Polls done, running the main looper between checks so that callbacks posted by background
	 * work get delivered. It fails after 10 seconds with "timed out waiting". Any other exception
	 * thrown by done is rethrown as an AssertionError.
	 */
	public static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				// idle() runs what is already queued on the main looper, and the sleep gives
				// background threads time to post more.
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// One more pass after done turns true, so that work posted in the same batch has run
			// before the caller asserts.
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
		// Both must hold: the login screen has finished, and the saved username is the one just
		// typed.
		waitFor(() -> login.isFinishing()
				&& username.equals(Global.getUserInfoToSharedPF(RuntimeEnvironment.getApplication(), "username")));
	}

	/** Runs the main looper for a while, for work that has no visible end to wait on. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Nothing is checked here; the loop only runs for the given time. An interrupt ends it
		// early.
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Text of the latest toast, plain or the app's own ToastView; "" when none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		// The app's own toast view keeps its text in toast_text; a plain toast has no such view,
		// so its text comes from the shadow.
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The text of a TextView (by id) under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Row i of a list, header rows counted. */
	public static View row(ListView lv, int i) {
		// With no view to reuse, each call builds a fresh row.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The text of one TextView (by id) in each row. */
	public static List<String> rows(ListView lv, int textId) {
		List<String> r = new ArrayList<>();
		// Every row, headers too, must hold a TextView with textId, or text() fails on it.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			r.add(text(row(lv, i), textId));
		}
		return r;
	}

	/** The activity started with the plain intent the app uses for it. */
	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	/** The screen the activity started (asserted), built as the app starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The intent is taken off the started list, so the next call sees the following one. A
		// null intent is checked before getComponent() is read.
		if (i == null || !i.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Robolectric's network has no type name (a device's always has one), and the WebView cookie reads it. */
	public static void wifi() {
		// A connected wifi network with subtype 0, marked available.
		NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(ni, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ni);
	}

	// ---- the server: requests straight to it (hosts file), and its state (read through reflection; its classes live outside the sandbox) ----

	/** A request to the server with a cookie header (or none), and a form body (or none); the answer's bytes. */
	public static byte[] bytes(String url, String cookie, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			if (cookie != null) {
				c.setRequestProperty("Cookie", cookie);
			}
			// With output enabled, the request goes out as a POST; without a form it is a GET.
			if (form != null) {
				c.setDoOutput(true);
				try (OutputStream o = c.getOutputStream()) {
					o.write(form.getBytes(StandardCharsets.UTF_8));
				}
			}
			// An error status makes getInputStream throw, and that becomes an AssertionError like
			// any other failure.
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				// read gives -1 at the end of the stream; the buffer is never empty, so it never
				// gives 0 before then.
				for (int n; (n = in.read(buf)) > 0;) {
					b.write(buf, 0, n);
				}
				return b.toByteArray();
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The same request, its answer as text. */
	public static String http(String url, String cookie, String form) {
		return new String(bytes(url, cookie, form), StandardCharsets.UTF_8);
	}

	/** A name no other test uses. */
	public static String unique(String prefix) {
		// The prefix, then the last eight decimal digits of nanoTime in base 36, at most six
		// characters: 12345678 gives "7clzi", so unique("me") can be "j9me7clzi".
		return "j9" + prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	/** Registers a user through the server's register page (gender man, mail name@mail.example) and gives its name. */
	public static String newUser(String prefix, String password) {
		String name = unique(prefix);
		// The name, password and mail go into the form unencoded, so they must hold no characters
		// that need URL encoding.
		String answer = http("https://www.portal.example/portalextend/appapi/register_ys.php?app=1", null, "regname=" + name + "&regpwd="
				+ password + "&regpwdrepeat=" + password + "&regemail=" + name + "@mail.example&gender=1&agreergpermit=1");
		try {
			// Anything but status "success", or an answer that is not JSON, fails with the answer
			// text.
			if (!"success".equals(new JSONObject(answer).getString("status"))) {
				throw new AssertionError(answer);
			}
		} catch (JSONException e) {
			throw new AssertionError(answer, e);
		}
		return name;
	}

	/** The server's state: its Store object. */
	public static Object store() {
		return PortalServer.start(80).store();
	}

	/** Calls a method of the server's store, holding its lock. */
	public static Object call(String method, Object... args) {
		Object s = store();
		try {
			// Takes the first declared method with this name and this number of arguments, so
			// overloads of the same arity are not told apart. Primitive parameters take boxed
			// arguments.
			for (Method m : s.getClass().getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// The lock is the Store object itself, the one the tests also take with
					// synchronized (TestUtil.store()).
					synchronized (s) {
						return m.invoke(s, args);
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// Reached only when no method matches. An exception thrown inside the method arrives
		// wrapped, and the catch above turns it into an AssertionError.
		throw new AssertionError("no " + method);
	}

	/** A field of the server's store or of an object it holds, read under the store's lock. */
	public static Object field(Object o, String name) {
		try {
			// Only fields declared on o's own class are found, not inherited ones.
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			// The lock taken is the store's, even when o is another object the store holds.
			synchronized (store()) {
				return f.get(o);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
