/*
 * Holds the state of an icon-with-caption bar action: normal and pressed drawable resource IDs, a
 * caption string resource ID, a left margin, a timestamp-based ID and the ImageButton the bar
 * builds. The bar turns the two drawables into a state list and shows the caption only when its ID
 * is positive. Subclasses supply performAction.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;
import android.widget.ImageButton;

public abstract class AbstractImageTextAction implements IAction {

	private int mDrawable;
	private int mPressedDrawable;
	private int mText;
	private int leftMargin = 0;

	private String id;
	private ImageButton labelView;

	public AbstractImageTextAction(int normalDrawable, int pressedDrawable,
			int text) {
		mDrawable = normalDrawable;
		mPressedDrawable = pressedDrawable;
		mText = text;
		id = generateID();
	}

	public int getDrawable() {
		return mDrawable;
	}
	
	public void setDrawable(int rsid) {
		mDrawable = rsid;
	}

	public int getPressedDrawable() {
		return mPressedDrawable;
	}

	public void setPressedDrawable(int rsid) {
		mPressedDrawable = rsid;
	}
	
	public int getText() {
		return mText;
	}

	public void setText(int text) {
		mText = text;
	}

	public String getID() {
		return id;
	}

	public ImageButton getLabelView() {
		return labelView;
	}

	public void setLabelView(View view) {
		this.labelView = (ImageButton) view;
	}

	/**
	 * Returns the creation time in milliseconds as decimal text.
	 */
	private String generateID() {
		long time = System.currentTimeMillis();
		return Long.toString(time);
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

}
