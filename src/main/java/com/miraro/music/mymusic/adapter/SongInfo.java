/*
 * Plain holder for one song's text fields, with sizes, paths and dates all kept as Strings.
 * SongsAdapter reads mTitle, mArtist and mTitleKey directly, since the fields are package-visible.
 * toString prints all ten fields for logging.
 */
package com.miraro.music.mymusic.adapter;

public class SongInfo {
	/**
	 * Grouping key: SongsAdapter looks it up in its indexer and takes its first character as the
	 * row's header letter.
	 */
	String mTitleKey;
	String mMid;
	String mOid;
	String mTitle;
	String mArtist;
	String mAlbumTitle;
	/**
	 * Stored as text, so any numeric handling has to parse it first.
	 */
	String mFileSize;
	String mFilePath;
	String mAddedDate;
	String mMineType;

	public String getmTitleKey() {
		return mTitleKey;
	}

	public void setmTitleKey(String mTitleKey) {
		this.mTitleKey = mTitleKey;
	}

	public String getmMid() {
		return mMid;
	}

	public void setmMid(String mMid) {
		this.mMid = mMid;
	}

	public String getmOid() {
		return mOid;
	}

	public void setmOid(String mOid) {
		this.mOid = mOid;
	}

	public String getmTitle() {
		return mTitle;
	}

	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getmArtist() {
		return mArtist;
	}

	public void setmArtist(String mArtist) {
		this.mArtist = mArtist;
	}

	public String getmAlbumTitle() {
		return mAlbumTitle;
	}

	public void setmAlbumTitle(String mAlbumTitle) {
		this.mAlbumTitle = mAlbumTitle;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public String getmFilePath() {
		return mFilePath;
	}

	public void setmFilePath(String mFilePath) {
		this.mFilePath = mFilePath;
	}

	public String getmAddedDate() {
		return mAddedDate;
	}

	public void setmAddedDate(String mAddedDate) {
		this.mAddedDate = mAddedDate;
	}

	public String getmMineType() {
		return mMineType;
	}

	public void setmMineType(String mMineType) {
		this.mMineType = mMineType;
	}

	@Override
	public String toString() {
		return "SongInfo [mTitleKey=" + mTitleKey + ", mMid=" + mMid
				+ ", mOid=" + mOid + ", mTitle=" + mTitle + ", mArtist="
				+ mArtist + ", mAlbumTitle=" + mAlbumTitle + ", mFileSize="
				+ mFileSize + ", mFilePath=" + mFilePath + ", mAddedDate="
				+ mAddedDate + ", mMineType=" + mMineType + "]";
	}
}
