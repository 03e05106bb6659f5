/*
 * Draws a circular progress indicator from bitmaps: the background image, then a progress image
 * whose unfinished wedge is erased in an offscreen layer, then an optional center image on top.
 * setProgress clamps the value to 0–100 and invalidates, and draw turns the stored percent into a
 * sweep that starts at twelve o'clock.
 */
package com.miraro.music.mymusic.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.miraro.music.R;

/**
 * 环形进度条
 */
public class CycleProgressBar extends View {
    /**
     * 背景Bitmap
     */
	private Bitmap backgroundBitmap;
    /**
     * 进度条Bitmap
     */
	private Bitmap progressBitmap;
	/**
	 * Drawn last, over the ring; stays null until setCenterDawable is called, and draw skips it
	 * while null.
	 */
	private Bitmap centerBitmap;
	/**
	 * 进度
	 */
	private int percent = 0;
	/**
	 * view默认宽高尺寸
	 */
	private int viewWidth = 0;
	Context mcontext;

	/**
	 * The context is stored before initCycleProgress runs because that method reads mcontext to
	 * decode the bitmaps.
	 */
	public CycleProgressBar(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    mcontext = context;
	    initCycleProgress();
	}

	public CycleProgressBar(Context context) {
		this(context, null);
	}

	public CycleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initCycleProgress() {
		if (mcontext != null) {
			// 获取arcProgress-相关资源
			Resources res = mcontext.getResources();
			// The layer and arc in draw use the background width for both sides, so the ring is
			// treated as a square of that size.
			backgroundBitmap = BitmapFactory.decodeResource(res, R.drawable.mmmusic_cycle_progress_background);
			progressBitmap = BitmapFactory.decodeResource(res, R.drawable.mmmusic_cycle_progress);
			// 默认尺寸设为background-Bitmap的宽高
			viewWidth = backgroundBitmap.getWidth();
		}
	}

	/**
	 * Decodes the given drawable resource id into the center bitmap; nothing is invalidated here,
	 * so it appears on the next redraw.
	 */
	public void setCenterDawable(int drawable) {
		// 获取arcProgress-相关资源
		Resources res = mcontext.getResources();
		centerBitmap = BitmapFactory.decodeResource(res, drawable);
		
	}

	@Override
	public void draw(Canvas canvas) {
		// 绘制背景
		canvas.drawBitmap(backgroundBitmap, 0, 0, null);
        // 清屏
		Paint paint2 = new Paint();
		// 画图
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 清屏
		paint2.setAlpha(0);
		canvas.drawPaint(paint2);
		// 以360-progress作为扫描角度
		// 开始角度为progress+270;
		float angle = percent * 360 / 100;
		// 新建一个画布
		int scv = canvas.saveLayer(0, 0, viewWidth, viewWidth, null, Canvas.MATRIX_SAVE_FLAG
		        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
		        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		// 绘制arcProgress-图片
		canvas.drawBitmap(progressBitmap, 0, 0, paint);

        // 设置图片重叠时的处理方法，此次为：只保留下层图像中未被当前绘制区域覆盖的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		// The angle comes from integer math, so percent 33 gives 33*360/100 = 118 degrees. DST_OUT
		// erases the wedge from angle-90 sweeping 360-angle; with percent 25 it clears from 0°
		// round to 270°, leaving only the quarter from -90° (top) to 0° (right) of the progress
		// image visible.
		RectF rectF = new RectF(0, 0, viewWidth, viewWidth);
		canvas.drawArc(rectF, angle-90, (360-angle), true, paint);
	    // 重置图像重叠时的处理方法
		paint.setXfermode(null);
		// 恢复画布
		canvas.restoreToCount(scv);

		// 画中背景图 (only once setCenterDawable has given one)
		if (centerBitmap != null)
			canvas.drawBitmap(centerBitmap, 0, 0, null);
	}

	/**
	 * 设置进度
	 * 
	 * @param progress
	 */
	public void setProgress(int progress) {
		// 给progress设置最大最小值
		if (progress > 100) {
			// Out-of-range input is clamped: 150 becomes 100 and -5 becomes 0, then invalidate
			// schedules a redraw.
			progress = 100;
		}
		percent = progress < 0 ? 0 : progress;
		// 更新view
		invalidate();
	}
}
