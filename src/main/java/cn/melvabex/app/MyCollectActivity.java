/*
 * Shows the user's collections in a CollectViewPagerFragment inside the shared view-pager
 * activity, with a delete button in the title bar. Fragments post CollectDeleteEvent over
 * EventBus, and the activity keeps the sender and shows the button only while that fragment's
 * delPos has entries. A click calls deleteCollect on that fragment.
 */
package cn.melvabex.app;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import cn.melvabex.R;
import cn.melvabex.app.base.BaseModifyFragment;
import cn.melvabex.app.base.BaseViewPageActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.event.CollectDeleteEvent;
import cn.melvabex.app.fragment.CollectViewPagerFragment;

import de.greenrobot.event.EventBus;

public class MyCollectActivity extends BaseViewPageActivity {
	public CollectViewPagerFragment mCollectViewPagerFragment;
	/**
	 * The fragment that posted the last event; until one arrives it is null and a click on the
	 * button does nothing.
	 */
	public BaseModifyFragment mBaseModifyFragment;
	public Button deleteBtn;
	@Override
	public BaseViewPagerFragment getViewPagerFragment() {
		mCollectViewPagerFragment=new CollectViewPagerFragment();
		return mCollectViewPagerFragment;
	}

	@Override
	public void initView() {
		setTitleText("我的收藏");
		setFinishBtn();
		deleteBtn=(Button) findViewById(R.id.right_search_btn);
		deleteBtn.setBackgroundResource(R.drawable.collect_delete_selector);
		// INVISIBLE keeps the button's space in the title bar, so the layout does not shift when
		// it appears.
		deleteBtn.setVisibility(View.INVISIBLE);
		deleteBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mBaseModifyFragment!=null){
					mBaseModifyFragment.deleteCollect();
				}
			}
		});
		EventBus.getDefault().register(this);
	}

	@Override
	public void getIntentData() {

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	public void onEventMainThread(CollectDeleteEvent event){
		if(event!=null){
			Fragment fragment=event.fragment;
			if(fragment!=null&&fragment instanceof BaseModifyFragment){
				mBaseModifyFragment=(BaseModifyFragment) fragment;
				if(mBaseModifyFragment.delPos.size()>0){
					deleteBtn.setVisibility(View.VISIBLE);
				}else{
					deleteBtn.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
