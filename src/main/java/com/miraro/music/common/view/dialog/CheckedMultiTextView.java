/*
 * Provides a checkable two-line list row that takes its layout and mark side from its own
 * attributes. The mark, background and initial checked value come from the platform
 * CheckedTextView attributes, with bundled drawables as fallbacks. Checked state passes from
 * setChecked through refreshDrawableState and onCreateDrawableState into drawableStateChanged,
 * which updates both drawables and redraws. setText splits an item string at its last separator
 * into two lines and colors the first match in each. onDraw can paint a full-size activated
 * background, then reserves padding for the mark plus a fixed gap and draws the mark inside the
 * original padding.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.music.R;

public class CheckedMultiTextView extends RelativeLayout implements Checkable {
    public static final int CHECK_MARK_RIGHT = 0x0001;
    public static final int BACK_GROUND_ACTIVATED = (0x0001 << 1);
    private TextView firstTextView;
    private TextView secondTextView;
    private Drawable mActivatedDrawable;
    private Drawable mCheckMarkDrawable;
    private boolean mChecked;
    private String mText;
    private int mCheckMarkResource;
    /**
     * Gap in pixels between the mark and the content, added to the padding on the mark's side in
     * onDraw.
     */
    private int mBasePadding;
    // Flag and Mode for checkbox.
    private int mCheckableAttr = CHECK_MARK_RIGHT;
    private int mCheckMarkWidth;
    private int mOrigPaddingLeft;
    private int mOrigPaddingRight;
    private int mHighlightColor;
    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    public CheckedMultiTextView(Context context) {
	this(context, null);
    }

    public CheckedMultiTextView(Context context, AttributeSet attrs) {
	this(context, attrs, 0);
    }

    public CheckedMultiTextView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);

	// index 0: layout resource, index 1: checkable flags
	TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.YLCheckedTextView, defStyle, 0);
	// Falls back to the bundled two-line layout when no layout is given.
	int vFlag = attributes.getResourceId(0, R.layout.mmmusic_dialog_two_line_text);
	// Keeps CHECK_MARK_RIGHT as the default when the flag is not given.
	mCheckableAttr = attributes.getInt(1, mCheckableAttr);
	// Recycled here because the variable is reused for a second attribute set below.
	attributes.recycle();

	// A custom layout without these ids leaves the text views null; the line setters check for
	// that.
	inflate(context, vFlag, this);
	mHighlightColor = getContext().getResources().getColor(R.color.mmmusic_font_color_M);
	firstTextView = (TextView) findViewById(R.id.first_line_textview);
	secondTextView = (TextView) findViewById(R.id.second_line_textview);
	mOrigPaddingLeft = this.getPaddingLeft();
	mOrigPaddingRight = this.getPaddingRight();
	mBasePadding = getContext().getResources().getDimensionPixelSize(R.dimen.mmmusic_alert_dialog_list_checkmark_margin_content);

	attributes = context.obtainStyledAttributes(attrs, com.android.internal.R.styleable.CheckedTextView, defStyle, 0);
	Drawable d = attributes.getDrawable(1);
	// A mark given in the attributes takes priority; the bundled checkbox is only the fallback.
	if (d == null) {
	    Drawable checkMarkDrawable = context.getResources().getDrawable(R.drawable.mmmusic_dialog_common_checkbox);
	    if (checkMarkDrawable != null) {
		setCheckMarkDrawable(checkMarkDrawable);
	    }
	} else {
	    setCheckMarkDrawable(d);
	}

	Drawable backgroundDrawable = attributes.getDrawable(12);
	// The background from the attributes takes priority over the bundled one, the same way.
	if (backgroundDrawable == null) {
	    Drawable activatedBackgroundDrawable = context.getResources().getDrawable(R.drawable.mmmusic_dialog_checked_background);
	    if (activatedBackgroundDrawable != null) {
		setActivatedDrawable(activatedBackgroundDrawable);
	    }
	} else {
	    setActivatedDrawable(backgroundDrawable);
	}

	// Defaults to false; since mChecked starts false, only true leads to a state refresh.
	boolean checked = attributes.getBoolean(0, false);
	setChecked(checked);
	// Layouts skip onDraw by default; clearing the flag lets onDraw paint the background and mark.
	setWillNotDraw(false);

	attributes.recycle();
    }

    /**
     * Unhooks the old drawable before hooking up the new one. Setting state_checked before the
     * real state makes the drawable see a change even if it already held the real state.
     */
    public void setActivatedDrawable(Drawable d) {
	if (mActivatedDrawable != null) {
	    mActivatedDrawable.setCallback(null);
	    unscheduleDrawable(mActivatedDrawable);
	}
	if (d != null) {
	    d.setCallback(this);
	    d.setVisible(getVisibility() == VISIBLE, false);
	    d.setState(CHECKED_STATE_SET);
	    d.setState(getDrawableState());
	}
	mActivatedDrawable = d;
    }

    public void toggle() {
	setChecked(!mChecked);
    }

    @ViewDebug.ExportedProperty
    public boolean isChecked() {
	return mChecked;
    }

    public void setChecked(boolean checked) {
	// Only a real change refreshes the drawable state.
	if (mChecked != checked) {
	    mChecked = checked;
	    refreshDrawableState();
	}
    }

    /**
     * Set the checkmark to the Drawable with the given resource id. Whether or not this view's drawable is shown or hidden
     * depends on the checked and activated states of the view.
     * 
     * @param resid
     *            The resource id of the checkmark Drawable, or 0 for none.
     */
    public void setCheckMarkDrawable(int resid) {
	// Repeating the current non-zero id returns early, while 0 always clears the mark.
	if (resid != 0 && resid == mCheckMarkResource) {
	    return;
	}

	mCheckMarkResource = resid;

	Drawable d = null;
	if (mCheckMarkResource != 0) {
	    d = getResources().getDrawable(mCheckMarkResource);
	}
	setCheckMarkDrawable(d);
    }

    public void setCheckMarkDrawable(Drawable d) {
	if (mCheckMarkDrawable != null) {
	    mCheckMarkDrawable.setCallback(null);
	    unscheduleDrawable(mCheckMarkDrawable);
	}
	if (d != null) {
	    d.setCallback(this);
	    d.setVisible(getVisibility() == VISIBLE, false);
	    d.setState(CHECKED_STATE_SET);
	    // Width is recorded here for onDraw; a null mark leaves the previous width in place.
	    mCheckMarkWidth = d.getIntrinsicWidth();
	    d.setState(getDrawableState());
	}
	mCheckMarkDrawable = d;
	requestLayout();
    }

    /**
     * Set the text of first line.
     * 
     * @param textStr
     */
    public void setFirstLineText(String textStr, String matchStr) {
	SpannableString ss = new SpannableString(textStr);

	// Colors only the first occurrence of the match; an empty match gives an empty span at 0.
	if (matchStr != null && textStr.contains(matchStr)) {
	    int spanStart = textStr.indexOf(matchStr);
	    int spanEnd = spanStart + matchStr.length();
	    ss.setSpan(new ColorSpan(mHighlightColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	if (firstTextView != null) {
	    firstTextView.setText(ss);
	}
    }

    /**
     * Set the text of second line.
     * 
     * @param textStr
     */
    public void setSecondLineText(String textStr, String matchStr) {
	SpannableString ss = new SpannableString(textStr);

	if (matchStr != null && textStr.contains(matchStr)) {
	    int spanStart = textStr.indexOf(matchStr);
	    int spanEnd = spanStart + matchStr.length();
	    ss.setSpan(new ColorSpan(mHighlightColor), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	if (secondTextView != null) {
	    secondTextView.setText(ss);
	}
    }

    /**
     * Get the text of all.
     * 
     * @return Current item text.
     */
    public String getText() {
	return mText;
    }

    /**
     * Set the current item text.
     * 
     * @param text
     *            The text has been set.
     * @param splitStr
     *            The split char eg. "|" in "text1|text2"
     */
    public void setText(String text, String matchStr, String splitStr) {
	mText = text;

	String split = splitStr;
	if (splitStr == null) {
	    split = "\t";
	}

	int length = text.length();
	if (text.contains(split)) {
	    int str1Start = 0;
	    // Splits at the last separator: "a|b|c" gives "a|b" and "c", with the second line starting
	    // one character after the split point.
	    int str1End = text.lastIndexOf(split);
	    int str2Start = str1End + 1;

	    // A trailing separator leaves the whole text, separator included, on the first line and an
	    // empty second line.
	    if (str1End + 1 == length) {
		setFirstLineText(text, matchStr);
		setSecondLineText("", "");
	    } else {
		String str1 = text.substring(str1Start, str1End);
		String str2 = text.substring(str2Start);
		setFirstLineText(str1, matchStr);
		setSecondLineText(str2, matchStr);
	    }
	} else {
	    setFirstLineText(text, matchStr);
	    setSecondLineText("", "");
	}
    }

    /**
     * Set the flag of checked attribute.
     * 
     * @param flag
     *            Set the mode of checked attribute.
     */
    public void setCheckedAttribute(int flag) {
	// Both bits are read here: BACK_GROUND_ACTIVATED turns on the background and CHECK_MARK_RIGHT
	// picks the side, so 3 means background on and mark on the right.
	mCheckableAttr = flag;
    }

    protected void onDraw(Canvas canvas) {
	// The activated background is painted first, under the content, stretched over the whole view.
	if ((mCheckableAttr & BACK_GROUND_ACTIVATED) == BACK_GROUND_ACTIVATED) {
	    if (mActivatedDrawable != null) {
		mActivatedDrawable.setBounds(0, 0, getWidth(), getHeight());
		mActivatedDrawable.draw(canvas);
	    }
	}

	Drawable checkMarkDrawable = mCheckMarkDrawable;

	if (checkMarkDrawable != null) {
	    int top = getPaddingTop();

	    int bottom = getPaddingBottom();

	    int right = mOrigPaddingRight;
	    int left = mOrigPaddingLeft;

	    // Example: original right padding 16, mark 48 and gap 8 give a right padding of 72.
	    if ((mCheckableAttr & CHECK_MARK_RIGHT) == CHECK_MARK_RIGHT) {
		// check = right
		right = mOrigPaddingRight + mCheckMarkWidth + mBasePadding;
	    } else {
		left = mOrigPaddingLeft + mCheckMarkWidth + mBasePadding;
	    }

	    super.setPadding(left, top, right, bottom);
	    super.onDraw(canvas);

	    final int drawableHeight = checkMarkDrawable.getIntrinsicHeight();
	    // Centres the mark vertically: a 100-pixel row and a 40-pixel mark give a top of 30.
	    final int drawableTop = (getHeight() - drawableHeight) / 2;

	    // The mark is inset by the original padding, so it lands inside the space reserved above:
	    // with width 400, padding 16 and mark 48 it spans 336 to 384.
	    if ((mCheckableAttr & CHECK_MARK_RIGHT) == CHECK_MARK_RIGHT) {
		// check = right
		checkMarkDrawable.setBounds(getWidth() - mCheckMarkWidth - mOrigPaddingRight, drawableTop, getWidth() - mOrigPaddingRight, drawableTop + drawableHeight);
	    } else {
		checkMarkDrawable.setBounds(mOrigPaddingLeft, drawableTop, mCheckMarkWidth + mOrigPaddingLeft, drawableTop + drawableHeight);
	    }
	    checkMarkDrawable.draw(canvas);
	} else {
	    super.onDraw(canvas);
	}
    }

    protected int[] onCreateDrawableState(int extraSpace) {
	// Asks for one extra slot so state_checked can be merged into the array.
	final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	if (isChecked()) {
	    mergeDrawableStates(drawableState, CHECKED_STATE_SET);
	}
	return drawableState;
    }

    protected void drawableStateChanged() {
	// Both drawables follow the view's state before invalidate asks for a redraw.
	super.drawableStateChanged();
	final int[] myDrawableState = getDrawableState();
	if (mActivatedDrawable != null) {
	    mActivatedDrawable.setState(myDrawableState);
	}
	if (mCheckMarkDrawable != null) {
	    mCheckMarkDrawable.setState(myDrawableState);
	}
	invalidate();
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
	// Marks the event as checked only when the default dispatch reports it as not populated.
	boolean populated = super.dispatchPopulateAccessibilityEvent(event);
	if (!populated) {
	    event.setChecked(mChecked);
	}
	return populated;
    }
}
