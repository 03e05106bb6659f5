/*
 * Holds the state of an icon-only bar action: a drawable resource ID, a left margin, a
 * timestamp-based ID and the ImageButton the bar creates for it. Subclasses supply performAction,
 * which the bar calls on click.
 */
package com.miraro.music.common.view.popbar;

import android.view.View;
import android.widget.ImageButton;

public abstract class AbstractImageAction implements IAction {
	private int mDrawable;
	private int leftMargin=0;
	private String id;
	private ImageButton labelView;

	public AbstractImageAction(int drawable) {
		mDrawable = drawable;
		id = generateID();
	}

	public int getDrawable() {
		return mDrawable;
	}

	public void setDrawable(int rsid) {
		mDrawable = rsid;
	}

	public String getID() {
		return id;
	}

	public ImageButton getLabelView() {
		return labelView;
	}

	public void setLabelView(View view) {
		// Casts the view, so passing anything but an ImageButton throws ClassCastException.
		this.labelView = (ImageButton) view;
	}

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
