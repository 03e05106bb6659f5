// Stand-in for the online music SDK: hands out the managers that answer from the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

public class OnlineManagerEngine {

    private static final OnlineManagerEngine sInstance = new OnlineManagerEngine();

    private final AlbumManager mAlbumManager = new AlbumManager();
    private final ArtistManager mArtistManager = new ArtistManager();
    private final FocusManager mFocusManager = new FocusManager();
    private final FreshMusicManager mFreshMusicManager = new FreshMusicManager();
    private final LyricManager mLyricManager = new LyricManager();
    private final PlaylistManager mPlaylistManager = new PlaylistManager();
    private final RadioManager mRadioManager = new RadioManager();
    private final SearchManager mSearchManager = new SearchManager();
    private final TopListManager mTopListManager = new TopListManager();
    private final TopicManager mTopicManager = new TopicManager();

    public static OnlineManagerEngine getInstance(Context context) {
        return sInstance;
    }

    public AlbumManager getAlbumManager(Context context) {
        return mAlbumManager;
    }

    public ArtistManager getArtistManager(Context context) {
        return mArtistManager;
    }

    public FocusManager getFocusManager(Context context) {
        return mFocusManager;
    }

    public FreshMusicManager getFreshMusicManager(Context context) {
        return mFreshMusicManager;
    }

    public LyricManager getLyricManager(Context context) {
        return mLyricManager;
    }

    public PlaylistManager getPlayListManager(Context context) {
        return mPlaylistManager;
    }

    public RadioManager getRadioManager(Context context) {
        return mRadioManager;
    }

    public SearchManager getSearchManager(Context context) {
        return mSearchManager;
    }

    public TopListManager getTopListManager(Context context) {
        return mTopListManager;
    }

    public TopicManager getTopicManager(Context context) {
        return mTopicManager;
    }
}
