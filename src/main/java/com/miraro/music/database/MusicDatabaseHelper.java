/*
 * Creates and migrates the SQLite file media.db for the music player. SQLiteOpenHelper calls
 * onCreate for a new file, which builds the tables, the views and the triggers. It calls onUpgrade
 * for an older file, which moves a version-4 database to version 5 inside one transaction.
 * Triggers remove playlistdatas and history rows when their song or playlist is deleted, and they
 * adjust playlist.mNumber as entries come and go. getInstance hands out one shared helper for the
 * whole process.
 */
package com.miraro.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class MusicDatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG = LogHelper.__FILE__();
	public static final String DBNAME = "media.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file. onUpgrade has SQL only
	 * for the step from 4 to 5, so raising this value needs a new branch there.
	 */
	private static final int DB_VERSION = 5;
	/**
	 * mFileUrl and mFilePath are UNIQUE with NOCASE collation, so inserting "/Music/A.mp3" after
	 * "/music/a.mp3" conflicts. mAddedDate defaults to Unix seconds at insert time. The columns
	 * after mAlbumArt are not in YLMUSIC_TABLE_FILED4, so upgrade4To5 sets mIsMusic to 1 and
	 * mIsDrm to 0 itself and leaves reserver to reserver4 NULL.
	 */
	private static final String CREATE_TABLE_MUSIC_SQL =
	        "CREATE TABLE IF NOT EXISTS ylmusic(" +
	        " _id INTEGER PRIMARY KEY AUTOINCREMENT ," +
	        "mOid TEXT TEXT NOT NULL DEFAULT -1 ," +
	        "mLricLink TEXT ," +
	        "mPicHuge TEXT  ," +
	        "mPicPremium TEXT  ," +
	        "mPicBig TEXT  ," +
	        "mPicSmall TEXT  ," +
	        "mUid TEXT  ," +
	        "mTitle TEXT  ," +
	        "mArtist TEXT  ," +
	        "mArtistId INTEGER  ," +
	        "mAlbumId INTEGER  ," +
	        "mAlbumNo INTEGER  ," +
	        "mAlbumTitle TEXT  ," +
	        "mLanguage TEXT  ," +
	        "mCountry TEXT ," +
	        "mCompose TEXT  ," +
	        "mPublishTime TEXT  ," +
	        "mFileDuration TEXT  ," +
	        "mCopyType TEXT  ," +
	        "mLyricist TEXT  ," +
	        "mArea TEXT  ," +
	        "mVersion INTEGER DEFAULT '-1' ," +
	        "mDescription TEXT  ," +
	        "mAutoId INTEGER DEFAULT '-1' ," +
	        "mUpdateDate TEXT  ," +
	        "mIsNew INTEGER DEFAULT '0' ," +
	        "mRank TEXT  ," +
	        "mResouceType TEXT  ," +
	        "mRelateStatus TEXT  ," +
	        "bitrate TEXT  ," +
	        "mMineType TEXT  ," +
	        "mFileUrl TEXT UNIQUE COLLATE NOCASE ," +
	        "mFileSize INTEGER DEFAULT '-1' ," +
	        "mFilePath TEXT UNIQUE COLLATE NOCASE ," +
	        "mAddedDate INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "mTitleKey TEXT  ," +
	        "mArtistKey TEXT  ," +
	        "mAlbumTitleKey TEXT  ," +
	        "mFilePathKey TEXT  ," +
	        "mFilePathTitle TEXT  ," +
	        "mAlbumArt TEXT  ," + 
	        "mIsMusic INTEGER NOT NULL DEFAULT 1 ,"+
	        "mIsDrm INTEGER NOT NULL DEFAULT 0 ,"+
	        "reserver TEXT  ," +
	        "reserver1 TEXT  ," +
	        "reserver2 TEXT  ," +
	        "reserver3 TEXT  ," +
	        "reserver4 TEXT );" ;

	/**
	 * mNumber starts at 0 and is changed by the PNOPA and PNOPD triggers as entries are added and
	 * removed. mModifyDate gets its default only on insert, and none of the triggers here touch
	 * it.
	 */
	private static final String CREATE_TABLE_PLAYLIST_SQL =
	        "CREATE TABLE IF NOT EXISTS playlist(" +
	        " _id INTEGER PRIMARY KEY AUTOINCREMENT ," +
	        "mName  TEXT NOT NULL ," +
	        "mNameKEY  TEXT ," +
	        "mCreatedDate  INTEGER  ," +
	        "mModifyDate  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "style1  TEXT ," +
	        "style2  TEXT ," +
	        "style3  TEXT ," +
	        "style4  TEXT ," +
	        "style5  TEXT ," +
	        "mDetails  TEXT ," +
	        "mNumber  INTEGER NOT NULL DEFAULT 0 ," +
	        "mComefrom  TEXT ," +
	        "mIsssync  TEXT ," +
	        "path  TEXT ," +
	        "patha  TEXT ," +
	        "pathb  TEXT ," +
	        "mUrl  TEXT ," +
	        "mPicPath  TEXT ," +
	        "mPicUrl  TEXT ," +
	        "reserver TEXT );" ;
	
	// The favorite playlist always exists with a fixed id.
	private static final String INSERT_FAVORITE_PLAYLIST_SQL =
			"INSERT INTO playlist (_id,mName) values(10000000,'favorite');";
	
	/**
	 * Each row places one song in playlist mPlaylistId, matched to ylmusic either by mMid (a
	 * ylmusic _id) or by mOid. Without AUTOINCREMENT, the highest _id can be reused after its row
	 * is deleted.
	 */
	private static final String CREATE_TABLE_PLAYLISTDATAS_SQL =
	        "CREATE TABLE IF NOT EXISTS playlistdatas(" +
	        " _id INTEGER PRIMARY KEY ," +
	        "mMid  INTEGER ," +
	        "mOid  TEXT NOT NULL DEFAULT -1 ," +
	        "mPlaylistId  INTEGER NOT NULL  ," +
	        "mAddedDate  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "reserver TEXT );" ;

	/**
	 * mUrl is the only required column without a default. mTotalBytes and mCurrentBytes stay NULL
	 * until a caller writes them.
	 */
	private static final String CREATE_TABLE_DOWNLOAD_SQL =
	        "CREATE TABLE IF NOT EXISTS download(" +
	        " _id INTEGER PRIMARY KEY ," +
	        "mOid  TEXT NOT NULL DEFAULT -1," +
	        "mUrl  TEXT NOT NULL ," +
	        "mTitle  TEXT   ," +
	        "mTitleKey  TEXT ," +
	        "mArtist  TEXT ," +
	        "mArtistKey  TEXT ," +
	        "mArtistPicUrl  TEXT ," +
	        "mAlbum  TEXT ," +
	        "mAlbumKey  TEXT ," +
	        "mAlbumPicUrl  TEXT ," +
	        "mSaveName  TEXT ," +
	        "mSavePath   TEXT ," +
	        "mTotalBytes  INTEGER ," +
	        "mCurrentBytes  INTEGER ,"+
	        "mBitrate  TEXT ,"+
	        "mLyricUrl  TEXT ,"+
	        "mAddedDate  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "mDuration   INTEGER NOT NULL DEFAULT 0 ,"+
	        "mComeFrom  INTEGER ,"+
	        "reserver TEXT );" ;

	/**
	 * The first four columns match playlistdatas, so upgrade4To5 can copy entries straight across
	 * through HISTORY_TABLE_FILED4. The HDOMD trigger clears rows whose song leaves ylmusic.
	 */
	private static final String CREATE_TABLE_HISTORY_SQL =
	        "CREATE TABLE IF NOT EXISTS history(" +
	        " _id INTEGER PRIMARY KEY ," +
	        "mMid  INTEGER ," +
	        "mOid  TEXT NOT NULL DEFAULT -1 ," +
	        "mAddedDate  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "reserver TEXT );" ;

	/**
	 * Every column except mPicUrl and resever has a NOT NULL default, so an insert that gives only
	 * mPicUrl still succeeds with mSource 'baidu' and mType 'small'.
	 */
	private static final String CREATE_TABLE_IMAGE_SQL =
	        "CREATE TABLE IF NOT EXISTS image(" +
	        " _id INTEGER PRIMARY KEY ," +
	        "mName  TEXT NOT NULL DEFAULT '<unknown name>'," +
	        "mNameID   INTEGER NOT NULL DEFAULT -1," +
	        "mPicUrl  TEXT   ," +
	        "mPicUrlValid  INTEGER NOT NULL DEFAULT 1 ," +
	        "mSource   TEXT NOT NULL DEFAULT 'baidu' ,"+
	        "mType  TEXT NOT NULL DEFAULT 'small' ,"+
	        "mIsArtist  INTEGER NOT NULL DEFAULT 1 ,"+
	        "mLastModifyTime  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "resever TEXT );" ;

	/**
	 * mName is UNIQUE with NOCASE, so there is at most one row per artist name ignoring case. A
	 * plain insert of "Adele" after "adele" fails. Counts such as mAlbumCount are stored as TEXT.
	 */
	private static final String CREATE_TABLE_ONLINEARTIST_SQL =
	        "CREATE TABLE IF NOT EXISTS onlineartist(" +
	        " _id INTEGER PRIMARY KEY ," +
	        "mUid  TEXT ," +
	        "mName  TEXT UNIQUE COLLATE NOCASE ," +
	        "mArtistId  TEXT   ," +
	        "mArea  TEXT ," +
	        "mCountry  TEXT ," +
	        "mAvatarBig  TEXT ,"+
	        "mAvatarMiddle  TEXT ,"+
	        "mAvatarSmall  TEXT ,"+
	        "mAvatarMini  TEXT ,"+
	        "mCompany  TEXT ,"+
	        "mAlbumCount  TEXT ,"+
	        "mMusicCount  TEXT ,"+
	        "mBirthday  TEXT ,"+
	        "mConstellation  TEXT ,"+
	        "mIntro  TEXT ,"+
	        "mHeight  TEXT ," +
	        "mWeight TEXT ,"+
	        "mBloodType   TEXT ,"+
	        "mPic1000  TEXT ,"+
	        "mAddedTime  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "mIsHot   INTEGER NOT NULL DEFAULT 1 ," +
	        "resever TEXT );" ;

	/**
	 * Same columns as onlineartist plus sex and pinyinForname, but mName is not unique here, so
	 * duplicate names are kept.
	 */
	private static final String CREATE_TABLE_ONLINEARTIST_ALL_SQL =
	        "CREATE TABLE IF NOT EXISTS onlineartistall(" +
	        " _id INTEGER PRIMARY KEY ," +
	        "mUid  TEXT ," +
	        "mName  TEXT ," +
	        "mArtistId  TEXT   ," +
	        "mArea  TEXT ," +
	        "mCountry  TEXT ," +
	        "mAvatarBig  TEXT ,"+
	        "mAvatarMiddle  TEXT ,"+
	        "mAvatarSmall  TEXT ,"+
	        "mAvatarMini  TEXT ,"+
	        "mCompany  TEXT ,"+
	        "mAlbumCount  TEXT ,"+
	        "mMusicCount  TEXT ,"+
	        "mBirthday  TEXT ,"+
	        "mConstellation  TEXT ,"+
	        "mIntro  TEXT ,"+
	        "mHeight  TEXT ," +
	        "mWeight TEXT ,"+
	        "mBloodType   TEXT ,"+
	        "mPic1000  TEXT ,"+
	        "mAddedTime  INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
	        "mIsHot   INTEGER NOT NULL DEFAULT 1 ," +
	        "sex   TEXT ," +
	        "pinyinForname  TEXT ," +
	        "resever TEXT );" ;

	// Columns of ylmusic as of database version 4.
	private static final String YLMUSIC_TABLE_FILED4 = "_id ,mOid ,mLricLink  ,mPicHuge   ,mPicPremium   "
            +",mPicBig   ,mPicSmall   ,mUid   ,mTitle   ,mArtist   "
            +",mArtistId   ,mAlbumId   ,mAlbumNo   ,mAlbumTitle   ,mLanguage"
            +"   ,mCountry  ,mCompose   ,mPublishTime   ,mFileDuration   ,mCopyType"
            +"   ,mLyricist   ,mArea   ,mVersion  ,mDescription   ,mAutoId"
            +"  ,mUpdateDate   ,mIsNew  ,mRank   ,mResouceType   ,mRelateStatus"
            +"   ,bitrate   ,mMineType   ,mFileUrl  ,mFileSize ,mFilePath"
            +"  ,mAddedDate  ,mTitleKey   ,mArtistKey   ,mAlbumTitleKey   ,mFilePathKey"
            +"   ,mFilePathTitle   ,mAlbumArt" ;

	/**
	 * The same list appears on both sides of INSERT…SELECT, so columns pair up by position. _id is
	 * copied, which means history rows keep the ids they had in playlistdatas. mPlaylistId is left
	 * out.
	 */
	private static final String HISTORY_TABLE_FILED4 = "_id  ,mMid   ,mOid   ,mAddedDate";
	
	/**
	 * When a song row is deleted, this removes playlist entries that match its _id or its mOid.
	 * The '-1' guard matters because without it, deleting a song whose mOid is the default '-1'
	 * would also remove every other entry still holding '-1'. For example, deleting song 7 with
	 * mOid '-1' removes only entries with mMid 7. Each removed entry then fires PNOPD.
	 */
	private static final String CREATE_TRIGGER_PDOMD_SQL =
	        "CREATE TRIGGER IF NOT EXISTS playlistdata_delete_on_music_delete AFTER DELETE ON ylmusic " +
	                "BEGIN " +
	                "DELETE FROM playlistdatas WHERE (mMid =old._id OR (mOid =old.mOid AND old.mOid!='-1')); " +
	        "END;" ;
	
	/**
	 * Applies the same match rule as PDOMD, including the '-1' guard, to history rows.
	 */
	private static final String CREATE_TRIGGER_HDOMD_SQL =
	        "CREATE TRIGGER IF NOT EXISTS history_delete_on_music_delete AFTER DELETE ON ylmusic " +
	        "BEGIN " +
	        "DELETE FROM history WHERE (mMid =old._id OR (mOid =old.mOid AND old.mOid!='-1')); " +
	        "END;" ;
	
	
	/**
	 * This fires after the playlist row is already gone. The PNOPD trigger that each removed entry
	 * sets off therefore finds no playlist row to decrement and changes nothing.
	 */
	private static final String CREATE_TRIGGER_PDOPD_SQL =
	        "CREATE TRIGGER IF NOT EXISTS playlistdata_delete_on_playlist_delete AFTER DELETE ON playlist " +
	                "BEGIN " +
	                "DELETE  FROM playlistdatas WHERE mPlaylistId =old._id; " +
	        "END;";

	/**
	 * Adds 1 per inserted entry. An entry whose mPlaylistId matches no playlist updates nothing.
	 */
	private static final String CREATE_TRIGGER_PNOPA_SQL =
	        "CREATE TRIGGER IF NOT EXISTS playlist_numincrease_on_playlistdata_add AFTER INSERT ON playlistdatas " +
	                "BEGIN " +
	                "UPDATE playlist SET mNumber=mNumber+1  WHERE _id=new.mPlaylistId; " +
	        "END;";

	/**
	 * The mNumber>0 guard keeps the count from going negative. A delete while mNumber is 0 leaves
	 * it at 0.
	 */
	private static final String CREATE_TRIGGER_PNOPD_SQL =
	        "CREATE TRIGGER IF NOT EXISTS playlist_numdecrease_on_playlistdata_del AFTER DELETE ON playlistdatas " +
	                "BEGIN " +
	                "UPDATE playlist SET mNumber=mNumber-1  WHERE _id=old.mPlaylistId AND mNumber>0; " +
	        "END;";

	/**
	 * Counts only local music: rows need a non-empty mFileUrl and mIsMusic 1, and mFileUrl must
	 * not begin with "ONLINE:". LIKE ignores ASCII case, so "online:" is excluded too. mAlbumCount
	 * is the number of distinct album titles per artist.
	 */
	private static final String CREATE_VIEW_ARTIST_SQL =
	        "CREATE VIEW IF NOT EXISTS artist AS " +
	                "SELECT mArtist , mArtistKey ,  COUNT(DISTINCT mAlbumTitle) AS mAlbumCount ,  COUNT(*) AS mSongCount " +
	                "FROM ylmusic " +
	                "WHERE (mFileUrl IS NOT NULL AND mIsMusic =1 AND mFileUrl!='' AND mFileUrl NOT LIKE 'ONLINE:%' ) " +
	        "GROUP BY mArtist";

	/**
	 * Groups by mAlbumTitle alone, so albums sharing a title under different artists form one row.
	 * The ungrouped columns mArtist, mAlbumArt and mArtistKey come from one row of that group.
	 */
	private static final String CREATE_VIEW_ALBUM_SQL =
	        "CREATE VIEW IF NOT EXISTS album AS " +
	                "SELECT mAlbumTitle , mAlbumTitleKey , mArtist , mAlbumArt , mArtistKey ,  COUNT(*) AS  mSongCount " +
	                "FROM ylmusic " +
	                "WHERE (mFileUrl IS NOT NULL AND mIsMusic =1 AND mFileUrl!='' AND mFileUrl NOT LIKE 'ONLINE:%' ) " +
	        "GROUP BY mAlbumTitle";

	/**
	 * One row per mFilePathTitle with its song count. mFileUrl and mFilePathKey are taken from one
	 * row of each group, under the same local-music filter as the other views.
	 */
	private static final String CREATE_VIEW_FILE_SQL =
	        "CREATE VIEW IF NOT EXISTS file AS " +
	                "SELECT mFilePathTitle , mFilePathKey , mFileUrl ,  COUNT(*) AS  mSongCount " +
	                "FROM ylmusic " +
	                "WHERE (mFileUrl IS NOT NULL AND mIsMusic =1 AND mFileUrl!='' AND mFileUrl NOT LIKE 'ONLINE:%' ) " +
	        "GROUP BY mFilePathTitle";

	/**
	 * Has the same columns as ylmusic, but _id has no AUTOINCREMENT. upgrade4To5 drops and
	 * re-creates this table empty instead of copying its rows.
	 */
	private static final String CREATE_NOW_PLAYING_TABLE =
            "CREATE TABLE IF NOT EXISTS YLNowPlayingListTABLE(" +
            " _id INTEGER PRIMARY KEY ," +
            "mOid TEXT NOT NULL DEFAULT -1," +
            "mLricLink TEXT ," +
            "mPicHuge TEXT  ," +
            "mPicPremium TEXT  ," +
            "mPicBig TEXT  ," +
            "mPicSmall TEXT  ," +
            "mUid TEXT  ," +
            "mTitle TEXT  ," +
            "mArtist TEXT  ," +
            "mArtistId INTEGER  ," +
            "mAlbumId INTEGER  ," +
            "mAlbumNo INTEGER  ," +
            "mAlbumTitle TEXT  ," +
            "mLanguage TEXT  ," +
            "mCountry TEXT ," +
            "mCompose TEXT  ," +
            "mPublishTime TEXT  ," +
            "mFileDuration TEXT  ," +
            "mCopyType TEXT  ," +
            "mLyricist TEXT  ," +
            "mArea TEXT  ," +
            "mVersion INTEGER DEFAULT '-1' ," +
            "mDescription TEXT  ," +
            "mAutoId INTEGER DEFAULT '-1' ," +
            "mUpdateDate TEXT  ," +
            "mIsNew INTEGER DEFAULT '0' ," +
            "mRank TEXT  ," +
            "mResouceType TEXT  ," +
            "mRelateStatus TEXT  ," +
            "bitrate TEXT  ," +
            "mMineType TEXT  ," +
            "mFileUrl TEXT UNIQUE COLLATE NOCASE ," +
            "mFileSize INTEGER DEFAULT '-1' ," +
            "mFilePath TEXT UNIQUE COLLATE NOCASE ," +
            "mAddedDate INTEGER NOT NULL DEFAULT (strftime('%s','now')) ," +
            "mTitleKey TEXT  ," +
            "mArtistKey TEXT  ," +
            "mAlbumTitleKey TEXT  ," +
            "mFilePathKey TEXT  ," +
            "mFilePathTitle TEXT  ," +
            "mAlbumArt TEXT  ," +
            "mIsMusic INTEGER NOT NULL DEFAULT 1 ,"+
            "mIsDrm INTEGER NOT NULL DEFAULT 0 ,"+
            "reserver TEXT  ," +
            "reserver1 TEXT  ," +
            "reserver2 TEXT  ," +
            "reserver3 TEXT  ," +
            "reserver4 TEXT );" ;
	
    /**
     * SQLiteOpenHelper opens nothing here. The file is created or migrated on the first
     * getReadableDatabase or getWritableDatabase call, and that is when onCreate or onUpgrade
     * runs.
     */
    public MusicDatabaseHelper(Context mContext) {
        super(mContext,DBNAME,null,DB_VERSION);
        CoolLog.d(TAG, "MusicDatabaseHelper in the constructure function ");
    }

    /**
     * Set once by getInstance. It keeps the Context passed on the first call.
     */
    private static MusicDatabaseHelper mInstance = null;

    @Override
    public void onCreate(SQLiteDatabase db){
        CoolLog.d(TAG, "MusicDatabaseHelper onCreate() , after execute the create table function .");
        db.execSQL(CREATE_TABLE_MUSIC_SQL);
        db.execSQL(CREATE_TABLE_PLAYLIST_SQL);
        db.execSQL(INSERT_FAVORITE_PLAYLIST_SQL);
        db.execSQL(CREATE_TABLE_PLAYLISTDATAS_SQL);
        db.execSQL(CREATE_TABLE_DOWNLOAD_SQL);
        db.execSQL(CREATE_TABLE_HISTORY_SQL);
        db.execSQL(CREATE_VIEW_ARTIST_SQL);
        db.execSQL(CREATE_VIEW_ALBUM_SQL);
        db.execSQL(CREATE_NOW_PLAYING_TABLE);
        db.execSQL(CREATE_VIEW_FILE_SQL);
        db.execSQL(CREATE_TABLE_ONLINEARTIST_SQL);
        db.execSQL(CREATE_TABLE_ONLINEARTIST_ALL_SQL);
        db.execSQL(CREATE_TABLE_IMAGE_SQL);

        // Runs last because the trigger bodies name ylmusic, playlist, playlistdatas and history,
        // which must already exist.
        reCreateTableTriggers(db);

    }

    // Drops and re-creates all triggers so they match the current schema.
    private void reCreateTableTriggers(SQLiteDatabase db) {

        // CREATE TRIGGER IF NOT EXISTS would keep an existing trigger of the same name, so each
        // trigger is dropped first to make the new definition take effect.
        db.execSQL("DROP TRIGGER IF EXISTS playlistdata_delete_on_music_delete");
        db.execSQL("DROP TRIGGER IF EXISTS playlistdata_delete_on_playlist_delete");
        db.execSQL("DROP TRIGGER IF EXISTS playlist_numincrease_on_playlistdata_add");
        db.execSQL("DROP TRIGGER IF EXISTS playlist_numdecrease_on_playlistdata_del");
        db.execSQL("DROP TRIGGER IF EXISTS history_delete_on_music_delete");

        db.execSQL(CREATE_TRIGGER_PDOMD_SQL);
        db.execSQL(CREATE_TRIGGER_PDOPD_SQL);
        db.execSQL(CREATE_TRIGGER_PNOPA_SQL);
        db.execSQL(CREATE_TRIGGER_PNOPD_SQL);
        db.execSQL(CREATE_TRIGGER_HDOMD_SQL);

    }

    /**
     * synchronized stops two threads from each building a helper. Calls after the first ignore
     * their context argument.
     */
    public static synchronized MusicDatabaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MusicDatabaseHelper(context);
        }
        return mInstance;
    }

	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For any other pair of versions no SQL runs, and SQLiteOpenHelper still records the new
		// version afterwards.
		if(oldVersion == 4 && newVersion == 5){
			CoolLog.d(TAG, "MusicDatabaseHelper onUpgrade() , from 4 to 5");
			upgrade4To5(db);
		}
	}

	// Rebuilds ylmusic and the now-playing table with the new columns and
	// moves the old recent-play playlist (id 9999999) into the history table.
	private void upgrade4To5(SQLiteDatabase db) {
		// The rename must come before re-creating the table, because the IF NOT EXISTS in
		// CREATE_TABLE_MUSIC_SQL would skip creation while a ylmusic table still existed. SQLite
		// moves ylmusic's triggers to ylmusic_temp and drops them along with that table.
		String mRenameYlmusicAction = "ALTER TABLE ylmusic RENAME TO ylmusic_temp";
		String mReCreateYlmusicAction = CREATE_TABLE_MUSIC_SQL;
		// Copying _id keeps song ids stable, so playlistdatas.mMid and history.mMid still point at
		// the same songs. Every migrated row is marked as music and not DRM.
		String mCopyYlmusicAction = "INSERT INTO ylmusic("+YLMUSIC_TABLE_FILED4+",mIsMusic,mIsDrm) SELECT "+ YLMUSIC_TABLE_FILED4+",1,0 FROM ylmusic_temp";
		String mDeleteYlmusicAction = "DROP TABLE IF EXISTS ylmusic_temp";
		// Now-playing rows are discarded rather than migrated.
		String mDeleteNowAction = "DROP TABLE IF EXISTS YLNowPlayingListTABLE";
		String mReCreateNowAction = CREATE_NOW_PLAYING_TABLE;
		// IF NOT EXISTS lets this run even when a history table is already present.
		String mCreateHistoryAction = CREATE_TABLE_HISTORY_SQL;
		// This must run before the deletes below, or the recent-play entries would be gone before
		// they could be copied.
		String mCopyHistory = "INSERT INTO history("+HISTORY_TABLE_FILED4+") SELECT "+HISTORY_TABLE_FILED4+" FROM playlistdatas WHERE mPlaylistId=9999999";
		// Removes the recent-play entries directly, so they are cleared whether or not a
		// playlist-delete trigger fires on the next delete.
		String mDeleteRecentplaydata = "DELETE FROM playlistdatas WHERE mPlaylistId=9999999";
		String mDeleteRecentplay = "DELETE FROM playlist WHERE _id=9999999";
		// If any statement throws, setTransactionSuccessful is skipped. endTransaction then rolls
		// back every step, leaving the renamed table and the dropped views undone, and the
		// exception propagates.
		db.beginTransaction();
		try {
			// The views are dropped before the rename and re-created on the new ylmusic table.
			db.execSQL("DROP VIEW IF EXISTS artist");
			db.execSQL("DROP VIEW IF EXISTS album");
			db.execSQL("DROP VIEW IF EXISTS file");
			db.execSQL(mRenameYlmusicAction);
			db.execSQL(mReCreateYlmusicAction);
			db.execSQL(mCopyYlmusicAction);
			db.execSQL(mDeleteYlmusicAction);
			db.execSQL(CREATE_VIEW_ARTIST_SQL);
			db.execSQL(CREATE_VIEW_ALBUM_SQL);
			db.execSQL(CREATE_VIEW_FILE_SQL);
			db.execSQL(mDeleteNowAction);
			db.execSQL(mReCreateNowAction);
			db.execSQL(mCreateHistoryAction);
			db.execSQL(mCopyHistory);
			db.execSQL(mDeleteRecentplay);
			db.execSQL(mDeleteRecentplaydata);
			// Restores the two ylmusic delete triggers that were lost with ylmusic_temp, and
			// brings the other three up to the current definitions.
			reCreateTableTriggers(db);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
