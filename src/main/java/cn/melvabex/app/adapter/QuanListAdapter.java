/*
 * Binds a list of posts (QuanItem) to recycled rows of R.layout.item_list_quan, filling the
 * author, text, time, view count, an image grid, a likes block and up to six replies. getView
 * inflates a row once, caches its views in a holder kept in the row's tag, and then calls
 * initholderView on every bind. initholderView resets each part of the row from the current item.
 * Like and reply taps go to the listener set through setReplyZanListener as events carrying the
 * row position and post id. Sharing goes through the ShareUtils built from the constructor's
 * activity. Image tiles are sized from displyWidth, which stays 720 until setDisplyWidth is
 * called.
 */
package cn.melvabex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.CTApplication;
import cn.melvabex.R;
import cn.melvabex.app.Global;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.event.QuanReplyEvent;
import cn.melvabex.app.event.QuanZanEvent;
import cn.melvabex.app.fragment.QuanListFragment;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;
import cn.melvabex.app.view.ReplyTextView;
import cn.melvabex.app.view.ZanLinearlayout;
import cn.melvabex.app.view.ZanTextView;

import com.BeeFramework.view.CircleImageView;
import com.BeeFramework.view.ToastView;
import com.lannoria.app.emoji.InputHelper;
import com.lannoria.sns.ShareUtils;
import com.lannoria.umeng.UmengUtils;

import java.util.ArrayList;
import java.util.List;

