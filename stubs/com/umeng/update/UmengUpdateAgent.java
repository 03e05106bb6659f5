/*
 * Stand-in for the Umeng update SDK: a check always answers "no update" (UpdateStatus.No),
 * straight away on the calling thread. Nothing is downloaded; the settings are ignored.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    /** Checks for a new version; the listener hears UpdateStatus.No. */
    public static void update(Context context) {
        if (sListener != null) {
            sListener.onUpdateReturned(UpdateStatus.No, null);
        }
    }

    /** Shows the new version's dialog; with no new version there is nothing to show. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
