// Stand-in for the online music SDK: downloads a catalogue song by copying its file into the save folder.
package com.baidu.music.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads are known by song id; the catalogue has one file per song, so bitrate and type choose
 * nothing. A song is saved as "title-artist.ext" in the save folder. Status and progress reach the
 * song's listener on the main thread.
 */
public class DownloadManager {

    public static final int STATUS_SUCCESS = 200;
    public static final int STATUS_ALREADY_DOWNLOADED = 201;
    public static final int STATUS_NOT_FOUND = 404;
    public static final int STATUS_FAILED = 500;

    public interface DownloadProgressListener {
        void onDownloadStatusChanged(long songId, int status);

        void onDownloadProgressChanged(long songId, long currentBytes, long totalBytes);
    }

    private static DownloadManager sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Map<Long, DownloadEntry> mEntries = new LinkedHashMap<Long, DownloadEntry>();
    private final Map<Long, DownloadProgressListener> mListeners = new HashMap<Long, DownloadProgressListener>();
    private int mMaxDownloading = 1;
    private String mSavePath;

    public static synchronized DownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager();
        }
        return sInstance;
    }

    public synchronized void setMaxDownloadingSize(int size) {
        mMaxDownloading = Math.max(1, size);
    }

    public synchronized void setSavePath(String path) {
        mSavePath = path;
    }

    /**
     * Queues the song. A song saved before reports STATUS_ALREADY_DOWNLOADED, an unknown one
     * STATUS_NOT_FOUND; one already queued is left as it is.
     */
    public synchronized void addDownload(long songId, String bitrate, int type) {
        DownloadEntry old = mEntries.get(songId);
        if (old != null && old.mState != DownloadEntry.FAILED && old.mState != DownloadEntry.DONE) {
            return;
        }
        Music music = Catalogue.get().song(String.valueOf(songId));
        URL link = Catalogue.get().link(String.valueOf(songId));
        if (music == null || link == null) {
            postStatus(songId, STATUS_NOT_FOUND);
            return;
        }
        String path = link.getPath();
        File file = new File(mSavePath, music.mTitle + "-" + music.mArtist + path.substring(path.lastIndexOf('.')));
        DownloadEntry entry = new DownloadEntry(songId, music.mTitle, music.mArtist, music.mAlbumTitle, file.getPath());
        mEntries.put(songId, entry);
        if (file.exists()) {
            entry.mCurrentBytes = file.length();
            entry.mTotalBytes = file.length();
            entry.mState = DownloadEntry.DONE;
            postStatus(songId, STATUS_ALREADY_DOWNLOADED);
            return;
        }
        schedule();
    }

    public synchronized void pauseDownload(long songId, String bitrate, int type) {
        DownloadEntry entry = mEntries.get(songId);
        if (entry != null && (entry.mState == DownloadEntry.WAITING || entry.mState == DownloadEntry.RUNNING)) {
            entry.mState = DownloadEntry.PAUSED;
            schedule();
        }
    }

    public synchronized void resumeDownload(long songId, String bitrate, int type) {
        DownloadEntry entry = mEntries.get(songId);
        if (entry != null && entry.mState == DownloadEntry.PAUSED) {
            entry.mState = DownloadEntry.WAITING;
            schedule();
        }
    }

    /** Cancels the download and forgets it; an unfinished file is deleted. */
    public synchronized void deleteDownload(long songId, String bitrate, int type) {
        DownloadEntry entry = mEntries.remove(songId);
        if (entry != null && entry.mState != DownloadEntry.DONE) {
            boolean running = entry.mState == DownloadEntry.RUNNING;
            entry.mState = DownloadEntry.DELETED;
            if (!running) {
                new File(entry.mFullPath).delete();
            }
            schedule();
        }
    }

    public synchronized DownloadEntry getDownloadEntryInfo(long songId, String bitrate, int type) {
        return mEntries.get(songId);
    }

    public synchronized void addDownloadListener(long songId, DownloadProgressListener listener) {
        mListeners.put(songId, listener);
    }

    public synchronized void deleteDownloadListener(long songId) {
        mListeners.remove(songId);
    }

    /** Starts waiting downloads while fewer than the maximum run. */
    private void schedule() {
        int running = 0;
        for (DownloadEntry entry : mEntries.values()) {
            running += entry.mState == DownloadEntry.RUNNING ? 1 : 0;
        }
        for (final DownloadEntry entry : mEntries.values()) {
            if (running < mMaxDownloading && entry.mState == DownloadEntry.WAITING) {
                entry.mState = DownloadEntry.RUNNING;
                running++;
                mPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        copy(entry);
                    }
                });
            }
        }
    }

    /** Copies the song's file from where it stopped, until done, paused or deleted. */
    private void copy(DownloadEntry entry) {
        File file = new File(entry.mFullPath);
        int status = STATUS_FAILED;
        try {
            URLConnection connection = Catalogue.get().link(String.valueOf(entry.mSongId)).openConnection();
            entry.mTotalBytes = connection.getContentLengthLong();
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, entry.mCurrentBytes > 0)) {
                in.skip(entry.mCurrentBytes);
                byte[] buffer = new byte[8192];
                for (int n; entry.mState == DownloadEntry.RUNNING && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    entry.mCurrentBytes += n;
                    postProgress(entry.mSongId, entry.mCurrentBytes, entry.mTotalBytes);
                }
            }
            status = STATUS_SUCCESS;
        } catch (Exception e) {
            entry.mCurrentBytes = 0;
            file.delete();
        }
        synchronized (this) {
            if (entry.mState == DownloadEntry.DELETED) {
                file.delete();
            } else if (entry.mState == DownloadEntry.RUNNING) {
                entry.mState = status == STATUS_SUCCESS ? DownloadEntry.DONE : DownloadEntry.FAILED;
                postStatus(entry.mSongId, status);
            }
            schedule();
        }
    }

    private void postStatus(final long songId, final int status) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadProgressListener listener = listener(songId);
                if (listener != null) {
                    listener.onDownloadStatusChanged(songId, status);
                }
            }
        });
    }

    private void postProgress(final long songId, final long current, final long total) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadProgressListener listener = listener(songId);
                if (listener != null) {
                    listener.onDownloadProgressChanged(songId, current, total);
                }
            }
        });
    }

    private synchronized DownloadProgressListener listener(long songId) {
        return mListeners.get(songId);
    }
}
