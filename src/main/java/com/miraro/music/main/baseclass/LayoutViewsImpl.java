/*
 * Contract for three setup steps: initViews on a root view, initData and initEvents.
 */
package com.miraro.music.main.baseclass;

import android.view.View;

/**
 * <p>
 * Fragment/Activity内console初始化规范
 * </p>
 */
public interface LayoutViewsImpl {

	void initViews(View rootView);

	void initData();

	void initEvents();
}
