package com.miraro.music.utils;

import android.content.Context;
import android.widget.Toast;

import com.miraro.music.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics and update wrapper over the outside analytics/update service. Events are
 * only handed on once IsOpenStatistic has turned statistics on.
 */
public class StatisticUtils {
    private static final String TAG = LogHelper.__FILE__();

    /** Labels of the ten artist categories, in the order of R.array.menu_array_artist. */
    public static final String[] array_artist = { "Chinese male", "Chinese female", "Chinese group",
            "Western male", "Western female", "Western group", "Japanese and Korean male",
            "Japanese and Korean female", "Japanese and Korean group", "Other" };

    /** True while the user asked for the update check himself (the settings screen). */
    public static boolean mIsManual = false;

    private static boolean mIsOpen = false;
    private static UpdateResponse mUpdateResponse;
    private static UmengUpdateListener mUserListener;

    public static boolean isBuildWithStatisticModule() {
        return true;
    }

    public static boolean isBuildWithUpdateModule() {
        return true;
    }

    /** Turns statistics on for this run. */
    public static void IsOpenStatistic(Context context) {
        mIsOpen = true;
    }

    public static void setChannel(String channel) {
        AnalyticsConfig.setChannel(channel);
    }

    public static void enableEncrypt(boolean enable) {
        AnalyticsConfig.enableEncrypt(enable);
    }

    public static void StatisticCount(Context context, String eventId, boolean isOnline) {
        StatisticCount(context, eventId, null, isOnline);
    }

    /**
     * Counts one event; the label tells cases of one event apart and isOnline marks events of the
     * online and discovery parts.
     */
    public static void StatisticCount(Context context, String eventId, String label, boolean isOnline) {
        StatisticCount(context, eventId, "label", label, isOnline);
    }

    /** Counts one event with an attribute key = value (no attribute when value is null). */
    public static void StatisticCount(Context context, String eventId, String key, String value, boolean isOnline) {
        if (!mIsOpen) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        if (value != null) {
            map.put(key, value);
        }
        map.put("online", String.valueOf(isOnline));
        MobclickAgent.onEvent(context, eventId, map);
    }

    /** Reports a value (a count or a time) for an event, e.g. the plays since the last start. */
    public static void StatisticonEventValue(Context context, String eventId, String label, int value) {
        if (!mIsOpen) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("label", label);
        MobclickAgent.onEventValue(context, eventId, map, value);
    }

    public static void StatisticOnResume(Context context) {
        if (mIsOpen) {
            MobclickAgent.onResume(context);
        }
    }

    public static void StatisticOnPause(Context context) {
        if (mIsOpen) {
            MobclickAgent.onPause(context);
        }
    }

    /**
     * Sets up the update check. checkType 1 is a manual check, -1 an automatic one; listener (may
     * be null) also hears each check's result.
     */
    public static void updateInit(Context context, boolean updateOnlyWifi, boolean autoPopup,
            boolean deltaUpdate, int checkType, UmengUpdateListener listener) {
        mIsManual = checkType == 1;
        mUserListener = listener;
        UmengUpdateAgent.setUpdateOnlyWifi(updateOnlyWifi);
        UmengUpdateAgent.setUpdateAutoPopup(autoPopup);
        UmengUpdateAgent.setDeltaUpdate(deltaUpdate);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            public void onUpdateReturned(int status, UpdateResponse response) {
                CoolLog.d(TAG, "update check status:" + status);
                mUpdateResponse = status == UpdateStatus.Yes ? response : null;
                if (mUserListener != null) {
                    mUserListener.onUpdateReturned(status, response);
                }
            }
        });
    }

    /** Asks the update service whether a newer version exists. */
    public static boolean updateCheck(Context context) {
        mUpdateResponse = null;
        UmengUpdateAgent.update(context);
        return mUpdateResponse != null;
    }

    /**
     * Offers the newer version found by updateCheck; a manual check with nothing newer says the
     * app is up to date.
     */
    public static void update(Context context, boolean isManual) {
        if (mUpdateResponse != null) {
            UmengUpdateAgent.showUpdateDialog(context, mUpdateResponse);
        } else if (isManual) {
            Toast.makeText(context, R.string.mmmusic_update_already_latest, Toast.LENGTH_SHORT).show();
        }
        mIsManual = false;
    }
}
