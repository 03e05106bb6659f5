/*
 * Callback that receives the request parameters of a cloud HTTP call.
 */
package com.miraro.music.main.logic.ImageManager.listener;

import com.miraro.music.main.logic.ImageManager.CoolyunHttpRequestParam;

public interface HttpListener {
    
    public void handle(CoolyunHttpRequestParam params);
}
