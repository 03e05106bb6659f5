/*
 * Declares the view setup steps a layout implements: finding views, wiring events, adapters and
 * data.
 */
package com.miraro.music.onlinemusic.layout;

public interface AbstractLayout {
	public void initView(); 
	public void setupLayout();
	public void initViews();
	public void findView();
	public void initEvents();
	public void initAdapter();
	public void initData();
}
