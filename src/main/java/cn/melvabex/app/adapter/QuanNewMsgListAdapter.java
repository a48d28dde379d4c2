/*
 * Renders QuanItem rows as new-message entries: the first reply's author, avatar and text, the
 * item's time, and a preview of the post that is either its first image or its text. getView
 * inflates item_list_quan_newmsg only when no recycled row is given and caches the views in a
 * holderViewNormal tag. initholderView then sets every field for the position, including resetting
 * them for items without replies so a reused row keeps nothing from its previous item. Tapping the
 * avatar opens the replier's user page.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;
import cn.melvabex.app.view.ZanTextView;

import com.BeeFramework.view.CircleImageView;
import com.lannoria.app.emoji.InputHelper;

import java.util.ArrayList;
import java.util.List;

public class QuanNewMsgListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	public List<QuanItem> dataList = new ArrayList<QuanItem>();
	/**
	 * Width that sizes the post preview image at a sixth of it. It stays 720 unless setDisplyWidth
	 * is called.
	 */
	private int displyWidth = 720; // 屏幕宽度
	
	public QuanNewMsgListAdapter(Context context, List<QuanItem> list) {
		super();
		this.mContext = context;
		dataList = list;
		mLayoutInflater = LayoutInflater.from(mContext);
	}
	
	public void setDisplyWidth(int displyWidth) {
		this.displyWidth = displyWidth;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn;
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan_newmsg, null);
			hvn.user_image = (CircleImageView)convertView.findViewById(R.id.user_image);
			hvn.replyer = (ZanTextView)convertView.findViewById(R.id.replyer);
			hvn.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
			hvn.quan_reply_tv = (TextView)convertView.findViewById(R.id.quan_reply_tv);
			hvn.quan_content = (TextView)convertView.findViewById(R.id.quan_content);
			hvn.quan_zan_img = (ImageView)convertView.findViewById(R.id.quan_zan_img);
			hvn.quan_image = (ImageView)convertView.findViewById(R.id.quan_image);
			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderView(hvn, position);
		return convertView;
	}
	
	private void initholderView(holderViewNormal hvn, int position) {
		final QuanItem item = dataList.get(position);
		InputHelper.output(hvn.quan_content, item.getContent());
		hvn.time_tv.setText(item.getTime());
		
		// Only the first reply, at index 0, supplies the replier fields. Any later replies are not
		// shown.
		if(item.getReplys()!=null && item.getReplys().size()>0) {
			
			// The replier is held in a final local so the avatar click opens this row's user even
			// after the row view is recycled.
			final UserInfo user = item.getReplys().get(0).getReplyer(); 
			if(user != null) {
				hvn.replyer.setText(user.username);
				UniversalImageLoaderUtil.showUserSImg(user.avatar, hvn.user_image);
				
				hvn.user_image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserPageActivity.launch(mContext, user.uid, user.username);
					}
				});
			}
			// If the first reply has text, that text is shown and quan_zan_img is hidden. If the
			// text is null or empty, quan_zan_img is shown in its place.
			if(item.getReplys().get(0).getContent()!=null && !item.getReplys().get(0).getContent().equals("")){
				InputHelper.output(hvn.quan_reply_tv, item.getReplys().get(0).getContent());
				hvn.quan_reply_tv.setVisibility(View.VISIBLE);
				hvn.quan_zan_img.setVisibility(View.GONE);
			}else{
				hvn.quan_reply_tv.setVisibility(View.GONE);
				hvn.quan_zan_img.setVisibility(View.VISIBLE);
			}
		} else {
			// With no replies, the name is cleared, null is passed to the loader for the avatar,
			// the click listener is removed, and both the reply text and quan_zan_img are hidden,
			// so a recycled row does not show the previous item's reply.
			hvn.replyer.setText("");
			UniversalImageLoaderUtil.showUserSImg(null, hvn.user_image);
			hvn.user_image.setOnClickListener(null);
			hvn.quan_reply_tv.setVisibility(View.GONE);
			hvn.quan_zan_img.setVisibility(View.GONE);
		}
		
		// With images, only the first one is shown, as a square preview that replaces the post
		// text. At width 720 each side is 720 / 6 = 120 px, and the cast needs a LinearLayout
		// parent.
		if(item.getImages()!=null && item.getImages().size()>0){
			hvn.quan_content.setVisibility(View.GONE);
			hvn.quan_image.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hvn.quan_image.getLayoutParams();
			lp.width = displyWidth / 6;
			lp.height = displyWidth / 6;
			hvn.quan_image.setLayoutParams(lp);
			
			UniversalImageLoaderUtil.showUserSImg(item.getImages().get(0),hvn.quan_image);
		}else{
			// Without images, the post text is written and shown, and the preview image is hidden.
			InputHelper.output(hvn.quan_content, item.getContent());
			hvn.quan_content.setVisibility(View.VISIBLE);
			hvn.quan_image.setVisibility(View.GONE);
		}
	}

	class holderViewNormal {
		ImageView quan_zan_img;
		CircleImageView user_image;
		ZanTextView replyer;
		TextView time_tv;
		TextView quan_reply_tv;
		TextView quan_content;
		ImageView quan_image;
	}
}
