// Stand-in for the online music SDK: the catalogue's top lists, by type code.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.TopListDescriptionList;

import org.json.JSONObject;

import java.util.List;

public class TopListManager {

    public interface TopListListener {
        void onGetDescriptionList(TopListDescriptionList descriptionList);

        void onGetTopList(MusicList musicList);
    }

    /** Page pageNo of the top list of this type; an unknown type gives an empty list. */
    public void getTopListAsync(Context context, final String type, final int pageNo, final int size,
            TopListListener listener) {
        Request.submit(() -> {
            JSONObject json = Catalogue.get().find("toplists", "type", type);
            List<Music> songs = Catalogue.get().songs(json == null ? null : json.optJSONArray("songs"));
            return MusicLists.of(songs, type, pageNo, size);
        }, listener::onGetTopList);
    }
}
