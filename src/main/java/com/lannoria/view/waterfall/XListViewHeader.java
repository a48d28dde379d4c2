/*
 * Pull-down header whose visible height is the layout height of an inflated container. The
 * container starts at height 0, so the header is collapsed until XListView grows it. setState
 * swaps the hint text and shows the progress bar only while refreshing.
 */
package com.lannoria.view.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;

/** Pull-down header of {@link XListView}; its visible height follows the pull. */
public class XListViewHeader extends LinearLayout {
	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private final View mContainer;
	private final View mContent;
	private final View mProgressBar;
	private final TextView mHintTextView;
	private final TextView mTimeTextView;

	public XListViewHeader(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mContainer = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		// Inflated unattached and added with an explicit height of 0, so the header starts fully
		// collapsed.
		addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mProgressBar = mContainer.findViewById(R.id.xlistview_header_progressbar);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		// INVISIBLE rather than GONE keeps the bar's space, so the hint does not shift when
		// refreshing starts.
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		switch (state) {
		case STATE_READY:
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		default:
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		}
	}

	public void setTime(String time) {
		mTimeTextView.setText(time);
	}

	public void setVisibleHeight(int height) {
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		// Negative heights from upward pulls are clamped to 0.
		lp.height = Math.max(0, height);
		mContainer.setLayoutParams(lp);
	}

	/** Height of the hint area; a pull past it triggers a refresh. */
	public int getContentHeight() {
		int h = mContent.getHeight();
		// Before the first layout the measured height is 0, so 60dp is used instead, which is
		// 120px at density 2. XListView compares pulls against this value.
		return h > 0 ? h : (int) (60 * getResources().getDisplayMetrics().density);
	}

	public int getVisibleHeight() {
		// Read from the layout params rather than the measured height, so the value is current
		// right after setVisibleHeight, before layout runs.
		return mContainer.getLayoutParams().height;
	}
}
