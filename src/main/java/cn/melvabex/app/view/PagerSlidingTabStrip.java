/*
 * Keeps a LinearLayout of TextView tabs inside a horizontal scroll view. setViewPager stores the
 * pager, installs the page listener and builds the tabs. notifyDataSetChanged rebuilds the tabs
 * from the pager's adapter. select is the one place that sets mSelected, colours the tabs and
 * scrolls the chosen tab toward the centre. dispatchDraw places the block from the pager's scrollX
 * rather than from mSelected, so it moves smoothly during a swipe. The pager must already have its
 * adapter when setViewPager is called, or the row stays empty until notifyDataSetChanged runs
 * again.
 */
package cn.melvabex.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;

/**
 * A row of tabs over a ViewPager. A tap switches the pager, the current tab is selected and
 * coloured, and a sliding block follows the pager's scroll under the tabs. Tabs are the page
 * titles from the adapter.
 * The strip sets the pager's (single) page listener; a screen may replace it, and the strip then
 * still follows the pager through its scroll position.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout mTabsLayout;
	private ViewPager mViewPager;
	private Drawable mSlidingBlock;
	private boolean mAllowWidthFull = true;
	private boolean mDisableViewPager;
	/**
	 * -1 means no tab is selected yet, so the first comparison with the pager's current item never
	 * matches by accident.
	 */
	private int mSelected = -1;

	/**
	 * Called on any scroll in the window's view tree, including pager swipes. It resyncs the
	 * selection when the pager's item differs, and invalidate redraws the block at the new scroll
	 * position.
	 */
	private final ViewTreeObserver.OnScrollChangedListener mScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			if (mViewPager != null && mViewPager.getCurrentItem() != mSelected) {
				select(mViewPager.getCurrentItem());
			}
			invalidate();
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Fill-viewport lets the weighted tabs stretch to the strip's full width when they are
		// narrower than it.
		setFillViewport(true);
		setWillNotDraw(false);
		mTabsLayout = new LinearLayout(context);
		mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
		mSlidingBlock = a.getDrawable(R.styleable.PagerSlidingTabStrip_slidingBlock);
		mAllowWidthFull = a.getBoolean(R.styleable.PagerSlidingTabStrip_allowWidthFull, true);
		mDisableViewPager = a.getBoolean(R.styleable.PagerSlidingTabStrip_disableViewPager, false);
		// The TypedArray is recycled once all three attributes are read.
		a.recycle();
		// Falls back to the app's block drawable when the attribute is absent.
		if (mSlidingBlock == null) {
			mSlidingBlock = getResources().getDrawable(R.drawable.image_sliding_block);
		}
	}

	public void setViewPager(ViewPager pager) {
		mViewPager = pager;
		// A ViewPager keeps a single listener set this way, so this replaces any listener it had
		// before.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels) {
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
		// Builds the tabs now, which needs the adapter already set on the pager.
		notifyDataSetChanged();
	}

	/** Rebuilds the row from the pager adapter's page count and titles; tab i switches to page i. */
	public void notifyDataSetChanged() {
		mTabsLayout.removeAllViews();
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = titleTab(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// With disableViewPager, a tap only highlights the tab and leaves the page
					// unchanged.
					if (mViewPager != null && !mDisableViewPager) {
						mViewPager.setCurrentItem(position);
					}
					select(position);
				}
			});
			// Width 0 with weight 1 splits the strip equally; otherwise each tab wraps its text
			// and the strip scrolls.
			mTabsLayout.addView(tab, mAllowWidthFull ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		// Keeps the pager's current page selected after a rebuild. mSelected is reset so that
		// select colours the freshly made TextViews.
		int current = mViewPager != null ? mViewPager.getCurrentItem() : Math.max(mSelected, 0);
		mSelected = -1;
		select(current);
	}

	private View titleTab(CharSequence title) {
		TextView tv = new TextView(getContext());
		tv.setText(title);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		tv.setPadding(pad, 0, pad, 0);
		return tv;
	}

	/** Marks tab position as the current one and scrolls it into view. */
	private void select(int position) {
		mSelected = position;
		for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
			// The cast holds only because every child comes from titleTab.
			TextView tab = (TextView) mTabsLayout.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position ? R.color.orange_text : R.color.tab_main_normal));
		}
		View tab = mTabsLayout.getChildAt(position);
		if (tab != null) {
			// Centres the tab: with the strip 400 wide and a tab 100 wide at left 500, it scrolls
			// to 500 - 150 = 350, so the tab shows at 150 to 250. smoothScrollTo clamps negative
			// targets near the first tab.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
		}
		invalidate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered only while attached and removed on detach, so the tree's observer does not
		// keep this view after it leaves the window.
		getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
		super.onDetachedFromWindow();
	}

	/** Draws the sliding block under the tab the pager shows, moved by the part scrolled. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Without a pager or before it has a width, the block sits under the selected tab.
		int position = Math.max(mSelected, 0);
		float offset = 0;
		if (mViewPager != null) {
			int pageWidth = mViewPager.getWidth() + mViewPager.getPageMargin();
			if (pageWidth > 0) {
				int x = Math.max(mViewPager.getScrollX(), 0);
				// Example: page width 1080 and scrollX 1620 give position 1 and offset 0.5, so the
				// block lies halfway between tabs 1 and 2.
				position = x / pageWidth;
				offset = (x % pageWidth) / (float) pageWidth;
			}
		}
		View tab = mTabsLayout.getChildAt(position);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft(), right = tab.getRight();
		View next = mTabsLayout.getChildAt(position + 1);
		// Past the last tab there is no next tab, so the block stays under the last one.
		if (next != null && offset > 0) {
			left += (next.getLeft() - left) * offset;
			right += (next.getRight() - right) * offset;
		}
		int h = mSlidingBlock.getIntrinsicHeight();
		// A drawable with no intrinsic height, or one taller than the strip, gets a 3dp block
		// instead.
		if (h <= 0 || h > getHeight()) {
			h = (int) (3 * getResources().getDisplayMetrics().density);
		}
		// Tab bounds are relative to mTabsLayout, so its left edge is added. The canvas is in the
		// scrolled content's coordinates, so the block moves with the tabs.
		int base = mTabsLayout.getLeft();
		mSlidingBlock.setBounds(base + (int) left, getHeight() - h, base + (int) right, getHeight());
		mSlidingBlock.draw(canvas);
	}
}
