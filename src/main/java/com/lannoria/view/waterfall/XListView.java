/*
 * Adds a pull-down header in the constructor and a pull-up footer on the first setAdapter.
 * onTouchEvent turns vertical finger moves, divided by OFFSET_RATIO, into the header's visible
 * height or the footer's bottom margin. A release past the threshold enters refreshing or loading
 * and calls the listener. The mPullRefreshing and mPullLoading flags block new pulls until the
 * caller ends them with stopRefresh or stopLoadMore.
 */
package com.lannoria.view.waterfall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with a pull-down header that refreshes and shows the last refresh time, and a
 * pull-up footer that loads more.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * A 90px finger move changes the header height or footer margin by 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private final XListViewHeader mHeaderView;
	private final XListViewFooter mFooterView;
	private IXListViewListener mListener;
	private float mLastY = -1;
	private boolean mPullRefreshing;
	private boolean mEnablePullLoad;
	private boolean mPullLoading;
	private boolean mFooterAdded;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new XListViewHeader(context);
		mFooterView = new XListViewFooter(context);
		// The header becomes non-selectable row 0, so getFirstVisiblePosition() == 0 means the
		// header row is at the top.
		addHeaderView(mHeaderView, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, before the adapter, so it stays the last row.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.show(enable);
		// A tap on the footer loads more, as a pull does.
		if (enable) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterView.setOnClickListener(null);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderView.setTime(time);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public XListViewFooter getFooterView() {
		return mFooterView;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			mHeaderView.setVisibleHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	private int loadMoreDelta() {
		return (int) (PULL_LOAD_MORE_DELTA_DP * getResources().getDisplayMetrics().density);
	}

	private void startLoadMore() {
		// Stops a second onLoadMore from starting while one is running or while the feature is
		// off.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private boolean atEnd() {
		// The adapter ListView returns wraps the header and footer, so its last index is the
		// footer row.
		return getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks that no gesture is being tracked. Taking the current position here makes the
		// first delta 0 when a move arrives without a down.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE: {
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header follows the finger only while the list is at its top, and the header is
			// already open or the finger moves down. An upward move then shrinks it: at 40px, a
			// move of -30 gives 40 + (-16) = 24.
			if (!mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				int height = mHeaderView.getVisibleHeight() + (int) (deltaY / OFFSET_RATIO);
				mHeaderView.setVisibleHeight(height);
				mHeaderView.setState(height > mHeaderView.getContentHeight()
						? XListViewHeader.STATE_READY : XListViewHeader.STATE_NORMAL);
				// Keeps the list pinned to its top while the header resizes. Returning true keeps
				// ListView from also scrolling.
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading && atEnd()
					&& (mFooterView.getBottomMargin() > 0 || deltaY < 0)) {
				// Upward moves have negative deltas, so they grow the margin: a move of -90 adds
				// 50px.
				int margin = mFooterView.getBottomMargin() - (int) (deltaY / OFFSET_RATIO);
				mFooterView.setBottomMargin(margin);
				// The threshold is 50dp, which is 100px at density 2.
				mFooterView.setState(margin > loadMoreDelta()
						? XListViewFooter.STATE_READY : XListViewFooter.STATE_NORMAL);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mPullRefreshing && mHeaderView.getVisibleHeight() > 0) {
				// Only a finger lift commits a refresh; a cancel always collapses the header.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mHeaderView.getVisibleHeight() > mHeaderView.getContentHeight()) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					// While refreshing, the header stays at exactly its content height until
					// stopRefresh.
					mHeaderView.setVisibleHeight(mHeaderView.getContentHeight());
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					mHeaderView.setState(XListViewHeader.STATE_NORMAL);
					mHeaderView.setVisibleHeight(0);
				}
			}
			if (mFooterView.getBottomMargin() > 0) {
				// The margin is read before it is reset to 0 below.
				boolean load = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mFooterView.getBottomMargin() > loadMoreDelta();
				mFooterView.setBottomMargin(0);
				mFooterView.setState(XListViewFooter.STATE_NORMAL);
				if (load) {
					startLoadMore();
				}
			}
			break;
		}
		// Other moves go on to ListView's normal scrolling. Header pulls returned earlier.
		return super.onTouchEvent(ev);
	}
}
