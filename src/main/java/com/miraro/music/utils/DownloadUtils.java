/*
 * Drives song downloads through the DownloadManager library and keeps a static queue,
 * downMusicList, of songs that are queued or downloading. Public entry points check that online
 * actions are allowed, show a network dialog, and on confirmation call the three-argument
 * downloadMusic for each song; that method records the song, starts the download and attaches a
 * progress listener. The status callback removes the song from the queue and shows a toast. On
 * success it also registers the file with the media scanner and database and fetches lyrics, then
 * forwards to the listener set by setDownloadListener.
 */
package com.miraro.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.music.download.DownloadEntry;
import com.baidu.music.download.DownloadManager;
import com.baidu.music.model.Music;
import com.baidu.music.model.MusicList;
import com.baidu.music.model.SearchResult;
import com.baidu.music.onlinedata.LyricManager;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.baidu.utils.CollectionUtil;
import com.miraro.music.R;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadUtils {

    private static long position;
    private static long duration;
    // 歌曲对象
    private static com.baidu.music.model.Music mMusic;
    // 歌曲ID
    private static long mSongID;
    // Context
    private static Context mDownloadContext;
    // 下载类
    private static DownloadManager mDownloadManager;
    // 下载监听器
    private static DownloadManager.DownloadProgressListener listener;

    /**
     * Shared queue of songs passed to downloadMusic and not yet finished, failed or cancelled.
     * Entries leave it in the status callback and in the cancel methods, and downloadMusic skips a
     * song whose id is already present.
     */
    private static List<com.baidu.music.model.Music> downMusicList = new ArrayList<com.baidu.music.model.Music>();
    /**
     * Bitrate string passed with every add, pause, resume, delete and lookup call, so all of them
     * address the same manager entry for a song id.
     */
    private static String defBitrate = "128";

    /**
     * Computed once, when the class is loaded, from the external storage directory.
     */
    public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
    // 下载的歌词的路径
    public static final String PATH_SAVE_LYRIC = SD_CARD + "/Coolpad/music/lyric";
    /**
     * 配置信息变量
     */
    public static String imei = "";
    public static String imsi = "";
    public static String meid = "";
    public static String product = "";
    public static String app_version = "";
    /**
     * 获取图片路径
     */
    public static final String REQ_IMAGE_URL = "http://musicapi.example/activate/api/getmusiclist";
    public static final String REQ_TERMINAL_IMEI = "imei";
    public static final String REQ_TERMINAL_IMSI = "imsi";
    public static final String REQ_TERMINAL_MEID = "meid";
    public static final String REQ_TERMINAL_PRODUCT = "product";
    public static final String REQ_IMAGE_HEIGHT = "height";
    public static final String REQ_IMAGE_WIDTH = "width";
    // 图片数量
    public static final String REQ_NUMBER = "reqNum";
    // 歌手名
    public static final String REQ_KEY_ATISTNAME = "artistname";
    public static final String REQ_TYPE = "type";
    public static final String REQ_APP_VERTION = "version";
    public static final String REQ_PAGE_NUMBER = "page";
    /**
     * Same value as Context.TELEPHONY_SERVICE, the key for the telephony system service.
     */
    public static final String TELEPHONY_SERVICE = "phone";

    /**
     * An empty list shows a toast and returns before the online check. Otherwise, after the online
     * check, doSure and doConnected both queue every song with batch set to true, which suppresses
     * the per-song "added" toast. doCancel does nothing.
     */
    public static void downloadMusicList(final Context appcontext, final List<com.baidu.music.model.Music> list) {
        if (list.size() == 0) {
            Toast.makeText(appcontext, R.string.selected_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!OnlineFunctionUtils.isOnlineActionAvailable(appcontext, false)) {
            return;
        }
        NetworkListener listener = new NetworkListener() {

            @Override
            public void doSure() {
                for (int i = 0; i < list.size(); i++) {
                    downloadMusic(appcontext, list.get(i), true);
                }
            }

            @Override
            public void doConnected() {
                doSure();
            }

            @Override
            public void doCancel() {

            }

        };
        MusicUtils.showNetworkDialog(appcontext, listener);
    }

    /**
     * Single-song variant with the same dialog flow. It queues with batch set to false, so the
     * "added to list" toast is shown.
     */
    public static void downloadMusic(final Context appContext, final com.baidu.music.model.Music music) {
        if (!OnlineFunctionUtils.isOnlineActionAvailable(appContext, false)) {
            return;
        }
        NetworkListener listener = new NetworkListener() {

            @Override
            public void doSure() {
                downloadMusic(appContext, music, false);
            }

            @Override
            public void doConnected() {
                doSure();
            }

            @Override
            public void doCancel() {
            }
        };
        MusicUtils.showNetworkDialog(appContext, listener);
    }

    /**
     * Gets the manager with the context saved by the last downloadMusic call, not the argument. It
     * removes the entry and its listener by the numeric song id, then drops the song from the
     * queue. Long.parseLong throws NumberFormatException for a non-numeric id.
     */
    public static void cancledownloadMusic(Context context, Music music) {
        mDownloadManager = DownloadManager.getInstance(mDownloadContext);
        mDownloadManager.deleteDownload(Long.parseLong(music.mId), defBitrate, 1);
        mDownloadManager.deleteDownloadListener(Long.parseLong(music.mId));
        downMusicList.remove(music);
    }

    /**
     * Synchronized on the class. Deletes each queued song's download and listener, skipping null
     * entries, then empties the queue and logs the elapsed milliseconds.
     */
    public synchronized static void cancelAllDownloadMusic(Context context) {
        long curTime = System.currentTimeMillis();
        mDownloadManager = DownloadManager.getInstance(context);
        //移除所有监听
        for (Music empty : downMusicList) {
            if (empty == null) continue;
            mDownloadManager.deleteDownload(Long.parseLong(empty.mId), defBitrate, 1);
            mDownloadManager.deleteDownloadListener(Long.parseLong(empty.mId));
        }
        downMusicList.clear();
        Log.i("kangmin", "cancelAllDownloadMusic used:" + (System.currentTimeMillis() - curTime));
    }

    /**
     * Pause and resume address the entry by id and defBitrate and leave the queue unchanged, so a
     * paused song is still counted as pending.
     */
    public static void pausedownloadMusic(Context context, Music music) {
        mDownloadManager = DownloadManager.getInstance(mDownloadContext);
        mDownloadManager.pauseDownload(Long.parseLong(music.mId), defBitrate, 1);
    }

    public static void resumedownloadMusic(Context context, Music music) {
        mDownloadManager = DownloadManager.getInstance(mDownloadContext);
        mDownloadManager.resumeDownload(Long.parseLong(music.mId), defBitrate, 1);
    }

    /**
     * Multiplies before dividing in long arithmetic so small fractions are not lost. For example,
     * 2,500,000 of 5,000,000 bytes gives 250,000,000 / 5,000,000 = 50. Any exception, such as a
     * null entry or a zero total, is swallowed and 0 is returned.
     */
    public static int getDownloadMusicPercent(Context context, Music music) {
        mDownloadManager = DownloadManager.getInstance(mDownloadContext);
        DownloadEntry de = mDownloadManager.getDownloadEntryInfo(Long.parseLong(music.mId), defBitrate, 1);
        int percent = 0;
        try {
            percent = (int) (de.getCurrentBytes() * 100 / de.getTotalBytes());
        } catch (Exception ex) {
        }
        return percent;
    }

    /**
     * Runs the online check here and again in the four-argument overload, then delegates with no
     * after-listener.
     */
    public static void downloadMusic(final Context appContext, final com.baidu.music.model.Music[] musics,
                                     final boolean batch) {
        if (!OnlineFunctionUtils.isOnlineActionAvailable(appContext, false)) {
            return;
        }
        downloadMusic(appContext, musics, batch, null);
    }

    /**
     * On confirmation, queues each song in array order with the given batch flag, then calls
     * afterlistener.doAfter once, after the loop.
     */
    public static void downloadMusic(final Context appContext, final com.baidu.music.model.Music[] musics,
                                     final boolean batch, final NetworkListener.AfterShowListener afterlistener) {
        if (!OnlineFunctionUtils.isOnlineActionAvailable(appContext, false)) {
            return;
        }
        NetworkListener listener = new NetworkListener() {

            @Override
            public void doSure() {
                for (int i = 0; i < musics.length; i++) {
                    downloadMusic(appContext, musics[i], batch);
                }
                if (afterlistener != null)
                    afterlistener.doAfter();
            }

            @Override
            public void doConnected() {
                doSure();
            }

            @Override
            public void doCancel() {

            }
        };
        MusicUtils.showNetworkDialog(appContext, listener);
    }

    /**
     * Every other download entry point ends here. A null song or a failed online check does
     * nothing. The song and context are stored in static fields that the callbacks and the pause,
     * resume, cancel and percent helpers read, so each call replaces the values set by earlier
     * calls.
     */
    public static void downloadMusic(Context appContext, com.baidu.music.model.Music music, boolean batch) {
        if (!OnlineFunctionUtils.isOnlineActionAvailable(appContext, false)) {
            return;
        }
        if (music == null) {
            return;
        }
        mMusic = music;
        mDownloadContext = appContext;
        mDownloadManager = DownloadManager.getInstance(mDownloadContext);
        mDownloadManager.setMaxDownloadingSize(1);

        String path = Utils.AVAILIBLE_PATH_SAVE_TRACK;

        // The manager needs a numeric id, so a song without one only gets a failure toast. The
        // toast name is artist-album-title, with null parts left blank: artist null, album "A" and
        // title "T" give "-A-T".
        if (TextUtils.isEmpty(mMusic.mId)) {
            StringBuilder showName = new StringBuilder();
            if (mMusic.mArtist != null) {
                showName.append(mMusic.mArtist);
            }
            showName.append("-");
            if (mMusic.mAlbumTitle != null) {
                showName.append(mMusic.mAlbumTitle);
            }
            showName.append("-");
            if (mMusic.mTitle != null) {
                showName.append(mMusic.mTitle);
            }
            showToast(appContext, showName + appContext.getString(R.string.songs_download_fail));
        } else {
            // The "added to list" toast is shown before the duplicate check. Requeuing a song that
            // is already in the queue still shows the toast but starts nothing.
            if (!batch) {
                showToast(mDownloadContext,
                        music.mTitle + mDownloadContext.getString(R.string.songs_download_add_to_list));
            }
            // An entry with the same id means its download and listener were already registered,
            // so the method returns without adding.
            if (downMusicList != null && downMusicList.size() != 0) {
                for (int i = 0; i < downMusicList.size(); i++) {
                    if (downMusicList.get(i) != null && mMusic.mId.equals(downMusicList.get(i).mId)) {
                        return;
                    }
                }
            }

            // The song joins the queue before addDownload, so the status callback can find its
            // name and remove it.
            if (downMusicList != null) {
                downMusicList.add(mMusic);
            }
            mDownloadManager.setSavePath(path);

            // Long.parseLong requires a numeric mId; a non-numeric one throws
            // NumberFormatException out of this method after the song has been queued.
            mDownloadManager.addDownload(Long.parseLong(mMusic.mId), defBitrate, 1);
            mDownloadManager.addDownloadListener(Long.parseLong(mMusic.mId),
                    new DownloadManager.DownloadProgressListener() {
                        @Override
                        public void onDownloadStatusChanged(long songId, int status) {
                            Log.v("hh", "onDownloadStatusChanged:" + songId + ":" + status);
                            String toastName = null;
                            if (status == 200) {// 下载成功
                                StatisticUtils.StatisticCount(mDownloadContext, "count_Download", false);
                                // The toast name is read from the queue before the song is removed
                                // below. After removal, getDownloadMusicName would return an empty
                                // string.
                                if (getDownLoadMusic(songId) != null) {
                                    Music music = getDownLoadMusic(songId);
                                    Log.v("hh", "music:" + music.toString());
                                    DownloadEntry de = mDownloadManager.getDownloadEntryInfo(
                                            Long.parseLong(music.mId), defBitrate, 1);
                                    if (de != null) {
                                        showToast(mDownloadContext, getDownloadMusicName(songId)
                                                + mDownloadContext.getString(R.string.songs_download_success));
                                        mDownloadContext.sendBroadcast(new Intent(
                                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                                + de.getFullPath())));
                                        new Thread(new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    MyDatabaseUtils.insertDownloadMusic(
                                                            mDownloadContext, de);
                                                    mDownloadContext.sendBroadcast(new Intent(
                                                            MediaApplication.download_action));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                    // Removal and the lyric fetch happen even when the entry
                                    // lookup returned null.
                                    downMusicList.remove(music);
                                    downloadLyric(mDownloadContext, mDownloadContext, music.mTitle, music.mArtist);
                                }

                            } else if (status == 201) {
                                // 已经下载完成
                                toastName = getDownloadMusicName(songId);
                                // An empty name, meaning the song is no longer queued, is replaced
                                // by a space before the message text.
                                if (TextUtils.isEmpty(toastName)) {
                                    toastName = " ";
                                }
                                if (getDownLoadMusic(songId) != null) {
                                    downMusicList.remove(getDownLoadMusic(songId));
                                }
                                showToast(mDownloadContext,
                                        toastName + mDownloadContext.getString(R.string.songs_already_download));
                            } else {
                                // 下载失败
                                toastName = getDownloadMusicName(songId);
                                if (TextUtils.isEmpty(toastName)) {
                                    toastName = " ";
                                }
                                mDownloadManager.deleteDownload(songId, defBitrate, 1);
                                if (status == 601) {
                                    showToast(mDownloadContext,
                                            mDownloadContext.getString(R.string.mmmusic_copyright_downloadfail));
                                } else {
                                    showToast(mDownloadContext,
                                            toastName + mDownloadContext.getString(R.string.songs_download_fail));
                                }
                                if (getDownLoadMusic(songId) != null) {
                                    downMusicList.remove(getDownLoadMusic(songId));
                                }
                            }

                            // The external listener is notified after the internal handling, so by
                            // then the song has already left the queue.
                            if (listener != null) {
                                listener.onDownloadStatusChanged(songId, status);
                            }
                        }

                        @Override
                        public void onDownloadProgressChanged(long songId, long currentBytes, long totalBytes) {
                            if (listener != null) {
                                listener.onDownloadProgressChanged(songId, currentBytes, totalBytes);
                            }
                        }
                    });
        }
    }

    /**
     * Returns the live queue, not a copy, and ignores the context. Changes made by the caller
     * alter what the callbacks and lookups see.
     */
    public static List<com.baidu.music.model.Music> getDownMusicList(Context context) {
        return downMusicList;
    }

    /**
     * Skips the fetch when Utils.PATH_SAVE_LYRIC/<title>-<artist>.lrc exists, for example
     * "Song-Singer.lrc". A null title or artist appears as "null" in the file name. Otherwise it
     * asks the lyric manager for an asynchronous fetch into that directory, with a callback that
     * ignores the result.
     */
    public static void downloadLyric(Context appContext, Context context, String mTrackName, String mArtistName) {
        if (!OnlineFunctionUtils.isOnlineActionAvailable(context, false)) {
            return;
        }
        String dirPath = Utils.PATH_SAVE_LYRIC;
        File path = new File(dirPath + "/" + mTrackName + "-" + mArtistName + ".lrc");

        if (path.exists()) {

        } else {
            OnlineManagerEngine.getInstance(appContext).getLyricManager(context)
                    .getLyricFileAsync(mTrackName, mArtistName, dirPath, new LyricManager.LyricDownloadListener() {

                        @Override
                        public void onDownloaded(int status, String path, String music, String artist) {
                        }

                    });
        }
    }

    /**
     * Same as downloadLyric, but it checks for a .lrccache file and hands the caller's callback to
     * the lyric manager. When the file already exists, no callback is made.
     */
    public static void downloadLyric_1(Context appContext, Context context, String mTrackName, String mArtistName,
                                       LyricManager.LyricDownloadListener callBack) {
        if (!OnlineFunctionUtils.isOnlineActionAvailable(context, false)) {
            return;
        }
        String dirPath = Utils.PATH_SAVE_LYRIC;
        File path = new File(dirPath + "/" + mTrackName + "-" + mArtistName + ".lrccache");

        if (path.exists()) {

        } else {
            OnlineManagerEngine.getInstance(appContext).getLyricManager(context)
                    .getLyricFileAsync(mTrackName, mArtistName, dirPath, callBack);
        }
    }

    /**
     * Scans the whole queue and keeps the last match. A null artist or album is left out of the
     * name: artist "A", album null and title "T" give "A-T". Returns "" when no queued song has
     * the id. Every queued mId is parsed, so a non-numeric one throws.
     */
    public static String getDownloadMusicName(long songId) {
        String name = "";
        List<com.baidu.music.model.Music> downMusicList;
        downMusicList = getDownMusicList(mDownloadContext);
        Iterator<com.baidu.music.model.Music> it = downMusicList.iterator();
        com.baidu.music.model.Music m;
        while (it.hasNext()) {
            m = it.next();
            if (songId == Long.parseLong(m.mId)) {
                name = (m.mArtist == null ? "" : m.mArtist + "-") + (m.mAlbumTitle == null ? "" : m.mAlbumTitle + "-")
                        + m.mTitle;
            }
        }
        return name;
    }

    /**
     * Same scan as getDownloadMusicName, returning the last queued song with the id, or null when
     * none matches.
     */
    public static com.baidu.music.model.Music getDownLoadMusic(long songId) {
        Iterator<com.baidu.music.model.Music> it = downMusicList.iterator();
        com.baidu.music.model.Music m;
        com.baidu.music.model.Music music = null;
        while (it.hasNext()) {
            m = it.next();
            if (songId == Long.parseLong(m.mId)) {
                music = m;
            }
        }
        return music;
    }

    public static void showToast(Context context, String showName) {
        Toast.makeText(context, showName, Toast.LENGTH_SHORT).show();
    }

    /********************************************************
     * Method name :avoidNullSongId
     *
     * @param reslut
     * @Description judge the musiclist songid is null and remove the null item from the list
     * input param : result
     ********************************************************/
    public static void avoidNullSongId(SearchResult reslut) {
        if (reslut.mItems == null || CollectionUtil.isEmpty(reslut.mItems)) {
            return;
        }
        avoidNullSongId(reslut.mItems);
        // mCount is a string here and is rewritten from the filtered size, for example "7".
        reslut.mCount = "" + reslut.mItems.size();
    }

    /********************************************************
     * Method name :avoidNullSongId
     *
     * @param musicList
     * @Description judge the musiclist songid is null and remove the null item from the list
     * input param : musicList
     ********************************************************/
    public static void avoidNullSongId(MusicList musicList) {
        if (musicList == null || CollectionUtil.isEmpty(musicList.getItems())) {
            return;
        }
        avoidNullSongId(musicList.getItems());
        // Here mCount is numeric and is set from the filtered size.
        musicList.mCount = musicList.getItems().size();
    }

    /********************************************************
     * Method name :avoidNullSongId
     *
     * @param musicList
     * @Description judge the musiclist songid is null and remove the null item from the list
     * input param : musicList
     ********************************************************/
    public static void avoidNullSongId(List<com.baidu.music.model.Music> musicList) {
        if (musicList == null || CollectionUtil.isEmpty(musicList)) {
            return;
        }
        // Walks from the end, so removing an item does not shift the indices still to be visited.
        // Null songs and songs with a null or empty mId are dropped.
        for (int i = musicList.size() - 1; i >= 0; i--) {
            if (musicList.get(i) == null || musicList.get(i).mId == null || musicList.get(i).mId.equals("")) {
                musicList.remove(musicList.get(i));
            }
        }
    }

    /**
     * Always returns null, so callers get no picture list.
     */
    public static ArrayList<String> OnLineGetPicture(Context context, int type, int pageSize, String key) {
        return null;
    }

    /**
     * Single static slot: a new listener replaces the previous one, and null stops forwarding.
     */
    public static void setDownloadListener(DownloadManager.DownloadProgressListener mDownloadProgressListener) {
        listener = mDownloadProgressListener;

    }

    public static long getDownMusicListSize() {
        return downMusicList.size();
    }

}
