/*
 * An icon-with-caption action that forwards each click, with the bar's stored object and position,
 * to a DefaultMenuCallback set after construction.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class DefaultImageTextAction extends AbstractImageTextAction{
	
	private final String TAG = LogHelper.__FILE__();
	
	/**
	 * Stays null until setMenuClickCallback is called, and clicks before then only log.
	 */
	private DefaultMenuCallback callback;
	
	public DefaultImageTextAction(int normalDrawable, int pressedDrawable,
			int text) {
		super(normalDrawable, pressedDrawable, text);
		CoolLog.d(TAG, "init DefaultImageTextAction...");
	}
	
	/**
	 * A later call replaces the earlier callback, and null turns forwarding off.
	 */
	public void setMenuClickCallback(DefaultMenuCallback callback) {
		this.callback = callback;
	}

	@Override
	public void performAction(View view, Object object, int pos) {
		CoolLog.d(TAG, "DefaultImageTextAction performAction...");
		if (callback != null) {
			callback.iCMenuItemClick(view, object, pos);
		}
	}
}
