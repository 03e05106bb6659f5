package com.zalrelor.uac.android.common.util;

import android.content.Context;

/**
 * The application context the SDK's helpers read resources and settings from; Zalrelor2.init sets it.
 */
public class ContextUtils {

    private static Context context = null;

    public static void setContext(Context c) {
        context = c;
    }

    public static Context getContext() {
        return context;
    }
}
