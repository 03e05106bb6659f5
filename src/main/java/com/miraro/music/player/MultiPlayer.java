package com.miraro.music.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.miraro.music.utils.CoolLog;

import java.io.IOException;

/**
 * Plays media which was stored in local storage.
 */
public class MultiPlayer {
	
    private static final String LOGTAG = "MediaPlayBackService : MultiPlayer";
    
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private volatile boolean mIsInitialized = false;    //flag to identify wether media player is initialized..
    private Context mContext = null;
    private PlayComplementListener playListener;
    private PowerManager.WakeLock mWakeLock = null;
    
    /**
     * When context or wakeLock is null, nothing is stored and the initial player gets no wake
     * mode.
     */
    public MultiPlayer(Context context, PowerManager.WakeLock wakeLock, Handler handler) {
    		if(context == null || wakeLock == null) {
    			return;
    		}
    		Log.d(LOGTAG, "MultiPlayer() construct.");
    		mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
    		mContext = context;
    		mWakeLock = wakeLock;
    		mIsInitialized = false;
    }

    /**
     * Discards the current player (reset, then release) and creates a fresh one with the same
     * partial wake mode. The new instance has no completion or error listener until setDataSource
     * attaches them.
     */
    private void reNewPlayer() {
    		mIsInitialized = false;
    		mMediaPlayer.reset();
    		mMediaPlayer.release();
    		mMediaPlayer = null;
    		mMediaPlayer = new MediaPlayer();
    		mMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
    }
    
    /**
     * set the data source from the local storage.
     * @param path.
     */
    public void setDataSource(String path) {
        try {
        		reNewPlayer();	//RE-GENERATE A MEDIA PLAYER INSTANCE...

        		if (path.startsWith("content://")) {
        			mMediaPlayer.setDataSource(mContext, Uri.parse(path));
        		} else {
        			mMediaPlayer.setDataSource(path);
        		}
        		// prepare() blocks until the source is ready. Only IOException and
        		// IllegalArgumentException are caught below, so any other exception reaches the
        		// caller with the flag still false.
        		mMediaPlayer.prepare();
        		
        		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        		CoolLog.d("ly_debug_loved", "MultiPlayer setDataSource() -- the uri is :" + path);
        } catch (IOException ex) {
        	  	mIsInitialized = false;
        	  	Log.d("ly_debug_loved", "MultiPlayer setDataSource() : Exception happened initial false.");
            // Failures are reported as CMD_LOCAL_ERROR; playListener must already be set, or this
            // call throws.
            playListener.onComplete(PlayConstants.CMD_LOCAL_ERROR);
            return;
        } catch (IllegalArgumentException ex) {
        		mIsInitialized = false;
        		CoolLog.d("ly_debug_loved", "MultiPlayer setDataSource() : Exception happened initial false.");
        		playListener.onComplete(PlayConstants.CMD_LOCAL_ERROR);
        		return;
        }

        // Listeners are attached and the flag is set only after a successful prepare, so a failed
        // source leaves the player uninitialized.
        mMediaPlayer.setOnCompletionListener(listener);
        mMediaPlayer.setOnErrorListener(errorListener);
        mIsInitialized = true;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * the listener used to listen the play complete event.
     */
    MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
        		CoolLog.d("ly_debug_loved", "local player complete");
            if(mWakeLock != null) {
            		// Holds the wake lock for 30000 ms (30 s) so the CPU stays awake while the
            		// listener handles CMD_LOCAL_COMPLETE; the timeout frees it without a matching
            		// release call.
            		mWakeLock.acquire(30000);
            } 
            playListener.onComplete(PlayConstants.CMD_LOCAL_COMPLETE);
        }
    };
  
    
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CoolLog.d(LOGTAG, "local player error:" + what);
				// Replaces the failed player and reports CMD_LOCAL_ERROR. Returning true marks the
				// error as handled, so MediaPlayer does not also invoke the completion listener.
				mIsInitialized = false;
				reNewPlayer();
            playListener.onComplete(PlayConstants.CMD_LOCAL_ERROR);
				return true;
			}
    };
    
    
    public void start() {
    		// Does nothing until setDataSource has succeeded; otherwise starts playback and
    		// reports MSG_PLAYSTATE_CHANGED.
    		if(mIsInitialized != true) {
    			Log.d("ly_debug_loved_local", "MultiPlayer start() mPlayer is not been initialized and will cancel the play action.");
    			return;
    		} else {
    			mMediaPlayer.start();
    			playListener.onComplete(PlayConstants.MSG_PLAYSTATE_CHANGED);
    		}
    		
    }
    
    public void stop() {
    		// pause reports MSG_PLAYSTATE_CHANGED before the reset, and start is ignored
    		// afterwards until a new setDataSource succeeds.
    		pause();
    		mIsInitialized = false;
    		mMediaPlayer.reset();
    }
    

    public void setVolume(float vol) {
 			mMediaPlayer.setVolume(vol, vol);
    }
    
    
    public void release() {
    		mIsInitialized = false;
    		stop();
        mMediaPlayer.release();
    }
    
    public void pause() {
    	 mMediaPlayer.pause();
       playListener.onComplete(PlayConstants.MSG_PLAYSTATE_CHANGED);
     }
    		
    //SETTING COMPLETE LISTENER
    public void setCompleteListener(PlayComplementListener mPlayListener) {
    		this.playListener = mPlayListener;
    }
    
    /**
     * judged wether the player is playing...
     * @return
     */
    public boolean isPlaying() {
    	return mIsInitialized ? mMediaPlayer.isPlaying() : false;
    }
    
    /**
     * get the duration..
     * @return
     */
    public long duration() {
        // Returns 0 until a source is prepared; MediaPlayer reports both duration and position in
        // milliseconds.
        return mIsInitialized ? mMediaPlayer.getDuration() : 0;
    }
    
    public long position() {
        return mIsInitialized ?mMediaPlayer.getCurrentPosition() : 0;
    }
    
   public void releaseWakeLock() {
    	if(mWakeLock != null) {
    		mWakeLock.release();
    	}
    }
   
   public void setWakeLock(PowerManager.WakeLock wakeLock) {
	   mWakeLock = wakeLock;
   }
   
   /**
    * Seeks only when initialized but always returns the requested position. The long is cast to
    * int, so values above Integer.MAX_VALUE ms wrap.
    */
   public long seek(long whereto) {
       if (mIsInitialized) {
           mMediaPlayer.seekTo((int) whereto);
       }
       return whereto;
   }
   
   /**
    * Applies to the current instance only; the next setDataSource replaces that instance through
    * reNewPlayer, so the id does not carry over.
    */
   public void setAudioSessionId(int sessionId) {
       mMediaPlayer.setAudioSessionId(sessionId);
   }
   
   public int getAudioSessionId() {
       return mMediaPlayer.getAudioSessionId();
   }
}
