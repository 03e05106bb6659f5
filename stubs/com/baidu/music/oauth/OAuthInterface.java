// Stand-in for the online music SDK: sign-in callbacks.
package com.baidu.music.oauth;

public interface OAuthInterface {

    interface onAuthorizeFinishListener {
        /** status 0 is success. */
        void onAuthorizeFinish(int status);
    }
}
