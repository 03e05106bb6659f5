/*
 * Playback requests arrive from the binder, notification intents, command broadcasts, audio focus
 * changes and shake. All of them go through one set of methods: playList, next, prev or
 * setQueuePosition move mPlayPos, openCurrent loads that id into the matching player, and play
 * starts it. Player callbacks come back as handler messages tagged with the sending player and
 * mOpenCount, so only the current track's completion or error moves the queue on.
 * onPlayStateChanged is the shared point where plays are counted, listening time is measured and
 * broadcasts and the notification are refreshed.
 */
package com.miraro.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.baidu.utils.NetworkUtil;
import com.miraro.music.IMediaPlaybackService;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.lyric.LyricUtils;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.logic.deskLrc.DesktopLyricManager;
import com.miraro.music.main.service.DeskLrcUnLockTaskService;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.player.MultiPlayer;
import com.miraro.music.player.OnlinePlayer;
import com.miraro.music.player.PlayComplementListener;
import com.miraro.music.player.PlayConstants;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.SharedData;
import com.miraro.music.utils.ShakeListener;
import com.miraro.music.utils.SongLyric;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The playback service behind IMediaPlaybackService. It keeps a queue of ids: library _id values,
 * or online ids when the list is pure online (their rows are in YLNowPlayingListTABLE, written by
 * PlayUtils). Local files play through MultiPlayer, online songs through OnlinePlayer. Repeat modes
 * are 0 sequence, 1 repeat current, 2 repeat all and 3 shuffle. Screens learn of changes through
 * the metachanged, playstatechanged and queuechanged broadcasts.
 */
public class MediaPlaybackService extends Service {

	private static final String TAG = "MediaPlaybackService";

	/**
	 * Action of the notification's service intents; SERVICECMD_STOP and SERVICECMD_NEXT extend it
	 * as broadcast actions heard by mCommandReceiver.
	 */
	public static final String SERVICECMD = "com.android.music.musicservicecommand";
	/**
	 * Sent by playList when the queue is replaced; notifyChange skips the notification refresh for
	 * this action.
	 */
	public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
	private static final String SERVICECMD_STOP = SERVICECMD + ".stop";
	private static final String SERVICECMD_NEXT = SERVICECMD + ".next";

	/**
	 * Mode 2, repeat all, needs no constant: next wraps at the end of the list in every mode
	 * except an automatic advance in mode 0.
	 */
	private static final int REPEAT_NONE = 0;
	private static final int REPEAT_CURRENT = 1;
	private static final int SHUFFLE = 3;

	/**
	 * One notification id serves startForeground, notify and cancel, so each call replaces the
	 * same notification.
	 */
	private static final int PLAYBACKSERVICE_STATUS = 1;
	private static final String CHANNEL_ID = "playback";

	/**
	 * Set in onCreate and cleared in onDestroy, so getInstance returns null while no service
	 * exists.
	 */
	private static MediaPlaybackService sInstance = null;

	/**
	 * Copy of the queue ids; it stays null until the first non-empty playList, and every queue
	 * method checks for that first.
	 */
	private long[] mPlayList = null;
	/**
	 * Index into mPlayList, or -1 before any queue.
	 */
	private int mPlayPos = -1;
	/**
	 * Positions left behind in shuffle mode, which prev pops in reverse order; cleared when the
	 * queue or the repeat mode changes.
	 */
	private final List<Integer> mHistory = new ArrayList<Integer>();
	private final Random mRandom = new Random();
	private int mRepeatMode = REPEAT_NONE;
	/**
	 * Set only through the binder; when true, queue ids are online ids, and openCurrent looks them
	 * up and plays them as such.
	 */
	private boolean mIsPureOnline = false;
	/**
	 * Only stored and returned through the binder.
	 */
	private String mPlayingListID = null;

	private MultiPlayer mPlayer;
	private OnlinePlayer mOnlinePlayer;
	/** True while the current track goes through mOnlinePlayer. */
	private boolean mIsOnline = false;
	/**
	 * The row openCurrent found for mPlayList[mPlayPos]; it is null between tracks or when the
	 * lookup found nothing.
	 */
	private Music mCurrentMusic = null;
	/** Counts opened tracks, so player events of an earlier track are told apart. */
	private int mOpenCount = 0;
	/**
	 * Failures in a row; reset by playList and whenever onPlayStateChanged sees playback running.
	 */
	private int mErrorCount = 0;
	/**
	 * Keeps recordPlay to one call per opened track, even across pauses and resumes.
	 */
	private boolean mPlayRecorded = false;
	/**
	 * elapsedRealtime when the current listening interval began, or 0 when nothing is being timed.
	 */
	private long mPlayStartTime = 0;
	/**
	 * Captured when timing starts, so the seconds are credited to the key of the track that was
	 * timed.
	 */
	private boolean mPlayStartOnline = false;
	/**
	 * False until the first play() and again after stopAll; updateNotification does nothing while
	 * it is false.
	 */
	private boolean mShowNotification = false;
	/**
	 * Set only when a transient focus loss paused playback, so that regaining focus resumes it;
	 * explicit play and pause both clear it.
	 */
	private boolean mPausedByTransientLossOfFocus = false;

