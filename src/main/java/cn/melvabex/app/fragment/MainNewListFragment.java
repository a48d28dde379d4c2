/*
 * Shows the home page's newest posts as a list with no header. getModel creates a MainDataModel
 * and getAdapter wraps its result list in a MainNewListAdapter. Pull-down and pull-up call
 * getNewData and differ only in the last argument, which is true on refresh. A row tap opens the
 * detail screen with list location 2 and logs "home_new_item".
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.MainNewListAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.MainDataModel;
import cn.melvabex.app.util.ImageUtils;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "ClickableViewAccessibility" })
public class MainNewListFragment extends BaseListFragment {

	public MainNewListAdapter adapter;
	public MainDataModel listModel;

	@Override
	public int getLayoutId() {
		return R.layout.layout_viewpage_list_main;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void onDestory() {
		super.onDestroy();
	}

	@Override
	public BaseAdapter getAdapter() {
		// Relies on getModel having set listModel first.
		adapter = new MainNewListAdapter(getActivity(), listModel.mResultList.getResult());
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		CLICK_FROM_PAGE = 1;// 首页
		listModel = new MainDataModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		// true marks a refresh, and onPullUp passes false to fetch further pages.
		listModel.getNewData(mParams, false, true);
	}

	@Override
	public void onPullUp() {
		listModel.getNewData(mParams, false, false);
	}

	protected boolean autoRefresh(){
		return true;//是否自动点击刷新 
	}
	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// With no header, list positions map straight to result indices. A tap outside 0..size-1,
		// such as on a footer, does nothing.
		int pos = position;
		if (pos < listModel.mResultList.getResult().size() && pos >= 0) {
			HashMap<String, String> map = listModel.mResultList.getResult().get(pos);
			CLICK_FROM_LOC = 2;// 列表点击
			String url = addClickFrom(map.get("link"));
			Global.choseDetailActivity(getActivity(),  map.get("subject"), map.get("tid"), url,null);
			UmengUtils.onEvent(getActivity(), "home_new_item");// UM 事件统计
		}
	}

	// 数据加载完成之后调用onOnMessageResponse，一不定要调用这个方法
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The view updates before the onOnMessageResponse hook, and the dialog and swipe state are
		// reset after it.
		swipeRefreshPos++;
		changeView();
		onOnMessageResponse(url, jo, status);

		dismissLodingDialog();
		setSwipeRefreshLoadedState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void changeView() {
		// Zero results replace the swipe layout with the noData view; otherwise the adapter
		// redraws.
		if (listModel.mResultList.getResult().size() == 0) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
		}

		if (mParams.page == 1) {
		}

	}

	// Adds no header, which is why itemClick uses positions unchanged.
	@Override
	public void preInitView(View view) {
	}

}
