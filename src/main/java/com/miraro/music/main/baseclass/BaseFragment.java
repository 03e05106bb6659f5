/*
 * Keeps a fragment's now-playing bottom bar and its progress bar in step with playback. Once the
 * activity is created, it finds the bar, sets up the progress bar, binds to the playback service
 * through MusicUtils, and registers for track-change and play-state broadcasts. The receiver turns
 * those broadcasts into handler messages 31 and 30. Each of those refreshes the bar and starts a
 * 500 ms tick (message 2), which redraws playback position and cache level on a 0–1000 scale.
 * onDestroy undoes the registration, the pending messages and the binding.
 */
package com.miraro.music.main.baseclass;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.miraro.music.R;
import com.miraro.music.onlinemusic.utils.BottomViewUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements ServiceConnection{

	private static final String TAG = LogHelper.__FILE__();
	/**当前activity*/
	private Activity mActivity;
	/**底部view*/
	private View bottomView;
	
	private MusicUtils.ServiceToken mToken;
	
	/**
	 * Does no work itself: a track change becomes message 31 and a play-state change becomes
	 * message 30 on refreshHandler.
	 */
	private BroadcastReceiver mPlayStatusReciever =new  BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.android.music.metachanged")){
				refreshHandler.sendEmptyMessage(31);
			}else if(action.equals("com.android.music.playstatechanged")){
				refreshHandler.sendEmptyMessage(30);
			}
		}			
	};

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Needs mActivity from onCreate; the matching unregister happens in onDestroy.
	 */
	private void registerPlayReciever() {
	    IntentFilter iFilter = new IntentFilter();
	    iFilter.addAction("com.android.music.metachanged");
	    iFilter.addAction("com.android.music.playstatechanged");
	    mActivity.registerReceiver(mPlayStatusReciever,iFilter);
	}
	
	@Override
	public void onCreate(Bundle paramBundle){
		super.onCreate(paramBundle);
		Log.d("ly_debug_bottom_view", "BaseFragment onCreate()");
		mActivity = getActivity();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    // Runs before binding, so bottomView is already set when onServiceConnected refreshes the
	    // bar.
	    initViews();
		//connect to the playback service
		if(mToken != null){
			MusicUtils.unbindFromService(mToken);
		}
		mToken = MusicUtils.bindToService(mActivity, this);
		registerPlayReciever();
	}

	/**
	 * Message codes: 30 means the play state changed, 31 means the track changed, and 2 is the
	 * self-repeating progress tick.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 30:
					BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, false);
					// isRefresh follows the play state, so while paused the ticks keep updating
					// the cache bar but freeze the position.
					if (MusicUtils.isPlaying()) {
						isRefresh = true;
					} else {
						isRefresh = false;
					}
					this.sendEmptyMessageDelayed(2, 500);
					break;
				case 31:
					BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, true); 
					if (MusicUtils.isPlaying()) {						
						isRefresh = true;
					} else {
						isRefresh = false;
					}
					// On a new track, reloads the duration, resets the scale to 1000 and clears
					// the old track's buffered level.
					duration = (int)PlayUtils.getDuration();
					if (progress != null) {
						progress.setMax(1000);
						progress.setSecondaryProgress(0);
					}
					this.sendEmptyMessageDelayed(2, 500);
					break;
				case 2:
					// Without a progress bar the tick returns without rescheduling, so the loop
					// ends.
					if (progress == null) {
						break;
					}
					duration = (int)PlayUtils.getDuration();
					if (isRefresh) {
						if(duration != 0){
							// Maps position to parts per thousand: position 30000 of duration
							// 120000 gives 1000*30000/120000 = 250. The 1000L keeps the product in
							// long, so large positions don't overflow int.
							progress.setProgress((int) (1000L * PlayUtils.getPosition() / duration));
						}else{
							progress.setProgress(0);
						}
					}				
					// The cache value times 10 fits the 0–1000 scale, e.g. 45 becomes 450.
					progress.setSecondaryProgress(PlayUtils.getCachePercent() * 10);
					this.sendEmptyMessageDelayed(2, 500);
					break;

				default:
					break;
			}

		};
	};
	
	public ProgressBar progress;
	private int speed = 0;
	/**
	 * Whether ticks move the main progress; starts true.
	 */
	private boolean isRefresh = true;
	/**
	 * Hold -1 until initProgress reads them from PlayUtils.
	 */
	int duration = -1;
	int position = -1;	
	
	//initialize the buttom progress bar
    private void initProgress() {
        // If the layout has no bottom bar, progress stays null, and the handler checks for that.
        if (bottomView == null) {
            return;
        }
        progress = (ProgressBar) bottomView.findViewById(R.id.mmmusic_bottom_progress);
        duration = (int)PlayUtils.getDuration();
        position = (int)PlayUtils.getPosition();
        progress.setMax(1000);
        if (duration != 0) {
        progress.setProgress((int) (1000L * position / duration)); 
        }
		else{
			progress.setProgress(0);
			Log.d("ly_debug_bottom_progress", "initProgress(): progress set 0");
		}
        progress.setSecondaryProgress(0);
    }
	
	/**
	 * initialize the bottom panel
	 */
	private void initViews(){
		bottomView = getView().findViewById(R.id.mmmusic_now_playing_bottom_bar);
	    initProgress();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		BottomViewUtils.updateNowPlayingBottomBar(mActivity, bottomView, false);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver goes first so no new message arrives after the queue is cleared.
		unRegisterPlayReciever();
		// A null token removes every pending message, which stops the repeating tick.
		refreshHandler.removeCallbacksAndMessages(null);
		if(mToken != null){
			MusicUtils.unbindFromService(mToken);
		}
	}
	
	private void unRegisterPlayReciever() {
	    mActivity.unregisterReceiver(mPlayStatusReciever);
	}

}
