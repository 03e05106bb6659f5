/*
 * A text view sized from the display density. When the finger lifts, it opens the user centre
 * through CoolOAuth2.showUserInfo and then notifies the registered listener.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.TextView;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.api.comm.L10NString;

/**
 * The big floating panel: a tap opens the user centre and closes the panel.
 */
public class FloatWindowBigView extends TextView {

    public int viewWidth;
    public int viewHeight;

    private CoolOAuth2 coolOAuth2;
    private OnFloatWindowTouchEvent listener;

    public FloatWindowBigView(Context context, CoolOAuth2 coolOAuth2, String appId, String appKey) {
        super(context);
        this.coolOAuth2 = coolOAuth2;
        float density = context.getResources().getDisplayMetrics().density;
        // 200 by 48 density-independent pixels; at density 2.0 that is 400 by 96 pixels.
        viewWidth = (int) (200 * density);
        viewHeight = (int) (48 * density);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xee303f9f);
        setText(L10NString.getInstance().getString("uac_float_big"));
    }

    public void setOnTouchEventBig(OnFloatWindowTouchEvent listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            coolOAuth2.showUserInfo(getContext(), null, null);
            if (listener != null) {
                listener.onTouchEventBig(event);
            }
        }
        // Returns true for every action, so the view keeps receiving the gesture through to
        // ACTION_UP.
        return true;
    }
}
