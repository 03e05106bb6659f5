/*
 * Fragment base whose onResumeCallback and onPauseCallback hooks only log the runtime class name
 * at debug level, and which subclasses may override. onCreate just defers to the superclass.
 */
package com.miraro.music.main.baseclass;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

/**
 * <p>
 * fragment基类
 * <p>
 *
 */

public class CPBasePagerFragment extends Fragment {

	private static final String TAG = LogHelper.__FILE__();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResumeCallback() {
		CoolLog.d(TAG,""+this.getClass().getName()+""+" onResumeCallback");
	}

	public void onPauseCallback() {
		CoolLog.d(TAG,""+this.getClass().getName()+""+" onPauseCallback");
	}
}
