/*
 * Lists info items from an InfoListsModel. Pull-down and pull-up call fetch with the fid, page, ac
 * and zantie values from mParams, passing true only on refresh. A row tap opens the detail screen
 * using the row's title, tid and webUrl, with no position offset.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.InfolistAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.InfoListsModel;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class MessageFragment extends BaseListFragment {
	public InfoListsModel listModel;

	public MessageFragment() {
	}
	
	@Override
	public BaseAdapter getAdapter() {
		// Requires getModel to have set listModel first.
		return new InfolistAdapter(getActivity(), listModel.mResultList.getResult());
	}
	@Override
	public BaseListsModel getModel() {
		listModel = new InfoListsModel(getActivity());
		return listModel;
	}
	
	
	public String getCacheTag() {
		return "MessageFragment";
	}

	@Override
	public void onPullDown() {
		listModel.fetch(getActivity(), mParams.fid, mParams.page, mParams.ac, mParams.zantie, true);
	}

	@Override
	public void onPullUp() {
		listModel.fetch(getActivity(), mParams.fid, mParams.page, mParams.ac, mParams.zantie, false);
	}
	


	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the result range, such as a footer, are ignored.
		if (position < listModel.mResultList.getResult().size() && position >= 0) {
			HashMap<String, String> map = listModel.mResultList.getResult().get(position);
			Global.choseDetailActivity(getActivity(), map.get("title"),map.get("tid"), map.get("webUrl"), null);
		}
	}
}
