/*
 * Builds a two-tab settings pager: "基本信息" shows UpdateUserInfoFragment and "修改密码" shows
 * UpdatePassFragment. Each tab's Bundle carries a SearchParams under "searchParams" with only
 * umengPageName set. Reselecting the tab is forwarded to the visible child fragment when it
 * implements OnTabReselectListener.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class UserinfoViewPagerFragment extends BaseViewPagerFragment implements
        OnTabReselectListener {

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        String[] mLabels = new String[]{"基本信息", "修改密码"};

        adapter.addTab(mLabels[0], "userinfo",
                UpdateUserInfoFragment.class, getBundle("userinfo"));
        adapter.addTab(mLabels[1], "userpass",
                UpdatePassFragment.class, getBundle("userpass"));

    }

    /**
     * Any type other than the two known ones gets a SearchParams with no field set.
     */
    private Bundle getBundle(String type) {
        Bundle bundle = new Bundle();
        SearchParams sp = new SearchParams();
        if (type.equals("userinfo")) {
            sp.umengPageName = "UpdateUserInfoFragment";
        } else if (type.equals("userpass")) {
            sp.umengPageName = "UpdatePassFragment";
        }
        bundle.putSerializable("searchParams", sp);
        return bundle;
    }

    @Override
    protected void setScreenPageLimit() {
        // One offscreen page is enough to keep both tabs alive.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onTabReselect() {
        try {
            int currentIndex = mViewPager.getCurrentItem();
            // Assumes the child fragment list is ordered like the tabs; a null list is caught
            // below and ignored.
            Fragment currentFragment = getChildFragmentManager().getFragments().get(currentIndex);
            if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
                OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                listener.onTabReselect();
            }
        } catch (NullPointerException e) {
        }
    }
}
