/*
 * Shows the current playback queue as a panel: a background task loads the queue's songs from the
 * database, then fills a list with the playing row marked and scrolled into view. initViews must
 * be called once with the hosting activity before anything else, because it binds the child views,
 * sets listeners and starts the first load. reloadData replaces any running load with a new one.
 * Item taps become delayed MSG_PLAY messages on an inner handler that set the playing position
 * through the activity's PlaybackUtils. Close and play-mode taps are forwarded to the activity's
 * handler, and the update methods let the activity push state changes.
 */
package com.miraro.music.discovery.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.adapter.PlaySongListAdapter;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.utils.LogHelper;

import java.util.List;

public class PlayingbackListView extends RelativeLayout implements View.OnClickListener {
    private final String TAG = LogHelper.__FILE__();
    /**
     * The only message code mHandler handles; it carries the tapped list position in arg1.
     */
    private final int MSG_PLAY = 0x10;
    private View mContentView;
    private TextView mTitleView;
    private View mCloseView;
    private TextView mPlayModeTextView;
    private LayoutInflater mInflater;
    private com.miraro.music.common.view. LoadListView mListView;
    private ImageView mPlayModeView;
    private CPMediaPlaybackActivity mActivity;
    private List<Music> mSongs;
    private PlaySongListAdapter mAdapter;
    private ProgressBar mWaitingBar;
    /**
     * True from initViews until the first completed load scrolls the list to the current song, so
     * later reloads keep the user's scroll position.
     */
    private boolean mSetSelection;
    private DataTask mTask;
    /**
     * Time in milliseconds of the last item tap, 0 before any tap.
     */
    private long mDelayed = 0;
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY:
                    // Dropping any MSG_PLAY still queued means only this position takes effect.
                    if (mHandler.hasMessages(MSG_PLAY)) {
                        mHandler.removeMessages(MSG_PLAY);
                    }
                    int position = msg.arg1;
                    // A tap is acted on only once a load has delivered a song list.
                    if (mSongs != null) {
                        mActivity.getPlaybackUtils().setPlayingPosition(position);
                    }
                    break;
            }
        }
    };

    public PlayingbackListView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
        init();
    }

    private void init() {

    }

    public void initViews(CPMediaPlaybackActivity activity) {
        mActivity = activity;
        mInflater = activity.getLayoutInflater();

        // Resizes the top spacer to the activity's status bar height when the activity reports
        // one.
        if (activity.hasTopStatus()) {
            LinearLayout top_status = (LinearLayout) findViewById(R.id.top_status);
            ViewGroup.LayoutParams params = top_status.getLayoutParams();
            params.height = activity.getTopStatusHeight();
            top_status.setLayoutParams(params);
        }

        mCloseView = findViewById(R.id.playlist_close);
        mCloseView.setOnClickListener(this);
        mTitleView = (TextView) findViewById(R.id.playlist_titlebar_title);
        mPlayModeTextView = (TextView) findViewById(R.id.playlist_playmode_text);
        mPlayModeView = (ImageView) findViewById(R.id.playback_playmode);
        mPlayModeView.setOnClickListener(this);

        // The play-mode icon and label show the current mode before the list has loaded.
        updatePlayModeView(activity.getPlaybackUtils());
        updatePlayModeTextView(activity.getPlaybackUtils());

        mListView = (com.miraro.music.common.view. LoadListView) findViewById(R.id.song_listview);
        mWaitingBar = (ProgressBar) findViewById(R.id.progressBar_wait);
        mAdapter = new PlaySongListAdapter(activity);
        mListView.setAdapter(mAdapter);
        mTask = new DataTask();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // Setting this after starting the task is enough, since onPostExecute runs later on this
        // same UI thread.
        mSetSelection = true;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Both branches post the play request after MediaApplication.time; a tap within
                // that window also drops the pending one. If the time were 500, taps at 0 and 200
                // would leave only the second tap's position, played at 700.
                Message mMsg = mHandler.obtainMessage();
                mMsg.what = MSG_PLAY;
                mMsg.arg1 = position;
                // Rapid consecutive clicks replace the pending play request
                if (mDelayed != 0
                        && (System.currentTimeMillis() - mDelayed) < MediaApplication.time) {
                    if (mHandler.hasMessages(mMsg.what)) {
                        mHandler.removeMessages(mMsg.what);
                    }
                    mHandler.sendMessageDelayed(mMsg,
                            MediaApplication.time);
                } else {
                    mHandler.sendMessageDelayed(mMsg,
                            MediaApplication.time);
                }
                // The tap time is stored after scheduling, so the next tap is measured from this
                // one.
                mDelayed = System.currentTimeMillis();
            }
        });
    }

    public void reloadData() {
        // Cancelling the old task keeps a slower earlier load from overwriting the newer result.
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new DataTask();
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class DataTask extends AsyncTask<Void, Void, Void> {
        private List<Music> mResult;

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the UI thread; the result is copied to mSongs in onPostExecute, which a
            // cancelled task never reaches.
            mResult = DatabaseUtils.getCurrentPlayingMusic(mActivity.getContentResolver(),
                    mActivity.getPlaybackUtils().getCurrentPlayingList(), mActivity.getPlaybackUtils().isPureOnline());
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mWaitingBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // mSongs and the title are updated even when the list is hidden, so the count and the
            // handler's null check follow the latest load.
            mSongs = mResult;
            mWaitingBar.setVisibility(View.GONE);
            // The adapter is refreshed and scrolled only while the list is visible.
            if (mListView != null && mListView.getVisibility() == View.VISIBLE && (!mTask.isCancelled())) {
                int mCurrentIndex = mActivity.getPlaybackUtils().getCurrentPlayingListIndex();
                mAdapter.changeData(mSongs, mCurrentIndex, mActivity.getPlaybackUtils().isPlaying());
                mAdapter.updateAudioID(mActivity.getPlaybackUtils().getCurrentAudioID());
                if (mSetSelection) {
                    mSetSelection = false;
                    // Leaves up to two rows above the playing song: index 5 puts row 3 at the top,
                    // and index 1 clamps to 0.
                    mListView.setSelection(Math.max((mCurrentIndex - 2), 0));
                }
            }
            String title = mActivity.getString(R.string.playlist);
            // A null result is shown as a count of 0.
            int count = (mSongs == null) ? 0 : mSongs.size();
            mTitleView.setText(title + " (" + count + mActivity.getString(R.string.mmmusic_local_shou) + ")");

        }

    }

    /**
     * Does nothing before initViews, while mAdapter is still null.
     */
    public void updateStatus(int pos, boolean isPlaying) {
        if (mAdapter != null) {
            mAdapter.updateStatus(pos, isPlaying);
            mAdapter.updateAudioID(mActivity.getPlaybackUtils().getCurrentAudioID());
        }
    }

    /**
     * Takes an icon resource ID directly, whereas the PlaybackUtils overloads read the current
     * mode from utils.
     */
    public void updatePlayModeView(int resourceID) {
        mPlayModeView.setImageResource(resourceID);
    }

    public void updatePlayModeTextView(String text) {
        // A null or empty text keeps the previous label.
        if(!TextUtils.isEmpty(text))
            mPlayModeTextView.setText(text);
    }

    public void updatePlayModeView(PlaybackUtils utils) {
        mPlayModeView.setImageResource(utils.getPlayModeIcon());
    }

    public void updatePlayModeTextView(PlaybackUtils utils) {
        mPlayModeTextView.setText(utils.getPlayModeString());
    }

    @Override
    public void onClick(View v) {
        // Message codes are handled by the playback activity's handler
        switch (v.getId()) {
            case R.id.playlist_close:
                // Close is sent with no delay, while the play-mode tap is sent after 300 ms.
                mActivity.getHandler().sendEmptyMessageDelayed(264, 0);
                break;
            case R.id.playback_playmode:
                mActivity.getHandler().sendEmptyMessageDelayed(257, 300);
                break;
        }
    }

}
