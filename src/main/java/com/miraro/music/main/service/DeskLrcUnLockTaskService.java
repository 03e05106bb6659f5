/*
 * A started service that unlocks desktop lyrics each time it gets a start command. If the lyric
 * manager singleton exists, it cancels a notification, writes false to a boolean setting, shows a
 * short toast and broadcasts LRC_UNLOCK_ACTION for receivers to react. It keeps no state between
 * starts.
 */
package com.miraro.music.main.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.logic.deskLrc.DesktopLyricManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

/**
 * 解锁桌面歌词的服务.
 */
public class DeskLrcUnLockTaskService extends Service{
	private static final String TAG = LogHelper.__FILE__();

	//解锁桌面歌词的广播
	public static final String LRC_UNLOCK_ACTION = "com.android.music.unlock.lrc";

	//锁定桌面歌词的广播
	public static final String LRC_LOCK_ACTION = "com.android.music.lock.lrc";

	/**
	 * Binding is not supported; returning null leaves starting as the only way to use the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CoolLog.d(TAG, "Enter  onStartCommand function...");
		//解锁桌面歌词
		DesktopLyricManager mManagerInstances = DesktopLyricManager.getInstance();
		// When the singleton is null, nothing happens: no setting is written and no broadcast is
		// sent.
		if (mManagerInstances != null) {
			// 清除解锁的通知图标
			NotificationManager mNotificationManager = (NotificationManager) 
					getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(110);
			//保存数据
			DatabaseUtils.setBooleanSetting(this,  3, false);
			Toast.makeText(this, R.string.desklyric_unfixed, Toast.LENGTH_SHORT).show();
			Intent mIntent = new Intent();
			mIntent.setAction(LRC_UNLOCK_ACTION);
			sendBroadcast(mIntent);
		}
		// START_NOT_STICKY tells the system not to recreate the service after it is killed,
		// because all work finishes inside this call.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


}
