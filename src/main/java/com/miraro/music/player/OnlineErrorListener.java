package com.miraro.music.player;

import com.baidu.music.player.StreamPlayer;
import com.miraro.music.utils.CoolLog;

/**
 * The StreamPlayer error callback of an OnlinePlayer: any error is reported to the player's
 * complete listener as CMD_ONLINE_ERROR.
 */
public class OnlineErrorListener implements StreamPlayer.OnErrorListener {
	private final OnlinePlayer mPlayer;

	public OnlineErrorListener(OnlinePlayer player) {
		mPlayer = player;
	}

	@Override
	public void onError(int what) {
		CoolLog.d("OnlineErrorListener", "online player error:" + what);
		if (mPlayer.playListener != null) {
			mPlayer.playListener.onComplete(PlayConstants.CMD_ONLINE_ERROR);
		}
	}
}
