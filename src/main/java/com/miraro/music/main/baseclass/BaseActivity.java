/*
 * A plain activity base that sets a fixed main layout and joins the ForceCloseAllActivities
 * registry from onCreate to onDestroy. For that same span it listens for wifi state changes,
 * posting 641 when wifi is disabled and 640 when it is enabled to its handler, which passes them
 * to BaseHandleMessage. Subclasses extend behaviour by overriding BaseOnReceive or
 * BaseHandleMessage.
 */
package com.miraro.music.main.baseclass;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.miraro.music.R;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;

public class BaseActivity extends Activity{
	private static final String TAG = LogHelper.__FILE__();
	
	protected Context mContext;
    protected Activity mActivity;
    /**
     * handler, the class must extends Handler
     */
    protected BaseHandler mBaseHandler = new BaseHandler();
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Calling super.setContentView uses Activity's own implementation, even if a subclass
		// overrides setContentView.
		super.setContentView(R.layout.mmmusic_activity_main);
		// Registered in onCreate and unregistered in onDestroy, so wifi broadcasts also arrive
		// while the activity is stopped, unlike the sliding activity's onStart/onStop pairing.
		registerReceiver();
		ForceCloseAllActivities.getInstance().add(this);
	}
	 @Override
    protected void onStart() {
        super.onStart();        
    }
	@Override
	protected void onDestroy(){
		Log.d(TAG, LogHelper.__FUNC__());
		unregisterReceiver(mReceiver);
		ForceCloseAllActivities.getInstance().remove(this);
		super.onDestroy();
	}
	 
    /**
     * 
     *  receiver for wifi state changes
    **/
   protected BroadcastReceiver mReceiver = new myReceiver();
   protected class myReceiver extends BroadcastReceiver{
   	
       @Override
       public void onReceive(Context context, Intent intent) {
       	BaseOnReceive(context, intent);
       }
   }
  
   /**
    * Only DISABLED and ENABLED post handler messages; the other three wifi states are only logged,
    * and other actions are ignored.
    */
   protected void BaseOnReceive(Context context, Intent intent) {
	    if (intent.getAction().equals(
	            WifiManager.WIFI_STATE_CHANGED_ACTION)) {
	        int newInt = intent.getExtras().getInt("wifi_state");
	        if (newInt == WifiManager.WIFI_STATE_DISABLED) {
	            CoolLog.d(TAG, "WIFI_STATE_DISABLED");
	            mBaseHandler.sendMessage(mBaseHandler
	                    .obtainMessage(641)); // wifi disabled
	        } else if (newInt == WifiManager.WIFI_STATE_ENABLED) {
	            CoolLog.d(TAG, "WIFI_STATE_ENABLED");
	            mBaseHandler.sendMessage(mBaseHandler
	                    .obtainMessage(640)); // wifi enabled
	        } else if (newInt == WifiManager.WIFI_STATE_ENABLING) {
	            CoolLog.d(TAG, "WIFI_STATE_ENABLING");
	        } else if (newInt == WifiManager.WIFI_STATE_DISABLING) {
	            CoolLog.d(TAG, "WIFI_STATE_DISABLING");
	        } else if (newInt == WifiManager.WIFI_STATE_UNKNOWN) {
	            CoolLog.d(TAG, "WIFI_STATE_UNKNOWN");
	        }
	    }
	}

    private void registerReceiver() {
    	IntentFilter myIntentFilter = new IntentFilter();
    	myIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
    	registerReceiver(mReceiver, myIntentFilter);  
    }

    protected class BaseHandler extends Handler{
        @Override
        public void handleMessage(Message msg){
        	super.handleMessage(msg);
        	BaseHandleMessage(msg);
        }
    }
   
    /**
     * Code 640 is handled with no effect. Every other code, including 641, reaches the default
     * branch and is only logged.
     */
    protected void BaseHandleMessage(Message msg){
    	switch (msg.what) {
	    	case 640: // wifi enabled
	    		break;
	    	default:
	    		CoolLog.i(TAG, "BaseHandleMessage default");
    			break;
    	}
     }
}
