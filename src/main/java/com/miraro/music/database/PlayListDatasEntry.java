/*
 * Serializable record pairing a playlist ID with an entry identified by mMid and mOid. toString
 * leaves out ID and mAddedDate.
 */
package com.miraro.music.database;

import java.io.Serializable;

public class PlayListDatasEntry implements Serializable {

	private static final long serialVersionUID = -1512067641054551494L;

	public long mPlaylistId;

	public long mMid;

	public String mOid;

	public long ID;

	public long mAddedDate;

	public String toString() {

		return "playlistdatas [  mPlaylistId: " + mPlaylistId + ", mMid:" + mMid + ",mOid:" + mOid + "]";
	}
}
