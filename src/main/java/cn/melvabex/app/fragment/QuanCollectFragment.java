/*
 * Shows the user's collected circle items and lets them be removed. getModel creates a QuanModel,
 * and getAdapter builds a QuanCollectAdapter on that model's mQuanList and sets this fragment as
 * its delete listener. Deletes go to the model's collectCancel through deleteForModel. Every
 * server reply comes back through OnMessageResponse. That method counts replies in swipeRefreshPos
 * and updates the view. changeView switches between the list and the empty view.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.adapter.QuanCollectAdapter;
import cn.melvabex.app.base.BaseModifyFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.QuanModel;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class QuanCollectFragment extends BaseModifyFragment {

	public QuanModel listModel;
	public QuanCollectAdapter adapter;

	@Override
	public BaseAdapter getAdapter() {
		adapter = new QuanCollectAdapter(getActivity(),listModel.mQuanList.mList);
		adapter.setOnDeleteListioner(this);
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new QuanModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		// Pull-down resets the reply count and goes back to page 1 before fetching.
		swipeRefreshPos = 0;
		mParams.page = 1;
		listModel.collectList(mParams.page,false);
	}

	@Override
	public void onPullUp() {
		// Pull-up also restarts the reply count but keeps mParams.page as it is.
		swipeRefreshPos = 0;
		listModel.collectList(mParams.page,false);
	}
	@Override
	public void deleteForModel(String tid, int delPos) {
		// The item's tid and list position are passed to collectCancel, with true as the third
		// argument where the list fetches pass false.
		listModel.collectCancel(tid,delPos, true);
	}
	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position >= listModel.mQuanList.mList.size()
				|| position < 0)
			return;
		// The row's _id opens the detail screen; out-of-range positions are ignored.
		QuanDeatilActivity.launch(getActivity(), listModel.mQuanList
				.mList.get(position).get_id());
	}
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The model has already applied the response to its list before calling here, so
		// changeView shows the list as it now stands; a finished delete batch then refreshes it.
		swipeRefreshPos++;
		// Each reply bumps the count that the pulls reset to zero, so it tracks replies since the
		// last fetch.
		changeView();
		onOnMessageResponse(url, jo, status);
		dismissLodingDialog();
		setSwipeRefreshLoadedState();
	}
	
	@Override
	public void changeView() {
		// An empty list hides the whole swipe layout, so pull-to-refresh is unavailable while
		// noData is shown.
		if (listModel.mQuanList.getList().size() == 0) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			// The adapter is told about changes only when rows are present.
			adapter.notifyDataSetChanged();
		}
	}
}
