/*
 * Keeps one SDK facade per appId in a static map. createInstance builds and registers an instance,
 * and getInstance looks it up later. init builds a CoolOAuth2 for the app and a CoolRequest built
 * with the token it gives at that point. Session, account, login, auth-code and logout calls go
 * straight to CoolOAuth2. Request calls first check connectivity and return 3006 without
 * contacting the network when no network is available. init also sets the global ContextUtils
 * context, so the most recently initialised instance decides that value.
 */
package com.zalrelor.uac.android.api.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.zalrelor.uac.android.api.Configuration;
import com.zalrelor.uac.android.api.CoolRequest;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.Token;
import com.zalrelor.uac.android.api.auth.Account;
import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.auth.Session;
import com.zalrelor.uac.android.api.score.CoolScoreInfo;
import com.zalrelor.uac.android.api.score.ScoreInfo;
import com.zalrelor.uac.android.api.user.CoolUserInfo;
import com.zalrelor.uac.android.api.user.UserInfo;
import com.zalrelor.uac.android.common.util.ContextUtils;
import com.zalrelor.uac.android.common.util.LOG;

import java.util.HashMap;
import java.util.Map;

public class Zalrelor2 {
	
	private final static String TAG = "Zalrelor2";
	
	/**
	 * Keyed by appId; this class never removes entries.
	 */
	private static Map<String, Zalrelor2> coolclouds = new HashMap<String, Zalrelor2>();
	
	private Context context;
	private String appId;
	private CoolOAuth2 coolAuth;
	private CoolRequest coolRequest;
	
	/**
	 * All fields stay null until init runs, so an instance is usable only after init.
	 */
	private Zalrelor2() {
		this.context = null;
		this.appId = null;
		this.coolAuth = null;
		this.coolRequest = null;
	}
	
	/**
	 * Synchronisation stops two callers from building separate instances for the same appId. Once
	 * an appId is registered, later calls return the existing instance and ignore their context
	 * and appKey.
	 */
	public static synchronized Zalrelor2 createInstance(Context context, String appId, String appKey) {
		if (!coolclouds.containsKey(appId)) {
			Zalrelor2 zalrelor = new Zalrelor2();
			zalrelor.init(context, appId, appKey);
			coolclouds.put(appId, zalrelor);
		}
		return coolclouds.get(appId);
	}
	
	/**
	 * Returns null, after logging an error, when createInstance has not yet been called for this
	 * appId.
	 */
	public static Zalrelor2 getInstance(String appId) {
		Zalrelor2 zalrelor = coolclouds.get(appId);
		if (zalrelor == null) {
			LOG.e(TAG, "[appId:" + appId + "] instance uninitialized");
		}
		return zalrelor;
	}
	
	/**
	 * Calling init again replaces the auth and request objects. It always returns 0.
	 */
	public int init(Context context, String appId, String appKey) {
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.coolAuth = new CoolOAuth2(this.context, appId, appKey);
		this.coolRequest = new CoolRequest(this.context, this.coolAuth.getToken());
		
		ContextUtils.setContext(this.context);
		return 0;
	}
	
	public Configuration getConfiguration() {
		return this.coolAuth.getConfiguration();
	}
	
	public Token getToken() {
		return this.coolAuth.getToken();
	}
	
	/**
	 * Each call creates a new score object bound to the current token; the same holds for
	 * createUserInfo.
	 */
	public ScoreInfo createScoreInfo() {
		return new CoolScoreInfo(this.context, this.coolAuth.getToken());
	}
	
	public UserInfo createUserInfo() {
		return new CoolUserInfo(this.context, this.coolAuth.getToken());
	}
	
	public boolean isSSOEnabled() {
		return coolAuth.isSSOEnabled();
	}
	
	public OAuth2Future<Session> getDefaultSession(Context context,
			OAuth2.OnAuthListener l) {
		LOG.i(TAG, "[appId:" + appId + "] get default session ...");
		return coolAuth.getDefaultSession(context, null, l);
	}

	public OAuth2Future<Account> getDefaultAccount(Context context,
			OAuth2.OnAuthListener l) {
		LOG.i(TAG, "[appId:" + appId + "] get default account ...");
		return coolAuth.getDefaultAccount(context, null, l);
	}
	
	public OAuth2Future<Bundle> login(Context context, String autoLoginAccount, OAuth2.OnAuthListener l) {
		LOG.i(TAG, "[appId:" + appId + "][account:" + autoLoginAccount + "] login ...");
		return coolAuth.login(context, autoLoginAccount, null, l);
	}
	
	public OAuth2Future<String> getAuthCode(Context context, String scope, Handler handler, OAuth2.OnAuthListener l) {
		LOG.i(TAG, "[appId:" + appId + "][scope:" + scope + "] get auth code ...");
		return coolAuth.getAuthCode(context, scope, handler, l);
	}
	
	public OAuth2Future<Integer> logout(Context context, OAuth2.OnAuthListener l) {
		LOG.i(TAG, "[appId:" + appId + "] logout ...");
		return coolAuth.logout(context, null, l);
	}
	
	public OAuth2Future<Integer> showUserInfo(Context context){
		LOG.i(TAG, "[appId:" + appId + "] show user info ...");
		return coolAuth.showUserInfo(context, null, null);
	}
	
	public int request(String method, String url, Bundle input,
	        Request.OnResponseListener l) {
		LOG.i(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url
				+ "][input:" + input + "] request ...");
		
		// When offline, the listener is not passed on and the caller gets 3006 instead of the code
		// from CoolRequest.
		if (!isNetworkAvailable()) {
			LOG.e(TAG, "[appId:" + appId + "][method:" +
					method + "][url:" + url + "][input:" + input + "] request but network unavailable ...");
			// network unavailable error code
			return 3006;
		}
		
		return this.coolRequest.request(method, url, input, l);
	}
	
	public int requestAsync(String method, String url, Bundle params,
			Request.OnResponseListener l) {
		LOG.i(TAG, "[appId:" + appId + "][method:" + method + "][url:" + url
				+ "][input:" + params + "] request async ...");
		
		// Same offline check as request, so both paths report 3006 in the same way.
		if (!isNetworkAvailable()) {
			LOG.e(TAG, "[appId:" + appId + "][method:" +
					method + "][url:" + url + "][input:" + params + "] request async but network unavailable ...");
			// network unavailable error code
			return 3006;
		}
		
		return this.coolRequest.requestAsync(method, url, params, l);
	}
	
	public boolean isNetworkAvailable() {
		boolean available = false;
		ConnectivityManager conn = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network counts as unavailable.
		if (conn != null) {
			NetworkInfo info = conn.getActiveNetworkInfo();
			if (info != null && info.isAvailable()) {
				available = true;
			}
		}
		return available;
	}

}
