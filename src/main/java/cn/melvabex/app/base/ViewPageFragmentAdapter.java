package cn.melvabex.app.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.melvabex.app.view.PagerSlidingTabStrip;

import java.util.ArrayList;

/**
 * Pager adapter of a BaseViewPagerFragment: one fragment per tab added with addTab, titled in the
 * tab strip. It installs itself on the pager and ties the strip to the pager.
 */
public class ViewPageFragmentAdapter extends FragmentPagerAdapter {

	private final Context mContext;
	private final PagerSlidingTabStrip mPagerStrip;
	private final ViewPager mViewPager;
	private final ArrayList<ViewPageInfo> mTabs = new ArrayList<ViewPageInfo>();
	/**
	 * Filled in instantiateItem rather than getItem, because FragmentPagerAdapter reuses a
	 * fragment it already has and then skips getItem.
	 */
	private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>();

	public ViewPageFragmentAdapter(FragmentManager fm, PagerSlidingTabStrip pageStrip, ViewPager pager) {
		super(fm);
		mContext = pager.getContext();
		mPagerStrip = pageStrip;
		mViewPager = pager;
		// The adapter goes on the pager first, because setViewPager reads the pager's adapter to
		// build the tab row.
		mViewPager.setAdapter(this);
		if (mPagerStrip != null) {
			mPagerStrip.setViewPager(mViewPager);
		}
	}

	/** Adds a page showing a new clss fragment with args (its "searchParams" hold a SearchParams). */
	public void addTab(String title, String tag, Class<?> clss, Bundle args) {
		// tag is not stored.
		mTabs.add(new ViewPageInfo(title, clss, args));
		// The pager and the strip are both told; the strip rebuilds its tabs from getCount and
		// getPageTitle.
		notifyDataSetChanged();
		if (mPagerStrip != null) {
			mPagerStrip.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mTabs.size();
	}

	@Override
	public Fragment getItem(int position) {
		ViewPageInfo info = mTabs.get(position);
		// Only called when the FragmentManager has no fragment for this page yet. A fresh fragment
		// gets args as its arguments.
		return Fragment.instantiate(mContext, info.clss.getName(), info.args);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (item instanceof Fragment) {
			mFragments.put(position, (Fragment) item);
		}
		return item;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTabs.get(position).title;
	}

	/** The fragment made for a page, or null if the pager has not built it yet. */
	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}

	static final class ViewPageInfo {
		final String title;
		final Class<?> clss;
		final Bundle args;

		ViewPageInfo(String title, Class<?> clss, Bundle args) {
			this.title = title;
			this.clss = clss;
			this.args = args;
		}
	}
}
