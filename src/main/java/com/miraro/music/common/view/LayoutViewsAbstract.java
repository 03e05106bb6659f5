/*
 * Abstract base whose subclasses build a view for an activity and set up its child views and their
 * event handlers.
 */
package com.miraro.music.common.view;

import android.app.Activity;
import android.view.View;

public abstract class LayoutViewsAbstract {

	public abstract View createView(Activity activity);
	
	protected abstract void initViews();
	
	protected abstract void initEvents();
}
