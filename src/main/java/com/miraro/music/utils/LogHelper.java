package com.miraro.music.utils;

/**
 * Names of the caller, read from the stack: used as log tags and in log lines.
 */
public class LogHelper {

    /** The calling file's name without ".java" (e.g. "DatabaseUtils"). */
    public static String __FILE__() {
        String file = caller().getFileName();
        if (file == null) {
            return caller().getClassName();
        }
        int dot = file.lastIndexOf('.');
        return dot > 0 ? file.substring(0, dot) : file;
    }

    /** The calling method's name. */
    public static String __FUNC__() {
        return caller().getMethodName();
    }

    /** The frame of whoever called the public method above. */
    private static StackTraceElement caller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // [0] caller(), [1] __FILE__/__FUNC__, [2] their caller
        return stack[Math.min(2, stack.length - 1)];
    }
}
