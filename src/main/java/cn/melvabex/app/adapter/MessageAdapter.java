/*
 * Feeds a list view with message rows, one string map per row. getView inflates the row layout
 * only when no recycled view is passed in. It keeps the row's child views in a holder stored as
 * the view's tag, and initholderViewNormal then fills them from the map at that position. The
 * avatar preference is read once, in the constructor, so a later change reaches only adapters
 * built after it.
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
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.SettingsActivity;
import cn.melvabex.app.util.PreferencesUtil;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表适配器
 *
 */
public class MessageAdapter extends BaseAdapter
{
	/**
	 * The constructor replaces this with the caller's own list rather than a copy. The caller's
	 * later edits therefore show once the list view is told the data changed.
	 */
	public List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private Context mContext;

	private LayoutInflater mLayoutInflater;
	
	/**
	 * Preference value read at construction. "0" hides the avatar area of every row; any other
	 * value, or none, shows it.
	 */
	private String image_switch=null;

	public MessageAdapter(Context c, List<HashMap<String, String>> dataList)
	{
		mContext = c;
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
		image_switch=PreferencesUtil.getStr(mContext, SettingsActivity.SETIMAGE);
	}

	public int getCount()
	{
		return dataList.size();
	}

	public Object getItem(int position)
	{
		return dataList.get(position);
	}

	public long getItemId(int position)
	{
		// The position doubles as the id, so ids shift when rows are inserted or removed.
		return position;
	}
	
	class holderViewNormal
	{
	    CircleImageView info_image;
		TextView info_info;
		TextView username;
		TextView time;
		ImageView is_new;
		ViewGroup list_item_image_lay;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		holderViewNormal hvn;
		if (convertView == null)
		{
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_message, null);
			hvn.info_image = (CircleImageView)convertView.findViewById(R.id.info_image);
			hvn.info_info = (TextView) convertView.findViewById(R.id.info_info);
			hvn.username = (TextView) convertView.findViewById(R.id.username);
			hvn.time = (TextView) convertView.findViewById(R.id.time);
			hvn.is_new = (ImageView) convertView.findViewById(R.id.is_new);
			hvn.list_item_image_lay = (ViewGroup)convertView.findViewById(R.id.list_item_image_lay);
			convertView.setTag(hvn);
		}
		else
		{
			hvn = (holderViewNormal) convertView.getTag();
		}
		
		initholderViewNormal(hvn, position);
		return convertView;
	}
	
	/**
	 * Returns "" for an absent key, so the setters below get empty text instead of a lookup miss.
	 * A key present with a null value still yields null.
	 */
	private String getMapValue(HashMap<String, String> map, String key)
	{
		return !map.containsKey(key)?"":map.get(key);
	}

	private void initholderViewNormal(holderViewNormal hvn, int position)
	{
		HashMap<String, String> map = dataList.get(position);
		String message=getMapValue(map, "message");
		String username=getMapValue(map, "author");
		String datetime=getMapValue(map, "datetime");
		
		// The message is parsed as HTML, so markup in it is rendered rather than shown as text.
		hvn.info_info.setText(Html.fromHtml(message));
		hvn.username.setText(username);
		hvn.time.setText(datetime);

		// The new-message marker appears only when "isnew" is exactly "1". Any other value,
		// including a missing key, hides it, which also clears the marker left on a recycled row.
		if (!TextUtils.isEmpty(getMapValue(map, "isnew")) && getMapValue(map, "isnew").equals("1")) {
			hvn.is_new.setVisibility(View.VISIBLE);
		} else {
			hvn.is_new.setVisibility(View.GONE);
		}
		// 头像
		String temp_pic = getMapValue(map, "avatar");
		if (image_switch != null && image_switch.equals("0")) {
			hvn.list_item_image_lay.setVisibility(View.GONE);
		} else {
			hvn.list_item_image_lay.setVisibility(View.VISIBLE);
			UniversalImageLoaderUtil.showUserSImg(temp_pic,hvn.info_image);
		}
	}

}
