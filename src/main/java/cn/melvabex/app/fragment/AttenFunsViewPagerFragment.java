/*
 * Builds a two-tab pager for following and followers. Both tabs are AttenFunsListFragment
 * instances, told apart only by the SearchParams in their arguments bundle. Reselecting a tab is
 * forwarded to the child fragment at the current pager position.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

/**
 * 关注/粉丝
 *
 */
public class AttenFunsViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener{

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		
		String[] title ={"关注","粉丝"};
		
		adapter.addTab(title[0], "atten", AttenFunsListFragment.class, getBundle("atten"));
		adapter.addTab(title[1], "fun", AttenFunsListFragment.class, getBundle("fun"));
	}
	
	/**
	 * Both cases start at page 1 and differ only in ac and umengPageName. Any other string yields
	 * a default SearchParams under the same "searchParams" key.
	 */
	private Bundle getBundle(String str) {
		
		Bundle data = new Bundle();
		SearchParams mSearchParams = new SearchParams();
		
		if(str.equals("atten")){
			mSearchParams.ac = "atten";
			mSearchParams.page = 1;
			mSearchParams.umengPageName = "AttenFunsViewPagerFragment1";
		}
		else if(str.equals("fun")){
			mSearchParams.ac = "fun";
			mSearchParams.page = 1;
			mSearchParams.umengPageName = "AttenFunsViewPagerFragment2";
		}
		
		data.putSerializable("searchParams", mSearchParams);
		return data;
	}
	
	@Override
	protected void setScreenPageLimit() {
		// With only two tabs, a limit of one keeps both fragments created.
		mViewPager.setOffscreenPageLimit(1);//默认显示相邻左右两页
	}

	@Override
	public void onTabReselect() {
		try {
			int index = mViewPager.getCurrentItem();// 获取当前页卡的索引
			// Assumes the child fragment list is ordered like the pager positions. A null list
			// throws NullPointerException, which is caught and ignored.
			Fragment fragment = getChildFragmentManager().getFragments().get(index);
			if (fragment != null && fragment instanceof OnTabReselectListener) {
				((OnTabReselectListener) fragment).onTabReselect();
			}
		} catch (NullPointerException e) {
		}
	}

}
