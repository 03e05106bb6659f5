/*
 * Starts SyncService when NetUtil reports network type 1 (marked wifi), an access token is set and
 * boolean setting 5 is on; on any other network type it stops the service.
 */
package com.miraro.music.mymusic.gjson;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	Context mcontext;
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		int netWorkState = NetUtil.getAPNType(context);
		if (netWorkState == 1)// wifi
		{
			// An empty token means logged out, which LoginChangeReceiver sets on logout, so no
			// sync starts then.
			if (!MediaApplication.APP_ACCESSTOKEN.equals("")
					&& DatabaseUtils.getBooleanSetting(context, 5)) {
				Intent sIntent2 = new Intent();
				sIntent2.setClass(context, SyncService.class);
				context.startService(sIntent2);
			}
		} else {
			Intent sIntent2 = new Intent();
			sIntent2.setClass(context, SyncService.class);
			context.stopService(sIntent2);
		}
	}

}
