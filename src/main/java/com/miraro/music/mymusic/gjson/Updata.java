/*
 * Single-method callback; SyncService implements it and hands itself to each SyncHandler it
 * creates.
 */
package com.miraro.music.mymusic.gjson;

public interface Updata {
		void UpdataMS();
}
