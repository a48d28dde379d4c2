/*
 * Test that drives the app's launch. It builds LoadActivity and moves from each activity to the
 * one it starts, clicking through the guide when NavigatorActivity appears. It then reads the tab
 * titles from the TabWidget, waits for the first visible list with rows and prints each row's
 * text. It prints what it finds and makes no assertions.
 */
package cn.melvabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.melvabex.app.LoadActivity;
import cn.melvabex.app.NavigatorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The program's start (README): launches LoadActivity with the replacement server up, goes on through the
 * guide pages of the first run to MainTabActivity, and prints its tab labels and the first list it loads.
 * Run with: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity activity = follow(Robolectric.buildActivity(LoadActivity.class).setup().get());
		if (activity instanceof NavigatorActivity) {
			System.out.println("Guide pages (first run): " + activity.getClass().getSimpleName());
			activity.findViewById(R.id.jump_to_home).performClick();
			activity = follow(activity);
		}
		// One more hop. If nothing new starts, follow returns the same activity, so this call is
		// harmless.
		activity = follow(activity);
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
		StringBuilder labels = new StringBuilder();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.append(i == 0 ? "" : " | ").append(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText());
		}
		System.out.println("Tabs: " + labels);
		final View root = activity.getWindow().getDecorView();
		TestUtil.waitFor(() -> firstList(root) != null);
		ListView list = firstList(root);
		System.out.println("First list (" + list.getAdapter().getCount() + " rows):");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row each time.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			texts(row, text);
			System.out.println("  " + text.toString().trim());
		}
	}

	/** Runs the main looper until the activity starts another one, and returns that one, started. */
	private static Activity follow(Activity from) {
		// Up to 100 rounds of 50ms, about 5 seconds. peek leaves the intent in place for the get
		// below.
		for (int i = 0; i < 100 && shadowOf(from).peekNextStartedActivity() == null; i++) {
			TestUtil.settle(50);
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		// No activity was started, so the test stays on the current screen.
		if (next == null) {
			return from;
		}
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ListView firstList(View v) {
		// isShown skips lists in hidden tabs. The search is depth-first and returns the first
		// match in child order.
		if (v instanceof ListView && v.isShown() && ((ListView) v).getAdapter() != null && ((ListView) v).getAdapter().getCount() > 0) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	private static void texts(View v, StringBuilder out) {
		// Collects only visible, non-empty text, each followed by two spaces, which the caller
		// trims.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append("  ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
