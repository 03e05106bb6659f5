/*
 * Keeps search results in a private SQLite file as one flat table of music rows, so callers can
 * later pick distinct artists and albums out of them by name. A single process-wide instance,
 * created by getInstance, opens the writable database in its constructor and keeps it in
 * mDatabase, which every public method uses directly. Results are written with insert, wiped with
 * clear, and read back either as a raw cursor from query or as CPArtist and CPAlbum objects
 * appended to the caller's list. Any version change drops the table and recreates it empty.
 */
package com.miraro.music.discovery.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.music.model.Music;
import com.baidu.utils.LogUtil;
import com.miraro.music.discovery.common.CPAlbum;
import com.miraro.music.discovery.common.CPArtist;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.List;

public class SearchResultDBHelper extends SQLiteOpenHelper {
    private static final String TAG = LogHelper.__FILE__();

    private static final String DB_NAME = "searchresult.db";
    private static final String TABLE_NAME = "datas";
    private static final String TAB_ID = "_id"; // id
    private static final String TAB_INDEX = "listIndex";
    private static final String TAB_ARTIST = "mArtist";
    private static final String TAB_ARTISTID = "mArtistId";
    private static final String TAB_ALBUM = "mAlbumTitle";
    private static final String TAB_ALBUMID = "mAlbumId";
    private static final String TAB_COUNTRY = "mCountry";
    private static final String TAB_AREA = "mArea";
    private static final String TAB_PUBLISH = "mPublishTime";
    /**
     * Holds the music item's own id, music.mId, which is copied into mId of each CPArtist or
     * CPAlbum read back.
     */
    private static final String TAB_MOID = "mOid";


    /**
     * Raising this number makes onUpgrade drop and recreate the table, discarding all stored
     * results.
     */
    private static final int DATABASE_VERSION = 2;
    private static SearchResultDBHelper instance = null;
    /**
     * Set by openDataBase and again in onCreate; the public methods use it without reopening the
     * database.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * The artist, album and id columns are NOT NULL, so an insert that carries an explicit null
     * for any of them is rejected. When a column is omitted, the id columns default to -1 and the
     * names to an empty string.
     */
    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + TAB_ID + "  INTEGER PRIMARY KEY"
                    + ","
                    + TAB_INDEX + " INTEGER NOT NULL DEFAULT 0"
                    + "," + TAB_ARTIST + " TEXT NOT NULL DEFAULT ''"
                    + "" + " ," + TAB_ARTISTID + " TEXT NOT NULL DEFAULT -1"
                    + "," + TAB_ALBUM + " TEXT NOT NULL DEFAULT ''"
                    + "," + TAB_ALBUMID + " TEXT NOT NULL DEFAULT -1"

                    + ","

                    + TAB_COUNTRY + " TEXT "
                    + "," + TAB_AREA + " TEXT "
                    + "" + " ," + TAB_PUBLISH + " TEXT "

                    + "," + TAB_MOID + " TEXT NOT NULL DEFAULT -1"

                    + ");";

