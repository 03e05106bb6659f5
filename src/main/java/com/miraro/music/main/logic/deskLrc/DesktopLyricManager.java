/*
 * Shows song lyrics in three overlay windows that float above other apps: a two-row lyric strip, a
 * control bar and a settings panel. They are added to and removed from the WindowManager together,
 * and isAdded tracks whether they are attached. getInstance lazily builds one shared instance,
 * which takes the playback service as its context, inflates the layouts and wires every listener.
 * A Handler on the creating thread's looper drives playback. updateTexts decides whether the
 * windows should show, writes the current and neighbouring lines into the alternating rows, and
 * then either re-posts MSG_REFRESH_LRC or starts a horizontal scroll whose end re-posts it. The
 * switch, lock, font size and colour are persisted through DatabaseUtils and MusicUtils, and
 * locking also posts an ongoing notification.
 */
package com.miraro.music.main.logic.deskLrc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.activity.WelcomeActivity;
import com.miraro.music.main.service.DeskLrcUnLockTaskService;
import com.miraro.music.service.MediaPlaybackService;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.ScreenUtils;
import com.miraro.music.utils.SongLyric;

import java.util.List;

/**
 * 1、DeskLyric显示 与隐藏管理 <br/>
 * 2、当歌词变化后管理其显示 设置其样式等，DeskLyricManager 唯一实例
 */
public class DesktopLyricManager {
	private static final String TAG = LogHelper.__FILE__();

	// start DeskLrc action
	public static final String START_DESKLRC_ACTION = "com.miraro.music.start.desklrc";
	// stop DeskLrc action
	public static final String STOP_DESKLRC_ACTION = "com.miraro.music.stop.desklrc";

	/**
	 * stopDeskLrc writes these sentinels back into currentDeskTrack and currentDeskArtist, and
	 * they are also the initial values of those fields.
	 */
	public static final String DefaultDeskTrack = "defaultDeskTrack";
	public static final String DefaultDeskArtist = "defaultDeskArtist";

	/**
	 * Pixels kept free at the bottom of the screen. Dragging clamps the lyric window above
	 * screenHeight - 50, and the midline (screenHeight - 50) / 2 decides whether the panels open
	 * above or below it. For example, with a 1920 px screen the limit is 1870 and the midline is
	 * 935.
	 */
	public static final int TOOL_BAR_HIGH = 50;

	/**
	 * Auto-hide messages for the control bar and settings panel, posted DELAY_FOR_HIDE after the
	 * last interaction and cancelled or re-posted on every tap.
	 */
	private final static int MSG_HIDE_CTROL_TAB = 500;// hideControlLayout
	private final static int MSG_HIDE_SETTING_TAB = 501;// hideSettingLayout
	/**
	 * Each MSG_REFRESH_LRC runs updateTexts once, and updateTexts decides when the next one is
	 * posted.
	 */
	private final static int MSG_REFRESH_LRC = 1002;
	/**
	 * All scroll codes must stay positive, because updateTexts stores one in scollType and starts
	 * a scroll only when scollType > 0. Its "no scroll" value is -10.
	 */
	private final static int MSG_SCROLL_ABOVE_LINE = 1000;
	private final static int MSG_SCROLL_BOTTOM_LINE = 1001;
	private final static int MSG_SCROLL_ABOVE_ORIGIN = 1003;
	private final static int MSG_SCROLL_BOTTOM_ORIGIN = 1004;
	/**
	 * Handled on the handler thread so the relaunch happens outside the click callback.
	 */
	private final static int MSG_GO_BACK_TO_MUSIC = 1005;
	/**
	 * Carries title and artist in the message Bundle under the keys "title" and "artist".
	 */
	private final static int MSG_UPDATE_TITLE = 1006;
	/**
	 * Repaints both rows in the highlight colour, and the next line change in updateTexts sets one
	 * row back to mColorNormal.
	 */
	private final static int MSG_CHANGE_LRC_FONT_COLOR = 1007;

	// ----------------------Notify begin-----------
	public final static int KEY_SHOW_LOCK_LRC_INFO = 110;
	/**
	 * Built once on the first showTaskCenterBar call with a RemoteViews content view, then reused;
	 * only the ticker text is set again on each call.
	 */
	private Notification.Builder mNotificationB = null;

	// ----------------------Notify end-----------

	private final static int MSG_HIDE_PLAY_TAB = 502;// hidePlayBtn
	/**
	 * MSG_HIDE_PLAY_TAB hides the play button and shows pause; MSG_HIDE_PAUSE_TAB does the
	 * reverse, so exactly one of the two is visible after either message.
	 */
	private final static int MSG_HIDE_PAUSE_TAB = 503;// hidePauseBtn

	// 歌词字体大小
	private static final int[] FONT_SIZE = { 14, 15, 16, 17, 18, 19, 20, 21 };
	// 设置字体颜色
	private static final int[] RADIO_ID = { R.id.color_red, R.id.color_yellow,
			R.id.color_green, R.id.color_blue, R.id.color_purple };
	/** 歌词布局 */
	private View mFloatLayout;
	/** 控制按钮布局 */
	private View mControlLayout;
	/** 字体设置布局 */
	private View mSettingLayout;
	/** 显示歌词 */
	private View mLyricTexts;
	/** 无歌词时显示提示信息 */
	private View mNoLyric;
	/**
	 * The two lyric rows. For an even line index the current line sits in the upper row; for an
	 * odd index it sits in the lower row.
	 */
	private TextView mAboveText;
	private TextView mBottomText;
	/**
	 * Shows "title_artist" in the control bar, set through MSG_UPDATE_TITLE.
	 */
	private TextView mTitleText;
	/** 拖动时y轴坐标 */
	private float y = 0;
	/** 拖动开始时y轴 */
	private float mTouchStartY = 0;
	/** 字体大小下标 */
	private int mTextSizeIndex = 1;
	/** 设置按钮 */
	private ImageView mSetImage;
	private ImageView mPlayImage;
	private ImageView mPauseImage;
	private ImageView mPrevImage;
	private ImageView mNextImage;
	private ImageView mGoToMusic;
	/** 显示暂无歌词时关闭按钮 */
	private ImageView mImageViewCloseNoLrc;
	/** 显示歌词时关闭按钮 */
	private ImageView mImageViewClose;
	// WindowManager.LayoutParams
	WindowManager.LayoutParams wmParams;
	/**
	 * Created as copies of wmParams' width, x, y, type, flags and format. Only their y is
	 * recalculated, each time the panel is shown or updateLayout runs.
	 */
	WindowManager.LayoutParams wmControlParams;
	WindowManager.LayoutParams wmSettingParams;
	WindowManager mWindowManager;
	/** 当前文字的颜色值 */
	private int mColorHighLight = 0;
	/**
	 * Colour of the row that is not the current line; it is loaded from a resource in initView and
	 * is never changed by the colour picker.
	 */
	private int mColorNormal = 0;
	/**
	 * Vertical gaps in pixels between the lyric window and the control bar, and between the
	 * control bar and the settings panel. margin_control is also the lyric window's left and right
	 * inset.
	 */
	private int margin_control = 0;
	private int margin_setting = 0;

	/** 当前播放行 */
	private int mCurrentIndex = -1;
	/**
	 * Index of the line last written into the lower row as the upcoming line, or -3 for none. The
	 * check against currentIndex + 1 (at least 1) therefore never skips a write after a reset.
	 */
	private int mOtherIndex = -3;
	/**
	 * Index of the line last written into the upper row as the previous line, or -3 after the row
	 * was cleared.
	 */
	private int mOtherAboveIndex = -3;

	private int screenHeight;
	private int screenWidth;
	/**
	 * Screens narrower than 600 px get a one-space STUFF pad on the lower row; wider screens get
	 * none.
	 */
	private static final int SCREENCONST = 600;

	/**
	 * The scroll handler moves a row 10 px every FREQUENCY_SCROLL (100 ms), which is 100 px per
	 * second of playback.
	 */
	private static final int SCROLL_STEP = 10;
	/**
	 * Pixels the current row has scrolled so far. It is reset on a line change and when a scroll
	 * starts, and used to scroll the row back to its origin.
	 */
	private int scrollWidth = 0;
	/**
	 * Measured pixel width of the current line, rounded to the nearest pixel; it is 0 when the
	 * current line could not be read.
	 */
	private int mCurrentTextLength;

	/**
	 * Set once a scroll has started for the current line index, so each line scrolls at most once
	 * until the index changes.
	 */
	private boolean isScrolledBy = false;

