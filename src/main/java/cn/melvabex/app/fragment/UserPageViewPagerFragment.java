/*
 * Builds the two tabs of a user page: a posts-and-replies list and a list labelled by the tab_quan
 * string. Each tab gets a Bundle carrying a SearchParams under "searchParams" with page 1, an ac
 * value and the uid read from the host UserPageActivity, so the host must be that activity.
 * Reselecting the tab is passed on to the visible child fragment when it implements
 * OnTabReselectListener.
 */
package cn.melvabex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.melvabex.R;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;

public class UserPageViewPagerFragment extends BaseViewPagerFragment implements
        OnTabReselectListener {

    @Override
    protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
        String[] mLabels = new String[]{"帖子", getResources().getString(R.string.tab_quan)};
        adapter.addTab(mLabels[0], "postreply",
                PostReplyListFragment.class, getBundle("postreply"));
        adapter.addTab(mLabels[1], "quan",
                QuanListFragment2.class, getBundle("quan"));
    }

    /**
     * An unknown type still yields a bundle, holding a SearchParams whose fields keep their
     * defaults.
     */
    private Bundle getBundle(String type) {
        Bundle bundle = new Bundle();
        SearchParams sp = new SearchParams();
        if (type.equals("postreply")) {
            sp.page = 1;
            sp.ac = "3"; //帖子回复
            // The cast throws ClassCastException if this fragment is hosted by any other activity.
            sp.uid = ((UserPageActivity) getActivity()).uid;
            sp.umengPageName = "UserPageViewPagerFragment_帖子";
        } else if (type.equals("quan")) {
            sp.page = 1;
            sp.ac = "userpost";
            sp.uid = ((UserPageActivity) getActivity()).uid;
            sp.umengPageName = "UserPageViewPagerFragment_圈子";
        }
        bundle.putSerializable("searchParams", sp);
        return bundle;
    }

    @Override
    protected void setScreenPageLimit() {
        // With one page kept on each side and only two tabs, both tab fragments stay alive while
        // switching.
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onTabReselect() {
        try {
            int currentIndex = mViewPager.getCurrentItem();
            // The child fragment list is indexed by pager position, so this relies on the list
            // order matching the tab order; a null list throws NullPointerException, which the
            // catch swallows so the reselect just does nothing.
            Fragment currentFragment = getChildFragmentManager().getFragments().get(currentIndex);
            if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
                OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
                listener.onTabReselect();
            }
        } catch (NullPointerException e) {
        }
    }
}
