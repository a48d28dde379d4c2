package com.lannoria.view.IndicatorView;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

/**
 * Advances an {@link ImageIndicatorView} every interval, after a start delay. A turn right after
 * a manual swipe is skipped. Runs only while the view is attached to a window.
 */
public class AutoPlayManager {

	private final ImageIndicatorView mIndicatorView;
	/**
	 * The main looper runs the tick on the UI thread, where the ViewPager may be changed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mEnable;
	private long mStartMillis = 5000;
	private long mIntervalMillis = 5000;
	private boolean mLooping;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			int count = mIndicatorView.getTotalCount();
			// This uses the same uptime clock as the swipe time. Before any swipe that time is 0,
			// so sinceSwipe is large and the turn goes ahead.
			long sinceSwipe = SystemClock.uptimeMillis() - mIndicatorView.getLastSwipeTime();
			// A turn is skipped when a swipe came less than one interval ago. With a 5000 ms
			// interval and a swipe 3000 ms before the tick, nothing moves and the next check is
			// 5000 ms later. With one page or none, nothing moves.
			if (count > 1 && sinceSwipe >= mIntervalMillis) {
				mIndicatorView.getViewPager().setCurrentItem((mIndicatorView.getCurrentIndex() + 1) % count, true);
			}
			// The tick is always reposted, even after a skipped turn. Only removeCallbacks stops
			// it.
			mHandler.postDelayed(this, mIntervalMillis);
		}
	};

	public AutoPlayManager(ImageIndicatorView indicatorView) {
		mIndicatorView = indicatorView;
		indicatorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				schedule();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				mHandler.removeCallbacks(mTick);
			}
		});
	}

	public void setBroadcastEnable(boolean enable) {
		mEnable = enable;
		if (!enable) {
			mHandler.removeCallbacks(mTick);
		}
	}

	public void setBroadcastTimeIntevel(long startMillis, long intervalMillis) {
		mStartMillis = Math.max(0, startMillis);
		// The interval is at least 1 ms, so the tick never reposts itself with no delay. The start
		// delay is at least 0.
		mIntervalMillis = Math.max(1, intervalMillis);
	}

	/** Starts (or restarts) auto-play; calling it again does not add a second loop. */
	public void loop() {
		mLooping = true;
		schedule();
	}

	private void schedule() {
		// The pending tick is removed first, so a repeated loop() or a re-attach leaves only one
		// tick queued.
		mHandler.removeCallbacks(mTick);
		// This needs loop(), setBroadcastEnable(true) and a window. setBroadcastEnable(true) alone
		// does not start it.
		if (mLooping && mEnable && mIndicatorView.getWindowToken() != null) {
			mHandler.postDelayed(mTick, mStartMillis);
		}
	}
}
