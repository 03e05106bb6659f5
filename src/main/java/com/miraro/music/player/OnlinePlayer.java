/*
 * Streams a track by id through the StreamPlayer base class and reports its events as
 * PlayConstants codes to a PlayComplementListener. prepareMusic marks the player online for a
 * positive id and starts preparation. The prepared callback then calls startOnline, which checks
 * the network, requests audio focus, and starts playback only when preparation is done and focus
 * was granted. The isLocked flag suspends this: while it is set, duration, position and buffered
 * percent read 0, isPrepared and isPlaying read false, and startOnline prepares again instead of
 * starting. A blocked track clears oIsPlaying, and the next buffering update calls startOnline
 * again.
 */
package com.miraro.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.baidu.music.player.Configuration;
import com.baidu.music.player.StreamPlayer;
import com.baidu.utils.NetworkUtil;
import com.miraro.music.R;
import com.miraro.music.service.MediaButtonIntentReceiver;
import com.miraro.music.utils.CoolLog;

public class OnlinePlayer extends StreamPlayer{
	PlayComplementListener playListener;
	private static final String TAG="MediaPlaubackService:OnlinePlayer";
	public static boolean IsPlaySuccess = false;
	private boolean isOnline = false;
	private boolean isLocked;
	private Context mContext = null;
	private AudioManager mAudioManager = null;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;
	private long mId = -1L;

	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	
	/**
	 * The constructor registers every callback on the base player. The prepared, buffering,
	 * completion and block callbacks forward to playListener without a null check, so
	 * setCompleteListener must be called before preparing.
	 */
	public OnlinePlayer(Context context, Configuration configuration, Handler mHandler, 
			AudioManager audioManager, AudioManager.OnAudioFocusChangeListener focusChangeListener) {
		super(context);
		
		this.mContext = context;
		this.mAudioManager = audioManager;
		this.mAudioFocusListener = focusChangeListener; 
		
		isLocked = false;
		setOnPreparedListener(prepareLister);
		setOnBufferingUpdateListener(bufferingUpdateListerner);
		setOnCompletionListener(completionListener);
		setOnBlockListener(blockListener);
		setOnSaveListener(savedListener);
		setOnErrorListener(errorListener);
	}
	
	
	@Override
	public void release() {
		super.release();
	}
	
	@Override
	public void pause() {
		super.pause();
	}
	
	//当任务完成时的监听器
    public void setCompleteListener(PlayComplementListener mPlayListener) {
		this.playListener = mPlayListener;
    }
    
    public void setContext(Context context) {
    	mContext = context;
    }
    
    public Context getContext() {
    	return mContext;
    }
    
    public void setAudioFocusListener(AudioManager.OnAudioFocusChangeListener mAudioFocusListener) {
    	this.mAudioFocusListener = mAudioFocusListener;
    }
    
    public void setIsOnline(boolean onLineStatus) {
    		this.isOnline = onLineStatus;
    }
    
    public boolean isOnline() {
    		return this.isOnline;
    }
	
	//准备好时监听器
	OnPreparedListener prepareLister = new OnPreparedListener() {
		
		@Override
		public void onPrepared() {
			
			// Starts playback automatically unless locked; while locked, preparation finishes
			// without starting.
			if(!isLocked){
				startOnline();
			}
			//发送的下载百分比消息,10表示网络播放准备好了可以显示进度条
			if(downloadProgress() >= 1000L){
				playListener.onComplete(PlayConstants.CMD_ONLINE_SAVE_LISTEN);
			}
			
			
		}
	};
	private int mBufferred = -1;
	/**
	 * A non-positive id leaves isOnline unchanged and a positive one sets it true; the id is
	 * stored in both cases.
	 */
	public void setId(long id) {
		this.mId = id;
		
		if(mId <= 0) {
			CoolLog.d(TAG, "OlinePlayer prepareMusic() The prepare operation will be cancelled as illegal id");
			return;
		} else {
			setIsOnline(true);
		}
	}
	
	@Override
	public int duration() {
		return isLocked ? 0 : super.duration();
	}
	
	@Override
	public int position() {
		return isLocked ? 0 : super.position();
	}
	
	public void prepareMusic(long mId) {
		this.setId(mId);
		super.prepare(this.mId);
	}
	
	public void setVolume(float vol) {
		super.setVolume(vol, vol);
	}
	
