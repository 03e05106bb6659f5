/*
 * Callback invoked once a network connection becomes available for use.
 */
package com.miraro.music.onlinemusic.utils;

public interface NetWorkAvailableListener {
		public void onConnected();
}
