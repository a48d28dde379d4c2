/*
 * Builds a full-screen popup holding two lists. One list is filled from filter1 through the static
 * filterAdapter and the other from filter2 through a CustomTabberSelectorAdapter2, and each list
 * is sized to 70% of the display height. The popup is returned unshown, so the caller shows and
 * dismisses it. filterAdapter is replaced on each call, so code reading it sees the adapter of the
 * most recent popup.
 */
package cn.melvabex.app.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.melvabex.R;
import cn.melvabex.app.adapter.CustomArrayAdapter;
import cn.melvabex.app.adapter.CustomTabberSelectorAdapter2;

/**
 * 点击tabber选择器 选择主题分类和规则
 * */
public class TabberSelector {
	
	/***分类列表的adapter**/
	public static CustomArrayAdapter<String> filterAdapter;
	
	//filter1  分类列表  filter2规则列表
	public static PopupWindow maketDoubleSelect(Button tabberButton,Context context,String[] filter1,String[] filter2) {
		View selectView=View.inflate(context, R.layout.layout_forum_double_filter, null);
		ListView selecListView = (ListView) selectView.findViewById(R.id.filter_lv);
		// This relies on the layout params the list already has from the inflated layout.
		setListViewHeight(context, selecListView);
		
		filterAdapter = new CustomArrayAdapter<String>(context, R.layout.item_forum_double_filter_item1, R.id.filter_item_tv, filter1);
		selecListView.setAdapter(filterAdapter);

		ListView doubleSelecListView = (ListView) selectView.findViewById(R.id.filter_double_lv);
		setListViewHeight(context, doubleSelecListView);
		CustomTabberSelectorAdapter2 doubleAdapter = new CustomTabberSelectorAdapter2(context, filter2);
		doubleSelecListView.setAdapter(doubleAdapter);
		
		PopupWindow pw = new PopupWindow(selectView);
		// The popup size is the full screen in pixels, for example 1080 by 1920.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		pw.setWidth(width);
		pw.setHeight(height);
		pw.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.info_list_tabber_filter));
		if (GetDisplaySize.getOSVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			pw.setAnimationStyle(R.style.PopupAnimation);
		}
		//下拉列表样式
		pw.setAnimationStyle(R.style.PopupAnimation);
		return pw;
	}
	
	//设置listView高度
	public static void setListViewHeight(Context context , View v){
		if (context != null && v != null) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			// For example, a display height of 1920 from GetDisplaySize gives 1344 after
			// truncation. A null context or view makes the whole method a no-op.
			params.height = (int) (GetDisplaySize.getDisplayzHeight(context)*0.7);
			params.width = params.width;  
			v.setLayoutParams(params);
		}
	}
}
