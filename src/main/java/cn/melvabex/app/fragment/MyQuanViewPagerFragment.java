/*
 * Builds a two-tab pager of the user's own circle posts and replies. The first tab uses
 * QuanListFragment2 and the second uses QuanMyReplyFragment. Each tab gets a Bundle from getBundle
 * holding a SearchParams whose ac equals the tab key. When the tab is reselected, the call is
 * passed on to the child fragment being shown, if that fragment listens for it.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class MyQuanViewPagerFragment extends BaseViewPagerFragment implements
		OnTabReselectListener {

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// The first title joins the literal prefix with the tab_quan string resource, so it
		// follows the app's resources; the second title is fixed.
		String tabTitle[] = new String[]{"我的" + getResources().getString(R.string.tab_quan),"我的回复"};

		adapter.addTab(tabTitle[0], "mypost", QuanListFragment2.class,
				getBundle("mypost"));
		adapter.addTab(tabTitle[1], "myreply", QuanMyReplyFragment.class,
				getBundle("myreply"));

	}

	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		// Any other type leaves SearchParams at its defaults, but it is still stored.
		if (type.equals("mypost")) {
			sp.page = 1;
			sp.ac = "mypost";
		} else if (type.equals("myreply")) {
			sp.page = 1;
			sp.ac = "myreply";
		}
		bundle.putSerializable("searchParams", sp);
		return bundle;
	}

	@Override
	protected void setScreenPageLimit() {
		// With only two tabs, a limit of 1 keeps both pages alive when the user swipes between
		// them.
		mViewPager.setOffscreenPageLimit(1);
	}

	@Override
	public void onTabReselect() {
		// A null anywhere in this lookup is caught, so reselect then does nothing.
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