	/**
	 * Set by updateTexts to MSG_SCROLL_ABOVE_LINE, MSG_SCROLL_BOTTOM_LINE or -10 for no scroll in
	 * the current pass.
	 */
	private int scollType = -1;

	// 歌词刷新间隔
	private static final int FREQUENCY = 500;
	/**
	 * 100 ms between scroll steps. Multiples of it also give the paused or no-lyric polling
	 * interval (500 ms), the shortest line duration (200 ms) and the fallback duration (1200 ms).
	 */
	private static final int FREQUENCY_SCROLL = 100;
	/**
	 * Ten seconds after the last tap the control bar and settings panel hide themselves.
	 */
	private static final int DELAY_FOR_HIDE = 10 * 1000;
	private SongLyric mSongLyric;

	/**
	 * Static so the static switch getters can reach storage. initView sets it to the service's
	 * application context, and release sets it back to null.
	 */
	private static Context mAppContext = null;

	/**
	 * Padding added before a long lower-row line or after a short one; initView chooses it from
	 * the screen width.
	 */
	private String STUFF = " ";

	/**
	 * Cleared by release, so the next getInstance builds a new manager and windows.
	 */
	private static DesktopLyricManager mManagerInstances = null;

	private String currentDeskArtist = DefaultDeskArtist;

	private String currentDeskTrack = DefaultDeskTrack;

	/**
	 * True between showDeskLrcUI and closeDeskUI. Both guard on it because the WindowManager
	 * throws when a view is added twice or removed while not attached.
	 */
	private boolean isAdded = false;
	// 是否需要显示桌面歌词
	private boolean isNeedShowDeskLrc = false;
	// isFixed 桌面歌词是否锁定
	private boolean isFixed = false;
	// 标志，保证第一次调用setDeskLrcLockStatus时一定生效
	private boolean isFirstFixSet = true;
	// isTouched 在桌面歌词上进行了滑动操作 则认为在桌面歌词上进行了滑动
	private boolean isTouched = false;
	/**
	 * True once stopService has unbound the player, so unbinding happens only once per
	 * bindPlayService in startDeskLrc.
	 */
	private boolean isUnbind = false;

