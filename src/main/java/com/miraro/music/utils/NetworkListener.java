/*
 * Callbacks for confirm, cancel and connected events, plus nested hooks run before and after
 * showing.
 */
package com.miraro.music.utils;

/**
 * 网络监听
 * 
 */
public interface NetworkListener {
    public void doSure();

    public void doCancel();

    public void doConnected();

    public interface PreShowListener {
        void doPre();
    }

    public interface AfterShowListener {
        void doAfter();
    }
}
