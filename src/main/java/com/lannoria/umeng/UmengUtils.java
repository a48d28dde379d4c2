package com.lannoria.umeng;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

/**
 * Static entry points for Umeng analytics, so screens don't talk to the SDK themselves. Pages are
 * counted by hand (activities by class name, fragments by the name they pass), so the SDK's own
 * activity tracking is switched off in initUmeng. A null context (a fragment already detached) is
 * ignored.
 */
public class UmengUtils {

	private UmengUtils() {
	}

	public static void initUmeng(Context context) {
		// This is off because pages are counted by hand through onPageStart/onPageEnd. The context
		// is not used here.
		MobclickAgent.openActivityDurationTrack(false);
	}

	public static void onEvent(Context context, String eventId) {
		// A null context or event id is dropped without any call into the SDK.
		if (context == null || eventId == null) {
			return;
		}
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onResume(Context context) {
		if (context != null) {
			MobclickAgent.onResume(context);
		}
	}

	public static void onPause(Context context) {
		if (context != null) {
			MobclickAgent.onPause(context);
		}
	}

	public static void onPageStart(Context context) {
		if (context != null) {
			// The page name is the activity's simple class name, so onPageStart and onPageEnd from
			// the same activity name the same page.
			MobclickAgent.onPageStart(context.getClass().getSimpleName());
		}
	}

	public static void onPageEnd(Context context) {
		if (context != null) {
			MobclickAgent.onPageEnd(context.getClass().getSimpleName());
		}
	}

	public static void onFragmentPageStart(String pageName) {
		if (pageName != null) {
			MobclickAgent.onPageStart(pageName);
		}
	}

	public static void onFragmentPageEnd(String pageName) {
		if (pageName != null) {
			MobclickAgent.onPageEnd(pageName);
		}
	}

	/** Feedback goes out as an e-mail the user writes; the Umeng feedback screen is not in this build. */
	public static void startFeedbackActivity(Context context) {
		// A mailto: with no address limits the chooser to apps that handle mailto. The user fills
		// in the recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
		// A context that isn't an activity (an application or service) can start an activity only
		// in a new task.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(Intent.createChooser(intent, "意见反馈"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "没有可用的邮件应用", Toast.LENGTH_SHORT).show();
		}
	}

	/** There is no update service behind this build, so the check always finds nothing newer. */
	public static void forceUpdate(Context context) {
		Toast.makeText(context, "暂无可用更新", Toast.LENGTH_SHORT).show();
	}
}
