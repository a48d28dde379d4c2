/*
 * Drives a post list that mixes two row layouts: a normal row with reply and view counts, and a
 * row for maps whose "zantie" value is not "0", which shows a like count from "digCount".
 * getItemViewType picks the layout for each map, and getView inflates or recycles a row of that
 * type, caching its children in a holder tag. initholderView then fills the holder, taking the
 * layout kind as a flag. When the image preference is not "0", the avatar is loaded and tapping it
 * opens the poster's user page.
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
import cn.melvabex.app.UserPageActivity;
import cn.melvabex.app.util.PreferencesUtil;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfolistAdapter extends BaseAdapter {

    private final static int ITEM_TYPE_NORMAL = 0;
    private final static int ITEM_TYPE_ZAN = 1;
    // item的布局种类数
    private final static int ITEM_TYPE_COUNT = 2;

	private LayoutInflater mLayoutInflater;
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>(); 
	private Context mContext;
	
	private String image_switch = null;

	public InfolistAdapter(Context c,List<HashMap<String, String>> dataList) {
		mContext = c;
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
		image_switch = PreferencesUtil.getStr(mContext, SettingsActivity.SETIMAGE);
	}

    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }

	@Override
	public int getItemViewType(int position) {
		HashMap<String, String> map = dataList.get(position);
		// A map without "zantie", or with it equal to "0", is normal; for example {"zantie":"0"}
		// gives type 0 and {"zantie":"3"} gives type 1.
		if(map != null && map.containsKey("zantie") 
				&& !map.get("zantie").toString().equals("0")){
			return ITEM_TYPE_ZAN;
		}
		return ITEM_TYPE_NORMAL;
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
        int type = getItemViewType(position);
        // The list view hands back recycled rows only within the same type, so a non-null
        // convertView here carries a holder from the matching layout.
        if(type == ITEM_TYPE_NORMAL){
        	holderViewNormal hvn;
    		if (convertView == null) {
    			hvn = new holderViewNormal();
    			convertView = mLayoutInflater.inflate(R.layout.item_list_normal, null);
    			hvn.info_image = (CircleImageView) convertView.findViewById(R.id.info_image);
    			hvn.info_title = (TextView) convertView.findViewById(R.id.info_title);
    			hvn.info_user = (TextView) convertView.findViewById(R.id.info_user);
    			hvn.reply_count = (TextView) convertView.findViewById(R.id.reply_count);
    			hvn.look_count = (TextView) convertView.findViewById(R.id.look_count);
    			hvn.info_text2 = (TextView) convertView.findViewById(R.id.info_text_2);
    			hvn.list_item_image_lay = (ViewGroup) convertView.findViewById(R.id.list_item_image_lay);
    			convertView.setTag(hvn);

    		} else {
    			hvn = (holderViewNormal) convertView.getTag();
    		}
    		// The flag must match the layout: a normal-row holder has no zan_count view, and a
    		// like-row holder has no reply or look count views.
    		initholderView(hvn,position,false);
        }else if(type == ITEM_TYPE_ZAN){
        	holderViewNormal hvz;
    		if (convertView == null) {
    			hvz = new holderViewNormal();
    			convertView = mLayoutInflater.inflate(R.layout.item_list_zantie, null);
    			hvz.info_image = (CircleImageView) convertView.findViewById(R.id.info_image);
    			hvz.info_title = (TextView) convertView.findViewById(R.id.info_title);
    			hvz.info_user = (TextView) convertView.findViewById(R.id.info_user);
    			hvz.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
    			hvz.info_text2 = (TextView) convertView.findViewById(R.id.info_text_2);
    			hvz.list_item_image_lay = (ViewGroup) convertView.findViewById(R.id.list_item_image_lay);
    			convertView.setTag(hvz);

    		} else {
    			hvz = (holderViewNormal) convertView.getTag();
    		}
    		initholderView(hvz,position,true);
        }
		return convertView;

	}
	private String getMapValue(HashMap<String,String> map, String key) {
		return (map.containsKey(key) == false) ? "" : map.get(key);
	}
	private void initholderView(holderViewNormal hvn,int position,boolean iszan) {
		final HashMap<String, String> map = dataList.get(position);
		String temp_title = getMapValue(map, "title");
		String username = getMapValue(map,"userName");
		String lstptime = getMapValue(map,"lstptime");
		hvn.info_title.setText(Html.fromHtml(temp_title));
		hvn.info_user.setText(username);
		if(iszan){
			// Like rows show digCount where normal rows show reply and view counts, and the
			// lstptime set below applies to both.
			String zancount = getMapValue(map,"digCount");
			hvn.zan_count.setText(zancount);
		}else{
			String replycount = getMapValue(map, "replyCount");
			String lookcount = getMapValue(map, "lookCount");
			hvn.reply_count.setText(replycount);
			hvn.look_count.setText(lookcount);
		}
		hvn.info_text2.setText(lstptime);
		final String temp_pic = getMapValue(map,"userPic");
		if(image_switch != null && image_switch.equals("0")){
			hvn.list_item_image_lay.setVisibility(View.GONE);
			
		}else{
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
			// A new listener is set on every bind, so a recycled avatar opens the user of the row
			// it now shows, using the uid and userName from the captured map.
			hvn.info_image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					UserPageActivity.launch(mContext, getMapValue(map, "uid"), getMapValue(map, "userName"));
				}
			});
			UniversalImageLoaderUtil.showUserSImg(temp_pic, hvn.info_image);
		}
	}

	class holderViewNormal {

		CircleImageView info_image;
		TextView info_title;
		TextView info_user;
		TextView reply_count;
		TextView look_count;
		TextView zan_count;
	 	TextView info_text2;

		ViewGroup list_item_image_lay;

	}


}
