/*
 * Shows a settings screen whose check boxes mirror values stored through DatabaseUtils under
 * numeric keys: 1 for pause-on-unplug, 3 for lyric lock, 7 for desktop lyrics, and 9 and 10 for
 * the sleep timer. onCreate wires the views, onResume reloads them through initSetting, and
 * onClick handles taps on both the rows and the boxes, writing each change back. Desktop lyric
 * changes go out as broadcasts, and the lyric lock is shown as an ongoing notification with id
 * 110. A receiver for the unlock action resyncs the lock box. The sleep timer uses a static Timer
 * whose task stops playback and finishes every activity.
 */
package com.miraro.music.mymusic.activity;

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
import android.util.Log;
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
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.AbstractBaseSlidingActivity;
import com.miraro.music.main.logic.deskLrc.DesktopLyricManager;
import com.miraro.music.main.service.DeskLrcUnLockTaskService;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.onlinemusic.logic.gaussBitmapManager.GaussBitmapManager;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 设置页面
 *
 */
public class NoOnlineModuleSettingActivity extends AbstractBaseSlidingActivity implements View.OnClickListener{
    private static final String TAG = LogHelper.__FILE__();
    
    //定时时间（毫秒）
    private static long SleepTime = 0;
    /**
     * Minutes last picked in the sleep dialog. initSetting shows this static value, not the stored
     * key 10.
     */
    private static int time = 0;
    private View mContentView;
    /**
     * One shared Timer thread for every instance. A pending exit keeps running after this screen
     * closes, and a later instance can still cancel it through mTimerTask.
     */
    private static Timer mTimer = new Timer();
    private static TimerTask mTimerTask;
    private Context mContext;
    /**
     * Overwritten in onCreate with R.array.time_value; the dialog parses its entries as minutes.
     */
    private String[] time_value = new String[5];
    private String[] timeValue;
    /**
     * Constructed with the activity during field initialisation, before onCreate runs.
     */
    MyDatabaseUtils myDatabaseUtils = new MyDatabaseUtils(this);
    private ImageView image_blur;
    private CheckBox check_pause_plugout = null;
    private CheckBox check_lock_desk_lrc = null;
    private CheckBox check_desk_lrc = null;
    private CheckBox check_sleep_mode=null;

    private TextView text_internal = null;
    private TextView text_external = null;
    private TextView text_sleep_time = null;

    private LinearLayout linear_internal_external = null;
    private RelativeLayout relative_desk_lrc = null;// 桌面歌词
    private RelativeLayout relative_lock_desk_lrc = null;// 锁定桌面歌词
    private RelativeLayout relative_pause_plugout = null;// 拔出耳机暂停播放
    private RelativeLayout relative_setting_sleep_mode = null;
    private RelativeLayout relative_setting_about = null;
    private RelativeLayout relative_exit = null;
    private RelativeLayout titlebar_back = null;
    private ImageView back = null;

    private RemoteViews mRemoteViews;
    /**
     * Built lazily by showTaskCenterBar and reused for each later lock notification from this
     * instance.
     */
    private Notification.Builder mNotificationB = null;

