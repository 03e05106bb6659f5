/*
 * Plain holder for one artist row: a grouping key, a display name and a song count, with the count
 * stored as text.
 */
package com.miraro.music.mymusic.adapter;

public class SingerInfo {
	String mArtistKey;
	String mArtist;
	/**
	 * Kept as a String, and SingerAdapter joins it directly to its label text.
	 */
	String mSongCount;

	public String getmArtistKey() {
		return mArtistKey;
	}

	public void setmArtistKey(String mArtistKey) {
		this.mArtistKey = mArtistKey;
	}

	public String getmArtist() {
		return mArtist;
	}

	public void setmArtist(String mArtist) {
		this.mArtist = mArtist;
	}

	public String getmSongCount() {
		return mSongCount;
	}

	public void setmSongCount(String mSongCount) {
		this.mSongCount = mSongCount;
	}

	@Override
	public String toString() {
		return "SingerInfo [mArtistKey=" + mArtistKey + ", mArtist=" + mArtist
				+ ", mSongCount=" + mSongCount + "]";
	}
}
