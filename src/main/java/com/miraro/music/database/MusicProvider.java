/*
 * Exposes the music SQLite database held by MusicDatabaseHelper through content URIs, using one
 * authority and one table per path. Collection URIs pass the caller's selection through unchanged.
 * Single-row URIs ("/#") turn the numeric segment into an _id filter and AND it with that
 * selection through parseSelection. query sets each cursor's notification URI; insert, update and
 * delete notify that URI after a change. A change to the ylmusic table also notifies the file,
 * artist, album and download URIs. mHelper is set only in onCreate, so every other method depends
 * on onCreate having run.
 */
package com.miraro.music.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.miraro.music.utils.LogHelper;

public class MusicProvider extends ContentProvider {

	private final static String TAG = LogHelper.__FILE__();
	
	/**
	 * Match codes returned by mMatcher. The _ITEM codes belong to paths that end in a numeric
	 * segment.
	 */
	private final static int URI_MUSIC = 1;
	private final static int URI_MUSIC_ITEM = 2;
	private final static int URI_PLAYLIST = 4;
	private final static int URI_PLAYLIST_ITEM = 5;
	private final static int URI_PLAYLISTDATAS = 6;
	private final static int URI_PLAYLISTDATAS_ITEM = 7;
	private final static int URI_DOWNLOAD = 8;
	private final static int URI_DOWNLOAD_ITEM = 9;
	private final static int URI_PLAYINGLIST = 11;
	private final static int URI_PLAYINGLIST_ITEM = 12;
    private final static int URI_ALBUM = 13;
    private final static int URI_ALBUM_ITEM = 14;
    private final static int URI_ARTIST = 15;
    private final static int URI_ARTIST_ITEM = 16;
    private final static int URI_FILE = 17;
    private final static int URI_FILE_ITEM = 18;
    private final static int URI_ONLINEARTIST = 19;
    private final static int URI_IMAGE = 20;
    private final static int URI_SETTING = 21;
    private final static int URI_HISTORY = 22;

