/*
 * Holds list rows as string maps in mResultList. fetch and both cache callbacks do nothing here,
 * so subclasses override them to fill the list.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.ResultList;
import cn.melvabex.app.protocol.SearchParams;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * base list model
 */
public class BaseListsModel extends BaseCacheModel {
	
	public ResultList mResultList = new ResultList();
	
	public BaseListsModel(Activity context) {
		super(context);
	}
	
	/**
	 * Clears this list, then adds the same map objects held by value; a null value leaves the list
	 * unchanged.
	 */
	public void change(BaseListsModel value) {
		
		if (null != value) {
			
			mResultList.getResult().clear();
			for (int i=0; i<value.mResultList.getResult().size(); i++) {
				HashMap<String, String> item = value.mResultList.getResult().get(i);
				mResultList.getResult().add(item);
			}
		}
	}
	
	public void fetch(SearchParams params) {
		
	}

	@Override
	protected void executeOnLoadDataError(Serializable data, String tag) {
	}

	@Override
	protected void executeOnLoadDataSuccess(Serializable data, JSONObject json,
			String tag, int page) {
		
	}
}
