/*
 * Gives the desktop lyrics code one shared handle to the playback service, reached through an
 * Android bound-service connection. bindPlayService starts the bind, onServiceConnected later
 * stores the remote interface in a static field, and unBindPlayService clears it. Every query and
 * control method checks that field first. Until the connection arrives, or after unbinding,
 * controls do nothing and queries return fixed defaults. Remote failures are caught and printed,
 * never thrown to the caller.
 */
package com.miraro.music.main.logic.deskLrc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.miraro.music.IMediaPlaybackService;
import com.miraro.music.service.MediaPlaybackService;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

public class CoolMusicPlayer {

    /**
     * getPlayState only ever returns PLAYING or STOPPED.
     */
    public static enum State {
        PREPARING, TRANSITION, PLAYING, PAUSED, STOPPED
    };

    private static final String TAG = LogHelper.__FILE__();
    private Context mContext = null;
    private static CoolMusicPlayer mCoolMusicPlayer = null;
    /**
     * Static, so the service handle is shared process-wide; it stays null until onServiceConnected
     * runs.
     */
    private static IMediaPlaybackService mIMediaPlaybackService = null;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            CoolLog.d(TAG, "Enter onServiceConnected...");
            // asInterface turns the binder into the service proxy; calls through it cross
            // processes and can throw RemoteException.
            mIMediaPlaybackService = IMediaPlaybackService.Stub.asInterface(service);
            if (mIMediaPlaybackService != null) {
                CoolLog.d(TAG, "MediaPlaybackService Service connected");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the handle so the methods below fall back to their defaults instead of
            // calling a dead binder.
            mIMediaPlaybackService = null;
        }
    };

    private CoolMusicPlayer(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first callers cannot create two instances. The context given on
     * the first call is the one kept; contexts passed later are ignored.
     */
    public static synchronized CoolMusicPlayer getInstance(Context context) {
        CoolLog.d(TAG, "Enter getInstance function..");
        // The first call creates the shared instance; later calls return that same instance.
        if (mCoolMusicPlayer == null) {
            mCoolMusicPlayer = new CoolMusicPlayer(context);
        }
        return mCoolMusicPlayer;
    }

    /**
     * Binding is asynchronous: the handle is set only when onServiceConnected runs, so methods
     * called right after this still see null. Calling again while the handle is set does nothing.
     * BIND_AUTO_CREATE starts the service if it is not running.
     */
    public void bindPlayService() {
        if (mIMediaPlaybackService == null) {
            mContext.bindService(
                    (new Intent()).setClass(mContext, MediaPlaybackService.class),
                    connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unBindPlayService() {
        CoolLog.d(TAG, "Enter CoolMusicPlayer stopService...");
        // unbindService throws when the connection was never bound. That is caught so this can be
        // called at any time, and the handle is cleared in either case.
        if (mContext != null && connection != null) {
            try {
                mContext.unbindService(connection);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIMediaPlaybackService = null;
        }
    }

    /**
     * Reports PLAYING when the service says it is playing. A paused track, a missing connection
     * and a remote failure all report STOPPED.
     */
    public State getPlayState() {
        State state = State.STOPPED;
        try {
            if (mIMediaPlaybackService != null) {
                if (mIMediaPlaybackService.isPlaying()) {
                    state = State.PLAYING;
                } else {
                    state = State.STOPPED;
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Returns null when unbound or on a remote failure; getCurrentTrackName behaves the same way.
     */
    public String getCurrentArtist() {
        String artist = null;
        try {
            if (mIMediaPlaybackService != null) {
                artist = mIMediaPlaybackService.getArtistName();
                CoolLog.d(TAG, "artist:"+artist);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return artist;
    }
    
    public String getCurrentTrackName() {
        String trackName = null;
        try {
            if (mIMediaPlaybackService != null) {
                trackName = mIMediaPlaybackService.getTrackName();
                CoolLog.d(TAG, "trackName:"+trackName);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return trackName;
    }

    /**
     * Returns -1 when no service is bound or the call fails; otherwise it returns the value of
     * position().
     */
    public long getCurrentPosition() {
        long pos = -1;
        try {
            if (mIMediaPlaybackService != null) {
                pos = mIMediaPlaybackService.position();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * Uses the same -1 default as getCurrentPosition.
     */
    public long getDuration() {
        long dur = -1;
        try {
            if (mIMediaPlaybackService != null) {
                dur = mIMediaPlaybackService.duration();
                CoolLog.d(TAG, "The duration is "+dur);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return dur;
    }
    
    /**
     * Silently ignored when no service is bound.
     */
    public void setFavouriteTag(boolean loveTag) {
        try {
            if (mIMediaPlaybackService != null) {
                mIMediaPlaybackService.setLove(loveTag);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false when unbound, so a caller cannot tell an unset tag from a missing connection.
     */
    public boolean getFavouriteTag() {
        boolean loveTag = false;
        try {
            if (mIMediaPlaybackService != null) {
                loveTag = mIMediaPlaybackService.isLove();
                CoolLog.d(TAG, "The love tag is "+loveTag);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return loveTag;
    }

    /**
     * The control methods only log when unbound; the command is dropped, not queued until the
     * connection arrives.
     */
    public void play() {
        CoolLog.d(TAG, "Enter play function..");
        try {
            if (mIMediaPlaybackService != null) {
                mIMediaPlaybackService.play();
            } else {
                CoolLog.d(TAG, "mIMediaPlaybackService is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void pause() {
        CoolLog.d(TAG, "Enter pause function..");
        try {
            if (mIMediaPlaybackService != null) {
                mIMediaPlaybackService.pause();
            } else {
                CoolLog.d(TAG,"mIMediaPlaybackService is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void previous() {
        CoolLog.d(TAG, "Enter previous function...");
        try {
            if (mIMediaPlaybackService != null) {
                CoolLog.d(TAG, "prev..");
                mIMediaPlaybackService.prev();
            } else {
                CoolLog.d(TAG, "mIMediaPlaybackService is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void next() {
        CoolLog.d(TAG, "Enter next()..");
        try {
            if (mIMediaPlaybackService != null) {
                mIMediaPlaybackService.next();
            } else {
                CoolLog.d(TAG, "mIMediaPlaybackService is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the service whether the current song is online; returns false when unbound or on
     * failure.
     */
    private boolean isOnline() {
        CoolLog.d(TAG, "enter isOnline..");
        boolean ret = false;
        try {
            if (mIMediaPlaybackService != null) {
                ret = mIMediaPlaybackService.isOnline();
                CoolLog.d(TAG, "The song is online :"+ret);
            } else {
                CoolLog.d(TAG,"mIMediaPlaybackService is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
