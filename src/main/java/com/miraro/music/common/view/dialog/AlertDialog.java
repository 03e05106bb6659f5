/*
 * Builds a dialog from one fixed layout whose panels show or hide according to what has been set.
 * Setters store values in fields and call updateTitle, updateContent or updateButtons. Those
 * methods return at once while the views are null; onCreate looks the views up and calls all
 * three, so values set before creation are applied then, and values set later apply at once.
 * Builder collects values, and create passes them to a new dialog through the same setters. The
 * item list is built only in onCreate, from the adapter that setItems stored.
 */
package com.miraro.music.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.miraro.music.R;

/**
 * The app's alert dialog (layout mmmusic_dialog_alert): a title with an optional icon, then a
 * message, a list of items or a custom view, then up to three buttons. Only the parts that are set
 * show. A button click reaches its listener and then dismisses the dialog; a list item click does
 * the same. Values may be set before or after the dialog is created.
 */
public class AlertDialog extends Dialog {

    private CharSequence mTitle;
    private Drawable mIcon;
    private int mIconId;
    private CharSequence mMessage;
    private View mView;
    private ListAdapter mAdapter;
    private DialogInterface.OnClickListener mItemListener;
    private float mTitleSize;
    private float mMessageSize;

    /**
     * Button slots in the order positive, negative, neutral, as whichToIndex numbers them.
     */
    private final CharSequence[] mButtonTexts = new CharSequence[3];
    private final DialogInterface.OnClickListener[] mButtonListeners = new DialogInterface.OnClickListener[3];
    private final Button[] mButtons = new Button[3];

    /** Whether a button click also dismisses the dialog. */
    boolean mDismissOnButtonClick = true;

    /**
     * These view fields stay null until onCreate, which is what the update methods test before
     * touching them.
     */
    private TextView mTitleView;
    private ImageView mIconView;
    private View mTopPanel;
    private TextView mMessageView;
    private View mContentPanel;
    private ViewGroup mCustom;
    private View mCustomPanel;
    private ListView mListView;
    private View mButtonPanel;

    public AlertDialog(Context context) {
        this(context, 0);
    }

