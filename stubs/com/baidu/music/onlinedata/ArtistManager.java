// Stand-in for the online music SDK: artists from the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Album;
import com.baidu.music.model.AlbumList;
import com.baidu.music.model.Artist;
import com.baidu.music.model.ArtistList;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;

import java.util.ArrayList;
import java.util.List;

public class ArtistManager {

    public interface ArtistListener {
        void onGetHotArtistList(ArtistList artistList);

        void onGetArtist(Artist artist);

        void onGetArtistAlbumList(AlbumList albumList);

        void onGetArtistMusicList(MusicList musicList);

        interface AreaArtistListener {
            void onGetArtistInArea(ArtistList artistList);
        }
    }

    /** Sex codes: 1 male, 2 female, 3 group; any other code takes every artist of the area. */
    private static final String SEX_CODES = "123";

    /** Page pageNo of the hot artists, in catalogue order. */
    public void getHotArtistListAsync(Context context, final int pageNo, final int size, ArtistListener listener) {
        Request.submit(() -> {
            ArtistList list = new ArtistList();
            list.mItems = Catalogue.page(Catalogue.get().artists(), pageNo, size);
            return list;
        }, listener::onGetHotArtistList);
    }

    /**
     * Page pageNo of the artists of an area (1 Chinese, 3 Western, 4 Korean, 5 Japanese) and sex.
     * country is the SDK's finer region; the catalogue knows areas only, so it is not used.
     */
    public void getArtistListInArea(Context context, final int pageNo, final int size, final String sex,
            final String area, String country, ArtistListener.AreaArtistListener listener) {
        Request.submit(() -> {
            List<Artist> found = new ArrayList<Artist>();
            for (Artist artist : Catalogue.get().artists()) {
                if (artist.mArea.equals(area) && (!SEX_CODES.contains(sex) || artist.mSex.equals(sex))) {
                    found.add(artist);
                }
            }
            ArtistList list = new ArtistList();
            list.mItems = Catalogue.page(found, pageNo, size);
            return list;
        }, listener::onGetArtistInArea);
    }

    public Artist getArtistSync(Context context, int artistId) {
        return Catalogue.get().artist(String.valueOf(artistId));
    }

    public void getArtistAsync(final Context context, final int artistId, ArtistListener listener) {
        Request.submit(() -> getArtistSync(context, artistId), listener::onGetArtist);
    }

    public void getArtistAlbumListAsync(Context context, final int artistId, final int pageNo, final int size,
            ArtistListener listener) {
        Request.submit(() -> {
            List<Album> found = new ArrayList<Album>();
            for (Album album : Catalogue.get().albums()) {
                if (album.mArtistId.equals(String.valueOf(artistId))) {
                    found.add(album);
                }
            }
            AlbumList list = new AlbumList();
            list.mItems = Catalogue.page(found, pageNo, size);
            return list;
        }, listener::onGetArtistAlbumList);
    }

    public void getArtistMusicListAsync(Context context, final int artistId, final int pageNo, final int size,
            ArtistListener listener) {
        Request.submit(() -> MusicLists.of(songsOf(String.valueOf(artistId)), null, pageNo, size),
                listener::onGetArtistMusicList);
    }

    static List<Music> songsOf(String artistId) {
        List<Music> found = new ArrayList<Music>();
        for (Music music : Catalogue.get().songs()) {
            if (music.mArtistId.equals(artistId)) {
                found.add(music);
            }
        }
        return found;
    }
}
