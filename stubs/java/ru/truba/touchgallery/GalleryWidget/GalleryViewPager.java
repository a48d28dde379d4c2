/*
 * Stand-in for TouchGallery (ru.truba.touchgallery), outside code that no registry serves: a small
 * replacement written from its callers. The pager of the full-screen gallery; its pages are
 * PhotoViews (see UrlPagerAdapter), so, like HackyViewPager, it drops the IllegalArgumentException
 * the support ViewPager throws when a pinch ends one finger at a time, in onTouchEvent as well.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.senab.photoview.HackyViewPager;

public class GalleryViewPager extends HackyViewPager {

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
