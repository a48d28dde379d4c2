/*
 * Stand-in for HackyViewPager, a helper that sits beside PhotoView (uk.co.senab.photoview) but is not
 * in its served library and no registry serves: written here from its callers. A ViewPager that
 * swallows the IllegalArgumentException ("pointerIndex out of range") that the support ViewPager
 * throws when PhotoView's pinch gesture ends one finger at a time.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
