/*
 * A contract that takes one Music item, then returns its image as a local string or an online
 * string.
 */
package com.miraro.music.discovery.utils;

import com.baidu.music.model.Music;

public interface ImageUrlFetch {
	
	public void setMusic(Music aData);
	
	public String getLocalImageData();
	
	public String getOnlineImageData();

}
