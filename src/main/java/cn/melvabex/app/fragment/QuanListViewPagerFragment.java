package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.app.QuanActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.SearchParams;

/**
 * Two tabs, newest and hottest, of QuanListFragment for the forum held by the host QuanActivity.
 */
public class QuanListViewPagerFragment extends BaseViewPagerFragment implements
		OnTabReselectListener {

	public QuanForum mQuanForum;

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// Must be read before getBundle, which copies the forum id into each tab's params.
		mQuanForum = ((QuanActivity) getActivity()).mQuanForum;
		
		String[] title = new String[] { "最新", "最热" };

		adapter.addTab(title[0], "type_new", QuanListFragment.class,
				getBundle("type_new"));
		adapter.addTab(title[1], "type_hot", QuanListFragment.class,
				getBundle("type_hot"));
	}

	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		if (mQuanForum != null) {
			sp.qid = mQuanForum.get_id();
		}
		// A type other than the two known ones leaves ac and page unset.
		if (type.equals("type_new")) {
			sp.ac = "type_new";
			sp.page = 1;
			sp.umengPageName = "QuanListViewPagerFragment_最新";
		} else if (type.equals("type_hot")) {
			sp.ac = "type_hot";
			sp.page = 1;
			sp.umengPageName = "QuanListViewPagerFragment_热门";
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
		try {
			int currentIndex = mViewPager.getCurrentItem();
			// Assumes the child fragment list order matches the pager tab order. A missing
			// fragment, or a null from getFragments, ends in the swallowed NullPointerException.
			Fragment currentFragment = this.getChildFragmentManager()
					.getFragments().get(currentIndex);
			if (currentFragment != null
					&& currentFragment instanceof OnTabReselectListener) {
				OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
				listener.onTabReselect();
			}
		}catch(NullPointerException  ex)
		{
			
		}
	}

}
