/*
 * Holds process-wide state and startup. onCreate stores the singleton and creates two no-media
 * folders. It then starts a background media-database initialisation, signalled through
 * mIsDatabaseIniting, which WelcomeActivity polls. Next it creates the Zalrelor2 client, starts a
 * threaded login when the network is reachable, initialises the image loader, and registers a
 * receiver that finishes all tracked activities on a stop command. Login callbacks write the
 * user's id, token, name, head URL and account into static fields that other code reads.
 */
package com.miraro.music.main.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;

import com.zalrelor.uac.android.api.ErrInfo;
import com.zalrelor.uac.android.api.Request;
import com.zalrelor.uac.android.api.auth.Account;
import com.zalrelor.uac.android.api.auth.OAuth2;
import com.zalrelor.uac.android.api.auth.OAuth2Future;
import com.zalrelor.uac.android.api.internal.Zalrelor2;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.common.SystemDataUtils;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.SyncService;
import com.miraro.music.mymusic.utils.FileScannerUtils;
import com.miraro.music.utils.ZalreLorAccount;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.ForceCloseAllActivities;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.Utils;

import java.io.File;

public class MediaApplication extends Application {

	
	public boolean isDiscoveryViewPagerRun,isDiscoveryViewPagerDown;
	public boolean isOnlineMusicViewPagerRun,isOnlineMusicViewPagerDown;
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
	public static final String MUSIC="baidu";
	/**
	 * Assigned at the start of onCreate; getApplication() returns null before then.
	 */
	private static MediaApplication mApp;
	public static MediaApplication getApplication() {
		return mApp;
	}

	
	
	/**
	 * Created in onCreate before initLogin runs, which depends on it.
	 */
	public static Zalrelor2 zalrelor = null;

	private static final String SYSTEMCACHE = "thinkandroid";
	/**
	 * An empty token means no login has completed; initLogin logs in only while it is still empty.
	 */
	public static String APP_ACCESSTOKEN = "";
	public static String USER_NAME = "";
	/**
	 * Default value that is replaced with the "openId" from a successful login.
	 */
	public static String USER_ID = "13735209";
	public static String USER_HEAD_URL = "";

	public static String LOVEPLAYLIST = "10000000";
	public static String RECENTPLAYLIST = "9999999";

	public static String download_action = "com.miraro.music.download";
	public static String playlist_delete_action = "com.miraro.music.playlistdelete";
	public static String scan_action = "com.miraro.music.scan";
	public static String history_action = "com.miraro.music.history";

	
	/**
	 * Created and registered once in onCreate; the null check prevents a second registration.
	 */
	BroadcastReceiver mKillBroadcast;

	
	/**
	 * Volatile because the initialisation thread writes it while WelcomeActivity reads it on the
	 * main thread.
	 */
	public static volatile boolean mIsDatabaseIniting = false;
	
	private String TAG = LogHelper.__FILE__();

