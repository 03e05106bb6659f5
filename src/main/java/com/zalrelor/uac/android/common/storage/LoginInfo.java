/*
 * Holds one saved login as four strings (user, pwd, uid, rtkt) with plain accessors. It turns the
 * login into JSON for logging, and it rebuilds a login from a JSON object that has all four keys.
 * The storage classes in this package build and return these objects.
 */
package com.zalrelor.uac.android.common.storage;

import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo  {
	private static final String TAG = "LoginInfo";
	private String user = null;
	private String pwd = null;
	private String uid = null;
	private String rtkt = null;
	public LoginInfo(String user, String pwd, String uid, String rtkt) {
		super();
		this.user = user;
		this.pwd = pwd;
		this.uid = uid;
		this.rtkt = rtkt;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getRTKT() {
		return rtkt;
	}
	public void setRTKT(String rtkt) {
		this.rtkt = rtkt;
	}
	/**
	 * Builds a JSON string for logs. Empty or null fields are left out, and pwd and rtkt appear
	 * only as "..." so their real values never reach the output. Each put has its own try, so one
	 * failure drops just that key.
	 */
	@Override
	public String toString() {
		JSONObject jo = new JSONObject();
		try {
			if (!TextUtils.isEmpty(user)) {
				jo.put("user", user);
			}
		} catch (JSONException e) {
			LOG.e(TAG, "put user("+user+") failed(JSONException)", e);
		}
		try {
			if (!TextUtils.isEmpty(pwd)) {
				jo.put("pwd", "...");
			}
		} catch (JSONException e) {
			LOG.e(TAG, "put pwd(...) failed(JSONException)", e);
		}
		try {
			if (!TextUtils.isEmpty(uid)) {
				jo.put("uid", uid);
			}
		} catch (JSONException e) {
			LOG.e(TAG, "put uid("+uid+") failed(JSONException)", e);
		}
		try {
			if (!TextUtils.isEmpty(rtkt)) {
				jo.put("rtkt", "...");
			}
		} catch (JSONException e) {
			LOG.e(TAG, "put rtkt(...) failed(JSONException)", e);
		}
		return jo.toString();
	}
	/**
	 * Returns null for an empty string, malformed JSON, or any of the four keys missing, since
	 * getString throws JSONException on a missing key. The masked output of toString carries "..."
	 * in place of pwd and rtkt.
	 */
	public static LoginInfo parse(String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String user = jo.getString("user");
				String pwd = jo.getString("pwd");
				String uid = jo.getString("uid");
				String rtkt = jo.getString("rtkt");
				return new LoginInfo(user, pwd, uid, rtkt);
			}
		} catch (JSONException e) {
			LOG.e(TAG, "[json: ...] parse json failed(JSONException)", e);
		} catch (Throwable e) {
			LOG.e(TAG, "[json: ...] parse json failed(Throwable)", e);
		}
		return null;
	}
}
