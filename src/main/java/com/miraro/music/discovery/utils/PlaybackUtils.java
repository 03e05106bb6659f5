/*
 * Gives screens one shared handle on the playback service: transport control, play mode, position
 * and the current track. The service comes from MusicUtils.sService when the instance is built, or
 * later through onServiceConnected. Either path snapshots the queue ids and index into cached
 * fields and posts MSG_INIT to the handler. Each service method first calls isConnected, swallows
 * RemoteException and returns a fixed fallback. getCurrentMusic turns the cached snapshot into a
 * Music object through a content-provider lookup. Static helpers format times, reuse one toast and
 * render a view to a bitmap.
 */
package com.miraro.music.discovery.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.IMediaPlaybackService;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.database.Constants;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * Implements ServiceConnection so the connection callbacks below can set or clear mService.
 */
public class PlaybackUtils implements ServiceConnection {

	private Activity mActivity;
	private Handler mHandler;
	private IMediaPlaybackService mService = null;
	/**
	 * Queue ids as last copied by getPlayingList; they change only when that method runs again,
	 * not when the service's queue changes.
	 */
	private long[] mSongListID;
	private Music mSavedMusic;
	/**
	 * Index into mSongListID from the same snapshot; it is -1 when the service could not be
	 * reached.
	 */
	private int mCurrentPosition;
	private static PlaybackUtils instance;
	private final String TAG = LogHelper.__FILE__();
	
	/**
	 * makeTimeString empties and reuses this buffer, formatter and argument array on every call
	 * instead of allocating new ones.
	 */
	private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
    private static final Object[] sTimeArgs = new Object[5];
    
	/**
	 * Message codes for the screen's handler; only MSG_INIT is posted from this class.
	 */
	public static final int MSG_INIT = 256;
	public static final int PLAYMODE = 257;
	public static final int DONEXT = 258;
	public static final int DOPREV = 259;
	public static final int DOPAUSERESUM = 260;
	public static final int OPENLIST = 261;
	public static final int UPDATE_PLAYERBAR = 262;
	public static final int REFRESH_VIEW = 263; 
	public static final int PLAYINGVIEW_BACK = 264;
	public static final int PLAYINGVIEW_UPDATE = 265;
	public static final int LYRIC_RELOAD = 266;
	public static final int UPDATE_PLAYLISTVIEW = 267;
	
	
	public static final int DURAION_OF_PLAYLIST_VIEW = 180;
	public static final int ACTION_DELAYED = 300;
	public static final int RELOAD_LYRIC_DELAYED = 500;
	
	//toast
	private static Toast toast = null;
	
	private PlaybackUtils(){
		
	}
	
	/**
	 * If the service is already bound, the queue is captured and MSG_INIT posted at once;
	 * otherwise this waits for onServiceConnected.
	 */
	private PlaybackUtils(Activity activity,Handler handler){
		mActivity = activity;
		mHandler = handler;
		if(MusicUtils.sService != null){
			mService = MusicUtils.sService;
			getPlayingList();
			mHandler.sendEmptyMessage(MSG_INIT);
		}else{
			CoolLog.e(TAG, "MusicUtils.sService is null");
		}
		CoolLog.d(TAG, "new PlaybackUtils");
	}
	
	/**
	 * Only the first call's activity and handler are kept; later calls return the existing
	 * instance and ignore their arguments until doDestroy clears it.
	 */
	public static PlaybackUtils getInstance(Activity activity, Handler handler) {
	
		if (instance != null) {
			return instance;
		}
		//Still instance is null, create one
		synchronized (PlaybackUtils.class) {
			if (instance == null) {
				instance = new PlaybackUtils(activity, handler);
			}	
		}
		return instance;
	}
	
