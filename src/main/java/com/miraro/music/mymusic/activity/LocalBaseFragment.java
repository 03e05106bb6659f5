/*
 * Base for pager fragments that refresh when a media scan is announced. onCreate registers a
 * receiver on the host activity for MediaApplication.scan_action, each matching broadcast calls
 * the subclass's updata, and onDestroy unregisters it.
 */
package com.miraro.music.mymusic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBasePagerFragment;

public abstract  class LocalBaseFragment extends CPBasePagerFragment{

	//1.添加广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(MediaApplication.scan_action)) {
				updata();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration goes through getActivity(), so the fragment must already be attached at
		// this point.
		registerBoradcastReceiver();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterBoradcastReceiver();
	}

	public void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MediaApplication.scan_action);
		//注册广播
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	public void unregisterBoradcastReceiver(){
		if(mBroadcastReceiver != null){
			getActivity().unregisterReceiver(mBroadcastReceiver);
			// Clearing the field turns a second unregister call into a no-op instead of
			// unregistering a receiver twice.
			mBroadcastReceiver = null;
		}
	}
	
	public abstract void updata();
	
}
