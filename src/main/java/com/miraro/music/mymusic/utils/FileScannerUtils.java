/*
 * Provides the audio-library plumbing between MediaStore, the app's own music table and the file
 * system. Selections for MediaStore start from "is_music=1" and gain a minimum-duration clause,
 * and are shared by the copy in initMediaDatabase and the count in getSystemMediaCount.
 * checkMediaDatabase prunes the app's music table in three passes and sums their counts.
 * mAudioFileFilter sends folders to checkFolder and files to checkFile and isSupportType, whose
 * MIME lookup uses the one shared static MediaFileReflect. existExternal opens a cursor that
 * isValidMusicInExternal then reads and closes, while decodeAudioFile and getMediaDataFromExternal
 * each build one music-table row, either from the file's own tags or from MediaStore.
 */
package com.miraro.music.mymusic.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScannerUtils {
    private static final String TAG = LogHelper.__FILE__();

    private static final String NOMEDIA = ".nomedia";

    /**
     * Keys that decodeAudioFile puts into an otherwise empty ContentValues instead of a row, so
     * callers can tell a rejected file from a decoded one.
     */
    public static final String INVALID_TYPE_SMALL_KEY = "invalid_type_small";
    public static final String INVALID_TYPE_FILTER_KEY = "invalid_type_filter";

    /**
     * Result codes of isValidMusicInExternal; INVALID_TYPE_FILTER is also its default when nothing
     * can be checked.
     */
    public static final int INVALID_TYPE_SMALL = 1;
    public static final int INVALID_TYPE_FILTER = 2;
    public static final int VALID_TYPE = 3;

    /**
     * Shared by every isSupportType call, so all filter checks use the same MIME and file-type
     * tables.
     */
    private static MediaFileReflect mMediaFileReflect = new MediaFileReflect();

    /**
     * Returns true for any context, so wrapWithBlacklist always appends the duration clause.
     */
    public static boolean isSettingAudioSizeFilter(Context param) {
        return true;
    }

    /**
     * Appends a 60-second minimum to the caller's clause, e.g. "is_music=1" becomes "is_music=1
     * and duration>= 60000", while a null or empty selection becomes just "duration>= 60000".
     */
    public static String wrapWithBlacklist(Context param, String selection) {
        boolean mAudioFilterSetting = isSettingAudioSizeFilter(param);
        if (mAudioFilterSetting) {
            StringBuilder sBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(selection)) {
                sBuilder.append(selection);
                sBuilder.append(" and ");
            }
            sBuilder.append(MediaStore.Audio.Media.DURATION + ">= " + 60000);
            selection = sBuilder.toString();
        }
        return selection;
    }

    public static String getExternalQuerySelection(Context param) {
        String selection = wrapWithBlacklist(param, "is_music=1");
        return selection;
    }

    /**
     * Copies the MediaStore rows matching the same selection that getSystemMediaCount counts into
     * the app's database, using DatabaseUtils.
     */
    public static void initMediaDatabase(Context param) {
        String selection = getExternalQuerySelection(param);
        DatabaseUtils.copyMediaFromProvider(param.getContentResolver(), selection, null);
    }

    public static int getSystemMediaCount(Context param) {
        // get media count from external
        String selection = getExternalQuerySelection(param);
        int count = 0;
        Cursor cur = null;

        // Only the row count is used, so one column is enough.
        String[] projMusicSys = new String[] {
        MediaStore.Audio.Media.DATA
        };
        try {
            cur = param.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projMusicSys, selection, null, null);
            if (cur != null) {
                count = cur.getCount();
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        CoolLog.d(TAG, "external media count: " + count);
        return count;
    }

    /**
     * Counts every row of the app's music table, with no selection, so local and other entries are
     * counted alike.
     */
    public static int getLocalMediaCount(Context param) {
        int count = 0;

        Cursor cursor = null;
        String[] projMusicSys = new String[] {
                MediaStore.Audio.AudioColumns._ID,// 0
                };
        try {
            cursor = param.getContentResolver().query(Constants.CONTENT_MUSIC_URI, projMusicSys, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        CoolLog.d(TAG, "media count: " + count);
        return count;
    }

    /**
     * Deletes local rows whose mFileUrl no longer passes DatabaseUtils.isFilePathValid. The
     * returned number is the count of IDs collected, not a count reported by the delete.
     */
    public static int verifyMediaLocalMusic(Context param) {
        List<Long> deleteID = new ArrayList<Long>();

        // get all local music id from local database
        String selection = DatabaseUtils.getLocalMusicQuerySelection();
        Cursor cursor = param.getContentResolver().query(Constants.CONTENT_MUSIC_URI, new String[] { MediaStore.Audio.AudioColumns._ID, "mFileUrl" },
                selection, null, MediaStore.Audio.AudioColumns._ID);

        // check local music
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Column 1 is mFileUrl and column 0 is _ID, matching the projection above.
                String filepath = cursor.getString(1);
                if (!DatabaseUtils.isFilePathValid(filepath)) {
                    deleteID.add(cursor.getLong(0));
                }
            }
            cursor.close();
        }
        // delete invalid local music from local database
        DatabaseUtils.DeleteMediaBatch(param.getContentResolver(), Constants.CONTENT_MUSIC_URI, deleteID, selection, null);
        return deleteID.size();
    }

    /**
     * Removes every row flagged mIsMusic=0 and returns how many IDs were collected for deletion.
     */
    public static int verifyMediaMusic(Context param) {
        List<Long> deleteID = new ArrayList<Long>();

        // get all non-music entries from local database
        String selection = "mIsMusic" + "=0 ";
        Cursor cursor = param.getContentResolver().query(Constants.CONTENT_MUSIC_URI, new String[] { MediaStore.Audio.AudioColumns._ID }, selection, null, MediaStore.Audio.AudioColumns._ID);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                deleteID.add(cursor.getLong(0));
            }
            cursor.close();
        }
        // delete them from local database
        DatabaseUtils.DeleteMediaBatch(param.getContentResolver(), Constants.CONTENT_MUSIC_URI, deleteID, selection, null);
        return deleteID.size();
    }

    /**
     * Deletes online entries that are no longer referenced by the playing list, history, playlist
     * data or downloads. Rows whose mOid is -1 or null are left out of the kept list, and an ID
     * found in several tables is simply listed again. The return value is the row count reported
     * by the resolver's delete.
     */
    public static int verifyMediaOnlineMusic(Context param) {
        // collect online music ids still referenced by playing list, history, playlists and downloads
        List<String> existsID = new ArrayList<String>();
        Cursor cursor;

        cursor = param.getContentResolver().query(Constants.CONTENT_PLAYINGLIST_URI, new String[] { "mOid" }, "mOid!=-1 AND mOid is not null ",
                null, "mOid");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                existsID.add(cursor.getString(0));
            }
            cursor.close();
        }

        cursor = param.getContentResolver().query(Constants.CONTENT_HISTORY_URI, new String[] { "mOid" }, "mOid!=-1 AND mOid is not null ", null,
                "mOid");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                existsID.add(cursor.getString(0));
            }
            cursor.close();
        }

        cursor = param.getContentResolver().query(Constants.CONTENT_PLAYLISTDATAS_URI, new String[] { "mOid" }, "mOid!=-1 AND mOid is not null ",
                null, "mOid");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                existsID.add(cursor.getString(0));
            }
            cursor.close();
        }

        cursor = param.getContentResolver().query(Constants.CONTENT_DOWNLOAD_URI, new String[] { "mOid" }, "mOid!=-1 AND mOid is not null ", null,
                "mOid");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                existsID.add(cursor.getString(0));
            }
            cursor.close();
        }

        // delete online music that is no longer referenced
        String selection = DatabaseUtils.getOnlineMusicQuerySelection() + " AND " + concatNotStr(existsID, "mOid");
        return param.getContentResolver().delete(Constants.CONTENT_MUSIC_URI, selection, null);
    }

    /**
     * Builds "field not in (...)" from the IDs, written without quotes. For [a,b,c] the result is
     * "mOid not in (a,b,c)". At each index that is a non-zero multiple of 500 the group is closed
     * after that ID and a new " and field not in (" group is opened, so the first group holds
     * indices 0 to 500. With exactly 501 IDs the result ends with "and mOid not in ()".
     */
    private static String concatNotStr(List<String> id, String field) {
        if (id == null) {
            return field + " not in ()";
        } else {
            StringBuilder mBuilder = new StringBuilder();
            mBuilder.append(field + " not in (");
            for (int i = 0; i < id.size(); i++) {
                mBuilder.append(id.get(i));
                boolean isIn500 = false;
                // split the list into chunks of 500 values
                if (i % 500 == 0 && i != 0 && (i < id.size())) {
                    mBuilder.append(")");
                    mBuilder.append(" and " + field + " not in (");
                    isIn500 = true;
                }
                // No comma is added after the last ID or right after a group split, since the new
                // group already starts with "(".
                if (i < (id.size() - 1) && !isIn500) {
                    mBuilder.append(",");
                }
            }
            mBuilder.append(")");
            return mBuilder.toString();
        }
    }

    /**
     * Runs the three prune passes in a fixed order (invalid local paths, non-music rows,
     * unreferenced online rows), logs each and returns the total.
     */
    public static int checkMediaDatabase(Context param) {
        int count = verifyMediaLocalMusic(param);
        CoolLog.d(TAG, "checkMediaDatabase del local " + count + " items");

        int tmpCount = verifyMediaMusic(param);
        CoolLog.d(TAG, "checkMediaDatabase del is_music " + tmpCount + " items");
        count += tmpCount;

        tmpCount = verifyMediaOnlineMusic(param);
        CoolLog.d(TAG, "checkMediaDatabase del online " + tmpCount + " items");
        count += tmpCount;

        return count;
    }

    /**
     * Accepts a folder when checkFolder allows scanning it and a file when checkFile finds a
     * supported audio type. Null, and anything that is neither a directory nor a file, is
     * rejected.
     */
    public static FileFilter mAudioFileFilter = new FileFilter() {
        @Override
        public boolean accept(File param) {
            boolean flag = false;
            if (param == null) {
                flag = false;
            } else if (param.isDirectory()) {
                flag = checkFolder(param);
            } else if (param.isFile()) {
                flag = checkFile(param);
            }
            return flag;
        }
    };

    /**
     * Looks for a ".nomedia" entry directly inside the directory. Non-directories and null always
     * give false.
     */
    private static boolean containNomediaFile(File paramFile) {
        if ((paramFile != null) && (paramFile.isDirectory())) {
            return new File(paramFile.getAbsolutePath() + "/" + ".nomedia").exists();
        } else {
            return false;
        }
    }

    /**
     * Returns false for every path, so the blacklist test in isValidMusicInExternal never rejects
     * a file.
     */
    private static boolean isInBlackList(String file) {
        return false;
    }

    /**
     * Returns true for every path.
     */
    private static boolean isInWhiteList(String file) {
        return true;
    }

    /**
     * A folder is scanned only if it exists, can be read and is not hidden, and only if it has no
     * .nomedia entry. The empty if branch lets those that pass fall through to the .nomedia check.
     */
    private static boolean needScan(File param) {
        /*
         * file is not exist or no permission to read or file is hidden return false
         */
        if (param != null && param.exists() && param.canRead() && !param.isHidden()) {
        }
        else {
            return false;
        }

        /* check .nomedia later */
        if (containNomediaFile(param)) {
            return false;
        }
        return true;
    }

    // check if folder need to be scanned
    // since it's only single folder check, except for .nomedia file, we also need to check
    // if the folder is invisible or not readable
    public static boolean checkFolder(File param) {
        return needScan(param);
    }

    /**
     * Applies the same existence, readability and visibility checks as needScan, without any
     * .nomedia test, and then accepts only the types that isSupportType allows.
     */
    public static boolean checkFile(File param) {
        if (param != null && param.exists() && param.canRead() && !param.isHidden()) {
            if (!isSupportType(param.getAbsolutePath())) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    // check if the file type is supported by mediascanner
    public static boolean isSupportType(String param) {
        // The path goes to a MIME type by its file name, then to a file type code, then to the
        // audio check. An empty path or an unknown MIME type gives false.
        if (!TextUtils.isEmpty(param)) {
            String fileTypeName = mMediaFileReflect.getMimeTypeForFile(param);
            if (!TextUtils.isEmpty(fileTypeName)) {
                int fileType = mMediaFileReflect.getFileTypeForMimeType(fileTypeName);
                return mMediaFileReflect.isAudioFileType(fileType);
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Checks for an exact match on mFileUrl in the app's music table.
     */
    public static boolean existMedia(Context context, String param) {
        return DatabaseUtils.existInDatabase(context.getContentResolver(), Constants.CONTENT_MUSIC_URI, "mFileUrl" + " =? ",
                new String[] { param });
    }

    /**
     * When at least one MediaStore row has DATA equal to path, returns that open cursor positioned
     * before its first row, and the caller must close it. Otherwise the cursor is closed here and
     * null is returned.
     */
    public static Cursor existExternal(Context param, String path) {
        Cursor cursor = param.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        new String[] {
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns.IS_DRM,
                MediaStore.Audio.AudioColumns.DURATION
        }, MediaStore.Audio.AudioColumns.DATA + "=? ", new String[] { path }, null);

        boolean exist = false;
        if ((cursor != null) && (cursor.getCount() > 0)) {
            exist = true;
        }

        if (exist == false) {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return cursor;
    }

    /**
     * Expects a cursor with the four columns from existExternal, because it reads them by name.
     * Only the first row is read. A null cursor, an empty cursor, or a row failing any check
     * leaves INVALID_TYPE_FILTER. With the filter on, a duration of 45000 ms gives
     * INVALID_TYPE_SMALL and 60000 ms gives VALID_TYPE.
     */
    public static int isValidMusicInExternal(Cursor cursor, boolean isAudioSizeFilterOpen) {
        int withinRange = INVALID_TYPE_FILTER;

        if (cursor == null) {
            return withinRange;
        }

        if (cursor.moveToNext()) {
            String filename = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
            int isMusic = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC));
            int isDrm = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_DRM));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));

            if (DatabaseUtils.isFilePathValid(filename) && !isInBlackList(filename) && isSupportType(filename) && isMusic == 1 && isDrm == 0) {
                if (isAudioSizeFilterOpen) {
                    if (duration >= 60000L) {
                        withinRange = VALID_TYPE;
                    } else {
                        withinRange = INVALID_TYPE_SMALL;
                    }
                } else {
                    withinRange = VALID_TYPE;
                }
            }
            // The cursor is closed here only after a row was read. An empty cursor is left open
            // for the caller.
            cursor.close();
        }

        return withinRange;
    }

    /**
     * Returns null for an empty path, a missing file or a file of 1024 bytes or less. A rejected
     * file yields a ContentValues holding a single marker key. An accepted file yields a full
     * music-table row built from mmr, which the caller supplies and which keeps this file as its
     * data source afterwards.
     */
    public static ContentValues decodeAudioFile(ContentResolver param, String filepath, boolean isAudioSizeFilterOpen, MediaMetadataRetriever mmr) {
        if (!TextUtils.isEmpty(filepath)) {
            File audioFile = new File(filepath);
            if (!audioFile.exists() || audioFile.length() <= 1024) {
                return null;
            }
            ContentValues value = new ContentValues();

            FileInputStream fis = null;

            // The path is tried first. If that throws, the file is opened and passed by
            // descriptor.
            try {
                mmr.setDataSource(filepath);
            } catch (Exception ex) {
                // fall back to reading through a file descriptor
                try {
                    fis = new FileInputStream(filepath);
                    mmr.setDataSource(fis.getFD());
                } catch (Exception ex2) {
                    ex2.printStackTrace();
                    // INVALID_TYPE_FILTER - 2 is 0, so a file the retriever cannot open is stored
                    // the same way as one with zero duration.
                    value.put(INVALID_TYPE_FILTER_KEY, INVALID_TYPE_FILTER - 2);
                    return value;
                } finally {
                    // The stream is closed once setDataSource has returned or failed, so no
                    // descriptor stays open after this block.
                    if (fis != null) {
                        try {
                            fis.close();
                            fis = null;
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            final String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long durationvalue = 0;
            // Long.valueOf throws NumberFormatException for both null and non-numeric text, so a
            // missing duration ends up as 0 and the file is rejected below.
            try {
                durationvalue = Long.valueOf(duration);
            } catch (NumberFormatException e) {
                // missing or malformed duration is treated as 0
            }
            if (durationvalue <= 0) {
                value.put(INVALID_TYPE_FILTER_KEY, durationvalue);
                return value;
            } else if (isAudioSizeFilterOpen && (durationvalue < 60000L)) {

                value.put(INVALID_TYPE_SMALL_KEY, durationvalue);
                return value;
            }

            final String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            final String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            final String mimetype = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            String fileNameFromFilePath = new File(filepath).getName();
            if (TextUtils.isEmpty(artist)) {
                value.put("mArtist", "<unknown>");
            } else {
                value.put("mArtist", artist);
            }
            if (TextUtils.isEmpty(album)) {
                value.put("mAlbumTitle", "<unknown>");
            } else {
                value.put("mAlbumTitle", album);
            }
            // When the title tag is empty, the file name without its last extension is used:
            // "song.live.mp3" becomes "song.live", and a name with no dot is used unchanged.
            if (TextUtils.isEmpty(title)) {
                int dotPos = fileNameFromFilePath.lastIndexOf(".");
                if (dotPos < 0) {
                    title = fileNameFromFilePath;
                } else {
                    title = fileNameFromFilePath.substring(0, dotPos);
                }
            }

            value.put("mFileUrl", filepath);
            value.put("mFileSize", audioFile.length());
            value.put("mTitle", title);
            // The duration is stored as the raw string from the retriever, not as the parsed
            // number.
            value.put("mFileDuration", duration);

            value.put("mMineType", mimetype);
            // Uses the parent folder name: "/sdcard/Music/a.mp3" splits into ["", "sdcard",
            // "Music", "a.mp3"], and index length-2 gives "Music". The path must contain at least
            // one "/".
            value.put("mFilePathTitle", filepath.split("/")[filepath.split("/").length - 2]);
            value.put("mFilePathKey", DatabaseUtils.getChineseKey(filepath.split("/")[filepath.split("/").length - 2]));
            // The keys are computed after the "<unknown>" and file-name fallbacks, so those
            // fallback values are keyed too.
            value.put("mTitleKey", DatabaseUtils.getChineseKey(value.getAsString("mTitle")));
            value.put("mAlbumTitleKey", DatabaseUtils.getChineseKey(value.getAsString("mAlbumTitle")));
            value.put("mArtistKey", DatabaseUtils.getChineseKey(value.getAsString("mArtist")));

            // These flags are fixed because the file passed the decode and duration checks, not
            // read from any tag.
            value.put("mIsMusic", 1);
            value.put("mIsDrm", 0);
            return value;
        } else {
            return null;
        }
    }

    /**
     * Queries MediaStore with the caller's selection, sorted by title key, and turns only the
     * first row into a music-table row. It returns null when the cursor is null, empty, or its
     * first path fails isFilePathValid.
     */
    public static ContentValues getMediaDataFromExternal(ContentResolver param, String selection, String[] selectionArgs,
            HashMap<String, String> mAlbumId2AlbumArt) {
        ContentValues value = null;

        // scan local music in mediaprovider
        String[] projMusicSys = new String[] {
                MediaStore.Audio.AudioColumns.DATA,// 0
                MediaStore.Audio.AudioColumns.SIZE,// 1
                MediaStore.Audio.AudioColumns.TITLE,// 2
                MediaStore.Audio.AudioColumns.DURATION,// 3
                MediaStore.Audio.AudioColumns.ARTIST,// 4
                MediaStore.Audio.AudioColumns.ALBUM,// 5
                MediaStore.Audio.AudioColumns.MIME_TYPE,// 6
                MediaStore.Audio.AudioColumns.DATE_MODIFIED,// 7
                MediaStore.Audio.AudioColumns.IS_MUSIC,// 8
                MediaStore.Audio.AudioColumns.IS_DRM// 9
        };

        String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;

        Cursor cursor = param.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projMusicSys, selection, selectionArgs, sortOrder);
        String filepath = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                filepath = cursor.getString(0);
                if (!DatabaseUtils.isFilePathValid(filepath)) {
                    CoolLog.d(TAG, "getMediaDataFromExternal  " + filepath + " is invalid");
                    cursor.close();
                    return null;
                }
                value = new ContentValues();
                value.put("mFileUrl", filepath);
                value.put("mFileSize", cursor.getLong(1));
                value.put("mTitle", cursor.getString(2));
                value.put("mFileDuration", cursor.getLong(3));
                value.put("mArtist", cursor.getString(4));
                value.put("mAlbumTitle", cursor.getString(5));
                value.put("mFilePathTitle", filepath.split("/")[filepath.split("/").length - 2]);
                value.put("mFilePathKey", DatabaseUtils.getChineseKey(filepath.split("/")[filepath.split("/").length - 2]));
                value.put("mTitleKey", DatabaseUtils.getChineseKey(value.getAsString("mTitle")));
                value.put("mAlbumTitleKey", DatabaseUtils.getChineseKey(value.getAsString("mAlbumTitle")));
                value.put("mArtistKey", DatabaseUtils.getChineseKey(value.getAsString("mArtist")));
                // Album art is looked up in the map using the ALBUM column value (index 5). When
                // the album is missing from the map, the row gets a null art value.
                value.put("mAlbumArt", mAlbumId2AlbumArt.get(cursor.getString(5)));
                value.put("mMineType", cursor.getString(6));
                // DATE_MODIFIED from MediaStore is stored as mAddedDate, and unlike
                // decodeAudioFile the MediaStore is_music and is_drm values are copied as they
                // are.
                value.put("mAddedDate", cursor.getInt(7));
                value.put("mIsMusic", cursor.getInt(8));
                value.put("mIsDrm", cursor.getInt(9));

            }
            cursor.close();
        }
        return value;
    }
}
