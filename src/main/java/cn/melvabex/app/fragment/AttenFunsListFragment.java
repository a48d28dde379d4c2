/*
 * Lists followed users or followers in a pull-to-refresh list and opens a user's page on tap.
 * getModel creates the AttentionFunsModel and keeps it in listModel. getAdapter and both pull
 * handlers use that field, so getModel must run before any of them.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.adapter.AttentionFunsAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.AttentionFunsModel;
import cn.melvabex.app.model.BaseListsModel;

import java.util.HashMap;

/**登陆用户个人信息界面里面的关注、粉丝列表及其他用户的关注、粉丝 */
@SuppressLint("ValidFragment")
public class AttenFunsListFragment extends BaseListFragment {
	
	public AttentionFunsModel listModel;

	@Override
	public BaseAdapter getAdapter() {
		// mParams.ac, which is "atten" or "fun" when the pager creates this fragment, is passed on
		// to the adapter.
		return new AttentionFunsAdapter(getActivity(), listModel.mResultList.getResult(), mParams.ac);
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new AttentionFunsModel(getActivity());
		return listModel;
	}

	/**
	 * Both pull directions make the same fetch(mParams) call, and this class never changes
	 * mParams.
	 */
	@Override
	public void onPullDown() {
		listModel.fetch(mParams);
	}


	@Override
	public void onPullUp() {
		listModel.fetch(mParams);
	}
	

	public String getCacheTag() {
		return "AttenFunsListFragment";
	}


	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards against positions outside the result list before reading the row map's "uid" and
		// "username" keys.
		if(position < listModel.mResultList.getResult().size() && position >= 0 ){
			HashMap<String, String> map;
			
			map = listModel.mResultList.getResult().get(position);
			
			UserPageActivity.launch(getActivity(), map.get("uid"), map.get("username"));
		}
	}

}
