// Stand-in for the online music SDK: one song download and how far it got.
package com.baidu.music.download;

public class DownloadEntry {

    static final int WAITING = 0;
    static final int RUNNING = 1;
    static final int PAUSED = 2;
    static final int DONE = 3;
    static final int FAILED = 4;
    static final int DELETED = 5;

    final long mSongId;
    final String mTitle;
    final String mArtist;
    final String mAlbum;
    final String mFullPath;
    volatile long mCurrentBytes;
    volatile long mTotalBytes;
    volatile int mState = WAITING;

    DownloadEntry(long songId, String title, String artist, String album, String fullPath) {
        mSongId = songId;
        mTitle = title;
        mArtist = artist;
        mAlbum = album;
        mFullPath = fullPath;
    }

    public long getSongId() {
        return mSongId;
    }

    public String getTrackTitle() {
        return mTitle;
    }

    public String getArtist() {
        return mArtist;
    }

    public String getAlbum() {
        return mAlbum;
    }

    /** Where the song is saved. */
    public String getFullPath() {
        return mFullPath;
    }

    public long getCurrentBytes() {
        return mCurrentBytes;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }
}
