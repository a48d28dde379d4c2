/*
 * Builds GET and POST requests to the forum's app.php endpoint for posts, replies, forums, likes,
 * follows, collections and messages, and turns the JSON replies into QuanItem, QuanReplyItem,
 * QuanForum and QuanAd objects. Every request goes through the inherited aq with a BeeCallback,
 * and a true isShowDialog shows a MyAnimDialog that closes on an outside touch while the request
 * runs. Results gather in the one shared mQuanList, which each callback clears or appends to
 * depending on page and content, and OnMessageResponse is then called with a tag naming the
 * request that finished. The cached list fetches first ask checkRefresh: a false answer reads the
 * stored copy for the tag and page, and otherwise a network call hands its reply to parserData.
 * parseJSONObject picks its parsing branch by tag, and executeOnLoadDataSuccess merges a parsed
 * QuanList into mQuanList.
 */
package cn.melvabex.app.model;

import android.app.Activity;
import android.text.TextUtils;

import cn.melvabex.app.Global;
import cn.melvabex.app.event.QuanReplyEvent;
import cn.melvabex.app.protocol.QuanAd;
import cn.melvabex.app.protocol.QuanForum;
import cn.melvabex.app.protocol.QuanItem;
import cn.melvabex.app.protocol.QuanList;
import cn.melvabex.app.protocol.QuanReplyItem;
import cn.melvabex.app.protocol.SearchParams;
import cn.melvabex.app.protocol.UserInfo;
import cn.melvabex.app.util.Utils;

import com.BeeFramework.model.BeeCallback;
import com.BeeFramework.view.MyAnimDialog;
import com.external.androidquery.AQuery;
import com.external.androidquery.callback.AjaxStatus;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帖子Model
 */
public class QuanModel extends BaseListsModel {
	/**
	 * Paging cursor for the followed-users feed: parseJSONObject fills both from the msg object
	 * when handling FETCH_ME_TAG, and a caller passes them back into getAttenData to ask for the
	 * next slice.
	 */
	public String lasttime, num;
	/**
	 * Single result store shared by every request in this model: getList holds posts,
	 * getQuanReplys holds replies and getQuanList holds forums. Because all fetches write here,
	 * one instance serving two feeds at once would mix their items.
	 */
	public QuanList mQuanList = new QuanList();
	/**
	 * Tags name a request both to parseJSONObject and to OnMessageResponse listeners. Several get
	 * a qid, uid or page appended and are then matched with startsWith, so a new tag must not
	 * begin with an existing one unless it should share that branch; FETCH_NEW_MSG_LIST_TAG, for
	 * example, does begin with FETCH_NEW_TAG.
	 */
	public static final String QUAN_TAG = "QuanModel_getQuan";
	public static final String DETAIL_TAG = "QuanModel_getDetail";

	public static final String FETCH_HOT_TAG = "QuanModel_HOT";

	public static final String FETCH_COLLECT_LIST_TAG = "QuanModel_MY_COLLECT_LIST";
	public static final String FETCH_TOPIC_LIST_TAG = "QuanModel_TOPIC_LIST";
	public static final String FETCH_NEW_TAG = "QuanModel_NEW";
	public static final String FETCH_NEW_MSG_LIST_TAG = "QuanModel_NEW_MSG_LIST";

	public static final String FETCH_FORUM_NEW_TAG = "QuanModel_FORUMN_NEW";
	public static final String FETCH_FORUM_HOT_TAG = "QuanModel_FORUM_HOT";
	public static final String FETCH_MY_POST_TAG = "QuanModel_MY_POST";// 登陆后的
	public static final String FETCH_MY_REPLY_TAG = "QuanModel_MY_REPLY";// 登陆后的
	public static final String FETCH_USER_POST_TAG = "QuanModel_USER_POST";// 用户的

	public static final String FETCH_REPLY_TAG = "QuanModel_getReplies";

	public static final String FETCH_ME_TAG = "QuanModel_ME";
	/**
	 * Both are set as a side effect of parsing a post list: autoAdList from the slide array and
	 * imgQuanAd from typeinfo. Each is replaced only when the reply carries that part, so an older
	 * value stays otherwise.
	 */
	public List<QuanAd> autoAdList = null;
	public QuanAd imgQuanAd = null;

	public QuanModel(Activity act) {
		super(act);
	}

