/*
 * A text-only action whose click does nothing; its label is built from the drawable, size and
 * color passed in.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;

public class DefaultTextAction extends AbstractTextAction{

	public DefaultTextAction(int drawable, int textSize, int textColor){
		super(drawable, textSize, textColor);
	}
	
	@Override
	public void performAction(View view, Object object, int pos) {
	}
}
