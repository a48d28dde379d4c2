/*
 * Builds a titled screen with three swipeable tabs of list fragments and two header buttons, and
 * tags URLs with a click-source query parameter. onCreate sets the page code, and onViewCreated
 * binds the tab strip and pager, wires the header buttons, then creates the adapter and adds the
 * tabs. Each tab gets a Bundle holding a SearchParams under "searchParams", built by getBundle
 * from the tab key. Reselect events are passed on to the child fragment at the pager's current
 * index.
 */
package cn.melvabex.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.QuanForumListsActivity;
import cn.melvabex.app.QuanPostActivity;
import cn.melvabex.app.base.BaseViewPagerFragment;
import cn.melvabex.app.base.OnTabReselectListener;
import cn.melvabex.app.base.ViewPageFragmentAdapter;
import cn.melvabex.app.protocol.SearchParams;
import cn.melvabex.app.view.PagerSlidingTabStrip;

import com.lannoria.umeng.UmengUtils;

public class QuanTabViewPagerFragment extends BaseViewPagerFragment implements OnTabReselectListener {

	protected Activity mAct;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.mAct = getActivity();
		// Runs after super.onCreate, so 3 replaces the field default of 0 before any view or URL
		// is built; addClickFrom reads it as the page part of the tag.
		CLICK_FROM_PAGE = 3;
	}

	/*
	 * clickfrom=来源_操作系统_页面_位置
	 * 圈的页面为3
	 */
	public static final String CLICK_FROM_APP = "melvabex";
	public static final String CLICK_FROM_OS = "android";
	/**
	 * These are instance fields, not constants: onCreate overwrites the page code, and the
	 * position code stays 0 in this class.
	 */
	public int CLICK_FROM_PAGE = 0;
	public int CLICK_FROM_LOC = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root view.
		return inflater.inflate(R.layout.activity_quan, null);
	}

	public String getCacheTag() {
		return "QuanTabViewPagerFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mTabStrip = (PagerSlidingTabStrip) view
				.findViewById(R.id.pager_tabstrip);
		mViewPager = (ViewPager) view.findViewById(R.id.pager);
		noDataView = view.findViewById(R.id.no_data);

		setTitleText(view, getResources().getString(R.string.tab_quan));
		// An empty string leaves the button's label unchanged; each header button opens another
		// screen and then logs an analytics event.
		setFinishBtn(view, R.drawable.quan_type_btn_selector, "",
				new View.OnClickListener() {
					public void onClick(View v) {
						QuanForumListsActivity.launch(mAct);
						UmengUtils.onEvent(getActivity(), "quan_forum");
					}
				});
		setRightBtn2(view, R.drawable.fatie, "", new View.OnClickListener() {
			public void onClick(View v) {
				QuanPostActivity.launch(mAct, null);
				UmengUtils.onEvent(getActivity(), "quan_post");
			}
		});
		// The adapter must exist before onSetupTabAdapter runs, and the pager limit is set first.
		mTabsAdapter = new ViewPageFragmentAdapter(getChildFragmentManager(),
				mTabStrip, mViewPager);
		setScreenPageLimit();
		onSetupTabAdapter(mTabsAdapter);
	}

	@Override
	protected void onSetupTabAdapter(ViewPageFragmentAdapter adapter) {
		// Tab order fixes pager indices: 0 is newest, 1 is hottest, and 2 is the followed list,
		// which uses a different fragment class.
		String[] title = new String[] { "最新", "最热", "关注" };
		adapter.addTab(title[0], "new", QuanListFragment.class,
				getBundle("new"));
		adapter.addTab(title[1], "hot", QuanListFragment.class,
				getBundle("hot"));
		adapter.addTab(title[2], "me",QuanAttListFragment.class,
				getBundle("me"));
	}

	/**
	 * Each known key sets the action to the key itself, the page to 1 and an analytics page name;
	 * any other key still yields a Bundle, holding default SearchParams.
	 */
	private Bundle getBundle(String type) {

		Bundle bundle = new Bundle();
		SearchParams sp = new SearchParams();
		if (type.equals("new")) {
			sp.ac = "new";
			sp.page = 1;
			sp.umengPageName = "QuanListViewPagerFragment_最新";
		} else if (type.equals("hot")) {
			sp.ac = "hot";
			sp.page = 1;
			sp.umengPageName = "QuanListViewPagerFragment_热门";
		} else if (type.equals("me")) {
			sp.ac = "me";
			sp.page = 1;
			sp.umengPageName = "QuanListViewPagerFragment_关注";

		}

		bundle.putSerializable("searchParams", sp);
		return bundle;
	}

	protected void setScreenPageLimit() {
		// A limit of 2 with three tabs keeps every created tab fragment alive while switching.
		mViewPager.setOffscreenPageLimit(2);
	}

	/**
	 * 返回当前的fragment
	 */
	public QuanListFragment getCurrentFragment() {
		// The pager index is used directly as an index into the child fragment manager's list,
		// which relies on that list holding the tabs in pager order.
		int currentIndex = mViewPager.getCurrentItem();
		return (QuanListFragment) getChildFragmentManager()
				.getFragments().get(currentIndex);
	}

	@Override
	public void onTabReselect() {
		// Any NullPointerException in the lookup is caught and ignored, so the reselect then does
		// nothing.
		try {
			int currentIndex = mViewPager.getCurrentItem();
			Fragment currentFragment = getChildFragmentManager()
					.getFragments().get(currentIndex);
			// Only children that implement the reselect interface get the event.
			if (currentFragment != null
					&& currentFragment instanceof OnTabReselectListener) {
				OnTabReselectListener listener = (OnTabReselectListener) currentFragment;
				listener.onTabReselect();
			}
		} catch (NullPointerException e) {
		}
	}

	@Override
	public String addClickFrom(String url) {
		// Null or empty input is returned as is, with no tag appended.
		if (TextUtils.isEmpty(url))
			return url;
		else {
			String clickFromStr = "";
			// Any "?" counts as an existing query, including one in a fragment. Example: "a?x=1"
			// becomes "a?x=1&clickfrom=melvabex_android_3_0".
			if (url.contains("?")) {
				clickFromStr = url + "&clickfrom=";
			} else {
				clickFromStr = url + "?clickfrom=";
			}
			// Joins the four parts with underscores in app, OS, page, position order.
			clickFromStr += CLICK_FROM_APP + "_" + CLICK_FROM_OS + "_"
					+ CLICK_FROM_PAGE + "_" + CLICK_FROM_LOC;
			return clickFromStr;
		}
	}

	/**
	 * A zero image id keeps the current background, and a null listener makes the button finish
	 * the host activity.
	 */
	public void setFinishBtn(View view, int backImage, String text,
			View.OnClickListener listener) {
		Button finishBtn = (Button) view.findViewById(R.id.back_btn);
		finishBtn.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(text)) {
			finishBtn.setText(text);
		}
		if (backImage != 0) {
			finishBtn.setBackgroundResource(backImage);
		}

		if (listener != null) {
			finishBtn.setOnClickListener(listener);
		} else {
			finishBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					getActivity().finish();
				}
			});
		}
	}

	/**
	 * Unlike the left button, the text is always set, so an empty string clears any label; the
	 * button is returned to the caller.
	 */
	public Button setRightBtn2(View view, int btn2, String btn2Str,
			View.OnClickListener btn2listener) {
		Button rightBtn2 = (Button) view.findViewById(R.id.right_search_btn);
		rightBtn2.setVisibility(View.VISIBLE);
		if (btn2 != 0) {
			rightBtn2.setBackgroundResource(btn2);
		}
		rightBtn2.setText(btn2Str);
		rightBtn2.setOnClickListener(btn2listener);
		return rightBtn2;
	}

	public void setTitleText(View view, String str) {
		TextView titleTv = (TextView) view.findViewById(R.id.title_label);
		// The title is parsed as HTML, so markup in the string is rendered rather than shown
		// literally.
		titleTv.setText(Html.fromHtml(str));
	}
}
