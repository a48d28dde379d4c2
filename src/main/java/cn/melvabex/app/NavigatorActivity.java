/*
 * Shows a four-page image guide in a ViewPager with a row of dots, one per page, and a jump-home
 * layout that is visible only on the last page. The button, or a swipe to the left on the last
 * page, stores "stop" under "navigator", starts LoadActivity and finishes this activity. Each page
 * change rebuilds the whole row of dots.
 */
package cn.melvabex.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseActivity2;
import cn.melvabex.app.util.PreferencesUtil;

public class NavigatorActivity extends BaseActivity2 implements
		View.OnClickListener {
	private ViewPager vp;
	private ViewGroup dotGroup;
	private int[] leadingImageIds;
	private Button navigator_start;
	private RelativeLayout jtohome_layout;
	/**
	 * Every dot uses the same layout params: wrap-content width, match-parent height, and 6px left
	 * and top margins.
	 */
	LinearLayout.LayoutParams layoutParams;
	/**
	 * The current page, set in onPageSelected and read by dispatchTouchEvent to tell whether the
	 * last page is showing.
	 */
	private int index = 0;
	int startx = 0;
	int endx = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigator_main);

		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(6, 6, 0, 0);
		leadingImageIds = new int[] { R.drawable.leading1,
				R.drawable.leading2, R.drawable.leading3, R.drawable.leading4 };
		
		navigator_start = (Button) findViewById(R.id.jump_to_home);
		jtohome_layout = (RelativeLayout) findViewById(R.id.jtohome_layout);
		vp = (ViewPager) findViewById(R.id.leading_viewpager);
		vp.setAdapter(new myViewPagerAdapter());
		navigator_start.setOnClickListener(this);

		dotGroup = (ViewGroup) findViewById(R.id.leading_dots);
		// The first row of dots marks page 0, which also hides the jump-home layout, since page 0
		// is not the last page.
		for (int i = 0; i < leadingImageIds.length; i++) {
			dotChange(0, i);
		}

		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				index = position;
				// dotChange inserts each dot at position i, so the old dots must be removed first
				// or each page change would add four more.
				dotGroup.removeAllViews();
				for (int i = 0; i < leadingImageIds.length; i++) {
					dotChange(position, i);
				}
			}

			@Override
			public void onPageScrolled(final int arg0, final float arg1,
					final int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(final int arg0) {

			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch-down records the x position and passes the event on. On touch-up on the last page,
		// a move of more than 200 pixels to the left, for example from 500 to 250 (-250), goes
		// home and keeps the event from the pager. A move of -150 is passed on.
		boolean res = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startx = (int) ev.getX();
			res = super.dispatchTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			endx = (int) ev.getRawX();
			// a left swipe on the last page leaves the guide
			if (index == leadingImageIds.length - 1 && endx - startx < -200) {
				gotoMain();
			} else {
				res = super.dispatchTouchEvent(ev);
			}
			break;
		default:
			res = super.dispatchTouchEvent(ev);
			break;
		}
		return res;
	}

	private void dotChange(final int current, final int i) {
		ImageView imageView = new ImageView(this);
		if (current == i) {
			imageView.setImageResource(R.drawable.leading_dot_press);
		} else {
			imageView.setImageResource(R.drawable.leading_dot_normal);
		}
		// Visibility depends only on current, so the four calls for one page all give the same
		// result.
		if (current == leadingImageIds.length - 1) {
			jtohome_layout.setVisibility(View.VISIBLE);
		} else {
			jtohome_layout.setVisibility(View.GONE);
		}
		dotGroup.addView(imageView, i, layoutParams);
	}

	private class myViewPagerAdapter extends PagerAdapter {

		public myViewPagerAdapter() {
			super();
		}

		@Override
		public int getCount() {
			return leadingImageIds.length;
		}

		@Override
		public boolean isViewFromObject(final View arg0, final Object arg1) {
			// instantiateItem returns the page view itself as the key, so checking identity is
			// enough.
			return arg0 == arg1;

		}

		@Override
		public void destroyItem(final ViewGroup container, final int position,
				final Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(final ViewGroup container,
				final int position) {
			View localView = View.inflate(NavigatorActivity.this,
					R.layout.leading_iamge_view, null);
			ImageView imageView = (ImageView) localView.findViewById(R.id.leading_image);
			imageView.setBackgroundResource(leadingImageIds[position]);

			container.addView(localView, 0);
			return localView;
		}

	}

	@Override
	public void onClick(final View v) {
		gotoMain();
	}

	private void gotoMain() {
		// Stores the preference before leaving, whether the user left by the button or by the
		// swipe.
		PreferencesUtil.saveStr(getApplicationContext(), "navigator", "stop");
		Intent intent = new Intent(NavigatorActivity.this, LoadActivity.class);
		startActivity(intent);
		NavigatorActivity.this.finish();
	}
}
