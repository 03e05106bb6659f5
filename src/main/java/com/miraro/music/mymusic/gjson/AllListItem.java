package com.miraro.music.mymusic.gjson;

/**
 * One entry of the cloud's list index (Gson model): t is the playlist id, filename its name. flag
 * is the sync mode NetUtil.Synchronization sets (1 upload, 2 take the cloud copy, 3 merge).
 */
public class AllListItem {

	private String t;

	private String filename;

	public int flag;

	public AllListItem(String t, String filename) {
		this.t = t;
		this.filename = filename;
	}

	public String getT() {
		return t;
	}

	public String getFilename() {
		return filename;
	}
}