    @SuppressWarnings({"deprecation", "ResourceType"})
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean bHasTopStatus = false;
        // On API 19 and above the status bar is made translucent and a spacer takes its height;
        // older versions go fullscreen instead, and the spacer is left untouched.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            Log.i(TAG,"VERSION.SDK_INT ="+Build.VERSION.SDK_INT);
            bHasTopStatus = true;
        } else {
            Log.i(TAG,"SDK 小于19不设置状态栏透明效果");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        mContext = NoOnlineModuleSettingActivity.this;
        // mContentView is assigned only in setContentRootView, so it must already be set by the
        // time super.onCreate returns, or these lookups fail.
        if (bHasTopStatus) {
            int statusHeight = ScreenUtils.getStatusBarHeight(getBaseContext());
            LinearLayout topStatus = (LinearLayout) mContentView.findViewById(R.id.top_status);
            ViewGroup.LayoutParams topParams = topStatus.getLayoutParams();
            topParams.height = statusHeight;
        }
        time_value = getResources().getStringArray(R.array.time_value);
        image_blur = (ImageView) mContentView.findViewById(R.id.image_blur);
        // The page background is the current blurred image from the shared GaussBitmapManager.
        image_blur.setImageBitmap(GaussBitmapManager.getInstance().getCurrentbkImage(mContext));
        initView();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses mContext, which is this activity, so it unregisters from the same context that
        // registered in onCreate.
        mContext.unregisterReceiver(mReceiver);
    }
    private void initView(){
        linear_internal_external = (LinearLayout) mContentView.findViewById(R.id.linear_internal_external);
        text_internal = (TextView) mContentView.findViewById(R.id.txt_internal_path);
        text_external = (TextView) mContentView.findViewById(R.id.txt_external_path);
        text_sleep_time = (TextView) mContentView.findViewById(R.id.text_sleep_time);
        relative_desk_lrc = (RelativeLayout) mContentView.findViewById(R.id.relative_desk_lrc);
        relative_desk_lrc.setOnClickListener(this);
        relative_lock_desk_lrc = (RelativeLayout) mContentView.findViewById(R.id.relative_lock_desk_lrc);
        relative_lock_desk_lrc.setOnClickListener(this);
        relative_pause_plugout = (RelativeLayout) mContentView.findViewById(R.id.relative_pause_plugout);
        relative_pause_plugout.setOnClickListener(this);
        relative_setting_sleep_mode = (RelativeLayout) mContentView.findViewById(R.id.relative_setting_sleep_mode);
        relative_setting_sleep_mode.setOnClickListener(this);
        relative_setting_about = (RelativeLayout) mContentView.findViewById(R.id.relative_setting_about);
        relative_setting_about.setOnClickListener(this);
        relative_exit = (RelativeLayout) mContentView.findViewById(R.id.exit);
        relative_exit.setOnClickListener(this);
        titlebar_back = (RelativeLayout) mContentView.findViewById(R.id.titlebar_back);
        titlebar_back.setOnClickListener(this);
        back = (ImageView) mContentView.findViewById(R.id.back);
        // Returning false leaves the long press unconsumed, so releasing still delivers the normal
        // click; this only shows the back icon pressed early.
        titlebar_back.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
		    	back.setPressed(true);
				return false;
			}
        	
        });
        back.setOnClickListener(this);
        check_pause_plugout = (CheckBox) mContentView.findViewById(R.id.check_pause_plugout);
        check_pause_plugout.setOnClickListener(this);
        check_lock_desk_lrc = (CheckBox) mContentView.findViewById(R.id.check_lock_desk_lrc);
        check_lock_desk_lrc.setOnClickListener(this);
        check_desk_lrc = (CheckBox) mContentView.findViewById(R.id.check_desk_lrc);
        check_desk_lrc.setOnClickListener(this);
        check_sleep_mode = (CheckBox) mContentView.findViewById(R.id.check_sleep_mode);
        check_sleep_mode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Flips the selected state of whichever view was tapped before dispatching on its id.
        if( !v.isSelected() ) {
            v.setSelected(true);
        } else {
            v.setSelected(false);
        }
        CoolLog.d(TAG, "v.getId():"+v.getId());
        switch (v.getId()) {
            case R.id.titlebar_back:
            	back.setPressed(true);
            	doFinishAnimation();
                break;
            case R.id.back:
                doFinishAnimation();
                break;
            // A tap on the row does not toggle the box itself, so saveStatusRelative flips it and
            // stores the opposite of its old state.
            case R.id.relative_desk_lrc:
                saveStatusRelative(check_desk_lrc, 7);
                break;
            // A tap on the box has already toggled it, so isChecked is the new state. That state
            // is stored under key 7, the lock row is shown or hidden, and a start or stop
            // broadcast is sent.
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
            case R.id.relative_lock_desk_lrc:
                saveStatusRelative(check_lock_desk_lrc, 3);
                break;
            case R.id.check_lock_desk_lrc:
                saveStatus(check_lock_desk_lrc, 3);
                break;
            case R.id.relative_pause_plugout:
            	// saveStatusRelative flips the box first, so the isChecked read below is the new
            	// value: an unchecked box becomes checked and passes true.
            	saveStatusRelative(check_pause_plugout, 1);
                if(check_pause_plugout.isChecked()){
                	MusicUtils.setPlougOutPause(true);
                }else {
                	MusicUtils.setPlougOutPause(false);
                }
                break;
            case R.id.check_pause_plugout:
                // The box has already toggled itself; this stores [1].
                MusicUtils.setPlougOutPause(check_pause_plugout.isChecked());
                break;
            case R.id.relative_setting_sleep_mode: 
            	// The box is never checked just by opening the dialog; only a positive choice in
            	// sleepModeDialog checks it.
            	if(!check_sleep_mode.isChecked()){
            		sleepModeDialog();
            	}else {
            		sleepModeOff();
            	}
            break;
            case R.id.check_sleep_mode:
            	// The box has already checked itself. It is unchecked again so that only a
            	// confirmed choice in the dialog can re-check it; cancelling the dialog leaves it
            	// off.
            	if(check_sleep_mode.isChecked()){
            		check_sleep_mode.setChecked(false);
            		sleepModeDialog();
            	}else{
            		sleepModeOff();
            	}
            break;
            case R.id.relative_setting_about:
                Intent intent = new Intent();
                intent.setClass(mContext, AboutMusicActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.mmmusic_slide_in_from_right, R.anim.mmmusic_slide_out_to_right);
                break;
            // Stops playback and closes all activities immediately, the same path the sleep timer
            // uses.
            case R.id.exit:
                exitMusic(mContext);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {        
        super.onResume();        
        // Reloads every box from storage on each resume, so changes made elsewhere show up when
        // the user returns.
        initSetting();    
    }	
          
    /**
     * Builds a list dialog from R.array.time. Position arg1 indexes time_value, so the two arrays
     * must be in the same order and have the same length.
     */
    private void sleepModeDialog(){
		timeValue = getResources().getStringArray(R.array.time_value);
		AlertDialog.Builder sleepModeDiaolog = new AlertDialog.Builder(this);
		sleepModeDiaolog.setTitle(R.string.mmmusic_setting_sleep_mode_title);
		sleepModeDiaolog.setItems(R.array.time, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// Index 0 turns the sleep timer off. Example: 30 minutes gives 30 * 60 *
				// 1000 = 1,800,000 ms; the long literals keep the product in long arithmetic.
				time = Integer.parseInt(time_value[arg1]);
				SleepTime = time * 60L * 1000L;
				if (arg1 > 0 ) {
					// The box is checked for any non-zero index, but storage and the timer are
					// updated only when the parsed minutes are positive.
					check_sleep_mode.setChecked(true);
					if (time > 0) {
						DatabaseUtils.setBooleanSetting(mContext, 9, true);
						DatabaseUtils.setIntSetting(mContext, 10, time);
						// A TimerTask can't be scheduled again once it has been scheduled or
						// cancelled, because Timer.schedule throws IllegalStateException. So every
						// choice needs a fresh task, and the old pending exit is dropped.
						resetTimerTask();
						if (SleepTime > 0) {
							mTimer.schedule(mTimerTask, SleepTime);
						}
						Log.d("PersonalCenter", "relative_set_sleep_time  after schedule ");
						String setTimeStr_1 = mContext.getString(R.string.str_time_chosen) + time + " " + mContext.getString(R.string.minutes);
						text_sleep_time.setText(setTimeStr_1);
					}
				} else {
					sleepModeOff();
				}
				
			}
		});
		sleepModeDiaolog.create().show();
    }
    /** Clears keys 9 and 10 and cancels the pending exit, as SettingActivity does. */
    private void sleepModeOff() {
        DatabaseUtils.setBooleanSetting(mContext, 9, false);
        DatabaseUtils.setIntSetting(mContext, 10, 0);
        text_sleep_time.setText("");
        check_sleep_mode.setChecked(false);
        // Cancelling stops a pending exit but keeps the Timer alive for the next schedule.
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
    }

    /**
     * Cancels any pending task and replaces it without scheduling; the caller must schedule the
     * new task itself.
     */
    public void resetTimerTask() {
        if (mTimerTask != null) {
            boolean res = mTimerTask.cancel();
            Log.d("PersonalCenter", "resetTimerTask "+res);
        }
         
        mTimerTask = new TimerTask(){
            @Override
            public void run() {
                Log.d("PersonalCenter", "TimerTask run");
                // Runs on the Timer thread after this screen may be gone, so it passes the
                // application context for the broadcast.
                exitMusic(MediaApplication.getApplication());
            }
        };
    }
    private void initSetting() {
        // 拔出耳机暂停播放设置
        setCheck(check_pause_plugout, DatabaseUtils.getBooleanSetting(mContext, 1));
        // 锁定桌面歌词设置
        setCheck(check_lock_desk_lrc, DatabaseUtils.getBooleanSetting(mContext, 3));
        setCheck(check_desk_lrc, DatabaseUtils.getBooleanSetting(mContext, 7));
        // The lock row is only made visible here; when key 7 is false its visibility is left as
        // the layout set it.
        if (DatabaseUtils.getBooleanSetting(mContext, 7)) {
            relative_lock_desk_lrc.setVisibility(View.VISIBLE);
        }
        
        setCheck(check_sleep_mode, DatabaseUtils.getBooleanSetting(mContext, 9));	
        // When the timer is on, the label uses the static time. After a restart of the process
        // that value is back to 0.
        if (DatabaseUtils.getBooleanSetting(mContext, 9)) {
			String setTimeStr_1 = mContext.getString(R.string.str_time_chosen) + time + " " + mContext.getString(R.string.minutes);
			text_sleep_time.setText(setTimeStr_1);
		} else {
			text_sleep_time.setText("");
		}
    }

    private void setCheck(CheckBox checkBox, boolean flag) {
        if (flag) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
    }

    private void setCheck(CheckBox checkBox, boolean flag, int key) {
        if (flag) {
            checkBox.setChecked(true);
            if (key == 3) {
                // 锁定桌面歌词
                showTaskCenterBar(false);
            }
        } else {
            checkBox.setChecked(false);
        }
    }

    /**
     * Stores the box's current state under Key. For key 3 it also posts or removes the lock
     * notification, and turning off key 7 stops the desktop lyrics directly.
     */
    private void saveStatus(CheckBox checkBox, int Key) {
        if (checkBox.isChecked()) {
            DatabaseUtils.setBooleanSetting(mContext, Key, true);
            if (Key == 3) {
                // 锁定桌面歌词
                showTaskCenterBar(false);
            }
        } else {
            DatabaseUtils.setBooleanSetting(mContext, Key, false);
            if (Key == 3) {
                // 锁定桌面歌词
                closeTaskBar();
            }else if (Key == 7) {
                DesktopLyricManager.getInstance().stopDeskLrc();
            }

        }
    }
    /**
     * Used for row taps: it inverts the box and the stored value together. Example: if the key 3
     * box is checked, it stores false, unchecks the box and cancels notification 110.
     */
    private void saveStatusRelative(CheckBox checkBox, int Key) {
        if (checkBox.isChecked()) {
            DatabaseUtils.setBooleanSetting(mContext, Key, false);
            checkBox.setChecked(false);
            if (Key == 3) {
                // 锁定桌面歌词
                closeTaskBar();
            } else if (Key == 7) {
                Intent mIntent = new Intent();
                mIntent.setAction("com.miraro.music.stop.desklrc");
                sendBroadcast(mIntent);
                relative_lock_desk_lrc.setVisibility(View.GONE);
            }

        } else {
            DatabaseUtils.setBooleanSetting(mContext, Key, true);
            checkBox.setChecked(true);
            if (Key == 3) {
                // 锁定桌面歌词
                showTaskCenterBar(false);
            } else if (Key == 7) {
                Intent mIntent = new Intent();
                mIntent.setAction("com.miraro.music.start.desklrc");
                sendBroadcast(mIntent);
                relative_lock_desk_lrc.setVisibility(View.VISIBLE);
            }
        }
    }

    private void exitMusic(Context context) {
        // The stop command goes out through the application context, then finishAll closes
        // activities through this instance.
        context.getApplicationContext().sendBroadcast(
                new Intent("com.android.music.musicservicecommand.stop"));
        ForceCloseAllActivities.getInstance().finishAll(this);
        
 }
    /**
     * f must be a readable directory, because listFiles returns null otherwise and the loop then
     * throws. Sizes are summed recursively, and files named "journal" in any letter case are
     * skipped.
     */
    public static long getFolderSize(File f) throws Exception {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFolderSize(flist[i]);
            } else {
                if (flist[i].getName().equalsIgnoreCase("journal")) {
                } else
                    size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileS
     * @return
     */
    public String FormetFileSize(long fileS) {// 将文件大小转换为..(b/k/m/g)
        // With "#.0" one decimal is always shown. Example: 1536 is at least 1024 but below
        // 1048576, so 1536 / 1024 = 1.5 gives "1.5K".
        DecimalFormat df = new DecimalFormat("#.0");
        String fileSizeString = "";
        // Zero and negative sizes both report "0.0B".
        if (fileS <= 0) {
            fileSizeString = "0.0B";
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

    private void closeTaskBar() {
        if (mContext != null) {
            NotificationManager manager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 110 is the same id that showTaskCenterBar posts under, so this removes the lock
            // notification.
            manager.cancel(110);
        }
    }

    public void showTaskCenterBar(boolean showToastFlag) {
        // The old notification is cancelled before reposting, so at most one lock notification
        // with id 110 is shown.
        closeTaskBar();
        if (mContext != null) {
            if (mNotificationB == null) {

                mRemoteViews = new RemoteViews(mContext.getPackageName(),
                        R.layout.desk_lrc_statusbar);
                mNotificationB = new Notification.Builder(mContext)
                        .setContent(mRemoteViews)
                        .setContentIntent(
                                PendingIntent.getService(mContext, 0,
                                        new Intent(mContext, DeskLrcUnLockTaskService.class), PendingIntent.FLAG_UPDATE_CURRENT))
                        .setTicker(mContext.getText(R.string.desklyric_fixed))
                        .setSmallIcon(R.drawable.lyric_fix)
                        .setOngoing(true).setAutoCancel(true).setShowWhen(false);
            }
            NotificationManager notiManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            notiManager.notify(110, mNotificationB.build());
            if (showToastFlag) {
                Toast.makeText(mContext, R.string.desk_lrc_lock,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    private void registerReceiver(Activity context) {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.android.music.unlock.lrc");
        context.registerReceiver(mReceiver, myIntentFilter);
    }
    protected BroadcastReceiver mReceiver = new myReceiver();

    protected class myReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BaseOnReceive(context,intent);
        }
    }
    @Override
    protected void BaseOnReceive(Context context, Intent intent) {
        // Another component announces an unlock with this action; the lock box is reread from key
        // 3 so it matches storage.
        if (intent.getAction().equals("com.android.music.unlock.lrc")) {
            setCheck(check_lock_desk_lrc, DatabaseUtils.getBooleanSetting(mContext, 3));
        }
    }

    @Override
    public int getContentRootLayout() {
        return R.layout.mmmusic_local_setting_no_online_layout;
    }
    @Override
    public void doFinish() {
        finish();
        // Passing 0 for both animations makes the finish happen with no transition.
        overridePendingTransition(0, 0);
    }
    @Override
    public void setContentRootView(View mContentView) {
        this.mContentView = mContentView;
    }
}
