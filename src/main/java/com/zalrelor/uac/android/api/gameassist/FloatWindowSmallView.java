/*
 * A square floating button whose position lives in the WindowManager.LayoutParams given to
 * setParams. Those params must be set before hideHalf, or before a tap while the button is half
 * hidden. Both of those change params.x and apply it with updateViewLayout. lastClickTime is
 * public and is only written here.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrelor.uac.android.api.comm.L10NString;

/**
 * The small floating button. A tap goes to the listener; hideHalf moves it half past the nearer
 * screen edge, and the next tap brings it back.
 */
public class FloatWindowSmallView extends TextView {

    public int viewWidth;
    public int viewHeight;
    public long lastClickTime = System.currentTimeMillis();
    public boolean isHalf = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams params;
    private OnFloatWindowTouchEvent listener;

    public FloatWindowSmallView(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // A 48 dp square; at density 3.0 that is 144 pixels per side.
        viewWidth = viewHeight = (int) (48 * context.getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xcc3f51b5);
        setText(L10NString.getInstance().getString("uac_float_small"));
    }

    public void setParams(WindowManager.LayoutParams params) {
        this.params = params;
    }

    public void setOnTouchEventSmall(OnFloatWindowTouchEvent listener) {
        this.listener = listener;
    }

    public void hideHalf() {
        // Snaps by the view's centre. With screenWidth 1080 and viewWidth 144, x 300 gives centre
        // 372 < 540, so x becomes -72; x 800 gives centre 872, so x becomes 1008.
        params.x = params.x + viewWidth / 2 < GameAssistContant.screenWidth / 2
                ? -viewWidth / 2 : GameAssistContant.screenWidth - viewWidth / 2;
        windowManager.updateViewLayout(this, params);
        isHalf = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastClickTime = System.currentTimeMillis();
            if (isHalf) {
                // Restores the x stored under LAST_LOCATION_X, or screenWidth when none is stored;
                // this class never writes that key.
                params.x = PreferenceUtil.getInstance().getInt("LAST_LOCATION_X", GameAssistContant.screenWidth);
                windowManager.updateViewLayout(this, params);
                isHalf = false;
            }
            if (listener != null) {
                listener.onTouchEventSmall(event);
            }
        }
        // Returns true for every action, so ACTION_UP is delivered after the down event.
        return true;
    }
}
