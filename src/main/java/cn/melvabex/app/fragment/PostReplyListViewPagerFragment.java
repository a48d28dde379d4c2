/*
 * Builds the two-tab pager of the user's posts and replies. Both tabs use PostReplyListFragment,
 * and getBundle sets them apart by ac, "1" for "fatie" and "2" for "huifu". Each tab also gets its
 * own umengPageName. Reselecting the tab is passed on to the child fragment being shown.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class PostReplyListViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener {

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		String tabTitle[] = new String[]{"发帖","回复"};
		
		adapter.addTab(tabTitle[0], "fatie", PostReplyListFragment.class, getBundle("fatie"));
        adapter.addTab(tabTitle[1], "huifu", PostReplyListFragment.class,getBundle("huifu"));


	}
	
	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		// Tab keys not matched here yield a SearchParams with only its defaults.
		if (type.equals("fatie")) {
			sp.page = 1;
			sp.ac = "1";
			sp.umengPageName = "PostReplyListsActivity_我的发帖";
		} else if (type.equals("huifu")) {
			sp.page = 1;
			sp.ac = "2";
			sp.umengPageName = "PostReplyListsActivity_我的回帖";
		}
		bundle.putSerializable("searchParams", sp);
		return bundle;
	}

	@Override
	protected void setScreenPageLimit() {
        // A limit of 1 keeps the other tab's list alive, so switching back does not rebuild it.
        mViewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onTabReselect() {
		// A null pager or fragment list is caught, so reselect quietly does nothing.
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
