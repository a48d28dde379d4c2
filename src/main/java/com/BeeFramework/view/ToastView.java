package com.BeeFramework.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvabex.R;

/**
 * Short toast with the app's own look (R.layout.taost_view). A new one cancels the one still
 * showing. A null Context (a detached fragment) shows nothing.
 */
public class ToastView {

	private static Toast sToast;
	private final Context mCtx;
	private final String mText;

	public ToastView(Context context, String text) {
		// The application context is used so the toast does not keep an activity; the given
		// context is used only when that is null.
		mCtx = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mText = text;
	}

	public void show() {
		if (mCtx == null) {
			return;
		}
		if (sToast != null) {
			// The previous toast is cancelled so toasts do not queue up one after another.
			sToast.cancel();
		}
		View view = View.inflate(mCtx, R.layout.taost_view, null);
		TextView textView = (TextView) view.findViewById(R.id.toast_text);
		textView.setText(mText);
		Toast toast = new Toast(mCtx);
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		sToast = toast;
		toast.show();
	}
}
