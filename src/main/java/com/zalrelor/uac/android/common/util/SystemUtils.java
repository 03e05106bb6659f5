/*
 * Reads the device identifiers that BasicWsApi puts on its requests: the ANDROID_ID secure setting
 * and Build.MODEL.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class SystemUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