	/**
	 * Clearing the static reference makes the next getInstance build a new instance bound to the
	 * caller's activity and handler.
	 */
	public void doDestroy(){
		instance = null;
		try {
			this.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
		
	/**
	 * Adopts the static service on demand if none is held yet, so it returns false only when both
	 * references are null.
	 */
	private boolean isConnected() {
		if(mService == null) {
			if (MusicUtils.sService != null) {
				mService = MusicUtils.sService;
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A RemoteException is dropped silently here and in the similar service calls below, so a
	 * failed call looks like a no-op.
	 */
	public void doNext() {
		if (isConnected()) {
			try {
				mService.next();
			} catch (RemoteException e) {
			}
		}else {
			CoolLog.d(TAG, "mService not connected , try to reconnect");
		}
	}
	
	public void doPrev() {
		if (isConnected()) {
			try {
				mService.prev();
			} catch (RemoteException e) {
			}
		}else {
			CoolLog.d(TAG, "mService not connected");
		}
	}
	
	/**
	 * Returns false both when nothing plays and when the service is unreachable.
	 */
	public boolean isPlaying() {
		boolean retVal = false;
		if (isConnected()) {
			try {
				retVal = mService.isPlaying();
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		
		return retVal;
	}
	

	public boolean isInitialized() {
		boolean retVal = false;
		if (isConnected()) {
			try {
				retVal = mService.isInitialized();
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		
		return retVal;
	}
	
	
	public boolean isPureOnline() {
		boolean retVal = false;
		if (isConnected()) {
			try {
				retVal = mService.getIsPureOnline();
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		
		return retVal;
	}
	
	/**
	 * Returns null on failure, which isPlayingListValid treats as an empty queue.
	 */
	public long[] getCurrentPlayingList(){
		if(isConnected()){
			try {
				return mService.getPlayingList();
			}catch(RemoteException e){
			}
		}else{
			CoolLog.d(TAG, "mService not connected");
		}
		return null;
	}
	
	public void setPlayingPosition(int position){
		if(isConnected()){
			try {
				mService.setQueuePosition(position);
			} catch (RemoteException e) {
			}
		}else{
			CoolLog.d(TAG, "mService not connected");
		}
	}
	
	/**
	 * Returns -1 on failure; getCurrentMusic then skips the lookup because it requires a
	 * non-negative position.
	 */
	public int getCurrentPlayingListIndex(){
		if(isConnected()){
			try {
				return mService.getQueuePosition();
			}catch(RemoteException e){
			}
		}else{
			CoolLog.d(TAG, "mService not connected");
		}
		return -1;
	}
	
	/**
	 * Chooses pause or play from a fresh isPlaying query, so the toggle follows the service's
	 * state rather than cached UI state.
	 */
	public void doPauseResume() {
		if (isConnected()) {
			try {
				if(isPlaying()) {
					mService.pause();
				} else {
					mService.play();
				}
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
	}
	
	public void doPlay(long [] list, int position) {
		if (isConnected()) {
			try {
				mService.playList(list,position);
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
	}
	
	public long getDuration() {
		if (isConnected()) {
			try {
				return mService.duration();
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		return 0;
	}
	
	/**
	 * Falls back to 100, meaning fully cached, when the service is unreachable.
	 */
	public long getCachePercent() {
		if (isConnected()) {
			try {
				return mService.getCachePercent();
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		return 100;
	}
	
	/**
	 * A fallback of 0 makes the icon and string helpers show sequential mode.
	 */
	public int getPlayMode() {
		if (isConnected()) {
			try {
				return mService.getRepeatMode();
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		return 0;
	}
	
	/**
	 * Any mode outside 0 to 3 falls into the default case, so for example mode 7 shows the
	 * sequence icon.
	 */
	public int getPlayModeIcon() {
		int ret = R.drawable.mmmusic_playback_sequence;
		int mode = getPlayMode();
		switch(mode) {
		default:
		case 0:
			ret = R.drawable.mmmusic_playback_sequence;
			break;
		case 1:
			ret = R.drawable.mmmusic_playback_singlecycle;
			break;
		case 2:
			ret = R.drawable.mmmusic_playback_listcycle;
			break;
		case 3:
			ret = R.drawable.mmmusic_playback_random;
			break;
		}
		return ret;
	}
	
	/**
	 * Uses the same mode mapping as getPlayModeIcon, returning a string resource id.
	 */
	public int getPlayModeString() {
		int ret = R.string.repeat_off_notif_queue;
		int mode = getPlayMode();
		switch(mode) {
		default:
		case 0:
			ret = R.string.repeat_off_notif_queue;
			break;
		case 1:
			ret = R.string.repeat_current_notif_queue;
			break;
		case 2:
			ret = R.string.repeat_all_notif_queue;
			break;
		case 3:
			ret = R.string.shuffle_on_notif_queue;
			break;
		}
		return ret;
	}
	
	public void setPlayMode(int mode) {
		if (isConnected()) {
			try {
				mService.setRepeatMode(mode);
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
	}
	
	// cycles the play mode: 0 -> 2 -> 1 -> 3 -> 0
	public int[] updatePlayMode() {
		// Returns notification text, icon and queue text for the new mode, e.g. mode 0 sets 2 and
		// returns the repeat-all triple; an unknown mode changes nothing and returns null. The
		// triple is returned even if setPlayMode could not reach the service.
		int premode = getPlayMode();
		int[] result = null;
		switch (premode) {
			case 0:
				setPlayMode(2);
				result = new int[3];
				result[0] = R.string.repeat_all_notif;
				result[1] = R.drawable.mmmusic_playback_listcycle;
				result[2] = R.string.repeat_all_notif_queue;
				break;
			case 1:
				setPlayMode(3);
				result = new int[3];
				result[0] = R.string.shuffle_on_notif;
				result[1] = R.drawable.mmmusic_playback_random;
				result[2] = R.string.shuffle_on_notif_queue;
				break;
			case 2:
				setPlayMode(1);
				result = new int[3];
				result[0] = R.string.repeat_current_notif;
				result[1] = R.drawable.mmmusic_playback_singlecycle;
				result[2] = R.string.repeat_current_notif_queue;
				break;
			case 3:
				setPlayMode(0);
				result = new int[3];
				result[0] = R.string.repeat_off_notif;
				result[1] = R.drawable.mmmusic_playback_sequence;
				result[2] = R.string.repeat_off_notif_queue;
				break;
			default:
				break;
		}
		return result;
	}
	
	public int getPlayStatusIcon() {
		boolean isplay = isPlaying();
		return (isplay ? R.drawable.mmmusic_playback_pause : R.drawable.mmmusic_playback_play);
	}
	
	public long getPlayingPosition() {
		if (isConnected()) {
			try {
				return mService.position(); 
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		return 0;
	}
	
	/**
	 * Returns -1 when the service is unreachable, otherwise whatever the service reports.
	 */
	public long seek(long position) {
		if (isConnected()) {
			try {
				return mService.seek(position); 
			} catch (RemoteException e) {
			}
		} else {
			CoolLog.d(TAG, "mService not connected");
		}
		return -1;
	}
	
	/**
	 * The list counts as valid with one id; the list view needs at least two.
	 */
	public boolean isPlayingListValid(){
		return (mSongListID == null || mSongListID.length == 0) ? false : true;
	}
	
	public boolean isPlayingListViewValid(){
		return (mSongListID == null || mSongListID.length <= 1) ? false : true;
	}
	
	/**
	 * Wraps the cached index by the list length, so index 7 in a 5-id list becomes 2 and is
	 * written back. Each call queries the provider again, choosing the table by isPureOnline. The
	 * result replaces mSavedMusic, which is nulled when the list is empty or the index is
	 * negative.
	 */
	public Music getCurrentMusic(){
		Music music = null;
		if(isPlayingListValid() && mCurrentPosition >= 0){
			mCurrentPosition = mCurrentPosition % mSongListID.length;
			long mSongID = mSongListID[mCurrentPosition];
			mSavedMusic = getMusicByID(mActivity.getContentResolver(), mSongID,isPureOnline());
			music = mSavedMusic;
		}else{
			mSavedMusic = null;
		}
		
		return music;
	}
	
	public void resetMusic(){
		mSavedMusic = null;
	}
	
	/**
	 * This and the next three getters check isInitialized rather than only isConnected. They
	 * return null, or -1 for the id, until the service reports a loaded track.
	 */
	public String getCurrentTrackName(){
		if(isInitialized()){
			try {
				return mService.getTrackName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getCurrentArtistName(){
		if(isInitialized()){
			try {
				return mService.getArtistName();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public String getCurrentAudioPath(){
		if(isInitialized()){
			try {
				return mService.getPath();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public long getCurrentAudioID(){
		if(isInitialized()){
			try {
				return mService.getAudioId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
	
	/**
	 * Returns nothing; it refreshes mSongListID and mCurrentPosition from the service, and callers
	 * must run it to see queue changes.
	 */
	public void getPlayingList(){
		mSongListID = getCurrentPlayingList();
		mCurrentPosition = getCurrentPlayingListIndex();
	}
	
	/**
	 * This and the next two return cached state without contacting the service.
	 */
	public long[] obtainPlayingList(){
		return mSongListID;
	}
	
	public int obtainPlayingPos(){
		return mCurrentPosition;
	}
	
	public Music obtainCurrentMusic(){
		return mSavedMusic;
	}
		
	/**
	 * Follows the same order as the constructor: wrap the binder, snapshot the queue, then post
	 * MSG_INIT, so the handler can read a fresh snapshot.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		CoolLog.d(TAG, "onServiceConnected");
		mService = IMediaPlaybackService.Stub.asInterface(service);
		//init setting
		getPlayingList();
		
		mHandler.sendEmptyMessage(MSG_INIT); 
	}
	
	/**
	 * Only the held reference is cleared; isConnected may adopt MusicUtils.sService again if that
	 * static is still set.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name) {
		CoolLog.d(TAG, "onServiceDisconnected");
		mService = null;
	}
	
	/**
	 * This and the two methods below always return false without reading their argument.
	 */
	public boolean isLoved(Music music){

		return false;
	}
	
	public boolean addToPlayList(Music music){
		
		return false;
	}
	
	public boolean removeFromPlayList(Music music){
		return false;
	}

	/**
	 * Local mode matches "_id" in the music table and fills a YLMusic with both local and online
	 * ids. Online mode matches "mOid" in the playing-list table and fills a plain Music. The id is
	 * passed as a string argument and only the first row is read. The result is null when no row
	 * matches or the query returns no cursor.
	 */
	public static Music getMusicByID(ContentResolver mResolver, long Id,boolean isPureOnline){
		Uri queryUri = null;
		String projection[] = null; 
		Music mMusic = null;
		String selection = null;
		String selectionArgs[] = null;
		Cursor mCursor =null;
		
		if(!isPureOnline){
			queryUri = Constants.CONTENT_MUSIC_URI;
			selection = "_id =? ";
			selectionArgs = new String[] { "" +  Id};
			mCursor = mResolver.query(queryUri, projection, selection, selectionArgs, null);
			if(mCursor != null){
				if(mCursor.moveToNext()){
					mMusic = new YLMusic();
					((YLMusic) mMusic).ID = mCursor.getLong(mCursor.getColumnIndex("_id"));
					((YLMusic) mMusic).id_online = mCursor.getLong(mCursor.getColumnIndex("mOid"));
					((YLMusic) mMusic).mId = mCursor.getString(mCursor.getColumnIndex("mOid"));
					((YLMusic) mMusic).mTitle =  mCursor.getString(mCursor.getColumnIndex("mTitle"));
					((YLMusic) mMusic).mFileDuration = mCursor.getString(mCursor.getColumnIndex("mFileDuration"));
					((YLMusic) mMusic).mFileUrl = mCursor.getString(mCursor.getColumnIndex("mFileUrl"));
					((YLMusic) mMusic).mAlbumTitle = mCursor.getString(mCursor.getColumnIndex("mAlbumTitle"));
					((YLMusic) mMusic).mAlbumId = mCursor.getString(mCursor.getColumnIndex("mAlbumId")); 
					((YLMusic) mMusic).mArtist = mCursor.getString(mCursor.getColumnIndex("mArtist"));
					((YLMusic) mMusic).mArtistId = mCursor.getString(mCursor.getColumnIndex("mArtistId")); 
					((YLMusic) mMusic).mLrcLink = mCursor.getString(mCursor.getColumnIndex("mLricLink"));
					((YLMusic) mMusic).mPicBig = mCursor.getString(mCursor.getColumnIndex("mPicBig")); 
					((YLMusic) mMusic).mPicHuge = mCursor.getString(mCursor.getColumnIndex("mPicHuge")); 
					((YLMusic) mMusic).mIsMusic = mCursor.getInt(mCursor.getColumnIndex("mIsMusic"));
					((YLMusic) mMusic).mIsDrm = mCursor.getInt(mCursor.getColumnIndex("mIsDrm"));
					((YLMusic) mMusic).mMineType = mCursor.getString(mCursor.getColumnIndex("mMineType"));
				}
				// The cursor is closed in both branches once the first row is read.
				mCursor.close();
				mCursor = null;
			}
		}else{
			//online music
			queryUri = Constants.CONTENT_PLAYINGLIST_URI;
			selection = "mOid =? ";
			selectionArgs = new String[] { "" +  Id};
			mCursor = mResolver.query(queryUri, projection, selection, selectionArgs, null);
			if(mCursor != null){
				if(mCursor.moveToNext()){
					mMusic = new Music();
					mMusic.mId = mCursor.getString(mCursor.getColumnIndex("mOid"));
					mMusic.mTitle =  mCursor.getString(mCursor.getColumnIndex("mTitle"));
					mMusic.mFileDuration = mCursor.getString(mCursor.getColumnIndex("mFileDuration"));
					mMusic.mAlbumTitle = mCursor.getString(mCursor.getColumnIndex("mAlbumTitle"));
					mMusic.mAlbumId = mCursor.getString(mCursor.getColumnIndex("mAlbumId")); 
					mMusic.mArtist = mCursor.getString(mCursor.getColumnIndex("mArtist"));
					mMusic.mArtistId = mCursor.getString(mCursor.getColumnIndex("mArtistId")); 
					mMusic.mLrcLink = mCursor.getString(mCursor.getColumnIndex("mLricLink"));
					mMusic.mPicBig = mCursor.getString(mCursor.getColumnIndex("mPicBig")); 
					mMusic.mPicHuge = mCursor.getString(mCursor.getColumnIndex("mPicHuge"));
				}
				mCursor.close();
				mCursor = null;
			}	
		}
		
		return mMusic;
	}
	
	/**
	 * Two YLMusic objects match on their numeric local ID; any other non-null pair matches on the
	 * mId string, so a YLMusic and a plain Music compare by mId. A null argument gives false.
	 */
	public static boolean musicEquals(Music music1,Music music2) {
		boolean result = false;
		if (null != music1 && null != music2) {
			if (music1 instanceof YLMusic && music2 instanceof YLMusic) {
				result = ((YLMusic)music1).ID == ((YLMusic)music2).ID;
			} else if (music1 instanceof Music && music2 instanceof Music) {
				result = TextUtils.equals(music1.mId, music2.mId);
			} else {
				result = false;
			}
		}
		return result;
	}
		
	/**
	 * Under an hour the text is total minutes and padded seconds: 125 gives "2:05". From 3600 up
	 * it shows hours, minutes modulo 60 and seconds: 3725 gives "1:02:05".
	 */
	public static String makeTimeString(Context context, long secs) {
        String durationformat = secs < 3600 ? "%2$d:%5$02d" : "%1$d:%3$02d:%5$02d";

        sFormatBuilder.setLength(0);

        final Object[] timeArgs = sTimeArgs;
        timeArgs[0] = secs / 3600;
        timeArgs[1] = secs / 60;
        timeArgs[2] = (secs / 60) % 60;
        timeArgs[3] = secs;
        timeArgs[4] = secs % 60;

        return sFormatter.format(durationformat, timeArgs).toString();
    }
	
	/**
	 * One toast is created from the application context and reused; later calls replace its text
	 * and show it again instead of queueing another toast.
	 */
	public static void showTextToast(Context mContext, String text)	{
		if (toast == null)	{
			toast = Toast.makeText(mContext.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	/**
	 * Measures the view with no size limits, lays it out at that measured size and returns its
	 * drawing cache, logging how long this took.
	 */
	public static Bitmap convertViewToBitmap(View view){
		long startTime = System.currentTimeMillis();
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
        long endTime = System.currentTimeMillis();
        CoolLog.d("convertViewToBitmap", "convertViewToBitmap used time:"+(endTime-startTime));
		return bitmap;
	}
	
	/**
	 * True only for a YLMusic whose file path is non-empty and lacks the "ONLINE:" prefix;
	 * "ONLINE:123" or any plain Music gives false.
	 */
	public static boolean isNativeSong(Music mMusic) {
		if(mMusic != null && mMusic instanceof YLMusic){
			YLMusic ylMusic = (YLMusic)mMusic;
			String path = ylMusic.mFileUrl;
			if(!TextUtils.isEmpty(path) && !path.startsWith("ONLINE:"))
			{
				return true;
			}
		}
		return false;
	}
}
