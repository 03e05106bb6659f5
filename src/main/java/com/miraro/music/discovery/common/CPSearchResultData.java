package com.miraro.music.discovery.common;

import com.baidu.music.model.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one search's songs, artists and albums in three lists, plus a result count whose default
 * of -1 marks a search that was not online; setting any count of zero or more makes isOnlineSearch
 * return true.
 */
public class CPSearchResultData {

    public List<Music> mSongData = new ArrayList<Music>();
    public List<CPArtist> mArtist = new ArrayList<CPArtist>();
    public List<CPAlbum> mAlbum = new ArrayList<CPAlbum>();
    private int mOnlineSearchResultCount = -1;

    public CPSearchResultData() {
    }

    public void setOnlineSearchResultCount(int count) {
        this.mOnlineSearchResultCount = count;
    }

    public int getOnlineSearchResultCount() {
        return this.mOnlineSearchResultCount;
    }

    public boolean isOnlineSearch() {
        return this.mOnlineSearchResultCount >= 0;
    }
}
