// Stand-in for the online music SDK: plays a catalogue song by id through android.media.MediaPlayer.
package com.baidu.music.player;

import android.content.Context;
import android.media.MediaPlayer;

import com.baidu.music.Catalogue;

import java.net.URL;

public class StreamPlayer {

    /** onError codes. */
    public static final int ERROR_NOT_FOUND = 1;
    public static final int ERROR_PLAYBACK = 2;

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(int bufferingPercent);

        void onBufferingEnd();
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    /** Told when a song may not be played; the catalogue blocks none. */
    public interface OnBlockListener {
        void onBlocked();
    }

    /** Told when a streamed song was saved; this player streams nothing to save. */
    public interface OnSavedListener {
        void onSave(int state, String info);
    }

    public interface OnErrorListener {
        void onError(int what);
    }

    private final MediaPlayer mMediaPlayer = new MediaPlayer();
    private OnPreparedListener mOnPreparedListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private boolean mPrepared;
    private int mBufferedPercent;

    public StreamPlayer(Context context) {
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared();
                }
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                boolean ended = percent >= 100 && mBufferedPercent < 100;
                mBufferedPercent = percent;
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener.onBufferingUpdate(percent);
                    if (ended) {
                        mOnBufferingUpdateListener.onBufferingEnd();
                    }
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion();
                }
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mPrepared = false;
                reportError(ERROR_PLAYBACK);
                return true;
            }
        });
    }

    /**
     * Loads the song's file from the catalogue and prepares it; onPrepared follows, or onError
     * with ERROR_NOT_FOUND for an unknown song. A local file counts as fully buffered.
     */
    public void prepare(long id) {
        mPrepared = false;
        mMediaPlayer.reset();
        URL link = Catalogue.get().link(String.valueOf(id));
        if (link == null) {
            reportError(ERROR_NOT_FOUND);
            return;
        }
        try {
            boolean local = "file".equals(link.getProtocol());
            mBufferedPercent = local ? 100 : 0;
            mMediaPlayer.setDataSource(local ? link.getPath() : link.toString());
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            reportError(ERROR_PLAYBACK);
        }
    }

    private void reportError(int what) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(what);
        }
    }

    public void start() {
        if (mPrepared) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mPrepared) {
            mMediaPlayer.pause();
        }
    }

    public void seek(int msec) {
        if (mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public void release() {
        mPrepared = false;
        mMediaPlayer.release();
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    /** Milliseconds, 0 before prepared. */
    public int duration() {
        return mPrepared ? mMediaPlayer.getDuration() : 0;
    }

    /** Milliseconds, 0 before prepared. */
    public int position() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    /** How much of the song is loaded, in tenths of a percent (1000 is all). */
    public long downloadProgress() {
        return mBufferedPercent * 10L;
    }

    public void setVolume(float left, float right) {
        mMediaPlayer.setVolume(left, right);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBlockListener(OnBlockListener listener) {
    }

    public void setOnSaveListener(OnSavedListener listener) {
    }
}
