// Stand-in for the online music SDK: the newest songs of the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FreshMusicManager {

    public interface FreshMusicListener {
        void onGetFreshMusic(MusicList musicList);
    }

    /** The size newest songs, by their album's publish time, latest first. */
    public void getFreshMusicListAsync(Context context, final int size, FreshMusicListener listener) {
        Request.submit(() -> {
            List<Music> songs = Catalogue.get().songs();
            Collections.sort(songs, new Comparator<Music>() {
                @Override
                public int compare(Music a, Music b) {
                    return String.valueOf(b.mPublishTime).compareTo(String.valueOf(a.mPublishTime));
                }
            });
            return MusicLists.of(songs, null, 1, size);
        }, listener::onGetFreshMusic);
    }
}
