/*
 * Handles private messages through a web API: a paged message list, two kinds of thread detail,
 * sending and deleting. Each callback first hands the reply to the inherited callback, then
 * updates mResultList (the list) or itemList (the detail), and then calls OnMessageResponse with
 * the request URL plus a suffix naming the operation. For paged reads, page 1 clears the target
 * list before rows are appended, so callers must request pages in order starting at 1.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.message.MessageItem;
import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageModel extends BaseListsModel {

	/**
	 * Detail messages, stored in reverse order of the reply's "msgs" array and appended page after
	 * page.
	 */
	public ArrayList<MessageItem> itemList = new ArrayList<MessageItem>();
	
	public MessageModel(Activity act) {
		super(act);
	}
	
	@Override
	public void fetch(SearchParams params) {
		// Only ac "1" starts a list fetch; any other value does nothing.
		if (params.ac.equals("1")) {
			fetch(params.page);
		}
	}

	/**  获取消息列表  **/
	public void fetch(final int page) { 
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MessageModel.this.callback(url, jo, status);
				try {
					if (jo != null) {
						// Clearing happens before the page check, so page 1 with a zywy_totalpage
						// of 0 leaves an empty list.
						if (page == 1) {
							mResultList.getResult().clear();
						}
						if (!jo.isNull("zywy_totalpage")) {
							int zywy_totalpage = jo.optInt("zywy_totalpage");
							// With zywy_totalpage 3 and page 4, nothing is appended and the reply
							// is reported under "&MessageModel_fetch" instead of
							// "&BaseListsModel_fetch", so the listener can tell it asked past the
							// end.
							if (page > zywy_totalpage) {
								OnMessageResponse(url + "&MessageModel_fetch",
										jo, status);
								return;
							}
						}
						JSONArray subItemArray = jo.optJSONArray("list");
						if (subItemArray != null) {
							for (int i = 0; i < subItemArray.length(); i++) {
								// getJSONObject throws for an element that is not an object; the
								// catch below then skips OnMessageResponse and keeps the rows
								// already added.
								JSONObject subItemObject = subItemArray.getJSONObject(i);
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("rid", subItemObject.optString("rid"));
								map.put("mid", subItemObject.optString("mid"));
								map.put("isnew", subItemObject.optString("isnew"));
								map.put("author", subItemObject.optString("author"));
								map.put("authorid", subItemObject.optString("authorid"));
								map.put("datetime", subItemObject.optString("datetime"));
								map.put("message", subItemObject.optString("message"));
								map.put("avatar", subItemObject.optString("avatar"));
								mResultList.getResult().add(map);
							}
						}
					}
					// Also fires when jo is null, after the inherited callback has seen the reply.
					OnMessageResponse(url + "&BaseListsModel_fetch", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = "http://api.bbs-portal.example/app2/?ac=msg&page=" + page;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}
	
	/**  发消息  **/
	public void postMessage(String usernames, String content) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MessageModel.this.callback(url, jo, status);
				try {
					OnMessageResponse(url + "&MessageModel_postMessage", jo,
							status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = "http://api.bbs-portal.example/app2/?ac=msg&b=post";
		// Recipients and text are sent as POST form parameters, not in the URL.
		cb.param("usernames", usernames);
		cb.param("content", content);
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		aq.progress(mPro).ajax(cb);
	}
	
	/**  删除消息  **/
	public void delMessage(String uid, String md5, String rid) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MessageModel.this.callback(url, jo, status);
				try {
					OnMessageResponse(url + "&MessageModel_delMessage", jo,
							status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// uid, md5 and rid are concatenated into the query string as given.
		String url = "http://api.bbs-portal.example/app2/?ac=msg&b=read&uid=" + uid + "&umd5=" + md5 + "&rid=" + rid;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}

	/**
	 * Reads a thread by rid and mid; it reports under the same key as the user-based overload, so
	 * the suffix alone does not say which one ran.
	 */
	public void getMessageDetail(String rid, String mid, final int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MessageModel.this.callback(url, jo, status);
				try {
					if (jo != null) {
						if (page == 1) {
							itemList.clear();
						}
						// isNull is true both for a missing key and for JSON null, so optJSONArray
						// below gets an actual value.
						if (!jo.isNull("msgs")) {
							JSONArray jsonArray = jo.optJSONArray("msgs");
							// Walks the array backwards: a reply [m1, m2, m3] appends m3, m2, m1
							// after any earlier page's items.
							for (int i = jsonArray.length() - 1; i >= 0; --i) {
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								MessageItem item = new MessageItem();
								item.fromJson(jsonItem);
								itemList.add(item);
							}
						}
					}
					OnMessageResponse(url + "&MessageModel_getMessageDetail", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = "http://api.bbs-portal.example/app2/?ac=msg&b=read&mid=" + mid + "&rid=" + rid + "&page=" + page;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		aq.progress(mPro).ajax(cb);
	}
	
	/**
	 * Reads the latest messages with one user, with the same page-1 clearing and reversed order as
	 * the rid/mid variant.
	 */
	public void getMessageDetail(String to_uid, final int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				MessageModel.this.callback(url, jo, status);
				try {
					if (jo != null) {
						if (page == 1) {
							itemList.clear();
						}
						if (!jo.isNull("msgs")) {
							JSONArray jsonArray = jo.optJSONArray("msgs");
							for (int i = jsonArray.length() - 1; i >= 0; --i) {
								JSONObject jsonItem = jsonArray.getJSONObject(i);
								MessageItem item = new MessageItem();
								item.fromJson(jsonItem);
								itemList.add(item);
							}
						}
					}
					OnMessageResponse(url + "&MessageModel_getMessageDetail", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		String url = "http://api.bbs-portal.example/app2/?ac=msg&b=lastmsg&uid=" + to_uid + "&page=" + page;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		MyAnimDialog mPro = new MyAnimDialog(mAct);
		aq.progress(mPro).ajax(cb);
	}

}
