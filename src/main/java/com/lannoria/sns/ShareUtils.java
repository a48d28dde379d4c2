package com.lannoria.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shares a title, a text and a link. The text may mark the link as "[url]…[/url]"; the marks are
 * taken out and the link is kept in the text. With no share SDK in this build, the text goes to the
 * system's share chooser, which takes no image address.
 */
public class ShareUtils {

	private final Activity mActivity;
	private String mTitle;
	private String mContent;
	private String mTargetUrl;

	public ShareUtils(Activity activity) {
		mActivity = activity;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	/** The chooser sends text only, so the image address is dropped. */
	public void setImageUrl(String imageUrl) {
	}

	public void shareImageText() {
		String text = mContent == null ? "" : mContent.replace("[url]", " ").replace("[/url]", "").trim();
		// The link is appended only when the text doesn't already hold it, so a link marked in the
		// text is not sent twice.
		if (!TextUtils.isEmpty(mTargetUrl) && !text.contains(mTargetUrl)) {
			text = text.length() > 0 ? text + " " + mTargetUrl : mTargetUrl;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		if (!TextUtils.isEmpty(mTitle)) {
			intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// With no app to take the intent, the user gets a toast instead of a crash.
		try {
			mActivity.startActivity(Intent.createChooser(intent, "分享到"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mActivity, "分享失败", Toast.LENGTH_SHORT).show();
		}
	}

	/** The share SDK's sign-in screens answered here; the system chooser needs no answer. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
