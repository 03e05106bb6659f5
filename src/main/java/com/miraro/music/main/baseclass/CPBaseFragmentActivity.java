/*
 * Base activity that sets up the status bar, the now-playing bottom bar and a floating letter
 * overlay. onCreate makes the status bar translucent on API 19+ or goes fullscreen below that,
 * inflates the main layout and registers two broadcast receivers. It then binds to the music
 * service and builds the bottom bar helper; onDestroy undoes these steps in reverse. Playback
 * broadcasts and lifecycle callbacks are forwarded to the BottomViewUtils helper. Subclasses drive
 * the overlay through getFloatLetterView and updateLocation, which create it on first use.
 */
package com.miraro.music.main.baseclass;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miraro.music.R;
import com.miraro.music.main.utils.FileOpenUtils;
import com.miraro.music.onlinemusic.utils.BottomViewUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.Utils;

/**
 * <p>
 * 界面基类
 * </p>
 */
@SuppressLint("NewApi")
public class CPBaseFragmentActivity extends CPBaseActivity implements ServiceConnection {

	private static final String TAG = LogHelper.__FILE__();
	/**
	 * Built once, on the first call to registMediaBroadcast, and then reused.
	 */
	private BroadcastReceiver mMediaMountReceiver;
	/**
	 * Holds null until initViews runs, so a BottomViewUtils created before then is given null.
	 */
	private View bottomView;