    /**
     * Private, so getInstance is the only way to get a helper. Opening in the constructor means
     * mDatabase is ready once it returns, unless the open fails.
     */
    private SearchResultDBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);


        openDataBase();
    }

    /**
     * The Context from the first call is kept for the life of the instance; later calls return the
     * same helper whatever Context they pass. The first check skips locking once the instance
     * exists, and the second check inside the lock stops two threads from each building one.
     */
    public static SearchResultDBHelper getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (SearchResultDBHelper.class) {
            if (instance == null) {
                instance = new SearchResultDBHelper(context);
            }
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase sqle) {
        // Runs inside the first getWritableDatabase call when the database file is new, so
        // mDatabase is set to this handle even before openDataBase assigns it.
        createTable(sqle);
        mDatabase = sqle;
    }

    private void createTable(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_SQL);
        } catch (SQLException ex) {
            CoolLog.e(TAG, "create cache db err");
            ex.printStackTrace();
        }
    }


    private void dropTable(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLException ex) {
            CoolLog.e(TAG, "can not  drop table cache");
            ex.printStackTrace();
        }

    }

    /**
     * When the database is upgraded
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration is done: any version change drops the table and rebuilds it empty from
        // CREATE_TABLE_SQL.
        CoolLog.i(TAG, "onupgrade oldVersion = " + oldVersion + " and newVersion is " + newVersion);
        dropTable(db);
        createTable(db);
    }


    /**
     * Open the database.
     */
    private void openDataBase() {
        // Catches the open failure and leaves mDatabase null instead of letting the constructor
        // throw.
        try {
            mDatabase = this.getWritableDatabase();

        } catch (IllegalStateException | SQLiteException e) {
            mDatabase = null;
        }
    }

    /**
     * Maps one Music item to a row. listIndex is not set here; it is left to the caller or to the
     * column default of 0.
     */
    private ContentValues getMusicContentValues(Music music) {
        ContentValues cv = new ContentValues();
        cv.put(TAB_ARTIST, music.mArtist);
        cv.put(TAB_ARTISTID, music.mArtistId);
        cv.put(TAB_ALBUMID, music.mAlbumId);
        if (music.mAlbumTitle != null) {
            cv.put(TAB_ALBUM, music.mAlbumTitle);
        } else {
            // mAlbumTitle is NOT NULL, so a missing title is stored as the two-character text of
            // two single quotes instead of null; that is not the same value as the empty-string
            // default.
            cv.put(TAB_ALBUM, "''");
        }

        cv.put(TAB_COUNTRY, music.mCountry);
        cv.put(TAB_AREA, music.mArea);
        cv.put(TAB_PUBLISH, music.mPublishTime);
        cv.put(TAB_MOID, music.mId);
        return cv;
    }

    /**
     * Clear the stored search results.
     */
    public void clear() {
        // Removes all stored results but keeps the table.
        mDatabase.delete(TABLE_NAME, null, null);
    }

    /**
     * Insert a music item into database
     */
    public void insert(Music music) {
        // A null item is ignored. listIndex is set to 0 explicitly, the same value the list insert
        // gets from the column default.
        if (music != null) {
            ContentValues cv = getMusicContentValues(music);
            cv.put(TAB_INDEX, 0);
            mDatabase.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Insert a music list into database
     */
    public void insert(List<Music> musics) {
        if (musics == null || musics.size() <= 0) {
            return;
        }

        // The whole list goes into one transaction. setTransactionSuccessful is reached only if no
        // insert throws, and endTransaction in the finally block then commits or rolls back. Null
        // entries are skipped inside the loop.
        mDatabase.beginTransaction();
        try {
            for (int i = 0; i < musics.size(); i++) {
                Music music = musics.get(i);
                if (music == null) {
                    continue;
                }
                ContentValues cv = getMusicContentValues(music);
                mDatabase.insert(TABLE_NAME, null, cv);
            }
            mDatabase.setTransactionSuccessful();
        } finally {
            mDatabase.endTransaction();
        }
    }


    /**
     * Passes straight through to the datas table with no grouping; the caller must close the
     * returned cursor.
     */
    public Cursor query(String[] columns, String selection, String[] selectionArgs, String orderBy) {
        Cursor c = mDatabase.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
        return c;
    }

    /**
     * Appends to mData, without clearing it first, one CPArtist per distinct artist name that
     * matches the LIKE pattern artistName. Rows whose artist id equals oid or whose name equals
     * artist are excluded, and any wildcards must already be in artistName. For example,
     * artistName "%lin%", oid "7" and artist "Lin" yield each other name containing lin, but never
     * a row with id 7 or the exact name Lin.
     */
    public void queryArtistByName(String artistName, String oid, String artist, List<CPArtist> mData) {
        String clause = TAB_ARTIST + " like ?  AND " + TAB_ARTISTID + " !=?  AND " + TAB_ARTIST + " !=? ";
        String[] params = new String[]{artistName, oid, artist};

        // Grouping by name while selecting every column makes SQLite fill the other fields from
        // one row of each group. The id, country and area therefore come from an arbitrary
        // matching row.
        String groupBy = TAB_ARTIST;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, clause, params, groupBy, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CPArtist tem = new CPArtist();
                tem.mName = cursor.getString(cursor.getColumnIndex(TAB_ARTIST));
                tem.mArtistId = cursor.getString(cursor.getColumnIndex(TAB_ARTISTID));
                tem.mCountry = cursor.getString(cursor.getColumnIndex(TAB_COUNTRY));
                tem.mArea = cursor.getString(cursor.getColumnIndex(TAB_AREA));
                tem.mId = cursor.getString(cursor.getColumnIndex(TAB_MOID));

                mData.add(tem);

            }

            cursor.close();
        }
    }

    /**
     * Album counterpart of queryArtistByName. It matches the title against the LIKE pattern sName,
     * excludes album id oid and the exact title, and appends one CPAlbum per distinct title to
     * mData; the other fields come from one row of each title's group.
     */
    public void queryAlbumByName(String sName, String oid, String title, List<CPAlbum> mData) {
        String clause = TAB_ALBUM + " like ?  AND " + TAB_ALBUMID + " !=?  AND " + TAB_ALBUM + " !=? ";
        String[] params = new String[]{sName, oid, title};
        String groupBy = TAB_ALBUM;
        Cursor cursor = mDatabase.query(TABLE_NAME, null, clause, params, groupBy, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                CPAlbum tem = new CPAlbum();
                tem.mAlbumId = cursor.getString(cursor.getColumnIndex(TAB_ALBUMID));
                tem.mTitle = cursor.getString(cursor.getColumnIndex(TAB_ALBUM));
                tem.mArtist = cursor.getString(cursor.getColumnIndex(TAB_ARTIST));
                tem.mArtistId = cursor.getString(cursor.getColumnIndex(TAB_ARTISTID));
                tem.mPublishTime = cursor.getString(cursor.getColumnIndex(TAB_PUBLISH));
                tem.mId = cursor.getString(cursor.getColumnIndex(TAB_MOID));
                mData.add(tem);
            }
            cursor.close();
        }
    }


    /**
     * Close the database.
     */
    private void closeDataBase() {
        // Closes mDatabase only if it was opened and is still open; errors on close are logged,
        // not thrown.
        if (mDatabase != null && mDatabase.isOpen()) {
            try {
                mDatabase.close();
            } catch (Exception e) {
                LogUtil.e(TAG, "closeDataBase error");
                e.printStackTrace();
            }
        }
    }

    /**
     * The database is closed only here. getInstance keeps the instance in a static field, so this
     * runs only if that reference is dropped.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        closeDataBase();
    }
}
