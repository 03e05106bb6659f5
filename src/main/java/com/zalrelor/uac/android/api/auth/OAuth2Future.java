package com.zalrelor.uac.android.api.auth;

import android.os.Handler;

import com.zalrelor.uac.android.api.ErrInfo;

import java.util.concurrent.CountDownLatch;

/**
 * The outcome of one account call: getResult blocks until it is known (call it off the main thread
 * when a screen has to answer first). The listener, if any, is told once, through the handler when
 * one is given.
 */
public class OAuth2Future<V> {

    private final CountDownLatch latch = new CountDownLatch(1);
    private Handler handler = null;
    private OAuth2.OnAuthListener listener = null;
    private V result = null;

    OAuth2Future(Handler handler, OAuth2.OnAuthListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public V getResult() {
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result;
    }

    void done(final V value) {
        finish(value, new Runnable() {
            @Override
            public void run() {
                listener.onDone(value);
            }
        });
    }

    void error(final ErrInfo error, V value) {
        finish(value, new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    void cancel(V value) {
        finish(value, new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    private void finish(V value, Runnable notify) {
        if (latch.getCount() == 0) {
            return;
        }
        result = value;
        latch.countDown();
        if (listener != null) {
            if (handler != null) {
                handler.post(notify);
            } else {
                notify.run();
            }
        }
    }
}
