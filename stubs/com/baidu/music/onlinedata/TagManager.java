// Stand-in for the online music SDK: playlist tags.
package com.baidu.music.onlinedata;

import com.baidu.music.model.MusicList;
import com.baidu.music.model.TagList;

public class TagManager {

    public interface TagListener {
        void onGetTagList(TagList tagList);

        void onGetTagMusicList(MusicList musicList);
    }
}
