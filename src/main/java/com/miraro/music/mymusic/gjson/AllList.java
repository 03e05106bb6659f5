package com.miraro.music.mymusic.gjson;

import java.util.List;

/**
 * The cloud's answer to the list index request (Gson model): status "0" means ok, data holds one
 * AllListItem per stored playlist.
 */
public class AllList {

	private String status;

	private List<AllListItem> data;

	public List<AllListItem> getData() {
		return data;
	}
}
