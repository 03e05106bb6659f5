package com.miraro.music.discovery.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.util.List;

/**
 * Lyric page of the playback screen. setLrcMusic loads the song's LRC file through LyricUtils
 * (saved folder, beside the song, then online) and LyricParser off the UI thread; seekTo moves the
 * highlighted line to the playback time and the text scrolls to keep it in the middle. A tap
 * reports OnLrcClickListener, a vertical drag picks another line and reports its time to
 * OnSeekToListener.
 */
public class LrcView extends View {

    private final String TAG = LogHelper.__FILE__();

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_FAILURE = 3;

    /** Duration of the scroll from one line to the next. */
    private static final int SCROLL_DURATION = 250;

    private List<LrcRow> mRows;
    private Music mMusic;
    private int mState = STATE_NONE;
    private boolean mReload;
    private LoadTask mTask;

    private int mTime;
    private int mCurrentIndex = -1;
    private float mScrollFrom;
    private long mScrollStart;

    private final Paint mNormalPaint;
    private final Paint mHighlightPaint;
    private final float mLineHeight;
    private final int mTouchSlop;
    private float mDownY;
    private float mDragOffset;
    private boolean mDragging;

    private OnSeekToListener mSeekToListener;
    private OnLrcClickListener mLrcClickListener;

    public interface OnSeekToListener {
        void onSeekTo(int position);
    }

    public interface OnLrcClickListener {
        void onClick(LrcView mLrcView);
    }

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        mNormalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setTextSize(textSize);
        mNormalPaint.setColor(getResources().getColor(R.color.mmmusic_player_text_color_60));
        mHighlightPaint = new Paint(mNormalPaint);
        mHighlightPaint.setTextSize(textSize * 1.1f);
        mHighlightPaint.setColor(getResources().getColor(R.color.mmmusic_base_text_color));
        mLineHeight = textSize * 2.2f;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSeekToListener(OnSeekToListener listener) {
        mSeekToListener = listener;
    }

    public void setOnLrcClickListener(OnLrcClickListener listener) {
        mLrcClickListener = listener;
    }

