/*
 * Keeps search history and hot words in the private "search_history" SharedPreferences file and
 * answers network questions for search. History is stored as one string joined with
 * HISTORY_ITEM_SEPERATE under SEARCH_HISTORY_KEY, written by saveHistoryList and read by
 * getHistoryList. Hot words are joined with commas under HOTWORD_RECORD_KEY together with a save
 * time in seconds, which isHotWordRecordValid checks against a one-day window.
 */
package com.miraro.music.discovery.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemDataUtils {
	public static final String LOCAL_TYPE = "local";
    public static final String ONLINE_TYPE = "online";
    public static final String FROM_SEARCH_ID_KEY = "hasnoid";
    public static final String FROM_SEARCH_NO_ID_KEY = "hasnoid";

    /**
     * One day in seconds, 24*60*60 = 86400, compared against times taken as
     * currentTimeMillis()/1000.
     */
    public static final long MAX_OFFSET_HOTARTIST_TIME = 24 * 60 * 60;
    private static final String TAG = LogHelper.__FILE__();
    public static final int MAX_SEEARCH_HISTORY_COUNT = 10;
    public static final int MAX_SEEARCH_SUGGESSTION_COUNT = 50;
    public static final int MAX_SEEARCH_HOHTWORD_COUNT = 10;
    private static final String HISTORY_ITEM_SEPERATE = "90bc22fb788";
    private static final String SEARCH_HISTORY_KEY = "search_setv2";
    private static final String SETTING_FILE = "setting";
    private static final String NETWORK_ONLY_WIFI_KEY = "onlywifi"; 

    public static final int SONG_FILTER = 0;
    public static final int ARTIST_FILTER = 1;
    public static final int ALBUM_FILTER = 2;
    public static final int FILTER_COUNT = 3;
    private static final String SEARCH_HISTORY = "search_history";
    private static final String HOTWORD_RECORD_KEY = "hotword_record";
    private static final String HOTWORD_RECORDTIME_KEY = "hotword_record_time";

    /**
     * Splits the comma-joined record and drops empty pieces, returning null rather than an empty
     * list when nothing usable is stored; the default "" splits into one empty piece and so yields
     * null.
     */
    public static ArrayList<SearchWordsBean> getHotWordRecord(Context context) {
        ArrayList<SearchWordsBean> hotWords = null;
        boolean isValidate = false;
        SharedPreferences setting = context.getSharedPreferences(SEARCH_HISTORY,
                Activity.MODE_PRIVATE);
        if (setting != null) {
            String save_Str = setting.getString(HOTWORD_RECORD_KEY, "");
            String[] hisArrays = save_Str.split(",");
            hotWords = new ArrayList<SearchWordsBean>();
            for (int i = 0; i < hisArrays.length; i++) {
                if (!TextUtils.isEmpty(hisArrays[i])) {
                    SearchWordsBean wb = new SearchWordsBean(hisArrays[i]);
                    hotWords.add(wb);
                    isValidate = true;
                }
            }
            if (!isValidate) {
                hotWords = null;
            }
        }
        return hotWords;
    }

    public static void putHotWordRecord(Context context,
            List<SearchWordsBean> hotWords) {
        // A null or empty list leaves the previous record and its time untouched.
        if (hotWords == null || hotWords.size() == 0) {
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(SEARCH_HISTORY,
                Activity.MODE_PRIVATE);
        if (setting != null) {
            SharedPreferences.Editor editor = setting.edit();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hotWords.size(); i++) {
                sb.append(hotWords.get(i).getKeyWord());
                sb.append(",");
            }
            // Drops the trailing comma, so ["a","b"] is stored as "a,b"; the guard above ensures
            // at least one comma was appended.
            sb.setLength(sb.length() - 1);
            editor.putString(HOTWORD_RECORD_KEY, sb.toString());
            long nowTime = System.currentTimeMillis() / 1000;
            editor.putLong(HOTWORD_RECORDTIME_KEY, nowTime);
            editor.commit();
        }
    }

    public static boolean isHotWordRecordValid(Context context) {
        boolean isValidate = false;
        SharedPreferences setting = context.getSharedPreferences(SEARCH_HISTORY,
                Activity.MODE_PRIVATE);
        if (setting != null) {
            // A missing time reads as 0, far more than a day from now, so a record never saved is
            // invalid; Math.abs also rejects a stored time more than a day ahead.
            long recordTime = setting.getLong(HOTWORD_RECORDTIME_KEY, 0);
            long nowTime = System.currentTimeMillis() / 1000;
            isValidate = Math.abs(recordTime - nowTime) < MAX_OFFSET_HOTARTIST_TIME;
        }
        return isValidate;
    }

    public static void saveHistoryList(Context context,
            List<SearchWordsBean> historyList) {
        // null is ignored, while an empty list clears the stored history.
        if (historyList == null) {
            return;
        }
        if (historyList.size() == 0) {
            clearHostoryList(context);
            return;
        }
        SharedPreferences setting = context.getSharedPreferences(SEARCH_HISTORY,
                Activity.MODE_PRIVATE);
        if (setting != null) {
            SharedPreferences.Editor editor = setting.edit();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < historyList.size(); i++) {
                sb.append(historyList.get(i).getKeyWord());
                sb.append(HISTORY_ITEM_SEPERATE);
            }
            // Removes the separator after the last keyword, so ["a","b"] is stored as "a",
            // separator, "b".
            sb.setLength(sb.length() - HISTORY_ITEM_SEPERATE.length());

            editor.putString(SEARCH_HISTORY_KEY, sb.toString());
            editor.commit();
        }
    }

    public static void clearHostoryList(Context context) {
        SharedPreferences setting = context.getSharedPreferences(SEARCH_HISTORY,
                Activity.MODE_PRIVATE);
        if (setting != null) {
            SharedPreferences.Editor editor = setting.edit();
            // Clears by writing an empty string instead of removing the key; getHistoryList reads
            // that as no history.
            editor.putString(SEARCH_HISTORY_KEY, "");
            editor.commit();
        }
    }

    public static ArrayList<SearchWordsBean> getHistoryList(Context context) {
        ArrayList<SearchWordsBean> historys = null;
        boolean isValidate = false;
        SharedPreferences setting = context.getSharedPreferences(SEARCH_HISTORY,
                Activity.MODE_PRIVATE);
        if (setting != null) {
            String save_Str = setting.getString(SEARCH_HISTORY_KEY, "");
            // Callers must check for null, which is returned both for no stored history and when
            // every split piece is empty.
            if (!TextUtils.isEmpty(save_Str)) {
                String[] hisArrays = save_Str.split(HISTORY_ITEM_SEPERATE);
                historys = new ArrayList<SearchWordsBean>();
                for (int i = 0; i < hisArrays.length; i++) {
                    if (!TextUtils.isEmpty(hisArrays[i])) {
                        SearchWordsBean wb = new SearchWordsBean(hisArrays[i]);
                        historys.add(wb);
                        isValidate = true;
                    }
                }
                if (!isValidate) {
                    historys = null;
                }
            }
        }
        return historys;
    }

    public static boolean canSurfNetwork(Context mContext) {
        // False when the MusicUtils check passes or QueryLogic reports network status 2;
        // hasNetWork builds on this.
        return !(MusicUtils.isChinaMobile(mContext) || QueryLogic
                .getNetworkStatus(mContext) == 2);

    }

    public static boolean hasNetWork(Context mContext) {
        boolean connectionAvailable = false;
        if (canSurfNetwork(mContext)) {
            // Reports a connection only when canSurfNetwork allows it and QueryLogic then reports
            // status 1.
            connectionAvailable = QueryLogic.getNetworkStatus(mContext) == 1;
        }
        return connectionAvailable;
    }


    public static boolean isAllowMobileNetwork(Context context) {
        // Inverts boolean setting 4 from DatabaseUtils, so mobile data is allowed while that
        // setting is false.
        return !DatabaseUtils.getBooleanSetting(context, 4);
    }

    public static boolean isOnlineType(String type) {
        // Exact, case-sensitive match with "online"; null or empty gives false.
        return !TextUtils.isEmpty(type) && type.equals(ONLINE_TYPE);
    }
}
