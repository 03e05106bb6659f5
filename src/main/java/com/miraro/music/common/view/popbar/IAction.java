package com.miraro.music.common.view.popbar;

import android.view.View;

/**
 * Implemented by each bar entry. performAction gets the clicked view, its parameter and the show
 * position.
 */
public interface IAction {

	/**
	 * 根据需求，选择是否执行这个操作.只要在该方法内部实现需要处理的操作。
	 * 
	 * @param view
	 *            被点击的view
	 * @param param
	 *            和该地点击相关的参数。
	 */
	public void performAction(View view, Object param, int showpos);

	/**
	 * 返回这个action所使用的图片资源。
	 */
	public int getDrawable();

	/**
	 * 设置自己的Text View
	 * @param view
	 */
	void setLabelView(View view);
}
