package cn.melvabex.app.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melvabex.R;
import cn.melvabex.app.view.PagerSlidingTabStrip;

/**
 * Fragment with a tab strip over a pager of child fragments; subclasses add the tabs in
 * onSetupTabAdapter.
 */
public abstract class BaseViewPagerFragment extends BaseFragment {
	protected PagerSlidingTabStrip mTabStrip;
	protected ViewPager mViewPager;
	protected ViewPageFragmentAdapter mTabsAdapter;
	protected View noDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.base_viewpage_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		// Child fragments live with this fragment.
		mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), mTabStrip, mViewPager);
		// Runs before onSetupTabAdapter, so the page limit is set before any tab is added.
		setScreenPageLimit();
		onSetupTabAdapter(mTabsAdapter);
	}

	/** Adds the tabs with adapter.addTab. */
	protected abstract void onSetupTabAdapter(ViewPageFragmentAdapter adapter);

	/** Subclasses set mViewPager.setOffscreenPageLimit here. */
	protected void setScreenPageLimit() {
	}

	/** The fragment of the page now shown, or null before the pager has built it. */
	public Fragment getCurrentFragment() {
		// Both are null until onViewCreated has run.
		if (mViewPager == null || mTabsAdapter == null) {
			return null;
		}
		// The adapter only knows pages the pager has built, so this can still be null.
		return mTabsAdapter.getFragment(mViewPager.getCurrentItem());
	}
}