	@Override
	public boolean isPrepared() {
		return isLocked ? false : super.isPrepared();
	}
	
	/**
	 * While locked, the getters report an idle player and the next startOnline re-prepares instead
	 * of playing.
	 */
	public void lockOnline() {
		isLocked = true;
	}
	public void unLockOnline() {
		isLocked = false;
	}
	public void startOnline() {
		int result = 0;
		// Serialises concurrent startOnline calls on this instance.
		synchronized (this) {
			// Without a network connection nothing happens, not even the focus request.
			if(checkNet() == true){
				// Request audio focus for playback
				result = mAudioManager.requestAudioFocus(mAudioFocusListener, 
						// Use the music stream.
						AudioManager.STREAM_MUSIC,
						// Request permanent focus.
						AudioManager.AUDIOFOCUS_GAIN);
				
				// Audio focus is requested before the lock is checked, so the locked branch also
				// leaves a focus request in place.
				boolean notPrepared = false;
				notPrepared = isLocked;
				
				if(notPrepared == false){
					boolean isPrepared = isPrepared();
					boolean requestFocus = false;
					requestFocus = ((result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) ? true : false);
					// When prepared and granted focus, registers the media button receiver, starts
					// and reports MSG_PLAYSTATE_CHANGED. If focus is denied or preparation is
					// unfinished, nothing starts and this method does not retry.
					if(isPrepared && requestFocus) {
						mAudioManager.registerMediaButtonEventReceiver(
								new ComponentName(mContext.getPackageName(),
										MediaButtonIntentReceiver.class.getName()));
						start();
						playListener.onComplete(PlayConstants.MSG_PLAYSTATE_CHANGED);
					}
				} else {
					// Locked case: re-prepares the current mId and unlocks, so when the prepared
					// callback later calls startOnline it takes the start branch.
					Log.d(TAG, "OnlinePlayer startOnline() : not prepared yet is preparing");
					prepare(mId);
					isLocked = false;
				}
			}
			
		}
	}
	
	@Override
	public boolean isPlaying() {
		Log.d(TAG, "OnlinePlayer isPlaying() will return the play status online .");
		return isLocked ? false : super.isPlaying();
	}
	
	//缓冲监听器
	private boolean oIsPlaying = true;
	OnBufferingUpdateListener bufferingUpdateListerner = new OnBufferingUpdateListener() {

		@Override
		public void onBufferingEnd() {
			//缓冲结束
			playListener.onComplete(PlayConstants.CMD_ONLINE_SAVE_LISTEN);
		}

		@Override
		public void onBufferingUpdate(int bufferingPercent) {
			mBufferred = bufferingPercent;
			// oIsPlaying is false only after onBlocked, so the first buffering update after a
			// block resets it and retries startOnline once.
			if(oIsPlaying == false){
				oIsPlaying = true;
				startOnline();
			}
		}
	};
	/**
	 * Last percentage from onBufferingUpdate: -1 before any update, or 0 while locked.
	 */
	public int bufferedPercent(){
		if(isLocked) {
			return 0;
		}
		return mBufferred;
	}
	//播放完成监听器
	OnCompletionListener completionListener = new OnCompletionListener() {

		@Override
		public void onCompletion() {
			playListener.onComplete(PlayConstants.CMD_ONLINE_COMPLETE);
		}
	};
	
	//被封歌曲监听器
	OnBlockListener blockListener  = new OnBlockListener() {

		@Override
		public void onBlocked() {
			// Marks playback as stopped so the next buffering update retries it, then reports
			// CMD_ONLINE_BLOCKED.
			oIsPlaying = false;
			playListener.onComplete(PlayConstants.CMD_ONLINE_BLOCKED);
		}
	};
	
	//保存成功监听器
	OnSavedListener savedListener = new OnSavedListener() {

		@Override
		public void onSave(int state, String info) {
		}
	};
	//错误监听器
	OnErrorListener errorListener = new OnlineErrorListener(this);
	/**
	 * Returns whether NetworkUtil reports a connection; startOnline does nothing when this is
	 * false.
	 */
	public boolean checkNet() {
		if (NetworkUtil.isNetworkConnected(mContext) == false) {
			Bundle bundle = new Bundle();
			bundle.putString("toast_hint", mContext.getString(R.string.broken_net));
			return false;
		}
		return true;
	}

}
