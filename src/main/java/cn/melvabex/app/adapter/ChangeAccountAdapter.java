/*
 * Shows one row per stored account, with its avatar, its username and a mark on the account
 * flagged as the default login. getView inflates a row or reuses a recycled one through the holder
 * kept in its tag. initholderView then copies the UserInfo at that position into the holder's
 * views.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvabex.R;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.UniversalImageLoaderUtil;

import com.BeeFramework.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChangeAccountAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Overwritten by the constructor with the caller's list, and positions from the list view
	 * index straight into it, so the list must not shrink without the view being told.
	 */
	public List<UserInfo> dataList = new ArrayList<UserInfo>(); 
	private Context mContext;

	public ChangeAccountAdapter(Context c,List<UserInfo> dataList) {
		mContext = c;
		this.dataList = dataList;
		mLayoutInflater = LayoutInflater.from(mContext);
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
		if (convertView == null) {
			hvn = new holderViewNormal();
			convertView = mLayoutInflater.inflate(R.layout.item_list_changeaccount, null);
			hvn.changeaccount_image = (CircleImageView) convertView.findViewById(R.id.changeaccount_image);
			hvn.changeaccount_username = (TextView) convertView.findViewById(R.id.changeaccount_username);
			hvn.changeaccount_select_iv = (ImageView) convertView.findViewById(R.id.changeaccount_select_iv);
			convertView.setTag(hvn);

		} else {
			hvn = (holderViewNormal) convertView.getTag();
		}
		initholderView(hvn,position);
		return convertView;

	}
	private void initholderView(holderViewNormal hvn,int position) {
		UserInfo user = dataList.get(position);
		hvn.changeaccount_username.setText(user.username);
		UniversalImageLoaderUtil.showUserSImg(user.avatar, hvn.changeaccount_image);
		// Only a default_login equal to "1" shows the mark; null, empty or any other value hides
		// it. Both branches set visibility because a recycled row may still show the previous
		// account's mark.
		if(!TextUtils.isEmpty(user.default_login) && user.default_login.equals("1")){
			hvn.changeaccount_select_iv.setVisibility(View.VISIBLE);
		}else{
			hvn.changeaccount_select_iv.setVisibility(View.GONE);
		}
	}

	class holderViewNormal {

		CircleImageView changeaccount_image;
		TextView changeaccount_username;
		ImageView changeaccount_select_iv;

	}


}
