// Stand-in for the online music SDK: one playlist with its songs.
package com.baidu.music.model;

public class PlaylistMusicList extends ItemList<Music> {

    public String mTitle;
    public String mTag;

    public String getTitle() {
        return mTitle;
    }

    public String getTag() {
        return mTag;
    }
}
