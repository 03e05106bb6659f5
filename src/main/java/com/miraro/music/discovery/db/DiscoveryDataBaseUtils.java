/*
 * Reads and writes cached online artist records in two ways. The static methods go through a
 * ContentResolver against Constants.CONTENT_ONLINEARTIST_URI. The instance methods build a
 * MusicDatabaseHelper from the stored Context and work on the onlineartistall table directly. Hot
 * artists are rows flagged mIsHot=1: saveHotArtist replaces that set, isHotArtistRecordValid
 * checks one row's mAddedTime against a 48-hour window, and the getRecord methods rebuild Artist
 * objects from the rows. The instance methods file artists under a sex and area given by the
 * caller, store a pinyin form of each name for sorting, and later look rows up by those two keys.
 */
package com.miraro.music.discovery.db;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.RemoteException;

import com.baidu.music.model.Artist;
import com.miraro.music.database.Constants;
import com.miraro.music.database.MusicDatabaseHelper;
import com.miraro.music.mymusic.gjson.PingYinUtil;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Discovery artist database access
 */
public class DiscoveryDataBaseUtils {
    private static final String TAG = LogHelper.__FILE__();
    /**
     * Used only by the instance methods, to build a MusicDatabaseHelper; the static methods take a
     * ContentResolver and need no Context.
     */
    private Context mContext;
    public DiscoveryDataBaseUtils(Context context) {
        mContext = context;
    }

