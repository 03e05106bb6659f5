/*
 * Image view that throws itself up and then drops down and out of view, as two chained animation
 * sets. startAnimation(int) computes the start point, rise offset and fall target, and posts a
 * message to its handler. The handler runs the rise and makes the view visible. When the rise
 * ends, its listener starts the fall from where the rise stopped. isAnimateEnabled() lets callers
 * check whether a new throw may be started.
 */
package com.miraro.music.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class JumpBar extends ImageView {
	
	/**
	 * All positions are pixel deltas from the view's laid-out position. They are filled by
	 * startAnimation(int) and read by both phases: posX/posY is the start, upX/upY the rise
	 * offset, downX/downY the fall target.
	 */
	private float downX;
	private float downY;
	private float upX;
	private float upY;
    private float posX;
    private float posY;
    /**
     * Durations in milliseconds, set in init(): the rise takes upTime (100) and the fall takes
     * downTime (300).
     */
    private long upTime;
    private long downTime;
    
    private final int STARTANIMATION = 0;
    int windowX;
    int windowY;
    
    /**
     * Runs the rise on the looper of the thread that built the view, after startAnimation(int) has
     * stored every position it reads.
     */
    private Handler mHandler = new Handler() {
    	
    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if (msg.what == STARTANIMATION) {
    			// isUp is true, so upX and upY are passed as offsets from the start rather than as
    			// end points.
    			loadAnimation(posX, upX, posY, upY, true);
    			setVisibility(View.VISIBLE);
    		}
    	};
	};
	
	public JumpBar(Context context) {
		super(context);
		init();
	}

	public JumpBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void init() {
		upTime = 100;
		downTime = 300;
	}
	/**
	 * 开始小球动画
	 * @param inY
	 */
	public void startAnimation(int inY) {
		// Example with a 1080 px wide window, a 60 px view and inY 300: posX = 540 - 30 = 510, upX
		// = -108, upY = -216. The rise goes from (510,300) to (402,84).
		posX = getWindowX() / 2 - getWidth() / 2;
		posY = inY ;
		upX = 0 - getWindowX() / 10;
		upY = upX * 2;
		downX = 0;
		downY = getWindowY();
		mHandler.sendEmptyMessage(STARTANIMATION);
		// Cleared at once so isAnimateEnabled() is false even before the handler has started the
		// rise.
		isCanAnimatedAgain = false;
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
	}
	//上抛动画结束后开始下落动画
	private Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			isCanAnimatedAgain = false;
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// The fall starts where the rise ended and ends at x 0 and the window bottom. A
			// negative start y is clamped to 0 inside loadAnimation.
			loadAnimation(posX + upX, downX, posY + upY, downY, false);
			// Set true as the fall begins, not when it ends, so a new throw is allowed while the
			// ball is still falling.
			isCanAnimatedAgain = true;
		}
	};
	/**
	 * 加载小球动画
	 * 
	 * @param inx 动画起点x
	 * @param inxx 向上时为x偏移量，否则为动画终点x
	 * @param iny 动画起点y
	 * @param inyy 向上时为y偏移量，否则为动画终点y
	 * @param isUp 判断是向上还是向下抛小球，true为向上
	 */
	public void loadAnimation(float inx, float inxx, float iny, float inyy,
			boolean isUp) {
		float posX = inx;
		float posY = iny;
		// Keeps the start no higher than the view's laid-out top; the rise end is clamped the same
		// way below.
		if (posY < 0) {
			posY = 0;
		}
		// With false, each child keeps its own interpolator, so x moves linearly while y eases,
		// which bends the path into a curve.
		AnimationSet mAnimation = new AnimationSet(false);
		float upTx = 0f;
		float upTy = 0f;
		float upTxx = inxx;
		float upTyy = inyy;
		// 计算动画终点
		if (isUp) {
			upTx = posX + inxx;
			upTy = posY + inyy;
			if (upTy < 0) {
				upTy = 0;
			}
		} else {
			upTx = upTxx;
			upTy = upTyy;
		}
		// 为小球设置一个X轴上移动的动画组建
		TranslateAnimation mTranslateAnimationX = new TranslateAnimation(posX,
				upTx, 0, 0);
		mTranslateAnimationX.setRepeatCount(0);
		mTranslateAnimationX.setInterpolator(new LinearInterpolator());
		// 为小球设置一个Y轴上移动的动画组件
		TranslateAnimation mTranslateAnimationY = new TranslateAnimation(0, 0,
				posY, upTy);
		// Y slows while rising and speeds up while falling.
		if (isUp) {
			mTranslateAnimationY.setInterpolator(new DecelerateInterpolator());
		} else {
			mTranslateAnimationY.setInterpolator(new AccelerateInterpolator());
		}
		mTranslateAnimationY.setRepeatCount(0);
		//绑定旋转动画
		RotateAnimation rotate = new RotateAnimation(0f, 360f * 5,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.addAnimation(rotate);
		mAnimation.addAnimation(mTranslateAnimationX);
		mAnimation.addAnimation(mTranslateAnimationY);
		// Only the rise gets the listener, so only its end chains the fall. The fall uses
		// fillAfter, so the view stays at its landing spot.
		if (isUp) {
			mAnimation.setDuration(upTime);
			mAnimation.setAnimationListener(mAnimationListener);
		} else {
			mAnimation.setDuration(downTime);
			mAnimation.setFillAfter(true);
		}
		// 开始动画
		startAnimation(mAnimation);
	}

	private boolean isCanAnimatedAgain = true;
	
	public boolean isAnimateEnabled() {
		return isCanAnimatedAgain;
	}
	
	int getWindowX() {
		// 0 marks the size as not yet measured. If the visible frame also reports 0, it is queried
		// again on the next call.
		if (windowX == 0) {
			Rect windowRect = new Rect();
			getWindowVisibleDisplayFrame(windowRect);
			windowX  = windowRect.right;
		}
		return windowX;
	}
	int getWindowY() {
		if (windowY == 0) {
			Rect windowRect = new Rect();
			getWindowVisibleDisplayFrame(windowRect);
			windowY  = windowRect.bottom;
		}
		return windowY;
	}
}
