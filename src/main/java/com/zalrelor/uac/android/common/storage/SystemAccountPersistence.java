/*
 * Keeps the login as an Android system account of type com.zalrelor.uac. The account name is the
 * user, and the account password is the output of DESEncoder.encB64 with the user name as second
 * argument. The uid, rtkt, sid and a preferred flag are stored as account user data. Saving
 * removes every account of that type before adding the new one, and reads take the first account
 * found. Meta, user-item, user-info and default-login calls only log a warning and return a fixed
 * value.
 */
package com.zalrelor.uac.android.common.storage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.os.Bundle;

import com.zalrelor.uac.android.common.util.DESEncoder;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.TextUtils;

public class SystemAccountPersistence implements Persistence{
	private static final String TAG = "SystemAccountPersistence";
	private static Persistence persistence = null;
	/**
	 * Obtained once in the constructor from the application context; every account operation goes
	 * through it.
	 */
	private AccountManager am = null;
	private static final String COLUMN_UID = "uid";
	private static final String COLUMN_PREFERRED = "preferred";
	private static final String COLUMN_RTKT = "rtkt";
	
	private SystemAccountPersistence(Context context) {
		am = AccountManager.get(context);
	}
	
	/**
	 * Synchronized lazy creation. The context passed on later calls is ignored.
	 */
	public synchronized static  Persistence get(Context context) {
		if (persistence==null) {
			Context appctx = context.getApplicationContext();
			persistence = new SystemAccountPersistence(appctx);
		}
		return persistence;
	}
	@Override
	public LoginInfo getLoginInfo() {
		LoginInfo loginInfo=null;
		try {
			Account[] accounts = am.getAccountsByType("com.zalrelor.uac");
			if (accounts!=null&&accounts.length>0) {
				if (accounts.length>1) {
					LOG.w(TAG, "there're "+accounts.length+" login infos");
				}
				String user = accounts[0].name;
				String password = am.getPassword(accounts[0]);
				password = DESEncoder.decB64(password, user);
				
				String uid = am.getUserData(accounts[0], COLUMN_UID);
				String sid = am.getUserData(accounts[0], "sid");
				String rtkt = am.getUserData(accounts[0], COLUMN_RTKT);
				if (TextUtils.isEmpty(rtkt)) {
					rtkt = sid;
				}
				loginInfo = new LoginInfo(user, password, uid, rtkt);
				LOG.i(TAG, "get login info (" +loginInfo);
			}
		} catch (Throwable e) {
			LOG.e(TAG, "get login info failed(Throwable)", e);
		}
		return loginInfo;
	}

	@Override
	public boolean putLoginInfo(LoginInfo loginInfo) {
		// The result of clearLoginInfo is ignored. Removing existing accounts first matters
		// because addAccountExplicitly returns false for an account that already exists.
		boolean result = true;
		if (loginInfo==null) {
			LOG.e(TAG, "login info is null while saving");
			result = false;
		} else {
			clearLoginInfo();
			result = insertLoginInfo(loginInfo);
		}
		return result;
	}
	
	/**
	 * rtkt is written under both the rtkt and sid keys, so getLoginInfo finds it either way, and
	 * preferred is always "1". Returns false if the account could not be added or anything throws.
	 */
	private boolean insertLoginInfo(LoginInfo loginInfo) {
		boolean result = false;
		try {
			Account account = new Account(loginInfo.getUser(), "com.zalrelor.uac");
			String cipher = DESEncoder.encB64(loginInfo.getPwd(), loginInfo.getUser());
			Bundle bundle = new Bundle();
			bundle.putString(COLUMN_UID, loginInfo.getUid());
			bundle.putString(COLUMN_PREFERRED, "1");
			bundle.putString(COLUMN_RTKT, loginInfo.getRTKT());
			bundle.putString("sid", loginInfo.getRTKT());
			result = am.addAccountExplicitly(account, cipher, bundle);
			if (result) {
				LOG.i(TAG, "[loginInfo:"+loginInfo+"] insert login info ok");
			} else {
				LOG.e(TAG, "[loginInfo:"+loginInfo+"] insert login info failed");
			}
		}
		catch (Exception e){
			LOG.e(TAG, "[loginInfo:"+loginInfo+"insert login info failed(Exception)", e);
		}
		catch (Throwable e) {
			LOG.e(TAG, "[loginInfo:"+loginInfo+"insert login info failed(Throwable)", e);
		} 
		return result;
	}

	@Override
	public boolean clearLoginInfo() {
		boolean result = false;
		try {
			Account[] accounts = am.getAccountsByType("com.zalrelor.uac");
			if (accounts!=null) {
				for (Account account : accounts) {
					AccountManagerFuture<Boolean> future = am.removeAccount(account, null, null);
					future.getResult();
				}
			}
			result = true;
			LOG.i(TAG, "clear login info ok");
		} catch (Throwable e) {
			LOG.e(TAG, "clear login info failed(Throwable)", e);
		}
		return result;
	}
	
	@Override
	public boolean updatePwd(String user, String pwd) {
		boolean result = false;
		try {
			Account account = new Account(user, "com.zalrelor.uac");
			String cipher = DESEncoder.encB64(pwd, user);
			am.setPassword(account, cipher);
			result = true;
			LOG.i(TAG, "[user:"+user+"][pwd:...] update pwd ok");
		} catch (Exception e){
			LOG.e(TAG, "[user:"+user+"][pwd:...] update pwd failed(Exception)", e);
		} catch (Throwable e){
			LOG.e(TAG, "[user:"+user+"][pwd:...] update pwd failed(Throwable)", e);
		}
		return result;
	}

	@Override
	public boolean updateUser(String oldUser, String newUser) {
		boolean result = false;
		LoginInfo loginInfo = getLoginInfo();
		if (loginInfo!=null) {
			loginInfo.setUser(newUser);
			result = putLoginInfo(loginInfo);
		}
		return result;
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

	@Override
	public LoginInfo getDefaultLoginInfo() {
		LOG.w(TAG, "[method:getDefaultLoginInfo] unsupported");
		return null;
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