    // 热门歌手记录的有效时长（秒）
    public static final long MAX_OFFSET_HOTARTIST_TIME = 172800L;
    /**
     * 保存热门歌手
     */
    public static void saveHotArtist(ContentResolver resolver , List<Artist> mArtistlist) {
        // Replaces the stored hot artists with the given list: first a delete of all mIsHot=1
        // rows, then one batched insert per artist. A null or empty list returns before the
        // delete, so the old hot set stays in place. The delete runs outside the batch, so if
        // applyBatch throws, the exception is only logged and no hot rows remain.
        if (null == mArtistlist) {
            CoolLog.e(TAG, "saveHotArtist artist is null");
            return;
        }
        int size = mArtistlist.size();
        if (0 == size) {
            CoolLog.e(TAG, "saveHotArtist artist size is 0");
            return;
        }

        // 1.先删除所有hot artist
        String where = "mIsHot=1"; // 1:hotartist
        resolver.delete(Constants.CONTENT_ONLINEARTIST_URI, where, null);

        // 2.插入所有热门歌手
        ContentValues values = null;
        // All inserts are collected and applied in a single applyBatch call instead of one
        // provider call per artist.
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        for(Artist artist : mArtistlist) {
            // 对artist进行数据插入操作
            values = new ContentValues();
            values.put("mUid",artist.mUid);
            values.put("mName", artist.mName);
            values.put("mArtistId",artist.mArtistId);
            values.put("mArea",artist.mArea);
            values.put("mCountry",artist.mCountry);
            values.put("mAvatarBig",artist.mAvatarBig);
            values.put("mAvatarMiddle",artist.mAvatarMiddle);
            values.put("mAvatarSmall",artist.mAvatarSmall);
            values.put("mAvatarMini",artist.mAvatarMini);
            values.put("mCompany",artist.mCompany);
            values.put("mAlbumCount",artist.mAlbumCount);   // 专辑数量
            values.put("mMusicCount",artist.mMusicCount);   // 歌曲数量
            values.put("mBirthday",artist.mBirthday);
            values.put("mConstellation",artist.mConstellation);
            values.put("mIntro",artist.mIntro);
            values.put("mHeight",artist.mHeight);
            values.put("mWeight",artist.mWeight);
            values.put("mBloodType",artist.mBloodType);
            values.put("mPic1000",artist.mPic1000);
            values.put("mIsHot", 1);  // 1:hotartist

            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Constants.CONTENT_ONLINEARTIST_URI);
            builder.withValues(values);
            operationList.add(builder.build());
        }
        try {
            // Only a null or empty result array, or a null first element, is logged as a failure;
            // the caller gets no result either way.
            ContentProviderResult[] results = resolver.applyBatch("coolpad_music", operationList);
            if(null == results || results.length == 0 || null == results[0]) {
                CoolLog.d(TAG, "insert hotartist failed");
            }
        } catch (RemoteException e) {
            CoolLog.e(TAG,String.format("%s: %s", e.toString(), e.getMessage()));
        } catch (OperationApplicationException e) {
            CoolLog.e(TAG,String.format("%s: %s", e.toString(), e.getMessage()));
        }
    }


    /**
     * Rebuilds an Artist from every mIsHot=1 row, copying the same string columns that
     * saveHotArtist writes and looking up each column index by name on every row. It returns null
     * when the query yields no cursor and an empty list when there are no hot rows, so callers
     * must handle both cases.
     */
    public static List<Artist> getRecordHotArtist(ContentResolver resolver) {
        List<Artist> mArtistList = null;
        String where = "mIsHot=1"; // 1:hotartist
        Cursor cursor = resolver.query(Constants.CONTENT_ONLINEARTIST_URI, null, where, null, null);
        if(null != cursor) {
            // The row count only sizes the list; the rows are still read one by one with
            // moveToNext.
            mArtistList = new ArrayList<Artist>(cursor.getCount());
            while(cursor.moveToNext()) {
                Artist artist = new Artist();
                artist.mUid = cursor.getString(cursor.getColumnIndex("mUid"));
                artist.mName = cursor.getString(cursor.getColumnIndex("mName"));
                artist.mArtistId = cursor.getString(cursor.getColumnIndex("mArtistId"));
                artist.mArea = cursor.getString(cursor.getColumnIndex("mArea"));
                artist.mCountry = cursor.getString(cursor.getColumnIndex("mCountry"));
                artist.mAvatarBig = cursor.getString(cursor.getColumnIndex("mAvatarBig"));
                artist.mAvatarMiddle = cursor.getString(cursor.getColumnIndex("mAvatarMiddle"));
                artist.mAvatarSmall = cursor.getString(cursor.getColumnIndex("mAvatarSmall"));
                artist.mAvatarMini = cursor.getString(cursor.getColumnIndex("mAvatarMini"));
                artist.mCompany = cursor.getString(cursor.getColumnIndex("mCompany"));
                artist.mAlbumCount = cursor.getString(cursor.getColumnIndex("mAlbumCount")); //专辑数量
                artist.mMusicCount = cursor.getString(cursor.getColumnIndex("mMusicCount")); //歌曲数量
                artist.mBirthday = cursor.getString(cursor.getColumnIndex("mBirthday"));
                artist.mConstellation = cursor.getString(cursor.getColumnIndex("mConstellation"));
                artist.mIntro = cursor.getString(cursor.getColumnIndex("mIntro"));
                artist.mHeight = cursor.getString(cursor.getColumnIndex("mHeight"));
                artist.mWeight = cursor.getString(cursor.getColumnIndex("mWeight"));
                artist.mBloodType = cursor.getString(cursor.getColumnIndex("mBloodType"));
                artist.mPic1000 = cursor.getString(cursor.getColumnIndex("mPic1000"));
                mArtistList.add(artist);
            }
            cursor.close();
        }

        // 组合为完成的artist信息
        return mArtistList;
    }

    /**
     * 保存的热门歌手是否在有效的时间内
     */
    public static boolean isHotArtistRecordValid(ContentResolver resolver) {
        // Returns true only when a hot row exists and its mAddedTime, in seconds, lies within
        // MAX_OFFSET_HOTARTIST_TIME of now. No cursor or no rows gives false.
        boolean isValid = false;
        final String[] projection = new String[]{"mAddedTime"};
        String where = "mIsHot=1"; // 1:hotartist
        Cursor cursor = resolver.query(Constants.CONTENT_ONLINEARTIST_URI, projection, where, null, null);
        if(null != cursor) {
            // Only the first returned row is read. The query sets no ordering, so which hot row
            // that is depends on the provider.
            if(cursor.moveToNext()) {
                long addedTime = cursor.getLong(0);
                // Converted to seconds so it can be compared with mAddedTime and the limit of
                // 172,800 seconds, which is 48 hours.
                long currentTime = (System.currentTimeMillis()/1000);
                // The absolute difference makes a timestamp in the future count the same as one in
                // the past. For example, addedTime 1,000,000 and now 1,172,799 give off 172,799,
                // which is valid; one second later off reaches 172,800 and fails the strict
                // less-than.
                long off = Math.abs(addedTime - currentTime);
                if(off < MAX_OFFSET_HOTARTIST_TIME) {
                    isValid = true;
                }
            }
            cursor.close();
        }

        return isValid;
    }


    //获取分类歌手
   public static List<Artist> getRecordHotArtistByArea(ContentResolver resolver, String area) {
		// Same row-to-Artist mapping as getRecordHotArtist, limited to hot rows whose mArea equals
		// the given area. Both values are bound as selection arguments, with the hot flag bound as
		// the string "1". It returns null without a cursor and an empty list when nothing matches.
		List<Artist> mArtistList = null;
		String where = "mIsHot=? and "
				+ "mArea=?";
		Cursor cursor = resolver.query(Constants.CONTENT_ONLINEARTIST_URI,
				null, where, new String[] { "1", area }, null);
		if (null != cursor) {
			mArtistList = new ArrayList<Artist>(cursor.getCount());
			while (cursor.moveToNext()) {
				Artist artist = new Artist();
				artist.mUid = cursor.getString(cursor
						.getColumnIndex("mUid"));
				artist.mName = cursor
						.getString(cursor
								.getColumnIndex("mName"));
				artist.mArtistId = cursor
						.getString(cursor
								.getColumnIndex("mArtistId"));
				artist.mArea = cursor
						.getString(cursor
								.getColumnIndex("mArea"));
				artist.mCountry = cursor
						.getString(cursor
								.getColumnIndex("mCountry"));
				artist.mAvatarBig = cursor
						.getString(cursor
								.getColumnIndex("mAvatarBig"));
				artist.mAvatarMiddle = cursor
						.getString(cursor
								.getColumnIndex("mAvatarMiddle"));
				artist.mAvatarSmall = cursor
						.getString(cursor
								.getColumnIndex("mAvatarSmall"));
				artist.mAvatarMini = cursor
						.getString(cursor
								.getColumnIndex("mAvatarMini"));
				artist.mCompany = cursor
						.getString(cursor
								.getColumnIndex("mCompany"));
				artist.mAlbumCount = cursor
						.getString(cursor
								.getColumnIndex("mAlbumCount")); // 专辑数量
				artist.mMusicCount = cursor
						.getString(cursor
								.getColumnIndex("mMusicCount")); // 歌曲数量
				artist.mBirthday = cursor
						.getString(cursor
								.getColumnIndex("mBirthday"));
				artist.mConstellation = cursor
						.getString(cursor
								.getColumnIndex("mConstellation"));
				artist.mIntro = cursor
						.getString(cursor
								.getColumnIndex("mIntro"));
				artist.mHeight = cursor
						.getString(cursor
								.getColumnIndex("mHeight"));
				artist.mWeight = cursor
						.getString(cursor
								.getColumnIndex("mWeight"));
				artist.mBloodType = cursor
						.getString(cursor
								.getColumnIndex("mBloodType"));
				artist.mPic1000 = cursor
						.getString(cursor
								.getColumnIndex("mPic1000"));
				mArtistList.add(artist);
			}
			cursor.close();
		}
		// 组合为完成的artist信息
		return mArtistList;
    }

    /**
     * 添加歌手分类，先判断是否有此歌手
     */
    public void addArtistListsCheckId(List<Artist> mArtistlist, String sex, String area) {
        // Upserts each artist into onlineartistall, keyed by mArtistId: a lookup decides between
        // insert and update, so calling it twice with the same list leaves one row per artist id.
        // The sex and area arguments are written onto every row, mArea comes from the argument
        // rather than from the Artist, and mIsHot is always 1. A null list throws at the for-each.
        MusicDatabaseHelper helper = new MusicDatabaseHelper(mContext);
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        String tabName = "onlineartistall";
        for (Artist artist : mArtistlist) {
            // 判断是否有此歌手信息
            Cursor cursor = sqliteDatabase.query(tabName, null,
                    "mArtistId = ?", new String[] { artist.mArtistId }, null, null, null);
            // Only zero versus non-zero matters here. count stays 0 when the cursor is null or
            // empty, which sends the artist to insert.
            int count = 0;
            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getCount();
            }

            if (cursor != null) {
                cursor.close();
            }

            ContentValues currentCV = new ContentValues();
            currentCV.put("mUid", artist.mUid);
            currentCV.put("mName", artist.mName);
            currentCV.put("mArtistId", artist.mArtistId);
            currentCV.put("mCountry", artist.mCountry);
            currentCV.put("mAvatarBig", artist.mAvatarBig);
            currentCV.put("mAvatarMiddle", artist.mAvatarMiddle);
            currentCV.put("mAvatarSmall", artist.mAvatarSmall);
            currentCV.put("mAvatarMini", artist.mAvatarMini);
            currentCV.put("mCompany", artist.mCompany);
            currentCV.put("mAlbumCount", artist.mAlbumCount); // 专辑数量
            currentCV.put("mMusicCount", artist.mMusicCount); // 歌曲数量
            currentCV.put("mBirthday", artist.mBirthday);
            currentCV.put("mConstellation", artist.mConstellation);
            currentCV.put("mIntro", artist.mIntro);
            currentCV.put("mHeight", artist.mHeight);
            currentCV.put("mWeight",artist.mWeight);
            currentCV.put("mBloodType",artist.mBloodType);
            currentCV.put("mPic1000",artist.mPic1000);
            currentCV.put("mIsHot",1);
            currentCV.put("sex",sex);
            currentCV.put("mArea",area);
            // pinyinForname is the ORDER BY column that getArtist and queryArtists sort on.
            currentCV.put("pinyinForname",PingYinUtil.getPingYin(artist.mName));

            if (count == 0) {
                sqliteDatabase.insert(tabName, null, currentCV);
            } else {
                // The update overwrites every column above, including sex and area. An artist
                // saved again under another category therefore moves to it instead of appearing in
                // both.
                sqliteDatabase.update(tabName, currentCV, "mArtistId = ?",
                        new String[] { artist.mArtistId });
            }
        }
    }

    /**
     * 添加歌手分类
     */
    public void addArtistLists(List<Artist> mArtistlist, String sex, String area) {
        // Inserts each artist with the same columns as addArtistListsCheckId but without any
        // existence lookup. Whether a repeated mArtistId adds a second row depends on the table's
        // own constraints.
        MusicDatabaseHelper helper = new MusicDatabaseHelper(mContext);
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        String tabName = "onlineartistall";
        for (Artist artist : mArtistlist) {
            ContentValues currentCV = new ContentValues();
            currentCV.put("mUid", artist.mUid);
            currentCV.put("mName", artist.mName);
            currentCV.put("mArtistId", artist.mArtistId);
            currentCV.put("mCountry", artist.mCountry);
            currentCV.put("mAvatarBig", artist.mAvatarBig);
            currentCV.put("mAvatarMiddle", artist.mAvatarMiddle);
            currentCV.put("mAvatarSmall", artist.mAvatarSmall);
            currentCV.put("mAvatarMini", artist.mAvatarMini);
            currentCV.put("mCompany", artist.mCompany);
            currentCV.put("mAlbumCount", artist.mAlbumCount); // 专辑数量
            currentCV.put("mMusicCount", artist.mMusicCount); // 歌曲数量
            currentCV.put("mBirthday", artist.mBirthday);
            currentCV.put("mConstellation", artist.mConstellation);
            currentCV.put("mIntro", artist.mIntro);
            currentCV.put("mHeight", artist.mHeight);
            currentCV.put("mWeight",artist.mWeight);
            currentCV.put("mBloodType",artist.mBloodType);
            currentCV.put("mPic1000",artist.mPic1000);
            currentCV.put("mIsHot",1);
            currentCV.put("sex",sex);
            currentCV.put("mArea",area);
            currentCV.put("pinyinForname",PingYinUtil.getPingYin(artist.mName));

            // The return value of insert, which is -1 on failure, is ignored, so a rejected row is
            // skipped without notice.
            sqliteDatabase.insert(tabName, null, currentCV);
        }
    }

    /**
     * Returns a live cursor over all columns for one sex and area, sorted by pinyinForname. The
     * caller owns the cursor and must close it. Both arguments are bound as strings, so they must
     * be non-null.
     */
    public Cursor getArtist(String mSex, String mArea) {
        MusicDatabaseHelper helper = new MusicDatabaseHelper(mContext);
        SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
        String tabName = "onlineartistall";
        Cursor cursors = sqliteDatabase.query(tabName, null, "sex = ? and mArea = ?", new String[]{mSex, mArea}, null, null, "pinyinForname");
        return cursors;
    }

    /**
     * Same filter and sort order as getArtist, but copies only mArtistId and mName into new Artist
     * objects and closes the cursor itself. It returns null only when the query gives no cursor;
     * no matches give an empty list.
     */
    public ArrayList<Artist> queryArtists(String mSex, String mArea) {
    	ArrayList<Artist> lists = null;
        MusicDatabaseHelper helper = new MusicDatabaseHelper(mContext);
        SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
        String tabName = "onlineartistall";
		Cursor cursors = sqliteDatabase
				.query(tabName, null, "sex"
						+ " = ? and " + "mArea"
						+ " = ?", new String[] { mSex, mArea }, null, null,
						"pinyinForname");
        if (cursors != null) {
        	lists = new ArrayList<>();
        	Artist artist;
        	while (cursors.moveToNext()) {
        		artist = new Artist();
        		artist.mArtistId = cursors.getString(cursors.getColumnIndex("mArtistId"));
        		artist.mName = cursors.getString(cursors.getColumnIndex("mName"));
        		lists.add(artist);
        	}
			cursors.close();
		}
        return lists;
    }

    /**
     * Keeps the hot artists that have a row in onlineartistall with the same mArtistId, sex and
     * area, preserving the input order and the original objects. The parameters come in the order
     * area then sex, the reverse of getArtist and queryArtists. A null or empty input returns
     * null, not an empty list.
     */
    public ArrayList<Artist> queryArtistsSameId(List<Artist> mHotArtistList,
			String area,String sex) {
    	ArrayList<Artist> lists = null;
    	if (mHotArtistList!=null && mHotArtistList.size()>0) {
    		lists = new ArrayList<>();
    		MusicDatabaseHelper helper = new MusicDatabaseHelper(mContext);
    		SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
    		String tabName = "onlineartistall";
    		Cursor cursors = null;
    		// Runs one query per artist, so the cost grows with the list size; each cursor is
    		// closed before the next query.
    		for (int i = 0; i < mHotArtistList.size(); i++) {
    			cursors = sqliteDatabase.query(tabName, null, "mArtistId = ? and "+
    					"sex = ? and "+ "mArea = ?",
    					new String[]{mHotArtistList.get(i).mArtistId, sex, area}, null, null, null);
    			 // Any matching row is enough; none of the row's columns are read.
    			 if (cursors != null && cursors.moveToNext() && cursors.getCount()>0) {
    				 lists.add(mHotArtistList.get(i));
    			}
    			 if (cursors != null) {
    				 cursors.close();
    			}
			}
		}
    	
    	return lists;
	}
    
    /**
     * Deletes every row of onlineartistall, across all sex and area categories, with no filter.
     */
    public void deleteCurrentArtists() {
    	 MusicDatabaseHelper helper = new MusicDatabaseHelper(mContext);
         SQLiteDatabase sqliteDatabase = helper.getReadableDatabase();
         sqliteDatabase.delete("onlineartistall", null, null);
    }
  
}
