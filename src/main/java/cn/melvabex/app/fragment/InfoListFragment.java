/*
 * Lists the threads of one forum for the search params the pager hands in, leaving the list
 * plumbing to BaseListFragment and fetching through InfoListsModel. Pull down and pull up send the
 * same params and differ only in the final flag, and a tap opens the thread detail.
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

import com.lannoria.umeng.UmengUtils;

import java.util.HashMap;

@SuppressLint("ValidFragment")
public class InfoListFragment extends BaseListFragment{

 
	public InfoListsModel listModel;
	
	
	@Override
	public BaseAdapter getAdapter() {
		// Reads listModel, so getModel must have run first or this throws.
		return new InfolistAdapter(getActivity(),listModel.mResultList.getResult());
	}
	
	@Override
	public BaseListsModel getModel() {
		listModel = new InfoListsModel(getActivity());
		return listModel;
	}
	
	@Override
	public void onPullDown() {
		listModel.fetch(getActivity(), mParams.fid, mParams.page, mParams.ac,
				mParams.zantie,true);
	}

	@Override
	public void onPullUp() {
		listModel.fetch(getActivity(), mParams.fid, mParams.page, mParams.ac,
				mParams.zantie, false);
	}

	public String getCacheTag() {
		return "InfoListFragment";
	}
	
	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		if((position < listModel.mResultList.getResult().size()) && (position >= 0)){
			HashMap<String,String> map = listModel.mResultList.getResult().get(position);
			Global.choseDetailActivity(getActivity(), map.get("title"),map.get("tid"), map.get("webUrl"), null);  
		    // A zantie of "1" marks the liked-thread tab; any other value is logged under the
		    // newest-thread event name.
		    if(mParams.zantie.equals("1")){
		    	UmengUtils.onEvent(getActivity(), "info_zan_item");
		    }else{
		    	UmengUtils.onEvent(getActivity(), "info_new_item");
		    }
		}
	}
	
	
}
