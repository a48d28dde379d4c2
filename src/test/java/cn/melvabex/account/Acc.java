/*
 * Small helpers for the account tests: typing into a view found by id, naming the screen a given
 * activity started next, and looking up a user record on the test server by name.
 */
package cn.melvabex.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.melvabex.TestUtil;

/** Small steps the account tests share: typing, started screens and the server's users. */
final class Acc {
	private Acc() {
	}

	static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	static String started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// Robolectric's queue hands out each started intent once, so repeated calls walk through
		// the starts in order; the greedy regex keeps only the text after the last dot, and null
		// means nothing was started.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static Object user(String name) {
		return TestUtil.call("byName", name);
	}
}
