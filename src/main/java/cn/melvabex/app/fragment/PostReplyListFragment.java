/*
 * Shows one list of the user's posts or replies, with PostReplyListsModel as data source and
 * PostreplyAdapter as view. getModel must run first, since it sets listModel, which the adapter,
 * both pulls and clicks read. A tap opens the detail screen and records an analytics event.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.PostreplyAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.PostReplyListsModel;

import com.lannoria.umeng.UmengUtils;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class PostReplyListFragment extends BaseListFragment {
	
	public PostReplyListsModel listModel;

	@Override
	public BaseAdapter getAdapter() {
		
		return new PostreplyAdapter(getActivity(), listModel.mResultList.getResult());
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new PostReplyListsModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		// As in NoticemeFragment, the whole mParams is passed, so ac selects posts versus
		// replies.
		listModel.fetch(mParams);
	}

	@Override
	public void onPullUp() {
		listModel.fetch(mParams);
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A position outside the result list, e.g. -1 or the list's size, returns before any
		// launch or event.
		if (position >= listModel.mResultList.getResult().size()
				|| position < 0)
			return;
		HashMap<String, String> map = listModel.mResultList.getResult().get(position);
		// title and tid come straight from the row map, so a missing key reaches the detail launch
		// as null.
		Global.choseDetailActivity(getActivity(), map.get("title"), map.get("tid"), null, null);
		// The event is logged only after a valid row has been opened.
		UmengUtils.onEvent(getActivity(), "userpage_info_item");
	}

}
