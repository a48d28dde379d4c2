package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.QuanActivity;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.QuanNewMsgActivity;
import cn.melvabex.app.WebViewActivity;
import cn.melvabex.app.adapter.QuanListAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.event.QuanReplyEvent;
import cn.melvabex.app.event.QuanZanEvent;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanAd;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.emoji.KJEmojiFragment;
import com.lannoria.app.emoji.OnSendClickListener;
import com.lannoria.umeng.UmengUtils;
import com.lannoria.view.IndicatorView.AutoPlayManager;
import com.lannoria.view.IndicatorView.ImageIndicatorView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List of posts for one circle tab, with an ad header and an emoji keyboard for writing replies in
 * place. The list view carries one header view, so list positions are offset by one from the
 * items.
 */
@SuppressLint({"ValidFragment", "ClickableViewAccessibility"})
public class QuanListFragment extends BaseListFragment implements
		OnSendClickListener {
	public TextView newMsgNum;
	public View newMsgView;
	public QuanModel listModel;

	@Override
	public int getLayoutId() {
		return R.layout.layout_viewpage_list_quan;
	}

	public onReplyZanListener mReplyZanListener;
	public QuanListAdapter adapter;

	public AutoPlayManager autoBrocastManager;
	public ImageIndicatorView autoImageIndicatorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public KJEmojiFragment emojiFragment = new KJEmojiFragment();
	public View emojiRootView;

	public LinearLayout viewPagerLay;

	@Override
	public void preInitView(View view) {
		emojiFragment.setOnSendClickListener(this);

		// The emoji keyboard is a child fragment placed in R.id.emoji_keyboard and kept hidden
		// until a reply is started.
		getChildFragmentManager().beginTransaction()
				.replace(R.id.emoji_keyboard, emojiFragment).commit(); 	
		emojiRootView = view.findViewById(R.id.emoji_keyboard);
		
		emojiRootView.setVisibility(View.GONE);
		
		// The header holds both the unread-message notice and the ad pager; both start hidden and
		// are shown only once there is data for them.
		View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_quan_newmsg_notice, null);
 
		newMsgNum = (TextView) headerView.findViewById(R.id.newmsg_notice_num);
		newMsgView = headerView.findViewById(R.id.newmsg_notice_lay);
		newMsgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),QuanNewMsgActivity.class);
				getActivity().startActivity(intent);
			}
		});
		newMsgView.setVisibility(View.GONE);
		
		viewPagerLay = (LinearLayout) headerView
				.findViewById(R.id.adviewpager_lay);

		autoImageIndicatorView = (ImageIndicatorView) headerView
				.findViewById(R.id.indicate_view);

		autoImageIndicatorView.mDisplayWidth = ImageUtils
				.getDisplayWidth(getActivity());
		// The ad pager height is 0.35 of the screen width, so a 1080 px wide screen gets a pager
		// about 378 px tall.
		autoImageIndicatorView.mScan = 0.35f;
		autoImageIndicatorView.setDisplayScan();
		autoImageIndicatorView.getRightBtnLayout().setVisibility(View.GONE);
		autoImageIndicatorView.getLeftBtnLayout().setVisibility(View.GONE);

		autoBrocastManager = new AutoPlayManager(autoImageIndicatorView);
		autoBrocastManager.setBroadcastEnable(true);
		// Auto-play advances the ads every 5000 ms once loop() is called.
		autoBrocastManager.setBroadcastTimeIntevel(5000L, 5000L);
		viewPagerLay.setVisibility(View.GONE);
		// Passing false makes the header unselectable, but clicks still arrive with the header
		// counted as position 0.
		listView.addHeaderView(headerView, null, false);
	}

	/** 初始化广告信息 */
	private void initAdData() {
		if ((listModel.autoAdList != null && listModel.autoAdList.size() > 0)
				|| (listModel.imgQuanAd != null && !TextUtils.isEmpty(listModel.imgQuanAd.imgUrl))) {
			viewPagerLay.setVisibility(View.VISIBLE);
		} else {
			viewPagerLay.setVisibility(View.GONE);
			return;
		}

		if (listModel.autoAdList != null && listModel.autoAdList.size() > 0) {

			View views[] = new View[listModel.autoAdList.size()];
			String infos[] = new String[listModel.autoAdList.size()];

			for (int i = 0; i < listModel.autoAdList.size(); i++) {
				View adItemView = LayoutInflater.from(getActivity()).inflate(
						R.layout.item_ad_pager, new LinearLayout(getActivity()), false);
				QuanAd ad = listModel.autoAdList.get(i);

				ImageView img = (ImageView) adItemView
						.findViewById(R.id.ad_image);
				if (!TextUtils.isEmpty(ad.name)) {
					// An ad with no name leaves its caption slot null.
					infos[i] = ad.name;
				}

				UniversalImageLoaderUtil
						.showUserSImg2(
								ad.imgUrl,
								img);

				views[i] = adItemView;
			}
			autoImageIndicatorView.setupLayoutByView(views, infos);

			autoImageIndicatorView
					.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
						@Override
						public void OnItemClick(View view, int position) {
							// The position indexes autoAdList, so the list must not change between
							// setup and the click.
							QuanAd ad = listModel.autoAdList.get(position);
							onAdClick(ad);
						}
					});

			autoImageIndicatorView.show();
			autoBrocastManager.loop();
		} else if (listModel.imgQuanAd != null && !TextUtils.isEmpty(listModel.imgQuanAd.imgUrl)) {
			View views[] = new View[1];
			String infos[] = new String[1];

			View adItemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_ad_pager, new LinearLayout(getActivity()), false);

			ImageView img = (ImageView) adItemView.findViewById(R.id.ad_image);
			if (!TextUtils.isEmpty(listModel.imgQuanAd.name)) {
				infos[0] = listModel.imgQuanAd.name;
			}

			UniversalImageLoaderUtil
					.showUserSImg2(
							listModel.imgQuanAd.imgUrl,
							img);

			views[0] = adItemView;

			autoImageIndicatorView.setupLayoutByView(views, infos);
			// With one ad there is nothing to page through, so the indicator row is hidden and
			// auto-play is not started.
			autoImageIndicatorView.getBottom_layout().setVisibility(View.GONE);

			autoImageIndicatorView
					.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {
						@Override
						public void OnItemClick(View view, int position) {
							onAdClick(listModel.imgQuanAd);
						}
					});

			autoImageIndicatorView.show();

			((QuanActivity) getActivity()).mQuanForum.setTopid(listModel.imgQuanAd.topid);
		} 
	}

	// Parses ad.url: "qid=" opens a circle, "tid=" opens a post, and "http" opens a web page. A
	// url that splits into anything but exactly two parts falls through to the next check.
	public void onAdClick(QuanAd ad) {
		// url forms: "qid=<id>", "tid=<id>" or an http link
		if (ad != null) {
			if (!TextUtils.isEmpty(ad.url)) {
				if (ad.url.startsWith("qid")) {
					String params[] = ad.url.split("=");
					if (params != null && params.length == 2) {
						QuanForum qf = new QuanForum();
						qf.set_id(params[1]);
						qf.setName(ad.name);
						qf.setTopid(ad.topid);
						
						QuanActivity.launch(getActivity(), qf);
						return;
					}
				}

				if (ad.url.startsWith("tid")) {
					String params[] = ad.url.split("=");
					if (params != null && params.length == 2) {
						Global.choseDetailActivity(getActivity(), ad.name, params[1], null,
								null);
						return;
					}
				}

				if (ad.url.startsWith("http")) {
					WebViewActivity.launch(getActivity(), ad.url, ad.name);
					return;
				}
			}
			
			// The analytics event fires only when no route matched, either because the url is
			// empty or because its prefix is unknown; every matched route returns first.
			UmengUtils.onEvent(getActivity(), "quan_ad");
		}
	}

	public void onResume() {
		super.onResume();
		showNoticeNumber();
	};
	
	public void onDestory() {
		super.onDestroy();
	};
	
	public void showNoticeNumber()
	{
		// The unread count shows only on the tab whose ac is "new"; any other tab hides it.
		// mParams.ac must not be null.
		if(CTApplication.getApp().getNoticeNumberEvent() != null && (CTApplication.getApp().getNoticeNumberEvent().quanNumber > 0) && mParams.ac.equals("new"))
		{
			newMsgView.setVisibility(View.VISIBLE);
			newMsgNum.setText(new StringBuilder(String.valueOf(CTApplication.getApp().getNoticeNumberEvent().quanNumber)).append("条未读消息").toString());
		}else {
			newMsgView.setVisibility(View.GONE);
		}
	}

	@Override
	public BaseAdapter getAdapter() {
		// Reply opens the emoji keyboard and stores the event as the edit text's tag; the tag
		// marks that a reply is in progress (see dismissEmojo). Zan stores the event so the server
		// response can update the matching post.
		mReplyZanListener = new onReplyZanListener() {
			@Override
			public void reply(QuanReplyEvent event) {
				if (event != null) {
					mQuanReplyEvent = event;

					emojiRootView.setVisibility(View.VISIBLE);
					emojiFragment.clean();

					if (!TextUtils.isEmpty(mQuanReplyEvent.repname)) {
						emojiFragment.getEditText().setHint(
								"回复:" + mQuanReplyEvent.repname);
					} else {
						emojiFragment.getEditText().setHint("说点什么呢");
					}

					emojiFragment.getEditText().setTag(mQuanReplyEvent);
					emojiFragment.showSoftKeyboard();
				}
			}

			@Override
			public void zan(QuanZanEvent event) {
				if (event != null) {
					mQuanZanEvent = event;
					listModel.zan(event.tid, true);
				}
			}
		};

		adapter = new QuanListAdapter(getActivity(),
				listModel.mQuanList.getList());
		adapter.setDisplyWidth(ImageUtils.getDisplayWidth(getActivity()));
		adapter.setReplyZanListener(mReplyZanListener);

		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		listModel = new QuanModel(getActivity());
		return listModel;
	}

	protected boolean autoRefresh() {
		return true;
	}

	@Override
	public void onPullDown() {

		listModel.getData(mParams, false, true);
	}

	@Override
	public void onPullUp() {
		listModel.getData(mParams, false, false);
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the list has a header view in front of the items
		position -= 1;

		if (position < listModel.mQuanList.getList().size() && position >= 0) {
			QuanDeatilActivity.launch(getActivity(),
					listModel.mQuanList.getList().get(position).get_id());
			// Only "new", "hot" and "me" are counted; any other ac logs nothing.
			if(mParams.ac.equals("new"))
			{
				UmengUtils.onEvent(getActivity(), "quan_new_item");
			}else if(mParams.ac.equals("hot"))
			{
				UmengUtils.onEvent(getActivity(), "quan_hot_item");
			}else if(mParams.ac.equals("me"))
			{
				UmengUtils.onEvent(getActivity(), "quan_att_item");
			}
		}
	}

	public QuanZanEvent mQuanZanEvent;
	public QuanReplyEvent mQuanReplyEvent;

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Likes and replies reuse the event saved when the action started, and use its position to
		// find the post to patch in place. If the list reloads in between, the position may point
		// at a different post.
		if (url.contains("QuanModel_ZAN")) {
			if (jo != null && jo.optString("code").equals("1")) {
				if (listModel.mQuanList.getList().get(mQuanZanEvent.position)
						.getZans() == null) {
					listModel.mQuanList.getList().get(mQuanZanEvent.position)
							.setZans(new ArrayList<UserInfo>());
				}

				listModel.mQuanList.getList().get(mQuanZanEvent.position)
						.getZans().add(0, CTApplication.getApp().getUserInfo(getActivity()));
				listModel.mQuanList
						.getList()
						.get(mQuanZanEvent.position)
						.setZancount(
								listModel.mQuanList.getList()
										.get(mQuanZanEvent.position)
										.getZancount() + 1);
				adapter.notifyDataSetChanged();
			} else {
				showMess(jo, "点赞失败");
			}
			// The saved like event is cleared whether the request worked or failed.
			mQuanZanEvent = null;
		} else if (url.contains("QuanModel_REPLY")) {
			if (jo != null && jo.optString("code").equals("1")) {
				QuanReplyItem ri = new QuanReplyItem();
				ri.setReplyer(CTApplication.getApp().getUserInfo(getActivity()));

				// A reply to a named user records that user as the one replied to; a reply with no
				// name is a plain comment on the post.
				if (!TextUtils.isEmpty(mQuanReplyEvent.repname)) {
					UserInfo isReplyer = new UserInfo();
					isReplyer.uid = mQuanReplyEvent.repid;
					isReplyer.username = mQuanReplyEvent.repname;
					ri.setIsReplyer(isReplyer);
				}

				ri.setContent(mQuanReplyEvent.content);
				ri.setTid(mQuanReplyEvent.tid);
				if (listModel.mQuanList.getList().get(mQuanReplyEvent.position)
						.getReplys() == null) {
					listModel.mQuanList.getList().get(mQuanReplyEvent.position)
							.setReplys(new ArrayList<QuanReplyItem>());
				}
				listModel.mQuanList.getList().get(mQuanReplyEvent.position)
						.getReplys().add(0, ri);

				listModel.mQuanList
						.getList()
						.get(mQuanReplyEvent.position)
						.setReplycount(
								listModel.mQuanList.getList()
										.get(mQuanReplyEvent.position)
										.getReplycount() + 1);

				adapter.notifyDataSetChanged();
				// Only a successful reply clears the event and closes the keyboard, so after a
				// failure the text stays and can be sent again.
				mQuanReplyEvent = null;

				emojiRootView.setVisibility(View.GONE);
				emojiFragment.hideAllKeyBoard();
				emojiFragment.getEditText().setTag(null);
				emojiFragment.clean();
			} else {
				showMess(jo, "评论失败");
			}
		} else {
			// Any other url is a list page load.
			swipeRefreshPos++;
			changeView();

			onOnMessageResponse(url, jo, status);

			dismissLodingDialog();
			setSwipeRefreshLoadedState();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void changeView() {
		if (listModel.mQuanList.getList().size() == 0) {
			mSwipeRefreshLayout.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			mSwipeRefreshLayout.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
		}

		// The ads are rebuilt only while on the first page, so loading more pages leaves the pager
		// as it is.
		if (mParams.page == 1) {
			initAdData();
		}
	}

	// Returns true if this call closed an open keyboard or cancelled an open reply, so the caller
	// can stop handling the back press. A NullPointerException, for example before the view
	// exists, is swallowed and gives false.
	public boolean dismissEmojo() {
		try {
			if (emojiFragment.isShowEmojiKeyBoard()) {
				emojiFragment.hideAllKeyBoard();

				return true;
			} else if (emojiFragment.getEditText().getTag() != null) {
				emojiRootView.setVisibility(View.GONE);
				emojiFragment.hideAllKeyBoard();
				emojiFragment.getEditText().setTag(null);
				emojiFragment.clean();

				return true;
			}

		} catch (NullPointerException ex) {

		}

		return false;
	}

	@Override
	public void onClickSendButton(Editable text) {
		// Empty or whitespace-only text is rejected, but text that passes is sent untrimmed.
		if (TextUtils.isEmpty(text.toString().trim())) {
			showMess("请填写回复内容");
		} else {
			mQuanReplyEvent.content = text.toString();
			listModel.reply(mQuanReplyEvent, true);
		}
	}

	@Override
	public void onClickFlagButton() {

	}

	// Callbacks from the adapter rows for like and reply actions.
	public static interface onReplyZanListener {
		public void zan(QuanZanEvent event);

		public void reply(QuanReplyEvent event);
	}
}
