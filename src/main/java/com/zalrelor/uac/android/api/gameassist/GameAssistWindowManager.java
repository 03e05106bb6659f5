/*
 * Shows and hides two floating overlay windows drawn over other apps through the system
 * WindowManager: a small view and a larger panel. Touching the small view opens the big panel
 * through onTouchEventSmall, and touching the panel removes it through onTouchEventBig. The small
 * window's position comes from the saved LAST_LOCATION_X/Y preferences, and the big window is
 * placed relative to that position and the small view's size. PreferenceUtil must be initialised
 * before any window is created. The constructor stores the screen size in static GameAssistContant
 * fields that the placement code reads.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.zalrelor.uac.android.api.auth.CoolOAuth2;
import com.zalrelor.uac.android.common.util.LOG;

public class GameAssistWindowManager implements OnFloatWindowTouchEvent{
	private static final String TAG = "GameAssistWindowManager";
	CoolOAuth2 mCoolOAuth2;
	String appId;
	String appKey;
	private Context mContext;
	private WindowManager mWindowManager;
	private FloatWindowBigView mFloatWindowBigView;
	private FloatWindowSmallView mFloatWindowSmallView;
	private android.view.WindowManager.LayoutParams smallWindowParams;
	private android.view.WindowManager.LayoutParams bigWindowParams;

	public GameAssistWindowManager(Context context, CoolOAuth2 mCoolOAuth2, String appId, String appKey) {
		mContext = context;
		this.appId = appId;
		this.appKey = appKey;
		this.mCoolOAuth2 = mCoolOAuth2;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		// The screen size is read once, when this object is built, and kept in static fields
		// shared by every instance.
		GameAssistContant.screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		GameAssistContant.screenHeight = mWindowManager.getDefaultDisplay().getHeight();
	}
	
	public void createSmallWindow(){
		// The null check keeps at most one small view attached, so repeated calls do nothing.
		if (mFloatWindowSmallView == null) {
			LOG.i(TAG, "create Small float Window start...");
			mFloatWindowSmallView = new FloatWindowSmallView(mContext);
			// Params are built after the view exists because their width and height come from the
			// view's viewWidth and viewHeight.
			setSmallWindowParams();
			mFloatWindowSmallView.setParams(smallWindowParams);
			mWindowManager.addView(mFloatWindowSmallView, smallWindowParams);
			mFloatWindowSmallView.setOnTouchEventSmall(this);
			LOG.i(TAG, "create Small float Window end...");
		}
	}
	
	public void removeSmallWindow(){
		if (mFloatWindowSmallView != null) {
			LOG.i(TAG, "remove Small float Window...");
			mWindowManager.removeView(mFloatWindowSmallView);
			mFloatWindowSmallView = null;
			// Dropping the params makes the next createSmallWindow rebuild them from the saved
			// location.
			smallWindowParams = null;
		}
	}
	
	public void createBigWindow() {
		if (mFloatWindowBigView == null) {
			LOG.i(TAG, "create Big float Window...");
			mFloatWindowBigView = new FloatWindowBigView(mContext, mCoolOAuth2, this.appId, this.appKey);
			// Placement reads mFloatWindowSmallView, and in the side-by-side case
			// smallWindowParams, so the small window must already be shown.
			setBigWindowParams();
			mWindowManager.addView(mFloatWindowBigView, bigWindowParams);
			mFloatWindowBigView.invalidate();
			mFloatWindowBigView.setOnTouchEventBig(this);
		}
	}

	// Places the big window next to the small one, depending on where the small window sits on screen
	private void setBigWindowParams() {
		// Type, flags and size are set only when a new params object is made, but the position
		// below is recomputed on every call.
		if (bigWindowParams == null) {
			bigWindowParams = new android.view.WindowManager.LayoutParams();
			bigWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			bigWindowParams.format = PixelFormat.RGBA_8888;
			bigWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			bigWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			bigWindowParams.width = mFloatWindowBigView.viewWidth;
			bigWindowParams.height = mFloatWindowBigView.viewHeight;
		}
		
		// When nothing is saved yet, the small window is taken to sit at the right edge at half
		// the screen height.
		int marginX = PreferenceUtil.getInstance().getInt("LAST_LOCATION_X", GameAssistContant.screenWidth);
		int marginY = PreferenceUtil.getInstance().getInt("LAST_LOCATION_Y", GameAssistContant.screenHeight / 2);
		// This branch runs when the panel fits neither right of the small view nor left of
		// marginX, so it is stacked vertically instead. Example: screen 1080, small 100 at x=900,
		// panel 1000: right space 80 and left space 900 are both at most 1000.
		if ((GameAssistContant.screenWidth - marginX - mFloatWindowSmallView.viewWidth <= bigWindowParams.width)
				&& marginX <= bigWindowParams.width) {
			// If the small view's vertical centre is in the upper half, the panel goes below it,
			// otherwise above it.
			if (mFloatWindowSmallView.viewHeight / 2 + marginY < GameAssistContant.screenHeight / 2) {
				// If the small view's centre is in the left half, left edges are aligned,
				// otherwise right edges are. In the example, 1080-900-50=130 is not above 540, so
				// x = 900-1000+100 = 0.
				if (GameAssistContant.screenWidth - marginX - mFloatWindowSmallView.viewWidth / 2 > GameAssistContant.screenWidth / 2) {
					bigWindowParams.x = marginX;
				}else {
					bigWindowParams.x = marginX - mFloatWindowBigView.viewWidth + mFloatWindowSmallView.viewWidth;
				}
				bigWindowParams.y = marginY + mFloatWindowSmallView.viewHeight;
			} else {
				if (GameAssistContant.screenWidth - marginX - mFloatWindowSmallView.viewWidth / 2 > GameAssistContant.screenWidth / 2) {
					bigWindowParams.x = marginX;
				}else {
					bigWindowParams.x = marginX - mFloatWindowBigView.viewWidth + mFloatWindowSmallView.viewWidth;
				}
				bigWindowParams.y = marginY - mFloatWindowBigView.viewHeight;
			}
		} else {
			// The panel goes to the right of the small view when the space from marginX to the
			// right edge is wider than the panel.
			if (GameAssistContant.screenWidth - marginX > bigWindowParams.width) {
				bigWindowParams.x = marginX + mFloatWindowSmallView.viewWidth;
				// The x clamp only takes effect when the saved marginX is negative.
				if (bigWindowParams.x < mFloatWindowSmallView.viewWidth) {
					bigWindowParams.x = mFloatWindowSmallView.viewWidth;
				}
			} else {
				// marginX is first pulled in so that the small view lies on screen. Example:
				// screen 1080, small 100, default marginX 1080, panel 600 gives marginX 980 and x
				// = 380.
				if (marginX > GameAssistContant.screenWidth - mFloatWindowSmallView.viewWidth ) {
					marginX = GameAssistContant.screenWidth - mFloatWindowSmallView.viewWidth ;
				}
				bigWindowParams.x = marginX - mFloatWindowBigView.viewWidth;
			}
			// The panel is centred vertically on the small view's centre.
			bigWindowParams.y = marginY + smallWindowParams.height / 2 - bigWindowParams.height/ 2;
		}
		LOG.i(TAG, "Big float Window. X: " + bigWindowParams.x);
		LOG.i(TAG, "Big float Window. Y: " + bigWindowParams.y);
	}
	
	private void setSmallWindowParams(){
		if (smallWindowParams == null) {
			smallWindowParams = new android.view.WindowManager.LayoutParams();
			smallWindowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
			smallWindowParams.format = PixelFormat.RGBA_8888;
			smallWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
			smallWindowParams.width = mFloatWindowSmallView.viewWidth;
			smallWindowParams.height = mFloatWindowSmallView.viewHeight;
			// The position is restored from the last saved location, with the same defaults as the
			// big-window placement.
			smallWindowParams.x = PreferenceUtil.getInstance().getInt("LAST_LOCATION_X", GameAssistContant.screenWidth);
			smallWindowParams.y = PreferenceUtil.getInstance().getInt("LAST_LOCATION_Y", GameAssistContant.screenHeight / 2);
		}
	}
	
	public void removeBigWindow(){
		if (mFloatWindowBigView != null) {
			LOG.i(TAG, "remove Big float Window...");
			mWindowManager.removeView(mFloatWindowBigView);
			mFloatWindowBigView = null;
			bigWindowParams = null;
		}
	}
	
	public boolean isWindowShowing() {
		return mFloatWindowSmallView != null || mFloatWindowBigView != null;
	}
	
	public boolean isBigWindowShowing() {
		return mFloatWindowBigView != null;
	}
	
	// Hides half of the small window when it has not been clicked for two seconds
	public void updateSmallWindow() {
		long now = System.currentTimeMillis();
		// Collapsing is skipped while the panel is open, and the isHalf check keeps hideHalf from
		// being called again on an already collapsed view.
		if (mFloatWindowSmallView != null
				&& now - mFloatWindowSmallView.lastClickTime >= 2000L 
				&& !isBigWindowShowing()
				&& !mFloatWindowSmallView.isHalf) {
			mFloatWindowSmallView.hideHalf();
		}
	}

	@Override
	public void onTouchEventBig(MotionEvent me) {
		// Any touch event delivered by the big view closes it.
		removeBigWindow();
	}

	@Override
	public void onTouchEventSmall(MotionEvent me) {
		// Opening is a no-op if the panel is already shown, because of the guard in
		// createBigWindow.
		createBigWindow();
	}
}
