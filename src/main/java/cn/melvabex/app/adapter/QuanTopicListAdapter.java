/*
 * Renders QuanTopic rows with a name, a description, a reply count and a zancount, plus either the
 * topic text or up to three image thumbnails. getView inflates item_list_quan_topic only when no
 * recycled row is given and caches the views in a holderViewNormal tag. initholderView chooses
 * between the text and the image area and sets the counts, then initImageView sizes and fills the
 * thumbnail slots through initImage. Tapping a thumbnail opens the image pager at that image's
 * index.
 */
package cn.melvabex.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.protocol.QuanTopic;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

public class QuanTopicListAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	public List<QuanTopic> dataList = new ArrayList<QuanTopic>();
	/**
	 * Base width in pixels for thumbnail sizes. It stays 720 unless setDisplyWidth is called, and
	 * it is read each time a row is bound.
	 */
	private int displyWidth = 720; // 屏幕宽度
	
	public QuanTopicListAdapter(Activity act, List<QuanTopic> list) {
		super();
		this.mContext = act;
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
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan_topic, null);
			hvn.quan_topic_name = (TextView)convertView.findViewById(R.id.quan_topic_name);
			hvn.quan_topic_desc = (TextView)convertView.findViewById(R.id.quan_topic_desc);
			hvn.quan_topic_content = (TextView)convertView.findViewById(R.id.quan_topic_content);
			hvn.quan_topic_zancount = (TextView)convertView.findViewById(R.id.quan_topic_zancount);
			hvn.quan_topic_replycount = (TextView)convertView.findViewById(R.id.quan_topic_replycount);
			hvn.list_item_image_lay = convertView.findViewById(R.id.list_item_image_lay);
			hvn.image0 = (ImageView)convertView.findViewById(R.id.image0);
			hvn.image1 = (ImageView)convertView.findViewById(R.id.image1);
			hvn.image2 = (ImageView)convertView.findViewById(R.id.image2);
			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderView(hvn, position);
		return convertView;
	}
	
	private void initholderView(holderViewNormal hvn, int position) {
		final QuanTopic item = dataList.get(position);
		
		// Topics with images hide the text view without setting its text and show the image area.
		// Topics without images show the content text and hide the image area.
		if(item.getImages() != null && item.getImages().size() > 0){
			hvn.quan_topic_content.setVisibility(View.GONE);
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
		}else{
			hvn.quan_topic_content.setVisibility(View.VISIBLE);
			hvn.quan_topic_content.setText(item.getContent());
			hvn.list_item_image_lay.setVisibility(View.GONE);
		}
		
		hvn.quan_topic_name.setText(item.getName());
		hvn.quan_topic_desc.setText(item.getDesc());
		// The counts are turned into strings first because TextView.setText(int) would treat a raw
		// int as a string resource id.
		hvn.quan_topic_replycount.setText(new StringBuilder(String.valueOf(item.getReplycount())).toString());
		hvn.quan_topic_zancount.setText(new StringBuilder(String.valueOf(item.getZancount())).toString());
		
		initImageView(hvn, item);
	}
	
	private void initImageView(holderViewNormal hvn, final QuanTopic item) {
		// Topics without images keep the text-only layout
		if (item.getImages() == null || item.getImages().size() <= 0) {
			return;
		}
		hvn.list_item_image_lay.setVisibility(View.VISIBLE);
		// A single image gets one square thumbnail half the width (720 / 2 = 360 px), and the
		// other two slots are hidden.
		if (item.getImages().size() == 1) {
			int _width = displyWidth / 2;
			initImage(hvn.image0, item, 0, _width);
			
			hvn.image1.setVisibility(View.GONE);
			hvn.image2.setVisibility(View.GONE);
		} else {
			// With several images each side is 0.28 of the width, truncated by the int cast, so
			// 720 * 0.28 = 201.6 becomes 201 px.
			int _width = (int) (displyWidth * 0.28);
			// With two images the first two slots are filled and image2 is hidden.
			if(item.getImages().size()==2) {
							
				initImage(hvn.image0, item, 0, _width);
				initImage(hvn.image1, item, 1, _width);
				hvn.image2.setVisibility(View.GONE);
			} else if(item.getImages().size() >= 3) {
			
				// With three or more images all three slots are filled. Images past index 2 are
				// only reachable through the pager.
				initImage(hvn.image0, item, 0, _width);
				initImage(hvn.image1, item, 1, _width);
				initImage(hvn.image2, item, 2, _width);
			}
		}
	}
	
	/**
	 * Makes the slot visible again, since an earlier bind of the recycled row may have hidden it.
	 * It then sets equal width and height through LinearLayout params, so the cast needs a
	 * LinearLayout parent. Finally it loads the image at pos, and a click opens the pager over the
	 * full list at pos.
	 */
	private void initImage(ImageView iv, final QuanTopic item, final int pos, int width) {
		iv.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = width;
		lp.height = width;
		iv.setLayoutParams(lp);
		
		UniversalImageLoaderUtil.showUserSImg3(item.getImages().get(pos),iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageViewPagerActivity.launch(mContext, item.getImages(), pos);
			}
		});
	}

	class holderViewNormal {
		TextView quan_topic_name;
		TextView quan_topic_desc;
		TextView quan_topic_content;
		TextView quan_topic_zancount;
		TextView quan_topic_replycount;
		View list_item_image_lay;
		ImageView image0;
		ImageView image1;
		ImageView image2;
	}
}
