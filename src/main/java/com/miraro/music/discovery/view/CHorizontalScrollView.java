/*
 * A horizontal scroller, with its scroll bar hidden, that stops the enclosing view from taking
 * over a touch gesture once the finger has moved clearly sideways, and hands it back when the
 * motion is mostly vertical. dispatchTouchEvent sets the parent's disallow-intercept flag as the
 * gesture goes and clears it at the end, then always lets the normal scrolling run.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class CHorizontalScrollView extends HorizontalScrollView{

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	
	public CHorizontalScrollView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    final ViewConfiguration configuration = ViewConfiguration.get(getContext());
	    // Sideways movement must pass this platform threshold before the code judges direction, so
	    // small jitters do not lock the parent out.
	    mTouchSlop = configuration.getScaledTouchSlop();
	    this.setHorizontalScrollBarEnabled(false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e){

		float x = e.getX(), y = e.getY();
		
		switch(e.getAction()){
			case MotionEvent.ACTION_DOWN: 
				// Each new gesture starts with the parent allowed to intercept, so a flag left
				// from the last gesture does not carry over.
				getParent().requestDisallowInterceptTouchEvent(false);
				mDownX = x;
				mDownY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				
				//判断x轴的移动距离是否>mTouchSlop
				float xdistance = Math.abs(x - mDownX);
				
				if(xdistance > mTouchSlop){
					xdistance = (int) Math.abs(x - mDownX);
					float ydistance = (int) Math.abs(y - mDownY);
				
					// Example: dx 30 and dy 10 keeps the gesture here; dx 30 and dy 40 lets the
					// parent scroll vertically.
					if(xdistance > ydistance){
						//在x轴移动的距离大于y轴，表示为不上下滑动，则不让父类拦截
						getParent().requestDisallowInterceptTouchEvent(true);
					}else {
						getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released on lift or cancel so the parent can intercept the next gesture.
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
		}
		
		return super.dispatchTouchEvent(e);
	}

}
