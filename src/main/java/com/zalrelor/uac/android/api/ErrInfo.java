/*
 * An error code with its message, set once at construction and handed to listeners on failure.
 */
package com.zalrelor.uac.android.api;

public class ErrInfo {

    private int error;
    private String message;

    public ErrInfo(int error, String message) {
        this.error = error;
        this.message = message;
    }

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
