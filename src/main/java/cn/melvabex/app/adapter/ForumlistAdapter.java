/*
 * Fills a forum list with one row per map of strings: a title, a new-post count, a latest-post
 * snippet, view and reply counts and an optional rounded image. The image preference is read once
 * in the constructor. getView inflates or recycles a row through a holder kept in its tag, and
 * initholderView reads each field from the map with getMapValue and writes it into the holder's
 * views.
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

import com.BeeFramework.view.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ForumlistAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	public ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>(); 
	private Context mContext;
	/**
	 * Taken from preferences once, so a value of "0" hides row images for this adapter's whole
	 * life.
	 */
	private String image_switch = null;

	public ForumlistAdapter(Context c,ArrayList<HashMap<String, String>> dataList) {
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
		// Child lookups happen only when a row is first inflated; recycled rows bring their holder
		// back through getTag.
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_forum, null);
			hvn.info_image = (RoundedImageView) convertView.findViewById(R.id.info_image);
			hvn.info_title = (TextView) convertView.findViewById(R.id.info_title);
			hvn.info_new_forum_count = (TextView) convertView.findViewById(R.id.info_new_forum_count);
			hvn.info_text = (TextView) convertView.findViewById(R.id.info_text);
			hvn.reply_count = (TextView) convertView.findViewById(R.id.reply_count);
			hvn.look_count = (TextView) convertView.findViewById(R.id.look_count);
			hvn.list_item_image_lay = (ViewGroup) convertView.findViewById(R.id.list_item_image_lay);
			convertView.setTag(hvn);

		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		initholderView(hvn,position);
		return convertView;

	}
	private String getMapValue(HashMap<String,String> map, String key) {
		// Absent keys read as "", so a map missing a field blanks that text view rather than
		// leaving stale text from a recycled row.
		return (map.containsKey(key) == false) ? "" : map.get(key);
	}
	private void initholderView(holderViewNormal hvn,int position) {
		HashMap<String, String> map = dataList.get(position);
		String temp_title = getMapValue(map, "title");
		String info_new_forum_count = getMapValue(map, "newCount");
		String newforum = getMapValue(map, "newForum");
		String look_count = getMapValue(map, "lookCount");
		String reply_count = getMapValue(map, "replyCount");
		hvn.info_title.setText(temp_title);
		hvn.info_new_forum_count.setText(info_new_forum_count);
		// Only the newForum snippet is parsed as HTML, so tags in it render as formatting while
		// the other fields show as plain text.
		hvn.info_text.setText(Html.fromHtml(newforum));
		hvn.look_count.setText(look_count);
		hvn.reply_count.setText(reply_count);
		String temp_pic = getMapValue(map,"imageUrl");
		// Only the exact string "0" hides the image box; a null or other setting shows it and
		// loads imageUrl into the rounded view.
		if(image_switch != null && image_switch.equals("0")){
			hvn.list_item_image_lay.setVisibility(View.GONE);
		}else{
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
			UniversalImageLoaderUtil.showUserSImg(temp_pic, hvn.info_image);
		}
	}

	class holderViewNormal {

		RoundedImageView info_image;
		TextView info_title;
		TextView info_new_forum_count;
		TextView info_text;

		TextView reply_count;
		TextView look_count;
		ViewGroup list_item_image_lay;

	}


}
