/*
 * Background thread that finds audio files on each storage root from LocalUtil.getSDPath and
 * collects rows for the app's music table. Directories are walked recursively; for a file not
 * already known to the app it takes its data from the system external MediaStore row when one
 * exists, or decodes the file itself otherwise. Progress goes to the handler as MSG_SCAN_UPDATE
 * with the path; at the end an uninterrupted run batch-inserts the rows into
 * Constants.CONTENT_MUSIC_URI and posts MSG_SCAN_FINISH. A cancel through onDestroy or
 * interrupt(true) stops the walk and discards every collected row.
 */
package com.miraro.music.mymusic.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScanner extends Thread {
	private static final String TAG = LogHelper.__FILE__();
	/**
	 * Volatile so a cancel set from another thread is seen by the scanning loop.
	 */
	private volatile boolean mIsInterrupted = false;
	/**
	 * Album id to album art, loaded once per run in init and passed to getMediaDataFromExternal.
	 */
	private HashMap<String, String> mAlbumId2AlbumArt;
	/**
	 * Passed to both the external check and the decoder; must be set before start to affect the
	 * run.
	 */
	private boolean mFilter = false;
	private Handler mHandler;
	private Context mContext;

	private MediaMetadataRetriever mmr;

	/**
	 * Rows waiting for the batch insert at the end of run; written only if the run was not
	 * cancelled.
	 */
	private List<ContentValues> mInsertMediaValues = new ArrayList<ContentValues>();
	/**
	 * Example: a file already in the app's table adds 1 to mScannedCount only, a new valid file
	 * adds 1 to both mScannedCount and mNewCount, a too-small file adds 1 to mSmallAudioCount
	 * only.
	 */
	public int mNewCount;
	public int mScannedCount;
	public int mSmallAudioCount;

	public static final int MSG_SCAN_UPDATE = 0x1001;
	public static final int MSG_SCAN_FINISH = 0x1002;

	public FileScanner(Context context, Handler handler){
		mHandler = handler;
		mContext = context;
	}

	public void setFilter(boolean filter) {
		mFilter = filter;
	}

	/**
	 * Besides cancelling, drops progress messages still queued so the handler stops getting paths
	 * from this scan.
	 */
	public void onDestroy() {
		mIsInterrupted = true;
		if (mHandler.hasMessages(MSG_SCAN_UPDATE)) {
			mHandler.removeMessages(MSG_SCAN_UPDATE);
		}
	}
	
	public int getNewCount() {
		return mNewCount;
	}
	
	public int getScannedCount() {
		return mScannedCount;
	}

	public int getSmallCount() {
		return mSmallAudioCount;
	}

	/**
	 * Only sets the cancel flag; unlike Thread.interrupt() it does not wake the thread, and false
	 * clears a pending cancel.
	 */
	public void interrupt(boolean interrupt) {
		mIsInterrupted = interrupt;
	}

	private void notifyScanChanged(String file) {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SCAN_UPDATE;
		msg.obj = file;
		mHandler.sendMessage(msg);
	}
	
	private void notifyScanComplete() {
		Message msg = mHandler.obtainMessage();
		msg.what = MSG_SCAN_FINISH;
		mHandler.sendMessage(msg);
	}

	public void scan(File scanFile) {
		// Checked on each call, so a cancel ends recursion at the next directory or file.
		if (mIsInterrupted || scanFile == null || !scanFile.exists())  {
			return;
		}

		if (scanFile.isFile()) {
			doScanSingleFile(scanFile);
		} else {
			final File[] files = scanFile.listFiles();
			if (files != null && files.length > 0) {
				for (int i=0; i < files.length; i++) {
					// The filter is applied to every entry, directories included, so only entries
					// it accepts are reported or descended into.
					if(!FileScannerUtils.mAudioFileFilter.accept(files[i])) {
						continue;
					}
					notifyScanChanged(files[i].getAbsolutePath());
					if (mIsInterrupted) {
						return;
					}
					if (files[i] == null) continue;
					if (files[i].isDirectory()) {
						// Recursion depth follows directory depth.
						scan(files[i]);
					} else if (files[i].isFile()) {
						doScanSingleFile(files[i]);
					}
				}
			}
		}
	}

	private void doScanSingleFile(File scanFile) {
		if (FileScannerUtils.checkFile(scanFile)) {
			notifyScanChanged(scanFile.getAbsolutePath());

			// A path already in the app's table is counted as scanned and nothing more.
			if (FileScannerUtils.existMedia(mContext, scanFile.getAbsolutePath())) {
				mScannedCount ++;
			} else if (!mIsInterrupted){
				Cursor c = FileScannerUtils.existExternal(mContext, scanFile.getAbsolutePath());
				if (c != null) {
					// 1: file too small, 3: valid music to import
					int retType = FileScannerUtils.isValidMusicInExternal(c, mFilter);
					// Return values other than 1 and 3 leave the file uncounted.
					if (retType == 1) {
						mSmallAudioCount++;
					} else if (retType == 3) {
						// Selects the external row for exactly this path, and only if it is
						// flagged as music.
						String where = MediaStore.Audio.Media.IS_MUSIC + "=?"
								+ " and " + MediaStore.Audio.Media.DATA + "=?";
						String[] selectionArgs = new String[] {"1", scanFile.getAbsolutePath()};
						ContentValues value = FileScannerUtils.getMediaDataFromExternal(mContext.getContentResolver(), where, selectionArgs, mAlbumId2AlbumArt);
						// A null result adds nothing and counts nothing.
						if (value != null) {
							mInsertMediaValues.add(value);
							mScannedCount++;
							mNewCount++;
						}
					}
				} else {
					 // The file has no external row, so it is decoded directly; marker keys in the
					 // result flag a too-small file or one the filter rejected.
					 ContentValues values = FileScannerUtils.decodeAudioFile(mContext.getContentResolver(), scanFile.getAbsolutePath(), mFilter, mmr);
					if (values != null) {
						if (values.containsKey("invalid_type_small")) {
							mSmallAudioCount ++;
						} else if (!values.containsKey("invalid_type_filter")) {
							mInsertMediaValues.add(values);
							mScannedCount ++;
							mNewCount ++;
						}
					} 
				}
			}
		}
	}

	/**
	 * Counters reset at the start of each run; a cancel requested before or during it is kept.
	 */
	private void init() {
		mNewCount = 0;
		mSmallAudioCount = 0;
		mScannedCount = 0;
		mmr = new MediaMetadataRetriever();
		// Album art is read once here rather than per file.
		mAlbumId2AlbumArt = DatabaseUtils.getAlbumArtForAlbum(mContext.getContentResolver());
	}
	@Override
	public void run() {
		init();
		FileScannerUtils.checkMediaDatabase(mContext);
		ArrayList<String> mDirList = LocalUtil.getSDPath(mContext);
		// Roots are scanned in list order; a cancel makes each remaining scan call return at once.
		for (int i=0; i<mDirList.size(); i++) {
			CoolLog.d(TAG, "start to run dir:"+mDirList.get(i));
			scan(new File(mDirList.get(i)));
		}
		
		// The retriever is released once after all roots, then cleared so it is not reused.
		if (mmr != null) {
			try {
				mmr.release();
			} catch (java.io.IOException e) {
				e.printStackTrace();
			}
			mmr = null;
		}
		
		// A cancelled run writes nothing and posts no finish message; in both branches the
		// collected rows are dropped afterwards.
		if (!mIsInterrupted) {
			DatabaseUtils.InsertMediaBatch(mContext.getContentResolver(), Constants.CONTENT_MUSIC_URI, mInsertMediaValues, null, null);
			mInsertMediaValues.clear();
			CoolLog.d(TAG, "scan finished mNewCount:"+mNewCount+" total:"+mScannedCount+", small:"+mSmallAudioCount);
			notifyScanComplete();
		} else {
			CoolLog.d(TAG, "scan canceled mNewCount:"+mNewCount+" total:"+mScannedCount+", small:"+mSmallAudioCount);
			mInsertMediaValues.clear();
		}
	}
}
