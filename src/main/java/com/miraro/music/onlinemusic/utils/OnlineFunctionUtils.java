/*
 * Static helpers for the online music screens. Chart type codes map to display names through a
 * shared map that fills on the first lookup. Songs reach user playlists through a chain of dialogs
 * that share the static addtoDialog field, and each new dialog replaces the one stored before it.
 * Other methods convert dp and px, save bitmaps or text to external or app-private storage, and
 * check the network. isOnlineActionAvailable combines those network checks with a carrier check
 * and a stored setting.
 */
package com.miraro.music.onlinemusic.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.R;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.mymusic.adapter.PlaylistAdapter;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class OnlineFunctionUtils {
	/**
	 * Maps a chart type code to its display name; shared by all callers and empty until
	 * initialTypes runs, so lookups should go through getTypeName.
	 */
	public static HashMap<String, String> mTopList = new HashMap<String, String>();
	static AlertDialog addtoDialog;
	/**
	 * Resolved once when the class is initialized, like PATH_SAVE_IMAGE, which is built from it.
	 */
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * Writes the same twelve keys on every call, so calling it again overwrites names in place
	 * rather than adding entries; two of the names are fixed text rather than resources.
	 */
	public static void initialTypes(Context mContext) {
		mTopList.put("1", mContext.getString(R.string.online_new_songs));
		mTopList.put("2", mContext.getString(R.string.online_hot_songs));
		mTopList.put("18", "HITO中文榜");
		mTopList.put("8", mContext.getString(R.string.online_billboard_songs));
		mTopList.put("14", mContext.getString(R.string.online_film_songs));
		mTopList.put("6", mContext.getString(R.string.online_ktv_songs));
		mTopList.put("11", mContext.getString(R.string.online_rock_songs));
		mTopList.put("16",
				mContext.getString(R.string.online_fast_chinese_songs));
		mTopList.put("17",
				mContext.getString(R.string.online_fast_westen_songs));
		mTopList.put("12", mContext.getString(R.string.online_jazz_songs));
		mTopList.put("7", "叱咤歌曲榜");
		mTopList.put("13", mContext.getString(R.string.online_balladry_songs));
	}

	/**
	 * Fills the map only when it is empty, then looks the code up; for example "2" gives the
	 * hot-songs string, while a code with no entry, such as "3", gives null.
	 */
	public static String getTypeName(String type, Context mContext) {
		if (mTopList.size() == 0)
			initialTypes(mContext);
		String d = mTopList.get(type);
		return d;
	}

	/**
	 * Returns {width, height} of the default display in pixels, read through the older Display
	 * getters.
	 */
	public static int[] getWindowSize(Context mContext) {
		int[] window = new int[2];

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		window[0] = display.getWidth();
		window[1] = display.getHeight();

		return window;
	}

	/**
	 * Multiplies by the screen density and adds 0.5 before the int cast, which rounds non-negative
	 * results; for example 7dp at density 1.5 gives 10.5 + 0.5 = 11px.
	 */
	public static int dip2px(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Divides by density instead, with the same rounding; for example 11px at density 1.5 gives
	 * 7.33 + 0.5, which truncates to 7dp.
	 */
	public static int px2dp(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Returns at once on a null or empty array; otherwise a background thread adds each id in
	 * array order. The method returns before the adds finish and gives no completion signal.
	 */
	public static void addOnlineListToPlayList(final Context mContext,
			final String oIds[], final String playListId) {
		if(oIds==null||oIds.length==0){
			return;
		}
		new Thread() {
			@Override
			public void run() {
				for (int i = 0; i < oIds.length; i++) {
					Log.d("ly_debug_online_add_menu",
							"OnlineFunctionUtils addOnlineListToPlayList music "
									+ oIds[i]);
					LocalUtil.addSongToPlaylist(mContext, null, oIds[i],
							playListId);
				}

			}
		}.start();
	}

	/**
	 * 将搜索或在线的music名添加到 自建列表中
	 * 行为：调起添加 自建列表的菜单
	 *该方法是给搜索功能添加列表用的
	 * @param mContext
	 * @param musicList
	 */
	public static void addOnlineSongstoPlaylistDialogBD(
			final Context mContext, final List<Music> musicList) {
		// Only the first song is logged; the whole list is passed on.
		if(musicList==null||musicList.size()==0)
			return;
		
		Music music = musicList.get(0);
		Log.d("ly_debug_online_add_menu",
				"OnlineFunctionUtils addOnlineSongstoPlaylistDialogBD music <--"
						+ music.mId + " -- "+ music.mTitle);
		// A null handler means nothing is notified after the songs are added.
		addtoOnlineSongPlaylistDialog(mContext, musicList, null);
	}
	
	/**
	 * Reads the playlists once, when the dialog is built, so row positions index straight into
	 * mPlaylistInfos. A tap adds the whole list to that playlist in one batch, sends message 0 to
	 * the handler if one is given, shows a toast and dismisses. The positive button opens the
	 * new-playlist dialog with the same list and handler.
	 */
	public static void addtoOnlineSongPlaylistDialog(final Context mContext,
			final List<Music> musicList, final Handler handler) {

		final List<PlaylistInfo> mPlaylistInfos = new MyDatabaseUtils(
				mContext).getPlaylistInfos();

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.mmmusic_dialog_plalist_listview, null);
		ListView mExpandableListView = (ListView) view
				.findViewById(R.id.local_playlist);

		mExpandableListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {

						// 批量添加
						DatabaseUtils.addToPlaylistBatch(mContext, musicList,
								Long.parseLong(mPlaylistInfos.get(position)
										.getId()));
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
						Toast.makeText(
								mContext,
								mContext.getString(R.string.toast_add_play_list_success)
										+ "", Toast.LENGTH_LONG).show();
						// Dismisses whatever dialog addtoDialog holds at tap time, which is the
						// one most recently created here or in creatNewPlaylistDialog.
						addtoDialog.dismiss();
					}

				});
		PlaylistAdapter mAdapter = new PlaylistAdapter(mContext,
				R.layout.mmmusic_dialog_playlist_item, mPlaylistInfos);

		mExpandableListView.setAdapter(mAdapter);

		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setPositiveButton(mContext.getString(R.string.mmmusic_newplaylist),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						creatNewPlaylistDialog(mContext, musicList, handler);
					}
				});
		buildDialog.setTitle(R.string.mmmusic_local_addtoplaylist);
		buildDialog.setView(view);
		// Stored in the static field so that the row listener above can dismiss it.
		addtoDialog = buildDialog.create();
		addtoDialog.show();

	}

	/**
	 * The hint holds a suggested default name. While typing, the confirm button is disabled when
	 * the name already exists. On confirm, empty text falls back to the hint. A name that already
	 * exists only shows a toast and keeps the dialog open. Otherwise the playlist is created, its
	 * id is looked up by name, the songs are added in one batch, and the dialog is dismissed
	 * before the handler gets message 0.
	 */
	public static void creatNewPlaylistDialog(final Context mContext,
			final List<Music> musicList, final Handler handler) {

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.mmmusic_dialog_rename, null);

		final EditText editDialog = (EditText) view
				.findViewById(R.id.rename_edit);
		String name = LocalUtil.getNewplaylistString(mContext);
				
		editDialog.setHint(name);
		editDialog.setFocusable(true);

		final Button rename_cancel = (Button) view
				.findViewById(R.id.rename_cancel);
		final Button rename_sure = (Button) view.findViewById(R.id.rename_sure);
		editDialog.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String text = editDialog.getText().toString();
				// Blank text skips the lookup, so the button keeps whatever state the last
				// non-blank text gave it.
				if (text.trim().length() != 0) {
					MyDatabaseUtils mDatabaseUtils = new MyDatabaseUtils(
							mContext);
					long id = mDatabaseUtils
							.getPlaylistID(editDialog.getText().toString());
					// An id above zero means the name is taken; the button is then greyed with an
					// opaque ARGB colour and turned back to near-black when the name is free.
					if (id > 0) {
						rename_sure.setEnabled(false);
						rename_sure.setTextColor(0xffB4B4B4);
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
		rename_sure.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String text = editDialog.getText().toString();

				if (text.isEmpty())
					text = editDialog.getHint().toString();
				MyDatabaseUtils mDatabaseUtils = new MyDatabaseUtils(mContext);
				long id = mDatabaseUtils.getPlaylistID(text);
				// Checked again on click because the hint fallback never went through the text
				// watcher.
				if (id > 0) {
					Toast.makeText(
							mContext,
							text + mContext.getString(R.string.mmmusic_playlist_isexit),
							Toast.LENGTH_LONG).show();
				} else {
					// The new playlist's id is read back by name before the batch insert uses it.
					new MyDatabaseUtils(mContext).addPlaylist(text);
					DatabaseUtils.addToPlaylistBatch(mContext, musicList,
							new MyDatabaseUtils(mContext)
									.getPlaylistID(text));
					Toast.makeText(
							mContext,
							mContext.getString(R.string.toast_add_play_list_success)
									+ "", Toast.LENGTH_LONG).show();
					addtoDialog.dismiss();
					
					if (handler != null) {

						handler.sendEmptyMessage(0);
					}
				}
			}
		});
		rename_cancel
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						addtoDialog.dismiss();
					}
				});
		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(mContext
				.getString(R.string.mmmusic_newplaylist));
		buildDialog.setView(view);
		// Replaces the static dialog reference, so the cancel and confirm buttons above dismiss
		// this dialog.
		addtoDialog = buildDialog.create();
		addtoDialog.show();

	}

	// 将online music 添加到歌曲列表
	public static void addOnlineSongstoPlaylistDialog(final Context mContext,
			final List<Music> musicList, final Handler handler) {
		// A simpler picker: playlists are listed and resolved by name, so items[which] must be a
		// name that getPlaylistID finds. No toast or handler message follows the add.
		AlertDialog.Builder buildDialog = new AlertDialog.Builder(mContext);
		buildDialog.setTitle(R.string.mmmusic_local_addtoplaylist);

		final String[] items = new MyDatabaseUtils(mContext)
				.queryAllPlaylist();

		buildDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DatabaseUtils.addToPlaylistBatch(mContext, musicList,
						new MyDatabaseUtils(mContext).getPlaylistID(items[which]));
			}
		});
		buildDialog.create().show();
	}

	/**
	 * For an id of -1 it returns an empty string. Otherwise it returns the fixed share link with
	 * the id inserted after the last path slash and a leading space, for example 123 gives "
	 * …/share/123?share=1…".
	 */
	public static String getOnlineMusicSharedUrl(long mId) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("");
		if (mId != -1)
			stringBuilder.append(" http://music.baidu.com/share/").append(mId)
					.append("?share=1&fr=app_android&from=message&isappinstalled=0");
		return stringBuilder.toString();
	}

	/**
	 * Hands the whole job to LocalUtil.
	 */
	public static void doShareBD(Context mContext, Music music) {
		LocalUtil.doShare(mContext, music);
	}

	public static void doDetailBD(final Context mContext, final Music music) {
		LocalUtil.detailDialog(mContext, music);
	}

	public final static String PATH_SAVE_IMAGE = SD_CARD
			+ "/Coolpad/music/musicimages";

	/**
	 * A null or empty name returns false at once. Otherwise the image is written as JPEG to
	 * fileName + ".jpg" under PATH_SAVE_IMAGE, replacing any file with that name, and the method
	 * returns saveSuccess.
	 */
	public static boolean saveBitmap(String fileName, Bitmap bmp) {
		Log.d("ly_debug_download_image", "OnlineFunctionUtils saveBitmap()");
		if (fileName == null || "".equals(fileName)) {
			return false;
		}
		boolean saveSuccess = true;
		// The folder is created with any missing parents; the write is attempted whatever mkdirs
		// returns.
		File folderFile = new File(PATH_SAVE_IMAGE);
		if (!folderFile.exists()) {
			saveSuccess = folderFile.mkdirs();
		}
		String path = PATH_SAVE_IMAGE + "/" + fileName + ".jpg";
		Log.d("ly_debug_download_image", path);
		File f = new File(path);

		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(f);
			// Quality 90 on the 0–100 JPEG scale.
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
			fout.flush();
			fout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			saveSuccess = false;
		} catch (IOException e) {
			e.printStackTrace();
			saveSuccess = false;
		} finally {
			// Also closes the stream when an exception skipped the close in the try block.
			Utils.closeSilently(fout);
		}
		Log.d("ly_debug_download_image", "OnlineFunctionUtils saveBitmap()"
				+ saveSuccess);
		return saveSuccess;
	}

	public static void saveTextIntoAssert(Context context, String[] info,
			String fileName) {
		// Each string's bytes are written back to back with no separator, using the platform
		// default charset, into the app's own files (assets are read-only). Errors are only printed.
		if(info==null||info.length==0){
			return;
		}
		Log.d("ly_debug_save_asset", " Insert file : " + fileName);
		FileOutputStream fout = null;
		try {
			// MODE_PRIVATE replaces any existing file of this name instead of appending to it.
			fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			for (int i = 0; i < info.length; i++) {
				String str = info[i];
					Log.d("ly_debug_save_asset",
							"OnlineFunctionUtils : " + str);
						byte[] rawByte = str.getBytes();
						fout.write(rawByte);
			}
			fout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.closeSilently(fout);
		}
	}

	/**
	 * 将图片存进assert中
	 * 
	 * @param context
	 * @param fileName
	 * @param bmp
	 */
	public static void saveImgIntoAsset(Context context, String fileName,
			Bitmap bmp) {
		// The name gets ".jpg" appended, in the app's own files (assets are read-only). A null or
		// empty name, or a null bitmap, does nothing; errors are only printed.
		if (fileName == null || "".equals(fileName) || bmp == null) {
			return;
		}
		try {
			// Replaces any existing file of that name; the inner finally closes the stream even if
			// compress throws.
			FileOutputStream fout = context.openFileOutput(fileName + ".jpg", Context.MODE_PRIVATE);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				fout.flush();
			} finally {
				fout.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no active network; otherwise it is true only when the active
	 * network's type is Wi-Fi. Its connection state is not checked here.
	 */
	public static boolean isWifi(Context mContext) {
		Log.d("ly_debug_online_action", "OnlineFunctionUtils isWifi() begin .");
		boolean res = false;
		ConnectivityManager connectManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectManager.getActiveNetworkInfo();
		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.d("ly_debug_online_action",
						"OnlineFunctionUtils isWifi() result : true . " +netInfo.getTypeName() );
				res = true;
			} else {
				Log.d("ly_debug_online_action",
						"OnlineFunctionUtils isWifi() result : false >> not wifi :"+netInfo.getTypeName());
				res = false;
			}
		}
		return res;
	}

	/**
	 * 是否连接到网络
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isConnectedToInternet(Context context) {
		// Starts from true and turns false when there is no active network or its state is
		// anything but CONNECTED, for example CONNECTING.
		boolean isAccessInternet = true;
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cManager.getActiveNetworkInfo();

		if (networkInfo != null) {
			Log.d("ly_debug_online_action",
					"OnlineFunctionUtils isConnectedToInternet netInfo not null");
			if (networkInfo.getState() != NetworkInfo.State.CONNECTED) {
				isAccessInternet = false;
				Log.d("ly_debug_online_action",
						"OnlineFunctionUtils isConnectedToInternet not connected .");
			}
		} else {
			isAccessInternet = false;
		}

		Log.d("ly_debug_online_action",
				"OnlineFunctionUtils isConnectedToInternet end : isAccessInternet "
						+ isAccessInternet);
		return isAccessInternet;
	}

	/**
	 * Checks run in order and the first failure decides the result: the carrier check, then
	 * connectivity, then setting 4 (default false), which when set also requires Wi-Fi. A toast
	 * appears only when the result is false and showToast is true.
	 */
	public static boolean isOnlineActionAvailable(Context context,
			boolean showToast) {
		boolean mRes = true;
		Log.d("ly_debug_online_action",
				"OnlineFunctionUtils isOnlineActionAvailable() begin :");
		if (MusicUtils.isChinaMobile(context)) {
			mRes = false;
			Log.d("ly_debug_online_action",
					"OnlineFunctionUtils isOnlineActionAvailable() now is china mobile project .");
		} else if (!isConnectedToInternet(context)) {
			mRes = false;
			Log.d("ly_debug_online_action",
					"OnlineFunctionUtils isOnlineActionAvailable() now the phone is not connected to the internet.");
		} else if (DatabaseUtils.getBooleanSetting(context, 4, false)) {
			Log.d("ly_debug_online_action",
					"OnlineFunctionUtils isOnlineActionAvailable() user has set the only wifi connect to internet mode.");
			if (!isWifi(context)) {
				mRes = false;
				Log.d("ly_debug_online_action",
						"OnlineFunctionUtils isOnlineActionAvailable() now the phone is not the wifi mode to internet.");
			}
		}

		if (!mRes && showToast) {
			showToast(context, R.string.broken_net);
		}
		return mRes;
	}

	/**
	 * Prints the specified notice to the UI.
	 * 
	 * @param context
	 *            The context of which the toast is produced
	 * @param message
	 *            The string resource id of the text to be displayed
	 */
	private static void showToast(Context context, int message) {
		// The message is a string resource id and is shown for the short duration.
		Toast toast = Toast.makeText(context, context.getString(message),
				Toast.LENGTH_SHORT);
		toast.show();
	}
}
