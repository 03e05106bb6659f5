// Stand-in for the online music SDK: tagged playlists from the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Playlist;
import com.baidu.music.model.PlaylistItems;
import com.baidu.music.model.PlaylistMusicList;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlaylistManager {

    /** The tag that asks for playlists of every tag. */
    public static final String TAG_ALL = "全部";

    public interface PlayListInterface {
        interface onGetPlayListListener {
            void onGetPlayList(Playlist playList);
        }

        interface onGetPlayListInfoListener {
            void onGetPlayListInfo(PlaylistMusicList playListMusics);
        }
    }

    /** Page pageNo of the playlists carrying tag (all of them for TAG_ALL or an empty tag). */
    public void getPlayList(Context context, final int pageNo, final int size, final String tag,
            PlayListInterface.onGetPlayListListener listener) {
        Request.submit(() -> {
            List<PlaylistItems> found = new ArrayList<PlaylistItems>();
            JSONArray playlists = Catalogue.get().list("playlists");
            for (int i = 0; i < playlists.length(); i++) {
                JSONObject json = playlists.optJSONObject(i);
                if (tag == null || tag.isEmpty() || TAG_ALL.equals(tag)
                        || Arrays.asList(json.optString("tag").split(",")).contains(tag)) {
                    PlaylistItems item = new PlaylistItems();
                    item.mListId = json.optString("id");
                    item.mTitle = json.optString("title");
                    item.mTag = json.optString("tag");
                    item.mPic = json.optString("pic");
                    found.add(item);
                }
            }
            Playlist list = new Playlist();
            list.mItems = Catalogue.page(found, pageNo, size);
            return list;
        }, listener::onGetPlayList);
    }

    /** The playlist with its songs; null for an unknown id. */
    public void getPlayListInfo(Context context, final String listId,
            PlayListInterface.onGetPlayListInfoListener listener) {
        Request.submit(() -> {
            JSONObject json = Catalogue.get().find("playlists", "id", listId);
            if (json == null) {
                return null;
            }
            PlaylistMusicList list = new PlaylistMusicList();
            list.mTitle = json.optString("title");
            list.mTag = json.optString("tag");
            list.mItems.addAll(Catalogue.get().songs(json.optJSONArray("songs")));
            return list;
        }, listener::onGetPlayListInfo);
    }
}
