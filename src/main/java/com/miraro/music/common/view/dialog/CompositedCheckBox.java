/*
 * A CheckBox that replaces its background and check mark with the app's own drawables, applied
 * identically by every constructor.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.miraro.music.R;

public class CompositedCheckBox extends CheckBox {
    public CompositedCheckBox(Context context) {
        super(context);
        internalInit();
    }

    public CompositedCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        internalInit();
    }

    public CompositedCheckBox(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        internalInit();
    }

    /**
     * Runs after the super constructor, so these drawables override any set through the style or
     * attributes.
     */
    private void internalInit() {
        setBackgroundResource(R.drawable.mmmusic_dialog_common_checkbox_background);
        setButtonDrawable(R.drawable.mmmusic_dialog_common_checkbox);
    }

    public void initialize() {
        // Not implemented.
    }
}
