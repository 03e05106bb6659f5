/*
 * Listener type for request outcomes: a reply object or an ErrInfo.
 */
package com.zalrelor.uac.android.api;

public interface Request {

    interface OnResponseListener {
        void onResponse(Object data);

        void onError(ErrInfo error);
    }
}
