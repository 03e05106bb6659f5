/*
 * Stand-in for the Umeng update SDK: the callback of an update check.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    /** status is one of UpdateStatus; response is null unless status is Yes. */
    void onUpdateReturned(int status, UpdateResponse response);
}
