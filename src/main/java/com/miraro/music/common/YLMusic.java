/*
 * Song record that extends the library's Music model with local-file fields: MIME type, path,
 * size, recent, collect, upload and modify times, and flags. Several accessor pairs are aliases
 * for the same field, so the getAudioPath and getmFileUrl pair, getSongSize and getmFileSize, and
 * getDateModify and getmDateModify each read and write one value. The inherited string fields for
 * id, album id and duration are also exposed as longs by parsing, with -1 when they are null.
 */
package com.miraro.music.common;

import android.content.Context;

import com.baidu.music.model.Music;

public class YLMusic extends Music {

	private static final long serialVersionUID = 1L;

	public String mMineType;
	public String mFileUrl;
	public long mFileSize;
	/**
	 * -1 means not set for the recent index and the collect, upload and modify times; the getters
	 * return it unchanged.
	 */
	public long mRecentIndex = -1;
	public long mCollectTime = -1;
	public long mUploadTime = -1;
	public String mIsLoved;

	public int mIsMusic = 1;
	public int mIsDrm = 0;

	public String mAlphOrder = "";
	public long mDateModify = -1;
	public String displayName = "";
	public long id_online = -1;
	public Context mContext;
	/**
	 * Separate from the inherited mId: getID reads this field, while getAudioID reads mId, and no
	 * setter links the two.
	 */
	public long ID;

	public YLMusic() {
		super();
	}

	public YLMusic(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public String getmFileDuration() {
		return mFileDuration;
	}

	public void setmFileDuration(String mFileDuration) {
		this.mFileDuration = mFileDuration;
	}

	public String getmMineType() {
		return mMineType;
	}

	public void setmMineType(String mMineType) {
		this.mMineType = mMineType;
	}

	public String getmFileUrl() {
		return mFileUrl;
	}

	public void setmFileUrl(String mFileUrl) {
		this.mFileUrl = mFileUrl;
	}

	public long getmFileSize() {
		return mFileSize;
	}

	public void setmFileSize(long mFileSize) {
		this.mFileSize = mFileSize;
	}

	public long getmRecentIndex() {
		return mRecentIndex;
	}

	public void setmRecentIndex(long mRecentIndex) {
		this.mRecentIndex = mRecentIndex;
	}

	public long getmCollectTime() {
		return mCollectTime;
	}

	public void setmCollectTime(long mCollectTime) {
		this.mCollectTime = mCollectTime;
	}

	public long getmUploadTime() {
		return mUploadTime;
	}

	public void setmUploadTime(long mUploadTime) {
		this.mUploadTime = mUploadTime;
	}

	public long getmDateModify() {
		return mDateModify;
	}

	public void setmDateModify(long mDateModify) {
		this.mDateModify = mDateModify;
	}

	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	/**
	 * Parses the inherited string id, so "123" gives 123 and null gives -1. Text that is not a
	 * number throws NumberFormatException.
	 */
	public long getAudioID() {
		return null != mId ? Long.parseLong(mId) : -1;
	}

	public void setAudioID(String audioID) {
		// Appending "" turns a null argument into the text "null" rather than null, so parsing it
		// later throws instead of giving -1.
		this.mId = (audioID + "");
	}

	public String getAudioPath() {
		return mFileUrl;
	}

	public void setAudioPath(String audioPath) {
		this.mFileUrl = audioPath;
	}

	public String getSongName() {
		return mTitle;
	}

	/**
	 * Returns the same raw title as getSongName. Unlike getAlbumNameEx, it does no placeholder
	 * filtering.
	 */
	public String getSongNameEx() {
		return mTitle;
	}

	public void setSongName(String songName) {
		this.mTitle = songName;
	}

	public String getArtistName() {
		return mArtist;
	}

	public String getArtistNameEx() {
		return mArtist;
	}

	public void setArtistName(String artistName) {
		this.mArtist = artistName;
	}

	public long getSongDuration() {
		// Parses the duration string the same way getAudioID parses the id: null gives -1, and
		// text that is not a number throws.
		return null != mFileDuration ? Long.parseLong(mFileDuration) : -1;
	}

	public void setSongDuration(String songDuration) {
		this.mFileDuration = songDuration;
	}

	public String getAlbumName() {
		return mAlbumTitle;
	}

	public String getAlbumNameEx() {
		// Hides the "<unknown>" placeholder as well as null. "Live" is returned as is, while
		// "<unknown>" or null both give "".
		return null != mAlbumTitle && !mAlbumTitle.equals("<unknown>") ? mAlbumTitle
				: "";
	}

	public void setAlbumName(String albumName) {
		this.mAlbumTitle = albumName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public long getSongSize() {
		return mFileSize;
	}

	public void setSongSize(long songSize) {
		this.mFileSize = songSize;
	}

	public long getDateModify() {
		return mDateModify;
	}

	public void setDateModify(long dateModify) {
		this.mDateModify = dateModify;
	}

	public String getMineType() {
		return mMineType;
	}

	public void setMineType(String mineType) {
		this.mMineType = mineType;
	}

	public long getAlbumID() {
		return null != mAlbumId ? Long.parseLong(mAlbumId) : -1;
	}

	public void setAlbumID(long albumID) {
		// Stored as decimal text, so 42 becomes "42" and getAlbumID parses it back to 42.
		this.mAlbumId = (albumID + "");
	}

	public int getRecentIndex() {
		// The cast keeps the low 32 bits of the long; the -1 default stays -1, but values beyond
		// int range wrap around.
		return (int) mRecentIndex;
	}

	public void setRecentIndex(int recentIndex) {
		this.mRecentIndex = recentIndex;
	}

	public String getmAlphOrder() {
		return mAlphOrder;
	}

	public void setmAlphOrder(String mAlphOrder) {
		this.mAlphOrder = mAlphOrder;
	}

	public String getmIsLoved() {
		return mIsLoved;
	}

	public void setmIsLoved(String mIsLoved) {
		this.mIsLoved = mIsLoved;
	}

	public long getId_online() {
		return id_online;
	}

	public void setId_online(long id_online) {
		this.id_online = id_online;
		// Also rewrites the inherited mId, so after setId_online(7) getAudioID returns 7.
		// setAudioID does not update id_online in return.
		mId = id_online + "";
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "YLMusic [ID=" + ID + ", mMineType=" + mMineType
				+ ", mFileUrl=" + mFileUrl + ", mFileSize=" + mFileSize
				+ ", mDateModify=" + mDateModify + ", displayName="
				+ displayName + ", id_online=" + id_online + ", mTitle="
				+ mTitle + ", mArtist=" + mArtist + ", mAlbumTitle="
				+ mAlbumTitle + "]";
	}
	
	
}
