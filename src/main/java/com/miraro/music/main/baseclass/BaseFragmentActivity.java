/*
 * Base activity that joins the ForceCloseAllActivities registry while alive and listens for
 * storage media being mounted or ejected. On each such broadcast it asks Utils to re-pick the
 * track save directory. If the directory changed, it cancels all music downloads. The receiver is
 * built once, registered in onCreate and unregistered in onDestroy, before the activity leaves the
 * registry.
 */
package com.miraro.music.main.baseclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.Utils;

@SuppressLint("NewApi")
public class BaseFragmentActivity extends FragmentActivity {
	
	private static final String TAG = LogHelper.__FILE__();
	
	private BroadcastReceiver mMediaMountReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registMediaBroadcast();
		ForceCloseAllActivities.getInstance().add(this);
	}
	
	@Override
	protected void onDestroy() {
		// Both cleanups run before super.onDestroy.
		unregistMediaBroadcast();
		ForceCloseAllActivities.getInstance().remove(this);		
		super.onDestroy();
	}
	
	private void unregistMediaBroadcast(){
		if(mMediaMountReceiver != null){
			this.unregisterReceiver(mMediaMountReceiver);
		}
	}
	
	private void registMediaBroadcast(){
		// Built only on first use and reused after that.
		if(mMediaMountReceiver == null){
			mMediaMountReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					CoolLog.i(TAG," mMediaMountReceiver path:"+Utils.AVAILIBLE_PATH_SAVE_TRACK);
					String prepath = Utils.AVAILIBLE_PATH_SAVE_TRACK;
					// A failure while switching directories is swallowed; the path comparison
					// below still runs with whatever value Utils holds.
					try {												
						// Passes the negation of getIsExternalDownloadPath(context, false).
						Utils.changeAvailableTrackStorageDirectory(context, MusicUtils.getIsExternalDownloadPath(context, false) ? false:true);
					} catch (Exception e) {
					}
					// storage directory changed: running downloads target the old path
					if(!prepath.equals(Utils.AVAILIBLE_PATH_SAVE_TRACK)) DownloadUtils.cancelAllDownloadMusic(context);
				}
			};
		}
		IntentFilter localIntentFilter;    
		localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.MEDIA_EJECT");
		localIntentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
		// Media mount and eject broadcasts carry a file URI, so the filter needs this scheme to
		// match them.
		localIntentFilter.addDataScheme("file");
		registerReceiver(mMediaMountReceiver, localIntentFilter);		
	}	
}
