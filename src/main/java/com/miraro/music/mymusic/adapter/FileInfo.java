package com.miraro.music.mymusic.adapter;

/**
 * Plain holder for one folder row: its title, letter key, a file path from it and the song count
 * as text.
 */
public class FileInfo {
	String title;
	String key;
	String path;
	String num;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
