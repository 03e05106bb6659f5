// Stand-in for the online music SDK: songs by id from the catalogue.
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;

public class MusicManager {

    private static final MusicManager sInstance = new MusicManager();

    public interface MusicListener {
        void onGetMusic(Music music);

        void onGetMusicBitrate(Music music);
    }

    public static MusicManager getInstance(Context context) {
        return sInstance;
    }

    /**
     * The song, or null for an unknown id. The catalogue holds one file per song, so type and
     * bitrate choose nothing; bitrate is only copied onto the song.
     */
    public Music getMusicSync(long musicId, int type, String bitrate) {
        Music music = Catalogue.get().song(String.valueOf(musicId));
        if (music != null) {
            music.bitrate = bitrate;
        }
        return music;
    }

    public void getMusicAsync(final long musicId, final int type, final String bitrate, MusicListener listener) {
        Request.submit(() -> getMusicSync(musicId, type, bitrate), listener::onGetMusic);
    }
}
