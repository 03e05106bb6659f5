/*
 * Puts a progress layout into AlertDialog's custom panel and sends the message there instead of to
 * the alert's own message view. onCreate must add that layout as the custom view before calling
 * super, whose updateContent places it. It then reapplies the message and size, which were only
 * stored while the layout's TextView was still null.
 */
package com.miraro.music.common.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.miraro.music.R;

/**
 * An AlertDialog showing a turning progress mark beside a message (layout
 * mmmusic_dialog_alert_progress). Its buttons reach their listeners but leave the dialog open:
 * whoever runs the work dismisses it.
 */
public class ProgressDialog extends AlertDialog {
    private TextView mProgressMessage;
    private CharSequence mMessage;
    private float mMessageSize;

    public ProgressDialog(Context context, int theme) {
        super(context, theme);
        mDismissOnButtonClick = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.mmmusic_dialog_alert_progress, null);
        mProgressMessage = (TextView) view.findViewById(R.id.message);
        setView(view);
        super.onCreate(savedInstanceState);
        setMessage(mMessage);
        setMessageSize(mMessageSize);
    }

    @Override
    public void setMessage(CharSequence message) {
        mMessage = message;
        if (mProgressMessage != null) {
            mProgressMessage.setText(message);
            // Unlike the alert's message, only null hides this view; an empty string keeps it
            // visible.
            mProgressMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setMessageSize(float size) {
        mMessageSize = size;
        if (mProgressMessage != null && size > 0) {
            mProgressMessage.setTextSize(size);
        }
    }
}
