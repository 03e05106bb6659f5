package com.miraro.music.mymusic.adapter;

import com.baidu.music.model.Music;
import com.miraro.music.database.PlayListEntry;

import java.util.List;

/**
 * One playlist as the screens see it: the playlist row (PlayListEntry) with the id and count as
 * text and the first tag as its style. musicList carries the songs of an online list that is to
 * be saved as a local playlist.
 */
public class PlaylistInfo {
	String id;
	String name;
	String num;
	String picurl;
	String picpath;
	String details;
	String comefrom;
	String style;
	List<Music> musicList;

	public PlaylistInfo() {
	}

	public PlaylistInfo(PlayListEntry entry) {
		id = "" + entry.ID;
		name = entry.mName;
		num = "" + entry.mNumber;
		picurl = entry.mPicUrl;
		picpath = entry.mPicPath;
		details = entry.mDetails;
		comefrom = entry.mComeFrom;
		style = entry.tag1;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getComefrom() {
		return comefrom;
	}

	public void setComefrom(String comefrom) {
		this.comefrom = comefrom;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public List<Music> getMusicList() {
		return musicList;
	}

	public void setMusicList(List<Music> musicList) {
		this.musicList = musicList;
	}
}
