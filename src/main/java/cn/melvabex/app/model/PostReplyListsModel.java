/*
 * Loads three paged thread lists into the shared mResultList: the user's own threads, the threads
 * the user replied in, and the threads of a given uid. fetch(SearchParams) maps ac "1", "2" and
 * "3" to these loaders. Each loader parses the "threads" array into one string map per thread and
 * renames server fields to shared keys, such as subject to title and hits or views to lookCount.
 * Page 1 replaces the list, later pages append, and all three report with the suffix
 * BaseListsModel_fetch.
 */
package cn.melvabex.app.model;

import android.app.Activity;

import cn.melvabex.app.protocol.SearchParams;

import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的回复，我的帖子，某个人的帖子列表
 */
public class PostReplyListsModel extends BaseListsModel {
	public PostReplyListsModel(Activity act) {
		super(act);
	}

    @Override
    public void fetch(SearchParams params) {
        // ac must be non-null here, unlike in NoticeMeModel; any other value sends nothing. The
        // uid loader is always called from here without a dialog.
        if(params.ac.equals("1")){
            fetchPost(params.page);
        }else if(params.ac.equals("2")){
            fetchReply(params.page);
        }else if(params.ac.equals("3")){
            fetchUserPost(params.page,params.uid,false);
        }
    }

    /**
     * 我的回复
     */
	public void fetchReply(final int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// BaseModel.callback runs before the list is touched.
				PostReplyListsModel.this.callback(url, jo, status);
				try {
					if(page == 1){
						// The clear runs even on a null response, so a failed first page empties
						// the list.
						mResultList.getResult().clear();
					}
					// Reply rows also carry pid, which fetchPost rows lack.
					JSONArray subItemArray = jo == null ? null : jo.optJSONArray("threads");
					if (subItemArray != null) {
						for (int i = 0; i < subItemArray.length(); i++) {
							JSONObject subItemObject = subItemArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("pid", subItemObject.optString("pid"));//post编号
							map.put("tid", subItemObject.optString("tid"));//thread编号
							map.put("lstptime", subItemObject.optString("lstptime"));
							map.put("fid", subItemObject.optString("fid"));//板块编号
							map.put("title", subItemObject.optString("subject"));//帖子标题
							map.put("author", subItemObject.optString("author"));//发帖人名称
							map.put("authorid", subItemObject.optString("authorid"));//发表人编号
							// The reply feed reads hits for lookCount, while fetchPost reads views
							// into the same key.
							map.put("lookCount", subItemObject.optString("hits"));//查看次数
							map.put("replyCount", subItemObject.optString("replies"));//回复贴数量
							map.put("titlefont", subItemObject.optString("titlefont"));//是否加粗 titlefont
							map.put("anonymous", subItemObject.optString("anonymous"));//是否匿名帖
							map.put("forum", subItemObject.optString("forum"));//帖子所属分类显示  来自【XXX】的
							mResultList.getResult().add(map);
						}
					}
					OnMessageResponse(url + "BaseListsModel_fetch", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Replies come from b=posts under ac=home, e.g. page 2 requests
		// ...?ac=home&b=posts&page=2.
		String url = "http://api.forum-site.example/app2/?ac=home&b=posts&page="+page;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}

    /**
     * 我的帖子
     */
	public void fetchPost(final int page) {
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				// As in fetchReply, BaseModel.callback runs before the list is changed.
				PostReplyListsModel.this.callback(url, jo, status);
				try {
					if(page == 1){
						// As in fetchReply, the clear is not guarded by a null check.
						mResultList.getResult().clear();
					}
					JSONArray subItemArray = jo == null ? null : jo.optJSONArray("threads");
					if (subItemArray != null) {
						for (int i = 0; i < subItemArray.length(); i++) {
							JSONObject subItemObject = subItemArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("tid", subItemObject.optString("tid"));
							map.put("lstptime", subItemObject.optString("lstptime"));
							map.put("fid", subItemObject.optString("fid"));
							map.put("title", subItemObject.optString("subject"));
							map.put("author", subItemObject.optString("author"));
							map.put("authorid", subItemObject.optString("authorid"));
							// This loader reads views, while the other two read hits; all three
							// store the count as lookCount.
							map.put("lookCount", subItemObject.optString("views"));
							map.put("replyCount", subItemObject.optString("replies"));
							// digest and forumname appear only in this loader's rows; the other
							// two loaders use forum instead.
							map.put("digest", subItemObject.optString("digest"));
							map.put("forumname", subItemObject.optString("forumname"));
							mResultList.getResult().add(map);
						}
					}
					OnMessageResponse(url + "BaseListsModel_fetch", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Own threads use ac=mythread rather than the home endpoint.
		String url = "http://api.forum-site.example/app2/?ac=mythread&page="+page;
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		aq.ajax(cb);
	}

    /**
     * 查看某个人的帖子
     * @param uid 用户编号
     * @param isShowPro 是否需要加载框
     */
	public void fetchUserPost(final int page, String uid,boolean isShowPro) {
        // uid goes into the query as given, e.g. uid 42 on page 1 gives
        // ...&b=thread&uid=42&page=1.
        String url = "http://api.forum-site.example/app2/?ac=user&b=thread&uid=" + uid + "&page="+page;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
                // Unlike the other two loaders, this callback does not call BaseModel.callback.
                try {
                // The clear and the parse run only on a non-null body, so a failed first page
                // keeps the previous rows; OnMessageResponse runs either way.
                if (jo != null) {
                    if (page == 1) {
                        mResultList.getResult().clear();
                    }
                    JSONArray subItemArray = jo.optJSONArray("threads");
                    if (subItemArray != null) {
                        for (int i = 0; i < subItemArray.length(); i++) {
                            JSONObject subItemObject = subItemArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("fid", subItemObject.optString("fid"));
                            map.put("author", subItemObject.optString("author"));
                            map.put("authorid", subItemObject.optString("authorid"));
                            map.put("fid", subItemObject.optString("fid"));
                            map.put("title", subItemObject.optString("subject"));

                            map.put("tid", subItemObject.optString("tid"));
                            map.put("postdate", subItemObject.optString("postdate"));
                            map.put("ifcheck", subItemObject.optString("ifcheck"));
                            map.put("replyCount", subItemObject.optString("replies"));
                            map.put("lookCount", subItemObject.optString("hits"));
                            map.put("titlefont", subItemObject.optString("titlefont"));
                            map.put("anonymous", subItemObject.optString("anonymous"));
                            map.put("modelid", subItemObject.optString("modelid"));
                            map.put("special", subItemObject.optString("special"));
                            map.put("forum", subItemObject.optString("forum"));
                            // The server field pdate is stored under lstpdate, next to ptime.
                            map.put("lstpdate", subItemObject.optString("pdate"));
                            map.put("ptime", subItemObject.optString("ptime"));
                            map.put("pcid", subItemObject.optString("pcid"));
                            mResultList.getResult().add(map);
                        }
                    }
                }
                    OnMessageResponse(url + "BaseListsModel_fetch", jo, status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
			}
		};
		cb.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		// Only this loader can show a progress dialog, and fetch(SearchParams) passes false.
		if(isShowPro){
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(cb);
		}else{
			aq.ajax(cb);
		}
	}
}
