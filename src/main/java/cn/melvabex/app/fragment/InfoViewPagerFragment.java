/*
 * Sets up the tabs of a forum's thread pager: two InfoListFragment tabs for newest and liked
 * threads, plus a third BustlingFragment tab when haveTuku accepts the forum id. Each tab gets a
 * SearchParams, stored under the key searchParams and built from the host activity's fid.
 * Reselecting the current tab is forwarded to that tab's fragment.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.melvabex.app.InfoListsActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class InfoViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener{

	
	private String fid;
	
	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		    // The host must be an InfoListsActivity; fid is read here, before haveTuku and
		    // getBundle use it.
		    fid = ((InfoListsActivity)getActivity()).mParams.fid;
			if(haveTuku()){
				String[] title = {"最新","赞帖","图酷"};
				adapter.addTab(title[0], "news",InfoListFragment.class, getBundle("news"));
				adapter.addTab(title[1], "zantie",InfoListFragment.class, getBundle("zantie"));
				adapter.addTab(title[2], "kantu",BustlingFragment.class, getBundle("kantu"));
			}else{
				String[] title = {"最新","赞帖"};
				adapter.addTab(title[0], "news",InfoListFragment.class, getBundle("news"));
				adapter.addTab(title[1], "zantie",InfoListFragment.class, getBundle("zantie"));
			}
	}

	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp =new SearchParams();
		sp.fid = fid;
		if (type.equals("news")) {//最新
			sp.ac = "lastpost";
			sp.zantie = "0";
			sp.page = 1;
			sp.umengPageName = "InfoListsActivity_最新";
		} else if (type.equals("zantie")) {//赞帖
			sp.ac = "digtiboo";
			sp.zantie = "1";
			sp.page = 1;
			sp.umengPageName = "InfoListsActivity_赞贴";
		} else {//看图
		    sp.page = 1;
		    sp.umengPageName = "InfoListsActivity_看图";
		}
	    bundle.putSerializable("searchParams",sp);
		return bundle;
	}
	
	@Override
	protected void setScreenPageLimit(){
		if(haveTuku()) {
			// With three tabs, a limit of 2 keeps both neighbours of the middle tab alive, so all
			// three pages stay loaded; with two tabs, a limit of 1 does the same.
			mViewPager.setOffscreenPageLimit(2); 
		}else{
		    mViewPager.setOffscreenPageLimit(1);
		}
	}
	

	@Override
	public void onTabReselect() {//tab 重复点击事件
		Fragment currentFragment;
		try {
			int currentIndex = mViewPager.getCurrentItem();
			// Takes the child fragment list to be in pager order; a null entry, or a
			// NullPointerException anywhere in this lookup, ends the call silently.
			currentFragment = getChildFragmentManager().getFragments().get(currentIndex);
				if (currentFragment == null) {
					return;
				}
				if (currentFragment instanceof OnTabReselectListener) {
					OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
					listener.onTabReselect();
				}
		} catch (NullPointerException e) {
		}
	}
	
	public boolean haveTuku(){
		// Returns true only for the six forum ids listed; a null or empty fid gives false.
		if(!TextUtils.isEmpty(fid)){
			if(fid.equals("155")){
				return true;
			}else if(fid.equals("197")){
				return true;
			}else if(fid.equals("202")){
				return true;
			}else if(fid.equals("74")){
				return true;
			}else if(fid.equals("148")){
				return true;
			}else if(fid.equals("147")){
				return true;
			}
		}
		return false;
	}
}
