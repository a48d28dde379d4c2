/*
 * Hosts the home page: a title bar with a search button and up to two image buttons filled from a
 * server reply, above a pager of three list tabs. onCreate creates a MainDataModel and registers
 * this fragment as its response listener. onViewCreated binds the views, builds the tab adapter,
 * then requests the top buttons. The reply arrives in OnMessageResponse, which shows zero, one or
 * two buttons and passes each one its data through initTopLeftBtn. When a tab is selected again,
 * the call is passed on to the visible child fragment if it listens for it.
 */
package cn.melvabex.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.InfoListSearchActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.model.MainDataModel;
import cn.melvabex.app.protocol.SearchParams;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.view.PagerSlidingTabStrip;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.AsyncImageLoader;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.umeng.UmengUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * home page
 */
public class MainTabViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener, BusinessResponse {
	protected Activity mAct;

	private RelativeLayout title_bar;
	private ImageView topLeftBtn1,topLeftBtn2;
	private ImageView topRightBtn1;

	private MainDataModel mainModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAct = getActivity();
		// Marks clicks made here as home-page clicks.
		CLICK_FROM_PAGE = 1;
		mainModel = new MainDataModel(getActivity());
		// Registering here, before onViewCreated asks for the top buttons, lets the reply reach
		// OnMessageResponse.
		mainModel.addResponseListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the layout params of the XML root are not applied.
		return inflater.inflate(R.layout.activity_main, null);
	}

	public String getCacheTag() {
		return "MainTabViewPagerFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		noDataView = view.findViewById(R.id.no_data);

		title_bar = (RelativeLayout) view.findViewById(R.id.title_bar);
		topLeftBtn1 = (ImageView) view.findViewById(R.id.top_left_btn1);
		topLeftBtn2 = (ImageView) view.findViewById(R.id.top_left_btn2);
		topRightBtn1 = (ImageView) view.findViewById(R.id.top_Right_btn1);
		// Logs "home_right_top" and opens the search screen.
		topRightBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUtils.onEvent(mAct, "home_right_top");
				Intent i = new Intent(mAct, InfoListSearchActivity.class);
				startActivity(i);
			}
		});

		// The adapter is built before setScreenPageLimit and onSetupTabAdapter, which both use the
		// pager fields set just above.
		mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(), mTabStrip, mViewPager);
		setScreenPageLimit();

		onSetupTabAdapter(mTabsAdapter);
		
		/** 获顶部图标 */
		mainModel.getTopButton();
	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// The tab order here fixes the pager positions: 0 new, 1 hot, 2 activity.
		String[] title = new String[] { "最新", "热点", "活动" };
		adapter.addTab(title[0], "new", MainNewListFragment.class, getBundle("new"));
		adapter.addTab(title[1], "hot", MainHotListFragment.class, getBundle("hot"));
		adapter.addTab(title[2], "activity", MainActivityListFragment.class, getBundle("activity"));

	}

	private Bundle getBundle(String type) {
		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		// Each known type gets its ac value, page 1 and an analytics page name; any other type
		// gets a default SearchParams.
		if (type.equals("new")) {
			sp.ac = "new";
			sp.page = 1;
			sp.umengPageName = "MainTabViewPagerFragment_最新";
		} else if (type.equals("hot")) {
			sp.ac = "hot";
			sp.page = 1;
			sp.umengPageName = "MainTabViewPagerFragment_今日热点";
		} else if (type.equals("activity")) {
			sp.ac = "activity";
			sp.page = 1;
			sp.umengPageName = "MainTabViewPagerFragment_最新活动";
		} 

		bundle.putSerializable("searchParams", sp);
		return bundle;
	}


	@Override
	protected void setScreenPageLimit() {// 保存的界面数量 maxscreencount
		// With three tabs, a limit of 2 keeps all of them alive, because even from tab 0 the tab
		// two pages away is kept.
		mViewPager.setOffscreenPageLimit(2);
	}

	@Override
	public Fragment getCurrentFragment() {
		int currentIndex = mViewPager.getCurrentItem();
		// Assumes the child fragment list is ordered by pager position and has an entry at the
		// current index.
		return getChildFragmentManager().getFragments().get(currentIndex);
	}

	@Override
	public void onTabReselect() {
		// A NullPointerException, such as one from a null fragment list, is caught and ignored, so
		// reselecting then does nothing.
		try{
			int currentIndex = mViewPager.getCurrentItem();
			Fragment currentFragment = getChildFragmentManager().getFragments().get(currentIndex);
			if (currentFragment != null && currentFragment instanceof OnTabReselectListener) {
				OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
				listener.onTabReselect();
			}
		}catch(NullPointerException e){}
	}


	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only the top-button reply is handled here; responses from other URLs are ignored.
		if (url.contains("&getTopButton")) {
			if (mainModel.mResultList.getResult().size() > 0) {
				// One item shows button 1 and leaves button 2 INVISIBLE, so it keeps its space.
				// Two or more items fill both buttons from the first two and ignore the rest. No
				// items hide both buttons.
				if (mainModel.mResultList.getResult().size() == 1) {
					topLeftBtn1.setVisibility(View.VISIBLE);
					topLeftBtn2.setVisibility(View.INVISIBLE);
					initTopLeftBtn(topLeftBtn1, mainModel.mResultList.getResult().get(0));
				} else if (mainModel.mResultList.getResult().size() >= 2) {
					topLeftBtn1.setVisibility(View.VISIBLE);
					topLeftBtn2.setVisibility(View.VISIBLE);
					initTopLeftBtn(topLeftBtn1, mainModel.mResultList.getResult().get(0));
					initTopLeftBtn(topLeftBtn2, mainModel.mResultList.getResult().get(1));
				}
			}else{
				topLeftBtn1.setVisibility(View.INVISIBLE);
				topLeftBtn2.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void initTopLeftBtn(final ImageView iv,final HashMap<String, String> map){
		// The image downloads off the UI thread and is scaled and shown when it arrives.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return AsyncImageLoader.loadImageFromUrl(map.get("img"));
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// Scales the bitmap against the title bar's height minus 10 pixels, so a 100-pixel
				// bar gives 90.
				bitmap = ImageUtils.resizeBitmapByWidth(bitmap, title_bar.getLayoutParams().height - 10,0);
				iv.setImageBitmap(bitmap);
			}
		}.execute();
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Location 1 marks a top-button click; the detail screen gets the subject and link
				// but no id.
				CLICK_FROM_LOC = 1;
				String url = addClickFrom(map.get("link"));
				Global.choseDetailActivity(mAct, map.get("subject"), null, url, null);
				UmengUtils.onEvent(mAct, "home_left_top");
			}
		});
	}
	


}
