/*
 * Shows the home page's hot-post list under an auto-playing ad carousel, which sits in the list as
 * a header that can't be selected. getModel and getAdapter connect a MainDataModel to a
 * MainHotListAdapter built over the model's result list. Pull-down fetches the carousel data and a
 * fresh page of posts, and pull-up fetches more posts. Each response runs changeView, which
 * switches between the list and the empty view and, on page 1, rebuilds the carousel from the
 * model's ad list. Row taps and slide taps both open a detail screen through
 * Global.choseDetailActivity after setting CLICK_FROM_LOC.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.adapter.MainHotListAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.MainDataModel;
import cn.melvabex.app.protocol.QuanAd;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;
import com.lannoria.view.IndicatorView.AutoPlayManager;
import com.lannoria.view.IndicatorView.ImageIndicatorView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "ValidFragment", "ClickableViewAccessibility" })
public class MainHotListFragment extends BaseListFragment {

	public MainHotListAdapter adapter;
	public MainDataModel listModel;
	public ImageIndicatorView autoImageIndicatorView;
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
		// Relies on getModel having run first, because listModel is null until then.
		adapter = new MainHotListAdapter(getActivity(), listModel.mResultList.getResult());
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		// Marks clicks from this fragment as coming from the home page, while CLICK_FROM_LOC
		// records which part of the page was tapped.
		CLICK_FROM_PAGE = 1;// 首页
		listModel = new MainDataModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		// Only pull-down fetches the carousel data again, so loading further pages leaves the
		// slides as they are.
		listModel.getHotHDData();
		// This is the same call as in onPullUp except for the last argument, which is true here
		// for a refresh.
		listModel.getHotData(mParams, false, true);
	}

	@Override
	public void onPullUp() {
		listModel.getHotData(mParams, false, false);
	}

	protected boolean autoRefresh() {
		return true;// 是否自动刷新
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表带有轮播头部，位置需减一
		int pos = position - 1;
		// Position 0 is the carousel header, so the first row arrives as 1 and becomes pos 0. The
		// header (-1) and any position past the results are ignored.
		if (pos < listModel.mResultList.getResult().size() && pos >= 0) {
			HashMap<String, String> map = listModel.mResultList.getResult().get(pos);
			CLICK_FROM_LOC = 2;// 列表点击
			String url = addClickFrom(map.get("link"));
			Global.choseDetailActivity(getActivity(), map.get("subject"), map.get("tid"), url, null);
			UmengUtils.onEvent(getActivity(), "home_hot_item");// UM 事件统计
		}
	}

	// 数据加载完成之后调用onOnMessageResponse，一不定要调用这个方法
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// The view is updated before the onOnMessageResponse hook runs, and the loading dialog and
		// swipe state are reset last, once per response.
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
		// An empty result hides the swipe layout and shows noData; otherwise the adapter is told
		// to redraw from the model's list.
		if (listModel.mResultList.getResult().size() == 0) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
		}

		// Rebuilding only on page 1 stops load-more responses from resetting the carousel.
		if (mParams.page == 1){
			initAdData();
		}
		
	}

	@Override
	public void preInitView(View view) {
		// 头部
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.indicator_adviewpage, null);
		autoImageIndicatorView = (ImageIndicatorView) headerView.findViewById(R.id.indicate_view);
		autoImageIndicatorView.mDisplayWidth = ImageUtils.getDisplayWidth(getActivity());
		// Height-to-width ratio for the slides: a 1080-pixel-wide display gives about 568 pixels
		// of height.
		autoImageIndicatorView.mScan = (float) 0.526;// 高宽比
		autoImageIndicatorView.setDisplayScan();
		autoImageIndicatorView.getRightBtnLayout().setVisibility(View.GONE);
		autoImageIndicatorView.getLeftBtnLayout().setVisibility(View.GONE);
		// 初始化自动轮播广播控制
		autoBrocastManager = new AutoPlayManager(autoImageIndicatorView);
		autoBrocastManager.setBroadcastEnable(true);
		// Both timing arguments are 5000 ms.
		autoBrocastManager.setBroadcastTimeIntevel(5 * 1000, 5 * 1000);

		// Stays hidden until initAdData finds at least one ad.
		autoImageIndicatorView.setVisibility(View.GONE);
		// The header can't be selected and shifts every row's position by one, which itemClick
		// undoes.
		listView.addHeaderView(headerView,null,false);
		listView.setDividerHeight(0);
	}

	/*** 初始化轮播头部 */
	private void initAdData() {
		// Inflates one page per ad and builds a matching array of captions, passes both to the
		// indicator, then shows it and starts autoplay. An empty ad list hides the header instead.
		if (listModel.autoAdList.size() > 0) {
			autoImageIndicatorView.setVisibility(View.VISIBLE);
			if (listModel.autoAdList != null && listModel.autoAdList.size() > 0) {
				View[] adArr = new View[listModel.autoAdList.size()];
				String[] infoArr = new String[listModel.autoAdList.size()];
				for (int i = 0; i < listModel.autoAdList.size(); i++) {
					// Inflating against a throwaway LinearLayout without attaching keeps the item
					// layout's own layout params.
					View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.item_ad_pager, new LinearLayout(getActivity()), false);
					QuanAd quanAd = listModel.autoAdList.get(i);
					ImageView iv = (ImageView) viewItem.findViewById(R.id.ad_image);
					// An ad with an empty name leaves its caption slot null.
					if (!TextUtils.isEmpty(quanAd.name)) {
						infoArr[i] = quanAd.name;
					}
					UniversalImageLoaderUtil.showUserSImg2(quanAd.imgUrl, iv);
					adArr[i] = viewItem;
				}
				// 传入的是一个View[]数组
				autoImageIndicatorView.setupLayoutByView(adArr, infoArr);
				autoImageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
					@Override
					public void OnItemClick(View v, int idx) {
						// The slide index is looked up in autoAdList at tap time, so it matches
						// the tapped slide only while the list still holds the ads the slides were
						// built from.
						QuanAd quanAd = listModel.autoAdList.get(idx);
						onAdClick(quanAd);
					}
				});
				autoImageIndicatorView.show();
				
				// Autoplay starts only after the new slides are shown.
				autoBrocastManager.loop();
			}
		}else {
			autoImageIndicatorView.setVisibility(View.GONE);
		}
	}


	// A null ad is ignored; otherwise the ad's name, _id and url feed the detail screen, with
	// location 3.
	public void onAdClick(QuanAd quanAd) {
		if (quanAd != null) {
			CLICK_FROM_LOC = 3;// 广告
			String url = addClickFrom(quanAd.url);
			Global.choseDetailActivity(getActivity(), quanAd.name, quanAd._id, url, null);
			UmengUtils.onEvent(getActivity(), "home_ad");
		}
	}

}