public class QuanListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The constructor replaces this with the caller's list itself, so counts and rows always
	 * reflect that list as it currently stands.
	 */
	public List<QuanItem> dataList = new ArrayList<QuanItem>();
	private QuanListFragment.onReplyZanListener mReplyZanListener;
	/**
	 * Base width for image tiles: a lone image gets half of it and grid tiles a quarter.
	 */
	private int displyWidth = 720;
	private ShareUtils mShareUtils;
	
	private LayoutInflater mLayoutInflater;
	
	public QuanListAdapter(Activity act, List<QuanItem> dataList) {
		this.mContext = act;
		this.dataList = dataList;
		mShareUtils = new ShareUtils(act);
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setDisplyWidth(int DisplyWidth){
		this.displyWidth = DisplyWidth;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		// The row index doubles as the id, so ids follow positions rather than posts.
		return position;
	}
	
	public void setReplyZanListener(QuanListFragment.onReplyZanListener listener){
		this.mReplyZanListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn;
		// Row views are looked up only when a new row is inflated; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan, null);

			hvn.user_image = (CircleImageView) convertView.findViewById(R.id.user_image);
			hvn.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			hvn.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			hvn.lookcount_tv = (TextView) convertView.findViewById(R.id.lookcount_tv);
			hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			hvn.image_lay = convertView.findViewById(R.id.image_lay);
			// Nine slots cap the grid, so a post with more than nine images shows only its first
			// nine.
			hvn.images = new ImageView[9];
			hvn.images[0] = (ImageView) convertView.findViewById(R.id.image0);
			hvn.images[1] = (ImageView) convertView.findViewById(R.id.image1);
			hvn.images[2] = (ImageView) convertView.findViewById(R.id.image2);
			hvn.images[3] = (ImageView) convertView.findViewById(R.id.image3);
			hvn.images[4] = (ImageView) convertView.findViewById(R.id.image4);
			hvn.images[5] = (ImageView) convertView.findViewById(R.id.image5);
			hvn.images[6] = (ImageView) convertView.findViewById(R.id.image6);
			hvn.images[7] = (ImageView) convertView.findViewById(R.id.image7);
			hvn.images[8] = (ImageView) convertView.findViewById(R.id.image8);

			hvn.reply_zan_lay = (LinearLayout) convertView.findViewById(R.id.reply_zan_lay);
			hvn.reply_btn = (TextView) convertView.findViewById(R.id.reply_btn);
			hvn.zan_btn = (TextView) convertView.findViewById(R.id.zan_btn);
			hvn.share_btn = (TextView) convertView.findViewById(R.id.share_btn);
			hvn.zan_content_lay = (ZanLinearlayout) convertView.findViewById(R.id.zan_content_lay);
			hvn.reply_content_lay = (LinearLayout) convertView.findViewById(R.id.reply_content_lay);

			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		// Runs on every bind, so each view must be set in every branch or a recycled row keeps the
		// previous post's state.
		initholderView(hvn, position);
		return convertView;
	}

	private void initholderView(holderViewNormal hvn, final int position) {
		final QuanItem item = dataList.get(position);

		// Null or empty content hides the text view instead of leaving an empty line.
		if (TextUtils.isEmpty(item.getContent())) {
			hvn.content_tv.setVisibility(View.GONE);
		} else {
			hvn.content_tv.setVisibility(View.VISIBLE);
			InputHelper.output(hvn.content_tv, item.getContent());
		}

		hvn.time_tv.setText(item.getTime());
		// Appending an empty string hands setText the count as text.
		hvn.lookcount_tv.setText(item.getLookcount() + "");
		
		final UserInfo user = item.getUser();
		// With a null user the name, avatar and click listeners are cleared, so a recycled row
		// shows nothing of the previous post's author.
		if (user != null) {
			hvn.user_name_tv.setText(item.getUser().username);
			UniversalImageLoaderUtil.showUserSImg(item.getUser().avatar, hvn.user_image);
			
			hvn.user_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserPageActivity.launch(mContext, user.uid, user.username);
				}
			});
			
			hvn.user_name_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserPageActivity.launch(mContext, user.uid, user.username);
				}
			});
		} else {
			hvn.user_name_tv.setText("");
			UniversalImageLoaderUtil.showUserSImg(null, hvn.user_image);
			hvn.user_image.setOnClickListener(null);
			hvn.user_name_tv.setOnClickListener(null);
		}
		

		initImageView(hvn.images, item);

		// && binds tighter than ||, so the block shows when there is at least one like or at least
		// one reply.
		if (item.getZans() != null && item.getZans().size() > 0 || item.getReplys() != null && item.getReplys().size() > 0) {
			hvn.reply_zan_lay.setVisibility(View.VISIBLE);
			boolean haveZan = false;

			hvn.zan_content_lay.reSet();
			if (item.getZans() != null && item.getZans().size() > 0) {
				haveZan = true;
				hvn.zan_content_lay.setVisibility(View.VISIBLE);
				hvn.zan_content_lay.setLine(true);
				hvn.zan_content_lay.setMaxShow(10);//最多显示10行
				// A fresh ZanTextView is built on each bind from the post's full like list.
				ZanTextView ztv = new ZanTextView(mContext);
				ztv.setList(item.getZans());
				ztv.maxLine = 10;
				ztv.setTextSize(14);
				ztv.initView();
				hvn.zan_content_lay.addSonView(ztv);
				hvn.zan_content_lay.invali();
			} else {
				hvn.zan_content_lay.setVisibility(View.GONE);
			}

			if (item.getReplys() != null && item.getReplys().size() > 0) {
				hvn.reply_content_lay.setVisibility(View.VISIBLE);
				// Old reply views are cleared first, or a recycled row would stack the previous
				// post's replies under the new ones.
				hvn.reply_content_lay.removeAllViews();
				// The 1-pixel divider with 5 above and below is added only when a likes block sits
				// above the replies.
				if (haveZan) {
					View view = new View(mContext);
					view.setBackgroundColor(mContext.getResources().getColor(R.color.quan_reply_divider));
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
					lp.setMargins(0, 5, 0, 5);
					hvn.reply_content_lay.addView(view, lp);
				}

				// Caps the shown replies at six: eight replies give six rows, three replies give
				// three.
				for (int i = 0; i < (item.getReplys().size() >= 6 ? 6 : item.getReplys().size()) ; i++) {//只显示前六条
					QuanReplyItem reply = item.getReplys().get(i);
					ReplyTextView rtv = new ReplyTextView(mContext);
					rtv.setQuanReplyItem(reply);
					rtv.setTextSize(14);
					// Each reply view gets the same listener plus this row's position, so its
					// events can be matched back to the post.
					rtv.setReplyZanListener(mReplyZanListener);
					rtv.setPosition(position);
					rtv.initView();
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					hvn.reply_content_lay.addView(rtv, lp);
				}
			} else {
				hvn.reply_content_lay.setVisibility(View.GONE);
			}
		} else {
			hvn.reply_zan_lay.setVisibility(View.GONE);
		}

		// Listeners are replaced on each bind so they capture the current item, user and position,
		// not those of a recycled row's earlier post.
		hvn.zan_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The analytics event below is logged even when the login check fails and no like
				// is sent.
				if (Global.checkLogin(mContext)) {
					// Posts by the logged-in user cannot be liked; a post with no user is not theirs.
					if(user != null && user.uid.equals(CTApplication.getApp().getUserInfo(mContext).uid)){
						ToastView tv = new ToastView(mContext, "不能给自己点赞");
			        	tv.show();
			        	return;
					}
					if (mReplyZanListener != null) {
						// Nothing is sent when no listener has been set.
						mReplyZanListener.zan(new QuanZanEvent(position, item.get_id()));
					}
				}
				UmengUtils.onEvent(mContext, "quan_item_zan");
			}
		});
		hvn.reply_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Global.checkLogin(mContext)) {
					if (mReplyZanListener != null) {
						// A reply started from the row button leaves the four text fields of the
						// event empty.
						mReplyZanListener.reply(new QuanReplyEvent(position, item.get_id(), "", "","", ""));
					}
				}
				UmengUtils.onEvent(mContext, "quan_item_reply");
			}
		});
		hvn.share_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Title and body both come from the post text; the body and target link carry the
				// post id, and the share image is the first picture or an empty string when there
				// is none.
				mShareUtils.setTitle(item.getContent());
				mShareUtils.setContent(item.getContent()+"[url]"+"http://www.share-site.example/quan/share.php?id="+item.get_id()+"[/url]");
				mShareUtils.setTargetUrl("http://www.share-site.example/quan/share.php?id="+item.get_id());
				mShareUtils.setImageUrl((item.getImages() != null && item.getImages().size() > 0)?item.getImages().get(0):"");
				mShareUtils.shareImageText();
				UmengUtils.onEvent(mContext, "quan_item_share");
			}
		});

	}

	/**
	 * Chooses a layout by image count, with w = 720 as an example: null images hide all nine
	 * slots. One image shows as a 360 square. Nine or more images fill every slot at 180. Exactly
	 * four images use slots 0, 1, 3 and 4. Any other count fills slots 0 to n-1 at 180 and hides
	 * the rest, so an empty list hides all nine.
	 */
	private void initImageView(ImageView[] images, QuanItem item) {
		if (item == null || item.getImages() == null) {
			for (int i = 0; i < 9 ; i++) {
				images[i].setVisibility(View.GONE);
			}
			return;
		}
		int w = this.displyWidth;
		if (item.getImages().size() == 1) {//1张图片
			w = this.displyWidth /2 ;
			initImage(images[0],item,0,w);
			for(int i = 1; i < 9;i++){
				images[i].setVisibility(View.GONE);
			}
		}else{
			w = this.displyWidth/4;//4格
			if(item.getImages().size()>=9){
				for(int i = 0;i<9;i++){
					initImage(images[i],item,i,w);
				}
			}else if(item.getImages().size() == 4){//四张图片，特殊处理成方形布局
				initImage(images[0],item,0,w);
				initImage(images[1],item,1,w);
				initImage(images[3],item,2,w);
				initImage(images[4],item,3,w);
				// In the four-image case slot 2 and slots 5 to 8 are hidden so no slot keeps a
				// recycled image.
				images[2].setVisibility(View.GONE);
				images[5].setVisibility(View.GONE);
				images[6].setVisibility(View.GONE);
				images[7].setVisibility(View.GONE);
				images[8].setVisibility(View.GONE);
				
			}else{
				int i = 0;
				for (i = 0; i < item.getImages().size() ; i++) {
					initImage(images[i],item,i,w);
		        }
				for(i = item.getImages().size();i < 9;i++){
					images[i].setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Shows the slot as a w by w square, loads image pos into it, and opens the pager at that
	 * index on tap.
	 */
	private  void initImage(ImageView iv,final QuanItem item,final int pos,final int w){
		iv.setVisibility(View.VISIBLE);
		// The cast requires each image view to sit directly inside a LinearLayout.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = w;
		lp.height = w;
		iv.setLayoutParams(lp);
		
		UniversalImageLoaderUtil.showUserSImg3(item.getImages().get(pos), iv);
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewPagerActivity.launch(mContext, item.getImages(), pos);
			}
		});
	}

	/**
	 * Holds the row's views so getView can skip findViewById on recycled rows.
	 */
	class holderViewNormal {
		CircleImageView user_image;
		TextView user_name_tv;
		TextView content_tv;
		TextView lookcount_tv;
		TextView time_tv;
		View image_lay;
		ImageView[] images;
		LinearLayout reply_zan_lay;
		TextView reply_btn;
		TextView zan_btn;
		TextView share_btn;
		ZanLinearlayout zan_content_lay;
		LinearLayout reply_content_lay;
	}
}
