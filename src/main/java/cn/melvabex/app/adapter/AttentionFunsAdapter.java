/*
 * Feeds a list view with one row per map of strings, each row showing a username and, unless the
 * image preference is "0", a round avatar loaded from the map's "userpic" entry. The constructor
 * captures the caller's list, the mode string and the image preference once. getView then inflates
 * or recycles a row and keeps its child views in a holder stored as the row's tag, and
 * initholderViewNormal fills that holder from the map at the row's position.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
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

public class AttentionFunsAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Replaced by the constructor with the caller's own list, not a copy, so later edits to that
	 * list show up the next time the list view asks for rows.
	 */
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>(); 
	private Context mContext;
	/**
	 * Read once at construction, so changing the setting later does not reach an adapter that is
	 * already built.
	 */
	private String image_switch = null;
	private boolean isFuns = false;

	/**
	 * Only the exact value "atten" clears isFuns; any other string sets it. A null ac throws
	 * here.
	 */
	public AttentionFunsAdapter(Context c,List<HashMap<String, String>> dataList, String ac) {
		mContext = c;
		this.dataList = dataList;
		if(ac.equals("atten")){
			this.isFuns = false;
		}else{
			this.isFuns = true;
		}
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
		// A null convertView means a fresh row: inflate it, look up its children once and park
		// them in a holder tag so recycled rows can skip findViewById.
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_attentionfuns, null);
			hvn.info_image = (CircleImageView) convertView.findViewById(R.id.info_image);
			hvn.username = (TextView) convertView.findViewById(R.id.username);
			hvn.attenfuns_btn = (TextView) convertView.findViewById(R.id.attenfuns_btn);
			hvn.list_item_image_lay = (ViewGroup) convertView.findViewById(R.id.list_item_image_lay);
			convertView.setTag(hvn);

		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		initholderViewNormal(hvn,position);
		return convertView;

	}
	private String getMapValue(HashMap<String,String> map, String key) {
		// A missing key gives "", but a key mapped to null still returns null.
		return (map.containsKey(key) == false) ? "" : map.get(key);
	}
	private void initholderViewNormal(holderViewNormal hvn,int position) {
		HashMap<String, String> map = dataList.get(position);
		String username = getMapValue(map, "username");
		hvn.username.setText(username);
		String temp_pic = getMapValue(map,"userpic");
		if(isFuns){
			hvn.attenfuns_btn.setVisibility(View.GONE);
		}else{
			hvn.attenfuns_btn.setVisibility(View.GONE);
		}
		
		// Only the exact value "0" hides the image area; an unset (null) preference or any other
		// value shows it and starts the avatar load.
		if(image_switch != null && image_switch.equals("0")){
			hvn.list_item_image_lay.setVisibility(View.GONE);
			
		}else{
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
			UniversalImageLoaderUtil.showUserSImg(temp_pic, hvn.info_image);
		}
	}

	class holderViewNormal {

		CircleImageView info_image;
		TextView username;
		TextView attenfuns_btn;

		ViewGroup list_item_image_lay;

	}


}