	@Override
	public void onCreate() {
		super.onCreate();

		mApp=this;
		
		//创建非个性化资源的文件夹
		createNoImageFolder();
		
		initDatabase();

		zalrelor = Zalrelor2.createInstance(getBaseContext(), APP_ID,
				APP_KEY);
		// Without network at startup, no login is attempted during this process's lifetime.
		if (SystemDataUtils.canSurfNetwork(getApplicationContext())) {
			initLogin();
		}
		BasicImageManager.getInstance().initImageLoader(getApplicationContext());

		if (mKillBroadcast == null) {
			mKillBroadcast = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					ForceCloseAllActivities.getInstance().finishAll(context);
				}
			};
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.android.music.musicservicecommand.stop");
			registerReceiver(mKillBroadcast, mFilter);
		}
	}

	public static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ~";
	public static long time = 10 * 60;

	public boolean isNeedOnlineModule() {
		CoolLog.d(TAG, "isNeedOnlineModule:"+MusicUtils.isChinaMobile(this));
		// Returns false when either isXiangWangOrRuWang() or the China Mobile check is true; for
		// example, a China Mobile device gives false.
		return !(MusicUtils.isXiangWangOrRuWang()||MusicUtils.isChinaMobile(this));
	}

	/*
	 * 利用SDK资源初始化帐号，需在已连接到网络的情况下调用
	 */
	void initLogin() {
		// Runs on a new thread so the future's getResult call stays off the main thread; login
		// proceeds only if a default account exists and no token is held yet.
		new Thread(new Runnable() {

			@Override
			public void run() {
				OAuth2Future<Account> future = MediaApplication.zalrelor
						.getDefaultAccount(getBaseContext(), null);
				Account account = future.getResult();
				if (account != null && APP_ACCESSTOKEN.equals("")) {
					MediaApplication.zalrelor.login(getBaseContext(), "",
							new OAuth2.OnAuthListener() {
								public void onCancel() {
								}

								public void onDone(Object objRes) {
									// The login result Bundle supplies the openId and accessToken,
									// after which the user profile is requested asynchronously.
									Bundle data = (Bundle) objRes;
									USER_ID = data.getString("openId");
									APP_ACCESSTOKEN = data
											.getString("accessToken");
									MediaApplication.zalrelor.requestAsync(
											"GET", "/UserManage/get_user_info",
											null,
											new Request.OnResponseListener() {
												@Override
												public void onResponse(
														Object data) {
													// The nickname and head URL go into static fields,
													// and the contact and binding fields are packed into
													// a ZalreLorAccount.
													Bundle b = (Bundle) data;
													USER_NAME = b
															.getString("nickname");
													USER_HEAD_URL = b
															.getString("headIconUrl");
													
													
													String email = b
															.getString("email");
													String mobile = b
															.getString("mobile");
													String qqBinded = b
															.getString("qqBinded");
													String sinaWeiboBinded = b
															.getString("sinaWeiboBinded");
													String msnBinded = b
															.getString("msnBinded");
													
													setZalreLorAccount(new ZalreLorAccount(email,msnBinded,qqBinded,mobile,sinaWeiboBinded));

													/* 登录成功后在WiFi下同步数据 */
													if (NetUtil.getAPNType(getBaseContext()) == ConnectivityManager.TYPE_WIFI) {
														// The sync service starts only on a WiFi connection
														// and only when boolean setting 5 is true.
														if (DatabaseUtils.getBooleanSetting(getBaseContext(), 5)) {
															Intent mintent = new Intent();
															mintent.setClass(
																	getBaseContext(),
																	SyncService.class);
															getBaseContext().startService(
																	mintent);
														}
													}
												}

												@Override
												public void onError(
														ErrInfo error) {
												}
											});
								}

								@Override
								public void onError(ErrInfo error) {
								}
							});
				}
			}
		}).start();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onLowMemory() {

		super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {

		super.onTrimMemory(level);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		Log.v(TAG, LogHelper.__FUNC__());
	}
	
    /**
     * mkdirs also creates any missing parent directories; a failure to create a folder is not
     * reported.
     */
    private void createNoImageFolder(){
        // 创建用于扫描时过滤图片的目录
        File noMediaFile = new File(Utils.PATH_IMAGE_NOMEDIA1);
        if(!noMediaFile.exists()){
        	noMediaFile.mkdirs();
        }
        noMediaFile = new File(Utils.PATH_IMAGE_NOMEDIA2);
        if(!noMediaFile.exists()){
        	noMediaFile.mkdirs();
        }
    }
    /**
     * Returns true when a background initialisation thread was started. Boolean setting 16 marks
     * initialisation as done, and the thread scans media only when the local media count is zero
     * or less.
     */
    private boolean initDatabase() {
		boolean bIniting = false;

		if (!DatabaseUtils.getBooleanSetting(this,
				16)) {
			// Set before the thread starts so WelcomeActivity sees the flag as soon as onCreate
			// returns.
			mIsDatabaseIniting = true;
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Rechecked on the worker thread, since another process may have set the flag
					// in the meantime.
					if(!DatabaseUtils.getBooleanSetting(getApplicationContext(), 16)){
						if(FileScannerUtils.getLocalMediaCount(getApplicationContext()) <= 0){
							CoolLog.d(TAG, "start to init media.db firstly");
							FileScannerUtils.initMediaDatabase(getApplicationContext());
							CoolLog.d(TAG, "init media.db completed");
						}
					}
					// Cleared whether or not a scan ran, which releases WelcomeActivity's retry
					// loop.
					mIsDatabaseIniting = false;
					// The service process with zero media leaves setting 16 false, so the next
					// process start repeats the check; any other case marks setting 16 done.
					if(isServiceProcess() && FileScannerUtils.getLocalMediaCount(getApplicationContext()) <= 0){
						 
					}else{
						DatabaseUtils.setBooleanSetting(getApplicationContext(), 16,
								true);
					}
				}
			}).start();
			bIniting = true;
		} else {
			mIsDatabaseIniting = false;
			bIniting = false;
		}

		return bIniting;
	}

	/**
	 * Matches "com.miraro.music.service" ignoring case. If the name cannot be found, the result
	 * is false.
	 */
	private boolean isServiceProcess() {
		String processName = null;
		try {
			// A failing lookup leaves processName null, so the method returns false.
			processName = getCurProcessName(this);
		} catch (Exception e) {
		}
		Log.e("Application", "isServiceProcess service:" + processName);
		if (processName != null
				&& "com.miraro.music.service".equalsIgnoreCase(processName)) {
			return true;
		} else {
			return false;
		}
	}
	
	private String getCurProcessName(Context context) {
		// Finds this process's name by matching its pid against the running app processes, and
		// returns null when none matches.
		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
	
	/**
	 * Static account set from the profile response; it stays null until that response arrives.
	 */
	private static ZalreLorAccount mAccount = null;
	
	public static ZalreLorAccount getZalreLorAccount() {
		return mAccount;
	}
	
	public static void setZalreLorAccount(ZalreLorAccount account) {
		mAccount = account;
	}
}
