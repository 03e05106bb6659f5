package com.miraro.music.mymusic.gjson;

import java.util.List;

/**
 * A synced playlist file (Gson model): the playlist id and name, the date it was written and its
 * songs in order.
 */
public class MusicList {

	private String ID;

	private String name;

	private String date;

	private List<JsonMusic> music;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<JsonMusic> getMusic() {
		return music;
	}

	public void setMusic(List<JsonMusic> music) {
		this.music = music;
	}
}
