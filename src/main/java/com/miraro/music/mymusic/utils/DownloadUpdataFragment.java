/*
 * Pager-fragment base that listens for MediaApplication.download_action on the host activity from
 * onCreate to onDestroy and calls the subclass's updata() for each such broadcast. Unlike the
 * sliding-batch variant it clears its receiver after unregistering it. getActivity() must be
 * non-null in both lifecycle calls, since the receiver is added to and removed from the activity.
 */
package com.miraro.music.mymusic.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBasePagerFragment;

public abstract class DownloadUpdataFragment extends CPBasePagerFragment{
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerBoradcastReceiver();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBoradcastReceiver();
	}
	
	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter(); 
        myIntentFilter.addAction(MediaApplication.download_action); 
        // Registered without a handler argument, so onReceive and updata() run on the main thread.
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter); 
        }
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) { 
                String action = intent.getAction(); 
                if(action.equals(MediaApplication.download_action)) 
                { 
                	updata();
                } 
        } 
	};
	
	public void unregisterBoradcastReceiver(){ 
		if(mBroadcastReceiver!=null){
			getActivity().unregisterReceiver(mBroadcastReceiver); 
			// Clearing the field turns any later unregister call into a no-op instead of a second
			// unregisterReceiver.
			mBroadcastReceiver = null;
			}
	}
	
	/**
	 * Subclass hook, called once for each download_action broadcast.
	 */
	public abstract void updata();

}
