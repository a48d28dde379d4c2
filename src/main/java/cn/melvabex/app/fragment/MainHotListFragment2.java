/*
 * Shows the home page's hot posts as a plain list with no header, sorted again after each
 * response. Pull-down and pull-up both call getHotData and differ only in the refresh flag;
 * pull-down fetches no ad data. changeView sorts the model's result list in place by its "time"
 * strings, newest first, then tells the adapter to redraw.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.melvabex.R;
import cn.melvabex.app.adapter.MainHotListAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.MainDataModel;
import cn.melvabex.app.util.ImageUtils;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.view.IndicatorView.AutoPlayManager;
import com.lannoria.view.IndicatorView.ImageIndicatorView;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "ClickableViewAccessibility" })
public class MainHotListFragment2 extends BaseListFragment {

	public MainHotListAdapter adapter;
	public MainDataModel listModel;
	public ImageIndicatorView autoImageIndicatorView;
	public LinearLayout viewPagerLay;
	public AutoPlayManager autoBrocastManager;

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
		// listModel must already have been set by getModel.
		adapter = new MainHotListAdapter(getActivity(), listModel.mResultList.getResult());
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
		// The last argument is true for a refresh, and onPullUp passes false to fetch further
		// pages.
		listModel.getHotData(mParams, false, true);
	}

	@Override
	public void onPullUp() {
		listModel.getHotData(mParams, false, false);
	}

	protected boolean autoRefresh(){
		return true;//是否自动刷新 
	}

	// 数据加载完成之后调用onOnMessageResponse，一不定要调用这个方法
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The view is updated first, then the onOnMessageResponse hook runs, and the dialog and
		// swipe state are cleared last.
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
		if (listModel.mResultList.getResult().size() == 0) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			// 按时间倒序排列
			Collections.sort(listModel.mResultList.getResult(), new Comparator<HashMap<String, String>>() {
				@Override
				public int compare(HashMap<String, String> o1, HashMap<String, String> o2) {
					String lastData1 = o1.get("time");
					String lastData2 = o2.get("time");
					return lastData2.compareTo(lastData1);
				}
			});
			listAdapter.notifyDataSetChanged();
		}
		
		if (mParams.page == 1){
		}
		
	}
	
}
