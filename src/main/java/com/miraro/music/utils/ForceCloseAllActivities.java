/*
 * Process-wide singleton that tracks open activities so the app can exit at once. Activities
 * register with add and unregister with remove. finishAll and finishAllImmediate clear a stored
 * boolean setting, finish every registered activity, empty the list, pause playback if the service
 * is playing, and kill the process. The two differ only in when the kill happens.
 */
package com.miraro.music.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.service.MediaPlaybackService;

import java.util.ArrayList;
import java.util.List;

public class ForceCloseAllActivities {
    private static ForceCloseAllActivities mForceCloseAllActivities;
    private List<Activity> activityList;

    private ForceCloseAllActivities() {
        activityList = new ArrayList<Activity>();
    }

    /**
     * Created lazily on the first call; synchronized so concurrent first calls share one instance.
     */
    public static synchronized ForceCloseAllActivities getInstance() {
        if (mForceCloseAllActivities == null) {
            mForceCloseAllActivities = new ForceCloseAllActivities();
        }
        return mForceCloseAllActivities;
    }

    public void add(Activity activity) {
        if (activityList != null)
            activityList.add(activity);
    }

    public void remove(Activity activity) {
        if (activityList.contains(activity))
            activityList.remove(activity);
    }

    public void clear() {
        if (activityList != null && !activityList.isEmpty())
            activityList.clear();
    }

    private void doStopBeforeExit() {
        MediaPlaybackService mService = MediaPlaybackService.getInstance();
        if (null != mService && mService.isPlaying()) {
            // if mService != null and still playing, pause it while exit app.
            Log.d("ForceCloseAllActivities", "mService != null && mService.isPlaying()");
            mService.pause();
        } else {
            Log.d("ForceCloseAllActivities", "mService == null || !mService.isPlaying()");
        }
    }

    // finish all activity
    public void finishAll(Context context) {
        if (null != context) {
            DatabaseUtils.setBooleanSetting(context, 9, false);
        } else {
            Log.d("ForceCloseAllActivities", "context == null");
        }
        try {
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            clear();
            doStopBeforeExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
    }

    // finish all exit activity immediate
    public void finishAllImmediate(Context context) {
        if (null != context) {
            DatabaseUtils.setBooleanSetting(context, 9, false);
        } else {
            Log.d("ForceCloseAllActivities", "context == null");
        }
        try {
            for (Activity activity : activityList) {
                if (activity != null) {
                    activity.finish();
                }
            }
            clear();
            doStopBeforeExit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
