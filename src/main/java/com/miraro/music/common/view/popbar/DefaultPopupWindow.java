/*
 * Wraps a menu bar view in a PopupWindow shown at the bottom centre of the anchor's window. build
 * looks up the title bar and root inside the content view. The add methods delegate to that bar
 * and then resize the window from its item count, so they should run before showMenu. showMenu
 * stores the object and position that button clicks will receive, then shows the window with an
 * animation.
 */
package com.miraro.music.common.view.popbar;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.miraro.music.R;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;

public class DefaultPopupWindow extends PopupWindow {
	
	private static final String TAG = LogHelper.__FILE__();
	
	private DefaultTitleBar mDefaultTitleBar;
	private Context mCtx;
	private ViewGroup mRootView;
	
	private static final int MSG_DISMISS_POPWINDOW = 1001;
	/**
	 * Bound to the creating thread's looper. On MSG_DISMISS_POPWINDOW it calls PopupWindow's
	 * dismiss directly, skipping this class's override.
	 */
	private Handler mHandler = new Handler() {  
		 public void handleMessage(Message msg) {     
		        switch (msg.what) {
		            case MSG_DISMISS_POPWINDOW:
		            	CoolLog.d(TAG, "Enter dismiss MSG_DISMISS_POPWINDOW...");
		            	DefaultPopupWindow.super.dismiss();
		            	break;    
		       }
		   	super.handleMessage(msg);
		};
	};
	
	/**
	 * Only logs the clicked position.
	 */
	DefaultMenuCallback callback = new DefaultMenuCallback() {
		
		@Override
		public void iCMenuItemClick(View v, Object object, int pos) {
			
			CoolLog.d(TAG, "enter iCMenuItemClick,pos:" + pos);
		}
	};

	public DefaultPopupWindow(Context context, View view) {
		
		// Starts at full width and 120dp high, one row of buttons; focus is turned on below.
		super(view, ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dip2px(context, 120), false);
		
        mCtx = context;
		
		setOutsideTouchable(true);
		// With outside touches enabled, the non-null background lets a touch outside the window
		// dismiss it.
		setBackgroundDrawable(mCtx.getResources().getDrawable(R.color.mmmusic_base_text_color));
		setFocusable(true);
		build(view);
	}

	void build(View view) {
		mDefaultTitleBar = (DefaultTitleBar) view.findViewById(R.id.default_title_bar);
		mRootView = (ViewGroup) view.findViewById(R.id.default_popup);
	}
	
	public void addCenterImageWithTitle(int imageNormalResid, int imagePressedResid, int textResid,
			DefaultMenuCallback callback) {
		mDefaultTitleBar.addCenterImageWithTitle(imageNormalResid, imagePressedResid, textResid, callback);
		// Five to seven items need two 120dp rows, so the height becomes 240dp.
		if (mDefaultTitleBar.getItemCount() > 4 && mDefaultTitleBar.getItemCount() < 8) {
			super.setHeight(ScreenUtils.dip2px(mCtx, 240));
		}
	}
	
	public void addSeekBar() {
		addSeekBar(null);
	}
	
	/**
	 * 添加音量条，并可设置按键监听
	 */
	public void addSeekBar(View.OnKeyListener listener) {
		mDefaultTitleBar.addSeekBar();
		// Adds room for the 80dp volume row: 120 + 80 = 200dp with one button row, and 240 + 80 =
		// 320dp with five to seven buttons. Other counts keep the current height.
		if (mDefaultTitleBar.getItemCount() <= 4) {
			super.setHeight(ScreenUtils.dip2px(mCtx, 200));
		} else if (mDefaultTitleBar.getItemCount() < 8) {
			super.setHeight(ScreenUtils.dip2px(mCtx, 320));
		}
		
		//设置按键监听
		if (mRootView != null && listener != null) {
			// The root must be focusable in touch mode to receive key events for the listener.
			mRootView.setFocusableInTouchMode(true);
			mRootView.setOnKeyListener(listener);
		}
	}
	
	/**
	 * 在底部显示菜单，并记录当前位置
	 */
	public void showMenu(View v, Object object, int position) {
		mDefaultTitleBar.showMenu(object, position);
		setAnimationStyle(R.style.PopupAnimation);
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		update();
	}
	
	/**
	 * 在底部显示菜单，并记录当前位置
	 */
	public void showMenu(View v, int position) {
		mDefaultTitleBar.showMenu(position);
		setAnimationStyle(R.style.PopupAnimation);
		showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		update();
	}
	
	public SeekBar getVolumnSeekBar() {
		return mDefaultTitleBar.getVolumnSeekBar();
	}
	
	@Override
	public void dismiss() {
		CoolLog.d(TAG, "Enter dismiss...");
		super.dismiss();
	}
}
