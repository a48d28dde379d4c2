/*
 * Binds post maps to rows with author avatar and name, time, reason, forum, HTML-rendered title
 * and description, view count and up to three preview images. initholderViewNormal fills the text,
 * loads the avatar and hands off to initImageView, which shows either the image strip or the
 * description, never both. Tapping the name or avatar opens the author's page, and tapping a
 * preview opens a pager over all of the post's image URLs at that index. displyWidth, set through
 * setDisplyWidth, drives the preview sizes.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.ImageViewPagerActivity;
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainNewListAdapter extends BaseAdapter {
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private int displyWidth = 720;
	
	public void setDisplyWidth(int w) {
		displyWidth = w;
	}
	
	public MainNewListAdapter(Context c, List<HashMap<String, String>> data) {
		mContext = c;
		dataList = data;
		
		mLayoutInflater = LayoutInflater.from(mContext);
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
		holderViewNormal hvn = null;
		// Child views are looked up only for a new row; recycled rows reuse the holder from the
		// tag, so every view must be rewritten on each bind.
		if( convertView == null ){
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_main_new, null);
			
			hvn.user_image = (CircleImageView) convertView.findViewById(R.id.user_image);
			hvn.user_name_tv = (TextView) convertView.findViewById(R.id.user_name_tv);
			hvn.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			hvn.reason_tv = (TextView) convertView.findViewById(R.id.reason_tv);
			hvn.forum_tv = (TextView) convertView.findViewById(R.id.forum_tv);
			hvn.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			hvn.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
			hvn.lookcount_tv = (TextView) convertView.findViewById(R.id.lookcount_tv);
			
			hvn.image0 = (ImageView) convertView.findViewById(R.id.image0);
			hvn.image1 = (ImageView) convertView.findViewById(R.id.image1);
			hvn.image2 = (ImageView) convertView.findViewById(R.id.image2);
			hvn.list_item_image_lay = (ViewGroup) convertView.findViewById(R.id.list_item_image_lay);
			
			convertView.setTag(hvn);
		}else{
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderViewNormal(hvn, position);
		
		return convertView;
	}
	
	class holderViewNormal {
		CircleImageView user_image;
		TextView user_name_tv;
		TextView time_tv;
		TextView reason_tv;
		TextView forum_tv;
		
		TextView title_tv;
		TextView content_tv;
		TextView lookcount_tv;
		
		ViewGroup list_item_image_lay;
		ImageView image0;
		ImageView image1;
		ImageView image2;
	}
	
	private String getMapValue(HashMap<String, String> hm, String key) {
		return hm.containsKey(key) ? hm.get(key) : "";
	}
	
	private void initholderViewNormal(holderViewNormal hvn, int position) {
		final HashMap<String, String> map = dataList.get(position);
		
		String title = getMapValue(map, "subject");
		String content = getMapValue(map, "descrip");
		String time = getMapValue(map, "addtime");
		String name = getMapValue(map, "author");
		String looknum = getMapValue(map, "hits");
		String fourm = getMapValue(map, "forumname");
		String reason = getMapValue(map, "reason");
		
		// Title and description are parsed as HTML, so markup in the data is rendered rather than
		// shown as tags.
		hvn.title_tv.setText(Html.fromHtml(title));
		hvn.content_tv.setText(Html.fromHtml(content));
		hvn.user_name_tv.setText(name);
		hvn.time_tv.setText(time);
		hvn.lookcount_tv.setText(looknum);
		hvn.forum_tv.setText(fourm);
		hvn.reason_tv.setText(reason);
		
		String temp_pic = getMapValue(map, "face");
		UniversalImageLoaderUtil.showUserSImg(temp_pic, hvn.user_image);
		
		initImageView(hvn, map);
		
		// Listeners are reattached on every bind and capture this item's map, so a recycled row
		// opens the current author rather than the previous one.
		hvn.user_name_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserPageActivity.launch(mContext, getMapValue(map, "authorid"), getMapValue(map, "author"));
			}
		});
		hvn.user_image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UserPageActivity.launch(mContext, getMapValue(map, "authorid"), getMapValue(map, "author"));
			}
		});
	}
	
	private void initImageView(holderViewNormal hvn, HashMap<String, String> map) {
		// imgurls holds URLs joined by "_-_"; a non-empty value swaps the description for the
		// image strip.
		String imgs = getMapValue(map, "imgurls");
		if(!TextUtils.isEmpty(imgs)) {
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
			hvn.content_tv.setVisibility(View.GONE);
			final String[] urls = imgs.split("_-_");
			// split returns an empty array when the value holds only separators, and the
			// description is then shown instead.
			if(urls != null && urls.length > 0) {
				int w = displyWidth;
				// One image takes half of displyWidth (360 at 720); two or more take 28% each,
				// truncated (201 at 720). Unused image views are hidden, and beyond three URLs
				// only the first three get views.
				if(urls.length == 1) {
					w = w/2;
					initImage(hvn.image0, urls, 0, w);
					hvn.image1.setVisibility(View.GONE);
					hvn.image2.setVisibility(View.GONE);
				}else {
					w = (int) (w * 0.28);
					if(urls.length == 2) {
						initImage(hvn.image0, urls, 0, w);
						initImage(hvn.image1, urls, 1, w);				
						hvn.image2.setVisibility(View.GONE);
					}else if(urls.length >= 3) {
						initImage(hvn.image0, urls, 0, w);
						initImage(hvn.image1, urls, 1, w);
						initImage(hvn.image2, urls, 2, w);
					}
				}
			}else {
				hvn.list_item_image_lay.setVisibility(View.GONE);
				hvn.content_tv.setVisibility(View.VISIBLE);
			}
		}else {
			hvn.list_item_image_lay.setVisibility(View.GONE);
			hvn.content_tv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The view is made visible again because an earlier binding may have hidden it, then squared
	 * to w and loaded with urls[pos]. A click copies every URL, not only the displayed ones, into
	 * a new list and opens ImageViewPagerActivity at pos.
	 */
	private void initImage(ImageView iv, final String[] urls, final int pos,int w) {
		iv.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
		lp.width = w;
		lp.height = w;
		iv.setLayoutParams(lp);
		UniversalImageLoaderUtil.showUserSImg3(urls[pos], iv);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ArrayList<String> list = new ArrayList<String>();
				for (String url : urls) {
					list.add(url);
				}
				ImageViewPagerActivity.launch(mContext, list, pos);
			}
		});
	}
}