	/**
	 * Orientation seen by initView or the last isScreenChange; comparing against it is how
	 * updateTexts detects rotation.
	 */
	private int mOrientation = 0;// screen orientation
	private RecentApplications mRecentApplications;
	/**
	 * Public static flag; while it is true, updateTexts keeps the windows closed but keeps
	 * refreshing.
	 */
	public static boolean isSmallWindow = false;
	/**
	 * Stays null if the constructor returned early because no playback service existed.
	 */
	private CoolMusicPlayer mCoolMusicPlayer = null;
	// Handler begin
	private Handler mHandler = new Handler() {

		// Every message runs on the looper of the thread that created the manager, so all view
		// changes below happen on that thread.
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Hiding the control bar also hides both close buttons and drops the row backgrounds,
			// returning the strip to its bare look.
			case MSG_HIDE_CTROL_TAB:
				if (mControlLayout != null
						&& mControlLayout.getVisibility() == View.VISIBLE) {
					mControlLayout.setVisibility(View.GONE);
					mImageViewClose.setVisibility(View.INVISIBLE);
					mImageViewCloseNoLrc.setVisibility(View.INVISIBLE);
					mLyricTexts.setBackground(null);
					mNoLyric.setBackground(null);
				}
				break;
			case MSG_HIDE_SETTING_TAB:
				if (mSettingLayout != null
						&& mSettingLayout.getVisibility() == View.VISIBLE) {
					mSettingLayout.setVisibility(View.GONE);
				}
				break;
			// One scroll tick for the upper row. It moves 10 px only while playing; when paused it
			// re-posts without moving, so the scroll resumes with playback. The limit is text
			// width - screenWidth + screenWidth / 20. For example, with 1500 px of text on a 1080
			// px screen the limit is 474, so ticks run until scrollWidth reaches 480 after 48
			// steps (4.8 s of playback).
			case MSG_SCROLL_ABOVE_LINE:
				CoolLog.d(TAG, "Real Scroll Above line.....");
				if (scrollWidth <= mCurrentTextLength - screenWidth
						+ (screenWidth / 20)) {
					CoolLog.d(TAG, "Real Scroll.....");
					if (mCoolMusicPlayer.getPlayState() == CoolMusicPlayer.State.PLAYING) {
						mAboveText.scrollBy(SCROLL_STEP, 0);
						scrollWidth += SCROLL_STEP;
					}
					mHandler.sendEmptyMessageDelayed(MSG_SCROLL_ABOVE_LINE,
							FREQUENCY_SCROLL);

				} else {
					// At the end of the scroll the row is sent back to its origin and the refresh
					// loop restarts. While a scroll runs, updateTexts posts no MSG_REFRESH_LRC, so
					// this branch is what resumes refreshing.
					mHandler.sendEmptyMessage(MSG_SCROLL_ABOVE_ORIGIN);
					mHandler.removeMessages(MSG_REFRESH_LRC);
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LRC,
							FREQUENCY_SCROLL);
				}
				break;
			// Same stepping, limit and refresh hand-off as the upper-row case, applied to the
			// lower row.
			case MSG_SCROLL_BOTTOM_LINE:
				CoolLog.d(TAG, "Real Scroll bottom line.....");
				if (scrollWidth <= mCurrentTextLength - screenWidth
						+ (screenWidth / 20)) {
					CoolLog.d(TAG, "Real Scroll.....");
					if (mCoolMusicPlayer.getPlayState() == CoolMusicPlayer.State.PLAYING) {
						mBottomText.scrollBy(SCROLL_STEP, 0);
						scrollWidth += SCROLL_STEP;
					}
					mHandler.sendEmptyMessageDelayed(MSG_SCROLL_BOTTOM_LINE,
							FREQUENCY_SCROLL);

				} else {
					mHandler.sendEmptyMessage(MSG_SCROLL_BOTTOM_ORIGIN);
					mHandler.removeMessages(MSG_REFRESH_LRC);
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LRC,
							FREQUENCY_SCROLL);
				}
				break;
			case MSG_REFRESH_LRC:
				// Samples the player state and position at the moment of the tick and lets
				// updateTexts schedule the next tick.
				boolean state = mCoolMusicPlayer.getPlayState() == CoolMusicPlayer.State.PLAYING;
				updateTexts(mCoolMusicPlayer.getCurrentPosition(), state);
				break;
			case MSG_SCROLL_ABOVE_ORIGIN:

				CoolLog.d(TAG, "......MSG_SCROLL_ABOVE_ORIGIN....");
				// Scrolls back by the accumulated amount, which depends on scrollWidth still
				// holding the total for this row when the message runs.
				mAboveText.scrollBy(-scrollWidth, 0);
				break;
			case MSG_SCROLL_BOTTOM_ORIGIN:
				CoolLog.d(TAG, "......MSG_SCROLL_BOTTOM_ORIGIN....");
				mBottomText.scrollBy(-scrollWidth, 0);
				break;
			case MSG_GO_BACK_TO_MUSIC:
				// desklyric back to music
				mRecentApplications = new RecentApplications(mAppContext);
				mRecentApplications.startCoolMusic();
				break;
			case MSG_UPDATE_TITLE:
				Bundle data = msg.getData();
				String title = data.getString("title");
				String artist = data.getString("artist");
				CoolLog.d(TAG, "title:" + title + "&&&artist=" + artist);
				if (mTitleText != null) {
					// Java string concatenation turns a null title or artist into the text "null".
					mTitleText.setText(title + "_" + artist);
					CoolLog.d(TAG, "invalidate...");
				}

				break;

			case MSG_HIDE_PLAY_TAB:
				// Null checks cover a manager whose layouts were never inflated.
				if (mPlayImage != null)
					mPlayImage.setVisibility(View.GONE);
				if (mPauseImage != null)
					mPauseImage.setVisibility(View.VISIBLE);
				break;
			case MSG_HIDE_PAUSE_TAB:
				if (mPauseImage != null)
					mPauseImage.setVisibility(View.GONE);
				if (mPlayImage != null)
					mPlayImage.setVisibility(View.VISIBLE);
				break;
			case MSG_CHANGE_LRC_FONT_COLOR:
				// Both rows take the highlight until the next line change recolours the
				// non-current row.
				mAboveText.setTextColor(mColorHighLight);
				mBottomText.setTextColor(mColorHighLight);
				break;
			default:
				break;
			}
		}

	};

	// Handler end
	@SuppressWarnings("deprecation")
	private DesktopLyricManager() {
		CoolLog.d(TAG, "enter MyDeskLyricManager");
		// Without a running playback service the constructor stops here: views, mAppContext and
		// mCoolMusicPlayer stay unset, and getInstance still stores this instance.
		MediaPlaybackService service = MediaPlaybackService.getInstance();
		if (service == null) {
			// does not instance
			return;
		}
		// init LyricView
		initView(service);
		// init OnClick Events
		initEvents();

		// Created after initView because it needs the mAppContext that initView stores.
		mCoolMusicPlayer = CoolMusicPlayer.getInstance(mAppContext);
	}

	/**
	 * Returns null before the first successful construction and after release.
	 */
	public static Context getServiceAppContext() {
		return mAppContext;

	}

	/**
	 * Synchronized lazy creation, so concurrent first calls build only one manager.
	 */
	public static synchronized DesktopLyricManager getInstance() {
		CoolLog.d(TAG, "Enter getInstance function");
		if (mManagerInstances == null) {
			mManagerInstances = new DesktopLyricManager();
		}

		return mManagerInstances;
	}

	/**
	 * 初始化悬浮窗口参数与布局
	 */
	@SuppressWarnings("deprecation")
	private void initView(final Context c) {
		// Must be set first: getScreenOrientation, getDeskLrcLockStatus, getFontSizeIndex and
		// getHighTextColor below all read mAppContext.
		mAppContext = c == null ? null : c.getApplicationContext();
		mOrientation = getScreenOrientation();

		mColorNormal = c.getResources().getColor(R.color.white);

		margin_control = (int) c.getResources().getDimension(
				R.dimen.desklyric_margin_control);
		margin_setting = (int) c.getResources().getDimension(
				R.dimen.desklyric_margin_setting);

		// A system alert window floats above other apps, which requires the overlay permission.
		int LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

		wmParams = new WindowManager.LayoutParams();

		wmParams.type = LAYOUT_FLAG;
		wmParams.format = 1;
		// NO_LIMITS lets the window extend past the screen edges; NOT_FOCUSABLE leaves key input
		// with the app underneath.
		wmParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// The stored lock state decides at creation whether the windows accept touches, matching
		// what setTouchableMode(false) does after locking.
		if (getDeskLrcLockStatus())
			wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		else
			wmParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					& ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.alpha = 1.0f;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		wmParams.x = margin_control;
		// The window starts at the left margin and 10 px from the top; y is kept at 1 or more, the
		// same lower bound that dragging enforces.
		wmParams.y = 10;
		if (wmParams.x < 0)
			wmParams.x = 0;
		if (wmParams.y <= 0)
			wmParams.y = 1;

		// "window" is the WINDOW_SERVICE name.
		mWindowManager = (WindowManager) c.getSystemService("window");

		screenHeight = ScreenUtils.getScreenHeight(c);
		screenWidth = ScreenUtils.getScreenWidth(c);
		if (screenWidth < SCREENCONST) {
			STUFF = " ";
		} else {
			STUFF = "";
		}
		// 设置悬浮窗口长宽数据
		wmParams.width = screenWidth - 2 * margin_control;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		int mTmpHeight = WindowManager.LayoutParams.WRAP_CONTENT;

		// The control and settings windows copy the lyric window's geometry, type and flags, so
		// all three start with the same touchability.
		wmControlParams = new WindowManager.LayoutParams(wmParams.width,
				mTmpHeight, wmParams.x, wmParams.y, LAYOUT_FLAG,
				wmParams.flags, wmParams.format);

		wmControlParams.alpha = wmParams.alpha;
		wmControlParams.gravity = Gravity.LEFT | Gravity.TOP;

		wmSettingParams = new WindowManager.LayoutParams(wmParams.width,
				mTmpHeight, wmParams.x, wmParams.y, LAYOUT_FLAG,
				wmParams.flags, wmParams.format);

		wmSettingParams.alpha = wmParams.alpha;
		wmSettingParams.gravity = Gravity.LEFT | Gravity.TOP;

		// 设置Layout

		LayoutInflater inflater = LayoutInflater.from(c);
		if (inflater == null) {
			Log.e(TAG, "inflater == null");
			return;
		}
		// Inflated without a parent; each view gets its layout params when it is added to the
		// WindowManager.
		mFloatLayout = inflater.inflate(R.layout.desk_lyric_layout, null);
		mControlLayout = inflater.inflate(R.layout.desk_lyric_control, null);
		mSettingLayout = inflater.inflate(R.layout.desk_lyric_setting, null);
		// If any layout is missing the method returns here, leaving the text views and colours
		// unset.
		if (mFloatLayout == null || mSettingLayout == null
				|| mControlLayout == null) {
			Log.e(TAG, "mFloatLayout == null || mSettingLayout == null || mControlLayout == null");
			return;
		}
		mLyricTexts = mFloatLayout.findViewById(R.id.texts);
		mNoLyric = mFloatLayout.findViewById(R.id.no_lyric);

		mSetImage = (ImageView) mControlLayout.findViewById(R.id.btn_set);
		mPlayImage = (ImageView) mControlLayout.findViewById(R.id.btn_play);
		mPauseImage = (ImageView) mControlLayout.findViewById(R.id.btn_pause);
		mPrevImage = (ImageView) mControlLayout.findViewById(R.id.btn_pre);
		mNextImage = (ImageView) mControlLayout.findViewById(R.id.btn_next);
		mGoToMusic = (ImageView) mControlLayout
				.findViewById(R.id.btn_to_music);
		mTitleText = (TextView) mControlLayout.findViewById(R.id.title_artist);
		mAboveText = (TextView) mFloatLayout.findViewById(R.id.above_text);
		mBottomText = (TextView) mFloatLayout.findViewById(R.id.bottom_text);
		// Single line at full screen width, so a long lyric overflows sideways and can be scrolled
		// instead of wrapping.
		mAboveText.setSingleLine(true);
		mBottomText.setSingleLine(true);
		mAboveText.setWidth(screenWidth);
		mBottomText.setWidth(screenWidth);
		mTitleText.setTextColor(mColorNormal);

		// init font scale
		setFontSize(getFontSizeIndex(), true);
		// The highlight colour is loaded once the views exist. The setFontSize call just above
		// passes force because getFontSizeIndex has already written the same index into
		// mTextSizeIndex, which would otherwise make setFontSize return early.
		mColorHighLight = getHighTextColor();

	}

	/**
	 * initEvents
	 * 
	 * 
	 */
	public void initEvents() {
		// Drag handler for the lyric window. Returning false lets the click listener still receive
		// the gesture; while locked, every event is consumed.
		mFloatLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				CoolLog.d(TAG, "Enter onTouch...");
				// 锁定时消费触摸事件
				if (getDeskLrcLockStatus())
					return true;

				int action = event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					CoolLog.d(TAG, "onTouch Action_down...");
					// 获取相对屏幕的坐标，即以屏幕左上角为原点
					mTouchStartY = event.getRawY();
					isTouched = false;
					break;
				case MotionEvent.ACTION_UP:
					CoolLog.d(TAG, "onTouch action_up...");
					break;
				case MotionEvent.ACTION_MOVE:
					CoolLog.d(TAG, "onTouch action_move...");
					y = event.getRawY();
					// 更新浮动窗口位置参数
					wmParams.y = (int) (wmParams.y + y - mTouchStartY + 0.5);
					try {
						if (mFloatLayout != null) {
							// The window is kept between y = 1 and screenHeight - 50 - its height.
							// For example, a 200 px window on a 1920 px screen stops at y = 1670.
							if (wmParams.y < 1)
								wmParams.y = 1;
							else if (wmParams.y + mFloatLayout.getHeight() > (screenHeight - TOOL_BAR_HIGH))
								wmParams.y = (screenHeight - TOOL_BAR_HIGH) - mFloatLayout.getHeight();
							mWindowManager.updateViewLayout(mFloatLayout, wmParams);// 刷新显示
						}
					} catch (Exception e) {
						// Failures from updateViewLayout, such as the window not being attached,
						// are logged and the drag continues.
						Log.e(TAG, "upate view position fail");
					}
					// A move of more than 6 px in a single event counts as a drag. isTouched then
					// blocks every click handler until the next ACTION_DOWN, and the open panels
					// are hidden.
					if (Math.abs(y - mTouchStartY) > 6) {
						isTouched = true;
						if (mControlLayout != null
								&& mControlLayout.getVisibility() == View.VISIBLE) {
							mControlLayout.setVisibility(View.GONE);
							mImageViewClose.setVisibility(View.INVISIBLE);
							mImageViewCloseNoLrc.setVisibility(View.INVISIBLE);
							mLyricTexts.setBackground(null);
							mNoLyric.setBackground(null);
						}
						if (mSettingLayout != null
								&& mSettingLayout.getVisibility() == View.VISIBLE) {
							mSettingLayout.setVisibility(View.GONE);
						}
					}

					mTouchStartY = y;
					break;
				}
				CoolLog.d(TAG, "isTouched=" + isTouched);

				return false;
			}
		});

		mFloatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CoolLog.d(TAG, "Enter floatLayout onClick,isTouched="
						+ isTouched);
				// A tap that ended a drag, or any tap while locked, does not toggle the control
				// bar.
				if (getDeskLrcLockStatus() || isTouched) {
					return;
				}
				if (mControlLayout == null)
					return;
				if (mControlLayout.getVisibility() == View.GONE) {
					CoolLog.d(TAG,
							"controlLyaout.getVisibility() == View.GONE");
					// When the lyric window is in the lower half, the bar is placed above it: y =
					// lyric y - bar height - margin, with an up arrow. Otherwise it goes below the
					// lyric window with a down arrow. For example, with a 1920 px screen the
					// midline is 935, so a lyric window at y = 1200 gets the bar above.
					if (wmParams.y > (screenHeight - TOOL_BAR_HIGH) / 2) {
						// 放置在底部
						wmControlParams.y = wmParams.y
								- mControlLayout.getHeight() - margin_control;
						mSetImage.setImageResource(R.drawable.lyric_up);
					} else {
						wmControlParams.y = wmParams.y
								+ mFloatLayout.getHeight() + margin_control;
						mSetImage.setImageResource(R.drawable.lyric_down);
					}
					mWindowManager.updateViewLayout(mControlLayout,
							wmControlParams);
					
					CoolLog.d(TAG,"Set ControlLayout Visible>>>>>");
					mControlLayout.setVisibility(View.VISIBLE);
					mImageViewClose.setVisibility(View.VISIBLE);
					mImageViewCloseNoLrc.setVisibility(View.VISIBLE);
					mLyricTexts.setBackgroundResource(R.drawable.desk_lrc_bg);
					mNoLyric.setBackgroundResource(R.drawable.desk_lrc_bg);
					// Showing the bar restarts both auto-hide timers, so both panels close 10 s
					// later unless they are touched again.
					mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
							DELAY_FOR_HIDE);

					mHandler.removeMessages(MSG_HIDE_SETTING_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTING_TAB,
							DELAY_FOR_HIDE);

				} else {
					// Hiding the bar by tapping also hides the settings panel, which is positioned
					// relative to the bar.
					CoolLog.d(TAG,"Set ControlLayout Gone>>>>>");
					mControlLayout.setVisibility(View.GONE);

					// 隐藏设置面板
					mSettingLayout.setVisibility(View.GONE);
					mImageViewClose.setVisibility(View.INVISIBLE);
					mImageViewCloseNoLrc.setVisibility(View.INVISIBLE);
					mLyricTexts.setBackground(null);
					mNoLyric.setBackground(null);
				}

			}
		});

		mImageViewCloseNoLrc = (ImageView) mFloatLayout
				.findViewById(R.id.nolrc_btn_close);
		// When locked the tap is ignored; otherwise the switch is turned off and stored before
		// closeDeskUI, so the next updateTexts also keeps the windows closed.
		mImageViewCloseNoLrc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDeskLrcLockStatus()) {
					return;
				} else {

					Toast.makeText(mAppContext, R.string.desk_lrc_close,
							Toast.LENGTH_SHORT).show();
				}
				setDeskLrcSwitchStatus(false);
				DatabaseUtils.setBooleanSetting(mAppContext, 7, false);
				CoolLog.d(TAG, "btn_close");
				closeDeskUI();

			}
		});
		mImageViewClose = (ImageView) mFloatLayout.findViewById(R.id.btn_close);
		// Same close behaviour as the no-lyric close button above.
		mImageViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDeskLrcLockStatus()) {
					return;
				} else {

					Toast.makeText(mAppContext, R.string.desk_lrc_close,
							Toast.LENGTH_SHORT).show();
				}
				setDeskLrcSwitchStatus(false);
				DatabaseUtils.setBooleanSetting(mAppContext, 7, false);
				CoolLog.d(TAG, "btn_close");
				closeDeskUI();
			}
		});
		// 点击设置按钮
		mSetImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The settings panel stacks outward from the control bar, using the bar's last
				// computed y: above it when the lyric window is in the lower half, below it
				// otherwise. The order from the lyric strip is lyric, bar, settings.
				if (getDeskLrcLockStatus() || isTouched) {
					// 如果是锁定状态，取消点击事件
					return;
				}
				if (mSettingLayout != null) {
					if (mSettingLayout.getVisibility() == View.GONE) {
						// 设置控制面板位置
						if (wmParams.y > (screenHeight - TOOL_BAR_HIGH) / 2) {
							// 放置在底部
							wmSettingParams.y = wmControlParams.y
									- mSettingLayout.getHeight()
									- margin_setting;
						} else {
							wmSettingParams.y = wmControlParams.y
									+ mControlLayout.getHeight()
									+ margin_setting;
						}
						mWindowManager.updateViewLayout(mSettingLayout,
								wmSettingParams);
						mSettingLayout.setVisibility(View.VISIBLE);

						mHandler.removeMessages(MSG_HIDE_SETTING_TAB);
						mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTING_TAB,
								DELAY_FOR_HIDE);
					} else {
						mSettingLayout.setVisibility(View.GONE);
					}
				}

				// Any tap on the settings button keeps the control bar open for another 10 s.
				mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
						DELAY_FOR_HIDE);
			}
		});


		// 点击"上一曲" 按钮
		mPrevImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Playback controls do nothing while locked or right after a drag; each one that
				// runs restarts the control bar timer.
				if (!getDeskLrcLockStatus() && !isTouched) {
					if (mCoolMusicPlayer != null) {
						CoolLog.d(TAG, LogHelper.__FILE__()+" previous...");
						mCoolMusicPlayer.previous();
					}
					mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
							DELAY_FOR_HIDE);
					CoolLog.d(TAG, "btn_pre CMDPREVIOUS");

				}
			}

		});

		mPlayImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getDeskLrcLockStatus() && !isTouched) {
					if (mCoolMusicPlayer != null) {
						CoolLog.d(TAG, LogHelper.__FILE__()+" click play...");
						mCoolMusicPlayer.play();
					}
					// Swaps to the pause button straight away instead of waiting for the next
					// updateTexts, which also syncs the buttons to the real player state.
					mHandler.sendEmptyMessage(MSG_HIDE_PLAY_TAB);
					mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
							DELAY_FOR_HIDE);
				}
			}
		});

		// 点击"暂停" 按钮
		mPauseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getDeskLrcLockStatus() && !isTouched) {
					if (mCoolMusicPlayer != null) {
						CoolLog.d(TAG, LogHelper.__FILE__()+" click pause...");
						mCoolMusicPlayer.pause();
					}
					// Swaps back to the play button immediately, mirroring the play handler.
					mHandler.sendEmptyMessage(MSG_HIDE_PAUSE_TAB);
					mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
							DELAY_FOR_HIDE);
					CoolLog.d(TAG, "btn_pause CMDTOGGLEPAUSE");
				}
			}
		});

		// 点击"下一曲" 按钮
		mNextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getDeskLrcLockStatus() && !isTouched) {
					if (mCoolMusicPlayer != null) {
						CoolLog.d(TAG, LogHelper.__FILE__()+" click next...");
						mCoolMusicPlayer.next();
					}
					mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
							DELAY_FOR_HIDE);
					CoolLog.d(TAG, "btn_next CMDNEXT");
				}
			}
		});

		// 点击跳转到音乐 按钮
		mGoToMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!getDeskLrcLockStatus() && !isTouched) {
					// The relaunch is posted to the handler rather than done inside the click
					// callback.
					mHandler.sendEmptyMessage(MSG_GO_BACK_TO_MUSIC);
					mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
					mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
							DELAY_FOR_HIDE);
					CoolLog.d(TAG, "btn_to_music");
				}
			}
		});

		// 歌词固定
		mSettingLayout.findViewById(R.id.btn_fix).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Locking stores the flag and posts the notification, makes the windows
						// ignore touches and hides both panels. None of the listeners here can
						// unlock; that needs setDeskLrcLockStatus(false) together with
						// setTouchableMode(true).
						if (getDeskLrcLockStatus() || isTouched)
							// 歌词已经锁定了，不继续进行操作
							return;
						setDeskLrcLockStatus(true);
						setTouchableMode(false);
						if (mControlLayout != null
								&& mControlLayout.getVisibility() == View.VISIBLE) {
							mControlLayout.setVisibility(View.GONE);
							mImageViewClose.setVisibility(View.INVISIBLE);
							mImageViewCloseNoLrc.setVisibility(View.INVISIBLE);
							mLyricTexts.setBackground(null);
							mNoLyric.setBackground(null);
						}
						if (mSettingLayout != null
								&& mSettingLayout.getVisibility() == View.VISIBLE) {
							mSettingLayout.setVisibility(View.GONE);
						}
					}
				});

		// 增大字体 按钮
		mSettingLayout.findViewById(R.id.btn_grow).setOnClickListener(

		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDeskLrcLockStatus() || isTouched) {
					return;
				}
				// One step larger; at index 7 (21 dp) setFontSize rejects the out-of-range index
				// and nothing changes.
				setFontSize(mTextSizeIndex + 1, false);
				mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
						DELAY_FOR_HIDE);
				mHandler.removeMessages(MSG_HIDE_SETTING_TAB);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTING_TAB,
						DELAY_FOR_HIDE);
				CoolLog.d(TAG, "btn_grow");

			}
		});

		// 缩小字体按钮
		mSettingLayout.findViewById(R.id.btn_zoom).setOnClickListener(

		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getDeskLrcLockStatus() || isTouched) {
					return;
				}
				// One step smaller; at index 0 (14 dp) the call is a no-op.
				setFontSize(mTextSizeIndex - 1, false);

				mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
						DELAY_FOR_HIDE);

				mHandler.removeMessages(MSG_HIDE_SETTING_TAB);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTING_TAB,
						DELAY_FOR_HIDE);
				CoolLog.d(TAG, "btn_zoom");
			}
		});

		// 选择颜色
		RadioGroup colorSelector = (RadioGroup) mSettingLayout
				.findViewById(R.id.select_color);
		// Each radio button's tag holds a colour string for Color.parseColor. An unparseable tag
		// returns before the timers are restarted, and a button without a tag restarts the timers
		// without changing the colour.
		colorSelector
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int color = 0;
						RadioButton rb = (RadioButton) mSettingLayout
								.findViewById(checkedId);
						if (rb != null) {
							CoolLog.d(TAG, "onCheckedChanged rb"
									+ rb.getTag());
							if (rb.getTag() != null) {
								try {
									color = Color.parseColor((String) rb.getTag());
								} catch (IllegalArgumentException e) {
									return;
								}
								setHighTextColor(color);
							}
						} else {
							CoolLog.d(TAG, "onCheckedChanged rb = null");
						}
						mHandler.removeMessages(MSG_HIDE_CTROL_TAB);
						mHandler.sendEmptyMessageDelayed(MSG_HIDE_CTROL_TAB,
								DELAY_FOR_HIDE);

						mHandler.removeMessages(MSG_HIDE_SETTING_TAB);
						mHandler.sendEmptyMessageDelayed(MSG_HIDE_SETTING_TAB,
								DELAY_FOR_HIDE);

					}
				});
		// 设置按钮默认选中
		int childCount = colorSelector.getChildCount();
		// Preselects the button whose tag colour equals the stored highlight. Child i is mapped to
		// RADIO_ID[i], so the group's child order must match RADIO_ID. A bad tag selects the first
		// colour and stops; if no colour matches, nothing is checked. check() fires the listener
		// above, which sees an equal colour in setHighTextColor and only restarts the hide timers.
		for (int i = 0; i < childCount; i++) {
			View v = colorSelector.getChildAt(i);
			if (v == null) {
				continue;
			}
			int color = 0;
			try {
				color = Color.parseColor((String) colorSelector.getChildAt(i)
						.getTag());
			} catch (IllegalArgumentException e) {
				colorSelector.check(RADIO_ID[0]);
				return;
			}
			if (color == mColorHighLight) {
				colorSelector.check(RADIO_ID[i]);
				return;
			}
		}
	}

	/**
	 * 设置桌面歌词开关，并根据当前状态显示或隐藏桌面歌词
	 * 
	 * @param 待设置的值
	 */

	public void setOnOff(boolean isShow) {
		// Setting the switch to its current value changes nothing, not even the window state.
		if (getDeskLrcSwitchStatus() == isShow) {
			return;
		}
		// 设置桌面歌词 开关
		setDeskLrcSwitchStatus(isShow);

		// When this app, a package starting with "android" or the camera is in front, the windows
		// are closed even with the switch on.
		boolean iTop = isTopActivity();
		CoolLog.d(TAG, "setOnOff isOnInSet = " + getDeskLrcSwitchStatus());
		if (!isNeedShowDeskLrc || !getDeskLrcSwitchStatus() || iTop) {
			closeDeskUI();
		} else {
			showDeskLrcUI();
		}
	}

	/**
	 * @return The app DeskLrc "switch" status.
	 */
	public static boolean getDeskLrcSwitchStatus() {
		// Reads the stored switch (default false); the close buttons write the same key directly.
		boolean status = DatabaseUtils.getBooleanSetting(mAppContext, 7, false);
		return status;
	}

	public static void setDeskLrcSwitchStatus(boolean status) {
		CoolLog.d(TAG, "setDeskLrcSwitchStatus:" + status);
		// Without a context the write is skipped and the stored switch stays as it was.
		if (mAppContext != null)
			DatabaseUtils.setBooleanSetting(mAppContext, 7, status);
	}

	public boolean getDeskLrcLockStatus() {
		// Refreshes isFixed from storage on every call, so setDeskLrcLockStatus compares against
		// the most recently read or written value.
		isFixed = DatabaseUtils.getBooleanSetting(mAppContext, 3, false);
		return isFixed;
	}

	/**
	 * 锁定桌面歌词
	 * @param 待设置的值
	 */
	public void setDeskLrcLockStatus(boolean fix) {
		// The first call always takes effect, so the notification matches the requested state once
		// even if isFixed already agrees. For example, a stored true followed by a first
		// setDeskLrcLockStatus(true) still posts the notification.
		if (isFixed != fix || isFirstFixSet) {
			isFixed = fix;
			if (mAppContext != null)
				DatabaseUtils.setBooleanSetting(mAppContext, 3, fix);
			// 锁定歌词时弹出锁定歌词的Notification,解锁时取消此Notification
			if (fix) {
				showTaskCenterBar(true);
			} else {
				closeTaskBar();
			}
			isFirstFixSet = false;
		}
	}

	/**
	 * setFontSize 字体大小
	 * 
	 * @param 设置字体大小index
	 */
	public void setFontSize(int index, boolean force) {
		CoolLog.d(TAG, "setFontSize index = " + index);
		// Valid indexes run from 0 to 7 (14 to 21 dp); repeating the current index is ignored
		// unless force is set.
		if (index < 0 || index > FONT_SIZE.length - 1
				|| (mTextSizeIndex == index && !force)) {
			return;
		}
		mTextSizeIndex = index;
		if (mAboveText != null && mBottomText != null) {
			mAboveText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					FONT_SIZE[index]);
			mBottomText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					FONT_SIZE[index]);
		}

		// Stored in the preference file "<package>_preferences", which getFontSizeIndex reads
		// back.
		MusicUtils.setIntPref(mAppContext, mAppContext.getPackageName()
				+ "_preferences", "desk_lyric_font_size_index", index);

		// The text height changes with the font size, so the window and both panels are
		// repositioned.
		updateLayout();
	}

	private void updateLayout() {
		// Runs only while the windows are attached. It places the panels using the same midline
		// rule as the click handlers, with the views' last laid-out heights.
		if (isAdded) {
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);

			// 设置控制面板位置
			if (wmParams.y > (screenHeight - TOOL_BAR_HIGH) / 2) {
				// 放置在底部
				wmControlParams.y = wmParams.y - mControlLayout.getHeight()
						- margin_control;
				mSetImage.setImageResource(R.drawable.lyric_up);
			} else {
				wmControlParams.y = wmParams.y + mFloatLayout.getHeight()
						+ margin_control;
				mSetImage.setImageResource(R.drawable.lyric_down);
			}
			mWindowManager.updateViewLayout(mControlLayout, wmControlParams);

			if (wmParams.y > (screenHeight - TOOL_BAR_HIGH) / 2) {
				// 放置在底部
				wmSettingParams.y = wmControlParams.y
						- mSettingLayout.getHeight() - margin_setting;
			} else {
				wmSettingParams.y = wmControlParams.y
						+ mControlLayout.getHeight() + margin_setting;
			}
			mWindowManager.updateViewLayout(mSettingLayout, wmSettingParams);
		}
	}

	/**
	 * setTouchableMode
	 * 
	 * @param isTouchTableMode
	 */
	public void setTouchableMode(boolean isTouchTableMode) {
		// Sets or clears both touch flags on all three param sets. Only the lyric window is pushed
		// right away; the other two take effect the next time updateLayout, a click handler or
		// showDeskLrcUI passes them to the WindowManager.
		if (isTouchTableMode) {
			/* 设置响应Touch事件 */
			wmParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					& ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmControlParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					& ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmSettingParams.flags &= ~WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					& ~WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		} else {
			/* 设置不响应Touch事件 */
			wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmControlParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			wmSettingParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}
		if (isAdded) {
			mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		}
	}

	/**
	 * @return The font size index
	 */
	public int getFontSizeIndex() {
		// Overwrites mTextSizeIndex with the stored value; the default is 1 (15 dp).
		mTextSizeIndex = MusicUtils.getIntPref(mAppContext,
				mAppContext.getPackageName() + "_preferences",
				"desk_lyric_font_size_index", 1);
		return mTextSizeIndex;
	}

	/**
	 * setHighTextColor 高亮字体颜色
	 * 
	 * @param 设置颜色color
	 */
	public void setHighTextColor(int color) {
		CoolLog.d(TAG, "setHighTextColor color = " + color);
		// An unchanged colour is neither repainted nor stored again.
		if (mColorHighLight == color) {
			return;
		}
		mColorHighLight = color;
		if (mAboveText != null && mBottomText != null) {
			// The repaint goes through the handler so the text views are touched on its thread.
			mHandler.sendEmptyMessage(MSG_CHANGE_LRC_FONT_COLOR);
		}

		if (mAppContext != null)
			MusicUtils.setIntPref(mAppContext, mAppContext.getPackageName()
					+ "_preferences", "desk_lyric_font_color", color);
	}

	/**
	 * @return The color of High Lighted text
	 */
	public int getHighTextColor() {
		// A local variable shadows the field, so this only reads the stored value (with a fixed
		// default colour) and does not change mColorHighLight.
		int mColorHighLight = MusicUtils.getIntPref(mAppContext,
				mAppContext.getPackageName() + "_preferences",
				"desk_lyric_font_color", Color.parseColor("#f13f00"));
		return mColorHighLight;
	}

	/**
	 * setNeedShow
	 * 
	 * @param 待设置的isNeed
	 */
	public void setNeedShow(boolean isNeed) {
		// Stores the flag that updateTexts also checks, then applies it at once; the windows show
		// only when the flag, the switch and a non-exempt front app all allow it.
		isNeedShowDeskLrc = isNeed;
		boolean isTop = isTopActivity();
		CoolLog.d(TAG, "setNeedShow isOnInSet = " + getDeskLrcSwitchStatus()
				+ ", " + "isNeed =" + isNeed + ", "
				+ "isTop = " + isTop);
		if (!isNeed || !getDeskLrcSwitchStatus() || isTop) {
			closeDeskUI();
		} else {
			showDeskLrcUI();
		}
	}

	/**
	 * setSongLrcLyric
	 * 
	 * @param
	 */
	public void setLyric(SongLyric songlyric) {
		// Only stores the lyric; it appears on the next updateTexts. A null lyric makes
		// updateTexts blank and hide the rows.
		mSongLyric = songlyric;

	}

	public void onLanguageChanged() {
		// The no-lyric texts were set at inflation, so they are reloaded here in the new language
		// while the switch is on.
		boolean isOn = DatabaseUtils.getBooleanSetting(mAppContext, 7, false);
		if (isOn && mNoLyric != null) {
			((TextView) mNoLyric.findViewById(R.id.cp_music))
					.setText(R.string.desklyric_nolyric_title);
			((TextView) mNoLyric.findViewById(R.id.no_lyric_text))
					.setText(R.string.desklyric_nolyric);
			Log.i(TAG, "devuser Language Changed noLyric");
		}
		// While locked, the notification is posted again without a toast so its ticker uses the
		// new language.
		boolean islockLrcOn = DatabaseUtils.getBooleanSetting(mAppContext, 3, false);
		if (islockLrcOn)
			showTaskCenterBar(false);
	}

	/**
	 * setCurrentDeskArtist
	 * 
	 * @param 设置当前artist
	 */
	public void setCurrentDeskArtist(String artist) {
		currentDeskArtist = artist;

	}

	/**
	 * getCurrentDeskArtist
	 * 
	 * @return currentDeskArtist
	 */
	public String getCurrentDeskArtist() {

		return currentDeskArtist;
	}

	/**
	 * setCurrentDeskTrack
	 * 
	 * @param 设置当前是一首新的track
	 */
	public void setCurrentDeskTrack(String track) {
		currentDeskTrack = track;
	}

	/**
	 * getCurrentDeskTrack
	 * 
	 * @return currentDeskTrack
	 */
	public String getCurrentDeskTrack() {
		return currentDeskTrack;
	}

	public void startDeskLrc() {

		boolean state = false;
		CoolLog.d(TAG, "Enter startDeskLrc............");
		// Requires a successfully built manager, because mCoolMusicPlayer is null otherwise. The
		// first updateTexts starts the refresh chain.
		mCoolMusicPlayer.bindPlayService();
		isUnbind = false;
		state = (mCoolMusicPlayer.getPlayState() == CoolMusicPlayer.State.PLAYING);
		updateTexts(mCoolMusicPlayer.getCurrentPosition(), state);
	}

	public void stopDeskLrc() {

		CoolLog.d(TAG, "enter stopDeskLrc...~~~");
		// Resets the track and artist, unbinds the player, drops any pending refresh and closes
		// the windows.
		currentDeskTrack = DefaultDeskTrack;
		currentDeskArtist = DefaultDeskArtist;
		stopService();
		if (mHandler != null)
			mHandler.removeMessages(MSG_REFRESH_LRC);
		closeDeskUI();

	}

	public void stopService() {
		CoolLog.d(TAG, "Enter DesktopLyricManager stopService...");
		// Does nothing when there is no player or the player is already unbound.
		if (mCoolMusicPlayer == null || isUnbind)
			return;
		isUnbind = true;
		mCoolMusicPlayer.unBindPlayService();
	}

	/**
	 * 根据播放时间和播放状态刷新桌面歌词的显示
	 */
	public void updateTexts(long time, boolean isPlaying) {
		// Unbinds from the player when no process with exactly this name is running.
		boolean isRunning = isRunning(mAppContext, "com.miraro.music");
		if (!isRunning && !isUnbind)
			stopService();
		boolean isTop = isTopActivity();
		// After a rotation the old windows are removed first because their views are still
		// attached; initView then reinflates for the new screen size, and initEvents rewires the
		// listeners.
		if (isScreenChange()) {
			closeDeskUI();
			initView(mAppContext);
			initEvents();
		}
		// When the windows should not show they are closed. Only a false isNeedShowDeskLrc ends
		// the pass here with no refresh posted; the other cases keep refreshing while hidden.
		if (!getDeskLrcSwitchStatus() || isTop || !isNeedShowDeskLrc || isSmallWindow) {
			closeDeskUI();
			if (!isNeedShowDeskLrc)
				return;
		} else {
			showDeskLrcUI();
		}
		// Keeps the play and pause buttons in step with the player on every pass.
		if (isPlaying) {
			mHandler.sendEmptyMessage(MSG_HIDE_PLAY_TAB);
		} else {
			mHandler.sendEmptyMessage(MSG_HIDE_PAUSE_TAB);
		}

		if (mSongLyric != null && mAboveText != null && mBottomText != null) {
			// 有歌词文件，根据播放状态和时间显示歌词
			if (isPlaying) {

				// No lyric while playing shows the placeholder and hides the rows.
				if (!mSongLyric.isHasLyric() && !isTop) {
					mNoLyric.setVisibility(View.VISIBLE);
					mLyricTexts.setVisibility(View.GONE);
				} else {
					mNoLyric.setVisibility(View.GONE);
				}

				
				// Without a lyric the pass polls every 500 ms, so a lyric set later is picked up.
				if (!mSongLyric.isHasLyric()) {
					mHandler.removeMessages(MSG_REFRESH_LRC);
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LRC,
							FREQUENCY_SCROLL * 5);
				} else {
					// 根据播放时间获取当前行号
					int currentIndex = mSongLyric.getIndexWith(time);
					// Before the first timed line the refresh is re-posted and nothing else is
					// shown.
					if (currentIndex < 0) {
						CoolLog.d(TAG, "currentIndex invalid");
						if (getDeskLrcSwitchStatus()) {
							mHandler.removeMessages(MSG_REFRESH_LRC);
							mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LRC,
									FREQUENCY);
						}
						return;
					}
					// 当前歌词播放时间
					long timeover = mSongLyric.getCurrLineTime();
					// 获取所有时间轴
					Long[] ts = mSongLyric.getAllTimes();

					// No timestamps, or an invalid lyric, blanks both rows; this branch posts no
					// further refresh.
					if (ts.length == 0 || !mSongLyric.isValid()) {
						mAboveText.setText("");
						mBottomText.setText("");
					} else {
						mLyricTexts.setVisibility(View.VISIBLE);
						// 当前行
						String strTemp = null;

						// Only indexes above 0 are measured, so at index 0 the width stays 0 and
						// the first line never starts a scroll.
						if (currentIndex > 0 && currentIndex < ts.length) {
							long index = ts[currentIndex];
							strTemp = mSongLyric.get(index);
						}
						if (strTemp != null) {
							mCurrentTextLength = (int) (mAboveText.getPaint()
									.measureText(strTemp) + 0.5);
						} else {
							mCurrentTextLength = 0;
						}

						// A new line index clears the scroll state so the new line can scroll
						// once.
						if (currentIndex != mCurrentIndex) {
							isScrolledBy = false;
							scrollWidth = 0;
						}
						scollType = -10;// 无效值

						// 歌词长度大于屏幕宽度
						if (mCurrentTextLength > screenWidth) {
							// 该行的播放时长
							long t;
							// t is the time until the next line, raised to at least 200 ms. For
							// example, lines at 5000 and 5150 ms give 150, which becomes 200.
							// Index 0 and the last line use a fixed 1200 ms.
							if (currentIndex > 0 && currentIndex < ts.length - 1) {
								t = ts[currentIndex + 1] - ts[currentIndex];
								// 处理mSongLyric错误
								if (t <= FREQUENCY_SCROLL * 2) {
									t = FREQUENCY_SCROLL * 2;
								}
							} else {
								t = FREQUENCY_SCROLL * 12;
							}

							if (isScrolledBy == false) {
								// The scroll starts once twice the current line time exceeds the
								// line duration minus 200 ms. For example, with t = 3000 it starts
								// when timeover passes 1400. isScrolledBy then keeps the line
								// from starting again until the index changes.
								if (2 * timeover > t - (FREQUENCY_SCROLL * 2)) {
									scollType = MSG_SCROLL_ABOVE_LINE;
									isScrolledBy = true;
								}
							}
							// For odd indexes a scroll started by the check above runs on the
							// bottom row instead, so it still happens only once per line.
							if (scollType == MSG_SCROLL_ABOVE_LINE && currentIndex % 2 != 0) {
								scollType = MSG_SCROLL_BOTTOM_LINE;
							}
						}

						// 切换文本显示
						if (currentIndex != mCurrentIndex) {
							mCurrentIndex = currentIndex;
							// 清除滚动字幕handler
							mHandler.removeMessages(MSG_SCROLL_ABOVE_LINE);
							mHandler.removeMessages(MSG_SCROLL_BOTTOM_LINE);
							if (currentIndex % 2 == 0) {
								mAboveText.setGravity(Gravity.LEFT
										| Gravity.CENTER_VERTICAL);
								// At index 0 the upper row is not rewritten.
								if (currentIndex > 0
										&& currentIndex <= ts.length - 1)
									mAboveText.setText(mSongLyric
											.get(ts[currentIndex]));
								// 设置下面文本内容
								if (currentIndex < ts.length - 1) {
									// Skips rewriting the lower row when it already holds line
									// currentIndex + 1.
									if (mOtherIndex != currentIndex + 1) {
										String text = mSongLyric
												.get(ts[currentIndex + 1]);
										int lrcLength = 0;
										if (text != null)
											lrcLength = (int) (mBottomText
													.getPaint().measureText(
															text) + 0.5);
										// An upcoming line wider than the screen is left-aligned
										// with the pad in front, so it starts from its beginning.
										// A shorter one is right-aligned with the pad after it;
										// for example, on a narrow screen "text" becomes "text "
										// pushed to the right edge.
										if (lrcLength > screenWidth) {
											mBottomText.setGravity(Gravity.LEFT
													| Gravity.CENTER_VERTICAL);
											mBottomText.setText(STUFF + text);
										} else {
											mBottomText
													.setGravity(Gravity.RIGHT
															| Gravity.CENTER_VERTICAL);
											mBottomText.setText(text + STUFF);
										}
										mOtherIndex = currentIndex + 1;
									}
								} else {
									// On the last line there is no next line, so the lower row is
									// emptied and its marker reset.
									mBottomText.setText("");
									mOtherIndex = -3;
								}
								mAboveText.setTextColor(mColorHighLight);
								mBottomText.setTextColor(mColorNormal);
							} else {
								// 设置上面文本内容
								if (currentIndex >= 1) {
									// Rewrites the upper row with the previous line only when it
									// holds a different line.
									if (mOtherAboveIndex != currentIndex - 1) {
										mAboveText.setGravity(Gravity.LEFT
												| Gravity.CENTER_VERTICAL);
										mAboveText.setText(mSongLyric
												.get(ts[currentIndex - 1]));
										mOtherAboveIndex = currentIndex - 1;
									}
								} else {
									mAboveText.setText("");
									mOtherAboveIndex = -3;
								}

								String s = null;

								// The current line goes into the lower row, measured without the
								// half-pixel rounding used elsewhere, and aligned by the same
								// long/short rule as the upcoming line.
								if (currentIndex >= 0
										&& currentIndex < ts.length) {
									s = mSongLyric.get(ts[currentIndex]);
								}

								int length = 0;
								if (s != null) {
									// 文本长度
									length = (int) mBottomText.getPaint()
											.measureText(s);
								}
								if (length > screenWidth) {
									mBottomText.setGravity(Gravity.LEFT
											| Gravity.CENTER_VERTICAL);
									mBottomText.setText(STUFF + s);
								} else {
									mBottomText.setGravity(Gravity.RIGHT
											| Gravity.CENTER_VERTICAL);
									mBottomText.setText(s + STUFF);
								}
								// In this layout the lower row is the current line, so it takes
								// the highlight.
								mAboveText.setTextColor(mColorNormal);
								mBottomText.setTextColor(mColorHighLight);
							}
						}

						// When a scroll starts, its width is reset and the scroll message runs at
						// once; no refresh is posted here because the end of the scroll posts it.
						// Otherwise the next refresh comes in 500 ms.
						if (scollType > 0) {
							scrollWidth = 0;
							if (scollType == MSG_SCROLL_ABOVE_LINE) {
								CoolLog.d(TAG, "********Scroll above Line...");
								mHandler.removeMessages(MSG_SCROLL_ABOVE_LINE);
								mHandler.sendEmptyMessage(MSG_SCROLL_ABOVE_LINE);
							} else {
								mHandler.removeMessages(MSG_SCROLL_BOTTOM_LINE);
								mHandler.sendEmptyMessage(scollType);
							}
						} else {
							if (getDeskLrcSwitchStatus()) {
								mHandler.removeMessages(MSG_REFRESH_LRC);
								mHandler.sendEmptyMessageDelayed(
										MSG_REFRESH_LRC, FREQUENCY);
							}
						}

					}
				}
			} else {

				// While paused, the pass polls every 500 ms so the lyrics resume with playback.
				if (getDeskLrcSwitchStatus()) {
					mHandler.removeMessages(MSG_REFRESH_LRC);
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH_LRC,
							FREQUENCY_SCROLL*5);
				}
			}

		} else if (mAboveText != null && mBottomText != null) {
			// Without a lyric object the rows are blanked and hidden, and no refresh is posted.
			mAboveText.setText("");
			mBottomText.setText("");
			mLyricTexts.setVisibility(View.GONE);
		} else {
			mLyricTexts.setVisibility(View.GONE);
		}
	}

	/**
	 * update title and artist
	 * 
	 * @param title
	 * @param artist
	 */
	public void updateTitle(String title, String artist) {

		CoolLog.d(TAG, "Enter update title artist = " + title + ", " + artist);
		// Title and artist travel in a Bundle, so the TextView is changed only on the handler's
		// thread.
		Message msg = new Message();
		msg.what = MSG_UPDATE_TITLE;
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("artist", artist);
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	private void showDeskLrcUI() {
		// Adds all three windows together, in the order lyric, control bar, settings; a second
		// call while they are attached does nothing.
		if (isAdded || mWindowManager == null || mFloatLayout == null
				|| wmParams == null)
			return;
		CoolLog.d(TAG, "addView...");
		mWindowManager.addView(mFloatLayout, wmParams);
		mWindowManager.addView(mControlLayout, wmControlParams);
		mWindowManager.addView(mSettingLayout, wmSettingParams);
		isAdded = true;
	}

	/**
	 * showTaskCenterBar 弹出任务栏
	 */
	@SuppressLint("NewApi")
	public void showTaskCenterBar(boolean showToastFlag) {
		CoolLog.d(TAG, "showTaskCenterBar begin");
		// 先关闭NotificationBar，防止重复发送
		closeTaskBar();
		if (mAppContext != null) {
			if (mNotificationB == null) {
				RemoteViews views = new RemoteViews(mAppContext
						.getPackageName(), R.layout.desk_lrc_statusbar);
				// Tapping the notification starts DeskLrcUnLockTaskService through a PendingIntent
				// (request code 0, FLAG_UPDATE_CURRENT). setOngoing keeps it from being swiped
				// away.
				mNotificationB = new Notification.Builder(mAppContext)
						.setContent(views)
						.setContentIntent(
								PendingIntent.getService(
										mAppContext,
										0,
										new Intent(
												mAppContext,
												DeskLrcUnLockTaskService.class),
										PendingIntent.FLAG_UPDATE_CURRENT))
						.setSmallIcon(R.drawable.lyric_fix)
						.setOngoing(true).setAutoCancel(true)
						.setShowWhen(false);
			}

			mNotificationB.setTicker(mAppContext.getText(R.string.desklyric_fixed));
			NotificationManager notiManager = (NotificationManager) mAppContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.notify(KEY_SHOW_LOCK_LRC_INFO, mNotificationB.build());

			if (showToastFlag) {
				Toast.makeText(mAppContext, R.string.desk_lrc_lock,
						Toast.LENGTH_SHORT).show();
			}
			CoolLog.d(TAG, "showTaskCenterBar end");
		} else {
			CoolLog.d(TAG, "showTaskCenterBar mAppContext == null");

		}
	}

	/**
	 * closeTaskBar 关闭任务栏
	 */
	public void closeTaskBar() {
		// Cancels the notification by the same id that showTaskCenterBar posts under.
		if (mAppContext != null) {
			NotificationManager notiManager = (NotificationManager) mAppContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.cancel(KEY_SHOW_LOCK_LRC_INFO);
		}
	}

	/**
	 * closeDeskUI
	 * 
	 * 移除桌面歌词窗口；三个Layout需要同时add和remove
	 */
	private void closeDeskUI() {
		// Panels are hidden before removal, so re-adding the windows shows only the lyric strip.
		// All three windows are removed together, and only while they are attached.
		if (isAdded && mFloatLayout != null) {
			if (mControlLayout != null
					&& mControlLayout.getVisibility() == View.VISIBLE) {
				mControlLayout.setVisibility(View.GONE);
				mImageViewClose.setVisibility(View.INVISIBLE);
				mImageViewCloseNoLrc.setVisibility(View.INVISIBLE);
				mLyricTexts.setBackground(null);
				mNoLyric.setBackground(null);
			}
			// 隐藏设置面板
			if (mSettingLayout != null
					&& mSettingLayout.getVisibility() == View.VISIBLE) {
				mSettingLayout.setVisibility(View.GONE);
			}

			mWindowManager.removeView(mFloatLayout);
			mWindowManager.removeView(mControlLayout);
			mWindowManager.removeView(mSettingLayout);
			isAdded = false;
		}
	}

	public void release() {
		// Pending messages are dropped first, so no queued refresh or scroll touches the windows
		// after they are removed. Clearing the singleton makes the next getInstance rebuild
		// everything.
		mHandler.removeCallbacksAndMessages(null);
		closeDeskUI();
		mAppContext = null;
		mSongLyric = null;
		mWindowManager = null;
		mFloatLayout = null;
		wmParams = null;
		mManagerInstances = null;

	}

	private boolean isTopActivity() {

		// With no context this returns true, which makes callers close the windows.
		boolean b = true;

		if (mAppContext == null) {
			Log.e(TAG, "mAppContext == null");
		} else {
			ActivityManager am = (ActivityManager) mAppContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only this app's own tasks are listed; none means another app is on top.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			String topPackName = tasks.isEmpty() ? "" : tasks.get(0).topActivity
					.getPackageName();
			// The top task counts when its package starts with this app's prefix, "android" or the
			// camera prefix; an empty task list gives "", which matches none of them.
			b = topPackName.startsWith("com.miraro.music")
					|| topPackName.startsWith("android")
					|| topPackName.startsWith("com.android.camera");
		}
		return b;

	}

	/**
	 * Looks through up to 10 running tasks and reopens the top activity of the first one whose
	 * package contains this app's name, using NEW_TASK and LAUNCHED_FROM_HISTORY. If none is
	 * found, WelcomeActivity is started instead.
	 */
	private void enterRecentActivity(Context context) {
		boolean isFound = false;
		ActivityManager am = (ActivityManager) mAppContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> mRunningTasks = am
				.getRunningTasks(10);
		for (ActivityManager.RunningTaskInfo amTask : mRunningTasks) {
			String topPackName = amTask.topActivity.getPackageName();
			CoolLog.e(TAG, "restart recent activity........:"
					+ amTask.topActivity.getClassName());
		}

		for (ActivityManager.RunningTaskInfo amTask : mRunningTasks) {
			String topPackName = amTask.topActivity.getPackageName();
			CoolLog.e(TAG, "restart recent activity........:"
					+ amTask.topActivity.getClassName());
			if (!topPackName.contains("com.miraro.music"))
				continue;
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);

			ComponentName component = new ComponentName(
					amTask.topActivity.getPackageName(),
					amTask.topActivity.getClassName());
			intent.setComponent(component);
			context.startActivity(intent);
			isFound = true;
			break;
		}

		if (isFound != true) {

			CoolLog.d(TAG, "start new activity........");
			Intent i = new Intent();
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			i.setClass(context, WelcomeActivity.class);
			context.startActivity(i);

		}

	}
	
	public int getScreenOrientation() {
		Configuration mConfiguration = mAppContext.getResources()
				.getConfiguration(); // 获取设置的配置信息
		// Returns the raw Configuration value, which initView stores in mOrientation for
		// isScreenChange.
		int ori = mConfiguration.orientation; // 获取屏幕方向
		return ori;
	}
	
	/**
	 * Only a switch between portrait and landscape returns true, and it updates mOrientation so
	 * each rotation is reported once. For example, a stored portrait with a landscape
	 * configuration gives true, then false on the next call; other orientation values are ignored.
	 */
	public boolean isScreenChange() {
		boolean z = false;
		if (mAppContext != null) {
			Configuration mConfiguration = mAppContext.getResources()
					.getConfiguration(); // 获取设置的配置信息
			int ori = mConfiguration.orientation; // 获取屏幕方向
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
				if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
					mOrientation = Configuration.ORIENTATION_LANDSCAPE;
					z = true;
				}
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
				if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					mOrientation = Configuration.ORIENTATION_PORTRAIT;
					z = true;
				}
			}
		}
		return z;
	}
	
	/*** 判断指定包名的进程是否运行 
	 * @param context 上下文 
	 * @param packageName 需要查询的包名
	 * @return true表示正在运行,false表示没有运行*/
	public static boolean isRunning(Context context, String packageName) {

		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Exact match on processName, so a process whose name adds a ":suffix" to the package does
		// not count as running.
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo rapi : infos) {// 遍历整个列表判断运行的进程
			if (rapi.processName.equals(packageName)) {// 判断指定包名是否在运行列表中
				return true;
			}
		}
		return false;
	}  

	


}