	/**
	 * Loads one post with its first replies. The callback replaces mQuanList's posts and replies
	 * with the parsed ones, but only each part that came back non-empty, so a failed or empty
	 * reply leaves the previous detail in place; listeners are told under DETAIL_TAG either way.
	 */
	public void getDetail(String qid, final boolean isShowDialog) {
		String url = "http://www.forum.example/quan/app.php?ac=info&do=postsinfobyid&id="
				+ qid;

		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					QuanList ql = parseJSONObject(jo, DETAIL_TAG);
					// parseJSONObject never returns null, so ql can be read without a check.
					if (ql.getList().size() > 0) {
						mQuanList.getList().clear();
						mQuanList.getList().addAll(ql.getList());
					}
					if (ql.getQuanReplys().size() > 0) {
						mQuanList.getQuanReplys().clear();
						mQuanList.getQuanReplys().addAll(ql.getQuanReplys());
					}
					OnMessageResponse(DETAIL_TAG, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		// Each request in this model expects a JSONObject; the callbacks treat a null body as a
		// failed request.
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		// With isShowDialog the request runs behind a MyAnimDialog that a touch outside dismisses;
		// every request below repeats this pattern.
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * Fetches a further page of replies to a post and appends it to mQuanList's reply list without
	 * clearing, so the list continues from the replies getDetail stored. An empty page shows the
	 * no-more-items message instead.
	 */
	public void getReplies(String qid, int page, final boolean isShowDialog) {
		// Page numbers above 1 go to the server one lower: page 3 is sent as page 2, while page 1
		// is sent as 1.
		String url = "http://www.forum.example/quan/app.php?ac=info&do=getcritiques"
				+ "&tid="
				+ qid
				+ "&page="
				+ (page > 1 ? (page - 1) : page);

		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					QuanList ql = parseJSONObject(jo, FETCH_REPLY_TAG);
					if (ql.getQuanReplys().size() > 0) {
						// Appended rather than replaced, so loading the same page twice stores its
						// replies twice.
						mQuanList.getQuanReplys().addAll(ql.getQuanReplys());
					} else {
						showMess("亲，没有更多信息了");
					}
					OnMessageResponse(FETCH_REPLY_TAG, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * Maps sp.ac, which must not be null since equals is called on it, to an endpoint and a tag.
	 * For forum and user feeds the forum id or user id is appended to the tag, so each forum or
	 * user has its own cache entry: ac type_new with qid 7 gives tag QuanModel_FORUMN_NEW_7 and a
	 * url with typeid=7. The myreply and mypost urls carry no uid, yet their tags do.
	 */
	public void getData(final SearchParams sp, boolean isShowDialog,
			boolean refresh) {
		String url = "";
		String tag = "";
		if (sp.ac.equals("new")) {
			tag = FETCH_NEW_TAG;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=new&page="
					+ sp.page;
		} else if (sp.ac.equals("hot")) {
			tag = FETCH_HOT_TAG;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=hot&page="
					+ sp.page;
		} else if (sp.ac.equals("type_new")) {
			tag = FETCH_FORUM_NEW_TAG + "_" + sp.qid;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=type&page="
					+ sp.page + "&typeid=" + sp.qid;
		} else if (sp.ac.equals("type_hot")) {
			tag = FETCH_FORUM_HOT_TAG + "_" + sp.qid;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=hottype&page="
					+ sp.page + "&typeid=" + sp.qid;
		} else if (sp.ac.equals("userpost")) {
			tag = FETCH_USER_POST_TAG + "_" + sp.uid;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=user&to_uid="
					+ sp.uid + "&page=" + sp.page;
		} else if (sp.ac.equals("myreply")) {
			tag = FETCH_MY_REPLY_TAG + "_" + sp.uid;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=critique&page="
					+ sp.page;
		} else if (sp.ac.equals("mypost")) {
			tag = FETCH_MY_POST_TAG + "_" + sp.uid;
			url = "http://www.forum.example/quan/app.php?ac=posts&do=user&page="
					+ sp.page;
		}
		// Copied into a final local because the anonymous callback reads it.
		final String ftag = tag;
		// checkRefresh gets the refresh flag, the tag, the page and 600L; when it returns false
		// the stored copy for this tag and page is read and no request is sent.
		boolean ref = checkRefresh(refresh, ftag, sp.page, 600L);
		if (!ref) {
			readCacheData(ftag, sp.page);
		} else {
			BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					// A null body is reported under the same tag with a null status instead of
					// being parsed.
					if (jo == null) {
						try {
							OnMessageResponse(ftag, jo, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						parserData(jo, ftag, sp.page);
					}
				}
			};
			callback.url(url).type(JSONObject.class)
					.method(AQuery.METHOD_GET);
			if (isShowDialog) {
				MyAnimDialog mPro = new MyAnimDialog(mAct);
				mPro.setCanceledOnTouchOutside(true);
				aq.progress(mPro).ajax(callback);
			} else {
				aq.ajax(callback);
			}
		}
	}

	/**
	 * Requests the same endpoint as the new feed in getData, but under FETCH_TOPIC_LIST_TAG with
	 * the page appended, so its stored copies are kept apart from getData's and split per page.
	 */
	public void getQuanTopics(final SearchParams sp, boolean isShowDialog,
			boolean refresh) {
		String url = "http://www.forum.example/quan/app.php?ac=posts&do=new&page="
				+ sp.page;

		final String ftag = FETCH_TOPIC_LIST_TAG + "_" + sp.page;
		boolean ref = checkRefresh(refresh, ftag, sp.page, 600L);
		if (!ref) {
			readCacheData(ftag, sp.page);
		} else {
			BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jo, AjaxStatus status) {
					if (jo == null) {
						try {
							OnMessageResponse(ftag, jo, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						parserData(jo, ftag, sp.page);
					}
				}
			};
			callback.url(url).type(JSONObject.class)
					.method(AQuery.METHOD_GET);
			if (isShowDialog) {
				MyAnimDialog mPro = new MyAnimDialog(mAct);
				mPro.setCanceledOnTouchOutside(true);
				aq.progress(mPro).ajax(callback);
			} else {
				aq.ajax(callback);
			}
		}
	}

	/**
	 * 获取我圈
	 */
	public void getAttenData(final SearchParams sp,
			final String lasttime, String num, boolean isShowDialog) {
		// Loads the feed of followed users. An empty lasttime marks a first load, and lasttime and
		// num are added to the url only when non-empty; a caller continuing the feed passes the
		// values parsing last stored in the fields of the same names. The listener tag is the
		// callback's url followed by QuanModel_getAttenData.
		String url = "http://www.forum.example/quan/app.php?ac=posts&do=att&page="
				+ sp.page;
		if (!TextUtils.isEmpty(lasttime)) {
			url += "&lasttime=" + lasttime;
		}
		if (!TextUtils.isEmpty(num)) {
			url += "&num=" + num;
		}
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					QuanList temp = parseJSONObject(jo, FETCH_ME_TAG);
					// On a first load the old feed is cleared only when posts came back, so an
					// empty first answer keeps what is shown; with a lasttime the new posts are
					// appended.
					if (TextUtils.isEmpty(lasttime)
							&& temp.getList().size() > 0) {
						mQuanList.getList().clear();
					}
					mQuanList.getList().addAll(temp.getList());
					OnMessageResponse(url + "QuanModel_getAttenData", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 获取所有吧
	 */
	public void getQuan(boolean isShowDialog, boolean refresh) {
		// Loads all forums with page fixed at 1, passing checkRefresh 43200L instead of the 600L
		// the post lists use. The reply goes to parserData under QUAN_TAG, and
		// executeOnLoadDataSuccess, given that tag, replaces the forum list.
		boolean ref = checkRefresh(refresh, QUAN_TAG, 1, 43200L);
		if (!ref) {
			readCacheData(QUAN_TAG, 1);
		} else {
			String url = "http://www.forum.example/quan/app.php?ac=type&do=getall";

			BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
				@Override
				public void callback(String url, JSONObject jo,
						AjaxStatus status) {
					if (jo == null) {
						try {
							OnMessageResponse(QUAN_TAG, jo, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						parserData(jo, QUAN_TAG, 1);
					}
				}
			};
			callback.url(url).type(JSONObject.class)
					.method(AQuery.METHOD_GET);
			if (isShowDialog) {
				MyAnimDialog mPro = new MyAnimDialog(mAct);
				mPro.setCanceledOnTouchOutside(true);
				aq.progress(mPro).ajax(callback);
			} else {
				aq.ajax(callback);
			}
		}
	}

	/**
	 * 回复
	 * 
	 * @param reply
	 */
	public void reply(QuanReplyEvent reply, boolean isShowDialog) {
		// the reply text goes into the query string, so it is URL-encoded
		String content = reply.content;
		// URLEncoder turns a space into + and non-ASCII text into percent-escaped UTF-8 bytes;
		// UTF-8 is required on every Java platform, so the catch is not reached in practice.
		try {
			if (content != null) {
				content = URLEncoder.encode(content, "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = "http://www.forum.example/quan/app.php?ac=user&do=reply&tid="
				+ reply.tid + "&content=" + content;
		// A non-empty parentid marks an answer to another reply: only then are to_uid, taken from
		// repid, and replyid added; otherwise the reply goes to the post itself.
		if (!TextUtils.isEmpty(reply.parentid)) {
			url += "&to_uid=" + reply.repid + "&replyid=" + reply.parentid;
		}
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					// The listener tag is the request url plus QuanModel_REPLY, so it differs for
					// every post and every reply text.
					OnMessageResponse(url + "QuanModel_REPLY", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 赞
	 * 
	 * @param tid
	 */
	public void zan(String tid, boolean isShowDialog) {
		// Sends a like for post tid. Nothing is stored; the result reaches listeners only under
		// the url followed by QuanModel_ZAN.
		String url = "http://www.forum.example/quan/app.php?ac=user&do=dignum&tid="
				+ tid;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "QuanModel_ZAN", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 关注
	 * 
	 * @param to_uid
	 */
	public void attenUser(String to_uid, boolean isShowDialog) {
		// Follows user to_uid; like the other action calls it keeps no state and only passes the
		// response on, under the url plus QuanModel_attenUser.
		String url = "http://www.forum.example/quan/app.php?ac=user&do=followadd&to_uid="
				+ to_uid;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "QuanModel_attenUser", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 取消关注
	 * 
	 * @param to_uid
	 */
	public void attenCancel(String to_uid, boolean isShowDialog) {
		// Unfollows user to_uid and reports under the url plus QuanModel_attenCancel.
		String url = "http://www.forum.example/quan/app.php?ac=user&do=follow_cancel&to_uid="
				+ to_uid;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "QuanModel_attenCancel", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 收藏
	 * 
	 * @param tid
	 *            ,帖子id
	 */
	public void collect(String tid, boolean isShowDialog) {
		// Adds post tid to the user's collection and passes on the response under the url plus
		// QuanModel_collect.
		String url = "http://www.forum.example/quan/app.php?ac=user&do=collect&tid="
				+ tid;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "QuanModel_collect", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * Fetches one page of collected posts and parses them here rather than in parseJSONObject,
	 * with the post-list field mapping there except that comments and likes are not read. On page
	 * 1 the shared post list is cleared as soon as a msg array exists, even an empty one, so an
	 * empty collection shows as an empty list.
	 */
	public void collectList(final int page, boolean isShowDialog) {
		String url = "http://www.forum.example/quan/app.php?ac=posts&do=collect&page="
				+ page;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo != null) {
						String code = jo.optString("code");
						// Success means a code field equal to the string 1; any other reply shows
						// its msg text.
						if (!TextUtils.isEmpty(code) && code.equals("1")) {
							JSONArray ja = jo.optJSONArray("msg");
							if (ja != null) {
								if (page == 1) {
									mQuanList.getList().clear();
								}
								for (int i = 0; i < ja.length(); i++) {
									JSONObject json = ja.optJSONObject(i);
									if (json != null) {
										QuanItem qitem = new QuanItem();
										qitem.set_id(Utils.optString(json,
												"id"));
										qitem.setContent(Utils.optString(json,
												"content"));
										qitem.setLookcount(getInt(Utils
												.optString(json, "readnum")));
										qitem.setParentid(Utils.optString(json,
												"qid"));
										qitem.setReplycount(getInt(Utils
												.optString(json, "replynum")));
										qitem.setTime(Utils.optString(json,
												"addtime"));
										qitem.setZancount(getInt(Utils
												.optString(json, "dignum")));
										JSONObject userjo = json
												.optJSONObject("user");
										if (userjo != null) {
											UserInfo user = new UserInfo();
											user.uid = Utils.optString(userjo,
													"uid");
											user.username = Utils.optString(
													userjo, "username");
											user.avatar = Utils.optString(
													userjo, "icon");
											qitem.setUser(user);
										}
										String imgs = Utils.optString(json,
												"pictureurls");
										if (!TextUtils.isEmpty(imgs)) {
											// pictureurls holds every image url in one string
											// joined by _-_; a.jpg_-_b.jpg becomes the list
											// [a.jpg, b.jpg].
											String[] imgarr = imgs.split("_-_");
											if (imgarr != null
													&& imgarr.length > 0) {
												ArrayList<String> imglist = new ArrayList<String>();
												for (String im : imgarr) {
													imglist.add(im);
												}
												qitem.setImages(imglist);
											}
										}
										mQuanList.getList().add(qitem);
									}
								}
							}
						} else {
							showMess(jo.optString("msg"));
						}
					}
					// Called whether or not parsing succeeded, including when jo is null.
					OnMessageResponse(url + "QuanModel_MY_COLLECT_LIST", jo,
							status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 取消收藏
	 * 
	 * @param tid
	 *            ,帖子id
	 */
	public void collectCancel(String tid, final int delPos, boolean isShowDialog) {
		// Removes post tid from the collection. delPos is not sent; it is appended to the listener
		// tag as &deleteItem= followed by its value, so a delPos of 3 gives a tag ending in
		// &deleteItem=3 and the handler can recover which item was meant.
		String url = "http://www.forum.example/quan/app.php?ac=user&do=cancel_collect&&tid="
				+ tid;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "&deleteItem=" + delPos, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * 消息列表
	 */
	public void newMsgList(final int page, boolean isShowDialog) {
		// Fetches one page of new reply notices and turns each into a QuanItem holding exactly one
		// QuanReplyItem. Unlike collectList, page 1 clears the list only when the array has
		// entries, so an empty first page keeps the old messages.
		String url = "http://www.forum.example/quan/app.php?ac=msg&do=newmsg&page="
				+ page;
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					if (jo != null) {
						String code = jo.optString("code");
						if (!TextUtils.isEmpty(code) && code.equals("1")) {
							JSONArray ja = jo.optJSONArray("msg");
							if (ja != null && ja.length() > 0) {
								if (page == 1) {
									mQuanList.getList().clear();
								}
								for (int j = 0; j < ja.length(); j++) {
									QuanItem qitem = new QuanItem();
									JSONObject crjo = ja.optJSONObject(j);
									// 评论部分
									ArrayList<QuanReplyItem> qrilist = new ArrayList<QuanReplyItem>();
									// The notice itself is the reply: its id, addtime, author and
									// critiquecontent fill the QuanReplyItem.
									QuanReplyItem qri = new QuanReplyItem();
									qri.set_id(Utils.optString(crjo, "id"));
									qri.setTime(Utils.optString(crjo,
											"addtime"));
									UserInfo replyer = new UserInfo();
									replyer.uid = Utils
											.optString(crjo, "uid");
									replyer.username = Utils
											.optString(crjo, "username");
									replyer.avatar = Utils.optString(crjo,
											"icon");
									qri.setReplyer(replyer);
									qri.setContent(Utils
											.optString(crjo,
													"critiquecontent"));
									qrilist.add(qri);
									qitem.setReplys(qrilist);

									// The item's id is the post's tid and its content is the post
									// text, but its time is copied from the reply, so the item is
									// dated by the reply.
									qitem.set_id(Utils.optString(crjo, "tid"));
									qitem.setTime(qri.getTime());
									qitem.setContent(Utils.optString(crjo,
											"content"));

									String imgs = Utils.optString(crjo,
											"pictureurls");
									if (!TextUtils.isEmpty(imgs)) {
										String[] imgarr = imgs.split("_-_");
										if (imgarr != null && imgarr.length > 0) {
											ArrayList<String> imglist = new ArrayList<String>();
											for (String im : imgarr) {
												imglist.add(im);
											}
											qitem.setImages(imglist);
										}
									}
									mQuanList.getList().add(qitem);
								}
							}
						} else {
							showMess(jo.optString("msg"));
						}
					}
					OnMessageResponse(url + "QuanModel_NEW_MSG_LIST", jo,
							status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_GET);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * Creates a post in forum qid with a POST request. Images are attached only when imgs and
	 * files are both non-empty and of equal length; pair i goes out as quanfile plus i with the
	 * File and quanfilename plus i with its name, so two images give quanfile0, quanfilename0,
	 * quanfile1 and quanfilename1. In every other case the post is sent as text alone.
	 */
	public void post(String qid, String content, ArrayList<String> imgs,
			ArrayList<File> files, boolean isShowDialog) {
		String url = "http://www.forum.example/quan/app.php?ac=user&do=postsadd";
		BeeCallback<JSONObject> callback = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				try {
					OnMessageResponse(url + "QuanModel_post", jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		callback.param("qid", qid);
		callback.param("content", content);
		if (imgs != null && imgs.size() > 0 && files != null
				&& files.size() > 0 && imgs.size() == files.size()) {
			for (int i = 0; i < imgs.size(); i++) {
				callback.param("quanfile" + i, files.get(i));
				callback.param("quanfilename" + i, imgs.get(i));
				callback.param("mimeType", "image/png");
			}
		}
		// Global.DEVICE goes with every post, whether or not images are attached.
		callback.param("device", Global.DEVICE);

		callback.url(url).type(JSONObject.class).method(AQuery.METHOD_POST);
		if (isShowDialog) {
			MyAnimDialog mPro = new MyAnimDialog(mAct);
			mPro.setCanceledOnTouchOutside(true);
			aq.progress(mPro).ajax(callback);
		} else {
			aq.ajax(callback);
		}
	}

	/**
	 * Picks a branch by tag and returns a new QuanList whose post, reply or forum list that branch
	 * fills. A failure inside a branch is caught and printed, and the caller gets whatever was
	 * built so far, at worst an empty QuanList, never null. The post-list branch also updates
	 * autoAdList and imgQuanAd on the model.
	 */
	@Override
	public QuanList parseJSONObject(JSONObject jo, String tag) {
		QuanList temp = new QuanList();
		// QUAN_TAG is matched exactly because it never gets a suffix; the other tags are matched
		// by prefix.
		if (tag.equals(QUAN_TAG)) {
			if (jo != null) {
				try {
					String code = jo.optString("code");
					if (!TextUtils.isEmpty(code) && code.equals("1")) {
						// Here msg is an object whose values are forums, and the keys themselves
						// are not used. A missing msg makes keys() throw, and the catch leaves the
						// list empty.
						JSONObject msg = jo.optJSONObject("msg");
						Iterator<String> iter = msg.keys();
						while (iter.hasNext()) {
							String key = iter.next();
							JSONObject json = msg.optJSONObject(key);
							if (json != null) {
								QuanForum qf = new QuanForum();
								qf.set_id(Utils.optString(json, "id"));
								qf.setInfo(Utils.optString(json, "explain"));
								qf.setName(Utils.optString(json, "title"));
								qf.setPic(Utils.optString(json, "icon"));
								temp.getQuanList().add(qf);
							}
						}
						return temp;
					} else {
						showMess(jo.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (tag.startsWith(FETCH_NEW_TAG)
				|| tag.startsWith(FETCH_HOT_TAG)
				|| tag.startsWith(FETCH_FORUM_NEW_TAG)
				|| tag.startsWith(FETCH_FORUM_HOT_TAG)
				|| tag.startsWith(FETCH_USER_POST_TAG)
				|| tag.startsWith(FETCH_MY_POST_TAG)
				|| tag.startsWith(FETCH_MY_REPLY_TAG)) {
			// Post lists: each msg entry becomes a QuanItem with author, images, comments from
			// critiques and likers from diglog. Counters pass through getInt, so a missing or
			// non-numeric readnum, replynum or dignum becomes 0.
			if (jo != null) {
				try {
					String code = jo.optString("code");
					if (!TextUtils.isEmpty(code) && code.equals("1")) {
						JSONArray ja = jo.optJSONArray("msg");

						if (ja != null) {
							for (int i = 0; i < ja.length(); i++) {
								JSONObject json = ja.optJSONObject(i);
								if (json != null) {
									QuanItem qitem = new QuanItem();
									qitem.set_id(Utils.optString(json, "id"));
									qitem.setContent(Utils.optString(json,
											"content"));
									qitem.setLookcount(getInt(Utils
											.optString(json, "readnum")));
									qitem.setParentid(Utils.optString(json,
											"qid"));
									qitem.setReplycount(getInt(Utils
											.optString(json, "replynum")));
									qitem.setTime(Utils
											.optString(json, "addtime"));
									qitem.setZancount(getInt(Utils.optString(
											json, "dignum")));
									JSONObject userjo = json
											.optJSONObject("user");
									if (userjo != null) {
										UserInfo user = new UserInfo();
										user.uid = Utils
												.optString(userjo, "uid");
										user.username = Utils.optString(userjo,
												"username");
										user.avatar = Utils.optString(userjo,
												"icon");
										qitem.setUser(user);
									}

									String imgs = Utils.optString(json,
											"pictureurls");
									if (!TextUtils.isEmpty(imgs)) {
										String[] imgarr = imgs.split("_-_");
										if (imgarr != null && imgarr.length > 0) {
											ArrayList<String> imglist = new ArrayList<String>();
											for (String im : imgarr) {
												imglist.add(im);
											}
											qitem.setImages(imglist);
										}
									}
									// 评论部分
									JSONArray crja = json
											.optJSONArray("critiques");
									if (crja != null && crja.length() > 0) {
										ArrayList<QuanReplyItem> qrilist = new ArrayList<QuanReplyItem>();
										for (int j = 0; j < crja.length(); j++) {
											QuanReplyItem qri = new QuanReplyItem();
											JSONObject crjo = crja
													.optJSONObject(j);
											qri.set_id(Utils.optString(crjo,
													"id"));
											qri.setContent(Utils.optString(crjo,
													"content"));
											qri.setTime(Utils.optString(crjo,
													"addtime"));
											// The comment takes the id of its parent post; the
											// reply-page branch below leaves tid unset.
											qri.setTid(qitem.get_id());
											UserInfo replyer = new UserInfo();
											replyer.uid = Utils.optString(crjo,
													"uid");
											replyer.username = Utils
													.optString(crjo, "username");
											qri.setReplyer(replyer);
											String touid = Utils.optString(
													crjo, "to_uid");
											String tousername = Utils
													.optString(crjo,
															"tousername");
											// The answered user is recorded only when both to_uid
											// and tousername are non-empty; otherwise isReplyer
											// stays unset.
											if (!TextUtils.isEmpty(touid)
													&& !TextUtils
															.isEmpty(tousername)) {
												UserInfo isreplyer = new UserInfo();
												isreplyer.uid = touid;
												isreplyer.username = tousername;
												qri.setIsReplyer(isreplyer);
											}
											qrilist.add(qri);
										}
										qitem.setReplys(qrilist);
									}
									// 赞部分
									JSONArray digja = json
											.optJSONArray("diglog");
									if (digja != null && digja.length() > 0) {
										ArrayList<UserInfo> diglist = new ArrayList<UserInfo>();
										for (int j = 0; j < digja.length(); j++) {
											JSONObject digjo = digja
													.optJSONObject(j);
											UserInfo diger = new UserInfo();
											diger.uid = Utils.optString(digjo,
													"uid");
											diger.username = Utils.optString(
													digjo, "username");
											// qid on a liker holds the tid field of the like
											// entry.
											diger.qid = Utils.optString(digjo,
													"tid");
											diglist.add(diger);
										}
										qitem.setZans(diglist);
									}
									temp.getList().add(qitem);
								}
							}
						}
						// 轮播广告
						JSONArray adja = jo.optJSONArray("slide");
						// Slides and the typeinfo banner are read from the top level of the reply,
						// beside msg, and only when code is 1.
						if (adja != null && adja.length() > 0) {
							// A new list replaces the previous ads each time slides are present.
							autoAdList = new ArrayList<QuanAd>();
							for (int i = 0; i < adja.length(); i++) {
								JSONObject adjson = adja.optJSONObject(i);
								QuanAd ad = new QuanAd();
								ad.name = adjson.optString("subject");
								ad.imgUrl = adjson.optString("img");
								ad.url = adjson.optString("link");
								autoAdList.add(ad);
							}
						}
						// 分类图片广告
						JSONObject adimgjson = jo.optJSONObject("typeinfo");
						if (adimgjson != null) {
							imgQuanAd = new QuanAd();
							imgQuanAd._id = adimgjson.optString("id");
							imgQuanAd.name = adimgjson.optString("title");
							imgQuanAd.imgUrl = adimgjson.optString("img");
							imgQuanAd.topid = adimgjson.optString("topid");
							imgQuanAd.url = adimgjson.optString("url");
						}

					} else {
						showMess(jo.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (tag.startsWith(FETCH_ME_TAG)) {
			// In the followed-users feed msg is an object: the keys lasttime and num hold the
			// paging cursor and go into the model's fields, and every other key holds one post
			// parsed like a list entry, with comments and likers.
			if (jo != null) {
				try {
					String code = jo.optString("code");
					if (!TextUtils.isEmpty(code) && code.equals("1")) {
						JSONObject json = jo.optJSONObject("msg");
						if (json != null) {

							Iterator<String> iter = json.keys();
							while (iter.hasNext()) {
								String key = iter.next();
								if (key.equals("lasttime")) {
									lasttime = Utils.optString(json, key);
									// continue keeps the cursor keys from being parsed as posts.
									continue;
								} else if (key.equals("num")) {
									num = Utils.optString(json, key);
									continue;
								}
								JSONObject qjson = json.optJSONObject(key);
								QuanItem qitem = new QuanItem();
								qitem.set_id(Utils.optString(qjson, "id"));
								qitem.setContent(Utils.optString(qjson,
										"content"));
								qitem.setLookcount(getInt(Utils.optString(qjson,
										"readnum")));
								qitem.setParentid(Utils
										.optString(qjson, "qid"));
								qitem.setReplycount(getInt(Utils.optString(qjson,
										"replynum")));
								qitem.setTime(Utils.optString(qjson, "addtime"));
								qitem.setZancount(getInt(Utils.optString(qjson,
										"dignum")));
								JSONObject userjo = qjson
										.optJSONObject("user");
								if (userjo != null) {
									UserInfo user = new UserInfo();
									user.uid = Utils.optString(userjo, "uid");
									user.username = Utils.optString(userjo,
											"username");
									user.avatar = Utils
											.optString(userjo, "icon");
									qitem.setUser(user);
								}
								String imgs = Utils.optString(qjson,
										"pictureurls");
								if (!TextUtils.isEmpty(imgs)) {
									String[] imgarr = imgs.split("_-_");
									if (imgarr != null && imgarr.length > 0) {
										ArrayList<String> imglist = new ArrayList<String>();
										for (String im : imgarr) {
											imglist.add(im);
										}
										qitem.setImages(imglist);
									}
								}
								// 评论部分
								JSONArray crja = qjson
										.optJSONArray("critiques");
								if (crja != null && crja.length() > 0) {
									ArrayList<QuanReplyItem> qrilist = new ArrayList<QuanReplyItem>();
									for (int j = 0; j < crja.length(); j++) {
										QuanReplyItem qri = new QuanReplyItem();
										JSONObject crjo = crja
												.optJSONObject(j);
										qri.set_id(Utils.optString(crjo, "id"));
										qri.setContent(Utils.optString(crjo,
												"content"));
										qri.setTime(Utils.optString(crjo,
												"addtime"));
										qri.setTid(qitem.get_id());
										UserInfo replyer = new UserInfo();
										replyer.uid = Utils.optString(crjo, "uid");
										replyer.username = Utils
												.optString(crjo, "username");
										qri.setReplyer(replyer);
										String touid = Utils.optString(crjo,
												"to_uid");
										String tousername = Utils.optString(
												crjo, "tousername");
										if (!TextUtils.isEmpty(touid)
												&& !TextUtils
														.isEmpty(tousername)) {
											UserInfo isreplyer = new UserInfo();
											isreplyer.uid = touid;
											isreplyer.username = tousername;
											qri.setIsReplyer(isreplyer);
										}
										qrilist.add(qri);
									}
									qitem.setReplys(qrilist);
								}
								// 赞部分
								JSONArray digja = qjson.optJSONArray("diglog");
								if (digja != null && digja.length() > 0) {
									ArrayList<UserInfo> diglist = new ArrayList<UserInfo>();
									for (int j = 0; j < digja.length(); j++) {
										JSONObject digjo = digja
												.optJSONObject(j);
										UserInfo diger = new UserInfo();
										diger.uid = Utils.optString(digjo,
												"uid");
										diger.username = Utils.optString(digjo,
												"username");
										diger.qid = Utils.optString(digjo,
												"tid");
										diglist.add(diger);
									}
									qitem.setZans(diglist);
								}
								temp.getList().add(qitem);
							}
						}

					} else {
						showMess(jo.optString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (tag.startsWith(FETCH_REPLY_TAG)) {
			// Reply pages: msg is an array of replies, each with author, avatar and an optional
			// answered user. optString gives an empty string for a missing code, so the equals
			// call needs no null guard. The list is returned only when it has entries; otherwise
			// the empty QuanList falls through to the end.
			try {
				if (jo != null) {
					String code = jo.optString("code");
					if (code.equals("1")) {
						JSONArray crja = jo.optJSONArray("msg");
						if (crja != null && crja.length() > 0) {
							ArrayList<QuanReplyItem> qrilist = new ArrayList<QuanReplyItem>();
							for (int j = 0; j < crja.length(); j++) {
								QuanReplyItem qri = new QuanReplyItem();
								JSONObject crjo = crja.optJSONObject(j);
								qri.set_id(Utils.optString(crjo, "id"));
								qri.setContent(Utils.optString(crjo, "content"));
								qri.setTime(Utils.optString(crjo, "addtime"));
								UserInfo replyer = new UserInfo();
								replyer.uid = Utils.optString(crjo, "uid");
								replyer.username = Utils.optString(crjo,
										"username");
								replyer.avatar = Utils.optString(crjo, "icon");
								qri.setReplyer(replyer);
								String touid = Utils.optString(crjo, "to_uid");
								String tousername = Utils.optString(crjo,
										"tousername");
								if (!TextUtils.isEmpty(touid)
										&& !TextUtils.isEmpty(tousername)) {
									UserInfo isreplyer = new UserInfo();
									isreplyer.uid = touid;
									isreplyer.username = tousername;
									qri.setIsReplyer(isreplyer);
								}
								qrilist.add(qri);
							}
							temp.getQuanReplys().addAll(qrilist);
							return temp;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tag.startsWith(DETAIL_TAG)) {
			// Detail: msg is one post whose author fields sit on the post object itself. Its
			// comments go into the QuanList's reply list, not onto the item, and that is the list
			// getDetail copies into mQuanList; likers stay on the item.
			try {
				if (jo != null) {
					String code = jo.optString("code");
					if (code.equals("1")) {
						JSONObject json = jo.optJSONObject("msg");
						if (json != null) {
							QuanItem qitem = new QuanItem();
							qitem.set_id(Utils.optString(json, "id"));
							qitem.setContent(Utils.optString(json, "content"));
							qitem.setLookcount(getInt(Utils.optString(json,
									"readnum")));
							qitem.setParentid(Utils.optString(json, "qid"));
							qitem.setReplycount(getInt(Utils.optString(json,
									"replynum")));
							qitem.setTime(Utils.optString(json, "addtime"));
							qitem.setZancount(getInt(Utils.optString(json,
									"dignum")));
							// optInt gives 0 for a missing or non-numeric collect or att value.
							qitem.setCollect(json.optInt("collect"));
							qitem.setAtten(json.optInt("att"));
							UserInfo user = new UserInfo();
							user.uid = Utils.optString(json, "uid");
							user.username = Utils.optString(json, "username");
							user.avatar = Utils.optString(json, "icon");
							qitem.setUser(user);

							String imgs = Utils.optString(json, "pictureurls");
							if (!TextUtils.isEmpty(imgs)) {
								String[] imgarr = imgs.split("_-_");
								if (imgarr != null && imgarr.length > 0) {
									ArrayList<String> imglist = new ArrayList<String>();
									for (String im : imgarr) {
										imglist.add(im);
									}
									qitem.setImages(imglist);
								}
							}
							// 评论部分
							JSONArray crja = json.optJSONArray("critiques");
							if (crja != null && crja.length() > 0) {
								ArrayList<QuanReplyItem> qrilist = new ArrayList<QuanReplyItem>();
								for (int j = 0; j < crja.length(); j++) {
									QuanReplyItem qri = new QuanReplyItem();
									JSONObject crjo = crja.optJSONObject(j);

									qri.set_id(Utils.optString(crjo, "id"));
									qri.setContent(Utils.optString(crjo,
											"content"));
									qri.setTime(Utils.optString(crjo, "addtime"));
									qri.setTid(qitem.get_id());
									UserInfo replyer = new UserInfo();
									replyer.uid = Utils.optString(crjo, "uid");
									replyer.username = Utils.optString(crjo,
											"username");
									replyer.avatar = Utils.optString(crjo,
											"icon");
									qri.setReplyer(replyer);
									String touid = Utils.optString(crjo,
											"to_uid");
									String tousername = Utils.optString(crjo,
											"tousername");
									if (!TextUtils.isEmpty(touid)
											&& !TextUtils
													.isEmpty(tousername)) {
										UserInfo isreplyer = new UserInfo();
										isreplyer.uid = touid;
										isreplyer.username = tousername;
										qri.setIsReplyer(isreplyer);
									}
									qrilist.add(qri);
								}
								temp.getQuanReplys().addAll(qrilist);
							}
							// 赞部分
							JSONArray digja = json.optJSONArray("diglog");
							if (digja != null && digja.length() > 0) {
								ArrayList<UserInfo> diglist = new ArrayList<UserInfo>();
								for (int j = 0; j < digja.length(); j++) {
									JSONObject digjo = digja.optJSONObject(j);
									UserInfo diger = new UserInfo();
									diger.uid = Utils.optString(digjo, "uid");
									diger.username = Utils.optString(digjo,
											"username");
									diger.qid = Utils.optString(digjo, "tid");
									diglist.add(diger);
								}
								qitem.setZans(diglist);
							}
							temp.getList().add(qitem);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tag.startsWith(FETCH_TOPIC_LIST_TAG)) {
			if (jo != null) {
				try {
					jo.optString("code").equals("1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached by every branch that does not return early, and by an unknown tag, which yields
		// an empty QuanList.
		return temp;
	}

	/**
	 * Merges a parsed result into mQuanList and then always notifies listeners under the tag with
	 * a null status, even when ser is null. ser must be a QuanList or null, since it is cast
	 * without a check.
	 */
	@Override
	protected void executeOnLoadDataSuccess(Serializable ser, JSONObject json,
			String tag, int page) {
		QuanList temp = (QuanList) ser;
		if (temp != null) {
			// Forums are replaced outright each time.
			if (tag.equals(QUAN_TAG)) {
				mQuanList.getQuanList().clear();
				mQuanList.getQuanList().addAll(temp.getQuanList());
			} else if (tag.startsWith(FETCH_NEW_TAG)
					|| tag.startsWith(FETCH_HOT_TAG)
					|| tag.startsWith(FETCH_FORUM_NEW_TAG)
					|| tag.startsWith(FETCH_FORUM_HOT_TAG)
					|| tag.startsWith(FETCH_USER_POST_TAG)
					|| tag.startsWith(FETCH_MY_POST_TAG)
					|| tag.startsWith(FETCH_MY_REPLY_TAG)) {
				// Page 1 replaces the list only when it brought items, so a refresh that returns
				// nothing keeps what is shown; later pages append. For example, page 1 with 10
				// posts clears and adds 10, then page 2 with none leaves the 10 and shows the
				// no-more-items message.
				if (page == 1 && temp.getList().size() > 0) {
					mQuanList.getList().clear();
				}
				if (page != 1 && temp.getList().size() == 0) {
					showMess("亲，没有更多信息了");
				}
				mQuanList.getList().addAll(temp.getList());
			}
		}

		try {
			OnMessageResponse(tag, json, null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a decimal counter string: empty or null input gives 0, 12 gives 12, and 12.5 or abc
	 * give 0 after the stack trace is printed.
	 */
	private int getInt(String str) {
		int i = 0;
		if (!TextUtils.isEmpty(str)) {
			try {
				i = Integer.valueOf(str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return i;
	}
}