    /** Drops the lyric, the song and any load in progress. */
    public void reset() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        mRows = null;
        mMusic = null;
        mState = STATE_NONE;
        mReload = false;
        mTime = 0;
        mCurrentIndex = -1;
        mScrollStart = 0;
        invalidate();
    }

    /**
     * Loads the lyric of the song. The same song is loaded again only after setReloadLyric.
     */
    public void setLrcMusic(Music music) {
        if (music == null) {
            return;
        }
        if (!mReload && mState != STATE_NONE && PlaybackUtils.musicEquals(music, mMusic)) {
            return;
        }
        if (mTask != null) {
            mTask.cancel(true);
        }
        mReload = false;
        mMusic = music;
        mRows = null;
        mCurrentIndex = -1;
        mScrollStart = 0;
        mState = STATE_LOADING;
        invalidate();
        mTask = new LoadTask(music);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** True when the last load found no lyric for the song. */
    public boolean isLyricFailure() {
        return mState == STATE_FAILURE;
    }

    /** Marks the lyric to be loaded again by the next setLrcMusic, even for the same song. */
    public void setReloadLyric() {
        mReload = true;
        mState = STATE_LOADING;
        invalidate();
    }

    /**
     * Shows the line at the given playback time.
     *
     * @param time playback position in milliseconds
     * @param smooth scroll to a new line instead of jumping
     * @param fromUser the time comes from the user dragging the seek bar; the line then jumps
     */
    public void seekTo(int time, boolean smooth, boolean fromUser) {
        mTime = time;
        int index = findRowIndex(mRows, time);
        if (index == mCurrentIndex) {
            return;
        }
        if (smooth && !fromUser && mCurrentIndex >= 0 && index >= 0
                && Math.abs(index - mCurrentIndex) == 1) {
            mScrollFrom = (index - mCurrentIndex) * mLineHeight;
            mScrollStart = SystemClock.uptimeMillis();
        } else {
            mScrollStart = 0;
        }
        mCurrentIndex = index;
        invalidate();
    }

    /**
     * Index of the last row starting at or before time (rows sorted by time), -1 when there is
     * none. Rows [00:01] and [00:05] give 0 for 3000 ms and 1 for 5000 ms.
     */
    private static int findRowIndex(List<LrcRow> rows, int time) {
        if (rows == null || rows.isEmpty()) {
            return -1;
        }
        int low = 0;
        int high = rows.size() - 1;
        int result = -1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (rows.get(mid).getTime() <= time) {
                result = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        if (mRows == null || mRows.isEmpty()) {
            int textId = 0;
            if (mState == STATE_LOADING) {
                textId = R.string.playback_loading_lyric;
            } else if (mState == STATE_FAILURE) {
                textId = R.string.playback_no_lyric;
            }
            if (textId != 0) {
                canvas.drawText(getResources().getString(textId), centerX, centerY, mHighlightPaint);
            }
            return;
        }
        float offset = mDragOffset;
        if (mScrollStart != 0) {
            float done = (SystemClock.uptimeMillis() - mScrollStart) / (float) SCROLL_DURATION;
            if (done < 1f) {
                offset += mScrollFrom * (1f - done);
                postInvalidateOnAnimation();
            } else {
                mScrollStart = 0;
            }
        }
        // The current line sits in the middle; before the first line the first one sits just
        // below it.
        int current = mCurrentIndex;
        float baseY = centerY + offset - (current < 0 ? -mLineHeight : 0);
        int first = Math.max(0, current - (int) (centerY / mLineHeight) - 2);
        for (int i = first; i < mRows.size(); i++) {
            float y = baseY + (i - Math.max(current, 0)) * mLineHeight;
            if (y > getHeight() + mLineHeight) {
                break;
            }
            String content = mRows.get(i).getContent();
            if (!TextUtils.isEmpty(content)) {
                canvas.drawText(content, centerX, y, i == current ? mHighlightPaint : mNormalPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && mRows != null && !mRows.isEmpty()) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    mDragOffset = dy;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    int target = Math.max(mCurrentIndex, 0) - Math.round(mDragOffset / mLineHeight);
                    target = Math.max(0, Math.min(mRows.size() - 1, target));
                    mDragOffset = 0;
                    mDragging = false;
                    invalidate();
                    seekTo(mRows.get(target).getTime(), false, true);
                    if (mSeekToListener != null) {
                        mSeekToListener.onSeekTo(mRows.get(target).getTime());
                    }
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mDragOffset = 0;
                mDragging = false;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (mLrcClickListener != null) {
            mLrcClickListener.onClick(this);
            return true;
        }
        return handled;
    }

    /**
     * Finds the lyric file (local first, online when the network is up) and parses it. A result
     * for a song that is no longer shown is dropped.
     */
    private class LoadTask extends AsyncTask<Void, Void, List<LrcRow>> {

        private final Music mLoadMusic;

        LoadTask(Music music) {
            mLoadMusic = music;
        }

        @Override
        protected List<LrcRow> doInBackground(Void... params) {
            LyricUtils utils = LyricUtils.getInstance(getContext().getApplicationContext());
            String path = utils.getLocalLyricPath(mLoadMusic);
            if (path == null && !isCancelled() && SystemDataUtils.hasNetWork(getContext())) {
                path = utils.getOnlineLyricPath(mLoadMusic);
            }
            CoolLog.d(TAG, "lyric path:" + path);
            return LyricParser.startParse(path);
        }

        @Override
        protected void onPostExecute(List<LrcRow> rows) {
            if (mTask != this || mLoadMusic != mMusic) {
                return;
            }
            mTask = null;
            mRows = (rows == null || rows.isEmpty()) ? null : rows;
            mState = mRows == null ? STATE_FAILURE : STATE_LOADED;
            mCurrentIndex = findRowIndex(mRows, mTime);
            mScrollStart = 0;
            invalidate();
        }
    }
}
