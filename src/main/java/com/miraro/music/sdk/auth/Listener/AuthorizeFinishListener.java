/*
 * Callback that receives an integer status once an authentication attempt finishes.
 */
package com.miraro.music.sdk.auth.Listener;

/**
 * 鉴权监听类
 */
public interface AuthorizeFinishListener {
	public void onAuthorizeFinish(int status);
}
