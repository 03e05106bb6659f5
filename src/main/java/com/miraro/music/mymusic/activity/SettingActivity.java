/*
 * Shows and stores the music player's settings. On every resume it reads each stored boolean
 * setting from DatabaseUtils into a checkbox. It writes the value back when the user taps either
 * the checkbox or the row that holds it. Toggles for desktop lyrics, lyric lock, sync, shake and
 * headset unplug also push the change out through broadcasts, service starts or MusicUtils calls,
 * and the lyric lock shows or removes an ongoing notification. A static Timer and TimerTask carry
 * the sleep timer, which ends the app through exitMusic. A registered receiver keeps the lock
 * checkbox in line with unlock broadcasts. The screen also shows and clears the image cache size,
 * picks the internal or external download location and shows the app version.
 */
package com.miraro.music.mymusic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.main.service.DeskLrcUnLockTaskService;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.SyncService;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.StatisticUtils;
import com.miraro.music.utils.Storage;
import com.miraro.music.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingActivity extends AbstractBaseSlidingActivity implements View.OnClickListener {

    private static final String TAG = LogHelper.__FILE__();
    private View mContentView;
    private Context mContext;
    private ImageView image_blur;
    /**
     * Static, so one Timer thread is shared by every instance of this activity, and nothing in
     * onDestroy cancels a sleep task it has scheduled.
     */
    private static Timer mTimer = new Timer(); // 定时器
    /**
     * Holds the pending sleep task. resetTimerTask replaces it before each schedule, and
     * cancelTimerTask cancels it.
     */
    private static TimerTask mTimerTask; // 定时器线程
    /**
     * Last sleep length in minutes picked from the dialog. initSetting shows this value, not the
     * int stored under key 10, while the sleep checkbox is on.
     */
    private static int time = 0; // 时间
    /**
     * Filled from R.array.music_downloadpath_index in onCreate. Index 0 labels the internal
     * location and index 1 the external one, matching setting 13 false and true.
     */
    private String[] downloadPathList = new String[2];
    /**
     * Parallel to R.array.time: the position of the dialog item picked indexes this array, and
     * each entry is parsed as whole minutes.
     */
    private String[] timeValue = new String[5];
    MyDatabaseUtils myDatabaseUtils = new MyDatabaseUtils(SettingActivity.this);

    private CheckBox check_store_listen = null;
    private CheckBox check_pause_plugout = null;
    private CheckBox check_shake_switch = null;
    private CheckBox check_lock_desk_lrc = null;
    private CheckBox check_wifi_mode = null;
    private CheckBox synchro = null;
    private CheckBox check_desk_lrc = null;
    private CheckBox check_desk_lock_show = null;
    private CheckBox check_sleep_mode = null;
    private CheckBox save_path = null;
    private CheckBox check_setting_audio_size = null;
    private CheckBox check_auto_download_pic = null;
    private CheckBox check_update = null;

    private TextView downloadpath = null;
    private TextView text_internal = null;
    private TextView text_external = null;
    private TextView text_sleep_time = null;
    private TextView text_cache_size = null;
    private TextView update_version = null;
	
	private LinearLayout linear_internal_external = null;
	
    private RelativeLayout relative_internal_select = null;
    private RelativeLayout relative_external_select = null;
    private RelativeLayout relative_wifi_mode = null;
    private RelativeLayout relative_synchro = null;
    private RelativeLayout relative_desk_lrc = null;
    private RelativeLayout relative_lock_desk_lrc = null;
    private RelativeLayout relative_desk_lock_show = null;
    private RelativeLayout relative_switch_linsten_save = null;
    private RelativeLayout relative_pause_plugout = null;
    private RelativeLayout relative_shake_switch = null;
    private RelativeLayout relative_downloadpath = null;
    private RelativeLayout relative_setting_clear_cache = null;
    private RelativeLayout relative_setting_sleep_mode = null;
    private RelativeLayout relative_setting_about = null;
    private RelativeLayout relative_exit = null;
    private RelativeLayout relative_setting_audio_size = null;
    private RelativeLayout relative_auto_download_pic = null;
    private RelativeLayout titlebar_back = null;
    private RelativeLayout relative_check_update = null;
    private RelativeLayout update_layout = null;

    /**
     * Built once by showTaskCenterBar together with mNotificationB and reused for every later
     * lyric lock notification.
     */
    private RemoteViews mRemoteViews;
    private Notification.Builder mNotificationB = null;

    /**
     * Registered in onCreate for the lyric unlock action and unregistered in onDestroy.
     */
    protected BroadcastReceiver mReceiver = new myReceiver();

    private AlertDialog mUpdateDialog = null;

    /**
     * Window flags are added before super.onCreate. On SDK 19 and up the status bar turns
     * translucent; below that the window goes fullscreen. mContentView is only assigned in
     * setContentRootView, so the base onCreate must have delivered it before the lookups that
     * follow. initView wires the widgets here, while their values are loaded later by initSetting
     * in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean bHasTopStatus = false;
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Log.i(TAG, "VERSION.SDK_INT =" + Build.VERSION.SDK_INT);
            bHasTopStatus = true;
        } else {
            Log.i(TAG, "SDK 小于19不设置状态栏透明效果");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        // The top_status spacer is given the status bar's height so that the layout below it
        // starts under the translucent bar.
        if (bHasTopStatus) {
            int statusHeight = ScreenUtils.getStatusBarHeight(getBaseContext());
            LinearLayout topStatus = (LinearLayout) mContentView
                    .findViewById(R.id.top_status);
            ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
            topParams.height = statusHeight;
        }
        downloadPathList = getResources().getStringArray(
                R.array.music_downloadpath_index);
        // The background shows the blurred image GaussBitmapManager currently holds.
        image_blur = (ImageView) mContentView.findViewById(R.id.image_blur);
        image_blur.setImageBitmap(GaussBitmapManager.getInstance()
                .getCurrentbkImage(mContext));
        initView();
        // Passing this activity registers mReceiver for the unlock action only.
        registerReceiver(SettingActivity.this);
        StatisticUtils.StatisticCount(mContext, "count_Setting", "Page",
                "SettingPage", false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so unlock broadcasts stop reaching this screen.
        mContext.unregisterReceiver(mReceiver);
    }

    // 初始化各控件
    private void initView() {
		// Looks up every row, checkbox and text view under mContentView and sets this activity as
		// their click listener, so all taps meet in onClick. Checked states are not set here;
		// initSetting sets them.
		linear_internal_external = (LinearLayout) mContentView
                .findViewById(R.id.linear_internal_external);
        downloadpath = (TextView) mContentView
                .findViewById(R.id.downloadpath);
        text_internal = (TextView) mContentView
                .findViewById(R.id.txt_internal_path);
        text_external = (TextView) mContentView
                .findViewById(R.id.txt_external_path);
        text_sleep_time = (TextView) mContentView
                .findViewById(R.id.text_sleep_time);
        text_cache_size = (TextView) mContentView
                .findViewById(R.id.cache_size_text);
		
		relative_external_select = (RelativeLayout) mContentView
				.findViewById(R.id.relative_external_select);
		relative_external_select.setOnClickListener(this);
		relative_internal_select = (RelativeLayout) mContentView
				.findViewById(R.id.relative_internal_select);
		relative_internal_select.setOnClickListener(this);
        relative_wifi_mode = (RelativeLayout) mContentView
                .findViewById(R.id.relative_wifi_mode);
        relative_wifi_mode.setOnClickListener(this);
        relative_synchro = (RelativeLayout) mContentView
                .findViewById(R.id.relative_synchro);
        relative_synchro.setOnClickListener(this);
        relative_desk_lrc = (RelativeLayout) mContentView
                .findViewById(R.id.relative_desk_lrc);
        relative_desk_lrc.setOnClickListener(this);
        relative_lock_desk_lrc = (RelativeLayout) mContentView
                .findViewById(R.id.relative_lock_desk_lrc);
        relative_lock_desk_lrc.setOnClickListener(this);
        relative_desk_lock_show = (RelativeLayout) mContentView
                .findViewById(R.id.relative_desk_lock_show);
        relative_desk_lock_show.setOnClickListener(this);
        relative_switch_linsten_save = (RelativeLayout) mContentView
                .findViewById(R.id.relative_switch_linsten_save);
        relative_switch_linsten_save.setOnClickListener(this);
        relative_pause_plugout = (RelativeLayout) mContentView
                .findViewById(R.id.relative_pause_plugout);
        relative_pause_plugout.setOnClickListener(this);
        relative_shake_switch = (RelativeLayout) mContentView
                .findViewById(R.id.relative_shake_switch);
        relative_shake_switch.setOnClickListener(this);
        relative_downloadpath = (RelativeLayout) mContentView
                .findViewById(R.id.relative_downloadpath);
        relative_downloadpath.setOnClickListener(this);
        relative_setting_clear_cache = (RelativeLayout) mContentView
                .findViewById(R.id.relative_setting_clear_cache);
        relative_setting_clear_cache.setOnClickListener(this);
        relative_setting_sleep_mode = (RelativeLayout) mContentView
                .findViewById(R.id.relative_setting_sleep_mode);
        relative_setting_sleep_mode.setOnClickListener(this);
        relative_setting_about = (RelativeLayout) mContentView
                .findViewById(R.id.relative_setting_about);
        relative_setting_about.setOnClickListener(this);
        relative_exit = (RelativeLayout) mContentView.findViewById(R.id.exit);
        relative_exit.setOnClickListener(this);
        relative_setting_audio_size = (RelativeLayout) mContentView
                .findViewById(R.id.relative_setting_audio_size);
        relative_setting_audio_size.setOnClickListener(this);
        relative_auto_download_pic = (RelativeLayout) mContentView
                .findViewById(R.id.relative_auto_download_pic);
        relative_auto_download_pic.setOnClickListener(this);

        titlebar_back = (RelativeLayout) mContentView
                .findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(this);

        check_store_listen = (CheckBox) mContentView
                .findViewById(R.id.check_store_listen);
        check_store_listen.setOnClickListener(this);
        check_pause_plugout = (CheckBox) mContentView
                .findViewById(R.id.check_pause_plugout);
        check_pause_plugout.setOnClickListener(this);
        check_shake_switch = (CheckBox) mContentView
                .findViewById(R.id.check_shake_switch);
        check_shake_switch.setOnClickListener(this);
        check_lock_desk_lrc = (CheckBox) mContentView
                .findViewById(R.id.check_lock_desk_lrc);
        check_lock_desk_lrc.setOnClickListener(this);
        check_wifi_mode = (CheckBox) mContentView
                .findViewById(R.id.check_wifi_mode);
        check_wifi_mode.setOnClickListener(this);
        synchro = (CheckBox) mContentView.findViewById(R.id.synchro);
        synchro.setOnClickListener(this);
        check_desk_lrc = (CheckBox) mContentView.findViewById(R.id.check_desk_lrc);
        check_desk_lrc.setOnClickListener(this);
        check_desk_lock_show = (CheckBox) mContentView.findViewById(R.id.check_desk_lock_show);
        check_desk_lock_show.setOnClickListener(this);
        check_sleep_mode = (CheckBox) mContentView.findViewById(R.id.check_sleep_mode);
        check_sleep_mode.setOnClickListener(this);
		
		save_path = (CheckBox) mContentView.findViewById(R.id.save_path);
        save_path.setOnClickListener(this);
        check_setting_audio_size = (CheckBox) mContentView
                .findViewById(R.id.check_setting_audio_size);
        check_setting_audio_size.setOnClickListener(this);
        check_auto_download_pic = (CheckBox) mContentView
                .findViewById(R.id.check_auto_download_pic);
        check_auto_download_pic.setOnClickListener(this);
        
        
        check_update = (CheckBox) mContentView.findViewById(R.id.check_update);
        check_update.setOnClickListener(this);
        relative_check_update = (RelativeLayout) mContentView
                .findViewById(R.id.relative_check_update);
        relative_check_update.setOnClickListener(this);
        update_version = (TextView) mContentView.findViewById(R.id.update_version);
        final View updata_layout_divider = mContentView.findViewById(R.id.update_layout_divider);
        update_layout = (RelativeLayout) mContentView.findViewById(R.id.update_layout);
        // This row has its own listener instead of going through onClick. A network status of 3
        // gives the no-network toast. Otherwise the update module is initialized and asked whether
        // an update exists; a negative answer gives the already-latest toast, and only a positive
        // one starts the update with the manual flag set.
        update_layout.setOnClickListener(new View.OnClickListener() {

            @Override
			public void onClick(View view) {
                StatisticUtils.StatisticCount(mContext, "count_Setting", "update", false);
                if (QueryLogic.getNetworkStatus(mContext) == 3) {
                    Toast.makeText(mContext, R.string.mmmusic_no_network_text, Toast.LENGTH_SHORT).show();
                } else {
                    StatisticUtils.updateInit(SettingActivity.this, false, true, false, 1, null);
                    boolean update_for_me = StatisticUtils.updateCheck(mContext);
                    if (!update_for_me) {
                        Log.e(TAG, "no update for me");
                        Toast.makeText(mContext, R.string.mmmusic_update_already_latest, Toast.LENGTH_SHORT).show();
                    } else {
                        StatisticUtils.mIsManual = true;
                        StatisticUtils.update(mContext, true);
                    }
                }
            }
        });
        // The row and its divider are only visible when the build includes the update module.
        if ( StatisticUtils.isBuildWithUpdateModule() ) {
            update_layout.setVisibility(View.VISIBLE);
            updata_layout_divider.setVisibility(View.VISIBLE);
        } else {
            update_layout.setVisibility(View.GONE);
            updata_layout_divider.setVisibility(View.GONE);
        }
    }
    

    /**
     * Most settings appear twice, as a row and as its checkbox. A click on a checkbox arrives
     * after the checkbox has toggled itself, so saveStatus stores that new state as is. A click on
     * the row leaves the checkbox untouched, so saveStatusRelative inverts it and stores the
     * inverted value. Both paths pass the same key, for example 4 for check_wifi_mode.
     */
    @Override
    public void onClick(View v) {
        // Every clicked view has its selected state flipped before the switch, whatever its id.
        if (!v.isSelected()) {
            v.setSelected(true);
        } else {
            v.setSelected(false);
        }
        switch (v.getId()) {
            case R.id.titlebar_back:
                doFinishAnimation();
                break;
            case R.id.relative_wifi_mode:
                saveStatusRelative(check_wifi_mode, 4);
                break;
            case R.id.check_wifi_mode:
                saveStatus(check_wifi_mode, 4);
                break;
            // After key 5 is saved, the sync service follows it. Off stops SyncService. On starts
            // it only when NetUtil.getAPNType returns 1 and MediaApplication.APP_ACCESSTOKEN is
            // not empty. On this row path the toast shows whenever sync turns on.
            case R.id.relative_synchro:
                saveStatusRelative(synchro, 5);
                if (!(DatabaseUtils.getBooleanSetting(mContext, 5))) {
                    // 关闭同步，停止同步服务
                    Intent intent = new Intent();
                    intent.setClass(mContext, SyncService.class);
                    mContext.stopService(intent);
                } else {
                    Toast.makeText(mContext, getString(R.string.mmmusic_sync_toast), Toast.LENGTH_SHORT).show();
                    // 开启同步，启动同步服务
                    if (NetUtil.getAPNType(mContext) == 1 && !MediaApplication.APP_ACCESSTOKEN.equals("")) {
                        Intent intent = new Intent();
                        intent.setClass(mContext, SyncService.class);
                        mContext.startService(intent);
                    }
                }
                break;
            // Same as the row case, except the toast only shows together with the service start.
            case R.id.synchro:
                saveStatus(synchro, 5);
                if (!(DatabaseUtils.getBooleanSetting(mContext, 5))) {
                    // 关闭同步，停止同步服务
                    Intent intent = new Intent();
                    intent.setClass(mContext, SyncService.class);
                    mContext.stopService(intent);
                } else {
                    // 开启同步，启动同步服务
                    if (NetUtil.getAPNType(mContext) == 1 && !MediaApplication.APP_ACCESSTOKEN.equals("")) {
                        Toast.makeText(mContext, getString(R.string.mmmusic_sync_toast), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.setClass(mContext, SyncService.class);
                        mContext.startService(intent);
                    }
                }
                break;
            case R.id.relative_desk_lrc:
                saveStatusRelative(check_desk_lrc, 7);
                break;
            // The checkbox has already toggled. Its new state is written to setting 7, shows or
            // hides the lyric lock row and sends the start or stop desktop lyric broadcast.
            case R.id.check_desk_lrc:
                if (check_desk_lrc.isChecked()) {
                    relative_lock_desk_lrc.setVisibility(View.VISIBLE);
                    DatabaseUtils.setBooleanSetting(mContext, 7, true);
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.miraro.music.start.desklrc");
                    sendBroadcast(mIntent);
                } else {
                    relative_lock_desk_lrc.setVisibility(View.GONE);
                    DatabaseUtils.setBooleanSetting(mContext, 7, false);
                    Intent mIntent = new Intent();
                    mIntent.setAction("com.miraro.music.stop.desklrc");
                    sendBroadcast(mIntent);
                }
                break;
            // Key 3 is the lyric lock. saveStatusRelative and saveStatus also post or cancel its
            // notification and broadcast the lock or unlock action.
            case R.id.relative_lock_desk_lrc:
                saveStatusRelative(check_lock_desk_lrc, 3);
                break;
            case R.id.check_lock_desk_lrc:
                saveStatus(check_lock_desk_lrc, 3);
                break;
            case R.id.relative_desk_lock_show:
                saveStatusRelative(check_desk_lock_show, 8);
                break;
            case R.id.check_desk_lock_show:
                saveStatus(check_desk_lock_show, 8);
                break;
            case R.id.relative_switch_linsten_save:
                saveStatusRelative(check_store_listen, 0);
                break;
            case R.id.check_store_listen:
                saveStatus(check_store_listen, 0);
                break;
            // Row path: saveStatusRelative has already inverted the checkbox, so isChecked here
            // holds the new value handed to MusicUtils.
            case R.id.relative_pause_plugout:
                saveStatusRelative(check_pause_plugout, 1);
                if (check_pause_plugout.isChecked()) {
                    MusicUtils.setPlougOutPause(true);
                } else {
                    MusicUtils.setPlougOutPause(false);
                }
                break;
            // Checkbox path: the box has toggled already, so its state goes to MusicUtils before
            // it is saved under key 1.
            case R.id.check_pause_plugout:
                if (check_pause_plugout.isChecked()) {
                    MusicUtils.setPlougOutPause(true);
                } else {
                    MusicUtils.setPlougOutPause(false);
                }
                saveStatus(check_pause_plugout, 1);
                break;

            case R.id.relative_setting_audio_size:
                saveStatusRelative(check_setting_audio_size, 11);
                break;
            case R.id.check_setting_audio_size:
                saveStatus(check_setting_audio_size, 11);
                break;
            case R.id.relative_auto_download_pic:
                saveStatusRelative(check_auto_download_pic, 12);
                break;
            case R.id.check_auto_download_pic:
                saveStatus(check_auto_download_pic, 12);

                break;
            // The shake setting is saved under key 2 and passed to MusicUtils.setShake. A
            // RemoteException is only printed, and the saved value stays as written.
            case R.id.relative_shake_switch:
                saveStatusRelative(check_shake_switch, 2);
                if (check_shake_switch.isChecked()) {
                    try {
                        MusicUtils.setShake(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        MusicUtils.setShake(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.check_shake_switch:
                if (check_shake_switch.isChecked()) {
                    try {
                        MusicUtils.setShake(true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        MusicUtils.setShake(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                saveStatus(check_shake_switch, 2);
                break;
            // The row toggles save_path by hand and opens or closes the internal/external panel.
            // Nothing is stored here, and setStorage refreshes the size texts only when the panel
            // opens.
            case R.id.relative_downloadpath:
				if(save_path.isChecked()){
					save_path.setChecked(false);
					linear_internal_external.setVisibility(View.GONE);
				}else{
					setStorage();
					save_path.setChecked(true);
					linear_internal_external.setVisibility(View.VISIBLE);
				}
                break;
            // 外置 内置
            case R.id.save_path:
				// The checkbox has already toggled, so checked means the panel is opening.
				if(save_path.isChecked()){
					setStorage();
					linear_internal_external.setVisibility(View.VISIBLE);
				}else{
					linear_internal_external.setVisibility(View.GONE);
				}
                break;
			// Choosing internal stores false under key 13, points the track storage directory at
			// internal storage and collapses the panel.
			case R.id.relative_internal_select:
				downloadpath.setText(downloadPathList[0]);
				save_path.setChecked(false);
				DatabaseUtils.setBooleanSetting(mContext, 13, false);
				Utils.changeAvailableTrackStorageDirectory(mContext, true);
				linear_internal_external.setVisibility(View.GONE);
                StatisticUtils.StatisticCount(mContext, "count_Setting", "internal", false);
				break;
			// Choosing external first lets showNoTexistExternal pick the track storage directory.
			// It then stores true under key 13, updates the label and collapses the panel.
			case R.id.relative_external_select:
				showNoTexistExternal();
				downloadpath.setText(downloadPathList[1]);
				save_path.setChecked(false);
				DatabaseUtils.setBooleanSetting(mContext, 13, true);
				linear_internal_external.setVisibility(View.GONE);
                StatisticUtils.StatisticCount(mContext, "count_Setting", "external", false);
				break;
            case R.id.relative_setting_clear_cache:
                showDialogClearCache();
                StatisticUtils.StatisticCount(mContext, "count_Setting", "clear cache", false);
                break;
            // Row path for the sleep timer. An unchecked box opens the time dialog and stays
            // unchecked until a positive time is picked there. A checked box turns the timer off
            // by clearing keys 9 and 10, emptying the label and cancelling the task.
            case R.id.relative_setting_sleep_mode:
                if (!(check_sleep_mode.isChecked())) {
                    check_sleep_mode.setChecked(false);
                    sleepModeDialog();

                } else {
                    DatabaseUtils.setBooleanSetting(mContext, 9, false);
                    DatabaseUtils.setIntSetting(mContext, 10, 0);
                    text_sleep_time.setText("");
                    check_sleep_mode.setChecked(false);
                    cancelTimerTask();
                }
                break;
            // Checkbox path: the box has toggled, so checked now means it was off. It is unchecked
            // again until the dialog sets a time, giving the same result as the row path.
            case R.id.check_sleep_mode:
                if (check_sleep_mode.isChecked()) {
                    check_sleep_mode.setChecked(false);
                    sleepModeDialog();
                } else {
                    DatabaseUtils.setBooleanSetting(mContext, 9, false);
                    DatabaseUtils.setIntSetting(mContext, 10, 0);
                    check_sleep_mode.setChecked(false);
                    text_sleep_time.setText("");
                    cancelTimerTask();
                }
                break;
            // Key 15 turns on automatic update checks. Turning it on also runs one check at once,
            // but only when SystemDataUtils.canSurfNetwork is true and the network status is 1. A
            // non-manual update starts only if that check finds one.
            case R.id.relative_check_update:
                saveStatusRelative(check_update, 15);
                if (DatabaseUtils.getBooleanSetting(mContext, 15) == true) {
                    if (SystemDataUtils.canSurfNetwork(SettingActivity.this) && QueryLogic.getNetworkStatus(mContext) == 1) {
                        StatisticUtils.updateInit(mContext, true, true, true, -1, null);
                        boolean update_for_me = StatisticUtils.updateCheck(mContext);
                        if (update_for_me) {
                            StatisticUtils.update(mContext, false);
                        }
                    }
                }
                break;
            case R.id.check_update:
                saveStatus(check_update, 15);
                if (DatabaseUtils.getBooleanSetting(mContext, 15) == true) {
                    if (SystemDataUtils.canSurfNetwork(SettingActivity.this) && QueryLogic.getNetworkStatus(mContext) == 1) {
                        StatisticUtils.updateInit(mContext, true, true, true, -1, null);
                        boolean update_for_me = StatisticUtils.updateCheck(mContext);
                        if (update_for_me) {
                            StatisticUtils.update(mContext, false);
                        }
                    }
                }
                break;
            // Opens the about screen with a slide-in-from-right transition and counts the visit.
            case R.id.relative_setting_about:
                Intent intent = new Intent();
                intent.setClass(mContext, AboutMusicActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.mmmusic_slide_in_from_right,
                        R.anim.mmmusic_slide_out_to_right);
                StatisticUtils.StatisticCount(mContext, "count_Setting", "about", false);
                break;
            // exitMusic stops playback and closes every tracked activity, this one included.
            case R.id.exit:
                exitMusic(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * Reloads every setting on each resume, so values changed while this screen was hidden show
     * correctly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initSetting();
    }

    /**
     * 定时
     */
    private void sleepModeDialog() {
        // timeValue is loaded just before the list is shown, so it lines up by position with the
        // R.array.time items.
        timeValue = getResources().getStringArray(R.array.time_value);
        AlertDialog.Builder sleepModeDiaolog = new AlertDialog.Builder(this);
        sleepModeDiaolog.setTitle(R.string.mmmusic_setting_sleep_mode_title);
        sleepModeDiaolog.setItems(R.array.time,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The picked entry is parsed as minutes; for example, an entry of 30 sets
                        // time to 30. A non-numeric entry would make parseInt throw.
                        time = (Integer.parseInt(timeValue[which]));
                        Log.d("SettingActivity", "sleep time:" + time);
                        // Runs even for zero, so any pending task is cancelled before the choice
                        // is applied. A new TimerTask is needed because Timer.schedule rejects a
                        // task that was already scheduled or cancelled.
                        resetTimerTask();
                        if (time > 0) {
                            DatabaseUtils.setBooleanSetting(mContext, 9, true);
                            DatabaseUtils.setIntSetting(mContext, 10, time);
                            check_sleep_mode.setChecked(true);
                            // Minutes become milliseconds in long arithmetic: 30 gives 30 * 60 *
                            // 1000 = 1,800,000 ms.
                            mTimer.schedule(mTimerTask, time * 60l * 1000l);
                            String setTimeStr = mContext
                                    .getString(R.string.str_time_chosen)
                                    + time
                                    + " "
                                    + mContext.getString(R.string.minutes);
                            text_sleep_time.setText(setTimeStr);
                        } else {
                            // Zero or less turns the timer off. resetTimerTask has already
                            // cancelled the old task, and the new one is never scheduled.
                            DatabaseUtils.setBooleanSetting(mContext, 9, false);
                            DatabaseUtils.setIntSetting(mContext, 10, 0);
                            text_sleep_time.setText("");
                            check_sleep_mode.setChecked(false);
                        }
                    }
                });
        sleepModeDiaolog.create().show();
    }

    // 取消定时器
    void cancelTimerTask() {
        // mTimerTask still points at the cancelled object afterwards, so the next schedule has to
        // go through resetTimerTask.
        if (mTimerTask != null) {
            boolean res = mTimerTask.cancel();
            Log.d("SettingActivity", "in cancelTimerTask " + res);
        }
    }

    /**
     * 重设定时器
     */
    public void resetTimerTask() {
        // Cancels the previous task and creates a new one without scheduling it; sleepModeDialog
        // schedules it. When it fires on the Timer's thread, it records the event and calls
        // exitMusic.
        if (mTimerTask != null) {
            boolean res = mTimerTask.cancel();
            Log.d("SettingActivity", "resetTimerTask " + res);
        }
        mTimerTask = new TimerTask() {
            public void run() {
                StatisticUtils.StatisticCount(mContext, "count_Setting", "sleep mode", false);
                Log.d("SettingActivity", "TimerTask run");
                exitMusic(mContext);
            }
        };
    }

    /**
     * 初始化，看是否有记录、是否有文件存在
     */
    private void initSetting() {
        // 边听边存
        setCheck(check_store_listen,
                DatabaseUtils.getBooleanSetting(mContext, 0));
        // 耳机拔出暂停
        setCheck(check_pause_plugout, DatabaseUtils
                .getBooleanSetting(mContext, 1));
        // 摇一摇切歌
        setCheck(check_shake_switch,
                DatabaseUtils.getBooleanSetting(mContext, 2));
        // 桌面歌词锁定状态
        setCheck(check_lock_desk_lrc, DatabaseUtils
                .getBooleanSetting(mContext, 3));
        // wifi设置
        setCheck(check_wifi_mode,
                DatabaseUtils.getBooleanSetting(mContext, 4));
        // 同步设置
        setCheck(synchro, DatabaseUtils.getBooleanSetting(mContext, 5));

        // Setting 7 also decides the lyric lock row. This code only makes the row visible; hiding
        // it is left to the click handlers.
        setCheck(check_desk_lrc, DatabaseUtils.getBooleanSetting(mContext, 7));
        if (DatabaseUtils.getBooleanSetting(mContext, 7)) {
            relative_lock_desk_lrc.setVisibility(View.VISIBLE);
        }

        setCheck(check_desk_lock_show, DatabaseUtils.getBooleanSetting(mContext, 8));
        // 自动下载图片
        setCheck(check_auto_download_pic, DatabaseUtils
                .getBooleanSetting(mContext, 12));
        // 下载音质
        setCheck(check_setting_audio_size, DatabaseUtils
                .getBooleanSetting(mContext, 11));
        // 定时设置
        setCheck(check_sleep_mode,
                DatabaseUtils.getBooleanSetting(mContext, 9));
        // 自动检测更新
        setCheck(check_update, DatabaseUtils.getBooleanSetting(mContext, 15));
		// 获取当前下载路径，及选中状态
        if(DatabaseUtils.getBooleanSetting(mContext, 13)){
        	// Setting 13 picks the label: true gives downloadPathList[1], false gives
        	// downloadPathList[0].
        	downloadpath.setText(downloadPathList[1]);
        }else{
			downloadpath.setText(downloadPathList[0]);
		}
        // 获取设置设置过的定时
        if (DatabaseUtils.getBooleanSetting(mContext, 9)) {
            // Uses the static time field, the minutes last picked in this process, not the int
            // stored under key 10.
            String sleepTimeStr = mContext.getString(R.string.str_time_chosen)
                    + time + " " + mContext.getString(R.string.minutes);
            text_sleep_time.setText(sleepTimeStr);
        } else {
            text_sleep_time.setText("");
        }
        
        //初始化CacheSize的显示
       long cacheSize = 0L;
       // The size is measured on the image loader's cache directory. A missing directory, or an
       // exception from getFolderSize, leaves it at 0, which shows as 0.0B.
       File f = StorageUtils
				.getCacheDirectory(mContext.getApplicationContext());
       if (f != null && f.exists()) {
    	   try {
    		   cacheSize = getFolderSize(f);
    	   }catch (Exception e) {
    		   e.printStackTrace();
    	   }
       }
       String sizeStr = FormetFileSize(cacheSize);
       text_cache_size.setText(sizeStr);

        // The version text comes from getVersion, which prefers a matching line in
        // assets/version.txt.
        update_version.setText(mContext.getResources().getString(R.string.mmmusic_update_current_version)
                + getVersion());
    }

    /**
     * 设置CheckBox的 选中状态
     */
    private void setCheck(CheckBox checkBox, boolean flag) {
        // Copies flag onto the checkbox without touching the stored setting. setChecked does not
        // fire the OnClickListener, so loading values never reaches onClick.
        if (flag) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }
    /**
     * 设置CheckBox的 选中状态 -- 增加对桌面歌词锁定Key的判断，选中时显示状态栏图标
     */
    private void setCheck(CheckBox checkBox, boolean flag, int key) {
        // Like the two-argument form, but a true flag for key 3 also posts the lyric lock
        // notification, without a toast.
        if (flag) {
            checkBox.setChecked(true);
            if (key == 3) {
                // 锁定桌面歌词同时显示任务栏的桌面歌词
            	CoolLog.d("temp6", "showTaskCenterBar 1");
                showTaskCenterBar(false);
            }
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * 设置每一项的状态
     */
    private void saveStatus(CheckBox checkBox, int Key) {
        // Handles a checkbox that has already toggled itself. It stores the checkbox's state under
        // Key and logs DatabaseUtils.SETTING[Key] with ON or OFF, so Key must be a valid index
        // into that array. For key 3, the setting is written before the lock or unlock broadcast
        // goes out. This activity's own receiver then re-reads the value already saved.
        if (checkBox.isChecked()) {
            DatabaseUtils.setBooleanSetting(mContext, Key, true);
            if (Key == 3) {
            	CoolLog.d("temp6", "showTaskCenterBar 2");
                showTaskCenterBar(false);
                sendBroadcastLockStatus("com.android.music.lock.lrc");
            }
            StatisticUtils.StatisticCount(mContext, "count_Setting", DatabaseUtils.SETTING[Key] + " ON", false);
        } else if (!checkBox.isChecked()) {
            DatabaseUtils.setBooleanSetting(mContext, Key, false);
            if (Key == 3) {
                closeTaskBar();
                sendBroadcastLockStatus("com.android.music.unlock.lrc");
            }
            StatisticUtils.StatisticCount(mContext, "count_Setting", DatabaseUtils.SETTING[Key] + " OFF", false);
        }
    }

    /**
     * 设置每一项的状态--Relative增加对桌面歌词Key的判断，锁定时显示状态栏图标
     */
    private void saveStatusRelative(CheckBox checkBox, int Key) {
        // Handles a row click, where the checkbox has not changed. Its current state is inverted,
        // stored and set back on the checkbox. Key 3 gets the same notification and broadcast as
        // in saveStatus. Key 7 sends the start or stop desktop lyric action and shows or hides the
        // lyric lock row, as the check_desk_lrc case in onClick does.
        if (checkBox.isChecked()) {
            DatabaseUtils.setBooleanSetting(mContext, Key, false);
            checkBox.setChecked(false);
            if (Key == 3) {
                closeTaskBar();
                sendBroadcastLockStatus("com.android.music.unlock.lrc");
            } else if (Key == 7) {
                Intent mIntent = new Intent();
                mIntent.setAction("com.miraro.music.stop.desklrc");
                sendBroadcast(mIntent);
                relative_lock_desk_lrc.setVisibility(View.GONE);
            }
            StatisticUtils.StatisticCount(mContext, "count_Setting", DatabaseUtils.SETTING[Key] + " OFF", false);
        } else if (!checkBox.isChecked()) {
            DatabaseUtils.setBooleanSetting(mContext, Key, true);
            checkBox.setChecked(true);
            if (Key == 3) {
                // 桌面歌词和锁屏歌词存在任务栏的联动
            	CoolLog.d("temp6", "showTaskCenterBar 3");
                showTaskCenterBar(false);
                sendBroadcastLockStatus("com.android.music.lock.lrc");
            } else if (Key == 7) {
                Intent mIntent = new Intent();
                mIntent.setAction("com.miraro.music.start.desklrc");
                sendBroadcast(mIntent);
                relative_lock_desk_lrc.setVisibility(View.VISIBLE);
            }
            StatisticUtils.StatisticCount(mContext, "count_Setting", DatabaseUtils.SETTING[Key] + " ON", false);
        }
    }

    // 退出音乐
    private void exitMusic(Context context) {
        // The sleep timer calls this from its own thread. It broadcasts the stop command through
        // the application context, then finishes the activities held by ForceCloseAllActivities.
        Intent serviceStop = new Intent();
        serviceStop.setAction("com.android.music.musicservicecommand.stop");
        context.getApplicationContext().sendBroadcast(serviceStop);
        ForceCloseAllActivities.getInstance().finishAll(this);
    }
    /**
     * 设定内置 外置下载路径
     */
	private void setStorage() {
		// Fills the internal and external rows with total and available space. The internal path
		// is fixed under Utils.SD_CARD. The external one is the removable volume found among the
		// storage volumes; when none is found, its row shows zero for both sizes.
		List<Storage.StorageItem> storages = Utils.getStorageVolumes(mContext);
		String external = Utils.getRemovableStorageDirectoryIngnore(storages);
		String internal = Utils.SD_CARD+"/Coolpad/music/songs";
		String storageSizeTip = mContext.getResources().getString(R.string.music_downloadpath_sizetip);
		long internalTotalSize = Utils.getDirTotalSpace(internal);
		long internalAvailableSize = Utils.getDirSpace(internal);
		if(TextUtils.isEmpty(external)){
			// music_downloadpath_sizetip is used as a format with two arguments, total size first
			// and available size second.
			text_internal.setText(downloadPathList[0]+" "+String.format(storageSizeTip,Utils.convertSizeToString(internalTotalSize),Utils.convertSizeToString(internalAvailableSize)));
			text_external.setText(downloadPathList[1]+" "+String.format(storageSizeTip,Utils.convertSizeToString(0L),Utils.convertSizeToString(0L)));
		}else{
			text_internal.setText(downloadPathList[0]+" "+String.format(storageSizeTip,Utils.convertSizeToString(internalTotalSize),Utils.convertSizeToString(internalAvailableSize)));
			long externalTotalSize = Utils.getDirTotalSpace(external);
			long externalAvailableSize = Utils.getDirSpace(external);
			text_external.setText(downloadPathList[1]+" "+String.format(storageSizeTip,Utils.convertSizeToString(externalTotalSize),Utils.convertSizeToString(externalAvailableSize)));
		}
	}
	
	/**
	 * 设定是否是系统外置卡判断
	 */
	private void showNoTexistExternal(){
		// With a removable card, the track storage directory moves to it. Without one, a toast
		// says so and the directory is set to internal storage instead.
		List<Storage.StorageItem> storages = Utils.getStorageVolumes(mContext);
		if (Utils.hasRemovableSD(storages)) {
			Utils.changeAvailableTrackStorageDirectory(mContext, false);
        }else{
            PlaybackUtils.showTextToast(mContext,mContext.getResources().getString(R.string.setting_notexist_external));
			Utils.changeAvailableTrackStorageDirectory(mContext, true);
		}
	}

    // 清缓存dialog警示框

    private void showDialogClearCache() {
        // Only the positive button clears anything. The negative one just dismisses the dialog.
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setTitle(R.string.mmmusic_setting_audio_clear_cache);
        mDialog.setMessage(R.string.mmmusic_setting_clearcache_sure);
        mDialog.setPositiveButton(R.string.mmmusic_setting_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						// Empties both the image loader's memory and disk caches, then sets the
						// label to 0.0B without measuring the folder again.
						ImageLoader.getInstance().clearMemoryCache();
						ImageLoader.getInstance().clearDiskCache();

						if (text_cache_size != null) {
							text_cache_size.setText(FormetFileSize(0));
						}
                        PlaybackUtils.showTextToast(mContext, mContext.getString(R.string.mmmusic_setting_clear_complete));

                    }
                });
        mDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
                    }
                });
        mDialog.create().show();
    }

	  /**
	   * 取得文件夹大小
	   */
	  public static long getFolderSize(File f) throws Exception {
	   // Adds file lengths recursively through subdirectories and skips any file named journal, in
	   // any letter case. listFiles returns null for a path it cannot list, which makes the loop
	   // throw; initSetting catches that and shows 0.
	   long size = 0;
	   File flist[] = f.listFiles();
	   for (int i = 0; i < flist.length; i++) {
	    if (flist[i].isDirectory()) {
	     size = size + getFolderSize(flist[i]);
	    } else if(flist[i].getName().equalsIgnoreCase("journal")) {
	    	continue;
	     } else {
	    	size = size + flist[i].length();
	    }
	   }
	   return size;
	  }
	  
	  /**
	   * Picks the largest unit the size reaches, stepping by 1024, and formats with one decimal
	   * place. For example, 512 gives 512.0B, 1536 gives 1.5K and 3145728 gives 3.0M. Zero or a
	   * negative value gives 0.0B.
	   */
	  public String FormetFileSize(long fileS) {// 使用DecimalFormat格式化文件大小  
			String fileSizeString;
			// Each branch divides only once the value has reached that unit, so the formatted
			// number is at least 1 and the optional integer part of the pattern is always printed.
			DecimalFormat df = new DecimalFormat("#.0");
			if (fileS <= 0) {
				fileSizeString="0.0B";
			} else if (fileS < 1024) {
				fileSizeString = df.format((double) fileS) + "B";
			} else if (fileS < 1048576) {
				fileSizeString = df.format((double) fileS / 1024) + "K";
			} else if (fileS < 1073741824) {
				fileSizeString = df.format((double) fileS / 1048576) + "M";
			} else {
				fileSizeString = df.format((double) fileS / 1073741824) + "G";
			}
			return fileSizeString;
		}	

    /**
     * Cancels notification 110, the same id showTaskCenterBar posts under. Nothing happens while
     * mContext is null.
     */
    private void closeTaskBar() {
        if (mContext != null) {
            NotificationManager nm = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(110);
        }
    }

    /**
     * Sends the lock or unlock action as a broadcast; this activity's receiver listens for the
     * unlock one.
     */
    private void sendBroadcastLockStatus(String lockMsg) {
        Intent mIntent = new Intent();
        mIntent.setAction(lockMsg);
        sendBroadcast(mIntent);
    }

    /*
     * 设置notification方法
     */
    @SuppressLint("NewApi")
    public void showTaskCenterBar(boolean showToastFlag) {
        // Removes the current notification first, then posts an ongoing one under id 110 that uses
        // the desk_lrc_statusbar RemoteViews layout. Tapping it starts DeskLrcUnLockTaskService
        // through a PendingIntent. The builder is created on the first call and reused afterwards.
        // showToastFlag only controls the toast, and every call in this class passes false.
        closeTaskBar();
        if (mContext != null) {
            if (mNotificationB == null) {
                mRemoteViews = new RemoteViews(mContext.getPackageName(),
                        R.layout.desk_lrc_statusbar);
                mNotificationB = new Notification.Builder(mContext)
                        .setContent(mRemoteViews)
                        .setContentIntent(PendingIntent.getService(mContext, 0, new Intent(mContext,
                                DeskLrcUnLockTaskService.class), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setTicker(mContext.getText(R.string.desklyric_fixed)).setSmallIcon(R.drawable.lyric_fix)
                        .setOngoing(true).setAutoCancel(true)
                        .setShowWhen(false);
            }

            NotificationManager notiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.notify(110, mNotificationB.build());
            if (showToastFlag) {
            	Toast.makeText(mContext, R.string.desk_lrc_lock, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The filter holds only the unlock action, so mReceiver sees no other broadcast.
     */
    private void registerReceiver(Activity context) {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.android.music.unlock.lrc");
        context.registerReceiver(mReceiver, myIntentFilter);
    }

    /**
     * Hands each broadcast to BaseOnReceive on the activity.
     */
    protected class myReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseOnReceive(context, intent);
        }
    }

    /**
     * On the unlock action, the lock checkbox is re-read from key 3. The two-argument setCheck is
     * used, so no notification is posted here.
     */
    @Override
    protected void BaseOnReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.android.music.unlock.lrc")) {
            setCheck(check_lock_desk_lrc,
                    DatabaseUtils.getBooleanSetting(mContext, 3));
        }

    }

    /**
     * Layout the base class uses for this screen's content; the inflated view reaches this class
     * through setContentRootView.
     */
    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_local_setting_layout;
    }

    /**
     * Finishes with no exit animation.
     */
    @Override
    public void doFinish() {
        finish();
        this.overridePendingTransition(0, 0);
    }

    /**
     * Only place mContentView is set. Every findViewById in this class depends on it.
     */
    @Override
    public void setContentRootView(View mContentView) {
        this.mContentView = mContentView;
    }

    /**
     * Back is consumed and handled by doFinishAnimation, the same call the title bar's back row
     * makes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            doFinishAnimation();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts from MusicUtils.getVertion and replaces it with the first line of assets/version.txt
     * that, once trimmed, starts with [ or contains :v or :V. The result runs from the first
     * lowercase v, or else the first uppercase V, to the end of that line; for example, name:v2.3
     * gives v2.3. A missing file, a read error or no matching line keeps the MusicUtils value.
     */
    private String getVersion() {
        String res = MusicUtils.getVertion(this);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(
                    getAssets().open("version.txt"), Charset.forName("UTF-8")));
            String readLine = null;
            while ((readLine = bufferedReader.readLine()) != null) {
                readLine = readLine.trim();
                if (readLine.startsWith("[") || readLine.contains(":v")
                        || readLine.contains(":V")) {
                    int index = readLine.indexOf("v");
                    if (index < 0) {
                        index = readLine.indexOf("V");
                    }
                    // A line matched only by its leading [ may hold neither letter, in which case
                    // the whole trimmed line is used.
                    if (index < 0) {
                        index = 0;
                    }
                    res = readLine.substring(index, readLine.length());
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The reader is closed whether the loop matched a line, ran out of lines or threw.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }
}
