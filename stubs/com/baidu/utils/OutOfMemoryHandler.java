// Stand-in for the online music SDK: tells the app when decoding ran out of memory.
package com.baidu.utils;

import android.content.Context;
import android.content.Intent;

public class OutOfMemoryHandler {

    public static final String ACTION_OOM_OCCURRED = "com.baidu.travel.OOM_OCCURRED";

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }

    public static void handle() {
        if (sContext != null) {
            sContext.sendBroadcast(new Intent(ACTION_OOM_OCCURRED));
        }
    }
}
