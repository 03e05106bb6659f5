// Stand-in for the online music SDK: builds a page of songs.
package com.baidu.music.onlinedata;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;

import java.util.List;

final class MusicLists {

    /** Page pageNo of the songs, of the given type; mCount is the number of songs on all pages. */
    static MusicList of(List<Music> songs, String type, int pageNo, int size) {
        MusicList list = new MusicList();
        list.mType = type;
        list.mCount = songs.size();
        list.mItems = Catalogue.page(songs, pageNo, size);
        return list;
    }
}
