/*
 * Lists the threads the user has collected, and lets them be opened or deleted. The list mechanics
 * come from BaseModifyFragment. getModel creates a MyCollectModel, and getAdapter wraps that
 * model's result list in a MyCollectAdapter. Because getAdapter reads listModel, getModel has to
 * be called before it.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.MyCollectAdapter;
import cn.melvabex.app.base.BaseModifyFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.MyCollectModel;

import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收藏的帖子
 *
 */
@SuppressLint("ValidFragment")
public class CollectFragment extends BaseModifyFragment {
	public MyCollectAdapter adapter;
	public MyCollectModel listModel;
	
	@Override
	public BaseAdapter getAdapter() {
		adapter = new MyCollectAdapter(getActivity(),listModel.mResultList.getResult());
		adapter.setOnDeleteListioner(this);
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new MyCollectModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		// swipeRefreshPos is zeroed when a pull starts and incremented on each response in
		// OnMessageResponse.
		swipeRefreshPos = 0;
		mParams.page = 1;
		listModel.fetch(mParams.page);
		
	}

	@Override
	public void deleteForModel(String tid, int delPos) {
		listModel.deleteItem(tid,delPos);
	}
	
	@Override
	public void onPullUp() {
		swipeRefreshPos = 0;
		// Fetches whatever page mParams currently holds; this method does not advance it.
		listModel.fetch(mParams.page);
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions outside the model's result list are ignored, so a click there opens nothing.
		if (position < listModel.mResultList.getResult().size()&&position>=0){
			HashMap<String, String> map =  listModel.mResultList.getResult().get(position);
			Global.choseDetailActivity(getActivity(),map.get("title"),map.get("tid"),null,null);
		}
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		// Counts this response before the view and loading state are updated.
		swipeRefreshPos++;
		changeView();
		onOnMessageResponse(url, jo, status);
		dismissLodingDialog();
		setSwipeRefreshLoadedState();

	}
}