	/**
	 * 监听播放页面状态
	 */
	private BroadcastReceiver mPlayStatusReciever = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Any action other than the two added in registerPlayReciever is ignored.
			String action = intent.getAction();
			// Each site that uses the helper creates it first if initViews has not yet done so.
			if (null == mUtils)
				mUtils = new BottomViewUtils(CPBaseFragmentActivity.this, bottomView);
			if (action.equals("com.android.music.metachanged")) {
				mUtils.onPlayMetaChanged();
			} else if (action.equals("com.android.music.playstatechanged")) {
				mUtils.onPlayStatusChanged();
			}

		}

	};
	/**
	 * Returned by bindToService in onCreate and used to unbind in onDestroy; the connection
	 * callbacks come back to this activity.
	 */
	private MusicUtils.ServiceToken mToken;

	/**
	 * 注册播放页面状态监听
	 */
	private void registerPlayReciever() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.android.music.metachanged");
		iFilter.addAction("com.android.music.playstatechanged");
		registerReceiver(mPlayStatusReciever, iFilter);
	}

	/**
	 * 反注册播放页面状态监听
	 */
	private void unRegisterPlayReciever() {
		unregisterReceiver(mPlayStatusReciever);
	}

	/**
	 * Becomes true only on the API 19+ path, where the layout draws under a translucent status
	 * bar.
	 */
	private boolean bHasTopStatus = false;

	public boolean getHasTopStatus() {
		return bHasTopStatus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		bHasTopStatus = false;
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			Log.i(TAG, "VERSION.SDK_INT =" + Build.VERSION.SDK_INT);

			bHasTopStatus = true;
		} else {
			Log.i(TAG, "SDK 小于19不设置状态栏透明效果");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// Must come before the findViewById calls below and in initViews, which read views from
		// this layout.
		setContentView(R.layout.mmmusic_activity_main);

		if (bHasTopStatus) // 设置了透明状态栏
		{
			// The top_status spacer is resized to the status bar height so content starts below
			// the bar, and mManager is given the same height.
			int statusHeight = ScreenUtils.getStatusBarHeight(getBaseContext());
			LinearLayout topStatus = (LinearLayout) findViewById(R.id.top_status);
			ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
			topParams.height = statusHeight;
			

			mManager.setTopStatusHeight(statusHeight);
		}

		// Receivers are registered and the service bound before initViews runs, and onDestroy
		// releases the same resources.
		registMediaBroadcast();
		registerPlayReciever();
		mToken = MusicUtils.bindToService(this, this);

		ForceCloseAllActivities.getInstance().add(this);

		initViews();

	}

	@Override
	protected void onDestroy() {

		// Detaches the overlay window, if one is attached, before the activity goes away.
		destroyFloatLetterView();

		unregistMediaBroadcast();
		unRegisterPlayReciever();
		ForceCloseAllActivities.getInstance().remove(this);

		if (mToken != null) {
			MusicUtils.unbindFromService(mToken);
		}

		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// setViewAccessable is passed true while the activity is resumed and false once it pauses.
		if(mUtils==null)
		{
			mUtils = new BottomViewUtils(this, bottomView);
		}
		
		mUtils.setViewAccessable(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mUtils==null)
		{
			mUtils = new BottomViewUtils(this, bottomView);
		}
		
		mUtils.setViewAccessable(false);
	}

	/**
	 * 取消sdcard的广播监听
	 * 
	 */
	private void unregistMediaBroadcast() {
		if (mMediaMountReceiver != null) {
			unregisterReceiver(mMediaMountReceiver);
		}
	}

	/**
	 * 注册sdcard的广播监听
	 */
	private void registMediaBroadcast() {
		// Only the receiver object is cached; a new filter is still registered on every call.
		if (mMediaMountReceiver == null) {
			mMediaMountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					CoolLog.i(TAG, " mMediaMountReceiver path:" + Utils.AVAILIBLE_PATH_SAVE_TRACK);

					// The old path is captured before the directory change so a change can be
					// detected afterwards. Any exception from the change is ignored, and the
					// comparison still runs.
					String prepath = Utils.AVAILIBLE_PATH_SAVE_TRACK;

					
					try {
						Utils.changeAvailableTrackStorageDirectory(context, !MusicUtils.getIsExternalDownloadPath(context, false));
					} catch (Exception e) {

					}

					// 存储路径变化后取消所有下载
					if (!prepath.equals(Utils.AVAILIBLE_PATH_SAVE_TRACK)) {
						
						DownloadUtils.cancelAllDownloadMusic(context);
					}

				}
			};

		}

		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("android.intent.action.MEDIA_EJECT");
		localIntentFilter.addAction("android.intent.action.MEDIA_MOUNTED");
		// Media mount and eject intents carry a file: data URI, so the filter matches them only
		// when this scheme is declared.
		localIntentFilter.addDataScheme("file");

		registerReceiver(mMediaMountReceiver, localIntentFilter);

	}

	private BottomViewUtils mUtils;

	private void initViews() {
		bottomView = findViewById(R.id.mmmusic_now_playing_bottom_bar);
		
		mUtils = new BottomViewUtils(this, bottomView);
	}

	public View getBottomView() {
		return bottomView;
	}

	@Override
	public void onServiceConnected(ComponentName component, IBinder binder) {

		// Once bound, the bottom bar is refreshed with a false flag, and FileOpenUtils.checkPlay
		// runs if the activity has an intent.
		BottomViewUtils.updateNowPlayingBottomBar(this, bottomView, false);

		Intent intent = getIntent();
		if (null != intent) {
			FileOpenUtils.getInstance(this).checkPlay();
		}

	}

	@Override
	public void onServiceDisconnected(ComponentName component) {

	}

	/**
	 * overLay and params are created together and cleared together, so a null overLay means
	 * neither exists.
	 */
	private TextView overLay;

	private android.view.WindowManager.LayoutParams params;

	private void initFloatLetterView() {
		if (overLay == null) {
			// The overlay is a 70dp square application window at top-left gravity. It is not
			// focusable and not touch-modal, so touches outside it still reach the activity.
			overLay = (TextView) getLayoutInflater().inflate(R.layout.mmmusic_local_letter_toast, null);

			params = new android.view.WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.format = PixelFormat.TRANSLUCENT;

			params.width = ScreenUtils.dip2px(this, 70);
			params.height = ScreenUtils.dip2px(this, 70);
			params.alpha = 1f;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.x = 0;
			params.y = 0;
		}
		// Callers reach this only while overLay is null, so addView runs once for each newly
		// created overlay; failures are printed.
		try {
			getWindowManager().addView(overLay, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void destroyFloatLetterView() {
		if (overLay != null) {
			if (overLay.getParent() != null) {
				getWindowManager().removeView(overLay);
			}
			overLay = null;
			params = null;
		}
	}

	/**
	 * Both getters create and attach the overlay on first use, so params is non-null after either
	 * call.
	 */
	public TextView getFloatLetterView() {
		if (overLay == null) {
			initFloatLetterView();
		}
		return overLay;
	}

	public WindowManager.LayoutParams getFloatLetterViewParams() {
		if (overLay == null) {
			initFloatLetterView();
		}
		return params;
	}

	public void updateLocation(View view, MotionEvent event) {
		// Uses a default right margin of 40dp.
		updateLocation(view, event, 40);
	}

	public void updateLocation(View view, MotionEvent event, int wmargin) {

		getFloatLetterView();

		Display display = getWindowManager().getDefaultDisplay();

		// Worked example: display width 1080, view width 40, params.width 210 (70dp at density 3)
		// and a margin of 120 (40dp) give x = 1080-40-210-120 = 710. This places the overlay left
		// of the view with the margin between them.
		params.x = display.getWidth() - view.getWidth() - params.width - ScreenUtils.dip2px(this, wmargin);

		// Places the overlay's bottom edge at the touch point, so it sits just above the finger.
		params.y = (int) (event.getRawY() - params.height);

		// The layout is updated only while the overlay is attached to the window.
		if (overLay.getParent() != null) {
			getWindowManager().updateViewLayout(overLay, params);
		}

	}

}