	private AudioManager mAudioManager;
	private PowerManager.WakeLock mWakeLock;
	private ShakeListener mShakeListener;
	private SongLyric mSongLyric;
	private boolean mDeskLrcStarted = false;

	public static MediaPlaybackService getInstance() {
		return sInstance;
	}

	/**
	 * Player events (PlayConstants CMD_ codes and MSG_PLAYSTATE_CHANGED) arrive here with the player
	 * that sent them and the track count at that time.
	 */
	private final Handler mPlayerHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// State changes skip the sender check below, because they only refresh counters,
			// broadcasts and the notification.
			if (msg.what == PlayConstants.MSG_PLAYSTATE_CHANGED) {
				onPlayStateChanged();
				return;
			}
			// Each message carries its sender and the value mOpenCount had when it was sent. An
			// event from a released online player, or one queued by the reused MultiPlayer before
			// openCurrent moved on, is therefore dropped instead of skipping the new track.
			Object current = mIsOnline ? mOnlinePlayer : mPlayer;
			if (msg.obj != current || msg.arg1 != mOpenCount) {
				return;
			}
			switch (msg.what) {
			case PlayConstants.CMD_LOCAL_COMPLETE:
			case PlayConstants.CMD_ONLINE_COMPLETE:
				onTrackCompleted();
				break;
			// Every failure kind, including a library row that no longer exists, leads to the same
			// skip logic.
			case PlayConstants.CMD_LOCAL_ERROR:
			case PlayConstants.CMD_ONLINE_ERROR:
			case PlayConstants.CMD_ONLINE_BLOCKED:
			case PlayConstants.CMD_LOCAL_FILE_MISSING:
				onTrackError();
				break;
			case PlayConstants.CMD_ONLINE_SAVE_LISTEN:
				saveListened();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Turns a player's completion callback into a handler message, with the player as obj and the
	 * current mOpenCount as arg1. Callbacks from any thread are thus handled on the main looper
	 * and checked against the current track.
	 */
	private PlayComplementListener newPlayListener(final Object player) {
		return new PlayComplementListener() {
			@Override
			public void onComplete(int what) {
				mPlayerHandler.obtainMessage(what, mOpenCount, 0, player).sendToTarget();
			}
		};
	}

	private final AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			// A permanent loss pauses without setting the flag, so a later gain does not resume
			// playback.
			case AudioManager.AUDIOFOCUS_LOSS:
				pause();
				break;
			// Ducking is treated like a transient loss: playback pauses rather than lowering its
			// volume, and only if it was playing.
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (isPlaying()) {
					pause();
					// Set after pause(), because pause() clears the flag.
					mPausedByTransientLossOfFocus = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_GAIN:
				if (mPausedByTransientLossOfFocus) {
					play();
				}
				break;
			default:
				break;
			}
		}
	};

	private final BroadcastReceiver mCommandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (SERVICECMD_STOP.equals(action)) {
				stopAll();
			} else if (SERVICECMD_NEXT.equals(action)) {
				next(true);
			} else if (DesktopLyricManager.START_DESKLRC_ACTION.equals(action)) {
				startDeskLrc();
			} else if (DesktopLyricManager.STOP_DESKLRC_ACTION.equals(action)) {
				stopDeskLrc();
			} else if (DeskLrcUnLockTaskService.LRC_LOCK_ACTION.equals(action)) {
				setDeskLrcLocked(true);
			} else if (DeskLrcUnLockTaskService.LRC_UNLOCK_ACTION.equals(action)) {
				setDeskLrcLocked(false);
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				notifyNetChanged();
			}
		}
	};

	/** Pauses on unplug through MediaButtonIntentReceiver, which checks setting [1]. */
	private final BroadcastReceiver mNoisyReceiver = new MediaButtonIntentReceiver();

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		// Not reference counted, so one release drops the lock however many times it was acquired.
		mWakeLock.setReferenceCounted(false);
		mPlayer = new MultiPlayer(this, mWakeLock, mPlayerHandler);
		// Tags MultiPlayer's events with mPlayer itself, which is what mPlayerHandler compares
		// against while a local song is current.
		mPlayer.setCompleteListener(newPlayListener(mPlayer));
		// The repeat mode survives restarts through the Music preferences that setRepeatMode
		// writes.
		mRepeatMode = getSharedPreferences("Music", MODE_PRIVATE).getInt("repeatmode", REPEAT_NONE);

		IntentFilter filter = new IntentFilter();
		filter.addAction(SERVICECMD_STOP);
		filter.addAction(SERVICECMD_NEXT);
		filter.addAction(DesktopLyricManager.START_DESKLRC_ACTION);
		filter.addAction(DesktopLyricManager.STOP_DESKLRC_ACTION);
		filter.addAction(DeskLrcUnLockTaskService.LRC_LOCK_ACTION);
		filter.addAction(DeskLrcUnLockTaskService.LRC_UNLOCK_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		register(mCommandReceiver, filter);
		register(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

		// Shake starts with the service when its setting is on.
		if (DatabaseUtils.getBooleanSetting(this, DatabaseUtils.mShakeSwitch)) {
			setShake(true);
		}
	}

	/** The receivers hear this app and the system only. */
	private void register(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// An intent without a jump extra moves by 0 for fast_forward and rewind.
			doCommand(intent.getStringExtra("command"), intent.getLongExtra("jump", 0));
		}
		// START_STICKY lets the system restart the service with a null intent, which the check
		// above skips.
		return START_STICKY;
	}

	/**
	 * The commands of MediaButtonIntentReceiver and the notification. fast_forward and rewind move
	 * by "jump" milliseconds.
	 */
	private void doCommand(String command, long jump) {
		Log.d(TAG, "command: " + command);
		if ("togglepause".equals(command)) {
			if (isPlaying()) {
				pause();
			} else {
				play();
			}
		} else if ("play".equals(command)) {
			play();
		} else if ("pause".equals(command)) {
			pause();
		} else if ("next".equals(command)) {
			next(true);
		} else if ("previous".equals(command)) {
			prev();
		} else if ("stop".equals(command)) {
			// stop keeps the queue and the current track, and only pauses and returns to the
			// start.
			pause();
			seek(0);
		} else if ("fast_forward".equals(command)) {
			// Clamped to the duration: at 170000 of 180000 with a jump of 15000, it seeks to
			// 180000.
			seek(Math.min(position() + jump, duration()));
		} else if ("rewind".equals(command)) {
			// Clamped at 0: at 5000 with a jump of 15000, it seeks to 0.
			seek(Math.max(position() - jump, 0));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// Credits a listening interval that is still open before anything is torn down.
		flushPlayTime();
		if (mDeskLrcStarted) {
			DesktopLyricManager manager = DesktopLyricManager.getInstance();
			manager.stopDeskLrc();
			manager.release();
			mDeskLrcStarted = false;
		}
		setShake(false);
		unregisterReceiver(mCommandReceiver);
		unregisterReceiver(mNoisyReceiver);
		// Pending player messages are dropped before the players are released, so none of them is
		// handled afterwards.
		mPlayerHandler.removeCallbacksAndMessages(null);
		mPlayer.release();
		if (mOnlinePlayer != null) {
			mOnlinePlayer.release();
			mOnlinePlayer = null;
		}
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		stopForeground(true);
		mWakeLock.release();
		sInstance = null;
		super.onDestroy();
	}

	// ------------------------------------------------------------ queue

	public void playList(long[] list, int position) {
		// A null or empty list is ignored, and the current queue keeps playing.
		if (list == null || list.length == 0) {
			return;
		}
		// Cloned, so later changes to the caller's array do not reach the queue.
		mPlayList = list.clone();
		mHistory.clear();
		mErrorCount = 0;
		// An out-of-range start picks a random track in shuffle mode and the first one otherwise;
		// for example, -1 with 5 ids starts at 0.
		if (position < 0 || position >= mPlayList.length) {
			position = mRepeatMode == SHUFFLE ? mRandom.nextInt(mPlayList.length) : 0;
		}
		mPlayPos = position;
		// The queue broadcast goes out before the track opens, so screens have the new list when
		// metachanged follows from openCurrent.
		notifyChange(QUEUE_CHANGED);
		openCurrent();
		play();
	}

	public long[] getPlayingList() {
		return mPlayList;
	}

	public int getQueuePosition() {
		return mPlayPos;
	}

	public void setQueuePosition(int index) {
		// Out-of-range indexes and calls made before any queue are ignored.
		if (mPlayList == null || index < 0 || index >= mPlayList.length) {
			return;
		}
		// In shuffle, the track being left is remembered so that prev can return to it.
		if (mRepeatMode == SHUFFLE && mPlayPos >= 0) {
			mHistory.add(mPlayPos);
		}
		mPlayPos = index;
		openCurrent();
		play();
	}

	public int getRepeatMode() {
		return mRepeatMode;
	}

	public void setRepeatMode(int mode) {
		// Only modes 0 to 3 are accepted; anything else leaves the mode unchanged.
		if (mode < REPEAT_NONE || mode > SHUFFLE) {
			return;
		}
		mRepeatMode = mode;
		// History is dropped on every mode change, so a later shuffle does not start from an old
		// path.
		mHistory.clear();
		getSharedPreferences("Music", MODE_PRIVATE).edit().putInt("repeatmode", mode).apply();
	}

	/**
	 * force is a user's request: at the end of the list it wraps even in sequence mode, and it
	 * leaves the current song in repeat-current mode.
	 */
	private void next(boolean force) {
		if (mPlayList == null) {
			return;
		}
		int length = mPlayList.length;
		if (mRepeatMode == SHUFFLE) {
			if (mPlayPos >= 0) {
				mHistory.add(mPlayPos);
			}
			if (length > 1) {
				// Draws among the other length-1 indexes and shifts draws at or after the current
				// one up by one, so shuffle never repeats the current track. With 5 tracks at
				// position 2, draws 0 and 1 stay, 2 becomes 3, and 3 becomes 4.
				int pos = mRandom.nextInt(length - 1);
				mPlayPos = pos >= mPlayPos ? pos + 1 : pos;
			} else {
				// A one-track queue simply replays that track.
				mPlayPos = 0;
			}
		} else if (mPlayPos >= length - 1) {
			// An automatic advance past the last track in sequence mode stops there;
			// onPlayStateChanged refreshes the state without opening anything.
			if (mRepeatMode == REPEAT_NONE && !force) {
				onPlayStateChanged();
				return;
			}
			mPlayPos = 0;
		} else {
			mPlayPos++;
		}
		openCurrent();
		play();
	}

	public void prev() {
		if (mPlayList == null) {
			return;
		}
		// Shuffle steps back through the history. With an empty history, and in the other modes,
		// prev moves one index back and wraps from the first track to the last.
		if (mRepeatMode == SHUFFLE && !mHistory.isEmpty()) {
			mPlayPos = mHistory.remove(mHistory.size() - 1);
		} else if (mPlayPos > 0) {
			mPlayPos--;
		} else {
			mPlayPos = mPlayList.length - 1;
		}
		openCurrent();
		play();
	}

	private void onTrackCompleted() {
		flushPlayTime();
		// Repeat-current reopens the same index; the other modes advance without force, so
		// sequence mode stops at the end of the list.
		if (mRepeatMode == REPEAT_CURRENT) {
			openCurrent();
			play();
		} else {
			next(false);
		}
	}

	/**
	 * Skips a song that cannot be played, until every song of the queue failed once in a row.
	 */
	private void onTrackError() {
		mErrorCount++;
		// With 3 tracks, the third failure in a row stops the skipping and only broadcasts the
		// state; the count resets once something plays.
		if (mPlayList == null || mErrorCount >= mPlayList.length) {
			notifyChange(PlayConstants.BROAD_PLAYSTATE_CHANGED);
			return;
		}
		Toast.makeText(this, R.string.str_play_error_next, Toast.LENGTH_SHORT).show();
		// force makes an error at the end of a sequence list wrap to the start instead of
		// stopping.
		next(true);
	}

	// ------------------------------------------------------------ player

	/**
	 * Stops what plays and opens the song at mPlayPos: a library file through MultiPlayer, anything
	 * else by its online id through OnlinePlayer, which starts it once prepared.
	 */
	private void openCurrent() {
		// Credits the time of the track being left before it is replaced.
		flushPlayTime();
		// Raised first, so any event of the previous track that is still queued is ignored by
		// mPlayerHandler.
		mOpenCount++;
		mPlayRecorded = false;
		if (mPlayer.isInitialized()) {
			mPlayer.stop();
		}
		// An online player is never reused: each online track gets a fresh one.
		if (mOnlinePlayer != null) {
			mOnlinePlayer.release();
			mOnlinePlayer = null;
		}
		mCurrentMusic = null;
		mSongLyric = null;
		// Without a valid position, nothing is loaded and no metachanged is sent.
		if (mPlayList == null || mPlayPos < 0 || mPlayPos >= mPlayList.length) {
			return;
		}
		long id = mPlayList[mPlayPos];
		// mIsPureOnline tells the lookup whether the id is an online id or a library _id.
		List<Music> musics = DatabaseUtils.getCurrentPlayingMusic(getContentResolver(), new long[] { id },
				mIsPureOnline);
		mCurrentMusic = musics.isEmpty() ? null : musics.get(0);

		// A song that PlaybackUtils counts as native plays from its file through MultiPlayer.
		if (PlaybackUtils.isNativeSong(mCurrentMusic)) {
			mIsOnline = false;
			mPlayer.setDataSource(((YLMusic) mCurrentMusic).mFileUrl);
		} else if (mIsPureOnline || mCurrentMusic != null) {
			mIsOnline = true;
			long onlineId = mIsPureOnline ? id : ((YLMusic) mCurrentMusic).id_online;
			mOnlinePlayer = new OnlinePlayer(this, null, mPlayerHandler, mAudioManager, mAudioFocusListener);
			mOnlinePlayer.setCompleteListener(newPlayListener(mOnlinePlayer));
			mOnlinePlayer.prepareMusic(onlineId);
		} else {
			// the library row is gone
			mIsOnline = false;
			// No row for a library id: the failure goes through the same message path as a player
			// error, so onTrackError skips the song once the message is handled.
			newPlayListener(mPlayer).onComplete(PlayConstants.CMD_LOCAL_FILE_MISSING);
		}
		// Sent for every opened track, including one whose row is missing.
		notifyChange(PlayConstants.BROAD_META_CHANGED);
	}

	public void play() {
		mPausedByTransientLossOfFocus = false;
		if (mPlayList == null) {
			return;
		}
		// From the first play on, state changes also update the notification.
		mShowNotification = true;
		// No focus request is made here for online songs; OnlinePlayer was given the AudioManager
		// and the focus listener when openCurrent created it.
		if (mIsOnline) {
			if (mOnlinePlayer != null) {
				mOnlinePlayer.startOnline();
			}
			return;
		}
		if (!mPlayer.isInitialized()) {
			return;
		}
		int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		// If focus is not granted, the local song stays stopped.
		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			return;
		}
		mAudioManager.registerMediaButtonEventReceiver(
				new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName()));
		mPlayer.start();
	}

	/**
	 * An online song still preparing is locked, so it does not start by itself; play() prepares
	 * it again.
	 */
	public void pause() {
		mPausedByTransientLossOfFocus = false;
		if (mIsOnline) {
			if (mOnlinePlayer != null) {
				if (mOnlinePlayer.isPlaying()) {
					mOnlinePlayer.pause();
					// The online pause is followed by a state-change message, so counters,
					// broadcasts and the notification catch up.
					mPlayerHandler.sendEmptyMessage(PlayConstants.MSG_PLAYSTATE_CHANGED);
				} else if (!mOnlinePlayer.isPrepared()) {
					mOnlinePlayer.lockOnline();
				}
			}
		} else if (mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	public boolean isPlaying() {
		if (mIsOnline) {
			return mOnlinePlayer != null && mOnlinePlayer.isPlaying();
		}
		return mPlayer.isPlaying();
	}

	public boolean isInitialized() {
		// For an online song, a created player counts as initialized even while it is still
		// preparing.
		return mIsOnline ? mOnlinePlayer != null : mPlayer.isInitialized();
	}

	public long duration() {
		if (mIsOnline) {
			return mOnlinePlayer == null ? 0 : mOnlinePlayer.duration();
		}
		return mPlayer.duration();
	}

	public long position() {
		if (mIsOnline) {
			return mOnlinePlayer == null ? 0 : mOnlinePlayer.position();
		}
		return mPlayer.position();
	}

	public long seek(long pos) {
		if (pos < 0) {
			pos = 0;
		}
		if (mIsOnline) {
			// A seek on an online song that is not prepared yet is skipped, but the requested
			// position is still returned.
			if (mOnlinePlayer != null && mOnlinePlayer.isPrepared()) {
				mOnlinePlayer.seek((int) pos);
			}
			return pos;
		}
		return mPlayer.seek(pos);
	}

	/** How much of an online song is buffered; a local song counts as fully cached. */
	public int getCachePercent() {
		if (mIsOnline) {
			return mOnlinePlayer == null ? 0 : mOnlinePlayer.bufferedPercent();
		}
		return 100;
	}

	public boolean isOnline() {
		return mIsOnline;
	}

	// ------------------------------------------------------------ current song

	public long getAudioId() {
		// -1 means there is no current track; getPath and every broadcast carry this value.
		if (mPlayList == null || mPlayPos < 0 || mPlayPos >= mPlayList.length) {
			return -1;
		}
		return mPlayList[mPlayPos];
	}

	public String getTrackName() {
		return mCurrentMusic == null ? null : mCurrentMusic.mTitle;
	}

	public String getArtistName() {
		return mCurrentMusic == null ? null : mCurrentMusic.mArtist;
	}

	private String getAlbumName() {
		return mCurrentMusic == null ? null : mCurrentMusic.mAlbumTitle;
	}

	/** A library file path, or "ONLINE:" and the online id. */
	public String getPath() {
		if (mCurrentMusic instanceof YLMusic) {
			return ((YLMusic) mCurrentMusic).mFileUrl;
		}
		long id = getAudioId();
		// Null when there is no current track.
		return id == -1 ? null : "ONLINE:" + id;
	}

	public boolean isLove() {
		// Checks membership of the love playlist whose id MediaApplication.LOVEPLAYLIST holds.
		return mCurrentMusic != null && DatabaseUtils.isInPlaylist(this, mCurrentMusic,
				Long.valueOf(MediaApplication.LOVEPLAYLIST));
	}

	public void setLove(boolean love) {
		// Does nothing when no track is loaded.
		if (mCurrentMusic == null) {
			return;
		}
		if (love) {
			DatabaseUtils.addtoLove(this, mCurrentMusic);
		} else {
			DatabaseUtils.removeFromLove(this, mCurrentMusic);
		}
	}

	// ------------------------------------------------------------ state and broadcasts

	private void onPlayStateChanged() {
		if (isPlaying()) {
			// A track that actually plays ends the run of failures counted by onTrackError.
			mErrorCount = 0;
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			// Timing starts only when nothing is being counted, so repeated state messages during
			// playback do not restart the interval.
			if (mPlayStartTime == 0) {
				mPlayStartTime = SystemClock.elapsedRealtime();
				mPlayStartOnline = mIsOnline;
			}
			if (!mPlayRecorded) {
				mPlayRecorded = true;
				recordPlay();
			}
		} else {
			// Any pause or stop closes the interval and credits its seconds.
			flushPlayTime();
		}
		notifyChange(PlayConstants.BROAD_PLAYSTATE_CHANGED);
	}

	/**
	 * Counts the play for the statistics MainActivity sends and adds the song to the recent
	 * plays; an online song gets a library row first, as the history lists library rows.
	 */
	private void recordPlay() {
		// Keys count_Play_Countonline and count_Play_Countlocal, each raised by one per recorded
		// play.
		String key = "count_Play_Count" + (mIsOnline ? "online" : "local");
		SharedData data = SharedData.getInst(this);
		data.saveData(key, data.readData(key, 0) + 1);

		Music music = mCurrentMusic;
		if (music == null) {
			return;
		}
		MyDatabaseUtils db = new MyDatabaseUtils(this);
		if (music instanceof YLMusic) {
			db.addRecentPlaylist("" + ((YLMusic) music).ID, null);
		} else {
			// Looks for a row whose mOid is the online id; the song is saved only when there is
			// none.
			if (!DatabaseUtils.existInDatabase(getContentResolver(), Constants.CONTENT_MUSIC_URI, "mOid=? ",
					new String[] { music.mId })) {
				DatabaseUtils.saveOlineMusic(this, music);
			}
			db.addRecentPlaylist(null, music.mId);
		}
		sendBroadcast(new Intent(MediaApplication.history_action));
	}

	/** Adds the seconds played since the last start to time_Play_Time{local,online}. */
	private void flushPlayTime() {
		if (mPlayStartTime == 0) {
			return;
		}
		// Whole seconds, truncated: 2900 ms of playback adds 2.
		int seconds = (int) ((SystemClock.elapsedRealtime() - mPlayStartTime) / 1000);
		// Reset before saving, so a second call adds nothing until timing starts again.
		mPlayStartTime = 0;
		String key = "time_Play_Time" + (mPlayStartOnline ? "online" : "local");
		SharedData data = SharedData.getInst(this);
		data.saveData(key, data.readData(key, 0) + seconds);
	}

	/**
	 * Save while listening [0]: a fully buffered online song is downloaded into the library.
	 */
	private void saveListened() {
		// Downloads only when the save-while-listening setting is on and a song is loaded.
		if (mCurrentMusic != null && DatabaseUtils.getBooleanSetting(this, DatabaseUtils.mStoreListen)) {
			DownloadUtils.downloadMusic(this, mCurrentMusic, true);
		}
	}

	private void notifyChange(String what) {
		Intent intent = new Intent(what);
		// Every broadcast carries the current id, artist, album, track and playing flag.
		intent.putExtra("id", getAudioId());
		intent.putExtra("artist", getArtistName());
		intent.putExtra("album", getAlbumName());
		intent.putExtra("track", getTrackName());
		intent.putExtra("playing", isPlaying());
		sendBroadcast(intent);
		// Each new track restarts the desktop lyric when that setting is on.
		if (PlayConstants.BROAD_META_CHANGED.equals(what)) {
			if (DatabaseUtils.getBooleanSetting(this, DatabaseUtils.mDeskLrc)) {
				startDeskLrc();
			}
		}
		// Queue changes skip the notification, because openCurrent's metachanged follows them.
		if (!QUEUE_CHANGED.equals(what)) {
			updateNotification();
		}
	}

	private void notifyNetChanged() {
		boolean available = NetworkUtil.isNetworkConnected(this);
		Intent intent = new Intent(PlayConstants.BROAD_NET_CHANGED);
		intent.putExtra(PlayConstants.BROAD_NET_STATUS_EXTRA,
				available ? PlayConstants.BROAD_NET_AVAILABLE : PlayConstants.BROAD_NET_UNAVAILABLE);
		sendBroadcast(intent);
	}

	/** The status-bar notification: song, artist and album, play/pause, next and quit. */
	private void updateNotification() {
		// Stays silent until play() has run once, and again after stopAll.
		if (!mShowNotification) {
			return;
		}
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
		String track = getTrackName();
		String artist = getArtistName();
		String album = getAlbumName();
		views.setTextViewText(R.id.trackname,
				TextUtils.isEmpty(track) ? getString(R.string.unknown_song_name) : track);
		views.setTextViewText(R.id.artistalbum, getString(R.string.notification_artist_album,
				DatabaseUtils.getCheckedArtistName(this, artist), DatabaseUtils.getCheckedAlbumName(this, album)));
		boolean playing = isPlaying();
		views.setImageViewResource(R.id.control_play_pause,
				playing ? R.drawable.notify_button_center_pause : R.drawable.notify_button_center_play);
		// Request codes 1 and 2 keep the two service intents apart, as they differ only in the
		// command extra, which does not make PendingIntents distinct.
		views.setOnClickPendingIntent(R.id.control_play_pause, commandIntent("togglepause", 1));
		views.setOnClickPendingIntent(R.id.control_next, commandIntent("next", 2));
		// Quit is a broadcast to this package, heard by mCommandReceiver as SERVICECMD_STOP.
		views.setOnClickPendingIntent(R.id.control_stop, PendingIntent.getBroadcast(this, 3,
				new Intent(SERVICECMD_STOP).setPackage(getPackageName()), PendingIntent.FLAG_IMMUTABLE));

		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Creating a channel that already exists leaves it in place, so this runs on every
			// update.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Intent open = new Intent(this, CPMediaPlaybackActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = builder.setContent(views)
				.setSmallIcon(R.drawable.stat_notify_musicplayer)
				.setOngoing(playing)
				.setShowWhen(false)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE))
				.build();
		// While playing, the service runs in the foreground under this notification. When not
		// playing, it leaves the foreground but keeps the notification posted, which
		// setOngoing(false) lets the user dismiss.
		if (playing) {
			startForeground(PLAYBACKSERVICE_STATUS, notification);
		} else {
			stopForeground(false);
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.notify(PLAYBACKSERVICE_STATUS, notification);
		}
	}

	private PendingIntent commandIntent(String command, int requestCode) {
		Intent intent = new Intent(this, MediaPlaybackService.class);
		intent.setAction(SERVICECMD);
		intent.putExtra("command", command);
		return PendingIntent.getService(this, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** Quit from the notification or the menus: playback stops and the notification goes. */
	private void stopAll() {
		// Pauses before tearing down, so the state change is sent while the notification can still
		// update.
		pause();
		mShowNotification = false;
		stopForeground(true);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PLAYBACKSERVICE_STATUS);
		stopDeskLrc();
		// Stops the started service; bound clients keep it alive until they unbind.
		stopSelf();
	}

	// ------------------------------------------------------------ shake and desktop lyric

	/** Shake [2]: a shake of the phone plays the next song. */
	public void setShake(boolean on) {
		if (on) {
			// Created once and reused; turning shake off only stops the listener.
			if (mShakeListener == null) {
				mShakeListener = new ShakeListener(this, 1);
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						next(true);
					}
				});
			}
			mShakeListener.start();
		} else if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * Shows the desktop lyric with the current song's lyric: its LRC file beside the song or in the
	 * lyric folder, or for an online song the one the online query saves.
	 */
	private void startDeskLrc() {
		// Marked first, so that stopDeskLrc and lock changes act from this point on.
		mDeskLrcStarted = true;
		// Loaded once per track: openCurrent clears mSongLyric, so the next call loads the new
		// song's lyric.
		if (mSongLyric == null) {
			loadLyric();
		}
		DesktopLyricManager manager = DesktopLyricManager.getInstance();
		manager.setLyric(mSongLyric);
		manager.setCurrentDeskTrack(getTrackName());
		manager.setCurrentDeskArtist(getArtistName());
		manager.updateTitle(getTrackName(), getArtistName());
		manager.setNeedShow(true);
		manager.startDeskLrc();
	}

	private void stopDeskLrc() {
		if (!mDeskLrcStarted) {
			return;
		}
		mDeskLrcStarted = false;
		DesktopLyricManager manager = DesktopLyricManager.getInstance();
		manager.setNeedShow(false);
		manager.stopDeskLrc();
	}

	private void setDeskLrcLocked(boolean locked) {
		if (!mDeskLrcStarted) {
			return;
		}
		DesktopLyricManager manager = DesktopLyricManager.getInstance();
		manager.setDeskLrcLockStatus(locked);
		manager.setTouchableMode(!locked);
	}

	private void loadLyric() {
		final String track = getTrackName();
		final String artist = getArtistName();
		mSongLyric = new SongLyric(LyricUtils.getInstance(this).getLocalLyricPath(mCurrentMusic));
		// A local lyric that was found, or a local track, ends the search; only online songs
		// without a local lyric query on a background thread.
		if (mSongLyric.isHasLyric() || !mIsOnline) {
			return;
		}
		// Captures the track count, so a reply that arrives after the song changed is dropped.
		final int openCount = mOpenCount;
		new Thread() {
			@Override
			public void run() {
				final SongLyric lyric = new SongLyric(
						LyricUtils.getInstance(MediaPlaybackService.this).getOnlineLyricPath(track, artist));
				if (!lyric.isHasLyric()) {
					return;
				}
				// Applied on the main looper, where the other lyric state is read and written.
				mPlayerHandler.post(new Runnable() {
					@Override
					public void run() {
						if (openCount == mOpenCount) {
							mSongLyric = lyric;
							if (mDeskLrcStarted) {
								DesktopLyricManager.getInstance().setLyric(lyric);
							}
						}
					}
				});
			}
		}.start();
	}

	// ------------------------------------------------------------ binder

	private final IMediaPlaybackService.Stub mBinder = new IMediaPlaybackService.Stub() {
		@Override
		public boolean isPlaying() {
			return MediaPlaybackService.this.isPlaying();
		}

		@Override
		public boolean isInitialized() {
			return MediaPlaybackService.this.isInitialized();
		}

		@Override
		public void play() {
			MediaPlaybackService.this.play();
		}

		@Override
		public void pause() {
			MediaPlaybackService.this.pause();
		}

		@Override
		public void next() {
			// The binder's next is a user skip, so it wraps at the end of the list even in
			// sequence mode.
			MediaPlaybackService.this.next(true);
		}

		@Override
		public void prev() {
			MediaPlaybackService.this.prev();
		}

		@Override
		public void playList(long[] list, int position) {
			MediaPlaybackService.this.playList(list, position);
		}

		@Override
		public long duration() {
			return MediaPlaybackService.this.duration();
		}

		@Override
		public long position() {
			return MediaPlaybackService.this.position();
		}

		@Override
		public long seek(long pos) {
			return MediaPlaybackService.this.seek(pos);
		}

		@Override
		public int getCachePercent() {
			return MediaPlaybackService.this.getCachePercent();
		}

		@Override
		public long getAudioId() {
			return MediaPlaybackService.this.getAudioId();
		}

		@Override
		public String getTrackName() {
			return MediaPlaybackService.this.getTrackName();
		}

		@Override
		public String getArtistName() {
			return MediaPlaybackService.this.getArtistName();
		}

		@Override
		public String getPath() {
			return MediaPlaybackService.this.getPath();
		}

		@Override
		public long[] getPlayingList() {
			return MediaPlaybackService.this.getPlayingList();
		}

		@Override
		public int getQueuePosition() {
			return MediaPlaybackService.this.getQueuePosition();
		}

		@Override
		public void setQueuePosition(int index) {
			MediaPlaybackService.this.setQueuePosition(index);
		}

		@Override
		public int getRepeatMode() {
			return MediaPlaybackService.this.getRepeatMode();
		}

		@Override
		public void setRepeatMode(int mode) {
			MediaPlaybackService.this.setRepeatMode(mode);
		}

		@Override
		public boolean isOnline() {
			return MediaPlaybackService.this.isOnline();
		}

		@Override
		public boolean getIsPureOnline() {
			// Read straight from the field; only the binder sets the pure-online flag and the
			// playing list id.
			return mIsPureOnline;
		}

		@Override
		public void setIsPureOnline(boolean isPureOnline) {
			mIsPureOnline = isPureOnline;
		}

		@Override
		public String getPlayingListID() {
			return mPlayingListID;
		}

		@Override
		public void setPlayingListID(String id) {
			mPlayingListID = id;
		}

		@Override
		public boolean isLove() {
			return MediaPlaybackService.this.isLove();
		}

		@Override
		public void setLove(boolean love) {
			MediaPlaybackService.this.setLove(love);
		}

		@Override
		public void setShake(boolean on) {
			MediaPlaybackService.this.setShake(on);
		}
	};
}
