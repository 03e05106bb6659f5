package com.miraro.music.onlinemusic.asyncTask;

/**
 * Told on the main thread when an AsyncGaussTask has finished.
 */
public interface ESListener {
    void handle(GaussRequestParam msgs);
}
