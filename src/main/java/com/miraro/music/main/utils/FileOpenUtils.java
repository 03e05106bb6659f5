/*
 * Plays an audio file handed to the activity through its Intent data. prepareToPlayFile imports
 * the path into the music database on a background thread when it is missing, raising isInParsing
 * while it runs. Once the playback service is connected, checkPlay schedules tryToPlayFile through
 * the handler after 300 ms. tryToPlayFile looks up the file's id, plays it and replaces the
 * activity's intent, polling every 300 ms while the import runs and reporting MSG_FILE_ERROR
 * otherwise. The singleton keeps the first activity passed to getInstance until onDestroy clears
 * it.
 */
package com.miraro.music.main.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.utils.PlaybackUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.CoolLog;
import com.miraro.music.utils.LogHelper;
import com.miraro.music.utils.MusicUtils;

import java.io.File;

public class FileOpenUtils {
    private static final String TAG = LogHelper.__FILE__();
    private static FileOpenUtils instance = null;

    private Activity mActivity;
    public static final int MSG_PREPARE_PLAY = 256;
    public static final int MSG_FILE_ERROR = 257;
    /**
     * Written by the import thread and read on the handler thread, hence volatile; true only while
     * an import runs.
     */
    private static volatile boolean isInParsing = false;

    /**
     * The no-argument Handler binds to the looper of the thread that creates this object, and
     * creating it on a thread without one throws.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_PREPARE_PLAY: {
                // Dropping any other queued MSG_PREPARE_PLAY merges duplicate requests into this
                // single attempt.
                if (hasMessages(MSG_PREPARE_PLAY)) {
                    removeMessages(MSG_PREPARE_PLAY);
                }
                tryToPlayFile();
                break;
            }
            case MSG_FILE_ERROR:
                PlaybackUtils.showTextToast(mActivity, mActivity.getString(R.string.try_play_file_error));
                break;
            default:
                break;
            }
        }
    };

    private FileOpenUtils() {
    }

    private FileOpenUtils(Activity activity) {
        mActivity = activity;
        CoolLog.d(TAG, "new MainUtils");
    }

    public static FileOpenUtils getInstance(Activity activity) {
        if (instance != null) {
            return instance;
        }

        synchronized (FileOpenUtils.class) {
            if (instance == null) {
                instance = new FileOpenUtils(activity);
            }
        }

        return instance;
    }

    public void onDestroy() {
        instance = null;
    }

    /**
     * 服务已连接且 Intent 带有文件时, 延迟尝试播放该文件.
     */
    public void checkPlay() {
        if (MusicUtils.sService != null) {
            Intent intent = mActivity.getIntent();
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null && uri.toString().length() > 0) {
                    CoolLog.d(TAG, "has file to play :" + uri);
                    // Removing the pending message first means repeated calls within 300 ms
                    // restart the delay instead of queuing several attempts.
                    if (mHandler.hasMessages(MSG_PREPARE_PLAY)) {
                        mHandler.removeMessages(MSG_PREPARE_PLAY);
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_PREPARE_PLAY, 300);
                }
            }
        }
    }

    public void prepareToPlayFile() {
        // Reset even when no import starts, so a failed lookup in tryToPlayFile reports an error
        // instead of retrying.
        isInParsing = false;
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && uri.toString().length() > 0) {
                String uriString = uri.getScheme();
                String path = "file".equals(uriString) ? uri.getPath() : uri.toString();
                CoolLog.d(TAG, "has file passe in :" + path);
                if (!DatabaseUtils.isFileExistDB(mActivity.getContentResolver(), path)) {
                    final String fullPath = path;
                    // 在后台线程中把文件写入数据库
                    Thread thread = new Thread() {
                        public synchronized void run() {
                            isInParsing = true;

                            // The media-based save is tried first; the direct save runs only when
                            // it returns false, and its duration is logged.
                            if (!DatabaseUtils.saveFileToDBFromMedia(mActivity.getContentResolver(), fullPath)) {
                                long start = System.currentTimeMillis();
                                DatabaseUtils.saveFileToDB(mActivity.getContentResolver(), fullPath);
                                CoolLog.d(TAG, "save file used time:" + (System.currentTimeMillis() - start));
                            }

                            isInParsing = false;
                        }
                    };

                    thread.start();
                }
            }
        }
    }

    /**
     * Returns the path taken from the intent, or null without data; the result does not tell
     * whether playback started.
     */
    public String tryToPlayFile() {
        Intent intent = mActivity.getIntent();
        String path = null;
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null && uri.toString().length() > 0) {
                String uriString = uri.getScheme();
                path = "file".equals(uriString) ? uri.getPath() : uri.toString();

                CoolLog.d(TAG, "has file passe in :" + path + " service:" + MusicUtils.sService);
                // file URIs must exist on disk, other schemes pass unchecked, and nothing happens
                // without a connected service.
                if (!TextUtils.isEmpty(path) && (!"file".equals(uriString) || new File(path).exists())
                        && MusicUtils.sService != null) {
                    try {
                        long[] list = null;
                        long id = DatabaseUtils.path2MusicID(mActivity, path);
                        if (id != -1) {
                            list = new long[] { id };
                            PlayUtils.playAll(mActivity, list, 0);
                            // An empty intent keeps later checkPlay or tryToPlayFile calls from
                            // playing the same file again.
                            mActivity.setIntent(new Intent());
                        } else {
                            CoolLog.d(TAG, path + " not exists in db isInParsing:" + isInParsing);
                            // 仍在解析时稍后重试, 否则提示无法播放
                            if (isInParsing) {
                                // While the import thread is still working, retry in 300 ms.
                                mHandler.sendEmptyMessageDelayed(MSG_PREPARE_PLAY, 300);
                            } else {
                                mActivity.setIntent(new Intent());

                                // Looked up again because the import may have finished since the
                                // first lookup; only a second miss shows the error and pauses
                                // playback.
                                if (DatabaseUtils.path2MusicID(mActivity, path) == -1) {
                                    mHandler.sendEmptyMessage(MSG_FILE_ERROR);
                                    PlayUtils.pause();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any failure during lookup or playback is logged and shown as the same
                        // error toast.
                        Log.e(TAG, "play file failed: " + path, e);
                        mHandler.sendEmptyMessage(MSG_FILE_ERROR);
                    }

                }
            }
        }

        return path;
    }
}
