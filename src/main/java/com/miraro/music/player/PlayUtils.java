/*
 * Static helpers that load a song list into the inherited sService playback connection and read
 * duration, position and cache progress back from it. The song list can come from a cursor, an id
 * array, a saved playlist, the local database or a list of online Music records. Local sources go
 * through the private long[] playAll, which pauses current playback, optionally sets repeat mode
 * 3, marks the queue as not pure-online and passes the ids to playList. Online records go through
 * the List<Music> playAll into openOnlineList, which converts them with bd2YlMusic, writes them to
 * the YLNowPlayingListTABLE table and then calls playList with their parsed ids. Lists over 100
 * songs are written in two steps: first a window of about 16 songs around the start, then the rest
 * from a background thread, followed by a broadcast of the total count.
 */
package com.miraro.music.player;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds no state of its own: every service call goes through the static sService inherited from
 * MusicUtils, so these helpers only act once that handle has been set.
 */
public class PlayUtils extends MusicUtils {

    /**
     * @param context
     * @param musics
     *            :the Music List to be played.
     */
    public static void shuffleAll(Context context, List<Music> musics, boolean force_shuffle) {
        // The null and empty check must come before the random pick, because Random.nextInt throws
        // for a bound of zero.
        if (null == musics || musics.size() == 0) {
            Log.d("ly_debug_play_engine_online", "ShuffleAll() Service null will return .");
            return;
        }
        // get random one as start
        Random r = new Random();
        int length = musics.size();
        // Limits the random start to the first 99 songs. With 150 songs, length becomes 99 and pos
        // falls in 0..98. With exactly 100 songs the cap is not applied and pos can be 0..99.
        if (length > 100) {
            length = 99;
        }

        // pos becomes the start index given to playList, and for lists over 100 songs it is also
        // the center of the first window written to the table.
        int pos = r.nextInt(length);
        // get all music list as the Now playing List
        playAll(context, musics, pos, true);
    }

    public static void playAll(Context context, List<Music> musics, int position) {
        // Passes force_shuffle false, so the current repeat mode is left as it is.
        playAll(context, musics, position, false);
    }

    public static void shuffleAll(Context context, Cursor cursor) {
        // Random.nextInt needs a positive bound, so the cursor must hold at least one row before
        // this is called.
        int length = cursor.getCount();
        Random r = new Random();
        int pos = r.nextInt(length);
        // The whole cursor is queued in its own order; only the start index is random, and
        // force_shuffle true makes the long[] playAll set repeat mode 3.
        playAll(context, cursor, pos, true);
    }

    public static void playAll(Context context, Cursor cursor) {
        // Starts playback at the first row of the cursor.
        playAll(context, cursor, 0, false);
    }

    public static void playAll(Context context, Cursor cursor, int position) {
        playAll(context, cursor, position, false);
    }

    public static void playPlaylist(Context context, long plid) {
        // A null id array means nothing happens and no toast is shown; an empty array still
        // reaches playAll, which shows the empty-playlist toast.
        long[] list = MusicUtils.getSongListForPlaylist(context, plid);
        if (list != null) {
            // The -1 start position is passed unchanged to playList, so its handling is left to
            // the service.
            playAll(context, list, -1, false);
        }
    }

    public static void playAll(Context context, long[] list, int position) {
        playAll(context, list, position, false);
    }

    public static void playAll(Context context, Cursor cursor, int position, boolean force_shuffle) {
        // Converts the cursor to an id array with the inherited getSongListForCursor; the long[]
        // overload then handles empty lists and a missing service.
        long[] list = getSongListForCursor(cursor);
        playAll(context, list, position, force_shuffle);
    }

