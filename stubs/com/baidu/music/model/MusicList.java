// Stand-in for the online music SDK: a page of songs (a top list, new songs, an artist's or a tag's songs).
package com.baidu.music.model;

public class MusicList extends ItemList<Music> {

    public int mCount;
    public String mType;

    public String getType() {
        return mType;
    }
}
