/*
 * Backs a list of hot posts, one row per map of strings, showing a title, the author, a time, a
 * hit count and an optional round image. The image preference is fixed at construction. getView
 * inflates or reuses a row through the holder in its tag, and initholderViewNormal copies the
 * map's fields into it.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.util.PreferencesUtil;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HotInfolistAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>(); 
	private Context mContext;
	/**
	 * Null when the preference is unset, which counts as showing images.
	 */
	private String image_switch = null;

	public HotInfolistAdapter(Context c,List<HashMap<String, String>> dataList) {
		mContext = c;
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
		image_switch = PreferencesUtil.getStr(mContext, SettingsActivity.SETIMAGE);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn;
		// First use of a row: inflate the layout and cache its children in a holder set as the
		// tag, which later calls read back.
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_hot, null);
			hvn.info_image = (CircleImageView) convertView.findViewById(R.id.info_image);
			hvn.info_title = (TextView) convertView.findViewById(R.id.info_title);
			hvn.info_text1 = (TextView) convertView.findViewById(R.id.info_text_1);
			hvn.info_text2 = (TextView) convertView.findViewById(R.id.info_text_2);
			hvn.info_text3 = (TextView) convertView.findViewById(R.id.info_text_3);
			hvn.list_item_image_lay = (ViewGroup) convertView.findViewById(R.id.list_item_image_lay);
			convertView.setTag(hvn);

		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		initholderViewNormal(hvn,position);
		return convertView;

	}
	private String getMapValue(HashMap<String,String> map, String key) {
		// Yields "" for an absent key, so each text view is overwritten even when the field is
		// missing; a key mapped to null still yields null.
		return (map.containsKey(key) == false) ? "" : map.get(key);
	}
	private void initholderViewNormal(holderViewNormal hvn,int position) {
		HashMap<String, String> map = dataList.get(position);
		String temp_title = getMapValue(map, "title");
		// The lstptime field goes to the second text line, between the author on the first line
		// and the hits on the third.
		String endtime = getMapValue(map,"lstptime");
		String author = getMapValue(map,"author");
		String hits = getMapValue(map,"hits");
		// The title is parsed as HTML, while the author, time and hits are shown as plain text.
		hvn.info_title.setText(Html.fromHtml(temp_title));
		hvn.info_text1.setText(author);
		hvn.info_text2.setText(endtime);
		hvn.info_text3.setText(hits);
		String temp_pic = getMapValue(map,"imageUrl");
		if(image_switch != null && image_switch.equals("0")){
			hvn.list_item_image_lay.setVisibility(View.GONE);
			
		}else{
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
			UniversalImageLoaderUtil.showUserSImg(temp_pic, hvn.info_image);
		}
	}

	class holderViewNormal {

		CircleImageView info_image;
		TextView info_title;
		TextView info_text1;
		TextView info_text2;
		TextView info_text3;

		ViewGroup list_item_image_lay;

	}


}
