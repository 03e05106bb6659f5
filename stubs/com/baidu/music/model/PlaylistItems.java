// Stand-in for the online music SDK: one playlist in a list of playlists.
package com.baidu.music.model;

import java.io.Serializable;

public class PlaylistItems implements Serializable {

    public String mListId;
    public String mTitle;
    public String mTag;
    public String mPic;

    public String getListid() {
        return mListId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getTag() {
        return mTag;
    }

    public String getPic_300() {
        return mPic;
    }

    public String getPic_w300() {
        return mPic;
    }
}
