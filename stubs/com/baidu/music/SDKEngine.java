// Stand-in for the online music SDK: the engine the app registers its client with.
package com.baidu.music;

import android.content.Context;

public class SDKEngine {

    private static final SDKEngine sInstance = new SDKEngine();

    public static SDKEngine getInstance() {
        return sInstance;
    }

    /**
     * Registers the app's client. There is no server to check it against, so every client is
     * accepted and the token callbacks never fire.
     */
    public void init(Context context, String clientId, String clientSecret, String scope, SDKInterface callback) {
    }
}
