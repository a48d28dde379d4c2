/*
 * Lists rows from the item_list_collect layout, each with title, content and time text and a tap
 * area for deletion, built on BeeBaseAdapter's data and inflater. createCellView supplies the row
 * layout and createCellHolder caches its child views. Callers wire each row's delete area through
 * setDeleteAction, which forwards taps to whatever OnDeleteListioner is registered.
 */
package cn.melvabex.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.melvabex.R;

import com.BeeFramework.adapter.BeeBaseAdapter;

import java.util.ArrayList;

public class BaseModifyAdapter extends BeeBaseAdapter {

	/**
	 * Read when a tap happens, not when setDeleteAction runs, so a listener registered later still
	 * gets taps on rows that were already wired.
	 */
	public OnDeleteListioner mOnDeleteListioner;

	public void setOnDeleteListioner(OnDeleteListioner listioner) {
		mOnDeleteListioner = listioner;
	}

	public  BaseModifyAdapter(Context context, ArrayList data) {
		super(context, data);
	}
	@Override
	protected BeeCellHolder createCellHolder(View cell) {
		TopicSearchHolder holder = new TopicSearchHolder();
		holder.titleView = (TextView) cell.findViewById(R.id.my_collect_item_title);
		holder.typeView = (TextView) cell.findViewById(R.id.my_collect_item_content);
		holder.dateView = (TextView) cell.findViewById(R.id.my_collect_item_time);
		holder.delete_action = (ImageView) cell.findViewById(R.id.check_iv);
		holder.delete_lay = (LinearLayout) cell.findViewById(R.id.checkBox);
		return holder;
	}
	@Override
	protected View bindData(int index, View cell, ViewGroup parent, BeeBaseAdapter.BeeCellHolder h) {
		return cell;
	}
	
	//点击删除按钮事件
    public void setDeleteAction(final LinearLayout deleta_lay,final ImageView image,final String id,final int position) {
    	// 点击删除按钮执行删除动作
    	final View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListioner != null) {
					// The callback takes position before id, the reverse of setDeleteAction's own
					// parameter order.
					mOnDeleteListioner.onDelete(deleta_lay,image,position,id);
				}

			}
		};
		// With a null layout nothing is wired, and taps on that row are simply not reported.
		if (deleta_lay != null) {
			deleta_lay.setOnClickListener(mOnClickListener);
		}
	
    }
    
	@Override
	public View createCellView() {
		return mInflater.inflate(R.layout.item_list_collect, null);
	}
	class TopicSearchHolder extends BeeCellHolder {
		TextView titleView;
		TextView typeView;
		TextView dateView;
		ImageView delete_action;
		LinearLayout delete_lay;
	};
}
