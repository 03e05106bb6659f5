/*
 * Plain serializable holder for one playlist's fields: name, dates, row ID, song count, sync flag,
 * picture URL and local path, description, source and tags.
 */
package com.miraro.music.database;

import java.io.Serializable;

public class PlayListEntry implements Serializable {

	private static final long serialVersionUID = -2094339282640467004L;

	//播放列表名字
	public String mName;

	public long mCreatedDate;

	public long mModifyDate;

	public long ID;

	public String mNameKey;

	// 该播放列表中的歌曲数
	public long mNumber;
	
	// 是否同步
	public int mIsssync;

	// 图片url
	public String mPicUrl;

	// 图片本地保存路径.
	public String mPicPath;

	// 该播放列表描述
	public String mDetails;

	// 来源
	public String mComeFrom;

	public String mUrl;

	public String tag1;

	public String tag2;

	public String tag3;

	public String tag4;

	public String tag5;

	public String path;

	public String pathb;

	public String patha;

	/**
	 * Prints only the name and ID, so it cannot tell apart two entries that differ only in their
	 * other fields.
	 */
	public String toString() {
		return "playlist [  name: " + mName + ", ID:" + ID + "]";
	}
}
