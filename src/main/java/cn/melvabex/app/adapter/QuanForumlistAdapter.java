/*
 * Lists QuanForum entries, each with a name, an optional description and a round icon. getView
 * creates the holder on first inflation or takes it from the recycled view's tag, then binds the
 * item at that position directly, without a separate init method.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 问答版块列表适配器
 * 
 *
 */
public class QuanForumlistAdapter extends BaseAdapter {

	public List<QuanForum> dataList = new ArrayList<QuanForum>();

	private Context mContext;

	private LayoutInflater mLayoutInflater;

	/**
	 * Stores the caller's list rather than a copy, so changes to it appear once the adapter is
	 * notified.
	 */
	public QuanForumlistAdapter(Context c, List<QuanForum> dataList) {
		this.mContext = c;
		this.dataList = dataList;
		this.mLayoutInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return this.dataList.size();
	}

	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable across data changes.
		return position;
	}

	class holderViewNormal {
		TextView info_title;
		TextView info_text;
		CircleImageView info_image;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		holderViewNormal hvn;
		if (convertView == null) {
			hvn = new holderViewNormal();
			// 加载布局文件
			convertView = mLayoutInflater.inflate(R.layout.item_list_quan_forum, null);
			hvn.info_image = (CircleImageView) convertView.findViewById(R.id.info_image);
			hvn.info_title = (TextView) convertView.findViewById(R.id.info_title);
			hvn.info_text = (TextView) convertView.findViewById(R.id.info_text);
			convertView.setTag(hvn);
		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		QuanForum item = dataList.get(position);
		hvn.info_title.setText(item.getName());
		// An empty or null description hides its text view. The other branch makes the view
		// visible again, because a recycled row may have been hidden by an earlier item.
		if (TextUtils.isEmpty(item.getInfo())) {
			hvn.info_text.setVisibility(View.GONE);
		} else {
			hvn.info_text.setVisibility(View.VISIBLE);
			hvn.info_text.setText(item.getInfo());
		}
		// The icon is reloaded on every bind, so a recycled row switches to the current item's
		// pic.
		UniversalImageLoaderUtil.showUserSImg(item.getPic(), hvn.info_image);
		return convertView;
	}

}
