/*
 * Sets up a bar view built on BaseTitleBar and fills it with actions. initConfig writes pixel
 * sizes, converted from dip, into the given BarParam and applies them as the view's layout params,
 * side padding and background. The add methods wrap resource ids and callbacks in action objects
 * and hand them to the base class. showMenu and HideMenu switch visibility and pass a flag to
 * setShowPosition. initConfig must run first, because it stores the Context that getClientHeigth
 * reads.
 */
package com.miraro.music.common.view.popbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.miraro.music.R;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.ScreenUtils;

public class DefaultTitleBar extends BaseTitleBar {
	private final String TAG = LogHelper.__FILE__();
	/**
	 * Set once by addCenterTitle; while it is null, setCenterTitle and setLeftTitle change
	 * nothing.
	 */
	private DefaultTextAction mTitle = null;
	private Context mCtx;

	public DefaultTitleBar(Context context) {
		super(context);
		CoolLog.i(TAG, LogHelper.__FUNC__());
	}

	public DefaultTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		CoolLog.i(TAG, LogHelper.__FUNC__());
	}

	public DefaultTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		CoolLog.i(TAG, LogHelper.__FUNC__());
	}

	@Override
	public void initConfig(Context ctx, BarParam param) {
		CoolLog.i("templog3", "Enter initConfig...");
		mCtx = ctx;
		param.mBarWidth = ScreenUtils.getScreenWidth(ctx);
		param.mBarheigth = ScreenUtils.dip2px(ctx, 120.0F);
		param.mLeftPadding = ScreenUtils.dip2px(ctx, 16.0F);
		param.mRightPadding = ScreenUtils.dip2px(ctx, 16.0F);
		param.mHspacing = ScreenUtils.dip2px(ctx, 0.0F);
		param.mItemHeight = ScreenUtils.dip2px(ctx, 64.0F);
		// The bar is sized as a child of a LinearLayout: full screen width by the 120 dip height,
		// with zero top and bottom padding.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(param.mBarWidth, param.mBarheigth);
		this.setLayoutParams(lp);
		this.setPadding(param.mLeftPadding, 0, param.mRightPadding, 0);
		this.setBackgroundResource(R.color.mmmusic_player_text_color_60);
	}

	/**
	 * Hiding passes a null parameter and flag -1 to setShowPosition, where showing passes the
	 * caller's menuFlag.
	 */
	public void HideMenu() {
		this.setVisibility(View.GONE);
		setShowPosition(null, -1);
	}

	public void showMenu(int menuFlag) {
		this.setVisibility(View.VISIBLE);
		super.setShowPosition(menuFlag);
	}

	public void showMenu(Object param, int menuFlag) {
		this.setVisibility(View.VISIBLE);
		setShowPosition(param, menuFlag);
	}

	/**
	 * 添加中间的Title
	 * 
	 * @param id
	 */
	public void addCenterTitle(int id) {
		// The null check turns later calls into no-ops, so only the first id becomes the title;
		// the action is added with 0 as its second argument.
		if (mTitle == null) {
			DefaultTextAction title = new DefaultTextAction(id, 16,R.color.white);
			addCenterAction(title, 0);
			mTitle = title;
		}
	}

	/**
	 * 添加中间的图片
	 * 
	 * @param id
	 */
	public void addCenterImage(int id) {// 资源的id
		// Unlike addCenterTitle there is no guard, so each call adds another image action.
		DefaultImageAction image = new DefaultImageAction(id);
		addCenterAction(image);

	}

	public void addCenterImageWithTitle(int normalId, int pressedId, int flag,
			DefaultMenuCallback callback) {
		DefaultImageTextAction image = new DefaultImageTextAction(normalId,
				pressedId, flag);
		image.setMenuClickCallback(callback);
		addCenterAction(image);
	}

	public void addSeekBar(int normalId, int pressedId, int flag,
			DefaultMenuCallback callback) {
		DefaultImageTextAction actionSeekbar = new DefaultImageTextAction(
				normalId, pressedId, flag);
		actionSeekbar.setMenuClickCallback(callback);
		addSeekBarAction(actionSeekbar);
	}

	public void addSeekBar() {
		addSeekBarAction(null);
	}
	
	/**
	 * 设置中间的title
	 * 
	 * @param tile
	 */
	public void setCenterTitle(String tile) {
		if (mTitle != null) {
			mTitle.getLabelView().setText(tile);
		}
	}

	/**
	 * 设置左边的title
	 */
	public void setLeftTitle(String tile) {
		if (mTitle != null) {
			mTitle.getLabelView().setText(tile);
		}
	}
	
	/**
	 * Screen height minus status bar height minus the base class's bar height; mCtx stays null
	 * until initConfig runs.
	 */
	public int getClientHeigth(){
		return ScreenUtils.getScreenHeight(mCtx)-ScreenUtils.getStatusBarHeight(mCtx)-getBarHeight();
	}

}
