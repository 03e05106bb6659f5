package com.miraro.music.discovery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Search box. Text typed by the user is "fresh" and opens suggestions; text set through
 * setText(text, false) is not, so the text watcher skips suggestions for it once and then marks
 * the box fresh again (setFresh(true)).
 */
public class EditTextEx extends EditText {

    private boolean mFresh = true;

    public EditTextEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the text and puts the cursor at its end. With fresh false the change is marked as not
     * typed, so no suggestions open for it.
     */
    public void setText(CharSequence text, boolean fresh) {
        mFresh = fresh;
        setText(text);
        setSelection(length());
    }

    public boolean isFresh() {
        return mFresh;
    }

    public void setFresh(boolean fresh) {
        mFresh = fresh;
    }
}
