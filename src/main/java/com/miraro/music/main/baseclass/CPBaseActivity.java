/*
 * Base activity that routes lifecycle and key events through a CPFragmentManager obtained in
 * onCreate. On resume it clears the configuration flag, lets FileOpenUtils check for pending
 * playback, then resumes the manager; on pause it pauses the manager. Every key press goes to the
 * manager. onActivityKeyDown supplies the back-stack behaviour for back and the superclass
 * behaviour for other keys. isConfigChanged reports true from the moment a non-configuration
 * instance is retained until the next onResume.
 */
package com.miraro.music.main.baseclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.main.utils.FileOpenUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class CPBaseActivity extends BaseFragmentActivity {
	protected CPFragmentManager mManager;
	private static final String TAG = LogHelper.__FILE__();
	/**
	 * Key of the flag in the Bundle returned by onRetainCustomNonConfigurationInstance.
	 */
	public static final String ConfigurationInstanceKey="isConfigChanged";

	public void onActivityResume(){		
		CoolLog.d(TAG,"onActivityResume");	
	}
	
	public void onActivityPause(){
		CoolLog.d(TAG,"onActivityPause");	
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	   	// Set here because onResume, onPause and onKeyDown all use it without a null check.
	   	mManager = CPFragmentManager.getInstance(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		CoolLog.d(TAG, "onResume");
		// Reset on every resume, so the flag covers only the gap between retention and the
		// recreated activity's resume.
		isConfigurationChanged = false;
		FileOpenUtils.getInstance(this).checkPlay();
		mManager.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		CoolLog.d(TAG, "onPause");
		mManager.onPause();
	}
	
	private boolean isConfigurationChanged = false;
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		CoolLog.d(TAG,"onRetainCustomNonConfigurationInstance :"+this);
		// Marks a configuration change; the new instance can read the returned Bundle through
		// getLastCustomNonConfigurationInstance.
		isConfigurationChanged = true;
		Bundle bundle = new Bundle();
		bundle.putBoolean(ConfigurationInstanceKey, true);
		return bundle;
	}
	
	public boolean isConfigChanged() {
		return isConfigurationChanged;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the manager; this method never calls the superclass.
		return mManager.onKeyDown(keyCode, event);
	};
	
	/**Default key handling: back pops the fragment back stack, or moves the task to the back when it is empty.*/
	public boolean onActivityKeyDown(int keyCode, KeyEvent event) {
		// Stays true for back, so back is always consumed here.
		boolean result = true;
		switch (keyCode) {			
		case KeyEvent.KEYCODE_BACK:
			if (mManager.getCPFragmentManager().getBackStackEntryCount() > 0) {
				mManager.getCPFragmentManager().popBackStack();			
			} else {
				// With an empty back stack the task moves to the background instead of the
				// activity finishing.
				moveTaskToBack(true);
			}
			break;

		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
