/*
 * Wraps account-service operations in calls that return true at once and run the work on Executor.
 * These operations include login, third-party binding, tokens, registration, password and profile
 * changes, and photo upload. Apart from the logo download and photo upload, each task builds a
 * Requester from the shared RequestBuilder and executes it. It then reports an rcode to its
 * listener from a finally block: 0 on success, the server code on rejection, or -1 when an
 * exception escapes. Results that outlive the call, such as login info, cached user info,
 * passwords and the head icon URL, go to the Persistence chosen at creation. When isSSO is set,
 * successful login and logout are also broadcast through the Context.
 */
package com.zalrelor.uac.android.common.ws2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrelor.uac.android.api.ws.RequestBuilder;
import com.zalrelor.uac.android.api.ws.RequestBuilder.Requester;
import com.zalrelor.uac.android.api.ws.SimpleXmlParser;
import com.zalrelor.uac.android.common.storage.LoginInfo;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.Base64;
import com.zalrelor.uac.android.common.util.DataEyeUtils;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.LOG;
import com.zalrelor.uac.android.common.util.SystemUtils;
import com.zalrelor.uac.android.common.ws.HTTPTransporter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginAgent {

	private static final String TAG = "LoginAgent";
	
	/**
	 * When true, login and logout also send broadcasts through the stored Context. It defaults to
	 * false, so nothing is broadcast unless setSSO(true) is called before those calls run.
	 */
	private boolean isSSO = false;
	
	public boolean isSSO() {
		return isSSO;
	}

	public void setSSO(boolean isSSO) {
		this.isSSO = isSSO;
	}

	/**
	 * Storage for login info, cached user info and passwords. createInstance never passes null
	 * here, and loginAgain also falls back to SettingsPersistence when it is null.
	 */
	private Persistence persistence = null;

	/**
	 * One builder shared by every request this agent makes, stamped once in the constructor with
	 * the device id and model so each request built later carries them.
	 */
	private RequestBuilder requestBuilder = null;
	
	/**
	 * Used by sendMessage, which skips sending when it is null, and by isNetworkAvailable.
	 */
	private Context context = null;
	
	/**
	 * Private so instances come from createInstance, which supplies a default Persistence. Device
	 * id and model are set on the builder here, before any request can be built from it.
	 */
	private LoginAgent(Context context, Persistence persistence) {
		this.context = context;
		this.persistence = persistence;
		
		// The device id is read through the application context rather than the context passed in.
		String deviceId = SystemUtils.getDeviceId(context.getApplicationContext());
		String deviceModel = SystemUtils.getDeviceModel();

		requestBuilder = RequestBuilder.createInstance();
		requestBuilder.setDeviceId(deviceId);
		requestBuilder.setDeviceModel(deviceModel);
		
	}
	
	/**
	 * 创建实例，未指定持久化时使用默认的设置持久化
	 */
	public static LoginAgent createInstance(Context context,
			Persistence persistence) {
		// A null argument is replaced by the settings-based persistence for this context, so the
		// agent always starts with a non-null store.
		if (null == persistence) {
			persistence = SettingsPersistence.get(context);
		}
		LoginAgent loginAgent = new LoginAgent(context, persistence);
		return loginAgent;
	}
	
	
	/**
	 * Callback for login and loginAgain. On success rcode is 0 and uid and sessionId are set;
	 * otherwise rcode is the server code or -1 and both stay null.
	 */
	public interface OnLoginListener {
		
		void onLogin(int rcode, String uid, String sessionId);
	}

	/**
	 * Logs in again with the user and password held in persistence. If no login info is stored, no
	 * task is started and the listener is never called. A null or empty appId is sent as an empty
	 * string.
	 */
	public void loginAgain(Context context, String appId, final OnLoginListener tlistener) {
		if(persistence == null){
			persistence = SettingsPersistence.get(context);
		}

		LoginInfo loginInfo = persistence.getLoginInfo();
		if (TextUtils.isEmpty(appId)) {
			appId = "";
		}
		if(loginInfo != null){

			String password = loginInfo.getPwd();
			String pwdMD5 = "";
			// A stored password may already be a hash carrying the MD5: prefix. For example
			// "MD5:abc" sends "abc", while a plain stored password is hashed first, so the server
			// receives a hash either way.
			if(!password.startsWith("MD5:")){
				pwdMD5 = EncryptUtils.getMD5String(password);
			}else{
				pwdMD5 = password.substring("MD5:".length());
			}
			
			final String tuser = loginInfo.getUser();
			final String tpwd = pwdMD5;
			final String tappId = appId;
			
			LOG.i(TAG, "[user:" + tuser + "][pwd:***][appId:" + tappId + "] loginAgain ...");
			
			// The request runs off the caller's thread; this method returns before the listener
			// fires.
			Executor.execute(new Runnable() {
				@Override
				public void run() {
					// Stays -1 if an exception escapes before a code is assigned.
					int rcode = -1;
					String uid = null;
					String sessionId = null;
					
					try {
						Requester requester = requestBuilder.buildLoginRequest(tuser, tpwd, tappId);

						requester.execute();
						
						if (!requester.isOK()) {
							LOG.e(TAG, "[user:" + tuser + "][pwd:***][appId:" + tappId + "] login failed(" + requester.getRcode() + ")");
							rcode = requester.getRcode();
						} else {
							// Fields are read by name from the executed response, so getString is
							// only meaningful after execute.
							uid = requester.getString("UserID");
							sessionId = requester.getString("Session");
							DataEyeUtils.report1Param("com.dataeye.DCAccount","login",String.class,uid);
							
							// Saves the password exactly as it was read, prefix included, so a
							// later loginAgain takes the same branch. A failed write turns a
							// server success into rcode 5004.
							boolean putted = persistence.putLoginInfo(new LoginInfo(tuser, password, uid, sessionId));
							if (putted) {
								rcode = 0;
							} else {
								rcode = 5004;
							}
						}
					} catch (Exception e) {
						LOG.e(TAG, "[user:" + tuser + "][pwd:***][appId:" + tappId
								+ "] login failed(Exception)", e);
					} finally {
						// Runs on success, rejection and exception alike, so a non-null listener
						// hears once per call.
						if (null != tlistener) {
							tlistener.onLogin(rcode, uid, sessionId);
						}
					}
				}
			});
			
		}
		
	}
	
	/**
	 * 登录
	 * 
	 * @param username
	 *            登录名
	 * @param password
	 *            密码
	 * @param appId
	 *            应用id
	 * @param listener
	 *            回调函数
	 * @return 始终为 true
	 */
	public boolean login(String username, String password, String appId, OnLoginListener listener) {
		final String tuser = username;
		final String tpwd = password;
		final String tappId = appId;
		// Only the hash is sent to the server; the plain password tpwd is what persistence keeps
		// for later comparison and relogin.
		final String pwdMD5 = EncryptUtils.getMD5String(password);
		final OnLoginListener tlistener = listener;

		LOG.i(TAG, "[user:" + tuser + "][pwd:***][appId:" + tappId + "] login ...");
		
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String uid = null;
				String sessionId = null;
				
				try {
					// The request is built inside the task, so the builder's device fields are
					// read on the worker thread.
					Requester requester = requestBuilder.buildLoginRequest(tuser, pwdMD5, tappId);
					requester.execute();
					
					if (!requester.isOK()) {
						LOG.e(TAG, "[user:" + tuser + "][pwd:***][appId:" + tappId + "] login failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						uid = requester.getString("UserID");
						sessionId = requester.getString("Session");
						boolean putted = persistence.putLoginInfo(new LoginInfo(tuser, tpwd, uid, sessionId));
						// Marked imported right after the write, whatever putLoginInfo returned.
						persistence.putMetaBoolean("imported", true);
						
						if (putted) {
							rcode = 0;
						} else {
							rcode = 5004;
						}
						
						// Reporting and the SSO broadcast happen only when both the server and the
						// local write succeeded. The broadcast carries Uid and Sid extras.
						if(rcode == 0){
							DataEyeUtils.report1Param("com.dataeye.DCAccount","login",String.class,uid);
							if(isSSO){
								Bundle bundle = new Bundle();
								bundle.putString("Uid", uid);
								bundle.putString("Sid", sessionId);
								sendMessage("com.zalrelor.uac.LOGIN",bundle);
							}
						}
						
					}
				} catch (Exception e) {
					LOG.e(TAG, "[user:" + tuser + "][pwd:***][appId:" + tappId
							+ "] login failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onLogin(rcode, uid, sessionId);
					}
				}

			}
		});
		return true;
	}

	/**
	 * thirdId, uid and srcHash are set only on success; account is set only when rcode is 1186.
	 */
	public interface OnLoginThirdListener {
		
		void onLoginThird(int rcode, String thirdId, String uid, String srcHash, String account);
	}
	
	/**
	 * Sends third-party credentials as given, unhashed, to the endpoint passed explicitly to
	 * execute. Nothing is written to persistence.
	 */
	public boolean loginThird(String appId, String username, String password,
			OnLoginThirdListener listener) {
		final String tappId = appId;
		final String tuser = username;
		final String tpassword = password;
		final OnLoginThirdListener tlistener = listener;
		
		LOG.i(TAG, "[appId:" + appId + "][user:" + tuser + "][password:***] login third ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String thirdId = null;
				String uid = null;
				String srcHash = null;
				String account = null;

				try {
					Requester requester = requestBuilder
							.buildLoginThirdRequest(tappId, tuser,
									tpassword);
					requester.execute("https://usermgr.example/UserManage/usermgrnewprofilter/");

					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "][user:" + tuser + "][password:***] login third failed(" + requester.getRcode() + ")");
						// 1186 is a failure code that still carries a UserID. That value is handed
						// back as account, not uid.
						if(1186 == requester.getRcode()){
							account = requester.getString("UserID");
						}
						rcode = requester.getRcode();
					} else {

						// OwnId becomes thirdId and AccessToken becomes srcHash; account stays
						// null on success.
						thirdId = requester.getString("OwnId");
						uid = requester.getString("UserID");
						srcHash = requester.getString("AccessToken");
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "][user:" + tuser + "][password:***] login third failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onLoginThird(rcode, thirdId, uid, srcHash, account);
					}
				}
			}
		});

		return true;
	}

	/**
	 * thirdId echoes the caller's argument. expiresin is 0 unless the call succeeded.
	 */
	public interface OnBindThirdListener {

		void onBindThird(int rcode, String thirdId, String openId,
				String accessToken, String refreshToken, long expiresin);
	}

	/**
	 * Binds a third-party id to uid through the same explicit endpoint as loginThird. It returns
	 * OpenID, tokens and expiry, none of which are stored locally.
	 */
	public boolean bindThird(String appId, String uid, String thirdId,
			OnBindThirdListener listener) {

		final String tappId = appId;
		final String tuid = uid;
		final String tthirdId = thirdId;
		final OnBindThirdListener tlistener = listener;

		LOG.i(TAG, "[appId:" + appId + "][uid:" + tuid + "][thirdId:" + tthirdId + "] bind third ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;

				String openId = null;
				String accessToken = null;
				String refreshToken = null;
				long expirein = 0;

				try {
					Requester requester = requestBuilder.buildBindThirdRequest(tappId,
							tuid, tthirdId);
					requester.execute("https://usermgr.example/UserManage/usermgrnewprofilter/");

					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "][uid:" + tuid + "][thirdId:" + tthirdId + "] bind third failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {

						openId = requester.getString("OpenID");
						accessToken = requester.getString("AccessToken");
						refreshToken = requester.getString("RefreshToken");
						// Expiresin is parsed with Long.valueOf, so a missing or non-numeric value
						// throws. That leaves rcode at -1, although openId and both tokens were
						// already assigned and still reach the listener.
						String expire = requester.getString("Expiresin");
						expirein = Long.valueOf(expire);
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "][uid:" + tuid + "][thirdId:"
							+ tthirdId + "] bind third failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBindThird(rcode, tthirdId, openId,
								accessToken, refreshToken, expirein);
					}
				}
			}
		});

		return true;
	}

	/**
	 * rcode 0 means the check itself succeeded; binded is true only in that case and only for the
	 * bound answer.
	 */
	public interface OnCheckUserBindedListener {

		void onCheckUserBinded(int rcode, boolean binded);
	}

	/**
	 * Asks whether account is bound, using the explicit endpoint. The answer is taken from the raw
	 * server code rather than isOK.
	 */
	public boolean checkUserBinded(String account,
			OnCheckUserBindedListener listener) {

		final String taccount = account;
		final OnCheckUserBindedListener tlistener = listener;

		LOG.i(TAG, "[account:" + taccount + "] check user binded ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				boolean bind = false;
				try {
					Requester requester = requestBuilder
							.buildCheckUserBindedRequest(taccount);
					requester.execute("https://usermgr.example/UserManage/usermgrnewprofilter/");

					// Server code 0 means not bound and 1101 means bound, and both are reported as
					// rcode 0. Any other code is passed through with binded left false.
					if (requester.getRcode() == 0) {
						rcode = 0;

						bind = false;
					} else if (1101 == requester
							.getRcode()) {
						rcode = 0;

						bind = true;
					} else {
						rcode = requester.getRcode();
					}
				} catch (Exception e) {
					LOG.e(TAG, "[account:" + taccount
							+ "] check user binded failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onCheckUserBinded(rcode, bind);
					}
				}
			}
		});

		return true;
	}

	/**
	 * The account counts as temporary when no login info is stored or the user name starts with
	 * CT. For example "CT123" gives true, "alice" false, and an empty user name false.
	 */
	private boolean isTemporaryAccount(){

		LoginInfo loginInfo = persistence.getLoginInfo();
		if(loginInfo != null){
			String user = loginInfo.getUser();
			if(!TextUtils.isEmpty(user)){ 
				if(user.startsWith("CT"))
					return true;
			}
			return false;
		}

		return true;

	}

	/**
	 * uid is the caller's argument echoed back; rcode 1103 means the password check failed.
	 */
	public interface OnLogoutListener {

		void onLogout(int rcode, String uid);
	}

	/**
	 * Checks the password locally before contacting the server, unless the account is temporary.
	 * The server's logout code is only logged. Local login and user info are cleared and rcode
	 * becomes 0 whenever execute returns without throwing.
	 */
	public boolean logout(String uid, String sessionId, String password, OnLogoutListener listener) {
		final String tuid = uid;
		final String tsessionId = sessionId;
		final String tpassword = password;
		final OnLogoutListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "] logout ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;

				try {
					// Returning here still runs the finally block, so the listener receives 1103
					// and no request is sent.
					if(!isTemporaryAccount() && !validatePassword(tpassword)){
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId	+ "] logout password mismatch");
						rcode=1103;
						return;
					}
					
					
					Requester requester = requestBuilder
							.buildLogoutRequest(tuid, tsessionId);
					requester.execute();

					LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "] logout(" + requester.getRcode() + ")");

					// Clearing comes after execute, so an exception from the request leaves the
					// stored login intact and rcode at -1.
					persistence.clearLoginInfo();
					persistence.removeUserInfo(tuid);
					
					// The logout broadcast carries only the action, no extras.
					if(isSSO){
						sendMessage("com.zalrelor.uac.LOGOUT");
					}
					
					rcode = 0;

					DataEyeUtils.report("com.dataeye.DCAccount", "logout");
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId
							+ "] logout failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onLogout(rcode, tuid);
					}
				}
			}
		});

		return true;
	}
	