	/**
	 * The NO_MATCH root makes unregistered URIs match -1, which reaches the default branch of each
	 * switch and throws IllegalArgumentException.
	 */
	private static final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		// "#" matches only digits, so getPathSegments().get(1) is a numeric string. Example:
		// ".../ylmusic/42" has segments ["ylmusic", "42"] and gives the clause "_id=42".
		mMatcher.addURI("coolpad_music", "ylmusic", URI_MUSIC);
		mMatcher.addURI("coolpad_music", "ylmusic/#", URI_MUSIC_ITEM);
		mMatcher.addURI("coolpad_music", "playlist", URI_PLAYLIST);
		mMatcher.addURI("coolpad_music", "playlist/#", URI_PLAYLIST_ITEM);
		mMatcher.addURI("coolpad_music", "playlistdatas", URI_PLAYLISTDATAS);
		mMatcher.addURI("coolpad_music", "playlistdatas/#", URI_PLAYLISTDATAS_ITEM);
		mMatcher.addURI("coolpad_music", "download", URI_DOWNLOAD);
		mMatcher.addURI("coolpad_music", "download/#", URI_DOWNLOAD_ITEM);
		mMatcher.addURI("coolpad_music", "YLNowPlayingListTABLE", URI_PLAYINGLIST);
		mMatcher.addURI("coolpad_music", "YLNowPlayingListTABLE/#", URI_PLAYINGLIST_ITEM);
		mMatcher.addURI("coolpad_music", "album", URI_ALBUM);
		// album/#, artist/# and file/# are registered, but no method below has a case for their
		// codes, so these URIs reach the default branch and throw.
		mMatcher.addURI("coolpad_music", "album/#", URI_ALBUM_ITEM);
		mMatcher.addURI("coolpad_music", "artist", URI_ARTIST);
		mMatcher.addURI("coolpad_music", "artist/#", URI_ARTIST_ITEM);
		mMatcher.addURI("coolpad_music", "file", URI_FILE);
		mMatcher.addURI("coolpad_music", "file/#", URI_FILE_ITEM);
		mMatcher.addURI("coolpad_music", "onlineartist", URI_ONLINEARTIST);
		mMatcher.addURI("coolpad_music", "image", URI_IMAGE);
		mMatcher.addURI("coolpad_music", "setting", URI_SETTING);
		mMatcher.addURI("coolpad_music", "history", URI_HISTORY);
	}

	private MusicDatabaseHelper mHelper;

	public MusicProvider() {

	}

	@Override
	public boolean onCreate() {
		mHelper = MusicDatabaseHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		SQLiteDatabase db = null;
		// A failure to open the database is only printed; the null check below then makes query
		// return null instead of throwing.
		try {
			db = mHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (db == null) {
			return null;
		}

		String id = "";
		switch (mMatcher.match(uri)) {
		case URI_MUSIC:
			c = db.query("ylmusic", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_MUSIC_ITEM:
			id = uri.getPathSegments().get(1);
			// The numeric id is written straight into the clause, so selectionArgs bind only to
			// the "?" placeholders inside the caller's selection.
			c = db.query("ylmusic", projection, "_id=" + id + parseSelection(selection),
					selectionArgs, null, null, sortOrder);
			break;
		case URI_PLAYLIST:
			c = db.query("playlist", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_PLAYLIST_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query("playlist", projection, "_id=" + id + parseSelection(selection),
					selectionArgs, null, null, sortOrder);
			break;
		case URI_PLAYLISTDATAS:
			c = db.query("playlistdatas", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_PLAYLISTDATAS_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query("playlistdatas", projection, "_id=" + id
					+ parseSelection(selection), selectionArgs, null, null, sortOrder);
			break;
		case URI_DOWNLOAD:
			c = db.query("download", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_DOWNLOAD_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query("download", projection, "_id=" + id
					+ parseSelection(selection), selectionArgs, null, null, sortOrder);
			break;
		case URI_PLAYINGLIST:
			c = db.query("YLNowPlayingListTABLE", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_PLAYINGLIST_ITEM:
			id = uri.getPathSegments().get(1);
			c = db.query("YLNowPlayingListTABLE", projection, "_id=" + id
					+ parseSelection(selection), selectionArgs, null, null, sortOrder);
			break;
		case URI_ALBUM:
			c = db.query("album", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_ARTIST:
			c = db.query("artist", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_FILE:
			c = db.query("file", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_ONLINEARTIST:
			c = db.query("onlineartist", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_IMAGE:
			c = db.query("image", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case URI_SETTING:
			c = db.query("setting", projection, selection, selectionArgs, null, null, sortOrder);
			break;
        case URI_HISTORY:
            c = db.query("history", projection, selection, selectionArgs, null, null, sortOrder);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Registering the URI lets observers of this cursor refresh when insert, update or delete
		// calls notifyChange on the same URI.
		if(c != null)
        {
	        c.setNotificationUri(getContext().getContentResolver(), uri);
        }
		return c;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI; no MIME types are reported.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insert has cases only for collection URIs. Item URIs, and setting, album, artist and
		// file, reach the default branch and throw.
		SQLiteDatabase db = mHelper.getWritableDatabase();

		// db.insert returns -1 on failure, so id stays non-positive and every notification is
		// skipped.
		long id = -1;
		switch (mMatcher.match(uri)) {
		case URI_MUSIC:
			id = db.insert("ylmusic", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case URI_PLAYLIST:
			id = db.insert("playlist", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case URI_PLAYLISTDATAS:
			id = db.insert("playlistdatas", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case URI_DOWNLOAD:
			id = db.insert("download", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case URI_PLAYINGLIST:
			id = db.insert("YLNowPlayingListTABLE", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case URI_ONLINEARTIST:
			id = db.insert("onlineartist", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
		case URI_IMAGE:
			id = db.insert("image", null, values);
			if (id > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			}
			break;
        case URI_HISTORY:
            id = db.insert("history", null, values);
            if (id > 0) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// URI_MUSIC_ITEM has already thrown above, so only a successful ylmusic insert reaches
		// these extra notifications for the file, artist, album and download URIs.
		if (id > 0 && (mMatcher.match(uri) == URI_MUSIC || URI_MUSIC_ITEM == mMatcher.match(uri))) {
			getContext().getContentResolver().notifyChange(Constants.CONTENT_FILE_URI, null);
			getContext().getContentResolver().notifyChange(Constants.CONTENT_ARTIST_URI, null);
			getContext().getContentResolver().notifyChange(Constants.CONTENT_ALBUM_URI, null);
			getContext().getContentResolver().notifyChange(Constants.CONTENT_DOWNLOAD_URI, null);
		}
		// Example: an insert on ".../ylmusic" that gets row 7 returns ".../ylmusic/7". A failed
		// insert returns the URI with -1 appended.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		String id = "";
		switch (mMatcher.match(uri)) {
		case URI_MUSIC:
			// With a null or empty selection, SQLiteDatabase.delete removes every row of the
			// table.
			count = db.delete("ylmusic", selection, selectionArgs);
			break;
		case URI_MUSIC_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("ylmusic", "_id=" + id + parseSelection(selection),
					selectionArgs);
			break;
		case URI_PLAYLIST:
			count = db.delete("playlist", selection, selectionArgs);
			break;
		case URI_PLAYLIST_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("playlist", "_id=" + id + parseSelection(selection),
					selectionArgs);
			break;
		case URI_PLAYLISTDATAS:
			count = db.delete("playlistdatas", selection, selectionArgs);
			break;
		case URI_PLAYLISTDATAS_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("playlistdatas", "_id=" + id
					+ parseSelection(selection), selectionArgs);
			break;
		case URI_DOWNLOAD:
			count = db.delete("download", selection, selectionArgs);
			break;
		case URI_DOWNLOAD_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("download", "_id=" + id + parseSelection(selection),
					selectionArgs);
			break;
		case URI_PLAYINGLIST:
			count = db.delete("YLNowPlayingListTABLE", selection, selectionArgs);
			break;
		case URI_PLAYINGLIST_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.delete("YLNowPlayingListTABLE", "_id=" + id + parseSelection(selection),
					selectionArgs);
			break;
		case URI_ONLINEARTIST:
			count = db.delete("onlineartist", selection, selectionArgs);
			break;
		// image, history and onlineartist have no item form, so callers must pick rows through
		// selection. setting, album, artist and file cannot be deleted through this provider.
		case URI_IMAGE:
			count = db.delete("image", selection, selectionArgs);
			break;
        case URI_HISTORY:
            count = db.delete("history", selection, selectionArgs);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifications are sent only when at least one row was removed; a delete that matched
		// nothing stays silent.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			if (mMatcher.match(uri) == URI_MUSIC || URI_MUSIC_ITEM == mMatcher.match(uri)) {
				getContext().getContentResolver().notifyChange(Constants.CONTENT_FILE_URI, null);
				getContext().getContentResolver().notifyChange(Constants.CONTENT_ARTIST_URI, null);
				getContext().getContentResolver().notifyChange(Constants.CONTENT_ALBUM_URI, null);
				getContext().getContentResolver().notifyChange(Constants.CONTENT_DOWNLOAD_URI, null);
			}
		}

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count = 0;
		String id = "";
		switch (mMatcher.match(uri)) {
		case URI_MUSIC:
			count = db.update("ylmusic", values, selection, selectionArgs);
			break;
		case URI_MUSIC_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.update("ylmusic", values, "_id=" + id + parseSelection(selection),
					selectionArgs);
			break;
		case URI_PLAYLIST:
			count = db.update("playlist", values, selection, selectionArgs);
			break;
		case URI_PLAYLIST_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.update("playlist", values, "_id=" + id
					+ parseSelection(selection), selectionArgs);
			break;
		case URI_PLAYLISTDATAS:
			count = db.update("playlistdatas", values, selection, selectionArgs);
			break;
		case URI_PLAYLISTDATAS_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.update("playlistdatas", values, "_id=" + id
					+ parseSelection(selection), selectionArgs);
			break;
		case URI_DOWNLOAD:
			count = db.update("download", values, selection, selectionArgs);
			break;
		case URI_DOWNLOAD_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.update("download", values, "_id=" + id
					+ parseSelection(selection), selectionArgs);
			break;
		case URI_PLAYINGLIST:
			count = db.update("YLNowPlayingListTABLE", values, selection, selectionArgs);
			break;
		case URI_PLAYINGLIST_ITEM:
			id = uri.getPathSegments().get(1);
			count = db.update("YLNowPlayingListTABLE", values, "_id=" + id
					+ parseSelection(selection), selectionArgs);
			break;
		case URI_ONLINEARTIST:
			count = db.update("onlineartist", values, selection, selectionArgs);
			break;
		case URI_IMAGE:
			count = db.update("image", values, selection, selectionArgs);
			break;
		// setting accepts update, though insert and delete reject it.
		case URI_SETTING:
			count = db.update("setting", values, selection, selectionArgs);
			break;
        case URI_HISTORY:
            count = db.update("history", values, selection, selectionArgs);
            break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Same notification rule as delete: the URI itself first, then, for ylmusic URIs, the
		// file, artist, album and download URIs.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			if (mMatcher.match(uri) == URI_MUSIC || URI_MUSIC_ITEM == mMatcher.match(uri)) {
				getContext().getContentResolver().notifyChange(Constants.CONTENT_FILE_URI, null);
				getContext().getContentResolver().notifyChange(Constants.CONTENT_ARTIST_URI, null);
				getContext().getContentResolver().notifyChange(Constants.CONTENT_ALBUM_URI, null);
				getContext().getContentResolver().notifyChange(Constants.CONTENT_DOWNLOAD_URI, null);
			}
		}

		return count;
	}

	/**
	 * A null or empty selection gives "". Otherwise the selection is wrapped in parentheses so
	 * that an OR inside it cannot escape the _id filter. Example: "a=1 OR b=2" gives "_id=5 AND
	 * (a=1 OR b=2)".
	 */
	private String parseSelection(String selection) {
		return !TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "";
	}

}
