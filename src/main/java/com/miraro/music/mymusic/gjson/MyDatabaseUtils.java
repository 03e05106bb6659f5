package com.miraro.music.mymusic.gjson;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.music.download.DownloadEntry;
import com.baidu.music.model.Music;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.database.MusicDatabaseHelper;
import com.miraro.music.database.PlayListEntry;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.utils.MediaFileReflect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's playlist, song, history and download calls over the coolpad_music provider and its
 * database. Playlist and history song lists come back as one cursor layout: 0 _id (the song's
 * ylmusic id), 1 mMid (the same id), 2 mOid, 3 mFileUrl, 4 mTitle, 5 mArtist, 6 mAlbumTitle,
 * 7 mAddedDate, 8 mMineType, 9 mFileDuration, then mArtistId, mAlbumId, mFileSize.
 * The constructor only keeps the context; nothing is opened until a method runs.
 */
public class MyDatabaseUtils {

	private static final String SONG_COLUMNS = "y._id AS _id, y._id AS mMid, y.mOid AS mOid,"
			+ " y.mFileUrl AS mFileUrl, y.mTitle AS mTitle, y.mArtist AS mArtist,"
			+ " y.mAlbumTitle AS mAlbumTitle, y.mAddedDate AS mAddedDate, y.mMineType AS mMineType,"
			+ " y.mFileDuration AS mFileDuration, y.mArtistId AS mArtistId, y.mAlbumId AS mAlbumId,"
			+ " y.mFileSize AS mFileSize";

	// An entry points at its song by local id (mMid) or by online id (mOid).
	private static final String JOIN_SONGS = " JOIN ylmusic y ON (y._id = d.mMid OR (d.mOid != '-1' AND y.mOid = d.mOid))";

	// A playlist or history row of the song whose ylmusic id is given twice.
	private static final String SAME_SONG = "(mMid=? OR (mOid != '-1' AND mOid IN (SELECT mOid FROM ylmusic WHERE _id=?)))";

	// Songs of the library's song tab and of the download tab.
	private static final String LOCAL_SONGS = "mTitleKey is not null AND " + DatabaseUtils.getLocalMusicQuerySelection();
	private static final String DOWNLOADED_SONGS = "mTitleKey is not null and mFilePath is not null AND mOid != ?";

	private Context mContext;

	public MyDatabaseUtils(Context context) {
		mContext = context;
	}

	private ContentResolver resolver() {
		return mContext.getContentResolver();
	}

	private SQLiteDatabase database() {
		return MusicDatabaseHelper.getInstance(mContext).getWritableDatabase();
	}

	/* ------------------------------ counts ------------------------------ */

	public int getSongsNum() {
		return count(Constants.CONTENT_MUSIC_URI, LOCAL_SONGS, null);
	}

	public int getDownloadSongsNum() {
		return count(Constants.CONTENT_MUSIC_URI, DOWNLOADED_SONGS, new String[] { "-1" });
	}

	public int getHistoryDatasNum(boolean isNeedOnlineModule) {
		return countAndClose(getHistoryDatas(isNeedOnlineModule));
	}

	public int getpPlaylistNum() {
		return count(Constants.CONTENT_PLAYLIST_URI, null, null);
	}

	private int count(Uri uri, String selection, String[] selectionArgs) {
		return countAndClose(resolver().query(uri, new String[] { "_id" }, selection, selectionArgs, null));
	}

