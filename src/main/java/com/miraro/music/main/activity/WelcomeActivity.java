/*
 * Shows the welcome layout, waits out a 500 ms animation started in onResume, then calls go(),
 * which resets the sleep-mode setting and, for non-China-Mobile devices, copies the image cache
 * before calling startToIndex(). startToIndex() re-posts itself through the handler every 100 ms
 * while MediaApplication.mIsDatabaseIniting is true. Once that flag clears, it launches
 * MainActivity with a fade transition and posts MSG_FINISH so this activity finishes. The activity
 * registers with ForceCloseAllActivities in onCreate and unregisters in onDestroy, so a global
 * close can finish it.
 */
package com.miraro.music.main.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;

import com.miraro.music.R;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;
import com.miraro.music.utils.Utils;
import com.umeng.analytics.AnalyticsConfig;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends Activity implements MusicUtils.Defs {
	/**
	 * Set to this in onCreate; the handler and dialog callbacks use it as the context, so it is
	 * null until onCreate runs.
	 */
	WelcomeActivity mActivity;

	private String TAG = "MusicBrowserActivity";
	private final static String APPKEY = "YOUR_UMENG_APPKEY";

	private View startPage;

	/**
	 * Wraps go() so the startup step can be posted to a queue as a Runnable.
	 */
	private Runnable mTask = new Runnable() {
		public void run() {
			go();
		}
	};

	// 系统属性中读取的默认运行模式
	private final static String COMM_PERIVATE_DEFAULT_RUN_MODE = "persist.yulong.comm.runmode";
	private String defaultMode = "0000";
	private static boolean flag = true;

	/**
	 * Handler codes: MSG_LAUNCHER (0) re-enters startToIndex(), MSG_FINISH finishes this activity,
	 * and MSG_START_ACTIVITY drives the 100 ms retry loop while the database initialises.
	 */
	private final int MSG_LAUNCHER = 0;
	private final int MSG_FINISH = 1;
	private final int MSG_START_ACTIVITY = 2;

	@Override
	public void onCreate(Bundle icicle) {
		Log.d(TAG, "onCreate():" + Utils.SD_CARD);
		super.onCreate(icicle);

		// Statistics start only if the module is built in and the network is reachable; the app
		// key is set first, then statistics are opened and the channel is set to the device model.
		if (StatisticUtils.isBuildWithStatisticModule()) {
			if (SystemDataUtils.canSurfNetwork(this)) {
				AnalyticsConfig.setAppkey(APPKEY);
				StatisticUtils.IsOpenStatistic(this);
				StatisticUtils.setChannel(android.os.Build.MODEL);

			}
		}

		// KITKAT is API 19: on 19 and above the status bar is made translucent, while older
		// devices get a full-screen window instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			Log.i(TAG, "VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
		} else {
			Log.i(TAG, "SDK < 19");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Kept in startPage so onResume can run the timing animation on this root view.
		startPage = View.inflate(this, R.layout.mmmusic_activity_welcome, null);
		setContentView(startPage);
		mActivity = WelcomeActivity.this;
		// Lets ForceCloseAllActivities finish this screen, for example when MediaApplication
		// receives the stop broadcast.
		ForceCloseAllActivities.getInstance().add(this);

		// Settings 9 and 10 are reset to false and 0 on every creation of this screen.
		DatabaseUtils.setBooleanSetting(this, 9, false);
		DatabaseUtils.setIntSetting(this, 10, 0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fading from 1.0 to 1.0 produces no visible change, so the animation acts as a 500 ms
		// timer whose end calls go(); each onResume starts a new one.
		AlphaAnimation alphaAni = new AlphaAnimation(1.0f, 1.0f);
		alphaAni.setDuration(500);
		startPage.startAnimation(alphaAni);
		alphaAni.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				go();
			}

		});

	}

	@Override
	protected void onDestroy() {
		ForceCloseAllActivities.getInstance().remove(this);
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void go() {

		MusicUtils.getBooleanPref(this, "first_flag", "first_net_toast",
				true);

		// Both branches below end in startToIndex(); only non-China-Mobile devices copy the image
		// cache first.
		initSetting();

		if (MusicUtils.isChinaMobile(mActivity)) {
			startToIndex();
		} else {
			copyImageCache();
			Log.d(TAG, "prepare to authenticate");

			startToIndex();
		}

	}

	private boolean isNeedShowToast() {
		boolean result = true;
		// Reads a system property that defaults to "-1" when unset; the result is true only for
		// "1" or "2", so an unset property gives false.
		String systemMode = SystemProperties.get(
				"persist.yulong.defaultmode", "-1");
		if (systemMode.equals("1") || systemMode.equals("2")) {
			result = true;
		} else {
			result = false;
		}
		Log.d(TAG, "Get the cell phone's mode : is ruwang mode : " + systemMode
				+ " Result :" + result);
		return result;
	}

	/**
	 * 判断是否要弹出流量提示对话框
	 */
	private void showToastDialog() {
		// With no prompt needed, this follows the same path as go(); otherwise the network dialog
		// decides whether to continue.
		if (!isNeedShowToast()) {
			if (MusicUtils.isChinaMobile(mActivity)) {
				startToIndex();
			} else {
				copyImageCache();
				Log.d(TAG, "prepare to authenticate");
				startToIndex();

			}
		} else {
			showNetDialog();
		}
	}

	/**
	 * Builds a non-cancelable dialog: the positive button continues startup and the negative
	 * button finishes the activity; any exception while building or showing it is caught and
	 * ignored.
	 */
	private void showNetDialog() {
		try {
			LayoutInflater inflate = getLayoutInflater();
			View view = inflate.inflate(R.layout.mmmusic_network_dialog, null);

			final CheckBox cb = (CheckBox) view.findViewById(R.id.checkBox1);

			AlertDialog.Builder buildDialog = new AlertDialog.Builder(this);
			buildDialog.setView(view);
			buildDialog.setTitle(R.string.msg_music_title);
			buildDialog.setCancelable(false);

			buildDialog.setPositiveButton(R.string.mmmusic_setting_sure,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A ticked box stores false under "first_flag"/"first_net_toast".
							if (cb.isChecked()) {
								MusicUtils.setBooleanPref(WelcomeActivity.this,
										"first_flag", "first_net_toast", false);
							}

							initSetting();

							if (MusicUtils.isChinaMobile(mActivity)) {

								startToIndex();
							} else {
								copyImageCache();
								Log.d(TAG, "prepare to authenticate");
								// Message 0 is MSG_LAUNCHER, so startToIndex() runs about 20 ms
								// later on the handler instead of inline.
								handler.sendEmptyMessageDelayed(0, 20);
							}
							dialog.dismiss();
						}
					});
			buildDialog.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			AlertDialog dialog = buildDialog.create();
			dialog.show();
		} catch (Exception ex) {
		}
	}

	private void copyImageCache() {
		MusicUtils.copyCache(this);
	}

	/**
	 * 进入之前的初始化设置
	 */
	public void initSetting() {
		/* 1、睡眠模式 */
		MusicUtils.setSettingSleepMode(this, false);

	}

	/**
	 * Launches MainActivity with a fade, then replaces any queued MSG_FINISH with a single new
	 * one, so finish() runs once on a later handler turn after the launch.
	 */
	private void startToIndex(boolean bActivity) {
		Log.d(TAG, "srat to index");
		Intent intent = new Intent();
		intent.setClass(mActivity, MainActivity.class);

		mActivity.startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);

		if (handler.hasMessages(MSG_FINISH)) {
			handler.removeMessages(MSG_FINISH);
		}
		handler.sendEmptyMessage(MSG_FINISH);
	}

	/**
	 * While the database flag is set, this reschedules itself every 100 ms; for example, an
	 * initialisation lasting 350 ms is checked at about 100, 200, 300 and 400 ms, and the launch
	 * happens on the last check.
	 */
	private void startToIndex() {
		if (MediaApplication.mIsDatabaseIniting) {
			CoolLog.d(TAG, "send msg when data initing");
			handler.sendEmptyMessageDelayed(MSG_START_ACTIVITY, 100);
		} else {
			// Dropping queued retries before launching keeps a pending MSG_START_ACTIVITY from
			// starting MainActivity a second time.
			if (handler.hasMessages(MSG_START_ACTIVITY)) {
				handler.removeMessages(MSG_START_ACTIVITY);
			}
			startToIndex(true);
		}
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and every
	 * case runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_LAUNCHER:
				// Drops any further queued MSG_LAUNCHER so that one burst of posts leads to a
				// single startToIndex() call.
				if (hasMessages(MSG_LAUNCHER)) {
					removeMessages(MSG_LAUNCHER);
				}
				startToIndex();
				break;
			case MSG_FINISH:
				// Pending retries are cleared before finishing so that no further launch is
				// attempted after this activity is gone.
				if (hasMessages(MSG_START_ACTIVITY)) {
					removeMessages(MSG_START_ACTIVITY);
				}
				mActivity.finish();
				break;
			case MSG_START_ACTIVITY:
				startToIndex();
				break;
			default:
				break;
			}
		}
	};

}
