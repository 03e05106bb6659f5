/*
 * Finds lyric files for a track, first on disk and then through an online query. Local lookup
 * tries a name built from title and artist inside the lyric save folder, then a .lrc file beside a
 * local song file. Online lookup passes title, artist and the save folder to
 * QueryLogic.getLyricFile, using the Context held by the single shared instance. Every lookup
 * returns an absolute path only when the file exists, and null otherwise.
 */
package com.miraro.music.discovery.lyric;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.music.model.Music;
import com.miraro.music.common.YLMusic;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.Utils;

import java.io.File;

public class LyricUtils {
	private final String TAG = LogHelper.__FILE__();
	/**
	 * Kept from the first getInstance call and used only by the online lookups.
	 */
	private Context mContext;
	private static LyricUtils instance;

	private LyricUtils() {
	}

	private LyricUtils(Context context) {
		mContext = context;
		CoolLog.d(TAG, "new LyricUtils");
	}

	// 单例模式，只允许存在一个实例
	public static LyricUtils getInstance(Context context) {

		// Double-checked creation: later calls return the first instance and ignore their context
		// argument.
		if (instance != null) {
		} else {
			synchronized (LyricUtils.class) {
				if (instance == null) {
					instance = new LyricUtils(context);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取保存歌词文件夹的路径，不存在则创建
	 */
	public static String getLyricSavedFolder() {
		// Returns the folder path even if mkdirs fails.
		String folder = Utils.PATH_SAVE_LYRIC;
		File file = new File(folder);
		if (!file.exists()) {
			file.mkdirs();
		}
		return folder;
	}

	/**
	 * 按命名规则（歌名-歌手.lrc，无歌手时为歌名.lrc）拼出歌词文件路径
	 */
	private String getLyricFileName(String trackName, String artistName) {
		// For example "Song" and "Singer" give PATH_SAVE_LYRIC + "/Song-Singer.lrc"; the folder is
		// not created here.
		String lyricFile;
			if (TextUtils.isEmpty(artistName)) {
				lyricFile = Utils.PATH_SAVE_LYRIC + "/" + trackName
						+ ".lrc";
			} else {
				lyricFile = Utils.PATH_SAVE_LYRIC + "/" + trackName
						+ "-" + artistName + ".lrc";
			}
		return lyricFile;
	}

	/**
	 * Tries the save-folder name first and falls back to the song's own folder only for native
	 * songs, whose file path comes from YLMusic.
	 */
	public String getLocalLyricPath(Music music) {
		String resultPath = null;
		if (music != null) {
			CoolLog.i(TAG, "getLocalLyricPath");
			String path = getLyricFileName(music.mTitle,music.mArtist);
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				resultPath = file.getAbsolutePath();
			} else {
				// 再判断本地音乐同目录下的同名lrc文件是否存在
				if (PlaybackUtils.isNativeSong(music)) {
					String songPath = ((YLMusic) music).mFileUrl;
					// Replaces the last extension: "/music/a.mp3" becomes "/music/a.lrc", and a
					// path with no dot just gets ".lrc" appended.
					int dot = songPath.lastIndexOf(".");
					String lrcPath = (dot >= 0 ? songPath.substring(0, dot) : songPath)
							+ ".lrc";
					file = new File(lrcPath);
					if (file.exists()) {
						resultPath = file.getAbsolutePath();
					}
				}
			}
			}
		}
		return resultPath;
	}
	/**
	 * 获取当前播放音乐对应的歌词文件的绝对路径
	 * 先查看是否有符合命名规则的歌词（歌名-歌手.lrc）
	 * 如果没有，返回null
	 */
	public String getLocalLyricPath(String mTrackName, String mArtistName, String songPath) {
		String resultPath = null;
		CoolLog.i(TAG, "getLocalLyricPath");
		// Unlike the Music overload, when both title and artist are present the song-path fallback
		// is never tried, even if the named file is missing.
		if (!TextUtils.isEmpty(mTrackName)
				&&!TextUtils.isEmpty(mArtistName)) {
			String path = getLyricFileName(mTrackName,mArtistName);
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					resultPath = file.getAbsolutePath();
				}
			}
		}else if(!TextUtils.isEmpty(songPath)){
			// Paths carrying the ONLINE: prefix have no local folder to search.
			if(!songPath.startsWith("ONLINE:")){
				int dot = songPath.lastIndexOf(".");
				String lrcPath = (dot >= 0 ? songPath.substring(0, dot) : songPath)
						+ ".lrc";
				File file = new File(lrcPath);
				if (file.exists()) {
					resultPath = file.getAbsolutePath();
				}
			}
		}
		else {
			CoolLog.e(TAG,"getLocalLyricPath paramer is all null");
		}
		return resultPath;
	}
	public String getOnlineLyricPath(Music music) {
		String resultPath = null;
		// Null music gives null without any query.
		if (music != null) {
			CoolLog.i(TAG, "getOnlineLyricPath");
				String path = QueryLogic.getLyricFile(mContext,
						music.mTitle, music.mArtist, getLyricSavedFolder());
				if (!TextUtils.isEmpty(path)) {
					File file = new File(path);
					if (file.exists()) {
						resultPath = file.getAbsolutePath();
					}
				}
		}
		return resultPath;
	}
	/**
	 * 从网络获取歌词文件，返回其绝对路径
	 * 如果获取失败，返回null
	 */
	public String getOnlineLyricPath(String mTrackName, String mArtistName) {
		String resultPath = null;
		// Both title and artist are required; otherwise no query is made and an error is logged.
		if (!TextUtils.isEmpty(mTrackName)
				&&!TextUtils.isEmpty(mArtistName)){
			CoolLog.i(TAG, "getOnlineLyricPath");
			String path = QueryLogic.getLyricFile(mContext,
					mTrackName, mArtistName, getLyricSavedFolder());
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					resultPath = file.getAbsolutePath();
				}
			}
		}
		else {
			CoolLog.e(TAG, "getOnlineLyricPath mTrackName:"+mTrackName+",mArtistName:"+mArtistName);
		}
		return resultPath;
	}
}
