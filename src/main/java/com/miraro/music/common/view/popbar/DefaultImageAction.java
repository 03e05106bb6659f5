/*
 * An icon-only action for the bar whose click only writes a debug log entry.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class DefaultImageAction extends AbstractImageAction{
	
	private final String TAG = LogHelper.__FILE__();
	
	public DefaultImageAction(int drawable) {
		super(drawable);
		CoolLog.d(TAG, "init DefaultImageAction...");
	}

	/**
	 * Ignores the view, object and position it receives.
	 */
	@Override
	public void performAction(View view, Object object, int pos) {
		CoolLog.d(TAG, "DefaultImageAction performAction...");
	}
}
