package com.miraro.music.utils;

import android.util.Log;

/**
 * The app's log, over android.util.Log. The three-string form puts the second string (a method
 * or a sub-tag) before the message.
 */
public class CoolLog {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String func, String msg) {
        Log.d(tag, func + ": " + msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
