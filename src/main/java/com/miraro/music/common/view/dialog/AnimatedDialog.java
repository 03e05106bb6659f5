/*
 * Wraps a ProgressDialog in the same calls used by the common dialog. It maps a numeric button
 * type to button labels from string resources, wires the three buttons to a
 * CommonDialog.DialogListener, and accepts the styling and custom-view calls as no-ops.
 * setButtonType must run before setDialogListener, because only setDialogListener pushes the
 * stored labels and click handlers into the dialog. Each click handler reports the click first,
 * then dismisses when the listener names that button as the cancel button or its mTitleSetting
 * flag is positive.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.miraro.music.R;

public class AnimatedDialog extends ProgressDialog {
    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonNeutralText;
    /**
     * Last value passed to setButtonType; 7 makes setDialogListener take labels from the
     * listener's resource ids instead.
     */
    private int mButtonType;

    private OnClickListener mPositiveButtonListener;
    private OnClickListener mNegativeButtonListener;
    private OnClickListener mNeutralButtonListener;

    /**
     * Kept to resolve string resources for the message and the button labels.
     */
    private Context mContext;

    /**
     * Stays null until setDialogListener gets a non-null listener; the click handlers read it
     * again on every click.
     */
    private CommonDialog.DialogListener mDialogListener = null;

    // Per-button settings; column 1 > 0 makes the button dismiss the dialog
    private int[][] mTitleSetting = new int[3][2];

    public AnimatedDialog(Context context) {
	super(context, 16974610);

	mContext = context;

	// Every dialog starts with this icon until setMessageIcon replaces it.
	this.setIcon(R.drawable.mmmusic_dialog_common_image_icon_normal);
    }

    public void setMessage(int resid) {
	// Ids of zero or below are ignored and the current message stays as it was.
	if (resid > 0) {
	    String message = mContext.getResources().getString(resid);
	    this.setMessage(message);
	}
    }

    /**
     * Shows the dialog right away; the delay is ignored.
     */
    public final void delayedShow(long delaydset) {

	this.show();

    }

    /**
     * Dismisses the dialog right away; the delay is ignored.
     */
    public final void delayedDismiss(long delaydis) {
	this.dismiss();
    }

    /**
     * Only shows the dialog; the argument is not read.
     */
    public final void showAfterDelayedDismiss(long delayshow) {
	this.show();
    }

    public final void setAddView(View addview) {
	// not supported in animated dialog
    }

    public void setAddView(View addview, int marginl, int margint, int marginr, int marginb, int vlayoutwidth, int vlayoutheight) {
	// not supported in animated dialog
    }

    @Override
    public void setTitle(CharSequence titlemessage) {
	super.setTitle(titlemessage);
    }

    @Override
    public void setMessage(CharSequence messagestr) {
	super.setMessage(messagestr);
    }

    public void setMessageIcon(Drawable bitmap) {
	super.setIcon(bitmap);
    }

    public void setMessageIcon(int messageIconResId) {
	super.setIcon(messageIconResId);
    }

    /**
     * Fills only the labels that the type needs. For example, type 3 sets just the positive label
     * to the OK text and leaves the negative and neutral labels as they were, which is null on a
     * fresh dialog. Other values, including 7, change no label but are still stored so
     * setDialogListener can react to 7.
     */
    public final void setButtonType(int buttontype) {
	switch (buttontype) {
	case 1:
	    mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_yes_text);
	    mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_no_text);
	    break;
	case 2:
	    mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_yes_text);
	    mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_no_text);
	    mButtonNeutralText = mContext.getResources().getString(R.string.mmmusic_button_cancel_text);
	    break;
	case 3:
	    mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_ok_text);
	    break;
	case 4:
	    mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_ok_text);
	    mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_cancel_text);
	    break;
	case 5:
	    mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_abort_text);
	    mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_retry_text);
	    mButtonNeutralText = mContext.getResources().getString(R.string.mmmusic_button_ignore_text);
	    break;
	case 6:
	    mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_retry_text);
	    mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_cancel_text);
	    break;
	default:
	    break;
	}

	mButtonType = buttontype;
    }

    /**
     * A null listener is stored and nothing else happens, so no buttons are attached. Otherwise it
     * builds one handler per button, overrides labels for type 7 if needed, and registers all
     * three buttons.
     */
    public final void setDialogListener(CommonDialog.DialogListener listener) {
	mDialogListener = listener;
	if (mDialogListener != null) {

	    mPositiveButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    // The listener hears about the click before any dismissal decision, and it gets the
		    // button view fetched from the dialog.
		    mDialogListener.onFirstButtonClick(AnimatedDialog.this.getButton(DialogInterface.BUTTON_POSITIVE));

		    // setCancelBtnIndex is asked on each click, so the closing button can change between
		    // clicks; index 0 is the positive button, 1 the negative and 2 the neutral.
		    if (mDialogListener.setCancelBtnIndex() == 0 || mTitleSetting[0][1] > 0) {
			dismiss();
		    }
		}
	    };

	    mNegativeButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    mDialogListener.onSecondButtonClick(AnimatedDialog.this.getButton(DialogInterface.BUTTON_NEGATIVE));

		    if (mDialogListener.setCancelBtnIndex() == 1 || mTitleSetting[1][1] > 0) {
			dismiss();
		    }

		}
	    };

	    mNeutralButtonListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    mDialogListener.onThirdButtonClick(AnimatedDialog.this.getButton(DialogInterface.BUTTON_NEUTRAL));

		    if (mDialogListener.setCancelBtnIndex() == 2 || mTitleSetting[2][1] > 0) {
			dismiss();
		    }

		}
	    };

	    // user-defined button titles
	    if (mButtonType == 7) {
		// The count caps how many ids are read. With count 5 and ids {a, b}, the count drops to 2,
		// so only the positive and negative labels are replaced. An id of 0 or less keeps the
		// label from setButtonType.
		int setbuttoncnt = mDialogListener.setButtonCount();
		int[] customBtnId = mDialogListener.setButtonsTitleByResid();
		if (customBtnId != null && customBtnId.length > 0 && setbuttoncnt > 0) {
		    if (setbuttoncnt > customBtnId.length) {
			setbuttoncnt = customBtnId.length;
		    }
		    if (customBtnId[0] > 0) {
			mButtonPositiveText = mContext.getResources().getString(customBtnId[0]);
		    }
		    if (setbuttoncnt > 1 && customBtnId[1] > 0) {
			mButtonNegativeText = mContext.getResources().getString(customBtnId[1]);
		    }
		    if (setbuttoncnt > 2 && customBtnId[2] > 0) {
			mButtonNeutralText = mContext.getResources().getString(customBtnId[2]);
		    }
		}
	    }
	    // Registered in positive, negative, neutral order with the current labels, which may still
	    // be null for buttons the chosen type did not fill.
	    this.setButton(BUTTON_POSITIVE, mButtonPositiveText, mPositiveButtonListener);
	    this.setButton(BUTTON_NEGATIVE, mButtonNegativeText, mNegativeButtonListener);
	    this.setButton(BUTTON_NEUTRAL, mButtonNeutralText, mNeutralButtonListener);
	}
    }

    /**
     * this API is not supported in animated dialog,the method will always return
     * null.
     */
    public TextView getMessageView() {
	return null;
    }

    /**
     * this API is not supported in animated dialog,the method will always
     * return null.
     */
    public TextView getTitleView() {
	return null;
    }

    /**
     * This and the following styling setters accept their arguments and change nothing.
     */
    @Override
    public void setMessageSize(float fontsize) {

    }

    public void setMessageColor(int fontcolor) {

    }

    @Override
    public void setTitleSize(float fontsize) {

    }

    public void setTitleColor(int fontcolor) {

    }

    public void setButtonFontSize(int index, float fontsize) {

    }

    public void setButtonFocus(int index) {

    }

}
