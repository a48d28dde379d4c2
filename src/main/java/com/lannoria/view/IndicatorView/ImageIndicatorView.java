/*
 * Builds a carousel from the inflated layout. setupLayoutByView stores the pages and captions, and
 * show() puts them on screen: it binds the click callbacks, installs the pager adapter, makes one
 * dot per page and selects page 0. Each later page change calls updateIndicator, which highlights
 * the matching dot and sets the caption. The arrows step the pager with wrap-around. A drag
 * records the uptime that AutoPlayManager reads to skip its next turn. Pages given to
 * setupLayoutByView appear only after the next show().
 */
package com.lannoria.view.IndicatorView;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melvabex.R;

/**
 * Image carousel: a ViewPager of the given views, a row of dots, an optional caption per page and
 * left/right arrows.
 */
public class ImageIndicatorView extends RelativeLayout {

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	/** Width the height is computed from, see {@link #setDisplayScan()}. */
	public int mDisplayWidth;
	/** Height/width ratio. */
	public float mScan;

	private ViewPager mViewPager;
	private LinearLayout mDotsLayout;
	private TextView mInfoView;
	private View mLeftBtnLayout;
	private View mRightBtnLayout;
	private View mBottomLayout;

	private View[] mViews = new View[0];
	private String[] mInfos = new String[0];
	private OnItemClickListener mOnItemClickListener;
	/**
	 * Set only when a drag starts, and stays 0 until the first one.
	 */
	private long mLastSwipeTime;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.lannoria_indicator_view_layout, this, true);
		mViewPager = (ViewPager) findViewById(R.id.lannoria_indicator_pager);
		mDotsLayout = (LinearLayout) findViewById(R.id.lannoria_indicator_dots);
		mInfoView = (TextView) findViewById(R.id.lannoria_indicator_info);
		mLeftBtnLayout = findViewById(R.id.lannoria_indicator_left);
		mRightBtnLayout = findViewById(R.id.lannoria_indicator_right);
		mBottomLayout = findViewById(R.id.bottom_layout);

		mLeftBtnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = getTotalCount();
				if (count > 0) {
					// Wraps backwards: at index 0 of 4 pages, (0 - 1 + 4) % 4 = 3, the last page.
					// The count > 0 guard avoids a modulo by zero before show() or with no pages.
					mViewPager.setCurrentItem((getCurrentIndex() - 1 + count) % count, true);
				}
			}
		});
		mRightBtnLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int count = getTotalCount();
				if (count > 0) {
					// Wraps forwards: at index 3 of 4 pages, (3 + 1) % 4 = 0.
					mViewPager.setCurrentItem((getCurrentIndex() + 1) % count, true);
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Only a user drag counts. Arrow clicks and auto-play move the pager without
				// dragging, so they leave the swipe time alone.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					mLastSwipeTime = SystemClock.uptimeMillis();
				}
			}
		});
	}

	/** Sets the height to mDisplayWidth * mScan. */
	public void setDisplayScan() {
		// For example, a width of 720 and a ratio of 0.5 give 360. Unset fields are 0, so the
		// height is 0 and the layout is left as it is.
		int height = (int) (mDisplayWidth * mScan);
		if (height <= 0) {
			return;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		// A view not yet added to a parent has no params, so new ones are made at full width.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		} else {
			lp.height = height;
		}
		setLayoutParams(lp);
	}

	public View getLeftBtnLayout() {
		return mLeftBtnLayout;
	}

	public View getRightBtnLayout() {
		return mRightBtnLayout;
	}

	public View getBottom_layout() {
		return mBottomLayout;
	}

	/** Replaces the pages; infos[i] is the caption of page i and may be null. */
	public void setupLayoutByView(View[] views, String[] infos) {
		// Null becomes an empty array, so show() and updateIndicator can always read a length.
		mViews = views == null ? new View[0] : views;
		mInfos = infos == null ? new String[0] : infos;
		mBottomLayout.setVisibility(View.VISIBLE);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** Shows the pages given to setupLayoutByView, starting at the first. */
	public void show() {
		// Keeps this set of pages in a local, so the adapter keeps serving it even if
		// setupLayoutByView runs again before the next show().
		final View[] views = mViews;
		for (int i = 0; i < views.length; i++) {
			// Each listener captures its own position for OnItemClick.
			final int index = i;
			views[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.OnItemClick(v, index);
					}
				}
			});
		}
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as its key.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View v = views[position];
				// addView throws for a view that still has a parent, for example when the pager
				// rebuilds a page, so the page is detached first.
				if (v.getParent() instanceof ViewGroup) {
					((ViewGroup) v.getParent()).removeView(v);
				}
				container.addView(v);
				return v;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});

		mDotsLayout.removeAllViews();
		// 3dp on each side; at density 2 that is 6px, or 12px between neighbouring dots.
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < views.length; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = margin;
			lp.rightMargin = margin;
			mDotsLayout.addView(dot, lp);
		}
		// If the pager is already at 0, no page-selected callback comes, so the dots and caption
		// are set directly.
		mViewPager.setCurrentItem(0, false);
		updateIndicator(0);
	}

	private void updateIndicator(int position) {
		for (int i = 0; i < mDotsLayout.getChildCount(); i++) {
			((ImageView) mDotsLayout.getChildAt(i)).setImageResource(i == position
					? R.drawable.lannoria_indicator_image_indicator_focus
					: R.drawable.lannoria_indicator_image_indicator);
		}
		// Captions may be fewer than pages; pages past the end of mInfos get an empty caption.
		String info = position < mInfos.length ? mInfos[position] : null;
		mInfoView.setText(info == null ? "" : info);
	}

	ViewPager getViewPager() {
		return mViewPager;
	}

	int getCurrentIndex() {
		return mViewPager.getCurrentItem();
	}

	int getTotalCount() {
		// 0 before show() installs an adapter.
		return mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	/** Uptime of the last manual swipe. */
	long getLastSwipeTime() {
		return mLastSwipeTime;
	}
}