	private static int countAndClose(Cursor cursor) {
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/* ------------------------------ playlists ------------------------------ */

	/**
	 * Every playlist, the favourites (10000000) first, in id order.
	 */
	public List<PlaylistInfo> getPlaylistInfos() {
		List<PlaylistInfo> infos = new ArrayList<PlaylistInfo>();
		List<PlayListEntry> entries = DatabaseUtils.getPlaylist(resolver());
		if (entries != null) {
			for (PlayListEntry entry : entries) {
				infos.add(new PlaylistInfo(entry));
			}
		}
		return infos;
	}

	/**
	 * Returns null when no playlist has this id.
	 */
	public PlaylistInfo getPlaylistInfos(String id) {
		List<PlayListEntry> entries = DatabaseUtils.getPlaylist(resolver(), "_id=?", new String[] { id });
		if (entries == null || entries.isEmpty()) {
			return null;
		}
		return new PlaylistInfo(entries.get(0));
	}

	/**
	 * Returns -1 when no playlist has this name.
	 */
	public long getPlaylistID(String name) {
		String id = firstString(resolver().query(Constants.CONTENT_PLAYLIST_URI, new String[] { "_id" }, "mName=?",
				new String[] { name }, "_id"));
		return id == null ? -1 : Long.parseLong(id);
	}

	public String getPlaylistName(String id) {
		return getPlaylistColumn(id, "mName");
	}

	public String getPlaylistPicPath(String id) {
		return getPlaylistColumn(id, "mPicPath");
	}

	public String getPlaylistPicUrl(String id) {
		return getPlaylistColumn(id, "mPicUrl");
	}

	/**
	 * The album art of the first song in the playlist that has one, or null.
	 */
	public String getPlaylistPiclocal(String id) {
		return firstString(database().rawQuery("SELECT y.mAlbumArt FROM playlistdatas d" + JOIN_SONGS
				+ " WHERE d.mPlaylistId = ? AND y.mAlbumArt IS NOT NULL AND y.mAlbumArt != '' ORDER BY d._id LIMIT 1",
				new String[] { id }));
	}

	private String getPlaylistColumn(String id, String column) {
		return firstString(resolver().query(Constants.CONTENT_PLAYLIST_URI, new String[] { column }, "_id=?",
				new String[] { id }, null));
	}

	/**
	 * The first row's first column, or null; closes the cursor.
	 */
	private static String firstString(Cursor cursor) {
		String value = null;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				value = cursor.getString(0);
			}
			cursor.close();
		}
		return value;
	}

	public boolean isPlaylistIDExist(String id) {
		return DatabaseUtils.existInDatabase(resolver(), Constants.CONTENT_PLAYLIST_URI, "_id=?", new String[] { id });
	}

	/**
	 * Playlist id to name, for every playlist.
	 */
	public HashMap<String, String> getAllPlaylists() {
		HashMap<String, String> playlists = new HashMap<String, String>();
		List<PlayListEntry> entries = DatabaseUtils.getPlaylist(resolver());
		if (entries != null) {
			for (PlayListEntry entry : entries) {
				playlists.put("" + entry.ID, entry.mName);
			}
		}
		return playlists;
	}

	/**
	 * The names of all playlists in id order.
	 */
	public String[] queryAllPlaylist() {
		List<PlaylistInfo> infos = getPlaylistInfos();
		String[] names = new String[infos.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = infos.get(i).getName();
		}
		return names;
	}

	/**
	 * Creates an empty playlist. Returns its id, or -1 when the name is taken or the insert fails.
	 */
	public long addPlaylist(String name) {
		if (TextUtils.isEmpty(name) || getPlaylistID(name) > 0) {
			return -1;
		}
		ContentValues values = new ContentValues();
		values.put("mName", name);
		values.put("mNameKEY", DatabaseUtils.getChineseKey(name));
		values.put("mCreatedDate", System.currentTimeMillis() / 1000);
		Uri uri = resolver().insert(Constants.CONTENT_PLAYLIST_URI, values);
		return uri == null ? -1 : ContentUris.parseId(uri);
	}

	/**
	 * Saves an online list as a local playlist: the playlist of that name (created with the list's
	 * details and picture when missing) gets every song of the list, then it is synchronised.
	 */
	public boolean addPlaylist(Context context, PlaylistInfo info) {
		if (info == null || TextUtils.isEmpty(info.getName())) {
			return false;
		}
		long id = getPlaylistID(info.getName());
		if (id < 0) {
			ContentValues values = new ContentValues();
			values.put("mName", info.getName());
			values.put("mNameKEY", DatabaseUtils.getChineseKey(info.getName()));
			values.put("mCreatedDate", System.currentTimeMillis() / 1000);
			values.put("mDetails", info.getDetails());
			values.put("mComefrom", info.getComefrom());
			values.put("mPicUrl", info.getPicurl());
			values.put("mPicPath", info.getPicpath());
			values.put("style1", info.getStyle());
			Uri uri = resolver().insert(Constants.CONTENT_PLAYLIST_URI, values);
			id = uri == null ? -1 : ContentUris.parseId(uri);
		}
		if (id < 0) {
			return false;
		}
		if (info.getMusicList() != null && !info.getMusicList().isEmpty()) {
			DatabaseUtils.addToPlaylistBatch(context, info.getMusicList(), id);
		}
		notifyLists();
		return true;
	}

	/**
	 * Creates the playlist of a cloud list file under the file's id, or renames it when that id is
	 * already there.
	 */
	public boolean addPlaylist(MusicList musicList) {
		long id;
		try {
			id = Long.parseLong(musicList.getID());
		} catch (Exception e) {
			return false;
		}
		String name = TextUtils.isEmpty(musicList.getName()) ? musicList.getID() : musicList.getName();
		ContentValues values = new ContentValues();
		values.put("mName", name);
		values.put("mNameKEY", DatabaseUtils.getChineseKey(name));
		if (isPlaylistIDExist("" + id)) {
			resolver().update(Constants.CONTENT_PLAYLIST_URI, values, "_id=?", new String[] { "" + id });
			return true;
		}
		values.put("_id", id);
		values.put("mCreatedDate", System.currentTimeMillis() / 1000);
		values.put("mIsssync", 1);
		Uri uri = resolver().insert(Constants.CONTENT_PLAYLIST_URI, values);
		return uri != null && ContentUris.parseId(uri) > 0;
	}

	/**
	 * Stores the edited name, description, style and cover. The favourites keep their own name.
	 */
	public boolean updatePlaylist(Context context, PlaylistInfo info) {
		ContentValues values = new ContentValues();
		if (!MediaApplication.LOVEPLAYLIST.equals(info.getId()) && !TextUtils.isEmpty(info.getName())) {
			values.put("mName", info.getName());
			values.put("mNameKEY", DatabaseUtils.getChineseKey(info.getName()));
		}
		values.put("mDetails", info.getDetails());
		values.put("style1", info.getStyle());
		if (info.getPicpath() != null) {
			values.put("mPicPath", info.getPicpath());
		}
		values.put("mModifyDate", System.currentTimeMillis() / 1000);
		return context.getContentResolver().update(Constants.CONTENT_PLAYLIST_URI, values, "_id=?",
				new String[] { info.getId() }) > 0;
	}

	/**
	 * False when the new name is empty or no playlist had the old one.
	 */
	public boolean renamePlaylistByName(String name, String newName) {
		if (TextUtils.isEmpty(newName)) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("mName", newName);
		values.put("mNameKEY", DatabaseUtils.getChineseKey(newName));
		values.put("mModifyDate", System.currentTimeMillis() / 1000);
		return resolver().update(Constants.CONTENT_PLAYLIST_URI, values, "mName=?", new String[] { name }) > 0;
	}

	/**
	 * Deletes a playlist with its songs (a trigger removes them) and its cloud copy. The favourites
	 * cannot go, so they are only emptied.
	 */
	public void deletePlaylistDatas(String id) {
		if (MediaApplication.LOVEPLAYLIST.equals(id)) {
			clearPlayListDatas(id);
			return;
		}
		resolver().delete(Constants.CONTENT_PLAYLIST_URI, "_id=?", new String[] { id });
		notifyLists();
		if (Looper.myLooper() != null) {
			NetUtil.deleteList(mContext, id, new SyncHandler(mContext));
		}
	}

	/* ------------------------------ playlist songs ------------------------------ */

	/**
	 * The songs of a playlist in the order they were added, only local files unless the online
	 * module is on. See the class comment for the columns.
	 */
	public Cursor getPlaylistdatas(String playlistid, boolean isNeedOnlineModule) {
		return querySongs("playlistdatas", "d.mPlaylistId = ?", new String[] { playlistid }, isNeedOnlineModule, "d._id");
	}

	private Cursor querySongs(String table, String where, String[] args, boolean isNeedOnlineModule, String order) {
		String sql = "SELECT " + SONG_COLUMNS + " FROM " + table + " d" + JOIN_SONGS + " WHERE " + where
				+ (isNeedOnlineModule ? "" : " AND " + DatabaseUtils.getLocalMusicQuerySelection())
				+ " GROUP BY d._id ORDER BY " + order;
		return database().rawQuery(sql, args);
	}

	/**
	 * mMid is a song's ylmusic id, mOid an online id; one of them may be null.
	 */
	public void addSongToPlaylist(String mMid, String mOid, String playlistid) {
		Music music = mMid != null ? getYLmusicSong(mMid) : getMusic(mOid);
		if (music != null) {
			DatabaseUtils.addToPlaylist(mContext, music, Long.parseLong(playlistid));
			notifyLists();
		}
	}

	/**
	 * The statement that adds the local song id to the playlist, for execSqlBatch; null when the ids
	 * are not numbers or the song is already in it.
	 */
	public String addSongToPlaylistToSql(String id, String playlistid) {
		long songId;
		long listId;
		try {
			songId = Long.parseLong(id);
			listId = Long.parseLong(playlistid);
		} catch (NumberFormatException e) {
			return null;
		}
		if (DatabaseUtils.existInDatabase(resolver(), Constants.CONTENT_PLAYLISTDATAS_URI, "mMid=? AND mPlaylistId=?",
				new String[] { "" + songId, "" + listId })) {
			return null;
		}
		return "INSERT INTO playlistdatas (mMid, mPlaylistId) VALUES (" + songId + ", " + listId + ")";
	}

	/**
	 * The statement that adds the song with this online id to the playlist, for execSqlBatch. It
	 * looks the song up when it runs, so the song may be stored after this call, and it adds
	 * nothing when the song is already in the list. Null when the ids are not numbers.
	 */
	public String addPlaylistDatas(String mOid, String playlistid) {
		long oid;
		long listId;
		try {
			oid = Long.parseLong(mOid);
			listId = Long.parseLong(playlistid);
		} catch (NumberFormatException e) {
			return null;
		}
		if (oid < 0) {
			return null;
		}
		return "INSERT INTO playlistdatas (mMid, mOid, mPlaylistId) SELECT y._id, y.mOid, " + listId
				+ " FROM ylmusic y WHERE y.mOid = '" + oid + "' AND NOT EXISTS (SELECT 1 FROM playlistdatas p"
				+ " WHERE p.mPlaylistId = " + listId + " AND (p.mOid = '" + oid + "' OR p.mMid = y._id)) LIMIT 1";
	}

	/**
	 * Removes the songs (ylmusic ids) from the playlist, whether they were added by local or by
	 * online id.
	 */
	public void deletePlaylistdatas(String playlistid, long[] ids) {
		for (long id : ids) {
			resolver().delete(Constants.CONTENT_PLAYLISTDATAS_URI, "mPlaylistId=? AND " + SAME_SONG,
					new String[] { playlistid, "" + id, "" + id });
		}
		notifyLists();
	}

	public void clearPlayListDatas(String playlistid) {
		resolver().delete(Constants.CONTENT_PLAYLISTDATAS_URI, "mPlaylistId=?", new String[] { playlistid });
		notifyLists();
	}

	/* ------------------------------ songs ------------------------------ */

	/**
	 * The song with this ylmusic id, or null.
	 */
	public YLMusic getYLmusicSong(String id) {
		YLMusic music = null;
		Cursor cursor = resolver().query(Constants.CONTENT_MUSIC_URI, null, "_id=?", new String[] { id }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				music = (YLMusic) DatabaseUtils.getMusicByCursor(cursor, false);
				music.mFileSize = cursor.getLong(cursor.getColumnIndex("mFileSize"));
				music.mDateModify = cursor.getLong(cursor.getColumnIndex("mAddedDate"));
			}
			cursor.close();
		}
		return music;
	}

	/**
	 * The stored song with this online id as an online Music, or null.
	 */
	public Music getMusic(String mOid) {
		Music music = null;
		Cursor cursor = resolver().query(Constants.CONTENT_MUSIC_URI, null, "mOid=?", new String[] { mOid }, "_id");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				music = DatabaseUtils.getMusicByCursor(cursor, true);
			}
			cursor.close();
		}
		return music;
	}

	/**
	 * The file url of the song with this ylmusic id, or null.
	 */
	public String getUrl(String id) {
		return firstString(resolver().query(Constants.CONTENT_MUSIC_URI, new String[] { "mFileUrl" }, "_id=?",
				new String[] { id }, null));
	}

	/**
	 * Removes the song row; triggers drop it from playlists and history.
	 */
	public void deleteSongsFromYLmusic(String id) {
		resolver().delete(Constants.CONTENT_MUSIC_URI, "_id=?", new String[] { id });
	}

	public Cursor getAlbum(String albumTitle) {
		return getLocalSongs("mAlbumTitle", albumTitle);
	}

	public Cursor getArtist(String artist) {
		return getLocalSongs("mArtist", artist);
	}

	public Cursor getFileSong(String filePathTitle) {
		return getLocalSongs("mFilePathTitle", filePathTitle);
	}

	private Cursor getLocalSongs(String column, String value) {
		return resolver().query(Constants.CONTENT_MUSIC_URI,
				new String[] { "_id", "mTitle", "mArtist", "mAlbumTitle", "mFileUrl", "mOid" },
				column + " = ? AND " + LOCAL_SONGS, new String[] { value }, "mTitleKey");
	}

	/* ------------------------------ history ------------------------------ */

	/**
	 * Recent plays, the latest first, only local files unless the online module is on. See the
	 * class comment for the columns.
	 */
	public Cursor getHistoryDatas(boolean isNeedOnlineModule) {
		return querySongs("history", "1", null, isNeedOnlineModule, "d._id DESC");
	}

	/**
	 * Records a play of the song (its ylmusic id, its online id, or both), moving it to the top.
	 */
	public void addRecentPlaylist(String mMid, String mOid) {
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(mMid)) {
			resolver().delete(Constants.CONTENT_HISTORY_URI, SAME_SONG, new String[] { mMid, mMid });
			values.put("mMid", mMid);
		}
		if (!TextUtils.isEmpty(mOid) && !mOid.equals("-1")) {
			resolver().delete(Constants.CONTENT_HISTORY_URI, "mOid=? OR mMid IN (SELECT _id FROM ylmusic WHERE mOid=?)",
					new String[] { mOid, mOid });
			values.put("mOid", mOid);
		}
		if (values.size() > 0) {
			resolver().insert(Constants.CONTENT_HISTORY_URI, values);
			notifyLists();
		}
	}

	/**
	 * Removes the songs (ylmusic ids) from the history.
	 */
	public void deletehistorydatas(long[] ids) {
		for (long id : ids) {
			resolver().delete(Constants.CONTENT_HISTORY_URI, SAME_SONG, new String[] { "" + id, "" + id });
		}
		notifyLists();
	}

	/* ------------------------------ sync ------------------------------ */

	/**
	 * The songs of a playlist for its sync file, in order; mId is the online id (-1 for a song that
	 * only exists as a local file). Null when there is no such playlist.
	 */
	public List<JsonMusic> getPlaylistMusic(String playlistid) {
		if (!isPlaylistIDExist(playlistid)) {
			return null;
		}
		List<JsonMusic> list = new ArrayList<JsonMusic>();
		Cursor cursor = getPlaylistdatas(playlistid, true);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				JsonMusic music = new JsonMusic();
				music.mId = cursor.getString(2);
				music.mFileUrl = cursor.getString(3);
				music.mTitle = cursor.getString(4);
				music.mArtist = cursor.getString(5);
				music.mAlbumTitle = cursor.getString(6);
				music.mDateModify = cursor.getString(7);
				music.mMineType = cursor.getString(8);
				music.mFileDuration = cursor.getString(9);
				music.mArtistId = cursor.getString(10);
				music.mAlbumId = cursor.getString(11);
				music.mFileSize = cursor.getString(12);
				list.add(music);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * The sync file header (id and name) of a playlist, or null when there is no such playlist.
	 */
	public MusicList getMusicListInfos(String playlistid) {
		String name = getPlaylistName(playlistid);
		if (name == null) {
			return null;
		}
		MusicList musicList = new MusicList();
		musicList.setID(playlistid);
		musicList.setName(name);
		return musicList;
	}

	/**
	 * Stores a song of a cloud list as an online song, unless a song with its online id is already
	 * stored. Songs without an online id are left out.
	 */
	public void insertMusics(JsonMusic music) {
		long oid;
		try {
			oid = Long.parseLong(music.mId);
		} catch (Exception e) {
			return;
		}
		if (oid < 0 || DatabaseUtils.existInDatabase(resolver(), Constants.CONTENT_MUSIC_URI, "mOid=?",
				new String[] { "" + oid })) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("mOid", "" + oid);
		values.put("mFileUrl", Constants.SUFFIX_ONLINE + oid);
		values.put("mTitle", music.mTitle);
		values.put("mArtist", music.mArtist);
		values.put("mArtistId", music.mArtistId);
		values.put("mAlbumTitle", music.mAlbumTitle);
		values.put("mAlbumId", music.mAlbumId);
		values.put("mFileDuration", music.mFileDuration);
		values.put("mMineType", music.mMineType);
		values.put("mTitleKey", DatabaseUtils.getChineseKey(music.mTitle));
		values.put("mArtistKey", DatabaseUtils.getChineseKey(music.mArtist));
		values.put("mAlbumTitleKey", DatabaseUtils.getChineseKey(music.mAlbumTitle));
		resolver().insert(Constants.CONTENT_MUSIC_URI, values);
	}

	/* ------------------------------ downloads ------------------------------ */

	/**
	 * Stores a finished download: the song becomes a local file with its online id (the row of
	 * that online id is turned into it when there is one), and the download table records it.
	 */
	public static void insertDownloadMusic(Context context, DownloadEntry entry) {
		String path = entry.getFullPath();
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		String oid = "" + entry.getSongId();
		String title = entry.getTrackTitle();
		if (TextUtils.isEmpty(title)) {
			title = file.getName().replaceFirst("\\.[^.]*$", "");
		}
		String folder = file.getParentFile() == null ? "" : file.getParentFile().getName();
		ContentValues values = new ContentValues();
		values.put("mOid", oid);
		values.put("mFileUrl", path);
		values.put("mFilePath", path);
		values.put("mFileSize", file.length());
		values.put("mTitle", title);
		values.put("mArtist", entry.getArtist());
		values.put("mAlbumTitle", entry.getAlbum());
		values.put("mMineType", new MediaFileReflect().getMimeTypeForFile(path));
		values.put("mFilePathTitle", folder);
		values.put("mFilePathKey", DatabaseUtils.getChineseKey(folder));
		values.put("mTitleKey", DatabaseUtils.getChineseKey(title));
		values.put("mArtistKey", DatabaseUtils.getChineseKey(entry.getArtist()));
		values.put("mAlbumTitleKey", DatabaseUtils.getChineseKey(entry.getAlbum()));
		values.put("mIsMusic", 1);
		values.put("mAddedDate", file.lastModified() / 1000);
		ContentResolver resolver = context.getContentResolver();
		if (resolver.update(Constants.CONTENT_MUSIC_URI, values, "mOid=?", new String[] { oid }) == 0) {
			resolver.insert(Constants.CONTENT_MUSIC_URI, values);
		}

		ContentValues download = new ContentValues();
		download.put("mOid", oid);
		download.put("mUrl", path);
		download.put("mTitle", title);
		download.put("mTitleKey", values.getAsString("mTitleKey"));
		download.put("mArtist", entry.getArtist());
		download.put("mArtistKey", values.getAsString("mArtistKey"));
		download.put("mAlbum", entry.getAlbum());
		download.put("mAlbumKey", values.getAsString("mAlbumTitleKey"));
		download.put("mSaveName", file.getName());
		download.put("mSavePath", file.getParent());
		download.put("mTotalBytes", file.length());
		download.put("mCurrentBytes", file.length());
		resolver.delete(Constants.CONTENT_DOWNLOAD_URI, "mOid=?", new String[] { oid });
		resolver.insert(Constants.CONTENT_DOWNLOAD_URI, download);
	}

	/* ------------------------------ raw SQL ------------------------------ */

	public void execSql(String sql) {
		database().execSQL(sql);
		notifyUris(Constants.CONTENT_MUSIC_URI, Constants.CONTENT_PLAYLIST_URI, Constants.CONTENT_PLAYLISTDATAS_URI,
				Constants.CONTENT_HISTORY_URI, Constants.CONTENT_ARTIST_URI, Constants.CONTENT_ALBUM_URI,
				Constants.CONTENT_FILE_URI);
	}

	/**
	 * Runs the statements in one transaction; any failure rolls all of them back.
	 */
	public void execSqlBatch(List<String> sqls) {
		if (sqls == null || sqls.isEmpty()) {
			return;
		}
		SQLiteDatabase db = database();
		db.beginTransaction();
		try {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		notifyUris(Constants.CONTENT_MUSIC_URI, Constants.CONTENT_PLAYLIST_URI, Constants.CONTENT_PLAYLISTDATAS_URI,
				Constants.CONTENT_HISTORY_URI, Constants.CONTENT_ARTIST_URI, Constants.CONTENT_ALBUM_URI,
				Constants.CONTENT_FILE_URI);
	}

	/**
	 * The playlist and recent-play screens reload when the folder URI changes.
	 */
	private void notifyLists() {
		notifyUris(Constants.CONTENT_FILE_URI);
	}

	private void notifyUris(Uri... uris) {
		for (Uri uri : uris) {
			resolver().notifyChange(uri, null);
		}
	}
}
