/*
 * Provides a checkable list row that inflates a two-text, image and mark layout into itself and
 * paints a check-mark drawable beside that content. setChecked calls refreshDrawableState,
 * onCreateDrawableState adds state_checked, and drawableStateChanged passes the result to both the
 * check-mark and activated drawables before redrawing. setText splits an item string at its last
 * separator into the two text lines and colors the first match in each. On each draw the padding
 * on the mark's side is widened by the mark width, and the mark is drawn at that edge, centred
 * vertically.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miraro.music.R;

public class CheckedLayout extends RelativeLayout implements Checkable {
	/**
	 * Bit in mCheckableAttr: when set the mark sits at the right edge, when clear at the left.
	 */
	public static final int CHECK_MARK_RIGHT = 0x0001;
	public static final int BACK_GROUND_ACTIVATED = (0x0001 << 1);
	private TextView firstTextView;
	private TextView secondTextView;
	private TextImage mImageView;
	private ImageView mMarkView;
	private Drawable mActivatedDrawable;
	private Drawable mCheckMarkDrawable;
	private boolean mChecked;
	private String mText;
	private int mCheckMarkResource;
	// Flag and Mode for checkbox.
	private int mCheckableAttr = CHECK_MARK_RIGHT;
	/**
	 * Width of the current mark, taken when it is set and reused by onDraw; setting a null mark
	 * keeps the previous value.
	 */
	private int mCheckMarkWidth;
	/**
	 * Read once after inflation; onDraw always starts from these, so repeated draws never stack
	 * the mark width onto the padding.
	 */
	private int mOrigPaddingLeft;
	private int mOrigPaddingRight;
	private int mHighlightColor;
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	public CheckedLayout(Context context) {
	    this(context, null);
	}

	public CheckedLayout(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
	}

	public CheckedLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflates into this view, so the lookups below find its own children.
		inflate(context, R.layout.mmmusic_dialog_popup_multi_text_item, this);
		mHighlightColor = getContext().getResources().getColor(
				R.color.mmmusic_font_color_M);
		firstTextView = (TextView) findViewById(R.id.textView1);
		secondTextView = (TextView) findViewById(R.id.textView2);
		mImageView = (TextImage)findViewById(R.id.imageView1);
		mMarkView = (ImageView)findViewById(R.id.popup_mark_item);
		mOrigPaddingLeft = this.getPaddingLeft();
		mOrigPaddingRight = this.getPaddingRight();

		Drawable checkMarkDrawable = context.getResources().getDrawable(
				R.drawable.mmmusic_dialog_common_checkbox);
		
		if (checkMarkDrawable != null) {
			setCheckMarkDrawable(checkMarkDrawable);
		}
		
		Drawable activatedBackgroundDrawable = getResources().getDrawable(R.drawable.mmmusic_dialog_checked_background);
		if (activatedBackgroundDrawable != null) {
			setActivatedDrawable(activatedBackgroundDrawable);
		}

		// mChecked is already false here, so this changes nothing and triggers no refresh.
		setChecked(false);
		// Layouts skip onDraw by default; clearing the flag lets onDraw paint the check mark.
		setWillNotDraw(false);
	}
	
	/**
	 * Unhooks the old drawable from this view before hooking up the new one. The new one then
	 * matches visibility and the current state. Setting state_checked before the real state makes
	 * the drawable see a change even if it already held the real state.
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
	
	public TextImage getTextImageView(){
		return mImageView;
	}
	
	public ImageView getMarkView(){
		return mMarkView;
	}
	
	public TextView getFirstTextView() {
		return firstTextView;
	}

	public TextView getSecondTextView() {
		return secondTextView;
	}

	public void toggle() {
		setChecked(!mChecked);
	}

	@ViewDebug.ExportedProperty
	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		// Only a real change refreshes the drawable state, so repeated calls with the same value
		// do no work.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	/**
	 * Set the checkmark to the Drawable with the given resource id. Whether or
	 * not this view's drawable is shown or hidden depends on the checked and
	 * activated states of the view.
	 * 
	 * @param resid
	 *            The resource id of the checkmark Drawable, or 0 for none.
	 */
	public void setCheckMarkDrawable(int resid) {
		// Repeating the current non-zero id returns early; 0 always passes through and clears the
		// mark.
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
			mCheckMarkWidth = d.getIntrinsicWidth();
			d.setState(getDrawableState());
		}
		mCheckMarkDrawable = d;
		// The mark width may have changed, so a new layout pass is requested.
		requestLayout();
	}

	/**
	 * Set the text of first line.
	 * 
	 * @param textStr
	 */
	public void setFirstLineText(String textStr, String matchStr) {
		SpannableString ss = new SpannableString(textStr);

		// Only the first occurrence is colored: in "abcab" with "ab" the span covers 0 to 2. An
		// empty match also passes contains and gives an empty span at 0.
		if (matchStr != null && textStr.contains(matchStr)) {
			int spanStart = textStr.indexOf(matchStr);
			int spanEnd = spanStart + matchStr.length();
			ss.setSpan(new ColorSpan(mHighlightColor), spanStart, spanEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
			ss.setSpan(new ColorSpan(mHighlightColor), spanStart, spanEnd,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
		// Keeps the full unsplit string for getText.
		mText = text;

		String split = splitStr;
		if (splitStr == null) {
			split = "\t";
		}

		int length = text.length();
		if (text.contains(split)) {
			int str1Start = 0;
			// Splits at the last separator, so earlier ones stay in the first line: "a|b|c" with
			// "|" gives "a|b" and "c". The second line starts one character after the split point,
			// so the separator is taken as one character long.
			int str1End = text.lastIndexOf(split);
			int str2Start = str1End + 1;

			// A separator at the very end means there is no second line, and the whole text,
			// separator included, goes to the first line.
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
		// Replaces all flags at once; pass CHECK_MARK_RIGHT to keep the mark on the right.
		mCheckableAttr = flag;
	}

	protected void onDraw(Canvas canvas) {

		Drawable checkMarkDrawable = mCheckMarkDrawable;

		if (checkMarkDrawable != null) {
			int top = getPaddingTop();

			int bottom = getPaddingBottom();

			int right = mOrigPaddingRight;
			int left = mOrigPaddingLeft;

			// With the right bit set, the right padding becomes the original plus the mark width,
			// for example 16 + 48 = 64; otherwise the left padding grows the same way.
			if ((mCheckableAttr & CHECK_MARK_RIGHT) == CHECK_MARK_RIGHT) {
				// check = right
				right = mOrigPaddingRight + mCheckMarkWidth;
			} else {
					left = mOrigPaddingLeft + mCheckMarkWidth ;
			}

			super.setPadding(left, top, right, bottom);
			super.onDraw(canvas);

			final int drawableHeight = checkMarkDrawable
					.getIntrinsicHeight();
			// Centres the mark vertically: a 100-pixel row and a 40-pixel mark give a top of 30.
			final int drawableTop = (getHeight() - drawableHeight) / 2;

			// The mark sits flush with the view's own edge, ignoring the original padding.
			if ((mCheckableAttr & CHECK_MARK_RIGHT) == CHECK_MARK_RIGHT) {
				// check = right
				checkMarkDrawable.setBounds(getWidth() - mCheckMarkWidth,
						drawableTop,  getWidth(), drawableTop
								+ drawableHeight);
			} else {
				checkMarkDrawable.setBounds(0, drawableTop,
							 mCheckMarkWidth, drawableTop
								+ drawableHeight);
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
		// Both drawables follow the view's state, and invalidate repaints so the mark shows the
		// new checked value.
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
