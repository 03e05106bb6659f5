/*
 * Authenticates against the Baidu music SDK. It first initialises the SDK engine with the client
 * credentials and scope, then asks the OAuth manager whether a valid authorization exists. If none
 * does, it starts authorization and forwards the SDK's status to the caller's listener; otherwise
 * it calls the listener at once with 1001.
 */
package com.miraro.music.sdk.auth.impl.auth;

import android.content.Context;

import com.baidu.music.SDKEngine;
import com.baidu.music.SDKInterface;
import com.baidu.music.oauth.OAuthInterface;
import com.baidu.music.oauth.OAuthManager;
import com.miraro.music.sdk.auth.Auth;
import com.miraro.music.sdk.auth.Listener.AuthorizeFinishListener;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

/**
 * 百度账号鉴权
 */
public class BaiduAuth implements Auth {
	
	private static final String TAG = LogHelper.__FILE__();
    private static final String BAIDU = "baidu"; 
    private final static String CLIENT_ID = "YOUR_CLIENT_ID";
    private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private final static String SCOPE = "music_media_basic,music_musicdata_basic,music_search_basic,music_media_premium";


	@Override
	public void Authentication(Context applicationContext, Context context, final String company,
					final AuthorizeFinishListener listener) {
		// Initialisation runs on every call, before validation, and uses context rather than
		// applicationContext; both token-invalid callbacks are left empty.
		SDKEngine.getInstance().init(context, CLIENT_ID, CLIENT_SECRET, SCOPE, new SDKInterface() {
            @Override
            public void onOrdinaryInvalid() {
            }

            @Override
            public void onAccountTokenInvalid() {
            }
        });
		
		OAuthManager oAuthManager = OAuthManager.getInstance(context);
		// Only a negative validate result triggers a new authorization.
		if(oAuthManager.validate() < 0){
            oAuthManager.authorize(new OAuthInterface.onAuthorizeFinishListener() {
                @Override
                public void onAuthorizeFinish(int status) {
                    CoolLog.d(TAG, "onAuthorizeFinish status = " + status);
                    // The listener is optional; the status is forwarded before logging, and 0 is
                    // the only value logged as success.
                    if (listener != null) {
                        listener.onAuthorizeFinish(status);
                    }
                    if (status == 0) {
                    	CoolLog.d(TAG, "OnlineMusicUtils author success");
                    } else {
                    	CoolLog.d(TAG, "OnlineMusicUtils author failed");
                    }
                }
            });
        } else {
        	CoolLog.d(TAG, "BaiduAuth authored in previous actions");
        	// already authorized
        	if (listener != null) {
        		// Called synchronously before Authentication returns, with 1001 rather than the 0
        		// treated as success above.
        		listener.onAuthorizeFinish(1001);
        	}
        }
		return;
		}
}
