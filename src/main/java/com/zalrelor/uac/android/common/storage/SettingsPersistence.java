/*
 * Keeps the single current login as one JSON string in settings under KEY_LOGIN, read and written
 * through SettingsUtils with the application context. Every write of a login goes through toJson,
 * which passes the password to DESEncoder.encB64 with the user name as second argument. Every read
 * goes through fromJson, which undoes this with decB64. Clearing writes an empty string, which
 * fromJson turns back into null. Meta-boolean, user-item and user-info calls are not supported:
 * they log a warning and return the default, true or null.
 */
package com.zalrelor.uac.android.common.storage;

import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.KVUtils;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SettingsUtils;
import com.zalrelor.uac.android.common.util.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPersistence implements Persistence {
		
	private static final String TAG = "SettingsPersistence";
	/**
	 * Single process-wide instance, created lazily by get, which stores the application context
	 * rather than the caller's context.
	 */
	private static Persistence persistence = null;
	private Context context = null;
	
	private static final String KEY_LOGIN = "persit.zalrelor.login";

	private static final String COLUMN_USER = "user";
	private static final String COLUMN_PWD = "pwd";
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_RTKT = "rtkt";
	private SettingsPersistence(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * Synchronized so that two first calls cannot build two instances. Later calls ignore their
	 * context argument and return the first instance.
	 */
	public synchronized static  Persistence get(Context context) {
		if (persistence==null) {
			Context appctx = context.getApplicationContext();
			persistence = new SettingsPersistence(appctx);
		}
		return persistence;
	}
	
	@Override
	public LoginInfo getLoginInfo() {
		LoginInfo loginfo = null;
		try {
			String json = SettingsUtils.getString(context, KEY_LOGIN, "");
			loginfo = fromJson(json);
			LOG.i(TAG, "get login info (" +loginfo +")");
		} catch (Throwable e) {
			LOG.e(TAG, "get login info failed(Throwable)", e);
		}
		return loginfo;
	}

	@Override
	public boolean putLoginInfo(LoginInfo loginInfo) {
		boolean result = true;
		if (loginInfo==null) {
			LOG.e(TAG, "put login info failed(illegal paramter)");
			result = false;
		} else {
			result = clearLoginInfo() && insertLoginInfo(loginInfo);
		}
		return result;
	}
	
	private boolean insertLoginInfo(LoginInfo loginfo) {
		boolean result = false;
		try {
			result = SettingsUtils.putString(context, KEY_LOGIN, toJson(loginfo));
			if (result) {
				LOG.i(TAG, "[loginInfo:"+loginfo+"] insert login info ok");
			} else {
				LOG.e(TAG, "[loginInfo:"+loginfo+"] insert login info failed");
			}
		} catch (Throwable e) {
			LOG.e(TAG, "[user:"+loginfo.getUser()+"insert login info failed(Throwable)", e);
		}
		return result;
	}

	@Override
	public boolean clearLoginInfo() {
		try {
			SettingsUtils.putString(context, KEY_LOGIN, "");
			LOG.i(TAG, "clear login info ok");
		} catch (Throwable e) {
			LOG.e(TAG, "clear login info failed(Throwable)", e);
		}
		return true;
	}

	@Override
	public boolean updatePwd(String user, String pwd) {
		boolean result = false;
		try {
			String json = SettingsUtils.getString(context, KEY_LOGIN, "");
			LoginInfo loginfo = fromJson(json);
			loginfo.setPwd(pwd);
			result = SettingsUtils.putString(context, KEY_LOGIN, toJson(loginfo));
			if (result) {
				LOG.i(TAG, "[user:"+user+"][pwd:...] update pwd ok");
			} else {
				LOG.e(TAG, "[user:"+user+"][pwd:...] update pwd failed");
			}
		} catch (Throwable e){
			LOG.e(TAG, "[user:"+user+"][pwd:...] update pwd failed(Throwable)", e);
		}
		return result;
	}
	
	@Override
	public boolean updateUser(String oldUser, String newUser) {
		boolean result = false;
		try {
			String json = SettingsUtils.getString(context, KEY_LOGIN, "");
			LoginInfo loginfo = fromJson(json);
			loginfo.setUser(newUser);
			result = SettingsUtils.putString(context, KEY_LOGIN, toJson(loginfo));
			if (result) {
				LOG.i(TAG, "[oldUser:"+oldUser+"][newUser:"+newUser+"] update user ok");
			} else {
				LOG.e(TAG, "[oldUser:"+oldUser+"][newUser:"+newUser+"] update user failed");
			}
		} catch (Throwable e){
			LOG.e(TAG, "[oldUser:"+oldUser+"][newUser:"+newUser+"] update user failed(Throwable)", e);
		}
		return result;
	}
	
	/**
	 * Reverses toJson: the pwd value goes through decB64 with the stored user name as second
	 * argument. Empty input, including the empty string that clearLoginInfo writes, gives null, as
	 * does any missing key.
	 */
	private LoginInfo fromJson(String json) {
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject jo = new JSONObject(json);
				String user = jo.getString(COLUMN_USER);
				String cipher = jo.getString(COLUMN_PWD);
				String password = DESEncoder.decB64(cipher, user);
				String uid = jo.getString(COLUMN_UID);
				String rtkt = jo.getString(COLUMN_RTKT);
				
				return new LoginInfo(user, password, uid, rtkt);
			}
		} catch (JSONException e) {
			LOG.e(TAG, "[json: ...] from json failed(JSONException)", e);
		} catch (Throwable e) {
			LOG.e(TAG, "[json: ...] from json failed(Throwable)", e);
		}
		return null;
	}
	
	/**
	 * Returns null when loginfo is null or when building the object throws. Otherwise returns all
	 * four columns, with pwd already passed through encB64.
	 */
	private String toJson(LoginInfo loginfo) {
		String s=null;
		if (loginfo==null) {
			LOG.e(TAG, "to json failed(illegal paramter)");
		} else {
			String user = loginfo.getUser();
			try {
				JSONObject jo = new JSONObject();
				KVUtils.put(jo, COLUMN_USER, user);
				KVUtils.put(jo, COLUMN_PWD, DESEncoder.encB64(loginfo.getPwd(), user));
				KVUtils.put(jo, COLUMN_UID, loginfo.getUid());
				KVUtils.put(jo, COLUMN_RTKT, loginfo.getRTKT());
				s = jo.toString();
			} catch (JSONException e) {
				LOG.e(TAG, "[user: "+user+"] to json failed(JSONException)", e);
			} catch (Throwable e) {
				LOG.e(TAG, "[user: "+user+"] to json failed(Throwable)", e);
			}
		}
		return s;
	}

	@Override
	public boolean getMetaBoolean(String name, boolean defaultValue) {
		LOG.w(TAG, "[method:getMetaBoolean] unsupported");
		return defaultValue;
	}

	@Override
	public boolean putMetaBoolean(String name, boolean value) {
		LOG.w(TAG, "[method:putMetaBoolean] unsupported");
		return true;
	}

	@Override
	public boolean removeMetaBoolean(String name) {
		LOG.w(TAG, "[method:removeMetaBoolean] unsupported");
		return true;
	}

	/**
	 * Only one login is kept in settings, so the default login is simply the stored one.
	 */
	@Override
	public LoginInfo getDefaultLoginInfo() {
		return getLoginInfo();
	}

	@Override
	public String getUserItem(String uid, String name) {
		LOG.w(TAG, "[method:getUserItem] unsupported");
		return null;
	}

	@Override
	public boolean putUserItem(String uid, String name, String value) {
		LOG.w(TAG, "[method:putUserItem] unsupported");
		return true;
	}

	@Override
	public boolean removeUserItem(String uid, String name) {
		LOG.w(TAG, "[method:removeUserItem] unsupported");
		return true;
	}

	@Override
	public Bundle getUserInfo(String uid) {
		LOG.w(TAG, "[method:getUserInfo] unsupported");
		return null;
	}

	@Override
	public boolean putUserInfo(String uid, Bundle userInfo) {
		LOG.w(TAG, "[method:putUserInfo] unsupported");
		return true;
	}

	@Override
	public boolean removeUserInfo(String uid) {
		LOG.w(TAG, "[method:removeUserInfo] unsupported");
		return true;
	}

}
