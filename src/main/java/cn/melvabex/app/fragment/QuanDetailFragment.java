/*
 * Shows one circle post and its replies in a pull-to-refresh list, and lets the user like, follow
 * or unfollow the author, collect the post and post replies. A pull-down asks the model for the
 * post detail, and a pull-up asks for a page of replies. Every server answer arrives in
 * OnMessageResponse, which tells requests apart by substrings of the URL and updates the header
 * views or the shared reply list. The post is held in mQuanItem, and the pending reply target is
 * held in mQuanReplyEvent, which itemClick, onClickSendButton and dismissEmojo all read and reset.
 * The host activity must be QuanDeatilActivity, because this fragment casts to it and uses its
 * emoji input and collect button.
 */
package cn.melvabex.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.QuanDeatilActivity;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.adapter.QuanReplyAdapter;
import cn.melvabex.app.base.BaseListFragment;
import cn.melvabex.app.event.QuanReplyEvent;
import cn.melvabex.app.model.BaseListsModel;
import cn.melvabex.app.model.QuanModel;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.ImageUtils;
import cn.melvabex.app.util.UniversalImageLoaderUtil;
import cn.melvabex.app.view.ZanLinearlayout;
import cn.melvabex.app.view.ZanTextView;

import com.BeeFramework.view.CircleImageView;
import com.BeeFramework.view.MyCustomDialog;
import com.BeeFramework.view.ToastView;
import com.external.androidquery.callback.AjaxStatus;
import com.lannoria.app.emoji.InputHelper;
import com.lannoria.app.emoji.OnSendClickListener;
import com.lannoria.umeng.UmengUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 圈子详细
@SuppressLint({ "ValidFragment", "ClickableViewAccessibility" })
public class QuanDetailFragment extends BaseListFragment implements
		OnSendClickListener {
	// Stays null until the first detail response fills it, and the click handlers dereference it,
	// so the header is kept hidden until then.
	public QuanItem mQuanItem;
	private LinearLayout image_lay;
	private TextView user_name_tv; // 用户名
	private CircleImageView user_image; // 用户头像
	private TextView content_tv; // 内容
	private TextView time_tv;
	private Button quan_user_atten;
	private ZanLinearlayout zan_content_lay; // 赞部分
	// Describes who the next reply goes to. An empty parentid means a reply to the post itself,
	// and a non-empty one means a reply to a comment.
	public QuanReplyEvent mQuanReplyEvent;
	// Created in getModel; its mQuanList.mQuanReplys list is the same list the reply adapter
	// shows.
	public QuanModel listModel;
	private QuanReplyAdapter adapter;
	private QuanDeatilActivity outAty;
	private View headerView;
	private View reply_zan_lay;
	private Button zan_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host activity is not QuanDeatilActivity; the post id
		// and page 1 are set before any load runs.
		mParams.qid = ((QuanDeatilActivity) getActivity()).quanid;
		mParams.page = 1;
		outAty = (QuanDeatilActivity) getActivity();
		// Starts as a top-level reply to this post, with position 0 and empty target fields.
		mQuanReplyEvent = new QuanReplyEvent(0, mParams.qid, "", "", "", "");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void onDestory() {
		super.onDestroy();
	}

	@Override
	public void preInitView(View contentView) {

		// The header is inflated without a parent and added as a list header, so it scrolls with
		// the replies and takes list position 0. This is why itemClick subtracts 1.
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_quan_detail_header, null);
		image_lay = (LinearLayout) headerView.findViewById(R.id.image_lay);
		user_name_tv = (TextView) headerView.findViewById(R.id.user_name_tv);
		user_image = (CircleImageView) headerView.findViewById(R.id.user_image);
		quan_user_atten = (Button) headerView
				.findViewById(R.id.quan_user_atten);
		content_tv = (TextView) headerView.findViewById(R.id.content_tv);
		time_tv = (TextView) headerView.findViewById(R.id.time_tv);
		zan_content_lay = (ZanLinearlayout) headerView
				.findViewById(R.id.zan_content_lay);
		reply_zan_lay = headerView.findViewById(R.id.reply_zan_lay);
		zan_btn = (Button) headerView.findViewById(R.id.zan_btn);
		zan_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a logged-in user who is not the author sends a like; the analytics event is
				// logged on every click, even when the like is refused.
				if (Global.checkLogin(getActivity())) {
					if (mQuanItem.getUser().uid
							.equals(CTApplication.getApp().getUserInfo(
									getActivity()).uid)) {

						ToastView tv = new ToastView(getActivity(), "不能给自己点赞");
						tv.show();
						return;
					}
					listModel.zan(mQuanItem.get_id(), true);
				}
				UmengUtils.onEvent(getActivity(), "quan_detail_zan");
			}
		});
		quan_user_atten.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Global.checkLogin(getActivity())) {
					if (mQuanItem.getUser().uid
							.equals(CTApplication.getApp().getUserInfo(
									getActivity()).uid)) {

						ToastView tv = new ToastView(getActivity(), "不能关注自己");
						tv.show();
						return;
					}
					// An atten value of 0 means the user does not follow the author, so following
					// is sent at once. Unfollowing is sent only after the confirm dialog.
					if (mQuanItem.getAtten() == 0) {
						listModel.attenUser(mQuanItem.getUser().uid, true);
					} else {
						final String message = "您确定要取消关注吗?";
						final MyCustomDialog confirmDialog = new MyCustomDialog(
								getActivity());
						confirmDialog.initDialog(message, "确定",
								new OnClickListener() {
									@Override
									public void onClick(View v) {
										confirmDialog.dismiss();
										listModel.attenCancel(
												mQuanItem.getUser().uid, true);
									}
								}, "取消", null);
						confirmDialog.show();
					}

				}
				UmengUtils.onEvent(getActivity(), "quan_detail_att");
			}
		});
		// Hidden here; initViewData shows it once a post is available.
		headerView.setVisibility(View.GONE);
		listView.addHeaderView(headerView);

	}

	// Fills the header from mQuanItem after each detail response, and does nothing while it is
	// null.
	private void initViewData() {
		if (mQuanItem != null) {
			if (TextUtils.isEmpty(mQuanItem.getContent())) {
				content_tv.setVisibility(View.GONE);
			} else {
				content_tv.setVisibility(View.VISIBLE);
				InputHelper.output(content_tv, mQuanItem.getContent());
			}
			time_tv.setText(mQuanItem.getTime());
			final UserInfo user = mQuanItem.getUser();
			if (user != null) {
				user_name_tv.setText(mQuanItem.getUser().username);
				UniversalImageLoaderUtil.showUserSImg3(mQuanItem.getUser()
						.avatar, user_image);
				user_image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserPageActivity.launch(getActivity(), user.uid,
								user.username);
					}
				});
				user_name_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						UserPageActivity.launch(getActivity(), user.uid,
								user.username);
					}
				});
			}

			// The post content is used as both share title and text. The link is built from the
			// post id, and the first image is the picture, or an empty string when there are none.
			outAty.initShareData(
					mQuanItem.getContent(),
					mQuanItem.getContent(),
					"http://www.quan-share.example/quan/share.php?id=" + mQuanItem.get_id(),
					(mQuanItem.getImages() != null && mQuanItem.getImages()
							.size() > 0) ? mQuanItem.getImages().get(0) : "");
			changeAtten(mQuanItem.getAtten());
			// When viewing your own post, the follow and like buttons are hidden.
			if (Global.isLogin(getActivity())) {
				if (mQuanItem.getUser().uid.equals(CTApplication
						.getApp().getUserInfo(getActivity()).uid)) {
					quan_user_atten.setVisibility(View.GONE);
					zan_btn.setVisibility(View.GONE);
				}
			}
			// Only the collected drawable is set here; a value of 0 leaves the button as it was.
			if (mQuanItem.getCollect() == 1)
				outAty.collectBtn.setBackgroundResource(R.drawable.shoucangb);
			initZan();
			initImageView();
			headerView.setVisibility(View.VISIBLE);
		}
	}

	// An att of 0 shows btn_atten1 (not following); any other value shows btn_atten2.
	private void changeAtten(int att) {
		if (att == 0) {
			quan_user_atten.setBackgroundResource(R.drawable.btn_atten1);
		} else {
			quan_user_atten.setBackgroundResource(R.drawable.btn_atten2);
		}
	}

	/**
	 * 点击收藏
	 */
	public void changeCollect() {

		// Does nothing until the post has loaded. A collect value of 0 collects directly;
		// otherwise a confirm dialog comes before collectCancel.
		if (Global.checkLogin(getActivity()) && mQuanItem != null) {
			if (mQuanItem.getCollect() == 0) {
				listModel.collect(outAty.quanid, true);
			} else {
				final String message = "您确定要取消收藏吗?";
				final MyCustomDialog confirmDialog = new MyCustomDialog(
						getActivity());
				confirmDialog.initDialog(message, "确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						listModel.collectCancel(outAty.quanid, 0, true);
					}
				}, "取消", null);
				confirmDialog.show();
			}
		}
	}

	/**
	 * 重置圈子回复变量
	 */
	private void resetQuanReplyEvent(UserInfo user, String parenid, int position) {
		// An empty parenid clears the target, so the reply goes to the post, and user may then be
		// null. Otherwise the target is set to the comment's replier. content and repicon are not
		// touched here.
		if (TextUtils.isEmpty(parenid)) {
			mQuanReplyEvent.position = position;
			mQuanReplyEvent.repid = "";
			mQuanReplyEvent.repname = "";
			mQuanReplyEvent.parentid = "";
		} else {
			mQuanReplyEvent.position = position;
			mQuanReplyEvent.repid = user.uid;
			mQuanReplyEvent.repname = user.username;
			mQuanReplyEvent.parentid = parenid;
		}
	}

	/**
	 * 点赞初始化部分
	 */
	private void initZan() {
		// Rebuilds the like row from scratch: reSet clears it, and then a single ZanTextView
		// listing every liker is added. With no likes the whole row is hidden.
		if (mQuanItem.getZans() != null && mQuanItem.getZans().size() > 0) {
			reply_zan_lay.setVisibility(View.VISIBLE);
			zan_content_lay.reSet();
			zan_content_lay.setLine(true);
			zan_content_lay.setMaxShow(1000);
			ZanTextView ztv = new ZanTextView(getActivity());
			ztv.setList(mQuanItem.getZans());
			ztv.initView();
			zan_content_lay.addSonView(ztv);
			zan_content_lay.invali();
		} else {
			reply_zan_lay.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化图片部分
	 */
	public void initImageView() {
		// Lays images out as one half-width image, or as rows of three squares. For example, 5
		// images give 5/3 = 1 full row plus remainder 2, so 2 rows. Row 2 covers positions 3, 4
		// and 5, and position 5 is skipped because it is not less than 5.
		if (mQuanItem.getImages() != null && mQuanItem.getImages().size() > 0) {
			image_lay.setVisibility(View.VISIBLE);
			// Clears earlier rows, because this runs again on every detail refresh.
			image_lay.removeAllViews();
			int yushu, i;
			View view;
			ImageView img1, img2, img3;
			LayoutParams lp;
			int displyWidth = ImageUtils.getDisplayWidth(getActivity());
			int count = mQuanItem.getImages().size();
			if (count == 1) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.layout_quan_list_item_iamge2,
						new LinearLayout(getActivity()), false);
				img1 = (ImageView) view.findViewById(R.id.image0);
				img2 = (ImageView) view.findViewById(R.id.image1);
				img3 = (ImageView) view.findViewById(R.id.image2);
				img2.setVisibility(View.GONE);
				img3.setVisibility(View.GONE);
				// A single image is a square half the screen wide, e.g. 540 px on a 1080 px
				// display.
				int w = displyWidth / 2;
				initImage(img1, mQuanItem, 0, w);
				lp = new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				image_lay.addView(view, lp);
			} else {
				// 行列
				int lie = 3;
				int hang = count / lie;
				yushu = count % lie;
				if (yushu > 0) {
					hang = hang + 1;
				}
				// Each grid cell is 28% of the display width, e.g. (int)(1080 * 0.28) = 302 px.
				int w = (int) (displyWidth * 0.28);
				for (i = 1; i <= hang; i++) {
					view = LayoutInflater.from(getActivity()).inflate(
							R.layout.layout_quan_list_item_iamge2,
							new LinearLayout(getActivity()), false);

					img1 = (ImageView) view.findViewById(R.id.image0);
					img2 = (ImageView) view.findViewById(R.id.image1);
					img3 = (ImageView) view.findViewById(R.id.image2);
					// Row i, counting from 1, holds zero-based positions i*3-3 to i*3-1; row 1
					// gives 0, 1 and 2.
					int pos1 = i * lie - 3;
					int pos2 = i * lie - 2;
					int pos3 = i * lie - 1;
					if (pos1 < mQuanItem.getImages().size())
						initImage(img1, mQuanItem, pos1, w);
					if (pos2 < mQuanItem.getImages().size())
						initImage(img2, mQuanItem, pos2, w);
					if (pos3 < mQuanItem.getImages().size())
						initImage(img3, mQuanItem, pos3, w);

					lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					image_lay.addView(view, lp);
				}
			}

		} else {
			image_lay.setVisibility(View.GONE);
		}
	}

	// Makes the view a w-by-w square and loads the image at pos. A w of 0 becomes WRAP_CONTENT.
	// The cast needs the view's layout params to be LinearLayout ones. A click opens the pager on
	// the whole list at pos.
	private void initImage(ImageView iv, final QuanItem item,
			final int pos, int w) {
		iv.setVisibility(View.VISIBLE);
		if (w == 0)
			w = LayoutParams.WRAP_CONTENT;
		LayoutParams lp = (LayoutParams) iv.getLayoutParams();
		lp.width = w;
		lp.height = w;
		iv.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg3(
				item.getImages().get(pos), iv);
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewPagerActivity
						.launch(getActivity(), item.getImages(), pos);
			}
		});
	}

	@Override
	public BaseAdapter getAdapter() {
		// Wraps the model's reply list directly, so adding to that list and calling
		// notifyDataSetChanged is enough to show a new reply. It reads listModel, so getModel must
		// have run first.
		adapter = new QuanReplyAdapter(getActivity(),
				listModel.mQuanList.mQuanReplys);
		return adapter;
	}

	@Override
	public BaseListsModel getModel() {
		// A new QuanModel is made on every call; getAdapter and every click handler use this
		// instance.
		listModel = new QuanModel(getActivity());
		return listModel;
	}

	@Override
	public void onPullDown() {
		// Each pull sends one request, so the expected response count is 1, and the response
		// handler increments swipeRefreshPos.
		swipeRefreshPos = 0;
		swipeRefreshCount = 1;
		listModel.getDetail(mParams.qid, false);

	}

	@Override
	public void onPullUp() {
		swipeRefreshPos = 0;
		swipeRefreshCount = 1;
		// Requests replies for mParams.page; the page number is not advanced here.
		listModel.getReplies(mParams.qid, mParams.page, false);
	}

	public String getCacheTag() {
		return "QuanDetailFragment";
	}

	@Override
	public void itemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Removes the header offset; a tap on the header becomes -1 and fails the range check.
		position = position - 1;
		if (position < listModel.mQuanList.mQuanReplys.size() && position >= 0) {
			if (Global.checkLogin(getActivity())) {
				UserInfo user = listModel.mQuanList.mQuanReplys.get(position)
						.getReplyer();
				resetQuanReplyEvent(user, listModel.mQuanList.mQuanReplys.get(
						position).get_id(), position);
				outAty.emojiFragment.clean();
				if (!TextUtils.isEmpty(mQuanReplyEvent.repname))
					outAty.emojiFragment.getEditText().setHint("回复:"
							+ mQuanReplyEvent.repname);
				else
					outAty.emojiFragment.getEditText().setHint("说点什么呢");
				// The tag holds the event, so dismissEmojo can tell that the input is in
				// reply-to-comment mode.
				outAty.emojiFragment.getEditText().setTag(mQuanReplyEvent);
				outAty.emojiFragment.showSoftKeyboard();
			}
			UmengUtils.onEvent(getActivity(), "quan_detail_relpy2");
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {

		// Requests are told apart by URL substrings, and only the first branch that matches runs.
		if (url.contains("QuanModel_ZAN")) {

			if (jo != null && jo.optString("code").equals("1")) {
				// On success the current user is put first in the local likers, the row is redrawn
				// and the like button is disabled, with no refetch.
				if (mQuanItem.getZans() == null)
					mQuanItem.setZans(new ArrayList<UserInfo>());
				mQuanItem.getZans().add(0,
						CTApplication.getApp().getUserInfo(getActivity()));
				initZan();
				zan_btn.setBackgroundResource(R.drawable.btn_zan2);
				zan_btn.setClickable(false);
			} else
				showMess(jo, "点赞失败");
		} else if (url.contains("QuanModel_REPLY")) {
			if (jo != null && jo.optString("code").equals("1")) {
				// On success a reply is built locally from the current user, the target and the
				// sent text, then added at the top. After that the target goes back to top-level
				// and the input is cleared.
				QuanReplyItem ritem = new QuanReplyItem();
				ritem.setReplyer(CTApplication.getApp().getUserInfo(getActivity()));
				if (!TextUtils.isEmpty(mQuanReplyEvent.repname)) {
					UserInfo isreplyer = new UserInfo();
					isreplyer.uid = mQuanReplyEvent.repid;
					isreplyer.username = mQuanReplyEvent.repname;
					isreplyer.avatar = mQuanReplyEvent.repicon;
					ritem.setIsReplyer(isreplyer);
				}
				ritem.setContent(mQuanReplyEvent.content);
				if (listModel.mQuanList.getQuanReplys() == null)
					listModel.mQuanList
							.setQuanReplys(new ArrayList<QuanReplyItem>());
				listModel.mQuanList.getQuanReplys().add(0, ritem);
				adapter.notifyDataSetChanged();
				resetQuanReplyEvent(null, "", 0);
				outAty.emojiFragment.clean();
				outAty.emojiFragment.getEditText().setTag(null);
				outAty.emojiFragment.getEditText().setHint("说点什么呢");
			} else
				showMess(jo, "评论失败");
		} else if (url.contains("QuanModel_getDetail")) {
			// Counts this response, then takes the first item of the model's list as the post and
			// redraws the header.
			swipeRefreshPos += 1;
			if (listModel.mQuanList.getList() != null
					&& listModel.mQuanList.getList().size() > 0) {
				mQuanItem = listModel.mQuanList.getList().get(0);
				initViewData();
			}
			listAdapter.notifyDataSetChanged();
		} else if (url.contains("QuanModel_getReplies")) {
			swipeRefreshPos += 1;
			listAdapter.notifyDataSetChanged();
		} else if (url.contains("QuanModel_collect")) {
			// The collected flag and button change only when the server returns code 1; otherwise
			// showMess reports the failure.
			if (jo != null && jo.optString("code").equals("1")) {
				showMess("收藏成功");
				mQuanItem.setCollect(1);
				outAty.collectBtn
						.setBackgroundResource(R.drawable.shoucangb);
			} else
				showMess(jo, "收藏失败");
		} else if (url.contains("&deleteItem=0")) {
			if (jo != null && jo.optString("code").equals("1")) {
				showMess("取消收藏成功");
				mQuanItem.setCollect(0);
				outAty.collectBtn
						.setBackgroundResource(R.drawable.shoucanga);
			} else
				showMess(jo, "取消收藏失败");
		} else if (url.contains("QuanModel_attenUser")) {
			// On success both the stored atten flag and the button drawable are updated to match.
			if (jo != null && jo.optString("code").equals("1")) {
				showMess("关注成功");
				mQuanItem.setAtten(1);
				changeAtten(1);
			} else
				showMess(jo, "关注失败");
		} else if (url.contains("QuanModel_attenCancel")) {
			if (jo != null && jo.optString("code").equals("1")) {
				showMess("取消关注成功");
				mQuanItem.setAtten(0);
				changeAtten(0);
			} else
				showMess(jo, "取消关注失败");
		}
		// Runs after every response, including like, reply, collect and follow answers.
		setSwipeRefreshLoadedState();
	}

	@Override
	public void onClickSendButton(Editable str) {
		// Blank or whitespace-only input is refused. The trim is only used for this check, so the
		// text is sent untrimmed.
		if (TextUtils.isEmpty(str.toString().trim())) {
			showMess("请填写回复内容");
		} else {
			mQuanReplyEvent.content = str.toString();
			listModel.reply(mQuanReplyEvent, true);
			UmengUtils.onEvent(getActivity(), "quan_detail_relpy");
		}
	}

	@Override
	public void onClickFlagButton() {
	}

	// Returns true when it closed the emoji keyboard or left reply-to-comment mode, and false when
	// there was nothing to undo. A NullPointerException, such as when the emoji fragment is not
	// there yet, also gives false.
	public boolean dismissEmojo() {
		try {
			if (outAty.emojiFragment.isShowEmojiKeyBoard()) {
				outAty.emojiFragment.hideAllKeyBoard();
				return true;
			} else if (outAty.emojiFragment.getEditText().getTag() != null) {
				outAty.emojiFragment.getEditText().setTag(null);
				outAty.emojiFragment.clean();
				outAty.emojiFragment.getEditText().setHint("说点什么呢");
				resetQuanReplyEvent(null, "", 0);
				return true;
			} else {
				return false;
			}
		} catch (NullPointerException e) {
			return false;
		}

	}

}
