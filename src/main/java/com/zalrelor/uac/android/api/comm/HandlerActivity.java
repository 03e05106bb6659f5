/*
 * Gives the uac screens one way to reach the main thread and one way to answer their caller. Work
 * passed to runOnMain goes to the handler set by setHandler, or to runOnUiThread when none is set.
 * respond reads the ActivityResponse from the launching intent and fires it at most once, guarded
 * by responded, so whichever of finishView or onDestroy runs first decides the answer. THandler
 * lets a subclass route messages to its handleMessage override without keeping the activity alive.
 */
package com.zalrelor.uac.android.api.comm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zalrelor.uac.android.common.callback.ActivityResponse;
import com.zalrelor.uac.android.common.storage.Persistence;
import com.zalrelor.uac.android.common.storage.SettingsPersistence;
import com.zalrelor.uac.android.common.util.TextUtils;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.lang.ref.WeakReference;

/**
 * Base of the uac screens. A screen answers the caller through the "activityResponse" extra once:
 * finishView reports a result, an error or a cancel; a screen closed without it reports a cancel.
 * showProgress and finishView may be called from the LoginAgent's worker threads.
 */
public class HandlerActivity<T extends HandlerActivity<T>> extends Activity {

    /**
     * Holds the activity weakly and drops messages once it has been collected, so queued messages
     * do not keep a finished screen in memory.
     */
    public static class THandler<T extends HandlerActivity<T>> extends Handler {

        private WeakReference<T> activity;

        public THandler(T activity) {
            super(Looper.getMainLooper());
            this.activity = new WeakReference<T>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            T a = activity.get();
            if (a != null) {
                a.handleMessage(msg);
            }
        }
    }

    /**
     * Optional; while it is null, runOnMain falls back to runOnUiThread.
     */
    private Handler handler = null;
    private LoginAgent loginAgent = null;
    private ProgressDialog progress = null;
    /**
     * Set by the first respond that finds a response object; later calls return at once, so the
     * caller gets one of onResult, onError or onCancel.
     */
    private boolean responded = false;

    protected void setHandler(Handler handler) {
        this.handler = handler;
    }

    protected void handleMessage(Message msg) {
    }

    protected Persistence getPersistence() {
        return SettingsPersistence.get(this);
    }

    /**
     * Created lazily on first use and reused for the activity's lifetime.
     */
    protected LoginAgent getLoginAgent() {
        if (loginAgent == null) {
            loginAgent = LoginAgent.createInstance(this, getPersistence());
        }
        return loginAgent;
    }

    protected String getInputString(String key) {
        return getIntent().getStringExtra(key);
    }

    /**
     * A non-empty user whose name starts with "CT" counts as temporary; an empty one does not.
     */
    protected boolean isTemporaryAccount(String user) {
        return !TextUtils.isEmpty(user) && user.startsWith("CT");
    }

    protected void showProgress(final boolean show) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The progress field prevents a second dialog, and isFinishing skips showing one
                // on a closing screen.
                if (show && progress == null && !isFinishing()) {
                    progress = ProgressDialog.show(HandlerActivity.this, null,
                            L10NString.getInstance().getString("uac_waiting"), true, false);
                } else if (!show && progress != null) {
                    progress.dismiss();
                    progress = null;
                }
            }
        });
    }

    protected void finishView(int resultCode) {
        finishView(resultCode, 0, null);
    }

    // RESULT_OK reports data as the result; otherwise a non-zero error is reported, else a cancel
    protected void finishView(final int resultCode, final int error, final Bundle data) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (resultCode == RESULT_OK) {
                    // A successful finish always reaches onResult, with an empty Bundle when data
                    // is null, because respond treats a null result as an error or a cancel.
                    respond(data == null ? new Bundle() : data, 0);
                } else {
                    // An error of 0 here makes respond call onCancel.
                    respond(null, error);
                }
                // respond runs before finish, so the answer is sent first and the later respond in
                // onDestroy does nothing.
                setResult(resultCode);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Hides any open dialog; the dismissal is posted through runOnMain rather than done
        // inline.
        showProgress(false);
        // Reaches the caller only if finishView has not; with no result and no error, this becomes
        // onCancel.
        respond(null, 0);
        super.onDestroy();
    }

    private void respond(Bundle result, int error) {
        // If the launch has no such extra, nobody is answered and responded stays false.
        ActivityResponse response = getIntent().getParcelableExtra("activityResponse");
        if (responded || response == null) {
            return;
        }
        responded = true;
        if (result != null) {
            response.onResult(result);
        } else if (error != 0) {
            response.onError(error, null);
        } else {
            response.onCancel();
        }
    }

    private void runOnMain(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else {
            runOnUiThread(runnable);
        }
    }
}
