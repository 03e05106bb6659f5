// Stand-in for the online music SDK: the catalogue its managers answer from, in place of the music server.
package com.baidu.music;

import com.baidu.music.model.Album;
import com.baidu.music.model.Artist;
import com.baidu.music.model.Music;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads catalogue.json (artists, albums, songs with file links and lyrics, playlists, top lists,
 * radio channels, topics, focus items). The system property "catalogue" names another file (a path
 * or a URL); the default is the catalogue.json shipped beside this class. Song file links and album
 * cover links are relative to the catalogue. Every call builds new model objects, so callers may change them.
 */
public class Catalogue {

    public static final String PROPERTY = "catalogue";

    private static Catalogue sInstance;

    private final URL mBase;
    private final JSONObject mRoot;
    private final Map<String, JSONObject> mArtists;
    private final Map<String, JSONObject> mAlbums;
    private final Map<String, JSONObject> mSongs;

    private Catalogue(URL base) throws IOException, JSONException {
        mBase = base;
        InputStream in = base.openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            mRoot = new JSONObject(out.toString("UTF-8"));
        } finally {
            in.close();
        }
        mArtists = byId("artists");
        mAlbums = byId("albums");
        mSongs = byId("songs");
    }

    public static synchronized Catalogue get() {
        if (sInstance == null) {
            String setting = System.getProperty(PROPERTY);
            try {
                URL base = setting == null ? Catalogue.class.getResource("catalogue.json")
                        : setting.contains(":/") ? new URL(setting) : new File(setting).toURI().toURL();
                sInstance = new Catalogue(base);
            } catch (Exception e) {
                throw new IllegalStateException("cannot read the catalogue " + setting, e);
            }
        }
        return sInstance;
    }

    private Map<String, JSONObject> byId(String name) {
        Map<String, JSONObject> map = new LinkedHashMap<String, JSONObject>();
        JSONArray array = list(name);
        for (int i = 0; i < array.length(); i++) {
            map.put(array.optJSONObject(i).optString("id"), array.optJSONObject(i));
        }
        return map;
    }

    /** A top-level array of the catalogue: toplists, playlists, channels, topics or focus. */
    public JSONArray list(String name) {
        JSONArray array = mRoot.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    /** The entry of the named array whose key has the value, or null. */
    public JSONObject find(String name, String key, String value) {
        JSONArray array = list(name);
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optString(key).equals(value)) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    public List<Music> songs() {
        List<Music> songs = new ArrayList<Music>();
        for (JSONObject json : mSongs.values()) {
            songs.add(toMusic(json));
        }
        return songs;
    }

    /** The songs of a JSON array of song ids; unknown ids are skipped. */
    public List<Music> songs(JSONArray ids) {
        List<Music> songs = new ArrayList<Music>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            Music music = song(ids.optString(i));
            if (music != null) {
                songs.add(music);
            }
        }
        return songs;
    }

    public Music song(String id) {
        JSONObject json = mSongs.get(id);
        return json == null ? null : toMusic(json);
    }

    /** The song's audio file as a URL, resolved against the catalogue, or null. */
    public URL link(String songId) {
        JSONObject json = mSongs.get(songId);
        try {
            return json == null ? null : new URL(mBase, json.optString("file"));
        } catch (IOException e) {
            return null;
        }
    }

    /** A picture link resolved against the catalogue (a file as "file://" and its path, as image loaders take it), or "". */
    private String picture(String link) {
        if (link.isEmpty()) {
            return "";
        }
        try {
            URL url = new URL(mBase, link);
            return "file".equals(url.getProtocol()) ? "file://" + new File(url.toURI()).getPath() : url.toString();
        } catch (IOException | URISyntaxException e) {
            return "";
        }
    }

    /** The song's LRC text, or null. */
    public String lyric(String songId) {
        JSONObject json = mSongs.get(songId);
        return json == null || json.optString("lrc").isEmpty() ? null : json.optString("lrc");
    }

    public List<Artist> artists() {
        List<Artist> artists = new ArrayList<Artist>();
        for (JSONObject json : mArtists.values()) {
            artists.add(toArtist(json));
        }
        return artists;
    }

    public Artist artist(String id) {
        JSONObject json = mArtists.get(id);
        return json == null ? null : toArtist(json);
    }

    /** All albums, without their songs. */
    public List<Album> albums() {
        List<Album> albums = new ArrayList<Album>();
        for (JSONObject json : mAlbums.values()) {
            albums.add(toAlbum(json));
        }
        return albums;
    }

    /** The album with its songs, or null. */
    public Album album(String id) {
        JSONObject json = mAlbums.get(id);
        if (json == null) {
            return null;
        }
        Album album = toAlbum(json);
        for (Music music : songs()) {
            if (id.equals(music.mAlbumId)) {
                album.mItems.add(music);
            }
        }
        return album;
    }

    private Music toMusic(JSONObject json) {
        JSONObject artist = mArtists.get(json.optString("artistId"));
        JSONObject album = mAlbums.get(json.optString("albumId"));
        Music music = new Music();
        music.mId = json.optString("id");
        music.mTitle = json.optString("title");
        music.mArtistId = json.optString("artistId");
        music.mUid = music.mArtistId;
        music.mAlbumId = json.optString("albumId");
        music.mFileDuration = json.optString("duration");
        music.mLanguage = json.optString("language");
        if (artist != null) {
            music.mArtist = artist.optString("name");
            music.mCountry = artist.optString("country");
            music.mArea = artist.optString("area");
        }
        if (album != null) {
            music.mAlbumTitle = album.optString("title");
            music.mPublishTime = album.optString("publishTime");
            music.mPicSmall = picture(album.optString("pic"));
            music.mPicBig = music.mPicSmall;
            music.mPicHuge = music.mPicSmall;
            music.mPicPremium = music.mPicSmall;
        }
        return music;
    }

    private Artist toArtist(JSONObject json) {
        Artist artist = new Artist();
        artist.mArtistId = json.optString("id");
        artist.mUid = artist.mArtistId;
        artist.mName = json.optString("name");
        artist.mArea = json.optString("area");
        artist.mSex = json.optString("sex");
        artist.mCountry = json.optString("country");
        artist.mCompany = json.optString("company");
        artist.mBirthday = json.optString("birthday");
        artist.mConstellation = json.optString("constellation");
        artist.mIntro = json.optString("intro");
        artist.mAvatarMini = json.optString("avatar");
        artist.mAvatarSmall = artist.mAvatarMini;
        artist.mAvatarMiddle = artist.mAvatarMini;
        artist.mAvatarBig = artist.mAvatarMini;
        artist.mPic1000 = artist.mAvatarMini;
        int albums = 0;
        int songs = 0;
        for (JSONObject album : mAlbums.values()) {
            albums += artist.mArtistId.equals(album.optString("artistId")) ? 1 : 0;
        }
        for (JSONObject song : mSongs.values()) {
            songs += artist.mArtistId.equals(song.optString("artistId")) ? 1 : 0;
        }
        artist.mAlbumCount = String.valueOf(albums);
        artist.mMusicCount = String.valueOf(songs);
        return artist;
    }

    private Album toAlbum(JSONObject json) {
        Album album = new Album();
        album.mAlbumId = json.optString("id");
        album.mTitle = json.optString("title");
        album.mArtistId = json.optString("artistId");
        album.mArtistUid = album.mArtistId;
        JSONObject artist = mArtists.get(album.mArtistId);
        album.mArtist = artist == null ? null : artist.optString("name");
        album.mPublishTime = json.optString("publishTime");
        album.mPublisher = json.optString("publisher");
        album.mDescription = json.optString("description");
        album.mPicSmall = picture(json.optString("pic"));
        album.mPicBig = album.mPicSmall;
        album.mPic1000 = album.mPicSmall;
        int songs = 0;
        for (JSONObject song : mSongs.values()) {
            songs += album.mAlbumId.equals(song.optString("albumId")) ? 1 : 0;
        }
        album.mMusicCount = String.valueOf(songs);
        return album;
    }

    /** True when text contains query, ignoring case and the query's outer spaces. */
    public static boolean matches(String text, String query) {
        return text != null && query != null && !query.trim().isEmpty()
                && text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    /** Page pageNo (from 1; 0 counts as 1) of size items; a size of 0 or less means all. */
    public static <T> ArrayList<T> page(List<T> all, int pageNo, int size) {
        if (size <= 0) {
            return new ArrayList<T>(all);
        }
        int from = Math.max(0, pageNo - 1) * size;
        return new ArrayList<T>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }
}
