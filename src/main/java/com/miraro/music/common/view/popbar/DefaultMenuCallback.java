/*
 * Receives a clicked menu view with the bar's stored object and position.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;

public interface DefaultMenuCallback {
	public void iCMenuItemClick(View view, Object object, int pos);
}
