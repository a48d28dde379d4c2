/*
 * Holds one message summary, filled either from a JSON object or from a string map. Being
 * Serializable lets MessageChattingActivity receive it whole as the "Message" intent extra.
 */
package cn.melvabex.app.message;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Message implements Serializable {

	/**
	 * Fixed so instances serialized into intents read back as the same class version.
	 */
	private static final long serialVersionUID = -6344488922826238710L;

	public String rid;
	public String mid;
	public String isnew;
	public String author;
	public String authorid;
	public String datetime;
	public String message;
	public String avatar;
	
	/**
	 * A null object leaves every field unchanged; optString turns missing keys into "".
	 */
	public void fromJson(JSONObject jsonObject) throws JSONException {
		if(null != jsonObject){		
			this.rid = jsonObject.optString("rid");
			this.mid = jsonObject.optString("mid");
			this.isnew = jsonObject.optString("isnew");
			this.author = jsonObject.optString("author");
			this.authorid = jsonObject.optString("authorid");
			this.datetime = jsonObject.optString("datetime");
			this.message = jsonObject.optString("message");
			this.avatar = jsonObject.optString("avatar");
		}
	}
	
	/**
	 * Unlike fromJson, missing keys become null here because HashMap.get returns null for them.
	 */
	public void fromHashMap(HashMap<String, String> hashMap) {
		if(null != hashMap) {
			this.rid = hashMap.get("rid");
			this.mid = hashMap.get("mid");
			this.isnew = hashMap.get("isnew");
			this.author = hashMap.get("author");
			this.authorid = hashMap.get("authorid");
			this.datetime = hashMap.get("datetime");
			this.message = hashMap.get("message");
			this.avatar = hashMap.get("avatar");
		}				
	}
}
