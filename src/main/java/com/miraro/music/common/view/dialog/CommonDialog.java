/*
 * Builds a dialog from one inflated layout that holds a message line and a slot for an extra view,
 * with up to three buttons labelled from a preset type or from a listener. Setters store their
 * values in fields; onCreate inflates the layout and applies them, and setters called after that
 * also update the message view directly. setButtonType fills the button texts, which
 * setDialogListener or onCreate then passes to setButton together with click handlers. The inner
 * DialogTimer, a Handler, runs a delayed show or dismiss, and each delayed method cancels any
 * request still pending, so only the last one takes effect.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miraro.music.R;

public class CommonDialog extends AlertDialog {
    /**类型1：YesNo*/
    public static final int BUTTON_TYPE_YES_NO = 1;
    /**类型2：YesNoCancel*/
    public static final int BUTTON_TYPE_YES_NO_CANCEL = 2;
    /**类型3：OK*/
    public static final int BUTTON_TYPE_OK = 3;
    /**类型4：OKCancel*/
    public static final int BUTTON_TYPE_OK_CANCEL = 4;
    /**类型5：AbortRetryIgnore*/
    public static final int BUTTON_TYPE_ABORT_RETRY_IGNORE = 5;
    /**类型6：RetryCancel*/
    public static final int BUTTON_TYPE_RETRY_CANCEL = 6;
    /**类型7：自定义按钮*/
    public static final int BUTTON_TYPE_CUSTOMIZED = 7;
    /**类型8：无按钮*/
    public static final int BUTTON_TYPE_NO_BUTTON = 8;

    /**
     * Last value given to setButtonType; setDialogListener checks it for BUTTON_TYPE_CUSTOMIZED,
     * and it stays 0 until set.
     */
    private int mButtonType;

    private TextView mMessageView;
    /**
     * Text and icon sources: each text setter clears the other text source and each icon setter
     * clears the other icon source, so at most one of each pair is in use.
     */
    private CharSequence mMessages;
    private Drawable mMessageIconDrawable;
    private int mMessageId;
    private int mMessageIconId;
    /**
     * onCreate applies this only when it is above 0, so the default 0 keeps the layout's own size.
     */
    private float mMessageTextSize;
    /**
     * 0 counts as no color in onCreate, so the layout's color is kept until a non-zero value is
     * given.
     */
    private int mMessageTextColor;
    /**
     * Created lazily by initDialogTimer on the first delayed call.
     */
    private DialogTimer mDialogTimer;

    private CharSequence mButtonPositiveText;
    private CharSequence mButtonNegativeText;
    private CharSequence mButtonNeutralText;

    /**
     * Layout size of the added view; it stays MATCH_PARENT unless the seven-argument setAddView is
     * used.
     */
    private int mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    private int mViewSpacingLeft;
    private int mViewSpacingTop;
    private int mViewSpacingRight;
    private int mViewSpacingBottom;
    /**
     * True only after the seven-argument setAddView; onCreate then applies the four spacing values
     * as padding of the custom container.
     */
    private boolean mViewSpacingSpecified = false;

    /**
     * When set, setDialogListener has already put the buttons on the dialog, so onCreate skips its
     * own setButton calls.
     */
    private DialogListener mDialogListener;
    private DialogInterface.OnClickListener mPositiveButtonListener;
    private DialogInterface.OnClickListener mNegativeButtonListener;
    private DialogInterface.OnClickListener mNeutralButtonListener;

    private ViewGroup mCustom;
    private View mView;
    private View mParentView;
    private Context mContext;

    public CommonDialog(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflated with no parent; the layout is attached later through setView.
        mParentView = LayoutInflater.from(mContext).inflate(R.layout.mmmusic_dialog_common_dialog_3_buttons, null);

        mMessageView = (TextView)mParentView.findViewById(R.id.commondialog_message);
        mCustom = (ViewGroup)mParentView.findViewById(R.id.commondialog_custom);
        if (mMessageTextSize > 0) {
            mMessageView.setTextSize(mMessageTextSize);
        }

        if (mMessageTextColor != 0) {
            mMessageView.setTextColor(mMessageTextColor);
        }

        // Text choice: a CharSequence wins over a resource id; with neither but an icon, the view
        // is left as inflated so the icon can show; with nothing at all, the view is hidden.
        if (mMessages != null) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(mMessages);
        } else if (mMessageId > 0) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setText(mMessageId);
        } else if (null != mMessageIconDrawable || mMessageIconId > 0) {
            // Only the drawable is shown, so do not set text.
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        // An icon forces the view visible and sits on its left; a drawable wins over a resource
        // id.
        if (mMessageIconDrawable != null) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setCompoundDrawablesWithIntrinsicBounds(mMessageIconDrawable, null, null, null);
        } else if (mMessageIconId > 0) {
            mMessageView.setVisibility(View.VISIBLE);
            mMessageView.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(mMessageIconId), null, null, null);
        }

        if (mView != null) {
            // Clears the container so the added view is the only child.
            mCustom.removeAllViews();
            mCustom.addView(mView, new ViewGroup.LayoutParams(mViewWidth, mViewHeight));
            if (mViewSpacingSpecified) {
                mCustom.setPadding(mViewSpacingLeft, mViewSpacingTop, mViewSpacingRight, mViewSpacingBottom);
            }
        }

        // Without a listener the buttons get the stored texts and whatever click handlers are
        // stored, if any.
        if (mDialogListener == null) {

            setButton(BUTTON_POSITIVE, mButtonPositiveText, mPositiveButtonListener);
            setButton(BUTTON_NEGATIVE, mButtonNegativeText, mNegativeButtonListener);
            setButton(BUTTON_NEUTRAL, mButtonNeutralText, mNeutralButtonListener);
        }

        // setView and setButton run before super.onCreate so the base class's creation step sees
        // them.
        setView(mParentView);

        super.onCreate(savedInstanceState);
    }

    private void initDialogTimer() {
        if (mDialogTimer == null) {
            mDialogTimer = new DialogTimer();
        }
    }
    /**
     * Shows now when the delay is 0 or below, else after delayMillis; a pending timed show or
     * dismiss is cancelled first. Example: delayedShow(500) followed within 500 ms by
     * delayedDismiss(0) drops the show and dismisses at once.
     */
    public final void delayedShow(long delayMillis) {
        initDialogTimer();

        if (mDialogTimer.isPending()) {
            mDialogTimer.removeTimer();
        }

        if (delayMillis <= 0) {
            show();
        } else {
            mDialogTimer.startTimer(delayMillis, DialogTimer.ACTION_SHOW);
        }
    }

    /**
     * Like delayedShow but dismisses; a delay of 0 or below dismisses at once and also cancels a
     * pending timed show.
     */
    public final void delayedDismiss(long delayMillis) {
        initDialogTimer();

        if (mDialogTimer.isPending()) {
            mDialogTimer.removeTimer();
        }

        if (delayMillis <= 0) {
            dismiss();
        } else {
            mDialogTimer.startTimer(delayMillis, DialogTimer.ACTION_HIDE);
        }
    }

    /**
     * Shows at once and, for a delay above 0, dismisses after it; a delay of 0 or below leaves the
     * dialog open. Example: 3000 shows now and dismisses 3 seconds later.
     */
    public final void showAfterDelayedDismiss(long delayMillis) {
        initDialogTimer();

        if (mDialogTimer.isPending()) {
            mDialogTimer.removeTimer();
        }

        show();

        if (delayMillis > 0) {
            mDialogTimer.startTimer(delayMillis, DialogTimer.ACTION_HIDE);
        }
    }

    /**
     * Turns off spacing but keeps the width and height from an earlier seven-argument call.
     */
    public final void setAddView(View view) {
        mView = view;
        mViewSpacingSpecified = false;
    }

    /**
     * The view is placed only inside onCreate, so calls made after creation do not change the
     * layout already built.
     */
    public void setAddView(View view, int spacingLeft, int spacingTop, int spacingRight, int spacingBottom, int width, int height) {
        mView = view;
        mViewSpacingSpecified = true;
        mViewSpacingLeft = spacingLeft;
        mViewSpacingTop = spacingTop;
        mViewSpacingRight = spacingRight;
        mViewSpacingBottom = spacingBottom;
        mViewWidth = width;
        mViewHeight = height;
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessages = message;
        mMessageId = 0;

        if (mMessageView != null) {
            mMessageView.setText(message);

            if (message == null && null == mMessageIconDrawable && mMessageIconId <= 0) {
                mMessageView.setVisibility(View.GONE);
            } else {
                mMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A resId of 0 or below counts as no text: the view gets null text and is hidden unless an
     * icon is set.
     */
    public void setMessage(int resId) {
        mMessageId = resId;
        mMessages = null;

        if (mMessageView != null) {
            mMessageView.setText(resId > 0 ? mContext.getText(resId) : null);

            if (resId <= 0 && null == mMessageIconDrawable && mMessageIconId <= 0) {
                mMessageView.setVisibility(View.GONE);
            } else {
                mMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A null drawable removes the icon but does not hide the view; a non-null one makes a hidden
     * view visible again.
     */
    public void setMessageIcon(Drawable dw) {
        mMessageIconDrawable = dw;
        mMessageIconId = 0;

        if (mMessageView != null) {
            mMessageView.setCompoundDrawablesWithIntrinsicBounds(dw, null, null, null);

            if (mMessageView.getVisibility() == View.GONE && dw != null) {
                mMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A resId of 0 or below clears the icon; otherwise the drawable is loaded from resources on
     * each call.
     */
    public void setMessageIcon(int resId) {
        mMessageIconId = resId;
        mMessageIconDrawable = null;

        if (mMessageView != null) {
            mMessageView.setCompoundDrawablesWithIntrinsicBounds(resId > 0 ? mContext.getResources().getDrawable(mMessageIconId) : null, null, null, null);

            if (mMessageView.getVisibility() == View.GONE && resId > 0) {
                mMessageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills only the texts the type names and leaves the rest as they were, so switching from
     * YES_NO_CANCEL to OK keeps the earlier No and Cancel texts. Customized, no-button and unknown
     * types change no text. The texts reach the buttons only through setDialogListener or
     * onCreate.
     */
    public final void setButtonType(int type) {
        switch(type) {
            case BUTTON_TYPE_YES_NO:
                mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_yes_text);
                mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_no_text);
            break;

            case BUTTON_TYPE_YES_NO_CANCEL:
                mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_yes_text);
                mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_no_text);
                mButtonNeutralText = mContext.getResources().getString(R.string.mmmusic_button_cancel_text);
            break;

            case BUTTON_TYPE_OK:
                mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_ok_text);
            break;

            case BUTTON_TYPE_OK_CANCEL:
                mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_ok_text);
                mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_cancel_text);
            break;

            case BUTTON_TYPE_ABORT_RETRY_IGNORE:
                mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_abort_text);
                mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_retry_text);
                mButtonNeutralText = mContext.getResources().getString(R.string.mmmusic_button_ignore_text);
            break;

            case BUTTON_TYPE_RETRY_CANCEL:
                mButtonPositiveText = mContext.getResources().getString(R.string.mmmusic_button_retry_text);
                mButtonNegativeText = mContext.getResources().getString(R.string.mmmusic_button_cancel_text);
            break;

            default:
                break;
        }

        mButtonType = type;
    }

    /**
     * Wraps the listener in three click handlers that report the pressed button view, and sets all
     * three buttons right away. Call setButtonType first: customized titles are read here, and
     * texts changed later are not pushed to the buttons.
     */
    public final void setDialogListener(final DialogListener listener) {
        mDialogListener = listener;

        if (mDialogListener != null) {
            mPositiveButtonListener = new android.content.DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                    // The field is read at click time, so a later setDialogListener(null) silences
                    // these handlers.
                    if (mDialogListener != null) mDialogListener.onFirstButtonClick(getButton(BUTTON_POSITIVE));
                }
            };

            mNegativeButtonListener = new android.content.DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                    if (mDialogListener != null) mDialogListener.onSecondButtonClick(getButton(BUTTON_NEGATIVE));
                }
            };

            mNeutralButtonListener = new android.content.DialogInterface.OnClickListener () {
                public void onClick(DialogInterface dialog, int which) {
                    if (mDialogListener != null) mDialogListener.onThirdButtonClick(getButton(BUTTON_NEUTRAL));
                }
            };

            // Titles come from the listener's resource ids in positive, negative, neutral order.
            if (mButtonType == BUTTON_TYPE_CUSTOMIZED) {
                int setbuttoncnt = mDialogListener.setButtonCount();
                int[] customBtnId = mDialogListener.setButtonsTitleByResid();

                if (customBtnId != null && customBtnId.length > 0 && setbuttoncnt > 0) {
                    // The count is capped at the array length; example: count 3 with ids {a, b}
                    // sets two titles. An id of 0 or below keeps the existing text.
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

            setButton(BUTTON_POSITIVE, mButtonPositiveText, mPositiveButtonListener);
            setButton(BUTTON_NEGATIVE, mButtonNegativeText, mNegativeButtonListener);
            setButton(BUTTON_NEUTRAL, mButtonNeutralText, mNeutralButtonListener);

        }
    }

    /**
     * Null until onCreate has run.
     */
    public TextView getMessageView() {
        return mMessageView;
    }

    /**
     * Looks the title up by id in the dialog's window; findViewById gives null when no such view
     * exists.
     */
    public TextView getTitleView() {
        Log.i("CommonDialog", "User call getTitleView()");
        return (TextView) getWindow().findViewById(
                R.id.alertTitle);
    }


    /**
     * Base class with no-op defaults that callers override as needed; within this class
     * setDialogListener calls only the two title methods and the three click callbacks.
     */
    public static class DialogListener {
        /**
         * Number of custom buttons, read only for BUTTON_TYPE_CUSTOMIZED; 0 means no custom
         * titles.
         */
        public int setButtonCount() {
            return 0;
        }
        /**
         * String resource ids for the first to third button; null or empty means no custom titles.
         */
        public int[] setButtonsTitleByResid() {
            return null;
        }

        public void onFirstButtonClick(View view) {
        }

        public void onSecondButtonClick(View view) {
        }

        public void onThirdButtonClick(View view) {
        }

        public void onAutoDismiss() {
        }

        public int setCancelBtnIndex() {
            return -1;
        }

        public void onBackClick() {
        }
    }

    /**
     * Posts itself as a Runnable and runs the stored action on the enclosing dialog. Handler's
     * no-argument constructor ties it to the looper of the thread that creates it, so timed calls
     * run there.
     */
    public class DialogTimer extends Handler implements Runnable {
        public static final int ACTION_SHOW = 1;
        public static final int ACTION_HIDE = 2;

        /**
         * Set when a post is queued and cleared when it runs or is removed.
         */
        private boolean mTimerPending = false;
        private int mAction;

        /**
         * Overwrites the stored action; callers remove any pending post first because one Runnable
         * carries only one action.
         */
        public void startTimer(long msDelay, int action) {
            mAction = action;
            postDelayed(this, msDelay);
            mTimerPending = true;
        }

        public boolean isPending() {
            return mTimerPending;
        }

        /**
         * Returns whether a post was pending before this call.
         */
        public boolean removeTimer() {
            boolean timerPending = mTimerPending;
            if (mTimerPending) {
                mTimerPending = false;
                removeCallbacks(this);
            }
            return timerPending;
        }

        /**
         * Unknown actions do nothing but still clear the pending flag.
         */
        public void run() {
            switch (mAction) {
                case ACTION_SHOW:
                    show();
                    break;

                case ACTION_HIDE:
                    dismiss();
                    break;

                default:
                    break;
            }
            mTimerPending = false;
        }
    }

    /**
     * Stored for onCreate, which applies only values above 0; once created, the size is set
     * directly.
     */
    public void setMessageSize(float messagesize) {
        mMessageTextSize = messagesize;
        if (mMessageView != null) {
            mMessageView.setTextSize(messagesize);
        }
    }

    /**
     * Stored for onCreate, which treats 0 as no color; once created, the color is set directly.
     */
    public void setMessageColor(int messagecolor) {
        mMessageTextColor = messagecolor;
        if (mMessageView != null) {
            mMessageView.setTextColor(messagecolor);
        }
    }

    public void setTitleSize(float titlesize) {
        super.setTitleSize(titlesize);
    }

    public void setTitleColor(int titlecolor) {

    }

    public void setButtonFontSize(int index, float fontsize) {
    }

    public void setButtonFocus(int index) {
    }
}
