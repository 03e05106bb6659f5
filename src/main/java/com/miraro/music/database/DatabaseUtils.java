/*
 * Connects the app's music content provider, its SQLite helper, the platform MediaStore and shared
 * preferences. Static methods make single provider calls or ContentProviderOperation batches on
 * the music, playlist, playlist-data, now-playing and image tables. Instance methods query SQLite
 * directly through the helper built in the constructor, so they need a DatabaseUtils object first.
 * Tracks enter the music table in three ways: copied from MediaStore, read from file metadata, or
 * saved as online Music with a file URL of "ONLINE:" plus the online id. Playlist rows point at a
 * track through mMid (the local row id) or mOid (the online id). Settings are read and written by
 * index into parallel key and default arrays.
 */
package com.miraro.music.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.AllListItem;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.PingYinUtil;
import com.miraro.music.mymusic.gjson.SyncHandler;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.SharedData;
import com.miraro.music.utils.StatisticUtils;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class DatabaseUtils {

    /**
     * Indexes into SETTING and defalutValue. Each constant must equal the position of its key and
     * its default in both arrays, so a new setting is appended to all three at the same index.
     */
    public static final int mStoreListen = 0;
    public static final int mPausePlugout = 1;
    public static final int mShakeSwitch = 2;
    public static final int mLockDeskLrc = 3;
    public static final int mWifiMode = 4;
    public static final int mSynchro = 5;
    public static final int mSavePath = 6;
    public static final int mDeskLrc = 7;
    public static final int mDeskLockShow = 8;
    public static final int mSleepMode = 9;
    public static final int mSleepTime = 10;
    public static final int mAudioSize = 11;
    public static final int mAutoDownloadPic = 12;
    public static final int mIsExternalPath = 13;
    public static final int mIsOnlineShown = 14;
    public static final int mIsCheckUpdate = 15;
    public static final int mIsDatabaseInited = 16;

    /**
     * Preference keys, in the same order as the index constants. The key at index 4 is "WifiMode",
     * without the m prefix. It is the name saved in preferences, so renaming it would stop earlier
     * saved values from being read.
     */
    public static final String SETTING[] = {"mStoreListen","mPausePlugout","mShakeSwitch","mLockDeskLrc","WifiMode","mSynchro","mSavePath","mDeskLrc",
            "mDeskLockShow","mSleepMode","mSleepTime","mAudioSize","mAutoDownloadPic","mIsExternalPath","mIsOnlineShown","mIsCheckUpdate","mIsDatabaseInited"};
	/**
	 * Defaults used by the two-argument getBooleanSetting, one per index. The array must stay as
	 * long as SETTING, or a lookup on a later index throws ArrayIndexOutOfBoundsException.
	 */
	static boolean[] defalutValue = new boolean[] { 
			false, // mStoreListen
			true, // mPausePlugout
			false, // mShakeSwitch
			false, // mLockDeskLrc
			false, // mWifiMode
			true, // mSynchro
			false, // mSavePath
			false, // mDeskLrc
			false, // mDeskLockShow
			false, // mSleepMode
			false, // mSleepTime
			true, // mAudioSize
            true, // mAutoDownloadPic
			false, // mIsExternalPath
			false, // mIsOnlineShown
			true, // mIsCheckUpdate
			false  // mIsDatabaseInited
	};

    /**
     * Helper created per instance by the constructor; only the non-static query and write methods
     * use it.
     */
    private MusicDatabaseHelper dbHelper = null;
    private Context mContext = null;
    private static final String TAG = LogHelper.__FILE__();

    /**
     * Deletes by row id with no extra selection; the five-argument overload sets the return rules.
     */
    public static boolean DeleteMediaBatch(ContentResolver resolver , Uri contentUri,  List<Long> ids)
    {
        return DeleteMediaBatch(resolver, contentUri, ids, null, null);
    }

    /**
     * Inserts every ContentValues into contentUri as one applyBatch call on the app's provider
     * authority. Null or empty input counts as success and returns true without touching the
     * provider. The result is true only when the batch returns a non-empty array whose first entry
     * is non-null. A RemoteException or OperationApplicationException is logged and gives false.
     */
    public static boolean InsertMediaBatch(ContentResolver resolver , Uri contentUri,  List<ContentValues> values,String selection,String[] selectionArgs)
    {
        boolean bRet = false;

        if (values == null)
        {
            CoolLog.d(TAG, "the values is null");
            return  true;
        }

        if (values.size() == 0)
        {
            CoolLog.d(TAG, "no values is in the List");
            return  true;
        }

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        for (ContentValues value : values)
        {
            // One insert operation per value, all on the same URI, so the batch keeps the list's
            // order.
            builder = ContentProviderOperation.newInsert(contentUri).withValues(value);

            operationList.add(builder.build());
        }

        try
        {
            ContentProviderResult[] results = resolver.applyBatch("coolpad_music",  operationList);
            if (results == null || results.length == 0 || results[0] == null)
            {
                CoolLog.d(TAG,"insert failed");
                return bRet;
            }
            else
            {
                bRet = true;
            }
        }
        catch (RemoteException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }
        catch (OperationApplicationException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }

        return bRet;
    }

    /**
     * Builds one delete per id on contentUri, with the id appended as the last path segment and
     * each delete also filtered by selection, then applies them as one batch. Null or empty ids,
     * and a URI with no table segment, return true without deleting. Success is judged as in
     * InsertMediaBatch: a non-empty result array with a non-null first entry. True only says the
     * batch returned results, not that rows were removed.
     */
    public static boolean DeleteMediaBatch(ContentResolver resolver , Uri contentUri,  List<Long> ids,String selection,String[] selectionArgs)
    {
        boolean bRet = false;

        if (ids == null)
        {
            CoolLog.d(TAG, "the ids is null");
            return  true;
        }

        if (ids.size() == 0)
        {
            CoolLog.d(TAG, "no id is in the List");
            return  true;
        }

        // Used only as a guard: a URI whose first path segment is empty returns true early.
        String table = getTableFromUri(contentUri);
        if (TextUtils.isEmpty(table))
        {
            CoolLog.d(TAG, "contentUri has no table");
            return  true;
        }

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        for (Long id : ids)
        {
            // Appending the id targets one row per operation; the selection narrows it further, so
            // a row that fails the selection is left in place.
            builder = ContentProviderOperation.newDelete(ContentUris.withAppendedId(contentUri, id)).withSelection(selection, selectionArgs);

            operationList.add(builder.build());
        }

        try
        {
            ContentProviderResult[] results = resolver.applyBatch("coolpad_music",  operationList);
            if (results == null || results.length == 0 || results[0] == null)
            {
                CoolLog.d(TAG,"delete notes failed, ids:" + ids.toString());
                return bRet;
            }
            else
            {
                bRet = true;
            }
        }
        catch (RemoteException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }
        catch (OperationApplicationException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }

        return bRet;
    }

    /**
     * Deletes rows whose online-id column is in ids, using one resolver.delete instead of a batch.
     * The table is the URI's first path segment and must be one that getOidFiledFromTable maps to
     * a column. Otherwise it returns true without deleting, as it also does for null or empty ids.
     * Returns true only when at least one row was deleted.
     */
    public static boolean DeleteMediaByOidBatch(ContentResolver resolver , Uri contentUri,  List<String> ids,String selection,String[] selectionArgs)
    {
        boolean bRet = false;

        if (ids == null)
        {
            CoolLog.d(TAG, "the ids is null");
            return  true;
        }

        if (ids.size() == 0)
        {
            CoolLog.d(TAG, "no id is in the List");
            return  true;
        }

        String table = getTableFromUri(contentUri);
        if (TextUtils.isEmpty(table))
        {
            CoolLog.d(TAG, "contentUri has no table");
            return  true;
        }

        String mOid = getOidFiledFromTable(table);
        if (TextUtils.isEmpty(mOid))
        {
            CoolLog.d(TAG,"table has no mOid");
            return true;
        }

        // Example: ids ["12","34"] with selection "mPlaylistId=3" gives " (mOid IN ('12','34'))
        // AND (mPlaylistId=3)". selectionArgs still bind any ? left in selection.
        String mSelection = " (" +  concatField(ids,mOid)  + ")" + parseSelection(selection);

        int mCount = resolver.delete(contentUri,mSelection,selectionArgs);

        bRet = mCount > 0;

        return bRet;
    }

    /**
     * Turns an optional extra condition into an AND clause wrapped in parentheses, so its own ORs
     * stay grouped. A null or empty selection gives an empty string.
     */
    private static String parseSelection(String selection)
    {
        String result = "";
        if (!TextUtils.isEmpty(selection))
        {
            result = " AND ("+ selection + ")";
        }
        return result;
    }

    /**
     * Maps a table name to its online-id column. ylmusic, playlistdatas, download and
     * YLNowPlayingListTABLE all give "mOid"; any other name, or an empty one, gives null. Callers
     * treat null as a table that cannot be deleted by online id.
     */
    public static String getOidFiledFromTable(String table)
    {
        String mOid = null;
        if (TextUtils.isEmpty(table))
        {
            CoolLog.d(TAG,"table is null");
            return mOid;
        }

        if (table.equals("ylmusic"))
        {
            mOid = "mOid";
        }
        else if (table.equals("playlistdatas"))
        {
            mOid = "mOid";
        }

        else if (table.equals("download"))
        {
            mOid = "mOid";
        }

        else if (table.equals("YLNowPlayingListTABLE"))
        {
            mOid = "mOid";
        }
        else
        {
            CoolLog.d(TAG,table + " has no mOid");
        }

        return mOid;
    }

    public static String getTableFromUri(Uri contentUri)
    {
        String table = null;
        if (contentUri != null)
        {
            List<String> segments = contentUri.getPathSegments();
            if (segments != null)
            {
                table = segments.get(0);
            }
        }

        return table;
    }

    /**
     * Builds "field IN ('a','b',...)" with each value quoted and single quotes doubled, so O'Neil
     * becomes 'O''Neil'. Long lists are split into IN groups joined by OR. The group is closed
     * after the item at index 800, so the first group holds 801 values and each later group 800. A
     * null list gives "field IN ()".
     */
    public static String concatField(List<String> selection, String field){
        String selectionStr;
        if (selection == null){
            selectionStr = (field + " IN ()");
        }
        else{
            StringBuilder buffer  = new StringBuilder() ;
            buffer.append(field + " IN (");
            for (int i = 0;i < selection.size();i++){
                // String.valueOf turns a null element into the text null instead of throwing.
                buffer.append("'" + String.valueOf(selection.get(i)).replace("'", "''") + "'");
                boolean bHasAppendOr = false;
                // The i != 0 test keeps a split from happening on the first element. When a split
                // happens no comma is added, because the new group starts fresh.
                if ((i % 800 == 0) && i != 0 && (i < selection.size())){
                    buffer.append(")");
                    buffer.append(" OR " + field + " IN (");
                    bHasAppendOr = true;
                }
                // Commas go only between items, never after the last one; three values give "f IN
                // ('a','b','c')".
                if (i < (selection.size() - 1) && (!bHasAppendOr)){
                    buffer.append(",");
                }
            }
            buffer.append(")");
            selectionStr = buffer.toString();
        }
        return selectionStr;
    }

    /**
     * Reports whether the row at contentUri/id exists by fetching it and checking for a non-zero
     * count. A null cursor counts as absent.
     */
    public static boolean existInDatabase(ContentResolver resolver, Uri contentUri, long id)
    {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(contentUri, id), null, null, null, null);
        boolean bExist = false;
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                bExist = true;
            }
            cursor.close();
        }

        return bExist;
    }

    /**
     * The same check with a free selection: true when at least one row matches. The cursor is
     * closed before returning.
     */
    public static boolean existInDatabase(ContentResolver resolver, Uri contentUri, String selection, String[] selectionArgs)
    {
        Cursor cursor = resolver.query(contentUri, null, selection, selectionArgs, null);
        boolean bExist = false;
        if (cursor != null)
        {
            if (cursor.getCount() > 0)
            {
                bExist = true;
            }
            cursor.close();
        }

        return bExist;
    }

    /**
     * True only when the path is non-empty, the file exists on disk, and the music table has a row
     * whose mFileUrl equals the path exactly. A row whose file has been deleted reports false.
     */
    public static boolean isFileExistDB(ContentResolver resolver, String filePath){
        boolean bExist = false;
        if (!TextUtils.isEmpty(filePath))
        {
            File mFile = new File(filePath);
            if (mFile.exists())
            {
                String selection = "mFileUrl =? ";
                String[] selectionArgs = new String[]{filePath};

                bExist = existInDatabase(resolver,Constants.CONTENT_MUSIC_URI,selection,selectionArgs);
            }
        }

        return bExist;
    }

    /**
     * The same test against the platform MediaStore audio table on external storage, matching on
     * its DATA column.
     */
    public static boolean isFileExistMediaDB(ContentResolver resolver, String filePath){
        boolean bExist = false;
        if (!TextUtils.isEmpty(filePath))
        {
            File mFile = new File(filePath);
            if (mFile.exists())
            {
                String selection = MediaStore.Audio.Media.DATA + "=? ";
                String[] selectionArgs = new String[]{filePath};

                bExist = existInDatabase(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            }
        }

        return bExist;
    }

    /**
     * Returns the _id of every row in the now-playing table in ascending order. An empty table
     * gives an empty list and a null cursor gives null.
     */
    public static List<Long> getCurrentPlayingListID(ContentResolver resolver) {

        List<Long> currentPlayingIds = null;
        String[] projection = new String[]{"_id"};
        String sortOrder = "_id";
        Cursor cursor = resolver.query(Constants.CONTENT_PLAYINGLIST_URI,projection,null,null,sortOrder);
        if (cursor != null){
            currentPlayingIds = new ArrayList<Long>(cursor.getCount());
            while (cursor.moveToNext()){
                long id = cursor.getLong(0);
                currentPlayingIds.add(id);
            }
            cursor.close();
        }

        return currentPlayingIds;
    }

    /**
     * Appends the given rows to the now-playing table in one batch, then returns the ids of all
     * rows now in that table, not only the new ones. Null or empty input, a batch with no results,
     * or an exception all return null, so callers must handle null.
     */
    public static List<Long> updateCurrentPlayingList(Context mContent,  List<ContentValues> values) {

        List<Long> currentPlayingIds = null;

        if (values == null) {
            CoolLog.d(TAG, "updateCurrentPlayingList the values is null");
            return currentPlayingIds;
        }

        if (values.size() == 0) {
            CoolLog.d(TAG, "updateCurrentPlayingList no value is in the List");
            return currentPlayingIds;
        }

        // Opens the database through the shared helper instance before the provider batch runs.
        MusicDatabaseHelper mHelper = MusicDatabaseHelper.getInstance(mContent);
        mHelper.getReadableDatabase();

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        for (ContentValues value : values)
        {
            builder = ContentProviderOperation.newInsert(Constants.CONTENT_PLAYINGLIST_URI).withValues(value);

            operationList.add(builder.build());
        }

        try
        {
            ContentProviderResult[] results = mContent.getContentResolver().applyBatch("coolpad_music",  operationList);
            if (results == null || results.length == 0 || results[0] == null)
            {
                return currentPlayingIds;
            }
            else
            {
                currentPlayingIds = getCurrentPlayingListID(mContent.getContentResolver());
            }
        }
        catch (RemoteException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }
        catch (OperationApplicationException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }

        return currentPlayingIds;
    }

    /**
     * Adds a local track id to a playlist through mMid if that pair is not already stored; -1 for
     * either id is rejected. Returns true only when a row was inserted, and a duplicate returns
     * false with a log. The check and the insert are two separate provider calls.
     */
    private static boolean addIDToPlaylist(ContentResolver resolver, long playlistID, long id) {

        if (id == -1 || playlistID == -1)
        {
            CoolLog.d(TAG, "addToPlaylist id or playlistID is invalid ");
            return false;
        }

        boolean bRet = false;
        String selection = "mMid=? AND mPlaylistId=?";
        String[] selectionArgs = new String[]{id + "",playlistID + ""};
        boolean existInPlaylist = existInDatabase(resolver, Constants.CONTENT_PLAYLISTDATAS_URI , selection , selectionArgs);
        if (existInPlaylist)
        {
            bRet = false;
            CoolLog.d(TAG,id + " alread in " + playlistID);
        }
        else
        {
            bRet = true;
            ContentValues values = new ContentValues();
            values.put("mMid",id);
            values.put("mPlaylistId",playlistID);
            resolver.insert(Constants.CONTENT_PLAYLISTDATAS_URI,values);
        }

        return bRet;
    }

    /**
     * Checks whether a track is already in a playlist. For YLMusic, a row matches on its local id
     * in mMid or its online id in mOid. For any other Music, only the online id in mId is tried.
     * The mOid != '-1' term stops rows with no online id from matching a track whose own online id
     * is -1. Null music or a negative playlist id gives false.
     */
    public static boolean isInPlaylist(Context mContext,Music music,long playlistID)
    {
        boolean existInPlaylist = false;

        if (music == null || playlistID < 0)
        {
            return false;
        }

        String selection;
        String[] selectionArgs;
        if (music instanceof YLMusic)
        {
            YLMusic mYLMusic = (YLMusic)music;

            selection = "mPlaylistId=? AND (mMid=? OR (mOid=? AND mOid !='-1'))";
            selectionArgs = new String[]{playlistID + "",mYLMusic.ID + "",mYLMusic.id_online+""};
        }
        else
        {
            selection = "mPlaylistId=? AND (mOid=? AND mOid !='-1')";
            selectionArgs = new String[]{playlistID + "",music.mId + ""};
        }
        existInPlaylist = existInDatabase(mContext.getContentResolver(), Constants.CONTENT_PLAYLISTDATAS_URI, selection , selectionArgs);

        return existInPlaylist;
    }

    /**
     * Adds each track through addToPlaylist, then starts one sync for the playlist with
     * NetUtil.Synchronization. The sync uses an AllListItem built from the playlist id and the
     * name MyDatabaseUtils reads for it. A null or empty list, a null context or a negative id
     * returns before anything is written or synced.
     */
    public static void addToPlaylistBatch(Context mContext, List<Music> datas, long playlistID)
    {

        if (datas == null || datas.size() == 0 || mContext == null || playlistID < 0)
        {
            return;
        }

        for (Music mMusic : datas)
        {
            addToPlaylist(mContext,mMusic,playlistID);
        }

        AllListItem mAllListItem = new AllListItem("" + playlistID ,new MyDatabaseUtils(mContext).getPlaylistName("" + playlistID));
        NetUtil.Synchronization(mContext, mAllListItem, 1, new SyncHandler(mContext, mAllListItem));
    }


    /**
     * Adds one track to a playlist, choosing the key by how the track is known. Native songs go in
     * by local id. Other tracks are skipped if isInPlaylist already finds them. If the music table
     * has a row with their online id, they are linked by that id. Otherwise the track is first
     * saved as an online row by saveOlineMusic and then linked. For the recent playlist, a new
     * online track is only saved to the music table and gets no playlist-data row.
     */
    public static void addToPlaylist(Context mContext, Music music, long playlistID) {

        if (music == null || mContext == null || playlistID < 0){
            return;
        }

        // Usage counts: adds to the love playlist count as "love", adds to any playlist other than
        // the recent one count as "playlist", and recent-playlist adds are not counted.
        // Long.valueOf parses the playlist ids that MediaApplication keeps as strings.
        if (playlistID == Long.valueOf(MediaApplication.LOVEPLAYLIST))
        {
            StatisticUtils.StatisticCount(mContext,"count_Function_AddTo","love",false);
        }
        else if (playlistID != Long.valueOf(MediaApplication.RECENTPLAYLIST))
        {
            StatisticUtils.StatisticCount(mContext,"count_Function_AddTo","playlist",false);
        }

        // The cast requires isNativeSong to be true only for YLMusic objects; any other Music
        // would throw ClassCastException here.
        if (PlaybackUtils.isNativeSong(music))
        {
            long _id = ((YLMusic)music).ID;

            addIDToPlaylist(mContext.getContentResolver(), playlistID, _id);
        }
        else
        {
            boolean isInPlaylist = isInPlaylist( mContext, music, playlistID);

            if (isInPlaylist)
            {
                return;
            }

            long online_id = 0;

            String selection = "mOid=? ";
            String[] selectionArgs;

            if (music instanceof YLMusic)
            {
                YLMusic mYLMusic = (YLMusic)music;
                selectionArgs = new String[]{mYLMusic.getId_online() + ""};
            }
            else
            {
                selectionArgs = new String[]{music.mId};
            }

            boolean existInMusics = existInDatabase(mContext.getContentResolver(), Constants.CONTENT_MUSIC_URI, selection , selectionArgs);

            if (existInMusics)
            {
                if (music instanceof YLMusic)
                {
                    YLMusic mYLMusic = (YLMusic)music;

                    // Long.valueOf throws NumberFormatException if the online id text is not
                    // numeric, so online ids must be digits.
                    long oid = Long.valueOf(mYLMusic.getId_online());

                    addOidToPlaylist(mContext.getContentResolver(), playlistID, oid);
                }
                else
                {
                    addOidToPlaylist(mContext.getContentResolver(), playlistID, Long.valueOf(music.mId));
                }
            }
            else
            {
                // saveOlineMusic returns the parsed online id, which addOidToPlaylist then stores;
                // a -1 would be rejected there.
                online_id = saveOlineMusic(mContext,music);

                //对于最近播放列表，只在Music数据库存储记录
                if (!MediaApplication.RECENTPLAYLIST.equals(""+ playlistID))
                {
                    addOidToPlaylist(mContext.getContentResolver(), playlistID, online_id);
                }
            }

        }

    }

    /**
     * Shortcut for addToPlaylist with the love playlist id; null music or context returns at once.
     */
    public static void addtoLove(Context mContext, Music music) {
        if (music == null || mContext == null) {
            return;
        }

        addToPlaylist(mContext, music, Long.valueOf(MediaApplication.LOVEPLAYLIST));
    }

    /**
     * Removes a track from the love playlist through removeFromPlayList.
     */
    public static void removeFromLove(Context mContext,Music m) {

        if (m == null || mContext == null){
            return;
        }
        removeFromPlayList(mContext, m, Long.valueOf(MediaApplication.LOVEPLAYLIST));
    }

    /**
     * Removes each listed track from the playlist one at a time; unlike addToPlaylistBatch, no
     * sync is started.
     */
    public static void removeFromPlayListBatch(Context mContext, List<Music> datas, long playlistID)
    {
        if (datas == null || datas.size() == 0 || mContext == null || playlistID < 0)
        {
            return;
        }

        for (Music mMusic : datas)
        {
            removeFromPlayList(mContext,mMusic,playlistID);
        }
    }

    /**
     * Removes every playlist-data row for the track. A native song loses its row keyed by local
     * id, and, when it also has a positive online id, any row keyed by that id, since isInPlaylist
     * can match either. Other tracks are removed by the online id parsed from mId.
     */
    public static void removeFromPlayList(Context mContext, Music m,long playlistID) {

        if (m == null || mContext == null || playlistID < 0){
            return;
        }

        if (PlaybackUtils.isNativeSong(m))
        {
            long _id = ((YLMusic)m).ID;
            long oid = ((YLMusic)m).id_online;
            removeIDFromPlaylist(mContext.getContentResolver(), playlistID, _id);
            if (oid > 0)
            {
                removemOidFromPlaylist(mContext.getContentResolver(), playlistID, oid);
            }
        }
        else
        {
            removemOidFromPlaylist(mContext.getContentResolver(), playlistID, Long.valueOf(m.mId));
        }
    }

    /**
     * Inserts an online Music as a music-table row and returns its id parsed from mId, or -1 for
     * null input. The file URL is set to "ONLINE:" plus the id, so id 123 gives "ONLINE:123". That
     * prefix is what getQuerySelection(false, ...) and id2Music use to recognise online rows.
     * Title, artist and album also get keys from getChineseKey, as local rows do.
     */
    public static long saveOlineMusic(Context mContext, Music music) {

        long online_id = -1;

        if (music == null) {
            return online_id;
        }

        ContentValues values = new ContentValues();
        values.put("mOid",music.mId);
        // The lyric link is stored under "mLricLink", the same key getMusicByCursor reads back;
        // both spellings must stay in step.
        values.put("mLricLink",music.mLrcLink);
        values.put("mPicHuge",music.mPicHuge);
        values.put("mPicPremium",music.mPicPremium);
        values.put("mPicBig",music.mPicBig);
        values.put("mPicSmall",music.mPicSmall);
        values.put("mUid",music.mUid);
        values.put("mTitle",music.mTitle);
        values.put("mArtist",music.mArtist);
        values.put("mArtistId",music.mArtistId);
        values.put("mAlbumId",music.mAlbumId);
        values.put("mAlbumNo",music.mAlbumNo);
        values.put("mAlbumTitle",music.mAlbumTitle);
        values.put("mLanguage",music.mLanguage);
        values.put("mCountry",music.mCountry);
        values.put("mCompose",music.mCompose);
        values.put("mPublishTime",music.mPublishTime);
        values.put("mFileDuration",music.mFileDuration);
        values.put("mCopyType",music.mCopyType);
        values.put("mLyricist",music.mLyricist);
        values.put("mArea",music.mArea);
        values.put("mVersion",music.mVersion);
        values.put("mDescription",music.mDescription);
        values.put("mAutoId",music.mAutoId);
        values.put("mUpdateDate",music.mUpdateDate);
        values.put("mIsNew",music.mIsNew);
        values.put("mRank",music.mRank);
        values.put("mResouceType",music.mResouceType);
        values.put("mRelateStatus",music.mRelateStatus);
        values.put("bitrate",music.bitrate);
        values.put("mFileUrl","ONLINE:" +  music.mId);

        values.put("mTitleKey",getChineseKey(values.getAsString("mTitle")));
        values.put("mArtistKey",getChineseKey(values.getAsString("mArtist")));
        values.put("mAlbumTitleKey",getChineseKey(values.getAsString("mAlbumTitle")));

        mContext.getContentResolver().insert(Constants.CONTENT_MUSIC_URI,values);
        // Long.valueOf throws NumberFormatException for a non-numeric mId, and by this point the
        // row has already been inserted.
        online_id = Long.valueOf(music.mId);

        return online_id;
    }

    /**
     * Deletes the rows linking this online id to the playlist. Returns false only for a -1
     * argument, and true otherwise whether or not a row was deleted.
     */
    private static boolean removemOidFromPlaylist(ContentResolver resolver, long playlistID, long id) {

        if (id == -1 || playlistID == -1)
        {
            CoolLog.d(TAG, "removemOidFromPlaylist id or playlistID is invalid ");
            return false;
        }

        boolean bRet = true;
        String selection = "mOid=? AND mPlaylistId=?";
        String[] selectionArgs = new String[]{id + "",playlistID + ""};
        resolver.delete(Constants.CONTENT_PLAYLISTDATAS_URI , selection , selectionArgs);

        return bRet;
    }

    /**
     * The same as removemOidFromPlaylist, but matches the local id in mMid.
     */
    private static boolean removeIDFromPlaylist(ContentResolver resolver, long playlistID, long id) {

        if (id == -1 || playlistID == -1)
        {
            CoolLog.d(TAG, "addToPlaylist id or playlistID is invalid ");
            return false;
        }

        boolean bRet = true;
        String selection = "mMid=? AND mPlaylistId=?";
        String[] selectionArgs = new String[]{id + "",playlistID + ""};
        resolver.delete(Constants.CONTENT_PLAYLISTDATAS_URI , selection , selectionArgs);

        return bRet;
    }

    /**
     * Batch form of addIDToPlaylist. It loads the playlist's current rows once, drops every id
     * already present by mMid, and inserts the rest in one batch. Returns the number of results,
     * which equals the number of inserts. When every id is already present the batch is empty,
     * applyBatch returns an empty array, and 0 is returned after the failure log.
     */
    private static int addIDToPlaylistBatch(ContentResolver resolver, long playlistID, List<Long> ids) {

        if (playlistID == -1)
        {
            CoolLog.d(TAG, "addIDToPlaylistBatch playlistID is invalid ");
            return 0;
        }

        if (ids == null)
        {
            CoolLog.d(TAG, "the ids is null");
            return 0;
        }

        if (ids.size() == 0)
        {
            CoolLog.d(TAG, "no id is in the List");
            return 0;
        }

        int addedCount = 0;

        String selection = "mPlaylistId=?";
        String[] selectionArgs1 = new String[]{playlistID + ""};

        List<PlayListDatasEntry> data  = getPlaylistDatas(resolver,selection,selectionArgs1);

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        ContentValues values = null;

        List<Long> newAddDatas = new ArrayList<Long>();
        for (Long id: ids){
            boolean exit = false;
            for (PlayListDatasEntry mData : data){
                // mData.mMid is a long, so the Long id is unboxed and compared by value.
                if (mData.mMid == id){
                    exit = true;
                    break;
                }
            }
            if (!exit){
                newAddDatas.add(id);
            }
        }

        for (Long id: newAddDatas)
        {
            values = new ContentValues();
            values.put("mMid",id);
            values.put("mPlaylistId",playlistID);

            builder = ContentProviderOperation.newInsert(Constants.CONTENT_PLAYLISTDATAS_URI).withValues(values);

            operationList.add(builder.build());
        }

        try
        {
            ContentProviderResult[] results = resolver.applyBatch("coolpad_music",  operationList);
            if (results == null || results.length == 0 || results[0] == null)
            {
                CoolLog.d(TAG,"insert playlistdatas failed, ids:" + ids.toString());
                return  addedCount;
            }
            else
            {
                addedCount = results.length;
            }
        }
        catch (RemoteException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }
        catch (OperationApplicationException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }

        return addedCount;

    }

    /**
     * Online-id form of addIDToPlaylist: inserts an mOid and playlist pair only when that pair is
     * absent, and returns true only when it inserted.
     */
    private static boolean addOidToPlaylist(ContentResolver resolver, long playlistID, long Oid) {

        if (Oid == -1 || playlistID == -1)
        {
            CoolLog.d(TAG, "addToPlaylist id or playlistID is invalid ");
            return false;
        }

        boolean bRet = false;
        String selection = "mOid=? AND mPlaylistId=?";
        String[] selectionArgs = new String[]{Oid + "",playlistID + ""};
        boolean existInPlaylist = existInDatabase(resolver, Constants.CONTENT_PLAYLISTDATAS_URI , selection , selectionArgs);
        if (existInPlaylist)
        {
            bRet = false;
            CoolLog.d(TAG,Oid + " alread in " + playlistID);
        }
        else
        {
            bRet = true;
            ContentValues values = new ContentValues();
            values.put("mOid",Oid);
            values.put("mPlaylistId",playlistID);
            resolver.insert(Constants.CONTENT_PLAYLISTDATAS_URI,values);
        }

        return bRet;
    }

    /**
     * Online-id form of addIDToPlaylistBatch. Existing rows are matched by comparing their mOid
     * text with the id written as a decimal string, so 42 matches "42". The returned count and the
     * empty-batch case behave as in addIDToPlaylistBatch.
     */
    private static int addOidToPlaylistBatch(ContentResolver resolver, long playlistID, List<Long> ids) {

        if (playlistID == -1)
        {
            CoolLog.d(TAG, "addIDToPlaylistBatch playlistID is invalid ");
            return 0;
        }

        if (ids == null)
        {
            CoolLog.d(TAG, "the ids is null");
            return 0;
        }

        if (ids.size() == 0)
        {
            CoolLog.d(TAG, "no id is in the List");
            return 0;
        }

        String selection = "mPlaylistId=?";
        String[] selectionArgs1 = new String[]{playlistID + ""};

        List<PlayListDatasEntry> data  = getPlaylistDatas(resolver,selection,selectionArgs1);

        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        ContentProviderOperation.Builder builder = null;
        ContentValues values = null;

        List<Long> newAddDatas = new ArrayList<Long>();
        for (Long id: ids){
            boolean exit = false;
            for (PlayListDatasEntry mData : data){
                if (mData.mOid.equalsIgnoreCase(id + "")){
                    exit = true;
                    break;
                }
            }
            if (!exit){
                newAddDatas.add(id);
            }
        }

        for (Long id: newAddDatas)
        {
            values = new ContentValues();
            values.put("mOid",id);
            values.put("mPlaylistId",playlistID);

            builder = ContentProviderOperation.newInsert(Constants.CONTENT_PLAYLISTDATAS_URI).withValues(values);

            operationList.add(builder.build());
        }

        int addedCount = 0;

        try
        {
            ContentProviderResult[] results = resolver.applyBatch("coolpad_music",  operationList);
            if (results == null || results.length == 0 || results[0] == null)
            {
                CoolLog.d(TAG,"insert playlistdatas failed, ids:" + ids.toString());
                return  addedCount;
            }
            else
            {
                addedCount = results.length;
            }
        }
        catch (RemoteException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }
        catch (OperationApplicationException ex)
        {
            CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
        }

        return addedCount;

    }



    /**
     * Reads every playlist-data row, with no filter.
     */
    public static List<PlayListDatasEntry> getPlaylistDatas(ContentResolver resolver)
    {
        return getPlaylistDatas(resolver,null,null);
    }

    /**
     * Maps each playlist-data row into a PlayListDatasEntry, in _id order. A null cursor gives
     * null, and no matching rows give an empty list. Columns are looked up by name, so their order
     * in the table does not matter here.
     */
    public static List<PlayListDatasEntry> getPlaylistDatas(ContentResolver resolver,String selection, String[] args)
    {
        List<PlayListDatasEntry> data = null;

        String sortOrder = "_id";

        Cursor cursor = resolver.query(Constants.CONTENT_PLAYLISTDATAS_URI,null,selection,args,sortOrder);
        if (cursor != null){
            data = new ArrayList<PlayListDatasEntry>(cursor.getCount());
            while (cursor.moveToNext()){
                PlayListDatasEntry mData = new PlayListDatasEntry();
                mData.ID = cursor.getLong(cursor.getColumnIndex("_id"));
                mData.mMid = cursor.getLong(cursor.getColumnIndex("mMid"));
                mData.mOid = cursor.getString(cursor.getColumnIndex("mOid"));
                mData.mPlaylistId = cursor.getLong(cursor.getColumnIndex("mPlaylistId"));
                mData.mAddedDate = cursor.getLong(cursor.getColumnIndex("mAddedDate"));
                data.add(mData);
            }
            cursor.close();
        }

        return data;
    }


    /**
     * Reads every playlist row, with no filter.
     */
    public static List<PlayListEntry> getPlaylist(ContentResolver resolver)
    {
        return getPlaylist(resolver,null,null);
    }

    /**
     * Maps playlist rows in _id order into PlayListEntry objects. Some column names differ from
     * field names: mNameKEY feeds mNameKey, style1 to style5 feed tag1 to tag5, and mComefrom
     * feeds mComeFrom. A null cursor gives null.
     */
    public static List<PlayListEntry> getPlaylist(ContentResolver resolver,String selection, String[] args)
    {
        List<PlayListEntry> data = null;

        String sortOrder = "_id";

        Cursor cursor = resolver.query(Constants.CONTENT_PLAYLIST_URI,null,selection,args,sortOrder);
        if (cursor != null){
            data = new ArrayList<PlayListEntry>(cursor.getCount());
            while (cursor.moveToNext()){
                PlayListEntry mData = new PlayListEntry();
                mData.ID = cursor.getLong(cursor.getColumnIndex("_id"));
                mData.mName = cursor.getString(cursor.getColumnIndex("mName"));
                mData.mNameKey = cursor.getString(cursor.getColumnIndex("mNameKEY"));
                mData.mCreatedDate = cursor.getLong(cursor.getColumnIndex("mCreatedDate"));
                mData.mModifyDate = cursor.getLong(cursor.getColumnIndex("mModifyDate"));
                mData.tag1 = cursor.getString(cursor.getColumnIndex("style1"));
                mData.tag2 = cursor.getString(cursor.getColumnIndex("style2"));
                mData.tag3 = cursor.getString(cursor.getColumnIndex("style3"));
                mData.tag4 = cursor.getString(cursor.getColumnIndex("style4"));
                mData.tag5 = cursor.getString(cursor.getColumnIndex("style5"));
                mData.mDetails = cursor.getString(cursor.getColumnIndex("mDetails"));
                mData.mNumber = cursor.getLong(cursor.getColumnIndex("mNumber"));
                mData.mComeFrom = cursor.getString(cursor.getColumnIndex("mComefrom"));
                mData.mIsssync = cursor.getInt(cursor.getColumnIndex("mIsssync"));
                mData.path = cursor.getString(cursor.getColumnIndex("path"));
                mData.patha = cursor.getString(cursor.getColumnIndex("patha"));
                mData.pathb = cursor.getString(cursor.getColumnIndex("pathb"));
                mData.mUrl = cursor.getString(cursor.getColumnIndex("mUrl"));
                mData.mPicPath = cursor.getString(cursor.getColumnIndex("mPicPath"));
                mData.mPicUrl = cursor.getString(cursor.getColumnIndex("mPicUrl"));
                data.add(mData);
            }
            cursor.close();
        }

        return data;
    }

    /**
     * True when the path is non-empty and a file or directory exists there.
     */
    public static boolean isFilePathValid(String filePath) {

        boolean bIsValid = false;
        if (!TextUtils.isEmpty(filePath)){
            File file = new File(filePath);
            if (file.exists()) {
                bIsValid = true;
            }
        }
        return bIsValid;
    }

    /**
     * Builds the stored key for a title, artist, album or folder name through
     * PingYinUtil.getPingYin. Each writer here that fills a Key column goes through this method,
     * so stored keys stay comparable.
     */
    public static String getChineseKey(String mChinese){
        return PingYinUtil.getPingYin(mChinese);
    }

    /**
     * Builds the album-name to album-art map first, then copies the MediaStore rows that match the
     * selection.
     */
    public static void copyMediaFromProvider(ContentResolver resolver , String selection, String[] selectionArgs){
        HashMap<String, String> mAlbumId2AlbumArt = getAlbumArtForAlbum(resolver);
        copyMediaFromProvider(resolver , selection, selectionArgs,mAlbumId2AlbumArt);
    }

    /**
     * Copies MediaStore audio rows that match the selection into the app's music table, sorted by
     * title key. Rows whose DATA path no longer exists on disk are skipped. Each kept row gets its
     * parent folder as mFilePathTitle, keys from getChineseKey, and album art looked up by album
     * name. All rows go in one insert batch. Rows already in the music table are not looked up
     * here, so the caller's selection decides what is copied.
     */
    public static void copyMediaFromProvider(ContentResolver resolver , String selection, String[] selectionArgs, HashMap<String, String> mAlbumId2AlbumArt) {

        // Indices 0 to 9 are the positions read with getString, getLong and getInt in the loop
        // below, so this order must not change.
        final String[] projMusicSys = {MediaStore.Audio.Media.DATA,// 0
                MediaStore.Audio.Media.SIZE, // 1
                MediaStore.Audio.Media.TITLE,// 2
                MediaStore.Audio.Media.DURATION,// 3
                MediaStore.Audio.Media.ARTIST,// 4
                MediaStore.Audio.Media.ALBUM, // 5
                MediaStore.Audio.Media.MIME_TYPE, // 6
                MediaStore.Audio.Media.DATE_MODIFIED, //7
                MediaStore.Audio.Media.IS_MUSIC, //8
                "is_drm" //9
        };

        List<ContentValues> values = null;
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY ;
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,projMusicSys,selection,selectionArgs,sortOrder);
        if (cursor != null){
            values  = new ArrayList<ContentValues>(cursor.getCount());
            while (cursor.moveToNext()){
                String filePath = cursor.getString(0);
                if (!isFilePathValid(filePath)){
                    CoolLog.d(TAG,"copyMediaFromProvider " + filePath + " is invalid");
                    continue;
                }
                ContentValues value = new ContentValues();
                value.put("mFileUrl",filePath);
                value.put("mFileSize",cursor.getLong(1));
                value.put("mTitle",cursor.getString(2));
                value.put("mFileDuration",cursor.getLong(3));
                value.put("mArtist",cursor.getString(4));
                value.put("mAlbumTitle",cursor.getString(5));
                // Parent folder name: "/sdcard/Music/a.mp3" splits into "", "sdcard", "Music",
                // "a.mp3", and length - 2 picks "Music".
                value.put("mFilePathTitle",filePath.split("/")[filePath.split("/").length - 2]);
                value.put("mFilePathKey",getChineseKey(filePath.split("/")[filePath.split("/").length - 2]));
                value.put("mTitleKey",getChineseKey(value.getAsString("mTitle")));
                value.put("mAlbumTitleKey",getChineseKey(value.getAsString("mAlbumTitle")));
                value.put("mArtistKey",getChineseKey(value.getAsString("mArtist")));
                // Album art is keyed by album title (column 5), the same key getAlbumArtForAlbum
                // builds. Tracks whose album has no art get null.
                value.put("mAlbumArt",mAlbumId2AlbumArt.get(cursor.getString(5)));
                value.put("mMineType",cursor.getString(6));
                // The MediaStore modification time, in seconds, is stored as mAddedDate.
                value.put("mAddedDate",cursor.getInt(7));
                value.put("mIsMusic",cursor.getInt(8));
                value.put("mIsDrm",cursor.getInt(9));
                values.add(value);
            }
            cursor.close();
        }

        if (values != null)
        {

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
            ContentProviderOperation.Builder builder = null;
            for (ContentValues value : values)
            {
                builder = ContentProviderOperation.newInsert(Constants.CONTENT_MUSIC_URI).withValues(value);

                operationList.add(builder.build());
            }


            try
            {
                ContentProviderResult[] results = resolver.applyBatch("coolpad_music",  operationList);
                // Failure is only logged. The method returns nothing, so callers cannot tell
                // whether the copy happened.
                if (results == null || results.length == 0 || results[0] == null)
                {
                    CoolLog.d(TAG,"copyMediaFromProvider copy failed!");
                }
            }
            catch (RemoteException ex)
            {
                CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
            }
            catch (OperationApplicationException ex)
            {
                CoolLog.e(TAG,String.format("%s: %s", ex.toString(), ex.getMessage()));
            }
        }
    }

    /**
     * Copies every MediaStore entry flagged IS_MUSIC = 1.
     */
    public static void copyMediaFromProvider(ContentResolver resolver) {
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=?";
        String[] selectionArgs = new String[]{"1"};

        copyMediaFromProvider(resolver, selection, selectionArgs);
    }

    /**
     * Copies the single MediaStore music entry whose DATA equals filePath, if there is one.
     */
    public static void copyMediaFromProvider(ContentResolver resolver, String filePath) {
        String selection = MediaStore.Audio.Media.IS_MUSIC + "=? and " + MediaStore.Audio.Media.DATA + "=?";
        String[] selectionArgs = new String[]{"1", filePath};

        copyMediaFromProvider(resolver, selection, selectionArgs);
    }

    /**
     * Returns true when the file exists and MediaStore has a row for it, and in that case copies
     * that row into the music table. Unlike the path overload of copyMediaFromProvider, this
     * selection does not require IS_MUSIC = 1.
     */
    public static boolean saveFileToDBFromMedia(ContentResolver resolver, String filePath){
        boolean bIsValid = false;
        if (isFileExistMediaDB(resolver, filePath)){
            bIsValid = true;
            String selection = MediaStore.Audio.Media.DATA + "=? ";
            String[] selectionArgs = new String[]{filePath};

            copyMediaFromProvider(resolver,selection,selectionArgs);
        }
        return bIsValid;
    }



    /**
     * Adds a file to the music table from its own metadata, bypassing MediaStore. Empty paths,
     * missing files and files of 1024 bytes or less are ignored. Missing artist and album fall
     * back to MediaStore.UNKNOWN_STRING, and a missing title falls back to the file name. The row
     * is written only if a positive duration can be read.
     */
    public static void saveFileToDB(ContentResolver resolver, String filePath) {
        if (TextUtils.isEmpty(filePath))
        {
            return;
        }
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 1024){
            return;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream inputStream = null;
        try{
            // Opening by path is tried first. If that throws, the file is opened as a stream and
            // passed by file descriptor; if both fail, only the stack trace is printed.
            mmr.setDataSource(filePath);
        } catch (Exception e){
            try{
                inputStream = new FileInputStream(filePath);
                mmr.setDataSource(inputStream.getFD());
            } catch (Exception ex){
                ex.printStackTrace();
            } finally {
                if (inputStream != null){
                    try {
                        inputStream.close();
                    } catch (IOException exx) {
                        exx.printStackTrace();
                    }
                }
            }
        }

        String artist = null;
        String album = null;
        String trackName = null;

        // For safe-box files the tags are not read, so their artist, album and title always come
        // from the fallbacks below, and their row is stored with mIsMusic 0.
        boolean bIsFromSafeBox = Utils.isFromSafeBox(filePath);
        if (!bIsFromSafeBox)
        {
            artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            trackName = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        }

        // Duration and MIME type are read for every file, safe-box files included.
        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String mimetype = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        String filename = (new File(filePath)).getName();

        if (TextUtils.isEmpty(artist)) {
            artist = MediaStore.UNKNOWN_STRING;
        }

        if (TextUtils.isEmpty(album)) {
            album = MediaStore.UNKNOWN_STRING;
        }

        if (TextUtils.isEmpty(trackName)) {
            // Use the filename
            int dotIndex = filename.lastIndexOf(".");
            if (dotIndex < 0) {
                trackName = filename;
            } else {
                trackName = filename.substring(0, dotIndex);
            }
        }

        // The retriever is released once all metadata has been read, before the values are used.
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A missing or non-numeric duration parses as 0, and a duration of 0 or less stops the
        // insert. This keeps files with unreadable or empty audio out of the table.
        long i_duration = 0;
        try{
            i_duration = Long.valueOf(duration);
        } catch (Exception e){
            i_duration = 0;
        }
        if (i_duration <= 0)
        {
            Log.e(TAG,"saveFileToDB duration <= 0");
            return;
        }

        ContentValues value = new ContentValues();

        value.put("mFileUrl", filePath);
        value.put("mFileSize", file.length());
        value.put("mTitle", trackName);
        // The duration is stored as the raw metadata text, already shown to parse to a positive
        // number.
        value.put("mFileDuration", duration);
        value.put("mArtist", artist);
        value.put("mAlbumTitle", album);
        value.put("mMineType",mimetype);
        // Parent folder name, worked as in copyMediaFromProvider, so rows from both paths group by
        // folder the same way.
        value.put("mFilePathTitle",filePath.split("/")[filePath.split("/").length - 2]);
        value.put("mFilePathKey",DatabaseUtils.getChineseKey(filePath.split("/")[filePath.split("/").length - 2]));
        value.put("mTitleKey",DatabaseUtils.getChineseKey(value.getAsString("mTitle")));
        value.put("mAlbumTitleKey",DatabaseUtils.getChineseKey(value.getAsString("mAlbumTitle")));
        value.put("mArtistKey",DatabaseUtils.getChineseKey(value.getAsString("mArtist")));

        if (bIsFromSafeBox)
        {
            value.put("mIsMusic",0);
        }
        else
        {
            value.put("mIsMusic",1);
        }

        value.put("mIsDrm",0);

        resolver.insert(Constants.CONTENT_MUSIC_URI, value);
    }

    /**
     * Maps album name to album-art path for MediaStore albums with non-empty art. Rows come sorted
     * by art path in descending order. When two albums share a name the later put wins, so the
     * name keeps the path that sorts lowest.
     */
    public static HashMap<String, String> getAlbumArtForAlbum(ContentResolver resolver)
    {
        HashMap<String, String> mAlbumId2AlbumArt = new HashMap<String, String>();

        final String[] projection = {"album","album_art"};
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,projection,"album_art!=''",null,"album_art desc ");
        if (cursor != null)
        {
            String mAlbumName = null;
            String mAlbumArt = null;
            while (cursor.moveToNext())
            {
                mAlbumName = cursor.getString(0);
                mAlbumArt = cursor.getString(1);
                mAlbumId2AlbumArt.put(mAlbumName,mAlbumArt);
            }
            cursor.close();
        }

        return mAlbumId2AlbumArt;
    }

    /**
     * Returns the art path of the MediaStore album with this _id. A negative id, no matching row
     * or a null cursor gives null.
     */
    public static String getAlbumArtForAlbumID(ContentResolver resolver, long mAlbumId)
    {
        String mAlbumArt = null;

        if (mAlbumId < 0) {
            return mAlbumArt;
        }

        final String[] projection = {"album_art"};
        Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,projection,"_id=?",new String[]{""+mAlbumId},null);
        if (cursor != null)
        {
            if (cursor.moveToNext())
            {
                mAlbumArt = cursor.getString(0);
            }
            cursor.close();
        }

        return mAlbumArt;
    }

    /**
     * Field initializers run before this body, so dbHelper is always null here. Each instance
     * therefore gets its own new MusicDatabaseHelper rather than the object returned by
     * getInstance.
     */
    public DatabaseUtils(Context context) {
        super();
        this.mContext = context;
        if (dbHelper == null) {
            Log.d("ly_debug_db", "DatabaseUtils constructor dbHelper is null : " + "Now will get the database instance");
            dbHelper = new MusicDatabaseHelper(context);
        }
    }

    /**
     * Looks up one row of the named table by exact mFileUrl with a raw query. The path is bound as
     * an argument and the table name is written into the SQL. Columns are read by fixed position
     * (0 ID, 8 title, 18 duration, 32 URL, 13 album, 11 album id, 9 artist, 10 artist id, 2 lyric
     * link), so the table's column order must match. When no row matches, an empty YLMusic is
     * returned; only an empty path or a null cursor gives null.
     */
    public YLMusic path2Music(String table, String absPath) {
        Log.d("ly_debug_play_engine", "DatabaseUtils path2Music(String) ");
        YLMusic mMusic = null;
        if (absPath.equals(null) || absPath.equals("")) {
            return mMusic;
        }
        String source = null;
        source = "select * from " + table + " where mFileUrl = ?;";
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor mCursor = db.rawQuery(source, new String[]{absPath});
        if (mCursor != null) {
            mMusic = new YLMusic();
            if (mCursor.moveToFirst()) {
                mMusic.ID = mCursor.getLong(0);
                mMusic.mTitle = mCursor.getString(8);
                mMusic.mFileDuration = mCursor.getString(18);
                mMusic.mFileUrl = mCursor.getString(32);
                mMusic.mAlbumTitle = mCursor.getString(13);
                mMusic.mAlbumId = mCursor.getString(11);
                mMusic.mArtist = mCursor.getString(9);
                mMusic.mArtistId = mCursor.getString(10);
                mMusic.mTitle = mCursor.getString(8);
                mMusic.mLrcLink = mCursor.getString(2);

                mMusic.mIsMusic = mCursor.getInt(mCursor.getColumnIndex("mIsMusic"));
                mMusic.mIsDrm = mCursor.getInt(mCursor.getColumnIndex("mIsDrm"));
                mMusic.mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));
            }
            mCursor.close();
        }
        return mMusic;
    }

    /**
     * Returns the music-table _id for an exact mFileUrl match through the provider, or -1 for an
     * empty path or no match.
     */
    public static long path2MusicID(Context mContext,String absPath)
    {
        long result = -1;

        if (!TextUtils.isEmpty(absPath))
        {
            String[] projection = new String[]{"_id"};
            String selection = "mFileUrl=?";
            String[] selectionArgs = new String[]{absPath};

            Cursor mCursor = mContext.getContentResolver().query(Constants.CONTENT_MUSIC_URI,projection ,selection, selectionArgs,null);
            if (mCursor != null)
            {
                if (mCursor.moveToFirst()) {
                    result = mCursor.getLong(mCursor.getColumnIndex("_id"));
                }
                mCursor.close();
            }
        }
        return result;
    }

    /**
     * Reads one track from a table by id. For "ylmusic" the id is the row's _id. For any other
     * table it is matched against mOid and the result is treated as online. Returns null if the
     * database cannot be opened, the cursor is null or no row matches. Fixed column positions are
     * read as in path2Music.
     */
    public YLMusic id2Music(String table, long id) {

        Log.d("ly_debug_play_engine_online","DatabaseUtils id2Music()");

        YLMusic mMusic = null;
        boolean isOnline = false;
        if (!table.equals("ylmusic")) {
            isOnline = true;
        }
        String source = null;
        // The id is a long, so writing it into the quoted SQL literal gives text such as mOid =
        // '42'.
        if (isOnline) {
            source = "select * from " + table + " where mOid = '" + id
                    + "';";
            Log.d("ly_debug_play_engine_online","DatabaseUtils id2Music() select online from " + table);
        } else {
            source = "select * from " + table + " where _id = '" + id
                    + "';";
            Log.d("ly_debug_play_engine_online","DatabaseUtils id2Music()  not online select from " + table);
        }

        SQLiteDatabase db = null;

        try {
            db = dbHelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null == db) {
            return mMusic;
        }

        // The query text already contains the id, so no arguments are bound.
        Cursor mCursor = db.rawQuery(source, null);
        if (mCursor == null){
            Log.d("ly_debug_play_engine_online","DatabaseUtils id2Music()  not online select from " + table + " null result");
            return mMusic;
        }

        if (mCursor.getCount() == 0) {
            mCursor.close();
            return mMusic;
        }

        mMusic = new YLMusic();
        if (mCursor.moveToFirst()) {
            mMusic.ID = mCursor.getLong(mCursor.getColumnIndex("_id"));
            // mId starts as the lookup id. It is replaced by the stored mOid for online tables and
            // for local rows that hold online tracks.
            mMusic.mId = "" + id;
            mMusic.mFileUrl = mCursor.getString(32);
            if (isOnline) {
                mMusic.id_online = mCursor.getLong(mCursor.getColumnIndex("mOid"));
                mMusic.mId = mCursor.getString(mCursor.getColumnIndex("mOid"));
            } else if (mMusic.mFileUrl == null || mMusic.mFileUrl.contains("ONLINE:")){
                mMusic.id_online = mCursor.getLong(mCursor.getColumnIndex("mOid"));
                mMusic.mId = mCursor.getString(mCursor.getColumnIndex("mOid"));
                if (mMusic.mFileUrl == null)
                {
                    mMusic.mFileUrl = "ONLINE:";
                }
            }

            mMusic.mTitle = mCursor.getString(8);
            mMusic.mFileDuration = mCursor.getString(18);
            // Reads column 32 again, but keeps the "ONLINE:" fallback set above when the stored
            // URL is null.
            mMusic.mFileUrl = mCursor.isNull(32) ? mMusic.mFileUrl : mCursor.getString(32);
            mMusic.mAlbumTitle = mCursor.getString(13);
            mMusic.mAlbumId = mCursor.getString(11);
            mMusic.mArtist = mCursor.getString(9);
            mMusic.mArtistId = mCursor.getString(10);
            mMusic.mTitle = mCursor.getString(8);
            mMusic.mLrcLink = mCursor.getString(2);

            mMusic.mIsMusic = mCursor.getInt(mCursor.getColumnIndex("mIsMusic"));
            mMusic.mIsDrm = mCursor.getInt(mCursor.getColumnIndex("mIsDrm"));
            mMusic.mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));
        }
        mCursor.close();
        Log.d("ly_debug_loved", "DatabaseUtils id2Music() : the music is -- >" + mMusic.toString());
        return mMusic;
    }

    /**
     * Inserts one row per track into the named table inside one transaction. Each row copies the
     * online id, URL, tags, size, date, MIME type, duration and flags. A null or empty list
     * returns false without writing. An exception rolls back every insert and returns false;
     * otherwise endTransaction commits and true is returned.
     */
    public boolean constListTable(String tableName, List<YLMusic> musicList) {

        Log.d("ly_debug_play_engine","DatabaseUtils constListTable() begin : " + tableName);
        if ((null == musicList) || (musicList.size() == 0)) {
            Log.d("ly_debug_play_engine","DatabaseUtils constListTable() musicList is empty and return null.");
            return false;
        }

        int length = musicList.size();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        boolean mRes = false;

        try {

            db.beginTransaction();
            ContentValues cv;
            for (int i = 0;i < length;i++){
                cv = new ContentValues();
                YLMusic music = musicList.get(i);
                cv.put("mOid",music.id_online);
                cv.put("mFileUrl",music.mFileUrl);
                cv.put("mTitle",music.mTitle);
                cv.put("mArtist",music.mArtist);
                cv.put("mArtistId",music.mArtistId);
                cv.put("mAlbumTitle",music.mAlbumTitle);
                cv.put("mAlbumId",music.mAlbumId);
                cv.put("mFileSize",music.mFileSize);
                cv.put("mAddedDate",music.mDateModify);
                cv.put("mMineType",music.mMineType);

                cv.put("mFileDuration",music.mFileDuration);
                cv.put("mIsMusic",music.mIsMusic);
                cv.put("mIsDrm",music.mIsDrm);
                db.insert(tableName, null, cv);
                Log.d("ly_debug_play_engine","DatabaseUtils constListTable() id :" + music.id_online + " title :" + music.mTitle + " uri :" + music.mFileUrl);
            }
            db.setTransactionSuccessful();
            mRes = true;
        } catch (Exception e) {
            e.printStackTrace();
            mRes = false;
        } finally {
            db.endTransaction();
        }
        return mRes;
    }

    /**
     * Deletes every row of the named table through the helper's writable database. Null or empty
     * names return false; otherwise it returns true unless the delete count is negative.
     */
    public boolean clearTable(String tableName) {
        Log.d("ly_debug_play_engine","DatabaseUtils clearTable(String) begin");
        if ((null == tableName) || tableName.equals("")) {
            Log.d("ly_debug_play_engine","DatabaseUtils clearTable(String) tableName illegal.");
            return false;
        }
        
        String source = null;
        source = "delete from " + tableName + ";";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int result = db.delete(tableName, null, null);
        if (result < 0){
            Log.d("ly_debug_play_engine","DatabaseUtils clearTable(String) delete result less than 0 and return false");
            return false;
        }
        return true;
    }

    /**
     * Builds an IN clause of quoted ids for queryMusicsBatch, doubling any single quote inside an
     * id. {"3","O'x"} gives " in ( '3','O''x')", and an empty array gives " in ( )".
     */
    private String parseDBParams(String[] ids) {
        Log.d("ly_debug_play_engine","DatabaseUtils parseDBParams() begine. " + ids.length);
        StringBuilder parameters = new StringBuilder();
        int parNum = ids.length;
        parameters.append(" in ( ");
        for (int i = 0;i < parNum;i++){
            if (i != parNum - 1) {
                String id = "'" + String.valueOf(ids[i]).replace("'", "''") + "',";
                parameters.append(id);
            } else {
                String id = "'" + String.valueOf(ids[i]).replace("'", "''") + "'";
                parameters.append(id);
            }
        }
        parameters.append(")");
        String str = parameters.toString();
        Log.d("ly_debug_play_engine","DatabaseUtils parseDBParams() with the result :" + str);
        return str;
    }

    /**
     * Loads every ylmusic row into YLMusic objects. Here mId holds the row's _id as text (column
     * 0), while id2Music can set it to the online id; ID is left unset. Other columns use the same
     * fixed positions as path2Music. A null cursor gives an empty list.
     */
    public List<YLMusic> queryAllMusic() {
        List<YLMusic> musicList = new ArrayList<YLMusic>();
        String rawQueryString = null;

        rawQueryString = "select * from ylmusic";
        Cursor mCursor = dbHelper.getReadableDatabase().rawQuery(rawQueryString, null);
        if (mCursor == null) {
            return musicList;
        }
        while (mCursor.moveToNext()) {
            YLMusic mMusic = new YLMusic();
            mMusic.mId = mCursor.getString(0);
            mMusic.mTitle = mCursor.getString(8);
            mMusic.mFileDuration = mCursor.getString(18);
            mMusic.mFileUrl = mCursor.getString(32);
            mMusic.mAlbumTitle = mCursor.getString(13);
            mMusic.mAlbumId = mCursor.getString(11);
            mMusic.mArtist = mCursor.getString(9);
            mMusic.mArtistId = mCursor.getString(10);
            mMusic.mTitle = mCursor.getString(8);
            mMusic.mLrcLink = mCursor.getString(2);

            mMusic.mIsMusic = mCursor.getInt(mCursor.getColumnIndex("mIsMusic"));
            mMusic.mIsDrm = mCursor.getInt(mCursor.getColumnIndex("mIsDrm"));
            mMusic.mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));

            musicList.add(mMusic);
        }
        mCursor.close();
        return musicList;
    }

    /**
     * Returns every ylmusic _id in the order SQLite returns them. A null cursor gives null, and an
     * empty table gives an empty array.
     */
    public long[] queryAllMusicId() {
        String rawQueryString = null;
        long[] mRes = null;

        rawQueryString = "select _id from ylmusic";
        Cursor mCursor = dbHelper.getReadableDatabase().rawQuery(rawQueryString, null);
        if (mCursor == null) {
            return mRes;
        }
        mRes = new long[mCursor.getCount()];
        int i = 0;
        while (mCursor.moveToNext()) {
            mRes[i] = mCursor.getLong(0);
            i++;
        }
        mCursor.close();
        return mRes;
    }

    /**
     * Reorders rawList to follow sortRules by matching each rule against mId. A null or empty
     * rawList gives null, and a rule count that differs from the list size returns rawList
     * unchanged. Rules {"5","2"} with rawList [2, 5] give [5, 2]. A rule that matches several
     * entries adds all of them, and an entry that matches no rule is dropped. The nested loops
     * make the cost grow with the square of the size.
     */
    public List<YLMusic> sortByRule(List<YLMusic> rawList, String[] sortRules){
        Log.d("ly_debug_db_batch","DatabaseUtils sortByRule() begin :");

        if ((null == rawList) || (rawList.size() == 0)){
            Log.d("ly_debug_db_batch","DatabaseUtils sortByRule() rawList is null and return null");
            return null;
        }

        for (int i = 0;i < sortRules.length;i++){
            Log.d("ly_debug_db_batch","Sort rule is : " + sortRules[i]);
        }

        // Ids that found no row make the counts differ, so a partial result comes back in database
        // order.
        if (sortRules.length != rawList.size() || (null == sortRules) || (sortRules.length == 0)) {
            Log.d("ly_debug_db_batch","DatabaseUtils sortByRule() the parameter has some error happened return rawList.");
            return rawList;
        }

        List<YLMusic> sortList = new ArrayList<YLMusic>();
        int dataNum = sortRules.length;
        for (int i = 0;i < dataNum;i++){
            Log.d("ly_debug_db_batch","DatabaseUtils sortByRule() sort rule order: " + i + " sort rule content : " + sortRules[i]);
            for (int j = 0;j < dataNum;j++){
                Log.d("ly_debug_db_batch","rule[" + i + "] : " + sortRules[i] + " comparator data : " + j + " is :" + rawList.get(j).mId);
                if(sortRules[i].equals(rawList.get(j).mId)){
                    Log.d("ly_debug_db_batch","rule[" + i + "] = " + sortRules[i] + " == " + rawList.get(j).mId);
                    sortList.add(rawList.get(j));
                }
            }
        }

        Log.d("ly_debug_db_batch","DatabaseUtils sortByRule() result after sort :" + sortList.size());

        return sortList;
    }

    /**
     * Runs select * from ylmusic where _id followed by the given clause, which is expected to be
     * the output of parseDBParams. Rows map as in queryAllMusic, with mId set to the _id text so
     * that sortByRule can match on it.
     */
    private List<YLMusic> queryMusicsBatch(String selection){
        List<YLMusic> musicList = new ArrayList<YLMusic>();
        String rawQueryString = null;

        rawQueryString = "select * from ylmusic where _id" + selection + ";";
        Log.d("ly_debug_db_batch","DatabaseUtils queryMusicsBatch(String) sql string :" + rawQueryString);
        Log.d("ly_debug_play_engine","DatabaseUtils queryMusicsBatch(String) sql string :" + rawQueryString);
        Cursor mCursor = dbHelper.getReadableDatabase().rawQuery(rawQueryString, null);
        if (mCursor == null){
            return musicList;
        }

        while (mCursor.moveToNext()) {
            YLMusic mMusic = new YLMusic();
            mMusic.mId = mCursor.getString(0);
            mMusic.mTitle = mCursor.getString(8);
            mMusic.mFileDuration = mCursor.getString(18);
            mMusic.mFileUrl = mCursor.getString(32);
            mMusic.mAlbumTitle = mCursor.getString(13);
            mMusic.mAlbumId = mCursor.getString(11);
            mMusic.mArtist = mCursor.getString(9);
            mMusic.mArtistId = mCursor.getString(10);
            mMusic.mTitle = mCursor.getString(8);
            mMusic.mLrcLink = mCursor.getString(2);

            mMusic.mIsMusic = mCursor.getInt(mCursor.getColumnIndex("mIsMusic"));
            mMusic.mIsDrm = mCursor.getInt(mCursor.getColumnIndex("mIsDrm"));
            mMusic.mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));

            musicList.add(mMusic);
        }

        Log.d("ly_debug_db_batch","DatabaseUtils queryMusicsBatch(String) the number query from the db: " + mCursor.getCount());

        mCursor.close();

        Log.d("ly_debug_play_engine","DatabaseUtils queryMusicsBatch(String) the number query from the db: " + musicList.size());
        return musicList;
    }

    /**
     * Loads the ylmusic rows for the given ids in the order of ids. A null or empty array loads
     * all music instead, and no matching rows give null. Ids {"7","3"} query _id in ('7','3'), and
     * sortByRule then puts 7 before 3.
     */
    public List<YLMusic> queryMusicsBatch(String[] ids)
    {
        Log.d("ly_debug_play_engine","DatabaseUtils queryMusicBatch() begine. ");
        List<YLMusic> tempList = null;
        List<YLMusic> musicList = null;
        String selectString = null;
        if ((null == ids) || (ids.length == 0))
        {
            Log.d("ly_debug_play_engine","DatabaseUtils queryMusicBatch() ids is empty and will return. ");
            return queryAllMusic();
        }

        selectString = parseDBParams(ids);
        tempList = queryMusicsBatch(selectString);
        Log.d("ly_debug_db_batch","DatabaseUtils queryMusicBatch(String[]) number of the result " + tempList.size());
        if (null == tempList || (tempList.size() == 0))
        {
            Log.d("ly_debug_play_engine","DatabaseUtils queryMusicBatch() tempList null and return null. ");
            return null;
        }
        musicList = sortByRule(tempList, ids);
        Log.d("ly_debug_play_engine","DatabaseUtils queryMusicBatch() after sorted size : " + musicList.size());
        return musicList;
    }

    /**
     * Returns the picture URL of the stored image entry that matches entry, or null when no valid
     * row is found.
     */
    public static String getImageUrlFromDB(ContentResolver resolver,ImageDataBaseEntry entry)
    {
        String mImageUrl = null;
        ImageDataBaseEntry mResult = getImageDataBaseEntry(resolver,entry);
        if (mResult != null && mResult.isValid())
        {
            mImageUrl = mResult.mPicUrl;
        }
        return mImageUrl;
    }

    /**
     * Builds a name-keyed entry and returns its stored picture URL, or null.
     */
    public static String getImageUrlFromDB(ContentResolver resolver,String name,String type,String source,boolean isArtist)
    {
        String mImageUrl = null;
        ImageDataBaseEntry mResult = getImageDataBaseEntry(resolver,new ImageDataBaseEntry(name,source,type,isArtist));
        if (mResult != null && mResult.isValid())
        {
            mImageUrl = mResult.mPicUrl;
        }
        return mImageUrl;
    }

    /**
     * Builds an id-keyed entry and returns its stored picture URL, or null.
     */
    public static String getImageUrlFromDB(ContentResolver resolver,long nameID,String type,String source,boolean isArtist)
    {
        String mImageUrl = null;
        ImageDataBaseEntry mResult = getImageDataBaseEntry(resolver,new ImageDataBaseEntry(nameID,source,type,isArtist));
        if (mResult != null && mResult.isValid())
        {
            mImageUrl = mResult.mPicUrl;
        }
        return mImageUrl;
    }

    /**
     * Looks up a stored image entry by name, returning null in place of an invalid result.
     */
    public static ImageDataBaseEntry getImageDataBaseEntry(ContentResolver resolver,String name,String type,String source,boolean isArtist)
    {
        ImageDataBaseEntry mResult = getImageDataBaseEntry(resolver,new ImageDataBaseEntry(name,source,type,isArtist));
        if (mResult == null || !mResult.isValid())
        {
            mResult = null;
        }
        return mResult;
    }

    /**
     * Looks up a stored image entry by name id, returning null in place of an invalid result.
     */
    public static ImageDataBaseEntry getImageDataBaseEntry(ContentResolver resolver,long nameID,String type,String source,boolean isArtist)
    {
        ImageDataBaseEntry mResult = getImageDataBaseEntry(resolver,new ImageDataBaseEntry(nameID,source,type,isArtist));
        if (mResult == null || !mResult.isValid())
        {
            mResult = null;
        }
        return mResult;
    }

    /**
     * Builds the image-table query for an entry. Type, source and the artist flag (as "1" or "0")
     * must always match. An entry whose mNameID is -1 is then matched by name only, and one whose
     * name is "UnknowName" by id only. Otherwise a row that matches either the name or the id is
     * accepted. A null or invalid entry gives null.
     */
    public static ImageDataBaseEntry getImageDataBaseEntry(ContentResolver resolver,ImageDataBaseEntry entry)
    {
        ImageDataBaseEntry mImageEntry = null;

        if (entry == null || !entry.isValid())
        {
            CoolLog.d(TAG,"getImageDataBaseEntry name is null or invalid");
            return mImageEntry;
        }

        String selection = "mType =? AND mSource =? AND mIsArtist =? ";
        String[] selectionArgs;

        if (entry.mNameID == -1)
        {
            selection += " AND mName = ? ";

            selectionArgs = new String[]{entry.mType,entry.mSource,entry.mIsArtist ? "1" : "0", entry.mName};
        }
        else if (entry.mName.equalsIgnoreCase("UnknowName"))
        {
            selection += " AND mNameID = ? ";

            selectionArgs = new String[]{entry.mType,entry.mSource,entry.mIsArtist ? "1" : "0",entry.mNameID + ""};
        }
        else
        {
            selection += " AND (mName =? OR mNameID = ? )";

            selectionArgs = new String[]{entry.mType,entry.mSource,entry.mIsArtist ? "1" : "0", entry.mName, entry.mNameID + ""};
        }

        mImageEntry = getImageDataBaseEntry(resolver,selection,selectionArgs);

        return mImageEntry;
    }

    /**
     * Runs the image query and maps only the first row. With no sort order, the provider decides
     * which of several matching rows comes first. Any exception is printed and gives null, and the
     * cursor is always closed.
     */
    private static ImageDataBaseEntry getImageDataBaseEntry(ContentResolver resolver,String selection,String[] selectionArgs)
    {
        ImageDataBaseEntry mImageEntry = null;

        Cursor cursor = null;
        try
        {
            String sortOrder = null;

            cursor = resolver.query(Constants.CONTENT_IMAGE_URI,null,selection,selectionArgs,sortOrder);
            if (cursor != null){
                if (cursor.moveToNext()){
                    String mName = cursor.getString(cursor.getColumnIndex("mName"));
                    long mNameID = cursor.getLong(cursor.getColumnIndex("mNameID"));
                    String mSource = cursor.getString(cursor.getColumnIndex("mSource"));
                    String mType = cursor.getString(cursor.getColumnIndex("mType"));
                    boolean isArtist = cursor.getInt(cursor.getColumnIndex("mIsArtist")) == 1 ? true : false;
                    mImageEntry = new ImageDataBaseEntry(mName, mNameID, mSource, mType, isArtist);
                    mImageEntry.ID = cursor.getLong(cursor.getColumnIndex("_id"));
                    mImageEntry.mPicUrl = cursor.getString(cursor.getColumnIndex("mPicUrl"));
                    mImageEntry.mPicUrlValid  = cursor.getInt(cursor.getColumnIndex("mPicUrlValid"))  == 1 ? true : false;
                    mImageEntry.mLastModifyTime = cursor.getLong(cursor.getColumnIndex("mLastModifyTime"));
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }

        return mImageEntry;
    }

    /**
     * Reads every image row into a list. Gives null when the cursor is null or an exception occurs
     * before the list is created.
     */
    public static List<ImageDataBaseEntry> getImageDataBaseEntry(ContentResolver resolver)
    {
        List<ImageDataBaseEntry> mImageEntry = null;

        String selection = null;
        String[] selectionArgs = null;
        Cursor cursor = null;
        try
        {
            String sortOrder = null;

            cursor = resolver.query(Constants.CONTENT_IMAGE_URI,null,selection,selectionArgs,sortOrder);
            if (cursor != null){
                mImageEntry = new ArrayList<ImageDataBaseEntry>(cursor.getCount());
                while (cursor.moveToNext()){
                    String mName = cursor.getString(cursor.getColumnIndex("mName"));
                    long mNameID = cursor.getLong(cursor.getColumnIndex("mNameID"));
                    String mSource = cursor.getString(cursor.getColumnIndex("mSource"));
                    String mType = cursor.getString(cursor.getColumnIndex("mType"));
                    boolean isArtist = cursor.getInt(cursor.getColumnIndex("mIsArtist")) == 1 ? true : false;
                    ImageDataBaseEntry mSingleEntry = new ImageDataBaseEntry(mName, mNameID, mSource, mType, isArtist);
                    mSingleEntry.ID = cursor.getLong(cursor.getColumnIndex("_id"));
                    mSingleEntry.mPicUrl = cursor.getString(cursor.getColumnIndex("mPicUrl"));
                    mSingleEntry.mPicUrlValid  = cursor.getInt(cursor.getColumnIndex("mPicUrlValid"))  == 1 ? true : false;
                    mSingleEntry.mLastModifyTime = cursor.getLong(cursor.getColumnIndex("mLastModifyTime"));
                    mImageEntry.add(mSingleEntry);
                }

            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if (cursor != null){
                cursor.close();
            }
        }

        return mImageEntry;
    }

    /**
     * Stores an image entry and merges it with a partner row that holds the other half of its key.
     * A row already matching the entry is updated with the new values and a timestamp in seconds.
     * Then, for an entry with a name but no id, it looks for a row with the same type, source,
     * artist flag and URL whose name is "UnknowName" but whose id is set, and the reverse for an
     * entry with only an id. A found partner is replaced by one row carrying both. Returns false
     * only for null or invalid entries.
     */
    public static boolean saveImageDataBaseEntry(ContentResolver resolver,ImageDataBaseEntry entry)
    {
        boolean bSuccess = false;
        if (entry == null || !entry.isValid()){
            CoolLog.d(TAG,"saveImageDataBaseEntry entry null or invalid");
            return  bSuccess;
        }

        bSuccess = true;

        ImageDataBaseEntry mData = getImageDataBaseEntry(resolver,entry);

        boolean needInsert = true;
        ContentValues values = new ContentValues();
        values.put("mName",entry.mName);
        values.put("mNameID",entry.mNameID);
        values.put("mSource",entry.mSource);
        values.put("mIsArtist",entry.mIsArtist ? 1 : 0);
        values.put("mType",entry.mType);

        values.put("mPicUrl",entry.mPicUrl);
        values.put("mPicUrlValid",entry.mPicUrlValid ? 1 : 0);

        // The timestamp is written only on this update path; the inserts below do not set
        // mLastModifyTime.
        if (mData != null && mData.isValid()) {
            //if same;update
            values.put("mLastModifyTime",System.currentTimeMillis() / 1000);
            resolver.update(Constants.CONTENT_IMAGE_URI,values,"_id = ? ",new String[]{mData.ID + ""});
            needInsert = false;
        }

        String selection = "mType =? AND mSource =? AND mIsArtist =? AND mPicUrl =?  ";
        String[] selectionArgs;
        // Case one: the entry is known by name only, so the arguments ask for a partner named
        // "UnknowName" with a real id.
        if (!entry.mName.equalsIgnoreCase("UnknowName") && entry.mNameID == -1) {
            selection += " AND mName =? AND mNameID !=? ";
            selectionArgs = new String[]{entry.mType,entry.mSource,entry.mIsArtist ? "1" : "0", entry.mPicUrl, "UnknowName", "-1"};
        } else if (entry.mName.equalsIgnoreCase("UnknowName") && entry.mNameID != -1) {
            selection += " AND mName !=? AND mNameID =? ";
            selectionArgs = new String[]{entry.mType,entry.mSource,entry.mIsArtist ? "1" : "0", entry.mPicUrl, "UnknowName", "-1"};
        } else {

            if (needInsert){
                resolver.insert(Constants.CONTENT_IMAGE_URI,values);
            }
            return bSuccess;
        }

        ImageDataBaseEntry mTemp = getImageDataBaseEntry(resolver,selection,selectionArgs);
        if (mTemp != null && mTemp.isValid()) {
            // The merged row takes its name from the entry unless that is "UnknowName", else from
            // the partner; it takes its id from the entry unless that is -1, else from the
            // partner. Entry name "Abc" with id -1, plus a partner with id 17, gives name "Abc"
            // and id 17.
            ImageDataBaseEntry mResult = new ImageDataBaseEntry(entry.mName,entry.mSource,entry.mType,entry.mIsArtist);
            mResult.mName = entry.mName.equalsIgnoreCase("UnknowName") ? mTemp.mName : entry.mName;
            mResult.mNameID = entry.mNameID == -1 ? mTemp.mNameID : entry.mNameID;
            mResult.mLastModifyTime = System.currentTimeMillis() / 1000;
            mResult.mPicUrl  = entry.mPicUrl;
            mResult.mPicUrlValid = entry.mPicUrlValid;

            // The partner row is deleted before the merged row is inserted.
            resolver.delete(Constants.CONTENT_IMAGE_URI,"_id = ? ",new String[]{mTemp.ID + ""});

            values = new ContentValues();
            values.put("mName",mResult.mName);
            values.put("mNameID",mResult.mNameID);
            values.put("mSource",mResult.mSource);
            values.put("mIsArtist",mResult.mIsArtist ? 1 : 0);
            values.put("mType",mResult.mType);

            values.put("mPicUrl",mResult.mPicUrl);
            values.put("mPicUrlValid",mResult.mPicUrlValid ? 1 : 0);

            resolver.insert(Constants.CONTENT_IMAGE_URI,values);

        } else if (needInsert){
            resolver.insert(Constants.CONTENT_IMAGE_URI,values);
        }



        return bSuccess;
    }



    /**
     * Deletes the stored row that matches entry by its _id and returns the entry as it was stored,
     * or null when nothing matched.
     */
    public static ImageDataBaseEntry deleteImageDataBaseEntry(ContentResolver resolver,ImageDataBaseEntry entry)
    {
        if (entry == null || !entry.isValid()){
            CoolLog.d(TAG,"deleteImageDataBaseEntry entry null or invalid");
            return  null;
        }

        ImageDataBaseEntry mData = getImageDataBaseEntry(resolver,entry);
        if (mData == null || !mData.isValid()){
            mData = null;
        }else {
            resolver.delete(Constants.CONTENT_IMAGE_URI,"_id = ? ",new String[]{mData.ID + ""});
        }

        return  mData;
    }

    /**
     * Reads a boolean setting by index with a default supplied by the caller. An index outside
     * SETTING throws ArrayIndexOutOfBoundsException.
     */
    public static boolean getBooleanSetting(Context mContext,int mSetting,boolean mBool){
        boolean mRet = SharedData.getInst(mContext).readData(SETTING[mSetting],mBool);
        return mRet;
    }

    /**
     * Reads a boolean setting by index, using the default from defalutValue at the same index;
     * mPausePlugout (1) defaults to true.
     */
    public static boolean getBooleanSetting(Context mContext, int mSetting) {
        boolean mRet = SharedData.getInst(mContext).readData(SETTING[mSetting],defalutValue[mSetting]);
        return mRet;
    }

    /**
     * Reads an int setting, 0 when it is unset.
     */
    public static int getIntSetting(Context mContext,int mSetting){
        int mRet = SharedData.getInst(mContext).readData(SETTING[mSetting],0);
        return mRet;
    }

    /**
     * Reads a string setting, empty when it is unset.
     */
    public static String getStringSetting(Context mContext,int mSetting){
        String mRet = SharedData.getInst(mContext).readData(SETTING[mSetting],"");
        return mRet;
    }

    /**
     * Each setter writes under the same SETTING key that the matching getter reads.
     */
    public static void setBooleanSetting(Context mContext,int mSetting,boolean mStatus){
        SharedData.getInst(mContext).saveData(SETTING[mSetting],mStatus);
    }

    public static void setIntSetting(Context mContext,int mSetting,int mInt){
        SharedData.getInst(mContext).saveData(SETTING[mSetting],mInt);
    }

    public static void setStringSetting(Context mContext,int mSetting,String mString){
        SharedData.getInst(mContext).saveData(SETTING[mSetting],mString);
    }

    /**
     * Loads tracks for the given ids and returns them in the order of songIDs. Online-only ids are
     * matched on mOid in the now-playing table and built as plain Music. Other ids are matched on
     * _id in the music table and built as YLMusic. Null or empty input gives an empty list.
     */
    public static List<Music> getCurrentPlayingMusic(ContentResolver resolver,long[] songIDs, boolean isPureOnline)
    {
        List<Music> mMusicList = null;
        if (songIDs == null || songIDs.length == 0) {
            CoolLog.e(TAG,"getCurrentPlayingMusic error , songIDs is invalidate");
            return new ArrayList<Music>();
        }

        mMusicList = new ArrayList<Music>();

        Cursor mCursor = null;
        if (isPureOnline) {
            // concatStr writes the numeric ids into the selection itself, so no selection
            // arguments are passed.
            String selection = DatabaseUtils.concatStr(songIDs,"mOid");
            mCursor = resolver.query(Constants.CONTENT_PLAYINGLIST_URI,null,selection,null,null);
        } else {
            String selection = DatabaseUtils.concatStr(songIDs,"_id");
            mCursor = resolver.query(Constants.CONTENT_MUSIC_URI,null,selection,null,null);
        }

        if (mCursor != null)
        {
            mMusicList = new ArrayList<Music>(mCursor.getCount());
            while (mCursor.moveToNext())
            {
                Music m = getMusicByCursor(mCursor,isPureOnline);
                mMusicList.add(m);
            }
            mCursor.close();
        }

        // Sorts by each track's position in songIDs: ids {9, 4, 7}, with rows returned as 4, 7, 9,
        // come out as 9, 4, 7. An id missing from songIDs has position -1 and sorts first.
        if (mMusicList != null && mMusicList.size() > 1)
        {
            final List<Long> songIDS = new ArrayList<Long>(songIDs.length);
            for (long value : songIDs)
            {
                songIDS.add(value);
            }

            if (isPureOnline)
            {
                Collections.sort(mMusicList, new Comparator<Music>() {
                    @Override
                    public int compare(Music o1, Music o2) {
                        // Online Music keeps its id as text in mId, so it is parsed back to a Long
                        // for indexOf; a non-numeric mId throws NumberFormatException.
                        int a = songIDS.indexOf(Long.parseLong(o1.mId));
                        int b = songIDS.indexOf(Long.parseLong(o2.mId));
                        return a - b;
                    }
                });
            }
            else
            {
                Collections.sort(mMusicList, new Comparator<Music>() {
                    @Override
                    public int compare(Music o1, Music o2) {
                        // Local results are built as YLMusic by getMusicByCursor with isPureOnline
                        // false, so this cast holds for them.
                        long id1 = ((YLMusic) o1).ID;
                        long id2 = ((YLMusic) o2).ID;
                        int a = songIDS.indexOf(id1);
                        int b = songIDS.indexOf(id2);
                        return a - b;
                    }
                });
            }
        }

        return mMusicList;
    }

    /**
     * Numeric form of concatField: ids are written without quotes, so {1, 2, 3} with "_id" gives
     * "_id in (1,2,3)". The group is closed after index 500, so the first IN group holds 501 ids
     * and each later group 500, joined by or. A null array gives "field in ()".
     */
    public static String concatStr(long[] ids,String field){
        String selectionStr;
        if (ids == null){
            selectionStr = (field + " in ()");
        }
        else{
            StringBuilder buffer  = new StringBuilder() ;
            buffer.append(field + " in (");
            for (int i = 0;i < ids.length;i++){
                buffer.append(ids[i]);
                boolean bHasAppendOr = false;
                if ((i % 500 == 0) && i != 0 && (i < ids.length)){
                    buffer.append(")");
                    buffer.append(" or " + field + " in (");
                    bHasAppendOr = true;
                }
                if (i < (ids.length - 1) && (!bHasAppendOr)){
                    buffer.append(",");
                }
            }
            buffer.append(")");
            selectionStr = buffer.toString();
        }
        return  selectionStr;
    }

    /**
     * Builds a track from the cursor's current row, reading columns by name. Online-only rows
     * become plain Music with the online id in mId and only tag, lyric and picture fields. Other
     * rows become YLMusic, which also carries the local _id, the online id as a number and as
     * text, the file URL, and the music, DRM and MIME fields. A null cursor gives null.
     */
    public static Music getMusicByCursor(Cursor mCursor,boolean isPureOnline)
    {
        if (mCursor == null)
        {
            return null;
        }

        Music m = null;
        if (isPureOnline)
        {
            m = new Music();

            m.mId = mCursor.getString(mCursor.getColumnIndex("mOid"));

            m.mTitle = mCursor.getString(mCursor.getColumnIndex("mTitle"));
            m.mFileDuration = mCursor.getString(mCursor.getColumnIndex("mFileDuration"));

            m.mAlbumTitle = mCursor.getString(mCursor.getColumnIndex("mAlbumTitle"));
            m.mAlbumId = mCursor.getString(mCursor.getColumnIndex("mAlbumId"));
            m.mArtist = mCursor.getString(mCursor.getColumnIndex("mArtist"));
            m.mArtistId = mCursor.getString(mCursor.getColumnIndex("mArtistId"));
            m.mLrcLink = mCursor.getString(mCursor.getColumnIndex("mLricLink"));
            m.mPicBig = mCursor.getString(mCursor.getColumnIndex("mPicBig"));
            m.mPicHuge = mCursor.getString(mCursor.getColumnIndex("mPicHuge"));
        }
        else
        {
            YLMusic m1 = new YLMusic();

            // m is the reference returned; the fields are set through m1 so the YLMusic-only
            // fields can be reached.
            m=m1;
            m1.ID = mCursor.getLong(mCursor.getColumnIndex("_id"));
            m1.id_online = mCursor.getLong(mCursor.getColumnIndex("mOid"));

            m1.mId = mCursor.getString(mCursor.getColumnIndex("mOid"));
            m1.mTitle = mCursor.getString(mCursor.getColumnIndex("mTitle"));
            m1.mFileDuration = mCursor.getString(mCursor.getColumnIndex("mFileDuration"));
            m1.mFileUrl = mCursor.getString(mCursor.getColumnIndex("mFileUrl"));
            m1.mAlbumTitle = mCursor.getString(mCursor.getColumnIndex("mAlbumTitle"));
            m1.mAlbumId = mCursor.getString(mCursor.getColumnIndex("mAlbumId"));
            m1.mArtist = mCursor.getString(mCursor.getColumnIndex("mArtist"));
            m1.mArtistId = mCursor.getString(mCursor.getColumnIndex("mArtistId"));
            m1.mLrcLink = mCursor.getString(mCursor.getColumnIndex("mLricLink"));
            m1.mPicBig = mCursor.getString(mCursor.getColumnIndex("mPicBig"));
            m1.mPicHuge = mCursor.getString(mCursor.getColumnIndex("mPicHuge"));

            m1.mIsMusic = mCursor.getInt(mCursor.getColumnIndex("mIsMusic"));
            m1.mIsDrm = mCursor.getInt(mCursor.getColumnIndex("mIsDrm"));
            m1.mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));
        }

        return m;
    }

    /**
     * Returns the localised unknown-artist text for empty names and for "unknown" or "<unknown>"
     * in any letter case. "<unknown>" is MediaStore.UNKNOWN_STRING, which saveFileToDB stores for
     * missing tags.
     */
    public static String getCheckedArtistName(Context mContext,String mArtist)
    {
        if (TextUtils.isEmpty(mArtist) || mArtist.equalsIgnoreCase("unknown") || mArtist.equalsIgnoreCase("<unknown>")){
            mArtist = mContext.getString(R.string.unknown_artist_name);
        }
        return mArtist;
    }

    /**
     * The same normalisation for album names.
     */
    public static String getCheckedAlbumName(Context mContext,String mAlbum){
        if (TextUtils.isEmpty(mAlbum) || mAlbum.equalsIgnoreCase("unknown") || mAlbum.equalsIgnoreCase("<unknown>") ){
            mAlbum = mContext.getString(R.string.unknown_album_name);
        }
        return mAlbum;
    }

    /**
     * The same normalisation for track titles.
     */
    public static String getCheckedTrackName(Context mContext,String mTrack){
        if (TextUtils.isEmpty(mTrack) || mTrack.equalsIgnoreCase("unknown") || mTrack.equalsIgnoreCase("<unknown>")){
            mTrack = mContext.getString(R.string.unknown_track_name);
        }
        return mTrack;
    }

    /**
     * Builds a WHERE clause for the music table. Local tracks are those whose mFileUrl begins with
     * "/". Online tracks have a null or empty URL, or one starting with "ONLINE:", the form
     * saveOlineMusic writes. With mIsMusic, an "AND (mIsMusic=1 )" clause is added, which leaves
     * out the safe-box files saved by saveFileToDB.
     */
    public static String getQuerySelection(boolean mIsLocal, boolean mIsMusic)
    {
        StringBuilder sb = new StringBuilder();

        if (mIsLocal)
        {
            sb.append("(");
            sb.append("mFileUrl LIKE '/%'");
            sb.append(")");
        }
        else
        {
            sb.append("(");
            sb.append("mFileUrl IS  NULL ");
            sb.append(" OR ");
            sb.append("mFileUrl='' ");
            sb.append(" OR ");
            sb.append("mFileUrl LIKE 'ONLINE:%'");
            sb.append(")");
        }

        if (mIsMusic)
        {
            sb.append(" AND (");
            sb.append("mIsMusic=1 ");
            sb.append(")");
        }

        return sb.toString();
    }

    /**
     * Local music only: "(mFileUrl LIKE '/%') AND (mIsMusic=1 )".
     */
    public static String getLocalMusicQuerySelection()
    {
        return getQuerySelection(true,true);
    }

    /**
     * All online rows, with no mIsMusic filter.
     */
    public static String getOnlineMusicQuerySelection()
    {
        return getQuerySelection(false,false);
    }

}
