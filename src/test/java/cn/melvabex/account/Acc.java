package cn.melvabex.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** Small steps the account tests share: typing, toasts, started screens and what the server holds. */
final class Acc {
	private Acc() {
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast, plain or the app's own ToastView; "" when none. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return "";
		}
		View v = t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		return v != null ? ((TextView) v).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The screen the activity started (asserted), built as the app starts it. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + i);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	static String started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** A name no other test uses. */
	static String unique(String prefix) {
		return "j9" + prefix + Long.toString(System.nanoTime() % 100000000L, 36);
	}

	// ---- the server's state (read through reflection; the server's classes live outside the sandbox) ----

	static Object store() {
		return PortalServer.start(80).store();
	}

	static Object call(String method, Object... args) {
		Object s = store();
		try {
			for (Method m : s.getClass().getDeclaredMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					synchronized (s) {
						return m.invoke(s, args);
					}
				}
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("no " + method);
	}

	static Object field(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			synchronized (store()) {
				return f.get(o);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static Object user(String name) {
		return call("byName", name);
	}

	/** Registers a user on the server (gender man) and gives its name. */
	static String newUser(String prefix, String password) {
		String name = unique(prefix);
		call("register", name, password, name + "@mail.example", 1);
		return name;
	}
}
