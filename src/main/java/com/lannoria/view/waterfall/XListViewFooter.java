/*
 * Pull-up footer. Its content view's bottom margin holds the pull distance that XListView reads
 * back, and setState chooses between the progress bar and the hint text.
 */
package com.lannoria.view.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;

/** Pull-up footer of {@link XListView}: 0 = normal, 1 = ready, 2 = loading. */
public class XListViewFooter extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;

	private final View mContentView;
	private final View mProgressBar;
	private final TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, true);
		mContentView = findViewById(R.id.xlistview_footer_content);
		mProgressBar = findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		// In the loading state the text is set to the normal hint, but it stays hidden.
		mHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/** Extra space under the footer while it is pulled up. */
	public void setBottomMargin(int margin) {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Clamped at 0, so a margin above 0 always means a pull is in progress, which XListView
		// tests on release.
		lp.bottomMargin = Math.max(0, margin);
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	public void show(boolean show) {
		// Hides only the content; the footer row itself stays in the list.
		mContentView.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