/**
 * appInfo is null unless rcode is 0. Its keys are appName, appLogoUrl, appScope and Authorize.
 */
public interface OnAppInfoListener {
		
	 	void onAppInfo(int rcode, String appId, Bundle appInfo);
	}

	/**
	 * 获取应用信息
	 * @param appId 应用id
	 * @param listener 回调函数
	 * @return 始终为 true
	 */
	public boolean getAppInfo(String appId, OnAppInfoListener listener) {
		final String tappId = appId;
		final OnAppInfoListener tlistener = listener;
		
		LOG.i(TAG, "[appId:" + appId + "] get appInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				Bundle appInfo = null;
				
				try {
					Requester requester = requestBuilder.buildGetAppInfoRequest(tappId);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "] get appInfo failed("	+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						// Server field names are renamed to local keys here; Authorize keeps its
						// name.
						appInfo = new Bundle();
						appInfo.putString("appName", requester.getString("Appname"));
						appInfo.putString("appLogoUrl", requester.getString("Appheadimage"));
						appInfo.putString("appScope", requester.getString("Scopecode"));
						appInfo.putString("Authorize", requester.getString("Authorize"));
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "] get appInfo failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onAppInfo(rcode, tappId, appInfo);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * userInfo uses the local key names produced by old2New.
	 */
	public interface OnUserInfoListener {
		
		void onUserInfo(int rcode, String uid, Bundle userInfo);
	}

	/**
	 * Fetches a user's profile and caches it in persistence. When no network is available it
	 * answers from that cache without any request.
	 */
	public boolean getUserInfo(String uid, OnUserInfoListener listener) {
		final String tuid = uid;
		final OnUserInfoListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "] get userInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				Bundle userInfo = null;
					
				try {
					
					// 无网络时使用本地缓存的用户信息
					if(!isNetworkAvailable()){
						// The early return still runs the finally block, so the listener gets
						// rcode 0 with the cached bundle and no server call is made.
						userInfo = persistence.getUserInfo(tuid);
						
						rcode = 0;
						return;
					}
					
					Requester requester = requestBuilder.buildGetUserInfoRequest(tuid);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "] get userInfo failed("	+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						// The whole Body element is parsed from the raw response rather than read
						// field by field, so every profile field present can be mapped.
						SimpleXmlParser responseXml = new SimpleXmlParser(requester.getResponse());
						Bundle body = responseXml.getBundle("Body");
						
						userInfo = old2New(body);
						
						// The cache is refreshed only after a successful fetch; this is what the
						// offline branch reads later.
						persistence.putUserInfo(tuid, userInfo);
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "] get userInfo failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onUserInfo(rcode, tuid, userInfo);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Shared by changePassword and changeUserInfo; it carries only the rcode.
	 */
	public interface OnChangeListener {
		
		void onChanged(int rcode);
	}
	
	/**
	 * Both passwords are hashed on the caller's thread before the task starts. Only after the
	 * server accepts the change is the plain new password written to persistence, keyed by
	 * account.
	 */
	public boolean changePassword(String account, final String uId, String sid, String oldPassord, String newPassword, OnChangeListener listener) {
		final String taccount = account;
		final String tuId = uId;
		final String tsid = sid;
		final String tnewPassword = newPassword;
		final String oldPwdMD5 = EncryptUtils.getMD5String(oldPassord);
		final String newPwdMD5 = EncryptUtils.getMD5String(newPassword);
		final OnChangeListener tlistener = listener;
		
		LOG.i(TAG, "[uId:" + tuId + "][oldPwd:***][newPwd:***] get userInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildChangePasswordRequest(tuId, tsid, oldPwdMD5, newPwdMD5);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[uId:" + tuId + "][oldPwd:***][newPwd:***] change password failed("	+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						persistence.updatePwd(taccount, tnewPassword);
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[account:" + taccount + "][oldPwd:***][newPwd:***] change password failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onChanged(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Sends only value and modifyType to the server. On success the caller's whole userInfo bundle
	 * replaces the cached entry for uid, so the cache then holds the caller's bundle rather than a
	 * server reply.
	 */
	public boolean changeUserInfo(String uid, String sid, final Bundle userInfo, String value, int modifyType, OnChangeListener listener) {
		final String tuid = uid;
		final String tsid = sid;
		final String tvalue = value;
		final int tmodifyType = modifyType;
		final Bundle tuserInfo = userInfo;
		final OnChangeListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "][sid:" + tsid + "] change userInfo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildChangeUserInfoRequest(tuid, tsid, tvalue, tmodifyType);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sid:" + tsid	+ "] change password failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						persistence.putUserInfo(tuid, tuserInfo);
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sid:" + tsid
							+ "] change password failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onChanged(rcode);
					}
				}
			}
		});

		return true;
	}
	
	public interface OnDevicesAssociatedListener {
		
		void onDevicesAssociated(int rcode, List<Bundle> devices);
	}
	
/**
 * Echoes the arguments back with the server's rcode; there is no other result.
 */
public interface OnCheckAppAuthedListener {
		
		void onCheckAppAuthed(int rcode, String uid, String appid, String scope);
	}

	/**
	 * Asks whether app appId is authorized for uid with scope. Only the rcode carries the answer,
	 * and nothing is stored.
	 */
	public boolean checkAppAuthed(String uid, String appId, String scope, OnCheckAppAuthedListener listener) {
		final String tuid = uid;
		final String tappId = appId;
		final String tscope = scope;
		final OnCheckAppAuthedListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "][appId:" + tappId + "][scope:" + scope + "] check app authed ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildCheckAuthRequest(tuid, tappId, tscope);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][appId:" + tappId + "][tscope:" + tscope + "] check app auth failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][appId:" + tappId
							+ "][tscope:" + tscope + "] check app auth failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onCheckAppAuthed(rcode, tuid, tappId, tscope);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * On success openId is the caller's uid and thirdId comes from OwnId. Otherwise the token
	 * fields stay null and expiresin stays 0.
	 */
	public interface OnTokenListener {
		
		void onToken(int rcode, String appId, String openId, String thirdId, String token, String refreshToken, long expiresin);
	}
	
	/**
	 * Chooses the flow by app id. Numeric ids below 1020000 get a token in one request; all
	 * others, including non-numeric ids, take the two-step auth code flow.
	 */
	public boolean getToken(String uid, String sid, String appId, String appKey, String scope, OnTokenListener listener) {
		if(isInternalApp(appId)){
			return getTokenDirectly(uid, sid, appId, appKey, scope, listener);
		}else{
			return getTokenThird(uid, sid, appId, appKey, scope, listener);
		}
	}
	
	/**
	 * authCode is null unless rcode is 0.
	 */
	public interface OnAuthCodeListener {
		
		void onAuthCode(int rcode, String authCode);
	}

	/**
	 * Builds the same request-token call used as the first step of getTokenThird, but with a null
	 * app key. It returns the Authcode itself instead of exchanging it.
	 */
	public boolean getAuthCode(String uid, String sid, String appId, String scope, OnAuthCodeListener listener) {
		final String tuid = uid;
		final String tsessionId = sid;
		final String tappId = appId;
		final String tscope = scope;
		final OnAuthCodeListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][scope:" + tscope + "] get auth code ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String authToken = null;
				
				try {
					Requester requester = requestBuilder.buildRequestTokenRequest(tuid, tsessionId, tappId, null, tscope);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][scope:" + tscope + "] request auth code failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						authToken = requester.getString("Authcode");
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][scope:" + tscope + "] auth code failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onAuthCode(rcode, authToken);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * For example "1019999" gives true and "1020000" gives false. "abc" or null makes parseInt
	 * throw, which is caught and gives false.
	 */
	private boolean isInternalApp(String appId){
		try {
			int id = Integer.parseInt(appId);
			if(id < 1020000){
				return true;
			}else{
				return false;
			}
			
		} catch (Exception e) {
			
		}
		return false;
	}
	
	/**
	 * First requests an Authcode, then exchanges it in a second request for the access token. A
	 * failure at either step reports that step's rcode and skips the rest.
	 */
	private boolean getTokenThird(String uid, String sessionId, String appId, String appKey, String scope, OnTokenListener listener) {
		final String tuid = uid;
		final String tsessionId = sessionId;
		final String tappId = appId;
		final String tappKey = appKey;
		final String tscope = scope;
		final OnTokenListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + appId + "][appKey:" + appKey + "][scope:" + scope + "] get token third ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String token = null;
				String refreshToken = null;
				long expiresin = 0;
				
				String openId = null;
				String thirdId = null;
				
				try {
					Requester requester = requestBuilder.buildRequestTokenRequest(tuid, tsessionId, tappId, tappKey, tscope);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][appKey:"+ tappKey +"][scope:" + tscope + "] request token third failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						String authToken = requester.getString("Authcode");
						// The second request replaces the variable, so the getString calls below
						// read the exchange response, not the first one.
						requester = requestBuilder.buildAccessTokenRequest(tuid, tsessionId, tappId, tappKey, tscope, authToken);
						requester.execute();
						if (!requester.isOK()) {
							LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][appKey:"+ tappKey +"][scope:" + tscope + "] access token third failed(" + requester.getRcode() + ")");
							rcode = requester.getRcode();
						} else {
							
							token = requester.getString("AccessToken");
							refreshToken = requester.getString("RefreshToken");
							String expire = requester.getString("Expiresin");
							thirdId = requester.getString("OwnId");
							// As in bindThird, a missing or non-numeric Expiresin throws here and
							// leaves rcode at -1.
							expiresin = Long.valueOf(expire);
							openId = tuid;
							rcode = 0;
						}
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][appKey:"+ tappKey +"][scope:" + tscope + "] get token third failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onToken(rcode, tappId, openId, thirdId, token, refreshToken, expiresin);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Single-request path for internal app ids. It fills the same listener fields as
	 * getTokenThird, with openId again set to the caller's uid.
	 */
	private boolean getTokenDirectly(String uid, String sessionId, String appId, String appKey, String scope, OnTokenListener listener) {
		final String tuid = uid;
		final String tsessionId = sessionId;
		final String tappId = appId;
		final String tappKey = appKey;
		final String tscope = scope;
		final OnTokenListener tlistener = listener;
		
		LOG.i(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + appId + "][appKey:" + appKey + "][scope:" + scope + "] get token directly ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
				String token = null;
				String refreshToken = null;
				long expiresin = 0;
				
				String openId = null;
				String thirdId = null;
				
				try {
					Requester requester = requestBuilder.buildRequestTokenDirectlyRequest(tuid, tsessionId, tappId, tappKey, tscope);
					requester.execute();
					
					if (!requester.isOK()) {
						LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][appKey:"+ tappKey +"][scope:" + tscope + "] request token directly failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						token = requester.getString("AccessToken");
						refreshToken = requester.getString("RefreshToken");
						String expire = requester.getString("Expiresin");
						thirdId = requester.getString("OwnId");
						expiresin = Long.valueOf(expire);
						openId = tuid;
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "][sessionId:" + tsessionId + "][appId:" + tappId + "][appKey:"+ tappKey +"][scope:" + tscope + "] request token directly failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onToken(rcode, tappId, openId, thirdId, token, refreshToken, expiresin);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Shared by requestAuthCode and requestFindPwdAuthCode; it carries only the rcode.
	 */
	public interface OnRequestAuthCodeListener {
		
		void onRequestAuthCode(int rcode);
	}
	
	/**
	 * Asks the server to issue an auth code for username. Only the rcode comes back and nothing is
	 * stored locally.
	 */
	public boolean requestAuthCode(String username, OnRequestAuthCodeListener listener) {
		final String tusername = username;
		final OnRequestAuthCodeListener tlistener = listener;
		
		LOG.i(TAG, "[username:" + username + "] request authCode ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildRequestAuthCodeRequest(tusername);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[username:" + tusername + "] request authCode failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[username:" + tusername + "] request authCode failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onRequestAuthCode(rcode);
					}
				}
			}
		});

		return true;
	}
	
/**
 * Same flow as requestAuthCode, but built with the find-password request.
 */
public boolean requestFindPwdAuthCode(String username, OnRequestAuthCodeListener listener) {
		final String tusername = username;
		final OnRequestAuthCodeListener tlistener = listener;
		
		LOG.i(TAG, "[username:" + username + "] request findpwd authCode ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildFindPwdAuthCodeRequest(tusername);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[username:" + tusername + "] request findpwd authCode failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[username:" + tusername + "] request findpwd authCode failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onRequestAuthCode(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * rcode is 0 when the server accepted the code, otherwise the server code or -1.
	 */
	public interface OnValidateAuthCodeListener {
		
		void onValidateAuthCode(int rcode);
	}
	
	/**
	 * Sends username and authCode for checking. Only the rcode comes back and nothing is stored
	 * locally.
	 */
	public boolean validateAuthCode(String username, String authCode, OnValidateAuthCodeListener listener) {
		final String tusername = username;
		final String tauthCode = authCode;
		final OnValidateAuthCodeListener tlistener = listener;
		
		LOG.i(TAG, "[username:" + tusername + "][tauthCode:" + tauthCode + "] validate auth code ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildValidateAuthCodeRequest(tusername, tauthCode);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[username:" + tusername + "][authCode:" + tauthCode + "] validate token failed("	+ requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[username:" + tusername	+ "][authCode:" + tauthCode + "] validate token failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onValidateAuthCode(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * register passes back the user and the hashed password, even on failure. registerLightly
	 * passes the server-assigned NickName and Password, both null unless rcode is 0.
	 */
	public interface OnRegisterListener {
		
		void onRegister(int rcode, String user, String pwd);
	}
	
	/**
	 * The password is hashed on the caller's thread, and only the hash is sent to the server or
	 * handed to the listener. No login info is stored here.
	 */
	public boolean register(String appId, String user, String pwd, String authCode, OnRegisterListener listener) {
		final String tappId = appId;
		final String tuser = user;
		final String pwdMD5 = EncryptUtils.getMD5String(pwd);
		final String tauthCode = authCode;
		final OnRegisterListener tlistener = listener;
		
		LOG.i(TAG, "[tappId:" + tappId + "][user:" + tuser + "][pwd:***][tauthCode:" + tauthCode + "] register ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildRegisterRequest(tappId, tuser, pwdMD5);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][user:" + tuser + "][pwd:***] register failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][user:" + tuser + "][pwd:***] register failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onRegister(rcode, tuser, pwdMD5);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Asks the server to create an account from the app id alone, returning the generated name and
	 * password.
	 */
	public boolean registerLightly(String appId, OnRegisterListener listener) {
		final String tappId = appId;
		final OnRegisterListener tlistener = listener;
		
		LOG.i(TAG, "[appId:" + appId + "] register lightly ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				String user = null;
				String pwd = null;
				
				try {
					Requester requester = requestBuilder.buildLightRegisterRequest(tappId);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[appId:" + tappId + "] register lightly failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						user = requester.getString("NickName");
						// Whatever Password the server returns goes to the listener unchanged; no
						// hashing or storing happens here.
						pwd = requester.getString("Password");
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[appId:" + tappId + "] register lightly failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onRegister(rcode, user, pwd);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Shared by the phone and email bind calls; it carries only the rcode.
	 */
	public interface OnBindListener {
		
		void onBind(int rcode);
	}
	
	/**
	 * Sends a bind request for phoneNo on behalf of uid and sid, reporting only the rcode.
	 */
	public boolean bindPhoneNoRequestAuthCode(String appId, String uid, String sid, String phoneNo, OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String tsid = sid;
		final String tphoneNo = phoneNo;
		final OnBindListener tlistener = listener;
		
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid + "][phoneNo:" + tphoneNo + "] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildBindPhoneNoRequestAuthCodeRequest(tappId, tuid, tsid, tphoneNo);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid + "][phoneNo:" + tphoneNo + "] bind failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid + "][phoneNo:" + tphoneNo + "] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * Sends phoneNo together with authCode for uid and sid, reporting only the rcode.
	 */
	public boolean bindPhoneNoValidateAuthCode(String appId, String uid, String sid, String phoneNo, String authCode, OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String tsid = sid;
		final String tphoneNo = phoneNo;
		final String tauthCode = authCode;
		final OnBindListener tlistener = listener;
		
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid + "][phoneNo:" + tphoneNo + "][authCode:" + tauthCode + "] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildBindPhoneNoValidateAuthCodeRequest(tappId, tuid, tsid, tphoneNo, tauthCode);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid + "][phoneNo:" + tphoneNo + "][authCode:" + tauthCode + "] bind failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][sid:" + tsid + "][phoneNo:" + tphoneNo + "][authCode:" + tauthCode + "] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * The password is hashed before the task starts. tempUser goes to the request unchanged, and
	 * nothing is stored locally on success.
	 */
	public boolean bindPhoneNo(String appId, String uid, final String tempUser, String phoneNo, String password, OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String pwdMD5 = EncryptUtils.getMD5String(password);
		final String tphoneNo = phoneNo;
		final OnBindListener tlistener = listener;
		
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][phoneNo:" + tphoneNo + "][pwd:***] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildBindPhoneNoRequest(tappId, tuid, tempUser, tphoneNo, pwdMD5);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][phoneNo:" + tphoneNo + "][pwd:***] bind failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][phoneNo:" + tphoneNo + "][pwd:***] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * rebind is forwarded as given and the password is hashed first. Nothing is stored locally on
	 * success.
	 */
	public boolean bindEmail(String appId, String uid, String email, boolean rebind, String password, OnBindListener listener) {
		final String tappId = appId;
		final String tuid = uid;
		final String pwdMD5 = EncryptUtils.getMD5String(password);
		final String temail = email;
		final OnBindListener tlistener = listener;
		final boolean trebind = rebind;
		
		LOG.i(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][email:" + temail + "][pwd:***] bind phone no ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildBindEmailRequest(tappId, tuid, temail, trebind, pwdMD5);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][email:" + temail + "][rebind:" + trebind + "][pwd:***] bind failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						rcode = 0;

					}
				} catch (Exception e) {
					LOG.e(TAG, "[tappId:" + tappId + "][uid:" + tuid + "][email:" + temail + "][rebind:" + trebind + "][pwd:***] bind failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onBind(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * rcode is 0 only when the server accepted the reset.
	 */
	public interface OnResetPwdListener {
		
		void onResetPwd(int rcode);
	}
	
	/**
	 * Sends the hash together with the auth code. On success persistence stores the plain new
	 * password for user, in the same way as changePassword.
	 */
	public boolean resetPassword(String user, String pwd, String authCode, OnResetPwdListener listener) {
		final String tuser = user;
		final String tpwd = pwd;
		final String pwdMD5 = EncryptUtils.getMD5String(pwd);
		final String tauthCode = authCode;
		final OnResetPwdListener tlistener = listener;
		
		LOG.i(TAG, "[user:" + tuser + "][pwd:***][tauthCode:" + tauthCode + "] reset pwd ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				try {
					Requester requester = requestBuilder.buildResetPwdRequest(tuser, pwdMD5, tauthCode);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[user:" + tuser + "][pwd:***] reset pwd failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						
						persistence.updatePwd(tuser, tpwd);
						
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[user:" + tuser + "][pwd:***] reset pwd failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onResetPwd(rcode);
					}
				}
			}
		});

		return true;
	}
	
	/**
	 * response holds the new icon URL on success and is empty otherwise.
	 */
	public interface OnModifyPhotoListener {
		
		void onModifyPhoto(int rcode, String response);
	}
	
	/**
	 * On success the IconUrl from the response is cached under the headIconUrl key of the user's
	 * info and passed to the listener. On failure the listener gets an empty string.
	 */
	public boolean doModifyPhoto(final String user, String uid, String sid, String photoId, OnModifyPhotoListener listener) {
		final String tuser = user;
		final String tuid = uid;
		final String tsid = sid;
		final String tphotoId = photoId;
		final OnModifyPhotoListener tlistener = listener;
		
		LOG.i(TAG, "[user:" + tuser + "][uid:" + uid + "][sid:" + sid + "][photoId:" + photoId + "] doModifyPhoto...");
		
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				int rcode = -1;
					
				String response = "";
				
				try {
					Requester requester = requestBuilder.buildModifyPhotoRequest(tuid, tsid, tphotoId);
					requester.execute();

					if (!requester.isOK()) {
						LOG.e(TAG, "[user:" + tuser + "][uid:" + tuid + "][sid:" + tsid + "][photoId:" + tphotoId + "] modify photo failed(" + requester.getRcode() + ")");
						rcode = requester.getRcode();
					} else {
						response = requester.getResponse();
						// This second read replaces the raw response, so the listener receives
						// only the URL.
						response = requester.getString("IconUrl");
						
						persistence.putUserItem(tuid, "headIconUrl", response);
						
						rcode = 0;
					}
				} catch (Exception e) {
					LOG.e(TAG, "[user:" + tuser + "][uid:" + tuid + "][sid:" + tsid + "][photoId:" + tphotoId + "] reset pwd failed(Exception)", e);
				} finally {
					if (null != tlistener) {
						tlistener.onModifyPhoto(rcode, response);
					}
				}
			}
		});

		return true;
	}

	/**
	 * Receives the download rcode and bytes; content is null when an exception is caught here.
	 */
	public interface OnLogoListener {
		
		void onLogo(int rcode, byte[] content);
	}
	
	/**
	 * Downloads raw bytes from logoUrl without a Requester. The transporter's own rcode and
	 * content go straight to the listener; an exception thrown while starting the download reports
	 * -1 with null.
	 */
	public boolean getLogo(String logoUrl, OnLogoListener listener) {
		final String tlogoUrl = logoUrl;
		final OnLogoListener tlistener = listener;
		
		LOG.i(TAG, "[logoUrl:" + logoUrl + "] get logo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					HTTPTransporter transporter = HTTPTransporter.createTransporter();
					transporter.download(tlogoUrl, new HTTPTransporter.OnDownloadListener() {
						@Override
						public void onDownload(int rcode, byte[] content) {
							tlistener.onLogo(rcode, content);
						}
					}, null);
					
				} catch (Exception e) {
					LOG.e(TAG, "[logoUrl:" + tlogoUrl + "] get logo failed(Exception)", e);
					tlistener.onLogo(-1, null);
				}
			}
		});

		return true;
	}
	
	public interface OnUploadListener {
		void onUpload(int rcode, String response);
	}
	
	/**
	 * Reads the whole file into memory and uploads it in one request, with sid and uid sent as
	 * query parameters. Results reach listener from the transporter; an exception while reading or
	 * sending reports -1 with null.
	 */
	public boolean uploadPhoto(String uid, String sid, final String path, final HTTPTransporter.OnRequestListener listener){
		final String turl = "https://file.example/rest/2.0/upload/headimg?method=upload&access_token=" + sid + "&uid="
				+ uid + "&channel=uac";
		final String prefix = "[uid:" + uid + "] [sid:" + sid + "] [filePath:" + path + "]";
		final String tuid = uid;
		final String tsid = sid;
		LOG.i(TAG, prefix + " upload photo ...");
		Executor.execute(new Runnable() {
			@Override
			public void run() {
				RandomAccessFile raf = null;
				try {
					File file = new File(path);
					// The buffer size comes from the file length cast to int, and readFully then
					// fills exactly that many bytes.
					int len = (int)file.length();
					raf = new RandomAccessFile(file, "r");
					byte[] barr = new byte[len];
					raf.readFully(barr);
					raf.close();
			
					// Header map handed to the transporter along with the bytes.
					Map<String, String> mapRequest = new HashMap<String, String>();
					mapRequest.put("Accept-Encoding", "deflate");
					// The file name is sent Base64-encoded through getFileName, so non-ASCII names
					// survive in the header.
					mapRequest.put("Content-Disposition", "attachment, filename=\""+getFileName(file.getName())+"\"");
					// The range covers the whole file. For example a 2048-byte file gives bytes
					// 0-2047/2048.
					mapRequest.put("Content-Range", "bytes 0-"+(file.length()-1)+"/"+file.length());//(byte_start-byte_end/file_size)
					mapRequest.put("Content-Type", "application/octet-stream");
					mapRequest.put("Charset", "UTF-8");
					// The current time in milliseconds, as text, is sent as the session id header.
					mapRequest.put("Session-ID", System.currentTimeMillis()+"");
					
					HTTPTransporter transporter = HTTPTransporter.createTransporter();
					transporter.upload(turl, barr, mapRequest, listener);
				} catch (Exception e) {
					LOG.e(TAG, "[uid:" + tuid + "] [sid:" + tsid + "] get logo failed(Exception)", e);
					listener.onRequest(-1, null);
				}finally{
					// Closes the file when an exception is thrown before the close inside the try.
					if(raf != null){
						try {
							raf.close();
						} catch (IOException e) {
							LOG.e(TAG, prefix + "close file failed(Throwable)", e);
						}
					}
				}
			}
		});
		return true;
	}
	
	/**
	 * Base64-encodes the UTF-8 bytes of the name and trims the text. It returns an empty string if
	 * encoding throws.
	 */
	private String getFileName(String fileName) {
		String fp = "";
		try {
			byte[] encodebase64 = Base64.encodeBase64(fileName.getBytes("UTF-8")); 
			fp = new String(encodebase64,"UTF-8");			
		} catch (UnsupportedEncodingException e) {
			LOG.e(TAG, "file name base64 error!"+e.getMessage());
		}
		return fp.trim();
	}
	
	/**
	 * Broadcasts an intent carrying only an action. It does nothing when context is null.
	 */
	private void sendMessage(String action) {
		if (context != null) {
			Intent i = new Intent();
			i.setAction(action);
			context.sendBroadcast(i);
		}
	}
	
	/**
	 * Same as the action-only version, but attaches bundle as extras; login uses it for the Uid
	 * and Sid broadcast.
	 */
	private void sendMessage(String action, Bundle bundle) {
		if (context != null) {
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
		}
	}
	
	/**
	 * Maps server profile field names to local keys, copying only the keys present. For example a
	 * Body holding NickName and Sex yields nickname and sex and nothing else.
	 */
	private Bundle old2New(Bundle oldBunle){
		Bundle newBundle = new Bundle();
		if(oldBunle.containsKey("NickName"))newBundle.putString("nickname", oldBunle.getString("NickName"));
		if(oldBunle.containsKey("IconUrl"))newBundle.putString("headIconUrl", oldBunle.getString("IconUrl"));
		if(oldBunle.containsKey("Name"))newBundle.putString("name", oldBunle.getString("Name"));
		if(oldBunle.containsKey("BindPhoneNum"))newBundle.putString("phoneBinded", oldBunle.getString("BindPhoneNum"));
		if(oldBunle.containsKey("BindEmail"))newBundle.putString("emailBinded", oldBunle.getString("BindEmail"));
		if(oldBunle.containsKey("CompanyName"))newBundle.putString("company", oldBunle.getString("CompanyName"));
		if(oldBunle.containsKey("Sex"))newBundle.putString("sex", oldBunle.getString("Sex"));
		if(oldBunle.containsKey("UserName"))newBundle.putString("username", oldBunle.getString("UserName"));
		if(oldBunle.containsKey("BirthDay"))newBundle.putString("birthday", oldBunle.getString("BirthDay"));
		
		return newBundle;
	}
	
	private Bundle new2Old(Bundle newBundle){
		Bundle oldBundle = new Bundle();
		if(newBundle.containsKey("nickname"))oldBundle.putString("NickName", newBundle.getString("nickname"));
		if(newBundle.containsKey("headIconUrl"))oldBundle.putString("IconUrl", newBundle.getString("headIconUrl"));
		if(newBundle.containsKey("name"))oldBundle.putString("Name", newBundle.getString("name"));
		if(newBundle.containsKey("phoneBinded"))oldBundle.putString("BindPhoneNum", newBundle.getString("phoneBinded"));
		if(newBundle.containsKey("emailBinded"))oldBundle.putString("BindEmail", newBundle.getString("emailBinded"));
		if(newBundle.containsKey("company"))oldBundle.putString("CompanyName", newBundle.getString("company"));
		if(newBundle.containsKey("sex"))oldBundle.putString("Sex", newBundle.getString("sex"));
		if(newBundle.containsKey("username"))oldBundle.putString("UserName", newBundle.getString("username"));
		if(newBundle.containsKey("birthday"))oldBundle.putString("BirthDay", newBundle.getString("birthday"));
		
		return oldBundle;
	}
	
	/**
	 * Reports true only when an active network exists and says it is available. getUserInfo uses
	 * this to choose between the cache and the server.
	 */
	public boolean isNetworkAvailable() {
        // 获取连接管理器;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
        	// 获取网络管理器的活动网络信息;
        	NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        	//判断网络是否可用;
        	if (networkInfo != null && networkInfo.isAvailable()) {
        		//网络可用;
        		return true;
        	}
        }
        //网络不可用;
        return false;
    }
	
	/**
	 * Compares against the stored password in the form it was saved. If the stored value has the
	 * MD5: prefix, it is matched against the prefix plus the hash of the given password; otherwise
	 * the plain strings are compared. With no stored login info or an empty stored password, the
	 * check passes.
	 */
	private boolean validatePassword(String password) {
		boolean passed = true;
		LoginInfo loginInfo = persistence.getLoginInfo();
		if (loginInfo != null) {
			String pwd = loginInfo.getPwd();
			if (!TextUtils.isEmpty(pwd)) {
				if (pwd.startsWith("MD5:")) {
					String md5 = "MD5:" + EncryptUtils.getMD5String(password);
					passed = pwd.equals(md5);
				} else {
					passed = pwd.equals(password);
				}
			}
		}
		return passed;
	}
	
}
