// Stand-in for the online music SDK: searches the catalogue's songs, artists and albums.
package com.baidu.music.onlinedata;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Album;
import com.baidu.music.model.Artist;
import com.baidu.music.model.Music;
import com.baidu.music.model.SearchResult;
import com.baidu.music.model.SearchSuggestion;

import java.util.ArrayList;
import java.util.List;

public class SearchManager {

    public interface SearchListener {
        void onGetSearchSuggestion(SearchSuggestion suggestion);

        void onSearchAlbumPicture(String url);

        void onSearchArtistAvatar(String url);

        void onSearchLyric(String lyric);

        void onSearchMusic(SearchResult result);
    }

    /**
     * Page pageNo of the songs whose title, artist or album contains the query (ignoring case and
     * outer spaces), with the first artist and album whose names contain it.
     */
    public SearchResult searchMusic(String query, int pageNo, int size) {
        List<Music> found = new ArrayList<Music>();
        for (Music music : Catalogue.get().songs()) {
            if (Catalogue.matches(music.mTitle, query) || Catalogue.matches(music.mArtist, query)
                    || Catalogue.matches(music.mAlbumTitle, query)) {
                found.add(music);
            }
        }
        SearchResult result = new SearchResult();
        result.mQuery = query;
        result.mCount = String.valueOf(found.size());
        result.mItems = Catalogue.page(found, pageNo, size);
        for (Artist artist : Catalogue.get().artists()) {
            if (result.mArtist == null && Catalogue.matches(artist.mName, query)) {
                result.mArtist = artist;
            }
        }
        for (Album album : Catalogue.get().albums()) {
            if (result.mAlbum == null && Catalogue.matches(album.mTitle, query)) {
                result.mAlbum = album;
            }
        }
        return result;
    }

    public void searchMusicAsync(final String query, final int pageNo, final int size, SearchListener listener) {
        Request.submit(() -> searchMusic(query, pageNo, size), listener::onSearchMusic);
    }

    /** The song titles, artist names and album titles that contain the query, each once. */
    public SearchSuggestion getSearchSuggestion(String query) {
        SearchSuggestion suggestion = new SearchSuggestion();
        List<String> names = new ArrayList<String>();
        for (Music music : Catalogue.get().songs()) {
            names.add(music.mTitle);
            names.add(music.mArtist);
            names.add(music.mAlbumTitle);
        }
        for (String name : names) {
            if (Catalogue.matches(name, query) && !suggestion.mItems.contains(name)) {
                suggestion.mItems.add(name);
            }
        }
        return suggestion;
    }

    /** The avatar of the artist of that name (ignoring case), or null. */
    public String searchArtistAvatar(String name) {
        for (Artist artist : Catalogue.get().artists()) {
            if (artist.mName.equalsIgnoreCase(String.valueOf(name).trim())) {
                return artist.mAvatarBig;
            }
        }
        return null;
    }

    public void searchArtistAvatarAsync(final String name, SearchListener listener) {
        Request.submit(() -> searchArtistAvatar(name), listener::onSearchArtistAvatar);
    }

    /** The cover of the album of that title and artist (ignoring case), or null. */
    public String searchAlbumPictureSync(String title, String artist) {
        for (Album album : Catalogue.get().albums()) {
            if (album.mTitle.equalsIgnoreCase(String.valueOf(title).trim())
                    && (artist == null || artist.trim().equalsIgnoreCase(album.mArtist))) {
                return album.mPicBig;
            }
        }
        return null;
    }
}
