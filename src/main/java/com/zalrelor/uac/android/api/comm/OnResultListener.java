package com.zalrelor.uac.android.api.comm;

import android.os.Bundle;

import com.zalrelor.uac.android.api.ErrInfo;

/**
 * How LocalClient hands back the outcome of an invoked method.
 */
public interface OnResultListener {

    void onResult(Bundle value);

    void onError(ErrInfo error);

    void onCancel();
}
