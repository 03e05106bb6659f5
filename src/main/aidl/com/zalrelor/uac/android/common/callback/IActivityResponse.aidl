package com.zalrelor.uac.android.common.callback;

import android.os.Bundle;

// How a uac screen hands its outcome back to the caller that started it.
interface IActivityResponse {
    void onResult(in Bundle value);
    void onError(int error, String message);
    void onCancel();
}
