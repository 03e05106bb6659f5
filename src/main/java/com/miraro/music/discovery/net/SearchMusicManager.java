/*
 * Runs keyword searches for songs, artists and albums on the job pool, either against the online
 * search service or against the local music database, and passes a CPSearchResultData to a
 * listener. Both paths turn the keyword into a SQL LIKE pattern with getDatabaseMatcher. The
 * online path stores the fetched page in the given SearchResultDBHelper and queries artists and
 * albums from it. The local path matches titles first, then adds artist and album hits whose IDs
 * were not already found. The page fields and last query are shared singleton state: jobs read the
 * page fields when they run and write the last query when they finish.
 */
package com.miraro.music.discovery.net;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;
import com.baidu.music.model.Music;
import com.baidu.music.model.SearchResult;
import com.baidu.music.onlinedata.OnlineManagerEngine;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.Constants;
import com.miraro.music.database.MusicDatabaseHelper;
import com.miraro.music.discovery.common.CPAlbum;
import com.miraro.music.discovery.common.CPArtist;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.common.SearchResultData;
import com.miraro.music.discovery.db.SearchResultDBHelper;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class SearchMusicManager {

    private static final String TAG = LogHelper.__FILE__();

    /**
     * Lazily created singleton. Only the context from the first getInstance call is kept.
     */
    private static SearchMusicManager instance;

    /**
     * Shared lock held by every online search job, so the clear, insert and query sequence on a
     * SearchResultDBHelper never interleaves between concurrent searches.
     */
    private static final Object obj = new Object();

    /**
     * Keyword of the last finished search. Jobs set it in onPostRun, not when they are submitted.
     */
    private String mLastQuery = "";
    private int mPageSize;
    /**
     * Page size and number are read inside the online job's run, so changing them after submitting
     * a search still affects that search.
     */
    private int mPageNo;
    private Context mContext;

    private SearchMusicManager() {
    }

    private SearchMusicManager(Context context) {
        mContext = context;
    }

    /**
     * The context argument is ignored once the instance exists.
     */
    public static SearchMusicManager getInstance(Context context) {

        if (instance != null) {
            return instance;
        }

        synchronized (SearchMusicManager.class) {
            if (instance == null) {
                instance = new SearchMusicManager(context);
            }
        }

        return instance;
    }

    public void clearLastQuery() {
        mLastQuery = "";
    }

    public String getLastQuery() {
        return mLastQuery;
    }

    public void setLastQuery(String query) {
        mLastQuery = query;
    }

    /**
     * Returns the previous size, so a caller can restore it later.
     */
    public int setPageSize(int page) {
        int oldpage = mPageSize;
        mPageSize = page;

        return oldpage;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public int setPageNo(int page) {
        int oldpage = mPageNo;
        mPageNo = page;

        return oldpage;
    }

    /**
     * Returns the value after incrementing, e.g. page 1 becomes 2 and 2 is returned.
     */
    public int increasePageNo() {
        mPageNo++;
        return mPageNo;
    }

    public int getPageNo() {
        return mPageNo;
    }

    /**
     * Fetches one online page, then adds artists and albums found in dbHelper. The result's online
     * count stays 0 and it holds no songs when the service returns nothing usable.
     */
    public void searchOnlineMusicAsync(final String keyword, final QueryLogic.CSearchListener listener, final SearchResultDBHelper dbHelper) {
        Job job = new Job() {
            CPSearchResultData mSearchResultData;
            // Start time of run, used to stretch a successful search to at least one second.
            long mTime = 0;

            @Override
            protected void run() {
                mTime = System.currentTimeMillis();
                mSearchResultData = new CPSearchResultData();
                // 0 marks an online result, while the local search uses -1.
                mSearchResultData.setOnlineSearchResultCount(0);

                SearchResult mSearchResult = OnlineManagerEngine.getInstance(mContext).getSearchManager(mContext).searchMusic(keyword, mPageNo, mPageSize);

                //如果网络返回空数据，尝试将数据重新搜索
                if (mSearchResult != null) {
                    if (mSearchResult.getItems() == null || mSearchResult.getItems().size() <= 0) {
                        CoolLog.d("Job", "online search items is empty try to research:" + keyword);
                        // Retries once with a leading space prepended to the keyword. If the retry
                        // returns null, run stops with the empty result data.
                        mSearchResult = OnlineManagerEngine.getInstance(mContext).getSearchManager(mContext).searchMusic(" " + keyword, mPageNo, mPageSize);
                        if (mSearchResult == null) {
                            return;
                        }
                    }
                    if (mSearchResult.getItems() != null && mSearchResult.getItems().size() > 0) {
                        mSearchResultData.setOnlineSearchResultCount(mSearchResult.getItems().size());
                    }

                    // These hold the artist and album added in steps 1 and 2, or these defaults
                    // when the service returned none. They are passed to the dbHelper queries
                    // along with the lists those queries fill.
                    String mArtistIDAlready = "-1";
                    String mAlbumIDAlready = "-1";
                    String mArtistAlready = "";
                    String mAlbumAlready = "";

                    //step 1.添加艺术家信息
                    if (mSearchResult.mArtist != null) {
                        mSearchResultData.mArtist.add(new CPArtist(mSearchResult.mArtist));
                        mArtistIDAlready = mSearchResult.mArtist.mArtistId;
                        mArtistAlready = mSearchResult.mArtist.mName;
                    }

                    //step 2.添加歌曲专辑
                    if (mSearchResult.mAlbum != null) {
                        mSearchResultData.mAlbum.add(new CPAlbum(mSearchResult.mAlbum));
                        mAlbumIDAlready = mSearchResult.mAlbum.mAlbumId;
                        mAlbumAlready = mSearchResult.mAlbum.mTitle;
                    }

                    //step 3.添加音乐数据，添加到本地数据库
                    if (mSearchResult.getItems() != null && mSearchResult.getItems().size() > 0 && dbHelper != null) {
                        // The result shares the service's item list rather than a copy.
                        mSearchResultData.mSongData = mSearchResult.getItems();

                        synchronized (obj) {
                            // Clearing first means the helper holds only this page's items when
                            // the artist and album queries run.
                            dbHelper.clear();
                            dbHelper.insert(mSearchResult.getItems());

                            // For keyword "abc123" this yields "%abc%123%".
                            String query = getDatabaseMatcher(keyword);
                            dbHelper.queryArtistByName(query, mArtistIDAlready, mArtistAlready, mSearchResultData.mArtist);
                            dbHelper.queryAlbumByName(query, mAlbumIDAlready, mAlbumAlready, mSearchResultData.mAlbum);
                        }
                        long mNewTime = System.currentTimeMillis();
                        long mUsedTime = mNewTime - mTime;
                        // Pads the job to one second. If the work took 300 ms, it sleeps 700 ms.
                        // It only does this when songs were found.
                        if (mTime != 0 && mUsedTime < 1 * 1000) {
                            try {
                                Thread.sleep(1 * 1000 - mUsedTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        CoolLog.d("Job", "online search items is empty");
                    }

                }
            }

            @Override
            protected void onPostRun() {
                // Records the keyword only once the job has finished, even if the search found
                // nothing.
                mLastQuery = keyword;
                if (listener != null) {
                    listener.onSearchFilterMusic(mSearchResultData);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * Searches only the local database. The listener receives title matches followed by artist and
     * album matches not already in the title list.
     */
    public void searchLocalMusicAsync(final String keyword, final QueryLogic.CSearchListener listener) {
        Job job = new Job() {
            CPSearchResultData mSearchResultData;
            long mTime = 0;

            @Override
            protected void run() {
                mTime = System.currentTimeMillis();
                mSearchResultData = new CPSearchResultData();
                // -1 marks a local result, unlike the online path's 0.
                mSearchResultData.setOnlineSearchResultCount(-1);

                String query = getDatabaseMatcher(keyword);
                mSearchResultData.mSongData = queryMusicByTrackName(query);

                // The filter is empty when no titles matched. In that case every artist or album
                // song is appended, along with artist and album entries.
                Set<Long> mFilter = getSongIDList(mSearchResultData.mSongData);
                if (mFilter == null) {
                    mFilter = new HashSet<Long>();
                }
                // Fills mArtist with one entry per matching artist name. It returns only songs
                // whose _id is not in the filter, so title matches are not added twice.
                List<YLMusic> mFilterSong = queryMusicByArtistName(query, mSearchResultData.mArtist, mFilter);
                if (mFilterSong != null && mFilterSong.size() > 0) {
                    mSearchResultData.mSongData.addAll(mFilterSong);
                }

                mFilterSong = queryMusicByAlbumName(query, mSearchResultData.mAlbum, mFilter);
                if (mFilterSong != null && mFilterSong.size() > 0) {
                    mSearchResultData.mSongData.addAll(mFilterSong);
                }

                long mNewTime = System.currentTimeMillis();
                long mUsedTime = mNewTime - mTime;
                // Unlike the online path, the one-second padding is skipped when no songs were
                // found.
                if (mTime != 0 && mUsedTime < 1 * 1000 && mSearchResultData.mSongData != null && mSearchResultData.mSongData.size() > 0) {
                    try {
                        Thread.sleep(1 * 1000 - mUsedTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onPostRun() {
                mLastQuery = keyword;
                if (listener != null) {
                    listener.onSearchFilterMusic(mSearchResultData);
                }
            }
        };
        DataRequestThreadPool.submit(job);
    }

    /**
     * Queries the music content provider for titles matching the LIKE pattern, excluding rows
     * whose mFileUrl starts with "ONLINE:". Returns null when the query or the cursor is null,
     * otherwise one YLMusic per row.
     */
    private List<Music> queryMusicByTrackName(final String query) {
        List<Music> result = null;
        if (query != null) {
            Cursor cursor = null;
            String selection = "mTitle like ?  AND mFileUrl not like 'ONLINE:%'";
            String selectionArgs[] = {query};
            cursor = mContext.getContentResolver().query(Constants.CONTENT_MUSIC_URI, null, selection, selectionArgs, null);
            if (cursor != null) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Music m = getMusicCursor(cursor);
                    result.add(m);
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Queries the ylmusic table directly, grouped by mArtist, so each distinct matching artist
     * yields one row. Every row adds an artist entry, but its song is returned only when it is not
     * in the filter.
     */
    private List<YLMusic> queryMusicByArtistName(final String query, final List<CPArtist> mArtistData, final Set<Long> mFilter) {
        List<YLMusic> result = null;
        if (query != null && mArtistData != null) {
            Cursor cursor = null;
            String selection = "mArtist like ?  AND mFileUrl not like 'ONLINE:%'";
            String selectionArgs[] = {query};
            String groupby = "mArtist";


            MusicDatabaseHelper mHelper = MusicDatabaseHelper.getInstance(mContext);
            SQLiteDatabase mDatabase = mHelper.getReadableDatabase();

            cursor = mDatabase.query("ylmusic", null, selection, selectionArgs, groupby, null, null);
            if (cursor != null) {
                result = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    YLMusic m = getMusicCursor(cursor);
                    mArtistData.add(getArtistByMusic(m));

                    // A null filter means no songs are returned at all, though artist entries are
                    // still added.
                    if (mFilter != null && !mFilter.contains(m.ID)) {
                        result.add(m);
                    }
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same as the artist query but grouped by mAlbumTitle, adding one album entry per distinct
     * matching album title.
     */
    private List<YLMusic> queryMusicByAlbumName(final String query, final List<CPAlbum> mAlbumData, final Set<Long> mFilter) {
        List<YLMusic> result = null;
        if (query != null && mAlbumData != null) {
            Cursor cursor = null;
            String selection = "mAlbumTitle like ?  AND mFileUrl not like 'ONLINE:%'";
            String selectionArgs[] = {query};
            String groupby = "mAlbumTitle";

            MusicDatabaseHelper mHelper = MusicDatabaseHelper.getInstance(mContext);
            SQLiteDatabase mDatabase = mHelper.getReadableDatabase();

            cursor = mDatabase.query("ylmusic", null, selection, selectionArgs, groupby, null, null);
            if (cursor != null) {
                result = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    YLMusic m = getMusicCursor(cursor);
                    mAlbumData.add(getAlbumByMusic(m));

                    if (mFilter != null && !mFilter.contains(m.ID)) {
                        result.add(m);
                    }
                }
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sorts the result's items into song, artist and album lists by regex-matching the trimmed
     * query, all stored under the given type key. One item may land in several lists. The maps are
     * left empty when there is no result or no items.
     */
    private SearchResultData filterSearchResult(SearchResult mSearchResult, String type) {
        SearchResultData result = new SearchResultData();
        List<Music> mSong = new ArrayList<>();
        List<Music> mArtist = new ArrayList<>();
        List<Music> mAlbum = new ArrayList<>();
        if (mSearchResult != null) {
            List<Music> data = mSearchResult.getItems();
            if (data != null) {
                for (Music m : data) {
                    if (m != null) {
                        if (matchSong(mSearchResult.mQuery.trim(), m)) {
                            mSong.add(m);
                        }
                        if (matchArtist(mSearchResult.mQuery.trim(), m)) {
                            mArtist.add(m);
                        }
                        if (matchAlbum(mSearchResult.mQuery.trim(), m)) {
                            mAlbum.add(m);
                        }
                    }
                }
                result.mSongData.put(type, mSong);
                result.mArtist.put(type, mArtist);
                result.mAlbum.put(type, mAlbum);
            }
        }
        return result;
    }

    private boolean matchSong(String query, Music m) {
        boolean result = false;
        if (m != null && m.mTitle != null) {
            result = match(m.mTitle, query);
        }
        return result;
    }


    private boolean matchArtist(String query, Music m) {
        boolean result = false;
        if (m != null && m.mArtist != null) {
            result = match(m.mArtist, query);
        }
        return result;
    }

    private boolean matchAlbum(String query, Music m) {
        boolean result = false;
        if (m != null && m.mAlbumTitle != null) {
            result = match(m.mTitle, query);
        }
        return result;
    }


    /**
     * Treats filter as a case-insensitive regex and looks for it anywhere in origin. "ab" matches
     * "Cab". An invalid pattern such as "(" is caught and yields false.
     */
    private static boolean match(CharSequence origin, String filter) {
        boolean result = false;
        Pattern hotPattern = null;
        try {
            hotPattern = Pattern.compile(filter, Pattern.CASE_INSENSITIVE);
            Matcher hotMatcher = hotPattern.matcher(origin);
            if (hotMatcher.find()) {
                result = true;
            }
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Copies the artist fields of a song into a new CPArtist. Returns null for a null song.
     */
    private CPArtist getArtistByMusic(final Music music) {
        CPArtist artist;
        if (music == null) {
            artist = null;
        } else {
            artist = new CPArtist();
            artist.mName = music.mArtist;
            artist.mArtistId = music.mArtistId;
            artist.mCountry = music.mCountry;
            artist.mArea = music.mArea;
            artist.mId = music.mId;
        }
        return artist;
    }

    /**
     * Copies the album fields of a song into a new CPAlbum. Returns null for a null song.
     */
    private CPAlbum getAlbumByMusic(final Music music) {
        CPAlbum album;
        if (music == null) {
            album = null;
        } else {
            album = new CPAlbum();
            album.mAlbumId = music.mAlbumId;
            album.mTitle = music.mAlbumTitle;
            album.mArtist = music.mArtist;
            album.mArtistId = music.mArtistId;
            album.mPublishTime = music.mPublishTime;
            album.mId = music.mId;
        }
        return album;
    }

    /**
     * Builds a YLMusic from the cursor's current row by column name, without moving the cursor.
     * The mOid column is read both as a long and as a string.
     */
    public static YLMusic getMusicCursor(Cursor c) {
        YLMusic m = new YLMusic();
        m.ID = c.getLong(c.getColumnIndex("_id"));
        m.id_online = c.getLong(c.getColumnIndex("mOid"));
        m.mId = c.getString(c.getColumnIndex("mOid"));
        m.mLrcLink = c.getString(c.getColumnIndex("mLricLink"));
        m.mPicHuge = c.getString(c.getColumnIndex("mPicHuge"));
        m.mPicPremium = c.getString(c.getColumnIndex("mPicPremium"));
        m.mPicPremium = c.getString(c.getColumnIndex("mPicPremium"));
        m.mPicSmall = c.getString(c.getColumnIndex("mPicSmall"));

        m.mUid = c.getString(c.getColumnIndex("mUid"));
        m.mTitle = c.getString(c.getColumnIndex("mTitle"));
        m.mArtist = c.getString(c.getColumnIndex("mArtist"));
        m.mArtistId = c.getString(c.getColumnIndex("mArtistId"));
        m.mAlbumId = c.getString(c.getColumnIndex("mAlbumId"));
        m.mAlbumNo = c.getString(c.getColumnIndex("mAlbumNo"));
        m.mAlbumTitle = c.getString(c.getColumnIndex("mAlbumTitle"));
        m.mLanguage = c.getString(c.getColumnIndex("mLanguage"));

        m.mCountry = c.getString(c.getColumnIndex("mCountry"));
        m.mCompose = c.getString(c.getColumnIndex("mCompose"));
        m.mPublishTime = c.getString(c.getColumnIndex("mPublishTime"));
        m.mFileDuration = c.getString(c.getColumnIndex("mFileDuration"));
        m.mCopyType = c.getString(c.getColumnIndex("mCopyType"));
        m.mLyricist = c.getString(c.getColumnIndex("mLyricist"));
        m.bitrate = c.getString(c.getColumnIndex("bitrate"));
        m.mMineType = c.getString(c.getColumnIndex("mMineType"));
        m.mFileUrl = c.getString(c.getColumnIndex("mFileUrl"));
        m.mFileSize = c.getLong(c.getColumnIndex("mFileSize"));
        return m;
    }

    private String getDatabaseMatcher(final String query) {
        String mDatabaseMatchString = query;
        if (!TextUtils.isEmpty(query)) {
            try {
                StringBuilder sb = new StringBuilder();
                // The letter alternative repeats a single-letter group, but group() still returns
                // the whole run of letters.
                String s = "(\\d+)|([A-Za-z])+|[\\u4e00-\\u9fa5]|[\\p{P}\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd]";
                Pattern pattern = Pattern.compile(s); // 数字和英文 中文都子
                Matcher ma = pattern.matcher(query);
                while (ma.find()) {
                    sb.append("%");
                    sb.append(ma.group());
                }
                sb.append("%");
                CoolLog.d(TAG, "get query:" + sb);
                mDatabaseMatchString = sb.toString();
            } catch (Exception e) {
                CoolLog.e(TAG, e.toString());
            }
        }
        return mDatabaseMatchString;
    }

    /**
     * Collects the _id values of the YLMusic entries. Returns null for a null or empty list, which
     * the local search replaces with an empty set.
     */
    private Set<Long> getSongIDList(final List<Music> list) {
        Set<Long> result = null;
        if (list != null && list.size() != 0) {
            result = new HashSet<Long>();
            YLMusic obj;
            for (Music m : list) {
                if (m instanceof YLMusic) {
                    obj = (YLMusic) m;
                    result.add(obj.ID);
                }
            }
        }
        return result;
    }
}
