/*
 * Builds the two mention tabs. Both tabs use NoticemeFragment and differ only in the SearchParams
 * from getBundle, which set ac to "2" for "quanzi" and "1" for "luntan". Both tabs also set the
 * same umengPageName. Reselecting the tab is passed on to the child fragment being shown.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class NoticemeViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener  {


	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		String tabTitle[] = new String[]{"圈子","论坛"};
		
		adapter.addTab(tabTitle[0], "quanzi", NoticemeFragment.class, getBundle("quanzi"));
        adapter.addTab(tabTitle[1], "luntan", NoticemeFragment.class,getBundle("luntan"));

	}
	
	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		// The ac codes run opposite to the tab order ("quanzi", the first tab, gets "2"), so
		// reordering tabs must keep each key paired with its code.
		if (type.equals("quanzi")) {
			sp.page = 1;
			sp.ac = "2";
			sp.umengPageName = "NoticeMeActivity";
		} else if (type.equals("luntan")) {
			sp.page = 1;
			sp.ac = "1";
			sp.umengPageName = "NoticeMeActivity";
		}
		bundle.putSerializable("searchParams", sp);
		return bundle;
	}

	@Override
	protected void setScreenPageLimit() {
        mViewPager.setOffscreenPageLimit(1);
	}
	@Override
	public void onTabReselect() {
		// A NullPointerException from the pager or the fragment list is swallowed, making reselect
		// a no-op.
		try {
			int currentIndex = mViewPager.getCurrentItem();
			Fragment currentFragment = getChildFragmentManager()
					.getFragments().get(currentIndex);
			if (currentFragment != null
					&& currentFragment instanceof OnTabReselectListener) {
				OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
				listener.onTabReselect();
			}
		} catch (NullPointerException e) {
		}
	}

}
