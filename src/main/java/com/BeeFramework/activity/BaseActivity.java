package com.BeeFramework.activity;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.view.MyCustomDialog;
import com.BeeFramework.view.ToastView;

/**
 * Base of the app's activities: title-bar helpers for the navigation bar (back_btn, title_label,
 * right_post_btn, right_search_btn), toasts and the exit confirmation.
 */
public class BaseActivity extends FragmentActivity {

	protected Context mContext = this;
	/** Request parameters of list screens; set before onCreate of subclasses runs. */
	public SearchParams mParams = new SearchParams();
	/** True for a page shown as a tab root (no back button). */
	public boolean isTop = false;
	private MyCustomDialog mExitDialog;

	public void setTitleText(String text) {
		TextView title = (TextView) findViewById(R.id.title_label);
		if (title != null) {
			// The title is read as HTML, so markup in it is rendered and a literal & or < must be
			// escaped; null gives an empty title.
			title.setText(text == null ? "" : Html.fromHtml(text));
		}
	}

	/** Shows the back button, which finishes the activity. */
	public void setFinishBtn() {
		// Image 0 and empty text keep the layout's background and label; the null listener makes
		// the button finish.
		setFinishBtn(0, "", null);
	}

	/** Shows the back button with an optional background and text; a null listener finishes. */
	public void setFinishBtn(int image, String text, View.OnClickListener listener) {
		Button backBtn = (Button) findViewById(R.id.back_btn);
		if (backBtn == null) {
			return;
		}
		backBtn.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(text)) {
			backBtn.setText(text);
		}
		if (image != 0) {
			backBtn.setBackgroundResource(image);
		}
		if (listener != null) {
			backBtn.setOnClickListener(listener);
		} else {
			// Any listener set earlier is replaced, so calling this again switches the button back
			// to finishing.
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public void setFinishBtnGone() {
		View backBtn = findViewById(R.id.back_btn);
		if (backBtn != null) {
			backBtn.setVisibility(View.GONE);
		}
	}

	/** Shows the right button (right_search_btn); bg 0 keeps its background. */
	public Button setRightBtn2(int bg, String text, View.OnClickListener listener) {
		// Unlike setRightBtn, this shows the button even when bg is 0, and always replaces its
		// text and listener, null included.
		Button rightBtn = (Button) findViewById(R.id.right_search_btn);
		if (rightBtn != null) {
			rightBtn.setVisibility(View.VISIBLE);
			if (bg != 0) {
				rightBtn.setBackgroundResource(bg);
			}
			rightBtn.setText(text);
			rightBtn.setOnClickListener(listener);
		}
		// Null when the layout has no right_search_btn.
		return rightBtn;
	}

	/** Sets right_post_btn and right_search_btn; a group whose bg is 0 leaves its button as it is. */
	public void setRightBtn(int bg1, String text1, View.OnClickListener listener1, int bg2, String text2,
			View.OnClickListener listener2) {
		applyRightBtn((Button) findViewById(R.id.right_post_btn), bg1, text1, listener1);
		applyRightBtn((Button) findViewById(R.id.right_search_btn), bg2, text2, listener2);
	}

	private void applyRightBtn(Button btn, int bg, String text, View.OnClickListener listener) {
		if (btn != null && bg != 0) {
			btn.setBackgroundResource(bg);
			btn.setText(text);
			btn.setOnClickListener(listener);
			btn.setVisibility(View.VISIBLE);
		}
	}

	public void showMess(String mess) {
		// ToastView keeps one static toast, so this message replaces one still showing from any
		// screen.
		new ToastView(this, mess).show();
	}

	/** Asks before leaving: "确定" finishes the activity, "取消" closes the dialog. */
	public void showExiteDialog() {
		// The dialog is built once and reused; later calls only show it again.
		if (mExitDialog == null) {
			mExitDialog = new MyCustomDialog(this);
			mExitDialog.initDialog("确定要退出吗？", "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismiss must come before finish: once the activity is finishing,
					// MyCustomDialog.dismiss does nothing.
					mExitDialog.dismiss();
					finish();
				}
			}, "取消", null);
		}
		mExitDialog.show();
	}

	private boolean isExitDialogShowing() {
		// False until showExiteDialog has built the dialog.
		return mExitDialog != null && mExitDialog.mDialog.isShowing();
	}

	/** While the exit dialog shows, BACK is consumed so that it does not also finish the activity. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isExitDialogShowing()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
