/*
 * Serializable record of the logged-in user. fromJson fills the fields from one server JSON
 * object, and CompUserInfo merges a newer record into an older one. The merge copies only
 * non-empty strings and non-zero ints, so a partial update keeps the existing values for
 * everything it leaves out.
 */
package cn.melvabex.app.protocol;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable  {	
	private static final long serialVersionUID = -8722153255325548219L;
	public String uid;	//登录用户id
	public String username; //用户名
	public String userpassword;//密码
	public String code;//验证码或者remember
	public String loginType; //登录类型qq or 本站
	public String mobile;
	public int phone_cert = 0; //手机验证 
	public String qid; //有此参数为qq登录用户
	public String default_login;
	public String avatar; //头像
	public int atten;//推广码
	
	
	/**
	 * 合并新的用户信息
	 */
	public static UserInfo CompUserInfo(UserInfo oldUserInfo,
			UserInfo newUserInfo) {
		// A null new record clears the result: the method returns null rather than the old record.
		if (null == newUserInfo) {
			oldUserInfo = null;
		} else {
			// With no old record, a blank one is created, so the non-empty new fields become the
			// whole result.
			if (null == oldUserInfo) {
				oldUserInfo = new UserInfo();
			}
			if (!TextUtils.isEmpty(newUserInfo.uid)) {
				oldUserInfo.uid = newUserInfo.uid;
			}
			if (!TextUtils.isEmpty(newUserInfo.username)) {
				oldUserInfo.username = newUserInfo.username;
			}
			if (!TextUtils.isEmpty(newUserInfo.userpassword)) {
				oldUserInfo.userpassword = newUserInfo.userpassword;
			}
			if (!TextUtils.isEmpty(newUserInfo.code)) {
				oldUserInfo.code = newUserInfo.code;
			}
			if (!TextUtils.isEmpty(newUserInfo.loginType)) {
				oldUserInfo.loginType = newUserInfo.loginType;
			}
			if (!TextUtils.isEmpty(newUserInfo.mobile)) {
				oldUserInfo.mobile = newUserInfo.mobile;
			}
			if (!TextUtils.isEmpty(newUserInfo.default_login)) {
				oldUserInfo.default_login = newUserInfo.default_login;
			}
			if (!TextUtils.isEmpty(newUserInfo.avatar)) {
				oldUserInfo.avatar = newUserInfo.avatar;
			}
			// Zero counts as unset for both int fields, so a merge can never reset phone_cert or
			// atten back to 0.
			if (newUserInfo.phone_cert!=0) {
				oldUserInfo.phone_cert = newUserInfo.phone_cert;
			}
			if (newUserInfo.atten!=0) {
				oldUserInfo.atten = newUserInfo.atten;
			}
		}
		return oldUserInfo;
	}

	public void fromJson(JSONObject jsonObj) {
		fromJson(jsonObj, null);
	}

	public void fromJson(JSONObject jsonObj, String pwd) {
		// phone_cert arrives as a string. An empty or missing value leaves the field unchanged,
		// while a non-numeric one makes parseInt throw NumberFormatException.
		String phoneStr = jsonObj.optString("phone_cert");
		if (!TextUtils.isEmpty(phoneStr)) {
			phone_cert = Integer.parseInt(phoneStr);
		}
		username = jsonObj.optString("username");
		uid = jsonObj.optString("uid");
		// The server key differs from the field name here ("android_code"), and also for atten
		// ("att").
		code = jsonObj.optString("android_code");
		loginType = jsonObj.optString("loginType");
		mobile = jsonObj.optString("mobile");
		default_login = jsonObj.optString("default_login");
		avatar = jsonObj.optString("avatar");
		atten = jsonObj.optInt("att");
		// The password is not read from the JSON. It comes from the caller, and the one-argument
		// overload sets it to null.
		userpassword = pwd;
	}
}