    /**
     * Stores on the service whether the next queue comes from online records (true, from
     * openOnlineList) or local ids (false, from the long[] playAll). Each path calls it just
     * before playList, so the flag matches the queue it describes. A RemoteException is printed
     * and dropped.
     */
    private static void setPureOnlinePlayed(boolean isPureOnline) {
        if (sService != null) {
            try {
                sService.setIsPureOnline(isPureOnline);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean getIsPureOnlinePlayed() {
        if (sService != null) {
            try {
                // the result is not used; this method always returns false
                sService.getIsPureOnline();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;

    }

    public static void play(Context mContext) {
        // Queues every music id returned by the local database, starting at index 0; an empty
        // result produces the empty-playlist toast.
        DatabaseUtils dbu = new DatabaseUtils(mContext);
        long[] list = dbu.queryAllMusicId();
        playAll(mContext, list, 0, false);
    }

    /**
     * Common end point for every local source. Empty input gives a toast. A missing service gives
     * only a log line. Otherwise the steps run in this order: pause, optional repeat mode, local
     * flag, new queue.
     */
    private static void playAll(Context context, long[] list, int position, boolean force_shuffle) {
        Log.d("ly_debug_play_engine", "PlayUtils playAll(long[]) begine");

        if (list == null || list.length == 0) {
            Log.d("PlayUtils", "attempt to play empty song list");
            Log.d("ly_debug_play_engine", "PlayUtils playAll long[] is empty and will return.");
            // With a null context the application context from MediaApplication is used, so the
            // toast can still be shown.
            if (context != null) {
                Toast.makeText(context, R.string.emptyplaylist, Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(MediaApplication.getApplication(), R.string.emptyplaylist, Toast.LENGTH_SHORT).show();
            }
            return;
        }

        try {
            Log.d("ly_debug_play_engine", "PlayUtils playAll() will play new list");
            // With no service the list is dropped silently apart from the log; the user sees no
            // toast in this case.
            if (sService == null) {
                Log.d("ly_debug_play_engine", "PlayUtils playAll(long[]) sService is null and return");
            } else {
                // Pauses the current song before the queue is replaced.
                if (sService.isPlaying()) {
                    Log.d("ly_debug_play_engine", "PlayUtils playAll(long[]) sService is playing , pause().");
                    sService.pause();
                }

                // Repeat mode is only changed when force_shuffle is set; otherwise the mode from
                // the last playback stays in effect.
                if (force_shuffle) {
                    Log.d("ly_debug_play_engine", "PlayUtils playAll(long[]) setRepeate mode : REPEAT_ALL .");
                    sService.setRepeatMode(3);
                }
                Log.d("ly_debug_play_engine", "PlayUtils playAll(long[]) will play the list .");
                // Marks the queue as local before playList so the service does not treat these ids
                // as online records.
                setPureOnlinePlayed(false);
                sService.playList(list, position);
            }

        } catch (RemoteException ex) {
            // A RemoteException in any step skips the steps after it; for example, a failing pause
            // means playList is never called.
            ex.printStackTrace();
        }
    }

    public static void playAll(Context context, List<Music> musics, int position, boolean force_shuffle) {
        // Entry point for online Music records. Unlike the long[] path, it needs a non-null
        // context for the empty-list toast, and it returns early when there is no service.
        Log.d("ly_debug_play_engine_online", "PlayUtils playAll(List<Music> musics) : play music from web .");

        if (musics == null || musics.size() == 0) {
            Log.d("ly_debug_play_engine_online", "attempt to play empty song list");

            // R.string.emptyplaylist is formatted with the list size, or 0 when the list is null;
            // the toast is built from that formatted text.
            String message = context.getString(R.string.emptyplaylist, musics == null ? 0 : musics.size());
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            return;
        }

        try {
            Log.d("ly_debug_play_engine_online", "PlayUtils playAll(List<Music>) : play music from web .");
            // Returning here ensures the second try block below only runs with a non-null
            // sService.
            if (sService == null) {
                Log.d("ly_debug_play_engine", "PlayUtils playAll(long[]) sService is null and return");
                return;
            } else {
                if (sService.isPlaying()) {
                    Log.d("ly_debug_play_engine_online",
                            "PlayUtils playAll(List<Music>) : play online music pause first .");
                    sService.pause();
                }

            }

        } catch (RemoteException e1) {
            // A RemoteException from isPlaying or pause is only printed; execution goes on into
            // the next block, so the new list is still opened.
            e1.printStackTrace();
        }

        Log.d("ly_debug_play_engine_online", "PlayUtils playAll(List<Music>) : before judge net work is available .");

        try {
            if (force_shuffle) {
                // The repeat mode is set before openOnlineList, so it is already in place when the
                // new queue starts.
                sService.setRepeatMode(3);
            }

            openOnlineList(context, musics, position);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
        Log.d("bichen", "playAll:end");
    }

    /**
     * Writes the online records to the now-playing table and starts them on the service. Lists of
     * up to 100 songs are written in one pass after clearing the table. Longer lists play as soon
     * as a 16-song window is stored, and the rest is appended from a new thread. RemoteExceptions
     * from the service are passed to the caller.
     */
    public static void openOnlineList(Context context, List<Music> listMusic, int position) throws RemoteException {
        Log.d("ly_debug_play_engine_online", "PlayUtils openOnlineList()");

        if (listMusic == null || listMusic.size() == 0) {
            Log.d("ly_debug_play_engine_online",
                    "PlayUtils openOnlineList() list is null and will return : cancel the playing.");
            return;
        }

        // The split starts at 101 songs; a list of exactly 100 takes the single-pass branch below.
        if (listMusic.size() > 100) {
            Log.d("ly_debug_play_engine_online",
                    "PlayUtils playAll(long[]) Now Playing list more long than 20 take apart.");

            int length = listMusic.size();
            // Id array parallel to listMusic, with -1 for a missing or empty id. A non-numeric id
            // makes Long.parseLong throw NumberFormatException, which is not caught here.
            long[] list = new long[listMusic.size()];
            for (int i = 0; i < length; i++) {
                Music music = listMusic.get(i);
                String idStr = music.mId;
                if (idStr != null && !idStr.equals("")) {
                    list[i] = Long.parseLong(idStr);
                } else {
                    list[i] = -1;
                }
            }

            // step 1 : apart the list
            int seg = 16;
            final int len = list.length;
            // Window around the start song, taken from getSegment with seg 16. With 150 songs and
            // position 50 it is indices 43..57 (15 songs); with position 5 it is 0..15.
            final List<Music> part_1 = apartListBD(listMusic, position, seg);

            // step 2 : construct the first part
            List<YLMusic> musicList_1 = bd2YlMusic(part_1);

            // step 3: start playing
            DatabaseUtils dbu = new DatabaseUtils(context);
            boolean mRes = false;
            // The table is cleared once here, and nothing is written or played unless the clear
            // reports success.
            boolean mTmp = dbu.clearTable("YLNowPlayingListTABLE");

            Log.d("ly_debug_play_engine_online", "PlayUtils playAll(long[]) after clearing the table .");
            if (mTmp) {

                Log.d("ly_debug_play_engine_online",
                        "PlayUtils playAll(long[]) will construct the now playing list table .");
                // Passes false because the table was cleared just above; clearing again would
                // change nothing.
                mRes = constNowPlayingListTable(context, "YLNowPlayingListTABLE", musicList_1,
                        false); // not
                                // clear
                                // again
                if (mRes) {
                    Log.d("ly_debug_play_engine_online", "PlayUtils playAll(long[]) will playing .");
                    setPureOnlinePlayed(true);
                    // playList gets the full id array in its original order and the original
                    // position, even though at this point the table holds only the window.
                    sService.playList(list, position);

                    // step 4 : collapse the second part on a different thread .
                    new Thread() {
                        @Override
                        public void run() {
                            Log.d("ly_debug_play_engine_online",
                                    "PlayUtils playAll(long[]) sub thread insert the second part .");

                            int i = len - part_1.size();
                            final List<Music> part_2 = new ArrayList<Music>();

                            int tmp = -1;
                            int ii = 0;
                            // Finds where the window starts in the full list by matching the id of
                            // its first song. The first match wins, so an earlier song with the
                            // same id would move tmp.
                            for (ii = 0; ii < len; ii++) {
                                if (TextUtils.equals(listMusic.get(ii).mId, part_1.get(0).mId)) {
                                    tmp = ii;
                                    break;
                                }
                            }

                            // If no song matches, nothing is appended and no broadcast is sent, so
                            // the table keeps only the window.
                            if (tmp != -1) {
                                int count = 0;
                                for (ii = 0; ii < tmp; ii++) {
                                    Music temp = listMusic.get(ii);
                                    part_2.add(temp);
                                }

                                // This skips the songs already written as the first window, so
                                // the offset must stay equal to its size. The rows appended here follow
                                // the window rows, so the table holds the window first, then the
                                // songs before it, then the songs after it.
                                for (ii = tmp + part_1.size(); ii < len; ii++) {
                                    Music temp = listMusic.get(ii);
                                    part_2.add(temp);
                                }

                                Log.d("ly_debug_play_engine_online",
                                        "PlayUtils playAll(long[]) part_2 length : " + count);
                                // Continuing the example above, part_2 holds indices 0..42 and
                                // 58..149, which is 135 songs; with the 15 window songs that makes
                                // all 150.
                                List<YLMusic> musicList_2 = bd2YlMusic(part_2);

                                // Appends without clearing, so the window rows written earlier
                                // stay at the top of the table.
                                boolean mRes = constNowPlayingListTable(context, "YLNowPlayingListTABLE",
                                        musicList_2, false);
                                if (mRes) {
                                    // The broadcast is only sent after the second write succeeds,
                                    // and it carries the full list size, for example 150 in the
                                    // example above.
                                    notifyPlayingListConstructed(context, "com.android.music.playlist_constructed",
                                            listMusic.size());
                                }
                            }

                        }

                    }.start();
                }
            }

        } else {

            // Single-pass branch for lists of up to 100 songs: every record is converted and
            // written at once.
            List<YLMusic> mMusics = bd2YlMusic(listMusic);

            Log.d("ly_debug_play_engine_online", "PlayUtils openOnlineList() after convert baidu music to YLMusic .");

            // With no service, nothing is written to the table and nothing is played.
            if (sService != null && listMusic != null) {

                long[] songids = new long[listMusic.size()];
                for (int i = 0; i < listMusic.size(); i++) {
                    Music music = listMusic.get(i);
                    String idStr = music.mId;
                    if (idStr != null && !idStr.equals("")) {
                        songids[i] = Long.parseLong(idStr);
                    } else {
                        songids[i] = -1;
                    }
                }

                Log.d("ly_debug_play_engine_online", "PlayUtils openOnlineList() list is not null ;");

                // Passes true, so the table is cleared and the whole list is written in one call
                // before playback starts.
                constNowPlayingListTable(context, "YLNowPlayingListTABLE", mMusics, true); // need
                                                                                           // transfer
                                                                                           // table

                Log.d("ly_debug_play_engine_online",
                        "PlayUtils openOnlineList() list is not null after set now playing  ;");
                setPureOnlinePlayed(true);

                Log.d("ly_debug_play_engine_online",
                        "PlayUtils openOnlineList() list is not null after set PureOnlinePlayed  ;");
                sService.playList(songids, position);
            }
        }

    }

    /**
     * @param list
     *            : input baidu music list
     * @return :the output related YLMusic
     * 
     */
    public static List<YLMusic> bd2YlMusic(List<Music> list) {
        List<YLMusic> ylList = null;
        if (list == null || list.size() == 0) {
            // Returns null rather than an empty list for null or empty input;
            // constNowPlayingListTable treats that null as nothing to write.
            return null;
        } else {
            int id = 0; // start up
            ylList = new ArrayList<YLMusic>();
            for (Music music : list) {
                YLMusic ylMusic = new YLMusic();

                // step 1 : get id
                String id_baidu = music.mId;
                // A missing or empty id becomes "0". Any other text must parse as a long,
                // otherwise Long.parseLong throws NumberFormatException and the conversion stops.
                String id_ylNeed = "0";
                if (id_baidu != null && !"".equals(id_baidu)) {
                    id_ylNeed = id_baidu;
                }

                // Parsing normalizes the id, so "007" gives id_online 7 and mId "7".
                ylMusic.id_online = Long.parseLong(id_ylNeed);

                // step 2 : get music id
                ylMusic.mId = "" + Long.parseLong(id_ylNeed);

                // step 3 : get file url
                StringBuffer sBuf = new StringBuffer();
                // The url uses the raw mId, not the parsed one: "123" gives "ONLINE:123", an empty
                // id gives "ONLINE:", and a null id gives "ONLINE:null".
                sBuf.append("ONLINE:");
                sBuf.append(music.mId);
                ylMusic.mFileUrl = sBuf.toString();

                // step 4 : title
                ylMusic.mTitle = music.mTitle;

                // step 5 : artist
                ylMusic.mArtist = music.mArtist;

                // step 6 : album title
                ylMusic.mAlbumTitle = music.mAlbumTitle;

                // step 7 : album id
                ylMusic.mAlbumId = music.mAlbumId;

                // step 8 : artist id
                ylMusic.mArtistId = music.mArtistId;

                // ---------------- useless info -------------------

                // step 9 : file size
                ylMusic.mFileSize = 0;

                // step 10 : last modify time
                ylMusic.mDateModify = 0;

                // step 11 ：mine type
                ylMusic.mMineType = "";
                // step 12 : duration
                ylMusic.mFileDuration = music.mFileDuration;

                //
                // step 11 : isMusic
                ylMusic.mIsMusic = 1; // default is 1

                // step 12 : ISDRM
                ylMusic.mIsDrm = 0; // Default is 0

                Log.d("ly_debug_play_engine", "PlayUtils bd2YlMusic() music title : " + ylMusic.mTitle);
                ylList.add(ylMusic);

                id++;// increase id
            }
        }

        return ylList;
    }

    /**
     * Turns each id into its decimal string, so {12, 40} becomes {"12", "40"}, and fetches the
     * matching rows in one batch query. Null or empty input returns null without opening the
     * database.
     */
    private static List<YLMusic> ids2YLMusic(Context context, long[] list) {

        Log.d("ly_debug_play_engine", "PlayUtils ids2YLMusic() begine");

        if (list == null || list.length == 0) {
            Log.d("ly_debug_play_engine", "PlayUtils ids2YLMusic() list is empty and return null");
            return null;
        }

        String[] ids = new String[list.length];
        for (int i = 0; i < list.length; i++) {
            ids[i] = list[i] + "";
            Log.d("ly_debug_play_engine", "PlayUtils ids2YLMusic() id[" + i + "] = " + ids[i]);
        }

        DatabaseUtils dbu = new DatabaseUtils(context);
        List<YLMusic> musicList = dbu.queryMusicsBatch(ids);
        Log.d("ly_debug_play_engine", "PlayUtils ids2YLMusic() get result : " + musicList.size());

        return musicList;

    }

    /**
     * @param mContext
     * @param tableName
     * @param musicList
     * @param isNeedClear
     *            : clear the now playing table first
     * @return : true means to construct the Table successfully
     */
    private static boolean constNowPlayingListTable(Context mContext, String tableName, List<YLMusic> musicList,
            boolean isNeedClear) {
        Log.d("ly_debug_play_engine_const", "PlayUtils constNowPlayingListTable() begin .");

        // An empty list returns false without touching the database; in the long-list branch of
        // openOnlineList this false stops playback from starting.
        if (musicList == null || musicList.size() == 0) {
            Log.d("ly_debug_play_engine_const",
                    "PlayUtils constNowPlayingListTable() the to be played music list is gonna null and return false");
            return false;
        }

        Log.d("ly_debug_play_engine_const", "PlayUtils constNowPlayingListTable() will go and construct list table.");

        // call the db function
        DatabaseUtils dbu = new DatabaseUtils(mContext);
        if (isNeedClear) {

            // The clear always targets YLNowPlayingListTABLE, whatever tableName is; every caller
            // in this class passes that same name.
            dbu.clearTable("YLNowPlayingListTABLE");
        }

        // The returned value is exactly the success flag from constListTable.
        boolean mRes = dbu.constListTable(tableName, musicList);
        Log.d("ly_debug_play_engine", "PlayUtils constNowPlayingListTable() end .");

        return mRes;
    }

    private static long[] apartList(long[] list, int position, int seg) {

        long[] targetList = null;
        if (list == null || list.length == 0) {
            Log.d("ly_debug_play_engin_apart", "PlayUtils apartList() long[] begin .");
            return null;
        }
        targetList = new long[seg];
        int length = list.length;

        // step 1 : get the segment,see details in getSegment()
        ListSegment segMent = getSegment(position, length, seg);
        // When isOk() reports false, the input array is returned unchanged instead of the new
        // array.
        if (segMent.isOk()) {

            // get the begin,end
            int begin = segMent.getBegin();
            int end = segMent.getEnd();

            // Copies indices begin+1 through end into a fresh array of seg slots, and slots not
            // reached keep 0. With 43..57 this copies 44..57, 14 ids, and slots 14 and 15 stay 0.
            // With a clamped 183..199 it copies 184..199, which fills all 16 slots.
            int count = 0;
            // do apart
            for (int i = begin + 1; i <= end; i++) {
                targetList[count] = list[i];
                count++;
            }

            Log.d("ly_debug_play_engin_apart", "PlayUtils apartList() The target list length is : " + count);
            list = targetList;
        }

        return list;
    }

    private static List<Music> apartListBD(List<Music> musicList, int position, int seg) {
        Log.d("ly_debug_play_engin", "PlayUtils apartList() begin .");
        // Returns the songs from begin to end inclusive, as the same Music objects rather than
        // copies. Null or empty input returns null, and when isOk() reports false the input list
        // is returned unchanged.
        List<Music> targetList = null;

        if (musicList != null && musicList.size() != 0) {
            int length = musicList.size();
            targetList = new ArrayList<Music>();

            // step 1 : get the segment,see details in getSegment()
            ListSegment segMent = getSegment(position, length, seg);
            if (segMent.isOk()) {

                // get the begin,end
                int begin = segMent.getBegin();
                int end = segMent.getEnd();

                // do apart ;
                for (int i = begin; i <= end; i++) {
                    new YLMusic();
                    Music music = musicList.get(i);
                    targetList.add(music);
                }

                Log.d("ly_debug_play_engine", "PlayUtils apartList() end");
                musicList = targetList;
            }

        } else {
            Log.d("ly_debug_play_engine", "PlayUtils apartList the will be played list is null");
            return null;
        }

        return musicList;
    }

    private static List<YLMusic> apartList(List<YLMusic> musicList, int position, int seg) {
        Log.d("ly_debug_play_engin", "PlayUtils apartList() begin .");
        // Same windowing as apartListBD, but for YLMusic entries; the list holds the same objects
        // from the input, not copies.
        List<YLMusic> targetList = null;

        if (musicList != null && musicList.size() != 0) {
            int length = musicList.size();
            targetList = new ArrayList<YLMusic>();

            // step 1 : get the segment,see details in getSegment()
            ListSegment segMent = getSegment(position, length, seg);
            if (segMent.isOk()) {

                // get the begin,end
                int begin = segMent.getBegin();
                int end = segMent.getEnd();

                // do apart ;
                for (int i = begin; i <= end; i++) {
                    YLMusic ylMusic = new YLMusic();
                    ylMusic = musicList.get(i);
                    targetList.add(ylMusic);
                }

                Log.d("ly_debug_play_engine", "PlayUtils apartList() end");
                musicList = targetList;
            }

        } else {
            Log.d("ly_debug_play_engine", "PlayUtils apartList the will be played list is null");
            return null;
        }

        return musicList;
    }

    private static void notifyPlayingListConstructed(Context context, String msg, int num) {

        // Sends a broadcast whose action is msg, with the song count in the extra
        // "playing_list_num".
        Log.d("ly_debug_play_engine", "PlayUtils notifyPlayingListConstructed() msg : " + msg + " -- num :" + num);

        Intent notifyIntent = new Intent(msg);
        notifyIntent.putExtra("playing_list_num", num);

        context.sendBroadcast(notifyIntent);

    }

    /**
     * Returns an inclusive [begin, end] window of about seg entries around position. With seg 16
     * and length 10 the window is 0..9. With position 5 and length 200 it is 0..15. With position
     * 50 and length 200 it is 43..57. With position 195 and length 200, end is clamped to 199 and
     * begin becomes 183. A position equal to seg is sliced like a larger position.
     */
    private static ListSegment getSegment(int position, int length, int seg) {

        // check the parmeters
        if (position < 0 || length <= 0 || seg <= 0) {
            // A negative position, or a non-positive length or seg, returns null instead of a
            // segment.
            Log.d("ly_debug_play_engine", "PlayUtils getSegment() parameters error return .");
            return null;
        }

        ListSegment segment = null;
        int begin = -1;
        int end = -1;
        segment = new ListSegment();

        // 1 : get the offset number
        /**
         * case 1 : if the length < limitNum,then begin = 0 , end = length - 1
         */
        if (length < seg) { // get a
                            // slice of
                            // array
            begin = 0;
            // When the list is shorter than seg, the whole list is the window, whatever the
            // position.
            end = length - 1;

        } else if (position < seg) { // the position is too small,if seg = 60 ,
                                     // the position is under 60,then the segment
                                     // will be 0 to 59;
            end = seg - 1;
            begin = 0;

        } else if (position >= seg) { // the slice position
            // Integer division makes the window seg/2*2-1 entries long: with seg 16 it runs from
            // position-7 to position+7, 15 entries, and with seg 15 from position-6 to position+6,
            // 13 entries.
            begin = position - seg / 2 + 1;
            end = seg / 2 + position - 1;

            if (begin < 0) {
                begin = 0;
                end = seg - 1;
            }

            if (end > length - 1) {
                end = length - 1;
                // After clamping, the window holds seg+1 entries: 183..199 is 17. A position past
                // the end, such as 300 with length 200, is clamped to the same 183..199.
                begin = end - seg;
            }
        }

        Log.d("ly_debug_play_engine_apart_res", "PlayUtils getSegment() :begin -- " + begin + " -- position -- "
                + position + " -- end " + end + " -- length -- " + length);

        segment.setBegin(begin);
        segment.setEnd(end);

        return segment;
    }

    public static long getDuration() {
        // Returns 0 when there is no service or the remote call fails, so callers cannot tell that
        // case apart from a real value of 0.
        long dur = 0;
        if (sService != null) {
            try {
                dur = sService.duration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return dur;
    }

    public static long getPosition() {
        // Like getDuration, returns 0 when there is no service or the remote call fails.
        long position = 0;
        if (sService != null) {
            try {
                position = sService.position();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    public static int getCachePercent() {
        // Returns 0 when there is no service or the remote call fails, which is the same value as
        // no data cached.
        int cachePercent = 0;
        if (sService != null) {
            try {
                cachePercent = sService.getCachePercent();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return cachePercent;
    }
}
