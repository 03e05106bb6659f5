/*
 * Holds a text-only bar action: a string resource ID kept in mDrawable, a text size in dip, a
 * color resource ID, a timestamp-based ID and the TextView the bar creates.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;
import android.widget.TextView;

public abstract class AbstractTextAction implements IAction {
	/**
	 * The bar reads this as the label's string resource, and a value of zero or less leaves the
	 * label empty.
	 */
	private final int mDrawable;
	private int mTextSize;
	private int mTextColor;
	
	private String id;
	private TextView labelView;

	public AbstractTextAction(int drawable, int textSize, int textColor) {
		mDrawable = drawable;
		mTextColor = textColor;
		mTextSize = textSize;
		id = generateID();
	}

	public int getDrawable() {
		return mDrawable;
	}

	public String getID() {
		return id;
	}

	public TextView getLabelView() {
		return labelView;
	}

	public void setLabelView(View view) {
		this.labelView =  (TextView) view;
	}

	private String generateID() {
		long time = System.currentTimeMillis();
		return Long.toString(time);
	}

	public int getTextSize() {
		return mTextSize;
	}

	public int getTextColor() {
		return mTextColor;
	}

}
