// Stand-in for the online music SDK: albums from the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AlbumManager {

    public interface AlbumListener {
        void onGetAlbum(Album album);

        void onGetAlbumList(AlbumList albumList);

        void onGetNewAlbumList(AlbumList albumList);
    }

    /** The album with its songs, or null for an unknown id. */
    public Album getAlbum(Context context, long albumId) {
        return Catalogue.get().album(String.valueOf(albumId));
    }

    public void getAlbumAsync(final Context context, final long albumId, AlbumListener listener) {
        Request.submit(() -> getAlbum(context, albumId), listener::onGetAlbum);
    }

    /** The size newest albums, latest publish time first. */
    public void getNewAlbumListAsync(Context context, final int size, AlbumListener listener) {
        Request.submit(() -> {
            List<Album> albums = Catalogue.get().albums();
            Collections.sort(albums, new Comparator<Album>() {
                @Override
                public int compare(Album a, Album b) {
                    return b.mPublishTime.compareTo(a.mPublishTime);
                }
            });
            AlbumList list = new AlbumList();
            list.mItems = Catalogue.page(albums, 1, size);
            return list;
        }, listener::onGetNewAlbumList);
    }
}
