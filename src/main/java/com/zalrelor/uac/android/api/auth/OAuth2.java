/*
 * Callbacks of one account call; OAuth2Future calls one of them at most once.
 */
package com.zalrelor.uac.android.api.auth;

import com.zalrelor.uac.android.api.ErrInfo;

public interface OAuth2 {

    interface OnAuthListener {
        void onDone(Object result);

        void onError(ErrInfo error);

        void onCancel();
    }
}
