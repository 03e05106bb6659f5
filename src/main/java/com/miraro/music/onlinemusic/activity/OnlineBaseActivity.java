/*
 * Base activity for online music screens that keeps a now-playing bottom bar in step with
 * playback. onCreate registers a receiver for track and play-state broadcasts. Each onStart binds
 * to the music service and finds the bottom bar views, and onStop unbinds. The receiver turns
 * broadcasts into handler messages, and the handler redraws the bar and re-posts itself every 500
 * ms to move a progress bar whose scale is fixed at 1000.
 */
package com.miraro.music.onlinemusic.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.miraro.music.R;
import com.miraro.music.main.baseclass.BatchActivity;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.onlinemusic.utils.BottomViewUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;

public class OnlineBaseActivity extends BatchActivity implements
		ServiceConnection {

	private final static String TAG = LogHelper.__FILE__();

	public ImageView imgBlur;
	public ProgressBar progress;

	private MusicUtils.ServiceToken mToken;
	private View bottomView;

	protected View.OnClickListener mBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Turns the two playback broadcasts into handler messages 31 and 30, so every bar update runs
	 * through refreshHandler.
	 */
	private BroadcastReceiver mPlayStatusReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.android.music.metachanged")) {
				refreshHandler.sendEmptyMessage(31);
			} else if (action.equals("com.android.music.playstatechanged")) {
				refreshHandler.sendEmptyMessage(30);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fills the inherited context and activity fields that the later helper calls receive.
		this.mContext = this;
		this.mActivity = this;
		// Registered once here and unregistered in onDestroy, so the pair spans the activity's
		// whole lifetime.
		registerPlayReciever();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binds again on each start; onServiceConnected then redraws the bar once the service is
		// available.
		mToken = MusicUtils.bindToService(mActivity, this);
		initViews();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mToken != null) {
			MusicUtils.unbindFromService(mToken);
		}
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, LogHelper.__FUNC__());
		unRegisterPlayReciever();
		// Drops any pending message 2, so the self-posting 500 ms loop ends with the activity.
		refreshHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void registerPlayReciever() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.android.music.metachanged");
		iFilter.addAction("com.android.music.playstatechanged");
		registerReceiver(mPlayStatusReciever, iFilter);
	}

	private void unRegisterPlayReciever() {
		unregisterReceiver(mPlayStatusReciever);
	}

	/**
	 * Needs an image_blur view in the layout; the bitmap comes from the shared GaussBitmapManager
	 * instance.
	 */
	protected void initBackGroundViews() {
		imgBlur = (ImageView) findViewById(R.id.image_blur);
		imgBlur.setImageBitmap(GaussBitmapManager.getInstance()
				.getCurrentbkImage(mActivity));
	}

	private void initProgress() {
		// When the layout has no bottom bar, progress stays null and case 2 in the handler does
		// nothing.
		if (bottomView != null) {
			progress = (ProgressBar) bottomView
					.findViewById(R.id.mmmusic_bottom_progress);
			duration = (int) PlayUtils.getDuration();
			position = (int) PlayUtils.getPosition();
			progress.setMax(1000);
			// A zero duration, for example when no track is loaded, would divide by zero, so the
			// bar is set to 0 instead.
			if (duration != 0) {
				// Widening to long before multiplying keeps position * 1000 from overflowing int;
				// position 90000 of duration 180000 gives 500, which is half the bar.
				progress.setProgress((int) ((long) position * 1000 / duration));
			} else {
				progress.setProgress(0);
			}
			progress.setSecondaryProgress(0);
		}
	}

	private void initViews() {
		bottomView = findViewById(R.id.mmmusic_now_playing_bottom_bar);
		initProgress();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, false);
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, false);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}

	private int speed = 0;
	/**
	 * While false, case 2 freezes the main progress but still updates the secondary (cache)
	 * progress.
	 */
	private boolean isRefresh = true;
	int duration = -1;
	int position = -1;
	int secPosition = -1;

	// Message codes: 2 refreshes the progress bar, 30 follows a play state
	// change, 31 follows a track (meta) change.
	Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (progress == null) {
					break;
				}
				duration = (int) PlayUtils.getDuration();
				if (isRefresh) {
					if (duration != 0) {
						progress.setProgress((int) (PlayUtils.getPosition()
								* 1000L / duration));
					} else {
						progress.setProgress(0);
					}
				}
				// Scales the cache value by 10 onto the 1000 range, so 45 becomes 450.
				progress.setSecondaryProgress(PlayUtils.getCachePercent() * 10);
				// Re-posting itself keeps the refresh going every 500 ms until onDestroy removes
				// the messages.
				sendEmptyMessageDelayed(2, 500L);
				break;
			case 30:
				BottomViewUtils.updateNowPlayingBottomBar(mActivity,
						bottomView, false);
				// Only a playing state lets case 2 advance the main progress.
				if (MusicUtils.isPlaying()) {
					isRefresh = true;
				} else {
					isRefresh = false;
				}
				sendEmptyMessageDelayed(2, 500L);
				break;
			// On a track change the bar is redrawn with true, and the cache progress is cleared
			// before the next tick.
			case 31:
				BottomViewUtils.updateNowPlayingBottomBar(mActivity,
						bottomView, true);
				if (MusicUtils.isPlaying()) {
					isRefresh = true;
				} else {
					isRefresh = false;
				}
				duration = (int) PlayUtils.getDuration();
				if (progress != null) {
					progress.setMax(1000);
					progress.setSecondaryProgress(0);
				}
				sendEmptyMessageDelayed(2, 500L);
				break;
			}
		}
	};

}
