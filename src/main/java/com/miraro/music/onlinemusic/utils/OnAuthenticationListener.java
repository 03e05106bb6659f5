/*
 * Callback receiving one flag that says whether authentication has happened.
 */
package com.miraro.music.onlinemusic.utils;

public interface OnAuthenticationListener {
	void onAuthenticate(boolean hasAuthenticate);
}
