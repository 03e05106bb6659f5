/*
 * Sends login, logout and password change requests built by RequestBuilder, each run on the shared
 * worker pool, then reports the request's rcode to the caller's listener (for login, with the user
 * and session ids as well). Both private run overloads end in the one that executes the requester
 * and then posts the callback to the handler, or runs it on the worker when there is no handler.
 * Each public method returns true at once, before any request is made, so the result comes only
 * through the listener.
 */
package com.zalrelor.uac.android.common.ws2;

import android.content.Context;
import android.os.Handler;

import com.zalrelor.uac.android.api.ws.RequestBuilder;
import com.zalrelor.uac.android.api.ws.RequestBuilder.Requester;
import com.zalrelor.uac.android.common.util.EncryptUtils;
import com.zalrelor.uac.android.common.util.Executor;
import com.zalrelor.uac.android.common.util.SystemUtils;

/**
 * The account server's calls with plain results: each runs on a worker, and its listener is called
 * through the handler when one is given.
 */
public class BasicWsApi {

    public interface OnLoginListener {
        void onDone(int rcode, String uid, String sid);
    }

    public interface OnCommonListener {
        void onDone(int rcode);
    }

    private Handler handler = null;
    private RequestBuilder requestBuilder = null;

    /**
     * Device id and model are set once on the builder and go into every request built afterwards;
     * context must be non-null.
     */
    protected BasicWsApi(Context context, Handler handler) {
        this.handler = handler;
        requestBuilder = RequestBuilder.createInstance();
        requestBuilder.setDeviceId(SystemUtils.getDeviceId(context.getApplicationContext()));
        requestBuilder.setDeviceModel(SystemUtils.getDeviceModel());
    }

    public boolean login(String account, String password, String appId, final OnLoginListener listener) {
        // The password goes out as its hex MD5, and a null password hashes to "".
        final Requester requester = requestBuilder.buildLoginRequest(account, EncryptUtils.getMD5String(password), appId);
        run(requester, new Runnable() {
            @Override
            public void run() {
                // Runs only after requester.execute() has returned, so the rcode and the "UserID"
                // and "Session" values belong to this call's reply.
                listener.onDone(requester.getRcode(), requester.getString("UserID"), requester.getString("Session"));
            }
        });
        return true;
    }

    public boolean logout(String uid, String sid, String password, String appId, OnCommonListener listener) {
        run(requestBuilder.buildLogoutRequest(uid, sid), listener);
        return true;
    }

    public boolean changePassword(String uid, String sid, String oldPassword, String newPassword,
            String appId, OnCommonListener listener) {
        // Both passwords are hashed just as at login, so the old one matches what login sends.
        run(requestBuilder.buildChangePasswordRequest(uid, sid, EncryptUtils.getMD5String(oldPassword),
                EncryptUtils.getMD5String(newPassword)), listener);
        return true;
    }

    private void run(final Requester requester, final OnCommonListener listener) {
        run(requester, new Runnable() {
            @Override
            public void run() {
                listener.onDone(requester.getRcode());
            }
        });
    }

    /**
     * The callback comes after execute in the same worker task. With a handler, it runs later on
     * that handler's thread; without one, it runs on the worker thread.
     */
    private void run(final Requester requester, final Runnable callback) {
        Executor.execute(new Runnable() {
            @Override
            public void run() {
                requester.execute();
                if (handler != null) {
                    handler.post(callback);
                } else {
                    callback.run();
                }
            }
        });
    }
}
