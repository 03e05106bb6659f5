/*
 * Groups search results by a string key into three maps for songs, artists and albums, each
 * holding lists of Music. The filter constants from SystemDataUtils pick one map in getData and
 * getDataCount, while isValid and getCount look at all three maps for a key.
 */
package com.miraro.music.discovery.common;

import com.baidu.music.model.Music;

import java.util.HashMap;
import java.util.List;

public class SearchResultData {

    public HashMap<String, List<Music>> mSongData = new HashMap<String, List<Music>>();
    public HashMap<String, List<Music>> mArtist = new HashMap<String, List<Music>>();
    public HashMap<String, List<Music>> mAlbum = new HashMap<String, List<Music>>();

    public SearchResultData() {
    }

    /**
     * Always the number of filters, 3, whatever data is stored.
     */
    public int getItemCount() {
        return SystemDataUtils.FILTER_COUNT;
    }

    /**
     * True when any of the three lists for the key is non-empty; songs are checked first, then
     * albums, then artists, and a missing key counts as empty.
     */
    public boolean isValid(String key) {
        boolean isValid = false;
        if (mSongData.get(key) != null)
            isValid = mSongData.get(key).size() > 0;
        if (!isValid && mAlbum.get(key) != null) {
            isValid = mAlbum.get(key).size() > 0;
        }
        if (!isValid && mArtist.get(key) != null) {
            isValid = mArtist.get(key).size() > 0;
        }
        return isValid;
    }

    /**
     * Any filter other than the three constants returns null.
     */
    public HashMap<String, List<Music>> getData(int filter) {
        HashMap<String, List<Music>> data = null;
        switch (filter) {
            case SystemDataUtils.SONG_FILTER:
                data = mSongData;
                break;
            case SystemDataUtils.ALBUM_FILTER:
                data = mAlbum;
                break;
            case SystemDataUtils.ARTIST_FILTER:
                data = mArtist;
                break;
        }
        return data;
    }

    /**
     * Returns 0 for a missing key or an unknown filter.
     */
    public int getDataCount(String key, int filter) {
        int dataCount = 0;
        switch (filter) {
            case SystemDataUtils.SONG_FILTER:
                dataCount = mSongData.get(key) == null ? 0 : mSongData.get(key).size();
                break;
            case SystemDataUtils.ALBUM_FILTER:
                dataCount = mAlbum.get(key) == null ? 0 : mAlbum.get(key).size();
                break;
            case SystemDataUtils.ARTIST_FILTER:
                dataCount = mArtist.get(key) == null ? 0 : mArtist.get(key).size();
                break;
        }
        return dataCount;
    }

    /**
     * Sums all three lists: 4 songs, 1 artist and no album entry give 5.
     */
    public int getCount(String key) {
        int dataCount = 0;
        dataCount += mSongData.get(key) == null ? 0 : mSongData.get(key).size();
        dataCount += mArtist.get(key) == null ? 0 : mArtist.get(key).size();
        dataCount += mAlbum.get(key) == null ? 0 : mAlbum.get(key).size();
        return dataCount;
    }

}
