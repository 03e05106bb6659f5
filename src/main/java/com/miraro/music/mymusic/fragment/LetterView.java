/*
 * Draws a vertical strip of the characters in MediaApplication.alphabet, one equal-height cell
 * each, and turns a finger's position into a cell index. setSelectedIndex highlights one cell and
 * redraws only when the index changes. Touch down and move both select and report, and mTouchIndex
 * keeps the listener from hearing the same index twice within one gesture.
 */
package com.miraro.music.mymusic.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.miraro.music.R;
import com.miraro.music.main.application.MediaApplication;

/**
 * 字母索引条: the letters of MediaApplication.alphabet stacked top to bottom ("~" is drawn as
 * "*"). A touch or drag selects the letter under the finger and reports its index.
 */
public class LetterView extends View {

	public interface OnLetterChangeListener {
		void onLetterChange(int selectedIndex);
	}

	private OnLetterChangeListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSelectedIndex = -1;
	private int mTouchIndex = -1;

	public LetterView(Context context) {
		this(context, null);
	}

	public LetterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
				getResources().getDisplayMetrics()));
	}

	public void setOnLetterChangeListener(OnLetterChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Highlights the letter at index; -1 highlights none.
	 */
	public void setSelectedIndex(int index) {
		if (mSelectedIndex != index) {
			mSelectedIndex = index;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String letters = MediaApplication.alphabet;
		float cell = (float) getHeight() / letters.length();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int i = 0; i < letters.length(); i++) {
			char c = letters.charAt(i);
			mPaint.setColor(getResources().getColor(i == mSelectedIndex ? R.color.mmmusic_base_text_color
					: R.color.mmmusic_player_text_color_60));
			// The baseline offset (cell - ascent - descent) / 2 centres the text's
			// ascent-to-descent box inside its cell, since ascent is negative.
			canvas.drawText(c == '~' ? "*" : String.valueOf(c), getWidth() / 2f,
					cell * i + (cell - fm.ascent - fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			mTouchIndex = -1;
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			int count = MediaApplication.alphabet.length();
			// Maps y to a cell by proportion. For example, 27 letters on a 540 px strip at y = 100
			// give 100 * 27 / 540 = 5. Math.max(1, height) avoids dividing by zero before layout,
			// and the clamp keeps drags above or below the strip on the first or last letter.
			int index = (int) (event.getY() * count / Math.max(1, getHeight()));
			index = Math.max(0, Math.min(count - 1, index));
			if (index != mTouchIndex) {
				mTouchIndex = index;
				setSelectedIndex(index);
				if (mListener != null) {
					mListener.onLetterChange(index);
				}
			}
		}
		return true;
	}
}
