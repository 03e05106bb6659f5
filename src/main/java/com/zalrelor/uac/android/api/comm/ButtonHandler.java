package com.zalrelor.uac.android.api.comm;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Stands in for an AlertDialog's own button handler: button clicks reach their listeners, but the
 * dialog is not dismissed after a click, so a screen can keep it open (e.g. to show an error).
 */
public class ButtonHandler extends Handler {

    private WeakReference<DialogInterface> dialog;

    public ButtonHandler(DialogInterface dialog) {
        super(Looper.getMainLooper());
        this.dialog = new WeakReference<DialogInterface>(dialog);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case DialogInterface.BUTTON_POSITIVE:
        case DialogInterface.BUTTON_NEGATIVE:
        case DialogInterface.BUTTON_NEUTRAL:
            ((DialogInterface.OnClickListener) msg.obj).onClick(dialog.get(), msg.what);
            break;
        default:
            break;
        }
    }
}
