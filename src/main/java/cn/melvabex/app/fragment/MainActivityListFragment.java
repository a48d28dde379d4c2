/*
 * Shows the home list of activities on BaseListFragment with its own layout, fetching through
 * MainDataModel and showing rows with MainActivityListAdapter sized to the display width. Every
 * model response advances the refresh position, swaps between the list and the no-data view, runs
 * the base response hook, hides the loading dialog and ends the refresh state. A tap opens the
 * row's link with click tracking.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.MainActivityListAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.MainDataModel;
import cn.melvabex.app.util.ImageUtils;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;
import com.lannoria.view.IndicatorView.AutoPlayManager;
import com.lannoria.view.IndicatorView.ImageIndicatorView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ValidFragment","ClickableViewAccessibility"} )
public class MainActivityListFragment extends BaseListFragment{

	public MainDataModel listModel;
	public MainActivityListAdapter adapter;

	public AutoPlayManager autoBrocastManager;
	public ImageIndicatorView autoImageIndicatorView;
	public LinearLayout viewPagerLay;
	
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
		adapter = new MainActivityListAdapter(getActivity(), listModel.mResultList.getResult());
		// The adapter gets the display width in pixels right after it is created, before the list
		// shows it.
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new MainDataModel(getActivity());
		// The page code is set here, when the model is created, rather than in onCreate.
		CLICK_FROM_PAGE=1;
		return listModel;
	}

	@Override
	public void onPullDown() {
		// Pull down and pull up pass the same params and differ only in the last flag.
		listModel.getActiviesData(mParams,false,true);
	}

	@Override
	public void onPullUp() {
		listModel.getActiviesData(mParams,false,false);
	}

	protected boolean autoRefresh() {
		return true;
	}
	
	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions outside the result list are ignored.
		if((position < listModel.mResultList.getResult().size()) && (position >= 0)){
			HashMap<String,String> map = listModel.mResultList.getResult().get(position);
			// Location code 4 marks this list and is set just before addClickFrom is applied to
			// the row's link; the title comes from the subject field, and the tid argument is
			// empty.
			CLICK_FROM_LOC = 4;
			String url = addClickFrom(map.get("link"));
			Global.choseDetailActivity(getActivity(), map.get("subject"), "", url, "");
	        UmengUtils.onEvent(getActivity(), "home_activity_item");
		}
	}
	
	
	
	@Override
	public void OnMessageResponse(String url, JSONObject jo,AjaxStatus status) throws JSONException {
		// No url check is made here, so every response reaching this listener runs the whole
		// sequence.
		swipeRefreshPos++;
		changeView();
		onOnMessageResponse(url, jo, status);
		dismissLodingDialog(); //隐藏加载进度
		setSwipeRefreshLoadedState();//刷新与加载 成功 结束时会回调
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void changeView(){
		// An empty result hides the whole refresh layout and shows noData; otherwise the list is
		// shown and the adapter notified.
		if(listModel.mResultList.getResult().size() == 0){//无数据
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}else{
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
		}
	}

	
	
	
	
	
	
	
	
}
