/*
 * Static helpers for the local-music screens: sharing, starting playback from cursors, adding and
 * removing songs in playlists, deleting tracks, downloads and the dialogs that drive these
 * actions. Database work goes through a new MyDatabaseUtils created for each call rather than a
 * shared instance. The dialog flows share two static fields: mPlaylistInfos maps a tapped row to a
 * playlist id, and addtoDialog holds the last shown custom dialog, which its own buttons dismiss.
 * Slow work runs on new threads, several of which call Looper.prepare so that Handlers and Toasts
 * can be created there. Deleting goes from a confirmation dialog to deleteTracks, which removes
 * files and rows, skips playback off a deleted current track, and then tells observers, the
 * caller's Handler and broadcast receivers to refresh.
 */
package com.miraro.music.mymusic.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.common.view.RoundedImageView;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.main.baseclass.CPBaseActivity;
import com.miraro.music.main.logic.ImageManager.BasicImageManager;
import com.miraro.music.main.utils.CPFragmentManager;
import com.miraro.music.mymusic.activity.PlaylistActivityLoader;
import com.miraro.music.mymusic.adapter.PlaylistAdapter;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.gjson.AllListItem;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.SyncHandler;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.StatisticUtils;
import com.miraro.music.utils.Storage;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalUtil {
	/**
	 * Replaced each time addtoPlaylistDialog(Context, long[], Handler) opens; the row click
	 * listener indexes into it by position, so it has to stay the same list that was handed to the
	 * adapter.
	 */
	static List<PlaylistInfo> mPlaylistInfos;

	/**
	 * Shares the audio file itself as an EXTRA_STREAM through a chooser titled "song-artist";
	 * mFileUrl has to be a file path, because Uri.fromFile turns it into a file Uri.
	 */
	public static void doShare(Context mContext, YLMusic mYLMusic) {

		Intent shareIntent = new Intent();
		
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
	
		shareIntent.setAction(Intent.ACTION_SEND);		
		shareIntent.setType("audio/*");
		
		Uri uri = Uri.fromFile(new File(mYLMusic.mFileUrl));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		mContext.startActivity(Intent.createChooser(shareIntent, mYLMusic.getSongNameEx() + "-"+ mYLMusic.getArtistNameEx()));
	
	}
	
	
	/**
	 * A local song (see isNativeSong) is shared as a file through the overload above; any other
	 * song is shared as text made of title, artist, a localized suffix and a link built from its
	 * id. Null music does nothing.
	 */
	public static void doShare(Context mContext, Music mMusic) {

		if(mMusic != null){
			if(isNativeSong(mMusic)){
				YLMusic m = (YLMusic) mMusic;
				doShare(mContext,m);
			}else{
				
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    	// mId has to be numeric: a non-numeric id throws NumberFormatException here. An id
		    	// of -1 gives an empty link, so only the title text is shared.
		    	long mId = Long.parseLong(mMusic.mId);
		    	String show = mMusic.mTitle + "-" + mMusic.mArtist + mContext.getString(R.string.playback_share_online);
				show += getOnlineMusicSharedUrl(mId);
				shareIntent.setType("text/*");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, show);
				mContext.startActivity(Intent.createChooser(shareIntent, mMusic.mTitle + "-"+ mMusic.mArtist));
			}
		}
	}

	/**
	 * True only for a YLMusic whose mFileUrl is non-empty and absolute; for example
	 * "/sdcard/a.mp3" gives true, while "a.mp3", an empty path, an online Music or null gives
	 * false.
	 */
	public static boolean isNativeSong(Music music) {
		boolean result = false;
		if ((music != null) && (music instanceof YLMusic)) {
			String path = ((YLMusic) music).mFileUrl;
			if (!TextUtils.isEmpty(path) && path.startsWith("/")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns "" for an id of -1. Otherwise it returns a leading space, the share link with the id
	 * in its path and fixed query parameters; the space keeps the link apart from the text it is
	 * appended to in doShare.
	 */
	public static String getOnlineMusicSharedUrl(long mId) {

		StringBuilder str = new StringBuilder();
		str.append("");
		if(mId != -1){
			str.append(" http://music.baidu.com/share/");
			str.append(mId);
			str.append("?share=1&fr=app_android&from=message&isappinstalled=0");
		}
		return str.toString();
	}


	/**
	 * Passes type 1 to the ringtone helper, the same value setRindDialog sends when its first list
	 * item is picked.
	 */
	public static void Ringtone(Context mContext,YLMusic mYLMusic) {

		MusicUtils.setRingtoneForCoolpad(mContext, 1, mYLMusic.mFileUrl);
	
	}
	/**
	 * The file is removed only if it exists. File.delete reports failure by returning false, and
	 * that result is ignored here, so the catch only logs exceptions such as a SecurityException.
	 */
	public static void deleteFile(String name) {
		File mFile = new File(name);
		if (mFile.exists()) {
			try {
				mFile.delete();
			} catch (Exception ex) {
				Log.e("hh", "Failed to delete file " + ex);
			}
		}
	}
	
	/**
	 * Picks a random start row in [0, count): for example count 5 and Math.random() 0.73 give 5 *
	 * 0.73 = 3.65, truncated to 3. The whole cursor is played from that row, and that row's _id is
	 * recorded as recently played. A null or empty cursor does nothing, and the caller keeps
	 * ownership of the cursor.
	 */
	public static void PlayRandom(Context context,Cursor cursor){
		if(cursor != null){
			if (cursor.getCount() < 1) {
				return;
			}
			int groupPosition = (int) (Math.random() * cursor.getCount());	
			PlayUtils.playAll(context, cursor, groupPosition,true);
			// The cursor is moved back to the chosen row after playAll, so the _id read below
			// belongs to the track that was started.
			cursor.moveToFirst();
			cursor.moveToPosition(groupPosition);
			MyDatabaseUtils db = new MyDatabaseUtils(context);
			db.addRecentPlaylist(cursor.getString(cursor.getColumnIndex("_id")), null);
		}
	}
	
	/**
	 * Plays the cursor from its first row. An empty cursor is closed here, while a non-empty one
	 * stays open and is rewound, so the caller has to close it, as the overload below does.
	 */
	public static void PlayPlaylist(Context context,Cursor cursor){
		if(cursor != null){
			if(cursor.getCount() == 0){
				cursor.close();
				return;
			}else{
				PlayUtils.playAll(context, cursor, 0);
				cursor.moveToFirst();
				
			}
		}
				
	}

	
	/**
	 * Queries the local music table for one artist ("singer"), album ("album") or folder title
	 * ("file"), each also needing a non-null title key and DatabaseUtils' local-music selection,
	 * sorted by mTitleKey. Any other style leaves the selection null, so every row is queried.
	 * style has to be non-null.
	 */
	public static void PlayPlaylist(Context mContext,String style,String title){
		final String[] ccols = new String[] { "mTitleKey", "_id",
				"mTitle", "mArtist", "mAlbumTitle", "mFileSize",
                "mFilePath", "mAddedDate" };	
		Uri mUri = Constants.CONTENT_MUSIC_URI;
		String selectionString = null;
		String sortOrder  = "mTitleKey";
		String[] selectionArgs = null;
		if(style.equals("singer")){

			selectionString = "mArtist = ? and mTitlekey is not null and " + DatabaseUtils.getLocalMusicQuerySelection() ;
			selectionArgs = new String[] { title };
		
		}else if(style.equals("album")){
			selectionString = "mAlbumTitle = ? and mTitlekey is not null and " + DatabaseUtils.getLocalMusicQuerySelection() ;
			selectionArgs = new String[] { title };
			
		}else if(style.equals("file")){
			selectionString = "mFilePathTitle = ? and mTitlekey is not null and " + DatabaseUtils.getLocalMusicQuerySelection() ;
			selectionArgs = new String[] { title };
		}
		Cursor cursor = mContext.getContentResolver().query(mUri, ccols, selectionString, selectionArgs,
				sortOrder);
		if(cursor != null){
			// The cursor is closed here after playback has been started from it; for an empty
			// result PlayPlaylist has already closed it.
			PlayPlaylist(mContext,cursor);
			cursor.close();
		}

	}
	
	/**
	 * Records a play in the recent list; local callers such as PlayRandom pass null for the online
	 * id.
	 */
	public static void PlayHistroy(Context context,String mMid,String mOid){
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.addRecentPlaylist(mMid, mOid);
		
	}
	
	/**
	 * Adds the song to the playlist whose id is MediaApplication.LOVEPLAYLIST; either id may be
	 * null, as in the variants below.
	 */
	public static void addSongToLove(Context context,String mMid,String mOid){
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.addSongToPlaylist(mMid, mOid, MediaApplication.LOVEPLAYLIST);
	}

	
	public static void addSongToPlaylist(Context context,String mMid,String mOid,String playlistid){
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.addSongToPlaylist(mMid, mOid, playlistid);
	}
	
	/**
	 * Local-only variant that passes a null online id. It runs on the calling thread; the String
	 * overload of addLocalListSongToPlaylist runs it on a new thread.
	 */
	public static void addLocalSongToPlaylist(Context context,String mMid,String playlistid){
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.addSongToPlaylist(mMid, null, playlistid);
	}

	/**
	 * Runs on a new thread. It builds one SQL statement per id, drops the nulls that
	 * addSongToPlaylistToSql returns, runs them all as a single batch, and then starts a sync of
	 * the playlist with a SyncHandler. An empty array still runs an empty batch and the sync.
	 */
	public static void addLocalListSongToPlaylist(Context context,final long[] list,final String playlistid){

		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a looper for this worker thread so that a Handler made while syncing
				// can bind to it; Looper.loop at the end then keeps the thread running to deliver
				// messages posted to that looper.
				Looper.prepare();
				List<String> sqls = new ArrayList<String>();
				String sql;
			for (int i = 0; i < list.length; i++) {
				sql = new MyDatabaseUtils(context).addSongToPlaylistToSql(list[i]+"",playlistid);
				if(sql != null)
				sqls.add(sql);
				}
			new MyDatabaseUtils(context).execSqlBatch(sqls);
			//自动同步
		    AllListItem mAllListItem = new AllListItem(playlistid+""
		    		,new MyDatabaseUtils(context).getPlaylistName(playlistid+""));
		    NetUtil.Synchronization(context,mAllListItem, 1, new SyncHandler(context,mAllListItem));


				Looper.loop();
			
			}
		});
		t.start();
	}
	
	/**
	 * Adds one local song id on a new thread without a looper and without the sync that the array
	 * overload starts.
	 */
	public static void addLocalListSongToPlaylist(Context context,final String list,final String playlistid){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
					addLocalSongToPlaylist(context,list,playlistid);
				
			}
		}).start();
		
	}
	
	/**
	 * Online-only variant that passes a null local id.
	 */
	public static void addOnlineSongToPlaylist(Context context,String mOid,String playlistid){
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.addSongToPlaylist(null, mOid, playlistid);
	}
	
	/**
	 * Loads the song by local id when mMid is non-null and by online id otherwise, then lets
	 * DatabaseUtils.removeFromLove take it out of the favorites.
	 */
	public static void removeSongFromLove(Context context,String mMid,String mOid){
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		DatabaseUtils.removeFromLove(context, mMid != null ? db.getYLmusicSong(mMid) : db.getMusic(mOid));
	}
	
	/**
	 * Deletes the ylmusic row by the song's ID first and then the file, when a path is set. A null
	 * context or song does nothing.
	 */
	public static void deleteSongs(Context context,YLMusic mYLMusic) {
		if(context == null ||  mYLMusic == null){
			return;
		}
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.deleteSongsFromYLmusic(mYLMusic.ID + "");
		if (mYLMusic.mFileUrl != null) {
			LocalUtil.deleteFile(mYLMusic.mFileUrl);
		}
	}

	public static YLMusic getYLmusic(Context context,String _id) {
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		YLMusic mYLMusic = db.getYLmusicSong(_id);
		return mYLMusic;
	}
	public static void clearPlayListDatas(Context context,String playlistid) {
		MyDatabaseUtils db = new MyDatabaseUtils(context);
		db.clearPlayListDatas(playlistid);
	}
	/**
	 * Runs on a new thread. When flag is set it deletes the files, then it removes all rows with a
	 * single statement, switches playback if the current track is among them, shows a count toast
	 * on the main thread, and then notifies the content URI, the Handler (message 0) and three
	 * broadcast actions.
	 */
	public static void deleteTracks(final Context context, final long[] list,final boolean flag,final Handler handler) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The looper is prepared for this thread and quit before Looper.loop() at the end,
				// so the thread can finish. The Toast below is shown on the main thread.
				Looper.prepare();
				// Files go first, while getUrl can still find each path in the ylmusic rows that
				// are removed below.
				if(flag){
					try {
						// The try wraps the whole loop, so one exception ends the remaining file
						// deletions, while every row is still deleted below.
						for (int i = 0; i < list.length; i++) {
							MyDatabaseUtils db = new MyDatabaseUtils(context);
							String name = db.getUrl(list[i]+"");
							if(name != null){
								File f = new File(name);
								if (!f.delete()) {
								}
							}
						}
					} catch (Exception e) {
					}
				}
				// Joins every id into one statement: for example {4, 9} gives "delete from ylmusic
				// where _id = 4 or _id =9". An empty array leaves the string empty.
				StringBuilder where = new StringBuilder();
				for (int i = 0; i < list.length; i++) {
					if (i == 0) {
						where.append("delete from ylmusic where _id = "+ list[0]);
					} else {
						where.append(" or _id =" + list[i]);
					}
					// When a deleted id is the one playing, the "next" service command is
					// broadcast so that playback moves on to another track.
					if(list[i] == MusicUtils.getCurrentAudioId()){
						CoolLog.d("temp9", "i:"+i+" CurrentAudioId():"+MusicUtils.getCurrentAudioId());
						Intent mIntent = new Intent();
						mIntent.setAction("com.android.music.musicservicecommand.next");
						context.sendBroadcast(mIntent);
					}
				}
				MyDatabaseUtils db = new MyDatabaseUtils(context);
				db.execSql(where.toString());
				// The plural form and the number in the message both come from list.length.
				final String message = context.getResources().getQuantityString(R.plurals.NNNtracksdeleted,list.length, Integer.valueOf(list.length));
				 // A Toast has to be shown from the main looper; any exception from it is
				 // swallowed so that the refresh steps below still run.
				 new Handler(Looper.getMainLooper()).post(new Runnable() {
					 @Override
					 public void run() {
						 try { 
							   Toast.makeText(context, message, Toast.LENGTH_SHORT).show(); 
							  } catch (Exception e) { 
							  } 
					 }
				 });
				 // Observers of the music URI reload, and the scan, download and history receivers
				 // get a refresh broadcast.
				 context.getContentResolver().notifyChange(Constants.CONTENT_MUSIC_URI, null);
				 if(handler != null)
				 handler.sendEmptyMessage(0);
				 context.sendBroadcast(new Intent(MediaApplication.scan_action));
				 context.sendBroadcast(new Intent(MediaApplication.download_action));
				 context.sendBroadcast(new Intent(MediaApplication.history_action));
				 Looper.myLooper().quit();
				 Looper.loop();
				
			}
		}).start();
		
		 
	}
	/**
	 * Holds the last dialog shown by addtoPlaylistDialog, creatNewPlaylistDialog or
	 * renamePlaylistDialog. Their buttons dismiss whatever this field holds at that moment, so
	 * opening a new-playlist dialog from the add dialog replaces the reference.
	 */
	static AlertDialog addtoDialog;
	/**
	 * Local songs, as judged by PlaybackUtils.isNativeSong, open the local playlist picker with
	 * their single ID. Any other song goes to the online helper inside a one-element list. Null
	 * returns at once.
	 */
	public static void addtoPlaylistDialog(final Context mContext,Music music){
		
		if(music == null)
		return;
		
		if(PlaybackUtils.isNativeSong(music)){
			YLMusic m = (YLMusic) music;
			long[] mYMusic = new long[]{m.ID};
			addtoPlaylistDialog(mContext,mYMusic,null);
			
		}else{
			List<Music> list = new ArrayList<Music>(1);
			list.add(music);
			OnlineFunctionUtils.addOnlineSongstoPlaylistDialogBD(mContext,list);
		}

	}
	
	/**
	 * Lists every playlist in a dialog. Tapping a row adds all ids to that playlist in the
	 * background (with sync), sends message 0 to the Handler and dismisses the dialog. The
	 * positive button opens the new-playlist dialog with the same ids and Handler.
	 */
	public static void addtoPlaylistDialog(final Context mContext,final long[] list,final Handler handler){

		mPlaylistInfos = new MyDatabaseUtils(mContext)
				.getPlaylistInfos();
		LayoutInflater inf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(
				R.layout.mmmusic_dialog_plalist_listview, null);
		ListView mExpandableListView = (ListView) view.findViewById(R.id.local_playlist);
		PlaylistAdapter mAdapter = new PlaylistAdapter(mContext, R.layout.mmmusic_dialog_playlist_item, mPlaylistInfos);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The insert runs on its own thread, so the Handler message and the success toast
				// come before the songs are actually stored.
				addLocalListSongToPlaylist(mContext,list,""+ mPlaylistInfos.get(position).getId());
				if(handler != null)
					handler.sendEmptyMessage(0);
				// A duration of 1 equals Toast.LENGTH_LONG.
				Toast.makeText(mContext, ""+mContext.getString(R.string.toast_add_play_list_success), 1).show();
				LocalUtil.addtoDialog.dismiss();				
			}
		});
		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setPositiveButton(mContext.getString(R.string.mmmusic_newplaylist), 
                new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				creatNewPlaylistDialog(mContext,list,handler);
				
			}
		});
		buildDialog.setTitle(R.string.mmmusic_local_addtoplaylist);
		buildDialog.setView(view);	
		addtoDialog = buildDialog.create();
		addtoDialog.show();
	}

	/**
	 * Shows a name field with a free default name as hint. Confirming creates the playlist from
	 * the typed text, or from the hint when empty, and when addPlaylist returns a positive id it
	 * opens the playlist fragment with that id and title. mContext has to be a CPBaseActivity
	 * because of the casts.
	 */
	public static void creatNewPlaylistDialog(final Context mContext,final Handler handler) {
		LayoutInflater inf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.mmmusic_dialog_rename, null);
		final EditText editDialog = (EditText) view
				.findViewById(R.id.rename_edit);
		String name = getNewplaylistString(mContext);
		editDialog.setHint(name);
		editDialog.setFocusable(true);
		Button rename_cancel = (Button) view.findViewById(R.id.rename_cancel);
		final Button rename_sure = (Button) view.findViewById(R.id.rename_sure);
		
		editDialog.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String newText=editDialog.getText().toString();
				// Non-blank text greys out and disables confirm when a playlist of that exact name
				// exists (id > 0) and enables it otherwise. Blank text leaves the button as it
				// was: typing "a" and then erasing it keeps it enabled, and confirm then falls
				// back to the hint.
				if (newText.trim().length()!=0) {
					if (new MyDatabaseUtils(mContext).getPlaylistID(editDialog.getText().toString()) > 0) {
						rename_sure.setEnabled(false);
						rename_sure.setTextColor(0xffb4b4b4);
					} else {
						rename_sure.setEnabled(true);
						rename_sure.setTextColor(0xff060606);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		
		
		rename_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name = editDialog.getText().toString();
				// Only an empty string falls back to the hint; text made only of spaces is kept as
				// typed.
				if(name.isEmpty()){
					name = editDialog.getHint().toString();
				}
				long id = new MyDatabaseUtils(mContext).addPlaylist(name);
				if(id > 0){
					Bundle bundle = new Bundle();
					bundle.putString("id",""+id);
					bundle.putString("title",name);
					CPFragmentManager.getInstance(((CPBaseActivity)mContext)).startFragment(PlaylistActivityLoader.class,bundle);    
							((CPBaseActivity)mContext).overridePendingTransition(R.anim.mmmusic_slide_in_from_right,
							R.anim.mmmusic_slide_out_to_right);
				}
				// The creation count is recorded whether or not addPlaylist succeeded.
				StatisticUtils.StatisticCount(mContext, "count_local_creat_playlist", false);
				LocalUtil.addtoDialog.dismiss();
				
			}
		}) ;
		
		rename_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LocalUtil.addtoDialog.dismiss();
			}
		});
		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(mContext.getString(R.string.mmmusic_newplaylist));
		buildDialog.setView(view);
		addtoDialog = buildDialog.create();
		addtoDialog.show();

	}
	
	/**
	 * Same dialog as above, but confirming creates the playlist and then adds the given ids to it
	 * in the background instead of opening it. The new id is looked up by name, which relies on
	 * names being unique; the text watcher enforces this for typed names, and the hint is chosen
	 * to be unused.
	 */
	public static void creatNewPlaylistDialog(final Context mContext,final long[] list,final Handler handler) {
		LayoutInflater inf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.mmmusic_dialog_rename, null);
		final EditText editDialog = (EditText) view
				.findViewById(R.id.rename_edit);
		String name = getNewplaylistString(mContext);
		editDialog.setHint(name); 
		editDialog.setFocusable(true);
		Button rename_cancel = (Button) view.findViewById(R.id.rename_cancel);
		final Button rename_sure = (Button) view.findViewById(R.id.rename_sure);
		editDialog.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String newText=editDialog.getText().toString();
				if (newText.trim().length()!=0) {
					if (new MyDatabaseUtils(mContext).getPlaylistID(editDialog.getText().toString()) > 0) {
						rename_sure.setEnabled(false);
						rename_sure.setTextColor(0xffb4b4b4);
					} else {
						rename_sure.setEnabled(true);
						rename_sure.setTextColor(0xff060606);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		rename_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String name = editDialog.getText().toString();
				if(name.isEmpty()){
					name = editDialog.getHint().toString();
				}
				new MyDatabaseUtils(mContext).addPlaylist(name);
				// The insert and sync run on a separate thread, so the toast and Handler message
				// below are sent before they finish.
				addLocalListSongToPlaylist(mContext,list,""+new MyDatabaseUtils(mContext).getPlaylistID(name));
				Toast.makeText(mContext, ""+mContext.getString(R.string.toast_add_play_list_success), 1).show();
				if(handler != null)
					handler.sendEmptyMessage(0);
				StatisticUtils.StatisticCount(mContext, "count_local_creat_playlist", false);
				LocalUtil.addtoDialog.dismiss();
				
			}
		}) ;
		
		rename_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LocalUtil.addtoDialog.dismiss();
			}
		});
		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(mContext.getString(R.string.mmmusic_newplaylist));
		buildDialog.setView(view);
		addtoDialog = buildDialog.create();
		addtoDialog.show();
	}

	/**
	 * Asks to confirm deleting tracks; the checkbox decides whether the files are deleted too. The
	 * count is shown only for more than one track, for example 3 gives "(" + the localized "3
	 * songs" text + ")".
	 */
	public static void deleteDialog(final Context context,final long[] list,final Handler handler) {
        //生成对话框
        AlertDialog.Builder buildDialog = new AlertDialog.Builder(context);//创建对话框对象
        buildDialog.setTitle(context.getString(R.string.mmmusic_more_delete));//设置对话框标题
        LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.mmmusic_local_delete_dialog, null);
		final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.delete_CheckBox);
		TextView num = (TextView) view.findViewById(R.id.num);
		if(list.length > 1){
		num.setText("("+ context.getString(R.string.mmmusic_n_songs,list.length)+")");
		}
        buildDialog.setView(view);//设置对话框内容
        buildDialog.setPositiveButton(context.getString(R.string.mmmusic_setting_sure),
                new DialogInterface.OnClickListener(){//设置对话框确认按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// deleteTracks starts its own worker thread, so this outer thread only launches
            	// it.
            	new Thread(new Runnable() { 
                    @Override 
                    public void run() { 
                    	deleteTracks(context, list,mCheckBox.isChecked(),handler);
                    }
                }).start();
                dialog.dismiss();
            }
        });
        buildDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener(){//设置对话框取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        buildDialog.create().show();//生成对话框
      }

	/**
	 * Like deleteDialog, but the checkbox row (LinearLayout2) is shown only when isSongs is true.
	 * Confirming removes the history rows on the UI thread and, only when the box is checked, also
	 * deletes the tracks' files and library rows through deleteTracks.
	 */
	public static void deleteHistoryDialog(final Context context,final long[] list,final Handler handler,boolean isSongs) {
        //生成对话框
        AlertDialog.Builder buildDialog = new AlertDialog.Builder(context);//创建对话框对象
        buildDialog.setTitle(context.getString(R.string.mmmusic_more_delete));//设置对话框标题
        LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.mmmusic_local_delete_dialog, null);
		final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.delete_CheckBox);
		TextView num = (TextView) view.findViewById(R.id.num);
		if(isSongs){
			view.findViewById(R.id.LinearLayout2).setVisibility(View.VISIBLE);
		}else{
			// With the row hidden the box cannot be changed by the user, so its layout default
			// decides whether deleteTracks runs.
			view.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
		}
		if(list.length > 1){
		num.setText("("+ context.getString(R.string.mmmusic_n_songs,list.length)+")");
		}
        buildDialog.setView(view);//设置对话框内容
        buildDialog.setPositiveButton(context.getString(R.string.mmmusic_setting_sure),
                new DialogInterface.OnClickListener(){//设置对话框确认按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	new MyDatabaseUtils(context).deletehistorydatas(list);
            	if(mCheckBox.isChecked()){
                    	deleteTracks(context, list,mCheckBox.isChecked(),handler);
                    }
                dialog.dismiss();
            }
        });
        buildDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener(){//设置对话框取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        buildDialog.create().show();//生成对话框

      }
	
	/**
	 * Removes the ids from one playlist on a worker thread and, when the box is checked, also
	 * deletes their files and library rows. handler is used without a null check, so callers have
	 * to pass one.
	 */
	public static void deletePlaylistSongsDialog(final Context context,final long[] list,final String playlistid,final Handler handler,boolean isSongs) {
        //生成对话框
        AlertDialog.Builder buildDialog = new AlertDialog.Builder(context);//创建对话框对象
        buildDialog.setTitle(context.getString(R.string.mmmusic_more_delete));//设置对话框标题
        LayoutInflater inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.mmmusic_local_delete_dialog, null);
		final CheckBox mCheckBox = (CheckBox) view.findViewById(R.id.delete_CheckBox);
		TextView num = (TextView) view.findViewById(R.id.num);
		if(isSongs){
			view.findViewById(R.id.LinearLayout2).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
		}
		if(list.length > 1){
		num.setText("("+ context.getString(R.string.mmmusic_n_songs,list.length)+")");
		}
        buildDialog.setView(view);//设置对话框内容
        buildDialog.setPositiveButton(context.getString(R.string.mmmusic_setting_sure),
                new DialogInterface.OnClickListener(){//设置对话框确认按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {	
            	new Thread(new Runnable() { 
                    @Override 
                    public void run() { 
            			Looper.prepare();
						new MyDatabaseUtils(context).deletePlaylistdatas(playlistid, list);
	            		if(mCheckBox.isChecked()){
                        	deleteTracks(context, list,mCheckBox.isChecked(),handler);
                        }	
						Looper.myLooper().quit();
						Looper.loop();
                    }
                }).start();
            	// Sent on the UI thread right after the worker starts, so the receiver may refresh
            	// before the playlist rows are gone.
            	handler.sendEmptyMessage(0);
                dialog.dismiss();
            }
        });
        buildDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener(){//设置对话框取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        buildDialog.create().show();//生成对话框

      }
	
	
	/**
	 * A plain confirmation without a checkbox: confirming always deletes the files as well (flag
	 * true).
	 */
	public static void deleteSongsDialog(final Context context,final long[] list,final Handler handler) {
        //生成对话框
        AlertDialog.Builder buildDialog = new AlertDialog.Builder(context);//创建对话框对象
        buildDialog.setTitle(context.getString(R.string.mmmusic_more_delete));//设置对话框标题
        buildDialog.setMessage(context.getString(R.string.mmmusic_local_delete_songs));//设置对话框内容
        buildDialog.setPositiveButton(context.getString(R.string.mmmusic_setting_sure),
                new DialogInterface.OnClickListener(){//设置对话框确认按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	deleteTracks(context, list,true,handler);
                dialog.dismiss();
            }
        });
        buildDialog.setNegativeButton(context.getString(R.string.cancel),
                new DialogInterface.OnClickListener(){//设置对话框取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        buildDialog.create().show();//生成对话框

      }
	
	/**
	 * Deletes the playlist on the UI thread when id is non-null; the Handler, when given, gets
	 * message 0 in both cases.
	 */
	public static void deletePlaylistDialog(final Context mContext,final String id,final Handler handler) {
        //生成对话框
        AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);//创建对话框对象
        buildDialog.setTitle(mContext.getString(R.string.mmmusic_more_delete));//设置对话框标题
        buildDialog.setMessage(mContext.getString(R.string.mmmusic_local_delete_playlist));//设置对话框内容
        buildDialog.setPositiveButton(mContext.getString(R.string.mmmusic_setting_sure),
                new DialogInterface.OnClickListener(){//设置对话框确认按钮

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(id != null){
							new MyDatabaseUtils(mContext).deletePlaylistDatas(id);
						}
						if(handler != null)
						handler.sendEmptyMessage(0);
						dialog.dismiss();
					}
        });
        buildDialog.setNegativeButton(mContext.getString(R.string.cancel),
                new DialogInterface.OnClickListener(){//设置对话框取消按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });


        buildDialog.create().show();//生成对话框	
		
			
	}


	/**
	 * Prefills the current name, fully selected, with confirm disabled. Confirm is enabled only
	 * for non-blank text that names no existing playlist; the unchanged name exists, so it cannot
	 * be resubmitted. name has to be non-null, since its length is read.
	 */
	public static void renamePlaylistDialog(final Context mContext,final String name,final Handler handler) {
		LayoutInflater inf = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inf.inflate(R.layout.mmmusic_dialog_rename, null);
		final EditText editDialog = (EditText) view
				.findViewById(R.id.rename_edit);
		editDialog.setText(name);
		editDialog.setSelection(0, name.length());
		Button rename_cancel = (Button) view.findViewById(R.id.rename_cancel);
		final Button rename_sure = (Button) view.findViewById(R.id.rename_sure);
		rename_sure.setEnabled(false);
		rename_sure.setTextColor(0xffb4b4b4);
		editDialog.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String newText=editDialog.getText().toString();
				if (newText.trim().length()==0) {
					rename_sure.setEnabled(false);
					rename_sure.setTextColor(0xffb4b4b4);
				} else {
					if (new MyDatabaseUtils(mContext).getPlaylistID(editDialog.getText().toString()) > 0) {
						rename_sure.setEnabled(false);
						rename_sure.setTextColor(0xffb4b4b4);
					} else {
						rename_sure.setEnabled(true);
						rename_sure.setTextColor(0xff060606);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
				
			}
		});
		 rename_sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The rename goes by the old name; the Handler gets message 0 only when the rename
				// returns true, and the dialog is dismissed either way.
				if(new MyDatabaseUtils(mContext).renamePlaylistByName(name, editDialog.getText().toString()))					
				if(handler != null){
					handler.sendEmptyMessage(0);
				}
				LocalUtil.addtoDialog.dismiss();
			}
		}) ;
		
		rename_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LocalUtil.addtoDialog.dismiss();
			}
		});

		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(mContext.getString(R.string.mmmusic_rename));
		buildDialog.setView(view);
		addtoDialog = buildDialog.create();
		addtoDialog.show();

	}
	
	/**
	 * Fills the detail layout for any Music. The file size row is always hidden. Local songs also
	 * show path, duration, MIME type and modification time, while for other songs those rows are
	 * hidden.
	 */
	public static void detailDialog(final Context mContext,final Music music){
		LayoutInflater mLayoutInflater = null;
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		AlertDialog.Builder  buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(R.string.detail_title);
		View view = mLayoutInflater.inflate(R.layout.mmmusic_dialog_detail, null);
		RoundedImageView mAlbumImageView = (RoundedImageView) view.findViewById(R.id.detail_album);
		TextView mTitle = (TextView) view.findViewById(R.id.detail_songname);
		TextView mArtist = (TextView) view.findViewById(R.id.detail_singer);
		TextView mAlbumTitle = (TextView) view.findViewById(R.id.detail_albumname);
		TextView mFileUrl = (TextView) view.findViewById(R.id.detail_song_path);
		TextView mFileDuration = (TextView) view.findViewById(R.id.detail_song_time);
		TextView detail_song_size = (TextView) view.findViewById(R.id.detail_song_size);
		TextView mMineType = (TextView) view.findViewById(R.id.detail_song_type);
		TextView mDateModify = (TextView) view.findViewById(R.id.detail_song_file_time);
		detail_song_size.setVisibility(View.GONE);
 		String albuminfo;
		// The album art key uses the ALBUMIDSMALL scheme when an album id is present and
		// ALBUMSMALL otherwise.
		if (!TextUtils.isEmpty(music.mAlbumId)) {
			albuminfo = BasicImageManager.albumCompress(music.mArtist, music.mTitle,
					music.mAlbumId, BasicImageManager.Scheme.ALBUMIDSMALL);
			} else {
			albuminfo = BasicImageManager.albumCompress(music.mArtist, music.mTitle,
					music.mAlbumId, BasicImageManager.Scheme.ALBUMSMALL);
			} 
		BasicImageManager.getInstance().displayAlbumImage(albuminfo, mAlbumImageView);
		mTitle.setText(mContext.getString(R.string.detail_name) + music.mTitle);
		mArtist.setText(mContext.getString(R.string.detail_singer) + music.mArtist);
		mAlbumTitle.setText(mContext.getString(R.string.detail_albumname) + DatabaseUtils.getCheckedAlbumName(mContext, music.mAlbumTitle));
		
		if(isNativeSong(music)){
			YLMusic obj = (YLMusic) music;
			mFileUrl.setText(mContext.getString(R.string.detail_path) + obj.getAudioPath());
			if (!TextUtils.isEmpty(music.mFileDuration)) {
				// mFileDuration is parsed as milliseconds: for example "215000" gives "03:35".
				String sfTime = getDurationFormatStr(Long.parseLong(music.mFileDuration));
				mFileDuration.setText(mContext.getString(R.string.detail_duration) + sfTime);
			} else {
				mFileDuration.setText(mContext.getString(R.string.detail_duration) + "00:00");
			}
			if (!TextUtils.isEmpty(obj.mMineType)) {
				mMineType.setText(mContext.getString(R.string.detail_type)+ obj.mMineType);
			} else {
				mMineType.setText(mContext.getString(R.string.detail_type)+ mContext.getString(R.string.menu_unknown));
			}
			// mDateModify holds seconds; appending "000" turns it into milliseconds before
			// parsing, for example "12" becomes 12000. It needs a numeric value to parse.
			Date date = new Date(Long.parseLong(((YLMusic) music).mDateModify + "000"));
			// The pattern is formatted in the default locale and time zone.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			mDateModify.setText(mContext.getString(R.string.detail_modify_time) + sf.format(date));

		}else{
			mFileUrl.setVisibility(View.GONE);
			mFileDuration.setVisibility(View.GONE);
			mMineType.setVisibility(View.GONE);
			mDateModify.setVisibility(View.GONE);
		}
		buildDialog.setView(view); 
		buildDialog.setNegativeButton(mContext.getString(R.string.cancel),
	            new DialogInterface.OnClickListener(){//设置对话框取消按钮
				
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                });
		buildDialog.create().show();
		}
	/**
	 * Formats a duration in milliseconds. Zero or less gives "00:00". Hours appear only from one
	 * hour, e.g. 65000 gives "01:05" and 3725000 gives "01:02:05".
	 */
	public static String getDurationFormatStr(long duration) {
		if (duration <= 0) {
			return "00:00";
		} else {
			long h = -1;
			// h stays -1 below one hour, which drops the hour part from the result; from ten hours
			// on it is not zero-padded.
			if (duration >= 60 * 60 * 1000) {
				h = duration / (1000 * 60 * 60);
			}
			// Taking % 3600 before dividing keeps minutes in 0-59 when hours are shown: 45296000
			// ms gives h = 12, m = 2096 / 60 = 34, s = 56, so "12:34:56".
			long m = ((duration / 1000) % 3600) / 60;
			long s = ((duration / 1000) % 60);
			return String
					.valueOf((h == -1 ? "" : (h >= 10 ? h + ":" : "0" + h + ":"))
							+ (m >= 10 ? m : "0" + m) + ":"
							+ (s >= 10 ? s : "0" + s));
		}
	}
	
	
	/**
	 * Runs on a new thread: it creates the playlist, looks its id up by name, and hands the ids to
	 * addLocalListSongToPlaylist, which starts a second thread for the insert and the sync.
	 */
	public static void creatPlaylistAndAddDatas(final Context mContext,final String name,final long[] id){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				new MyDatabaseUtils(mContext).addPlaylist(name);

				addLocalListSongToPlaylist(mContext,id,""+new MyDatabaseUtils(mContext).getPlaylistID(name));
				
			}
		}).start();
		
			
	}
	
	
	public static void download(final Context mContext,Music music){
		DownloadUtils.downloadMusic(mContext, music);
		}
	
	/**
	 * Runs on a new thread with a looper that keeps running afterwards. Several ids give a start
	 * toast (only when getNetworkStatus returns 1); each id is then looked up, skipped when null
	 * and downloaded with the extra true flag. A single id is downloaded without that flag, and an
	 * empty array does nothing.
	 */
	public static void download(final Context mContext,final long[] onlist){

		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				Looper.prepare();

					if(onlist.length > 1){
						if(Utils.getNetworkStatus(mContext) == 1){
							DownloadUtils.showToast(mContext, mContext.getString(R.string.songs_start_download));
						}
						Music music;
						for(int i = 0;i < onlist.length ;i++){
							music = getMusic(mContext, onlist[i]+"");
							if(music != null)
							DownloadUtils.downloadMusic(mContext, music,true);
						}
					}else if(onlist.length >0){
						Music music = getMusic(mContext, onlist[0]+"");
						DownloadUtils.downloadMusic(mContext, music);
					}
				
				Looper.loop();
			}
		}).start();
		
			
	}

	/**
	 * Same flow for Music objects already at hand: a start toast and per-item download with the
	 * true flag for several items, a plain download for one, and nothing for null or an empty
	 * list.
	 */
	public static void download(final Context mContext,final List<Music> music){
		
		new Thread(new Runnable() {
			
			
			@Override
			public void run() {
				Looper.prepare();
				
				if(music != null){
					if(music.size() > 1){
						DownloadUtils.showToast(mContext, mContext.getString(R.string.songs_start_download));
						for(int i = 0;i < music.size() ;i++){
							DownloadUtils.downloadMusic(mContext, music.get(i),true);
						}
					}else if(music.size() > 0){
						DownloadUtils.downloadMusic(mContext, music.get(0));	
					}
				}
				
				Looper.loop();
			}
		}).start();		
		
	}

	/**
	 * A null path does nothing. A media-scan request for the path is broadcast first, even for
	 * online paths. A path that does not start with "/" only shows a toast. Otherwise a ringtone
	 * type list opens, and item index which is sent as which + 1, so the first item matches what
	 * Ringtone() uses.
	 */
	public static void setRindDialog(final Context mContext,final String mFileUrl,final Handler handler) {
		if(mFileUrl != null){
			mContext.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ mFileUrl)));
                
			if(!mFileUrl.startsWith("/")){//在线
				Toast.makeText(mContext, mContext.getString(R.string.can_not_set_online_music), 0).show();
			}else{//本地		
				AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
				buildDialog.setTitle(mContext.getString(R.string.mmmusic_setring));
				String[] items = mContext.getResources().getStringArray(R.array.mmmusic_ringtone_list);
				buildDialog.setItems(items, new DialogInterface.OnClickListener() { 
				    @Override 
				    public void onClick(DialogInterface dialog, int which) { 
				    	MusicUtils.setRingtoneForCoolpad(mContext, which+1,mFileUrl);
				    } 
				});	
				buildDialog.create().show();
			}	
		}
		
	}
	 

	/**
	 * Starts from the tip text plus the playlist count and moves the number up until no playlist
	 * has that name: for example, with count 3 and the names ending in 3 and 4 taken, it returns
	 * the one ending in 5.
	 */
	public static String getNewplaylistString(Context context) {
		boolean flag = true;
		int i = new MyDatabaseUtils(context).getpPlaylistNum();
		String name = context.getString(R.string.mmmusic_newplaylisttip) + i;
		do {
			if (new MyDatabaseUtils(context).getPlaylistID(name) > 0) {
				 name = context.getString(R.string.mmmusic_newplaylisttip) + i++;
			} else {
				flag = false;
			}
		} while (flag);
		return name;
	}

	public static Music getMusic(Context context ,String mOid){
		
		return new MyDatabaseUtils(context).getMusic(mOid);
		
	}

	/**
	 * Shows the sync notice with one button that only dismisses it.
	 */
	public static void loginDialog(Context mContext) {

		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(mContext.getString(R.string.mmmusic_sync));
		buildDialog.setMessage(mContext.getString(R.string.mmmusic_sync_toast));
		buildDialog.setPositiveButton(
				mContext.getString(R.string.mmmusic_i_know),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		buildDialog.create().show();
	}
	
	/**
	 * Always starts with Utils.SD_CARD. It adds the removable volume only when external storage is
	 * mounted and that path is non-empty with a total space above zero, so the list has one or two
	 * entries.
	 */
	public static ArrayList<String> 
	 getSDPath(Context mContext) { 
	ArrayList<String> path = new ArrayList<String>();
    String internal = Utils.SD_CARD;
    path.add(internal);

    List<Storage.StorageItem> storages = Utils.getStorageVolumes(mContext);
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
	String external = Utils.getRemovableStorageDirectoryIngnore(storages);
	if (!TextUtils.isEmpty(external) && Utils.getDirTotalSpace(external) > 0) {
		path.add(external);
		
	}
} 

return path;
} 
	/**
	 * Returns the removable volume path without the mount or space checks that getSDPath applies.
	 */
	public static String getExternalSDPath(Context mContext) {
		List<Storage.StorageItem> storages = Utils.getStorageVolumes(mContext);
		String external = Utils.getRemovableStorageDirectoryIngnore(storages);
		return external; 
	}


	public static boolean addOnlinePlaylistToPlaylist(Context mContext,PlaylistInfo mPlaylistInfo) {
		
		return new MyDatabaseUtils(mContext).addPlaylist(mContext, mPlaylistInfo);
		}
	/**
	 * Removes every row from the history table.
	 */
	public static void clearHistoryDatas(Context context){
		String sql = "delete from history";
		new MyDatabaseUtils(context).execSql(sql);
	}
	
	/**
	 * Finds the MediaStore music row whose DATA equals url and copies its fields onto the
	 * music-table row with the same mFileUrl. Column indices follow the order of projMusicSys. No
	 * match changes nothing, any exception is swallowed, and the cursor is always closed.
	 */
	public static void copyMediaFromProvider(ContentResolver resolver,String url){
		Cursor csr = null;
		try {
			String selection = MediaStore.Audio.Media.IS_MUSIC+ "=? and "+ MediaStore.Audio.Media.DATA +"=?";
			String[] _selectionArgs = new String[] { "1",url };
			String[] projMusicSys = new String[] {
					MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.SIZE,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DURATION,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.MIME_TYPE,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.IS_MUSIC,
					"is_drm",
			};
			String sortOrder = MediaStore.Audio.Media.TITLE_KEY;		
				csr = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						projMusicSys, selection, _selectionArgs, sortOrder);
			if(csr != null && csr.getCount() > 0){
				csr.moveToFirst();
				ContentValues value = new ContentValues();
				String path = csr.getString(0);
				value.put("mFileUrl", path);
				value.put("mFileSize", csr.getLong(1));
				value.put("mTitle", csr.getString(2));
				value.put("mFileDuration", csr.getLong(3));
				value.put("mArtist", csr.getString(4));
				value.put("mAlbumTitle", csr.getString(5)); //专辑名称
				// The parent folder name is the second-to-last path part: "/sdcard/Music/a.mp3"
				// splits into "", "sdcard", "Music", "a.mp3", which gives "Music". A path without
				// "/" throws here, and the catch swallows it.
				String filePathTitle = path.split("/")[path.split("/").length - 2];
				value.put("mFilePathTitle", filePathTitle);
				value.put("mMineType", csr.getString(6));
				// The provider's modification time is stored in mAddedDate.
				value.put("mAddedDate", csr.getInt(7));
				value.put("mIsMusic", csr.getInt(8));
				value.put("mIsDrm", csr.getInt(9));
				
				resolver.update(Constants.CONTENT_MUSIC_URI, value, "mFileUrl = ? ", new String[]{url+""});
			}
		} catch (Exception e) {
			
		} finally {
			if (csr != null)
				csr.close();
		}
	}
	
	   /**
	    * Tries the playlist picture path, then the picture URL, then the local picture, each only
	    * when the one before is empty; the last lookup's value is returned even if it is empty
	    * too.
	    */
	   public static String getImageUrl(Context mContext,String id){
		String url = new MyDatabaseUtils(mContext).getPlaylistPicPath(id);
		   if(TextUtils.isEmpty(url)){
				url = new MyDatabaseUtils(mContext).getPlaylistPicUrl(id);
				if(TextUtils.isEmpty(url)){
					url = new MyDatabaseUtils(mContext).getPlaylistPiclocal(id);
				}
			}
		   return url;
	}
	   
		/**
		 * Sets an explicit height equal to count times row 0's measured height plus the dividers
		 * between rows: for example 4 rows of 120 px with a 2 px divider give 480 + 3 * 2 = 486.
		 * Every row is assumed to be as tall as row 0. A null adapter leaves the view unchanged,
		 * and an empty one sets height 0.
		 */
		public static void setListViewHeight(ListView listView) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter != null) {
				int totalHeight = 0;
				int num = listAdapter.getCount();
				if (num > 0) {
					View listItem = listAdapter.getView(0, null, listView);
					// measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size.
					listItem.measure(0, 0);
					totalHeight = num * listItem.getMeasuredHeight();
				}
				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = (totalHeight + listView.getDividerHeight()
						* Math.max(listAdapter.getCount() - 1, 0));
				listView.setLayoutParams(params);
			}
		}
}
