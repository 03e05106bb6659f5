/*
 * Keeps one instance whose handler belongs to the main looper. shortToast posts the toast to that
 * handler, so the toast is created and shown on the UI thread whatever thread calls.
 */
package com.zalrelor.uac.android.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows toasts from any thread (the SDK's callbacks arrive on worker threads).
 */
public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ToastHelper getInstance() {
        return instance;
    }

    public void shortToast(final Context context, final int resId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread; the context stays referenced until then.
                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
