// Stand-in for the online music SDK: sign-in. It authorises the app at once and keeps the token for 30 days in the app's preferences.
package com.baidu.music.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class OAuthManager {

    private static final long TOKEN_LIFE_MS = 30L * 24 * 3600 * 1000;

    private final SharedPreferences mPrefs;

    private OAuthManager(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences("music_sdk_oauth", Context.MODE_PRIVATE);
    }

    /** The token lives in the app's preferences, so every instance sees the same one. */
    public static OAuthManager getInstance(Context context) {
        return new OAuthManager(context);
    }

    /** Seconds the token is still valid, or -1 when there is none or it expired. */
    public long validate() {
        long left = mPrefs.getLong("expires", 0) - System.currentTimeMillis();
        return left > 0 ? left / 1000 : -1;
    }

    /** Grants a new token and reports status 0 on the main thread. */
    public void authorize(final OAuthInterface.onAuthorizeFinishListener listener) {
        mPrefs.edit().putLong("expires", System.currentTimeMillis() + TOKEN_LIFE_MS).apply();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAuthorizeFinish(0);
                }
            });
        }
    }
}
