// Stand-in for the online music SDK: writes a song's lyric from the catalogue into a folder.
package com.baidu.music.onlinedata;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LyricManager {

    public static final int STATUS_OK = 200;
    public static final int STATUS_NOT_FOUND = 404;

    public interface LyricDownloadListener {
        void onDownloaded(int status, String path, String music, String artist);
    }

    /**
     * Writes the lyric of the song with this title and artist (ignoring case) to
     * dirPath/title-artist.lrc (title.lrc without an artist) and returns that path; null when the
     * catalogue has no such song or lyric, or the file can't be written.
     */
    public String getLyricFileSync(String title, String artist, String dirPath) {
        for (Music music : Catalogue.get().songs()) {
            String lyric = Catalogue.get().lyric(music.mId);
            if (lyric != null && music.mTitle.equalsIgnoreCase(String.valueOf(title).trim())
                    && (artist == null || artist.isEmpty() || artist.trim().equalsIgnoreCase(music.mArtist))) {
                File dir = new File(dirPath);
                dir.mkdirs();
                File file = new File(dir, artist == null || artist.isEmpty() ? title + ".lrc" : title + "-" + artist + ".lrc");
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(lyric.getBytes("UTF-8"));
                    return file.getAbsolutePath();
                } catch (IOException e) {
                    return null;
                }
            }
        }
        return null;
    }

    public void getLyricFileAsync(final String title, final String artist, final String dirPath,
            final LyricDownloadListener listener) {
        Request.submit(() -> getLyricFileSync(title, artist, dirPath), path -> listener.onDownloaded(
                path == null ? STATUS_NOT_FOUND : STATUS_OK, path, title, artist));
    }
}