    /** theme 0 means a light dialog theme, so the dark text of custom views suits the white panel. */
    public AlertDialog(Context context, int theme) {
        super(context, theme != 0 ? theme : android.R.style.Theme_DeviceDefault_Light_Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.mmmusic_dialog_alert, null);
        setContentView(root);
        // Replaces the window's default background with a transparent one, so the window draws
        // nothing of its own around the layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mTopPanel = root.findViewById(R.id.topPanel);
        mTitleView = (TextView) root.findViewById(R.id.alertTitle);
        mIconView = (ImageView) root.findViewById(R.id.icon);
        mContentPanel = root.findViewById(R.id.contentPanel);
        mMessageView = (TextView) root.findViewById(R.id.message);
        mCustomPanel = root.findViewById(R.id.customPanel);
        mCustom = (ViewGroup) root.findViewById(R.id.custom);
        mButtonPanel = root.findViewById(R.id.buttonPanel);
        mButtons[0] = (Button) root.findViewById(R.id.button1);
        mButtons[1] = (Button) root.findViewById(R.id.button2);
        mButtons[2] = (Button) root.findViewById(R.id.button3);
        // Each click reads its listener from mButtonListeners at click time, so setButton after
        // creation still changes what the button does.
        for (int i = 0; i < 3; i++) {
            final int which = indexToWhich(i);
            mButtons[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogInterface.OnClickListener listener = mButtonListeners[whichToIndex(which)];
                    if (listener != null) {
                        listener.onClick(AlertDialog.this, which);
                    }
                    // ProgressDialog clears this flag, so its buttons leave the dialog open.
                    if (mDismissOnButtonClick) {
                        dismiss();
                    }
                }
            });
        }
        // Without an adapter no ListView is made, and updateContent then has only mView to place.
        if (mAdapter != null) {
            mListView = (ListView) LayoutInflater.from(getContext()).inflate(R.layout.mmmusic_dialog_select, null);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (mItemListener != null) {
                        mItemListener.onClick(AlertDialog.this, position);
                    }
                    // An item click dismisses even when mDismissOnButtonClick is false.
                    dismiss();
                }
            });
        }
        // Applies everything the setters stored while the views were still null.
        updateTitle();
        updateContent();
        updateButtons();
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        updateTitle();
    }

    public void setTitleSize(float size) {
        mTitleSize = size;
        updateTitle();
    }

    /**
     * The resource id and the drawable exclude each other: setting one clears the other, and
     * updateTitle checks the drawable first.
     */
    public void setIcon(int resId) {
        mIconId = resId;
        mIcon = null;
        updateTitle();
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        mIconId = 0;
        updateTitle();
    }

    public void setMessage(CharSequence message) {
        mMessage = message;
        updateContent();
    }

    public void setMessageSize(float size) {
        mMessageSize = size;
        updateContent();
    }

    /** A view shown in place of (below) the message. */
    public void setView(View view) {
        mView = view;
        updateContent();
    }

    /** Sets a button: which is BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL; no text hides it. */
    public void setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
        // Throws IllegalArgumentException for a which other than the three button constants.
        int index = whichToIndex(which);
        mButtonTexts[index] = text;
        mButtonListeners[index] = listener;
        updateButtons();
    }

    /** The button, or null before the dialog is created. */
    public Button getButton(int which) {
        return mButtons[whichToIndex(which)];
    }

    /**
     * Takes effect only if called before onCreate, because the list view is built there; unlike
     * the other setters it calls no update method.
     */
    void setItems(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        mAdapter = adapter;
        mItemListener = listener;
    }

    /**
     * Maps DialogInterface's BUTTON_POSITIVE (-1), BUTTON_NEGATIVE (-2) and BUTTON_NEUTRAL (-3) to
     * slots 0, 1 and 2.
     */
    private static int whichToIndex(int which) {
        switch (which) {
        case BUTTON_POSITIVE:
            return 0;
        case BUTTON_NEGATIVE:
            return 1;
        case BUTTON_NEUTRAL:
            return 2;
        default:
            throw new IllegalArgumentException("Button does not exist: " + which);
        }
    }

    private static int indexToWhich(int index) {
        // Inverse of whichToIndex for 0 and 1; any other index maps to neutral.
        return index == 0 ? BUTTON_POSITIVE : index == 1 ? BUTTON_NEGATIVE : BUTTON_NEUTRAL;
    }

    private void updateTitle() {
        if (mTitleView == null) {
            return;
        }
        mTitleView.setText(mTitle);
        // A size of 0, the default, keeps the layout's text size; a positive size is in scaled
        // pixels, the unit TextView.setTextSize(float) takes.
        if (mTitleSize > 0) {
            mTitleView.setTextSize(mTitleSize);
        }
        if (mIcon != null) {
            mIconView.setImageDrawable(mIcon);
        } else if (mIconId != 0) {
            mIconView.setImageResource(mIconId);
        }
        boolean hasIcon = mIcon != null || mIconId != 0;
        mIconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
        // The top panel shows if there is an icon or a non-empty title, so an empty title with no
        // icon hides the whole row.
        mTopPanel.setVisibility(hasIcon || !TextUtils.isEmpty(mTitle) ? View.VISIBLE : View.GONE);
    }

    private void updateContent() {
        if (mMessageView == null) {
            return;
        }
        mMessageView.setText(mMessage);
        if (mMessageSize > 0) {
            mMessageView.setTextSize(mMessageSize);
        }
        // A null or empty message hides only the message panel; the custom panel is handled
        // separately, so both panels can show together.
        mContentPanel.setVisibility(TextUtils.isEmpty(mMessage) ? View.GONE : View.VISIBLE);
        mCustom.removeAllViews();
        // A view set with setView wins over the item list; only one of them fills the custom
        // frame.
        View custom = mView != null ? mView : mListView;
        if (custom != null) {
            // A view that still has a parent elsewhere is detached first, since ViewGroup.addView
            // throws for a child that already has one.
            if (custom.getParent() != null) {
                ((ViewGroup) custom.getParent()).removeView(custom);
            }
            mCustom.addView(custom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mCustomPanel.setVisibility(custom != null ? View.VISIBLE : View.GONE);
    }

    private void updateButtons() {
        if (mButtonPanel == null) {
            return;
        }
        boolean any = false;
        for (int i = 0; i < 3; i++) {
            // TextUtils.isEmpty treats null and "" alike, so a button given either text is hidden.
            boolean shown = !TextUtils.isEmpty(mButtonTexts[i]);
            mButtons[i].setText(mButtonTexts[i]);
            mButtons[i].setVisibility(shown ? View.VISIBLE : View.GONE);
            any |= shown;
        }
        // The button bar collapses when all three buttons are hidden.
        mButtonPanel.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    /** Builds an AlertDialog step by step; create() makes it. */
    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemListener;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private boolean mCancelable = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            mMessage = mContext.getText(messageId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        /** A list of items; a click on one tells the listener its position and dismisses. */
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public AlertDialog create() {
            // Created with theme 0, so the light dialog theme applies.
            AlertDialog dialog = new AlertDialog(mContext);
            dialog.setTitle(mTitle);
            dialog.setMessage(mMessage);
            dialog.setView(mView);
            // The items become an ArrayAdapter whose rows use mmmusic_dialog_select_item, with the
            // text placed in android.R.id.text1.
            if (mItems != null) {
                dialog.setItems(new ArrayAdapter<CharSequence>(mContext, R.layout.mmmusic_dialog_select_item,
                        android.R.id.text1, mItems), mItemListener);
            }
            // The builder fills only the positive and negative slots, and a null text leaves that
            // button hidden; the neutral button is never shown by a built dialog.
            dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            dialog.setCancelable(mCancelable);
            return dialog;
        }
    }
}
