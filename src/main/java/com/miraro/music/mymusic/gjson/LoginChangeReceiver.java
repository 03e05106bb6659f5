/*
 * On the LOGOUT action it logs out through the client instance for APP_ID and clears the cached
 * token, user name and head URL. Other actions are ignored.
 */
package com.miraro.music.mymusic.gjson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.miraro.music.main.application.MediaApplication;

public class LoginChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.zalrelor.uac.LOGOUT".equals(action)) {
			final Zalrelor2 cc = Zalrelor2.getInstance(MediaApplication.APP_ID);
			// When no client instance exists, the cached login fields are left unchanged.
			if (cc != null) {
				cc.logout(context, null);
				MediaApplication.APP_ACCESSTOKEN = "";
				MediaApplication.USER_NAME="";
				MediaApplication.USER_HEAD_URL = "";
			}
		}
	}

}
