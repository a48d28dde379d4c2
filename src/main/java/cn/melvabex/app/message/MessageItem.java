/*
 * One entry of a conversation, filled from a JSON object. A null object leaves every field
 * unchanged, and optString turns each missing key into "" rather than null.
 */
package cn.melvabex.app.message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageItem {

    public String rid;
    public String mid;
    public String uid;
    public String username;
    public String message;
    public String avatar;
    public String dateline;

    public void fromJson(JSONObject jsonObject) throws JSONException {
        if (null != jsonObject) {
            this.rid = jsonObject.optString("rid");
            this.mid = jsonObject.optString("mid");
            this.uid = jsonObject.optString("uid");
            this.username = jsonObject.optString("username");
            this.message = jsonObject.optString("message");
            this.avatar = jsonObject.optString("avatar");
            this.dateline = jsonObject.optString("dateline");
        }
    }

}
