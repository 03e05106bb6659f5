/*
 * Callbacks the big and small floating views fire when the finger lifts.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.view.MotionEvent;

public interface OnFloatWindowTouchEvent {

    void onTouchEventBig(MotionEvent me);

    void onTouchEventSmall(MotionEvent me);
}
