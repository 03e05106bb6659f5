/*
 * Holds one track's metadata as eleven public String fields, each with a plain getter and setter.
 * Callers may use the fields directly or through the accessors with the same effect. Nothing here
 * parses, validates or converts the values.
 */
package com.miraro.music.mymusic.gjson;

public class JsonMusic {
	
	/**
	 * Every field starts as null, and a field never set stays null in the getters and in toString.
	 */
	public String mId = null;
	
	public String mFileUrl = null;
	
	public String mTitle = null;
	
	public String mArtist = null;
	
	public String mArtistId = null;
	
	public String mAlbumTitle = null;
	
	public String mAlbumId = null;
	
	/**
	 * Size, modification date and duration are kept as text exactly as given, so any numeric use
	 * needs parsing by the caller.
	 */
	public String mFileSize = null;
	
	public String mDateModify = null;
	
	public String mMineType = null;
	
	public String mFileDuration = null;

	public String getmId() {
		return mId;
	}

	public void setmId(String mId) {
		this.mId = mId;
	}

	public String getmFileUrl() {
		return mFileUrl;
	}

	public void setmFileUrl(String mFileUrl) {
		this.mFileUrl = mFileUrl;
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

	public String getmArtistId() {
		return mArtistId;
	}

	public void setmArtistId(String mArtistId) {
		this.mArtistId = mArtistId;
	}

	public String getmAlbumTitle() {
		return mAlbumTitle;
	}

	public void setmAlbumTitle(String mAlbumTitle) {
		this.mAlbumTitle = mAlbumTitle;
	}

	public String getmAlbumId() {
		return mAlbumId;
	}

	public void setmAlbumId(String mAlbumId) {
		this.mAlbumId = mAlbumId;
	}

	public String getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(String mFileSize) {
		this.mFileSize = mFileSize;
	}

	public String getmDateModify() {
		return mDateModify;
	}

	public void setmDateModify(String mDateModify) {
		this.mDateModify = mDateModify;
	}

	public String getmMineType() {
		return mMineType;
	}

	public void setmMineType(String mMineType) {
		this.mMineType = mMineType;
	}

	

	public String getmFileDuration() {
		return mFileDuration;
	}

	public void setmFileDuration(String mFileDuration) {
		this.mFileDuration = mFileDuration;
	}

	/**
	 * Lists all eleven fields in declaration order, printing unset ones as null, which makes it
	 * useful for logging a whole record.
	 */
	@Override
	public String toString() {
		return "JsonMusic [mId=" + mId + ", mFileUrl=" + mFileUrl
				+ ", mTitle=" + mTitle + ", mArtist=" + mArtist
				+ ", mArtistId=" + mArtistId + ", mAlbumTitle=" + mAlbumTitle
				+ ", mAlbumId=" + mAlbumId + ", mFileSize=" + mFileSize
				+ ", mDateModify=" + mDateModify + ", mMineType=" + mMineType
				+ ", mFileDuration=" + mFileDuration + "]";
	}

}
