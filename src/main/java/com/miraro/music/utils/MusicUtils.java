package com.miraro.music.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.music.model.Music;
import com.miraro.music.IMediaPlaybackService;
import com.miraro.music.R;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.Constants;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.service.MediaPlaybackService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static helpers shared by the whole app: the binding to the playback service (sService), the
 * settings kept through DatabaseUtils' keys, small preferences, the device's operator mode,
 * sharing, ringtones and the mobile-data prompt.
 */
public class MusicUtils {
    private static final String TAG = LogHelper.__FILE__();

    /** Common ids of the music screens; the screens that implement it define their own. */
    public interface Defs {
    }

    /** Ringtone kinds of setRingtoneForCoolpad, in the order of R.array.mmmusic_ringtone_list. */
    public static final int RINGTONE_PHONE = 1;
    public static final int RINGTONE_NOTIFICATION = 2;
    public static final int RINGTONE_ALARM = 3;

    /** Set while at least one screen is bound to MediaPlaybackService, null otherwise. */
    public static IMediaPlaybackService sService = null;

    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /** Result of the last online-music authorisation (OnlineMusicUtils.Authentication). */
    private static boolean sAuthSuccess = false;

    public static class ServiceToken {
        ContextWrapper mWrappedContext;

        ServiceToken(ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    /**
     * Starts MediaPlaybackService and binds to it. sService is set once it is connected, and the
     * callback (which may be null) is told of the connection too. Returns null if binding fails.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Context realContext = context;
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            realContext = ((Activity) context).getParent();
        }
        ContextWrapper cw = new ContextWrapper(realContext);
        cw.startService(new Intent(cw, MediaPlaybackService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        if (cw.bindService(new Intent().setClass(cw, MediaPlaybackService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        CoolLog.e(TAG, "Failed to bind to service");
        return null;
    }

    /** Ends the binding of bindToService; sService is cleared when no binding is left. */
    public static void unbindFromService(ServiceToken token) {
        if (token == null) {
            CoolLog.e(TAG, "Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            CoolLog.e(TAG, "Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            sService = IMediaPlaybackService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            sService = null;
        }
    }

    public static boolean isPlaying() {
        if (sService != null) {
            try {
                return sService.isPlaying();
            } catch (RemoteException ex) {
            }
        }
        return false;
    }

    /** True when the current song is an online one. */
    public static boolean isOnLine() {
        if (sService != null) {
            try {
                return sService.isOnline();
            } catch (RemoteException ex) {
            }
        }
        return false;
    }

    /** The library id of the current song, -1 when nothing is loaded or the service is unbound. */
    public static long getCurrentAudioId() {
        if (sService != null) {
            try {
                return sService.getAudioId();
            } catch (RemoteException ex) {
            }
        }
        return -1;
    }

    public static void pause() {
        if (sService != null) {
            try {
                sService.pause();
            } catch (RemoteException ex) {
            }
        }
    }

    /** The "_id" column of every row of the cursor, in cursor order; an empty array for null. */
    public static long[] getSongListForCursor(Cursor cursor) {
        if (cursor == null) {
            return new long[0];
        }
        int len = cursor.getCount();
        long[] list = new long[len];
        int colidx = cursor.getColumnIndexOrThrow("_id");
        cursor.moveToFirst();
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getLong(colidx);
            cursor.moveToNext();
        }
        return list;
    }

    /** Library ids of a playlist's songs in the order they were added; null if it can't be read. */
    public static long[] getSongListForPlaylist(Context context, long plid) {
        Cursor cursor = context.getContentResolver().query(Constants.CONTENT_PLAYLISTDATAS_URI,
                new String[] { "mMid" }, "mPlaylistId = ?", new String[] { String.valueOf(plid) }, "_id");
        if (cursor == null) {
            return null;
        }
        try {
            long[] list = new long[cursor.getCount()];
            int i = 0;
            while (cursor.moveToNext()) {
                list[i++] = cursor.getLong(0);
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /**
     * Pause on unplug [1]. The headset receiver reads the setting itself, so this keeps it stored.
     */
    public static void setPlougOutPause(boolean pause) {
        DatabaseUtils.setBooleanSetting(MediaApplication.getApplication(), DatabaseUtils.mPausePlugout, pause);
    }

    /** Turns the service's shake-to-skip on or off ([2] is stored by the caller). */
    public static void setShake(boolean on) throws RemoteException {
        if (sService != null) {
            sService.setShake(on);
        }
    }

    public static void setAuthSuccess(boolean success) {
        sAuthSuccess = success;
    }

    /* ---------------------------------- settings ---------------------------------- */

    public static boolean isSettingPausePlugOut(Context context) {
        return DatabaseUtils.getBooleanSetting(context, DatabaseUtils.mPausePlugout);
    }

    public static void setSettingSleepMode(Context context, boolean on) {
        DatabaseUtils.setBooleanSetting(context, DatabaseUtils.mSleepMode, on);
    }

    /** True when downloads go to the removable card [13]. */
    public static boolean getIsExternalDownloadPath(Context context, boolean defValue) {
        return DatabaseUtils.getBooleanSetting(context, DatabaseUtils.mIsExternalPath, defValue);
    }

    /** False while "wifi only" [4] is on. */
    public static boolean isAllowMobileNetwork(Context context) {
        return !DatabaseUtils.getBooleanSetting(context, DatabaseUtils.mWifiMode);
    }

    public static boolean getBooleanPref(Context context, String prefName, String key, boolean defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBooleanPref(Context context, String prefName, String key, boolean value) {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        ed.putBoolean(key, value);
        SharedPreferencesCompat.apply(ed);
    }

    public static int getIntPref(Context context, String prefName, String key, int defValue) {
        return context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setIntPref(Context context, String prefName, String key, int value) {
        SharedPreferences.Editor ed = context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        ed.putInt(key, value);
        SharedPreferencesCompat.apply(ed);
    }

    /* ------------------------------ device and build ------------------------------ */

    /**
     * True on a build for the China Mobile operator (the platform's operator property "OP01").
     * Such builds ship without the online part unless the user adds it from the menu.
     */
    public static boolean isChinaMobile() {
        return "OP01".equals(SystemProperties.get("ro.operator.optr", ""));
    }

    /**
     * True while the online part is left out: a China Mobile build on which the user has not
     * turned online mode on (mIsOnlineShown [14], set by MainActivity's menu).
     */
    public static boolean isChinaMobile(Context context) {
        return isChinaMobile() && !DatabaseUtils.getBooleanSetting(context, DatabaseUtils.mIsOnlineShown);
    }

    /** The network-restricted run modes "1" and "2" of persist.yulong.defaultmode. */
    public static boolean isXiangWangOrRuWang() {
        String mode = SystemProperties.get("persist.yulong.defaultmode", "-1");
        return "1".equals(mode) || "2".equals(mode);
    }

    /** True on the secure (security-hardened) system, which keeps the online mode fixed. */
    public static boolean isSecureSystem() {
        return "1".equals(SystemProperties.get("persist.yulong.securesystem", "0"));
    }

    public static String getVertion(Context context) {
        return CommonUtils.getVertion(context);
    }

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }

    /* ---------------------------------- network ---------------------------------- */

    /**
     * Runs the listener's action after checking the network: doConnected() at once on a non-mobile
     * network; on mobile data a dialog asks first, then doSure() or doCancel(). Without any network
     * a toast says so and doCancel() runs.
     */
    public static void showNetworkDialog(final Context context, final NetworkListener listener) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm == null ? null : cm.getActiveNetworkInfo();
        if (ni == null || !ni.isConnected()) {
            Toast.makeText(context, R.string.mmmusic_no_network_text, Toast.LENGTH_SHORT).show();
            listener.doCancel();
            return;
        }
        if (ni.getType() != ConnectivityManager.TYPE_MOBILE) {
            listener.doConnected();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.msg_music_title);
        builder.setMessage(R.string.mmmusic_mobile_network);
        builder.setPositiveButton(R.string.mmmusic_setting_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.doSure();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.doCancel();
            }
        });
        AlertDialog dialog = builder.create();
        if (!(context instanceof Activity)) {
            // Shown from the application context, so it needs a window of its own.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }

    /* -------------------------------- files and media ------------------------------- */

    /**
     * Copies the images shipped in assets/image_cache into the image folder (Utils.PATH_SAVE_IMAGE),
     * skipping files already there, so artist and album pictures show before any download.
     */
    public static void copyCache(Context context) {
        String[] names;
        try {
            names = context.getAssets().list("image_cache");
        } catch (IOException e) {
            return;
        }
        if (names == null || names.length == 0) {
            return;
        }
        for (String name : names) {
            String out = Utils.PATH_SAVE_IMAGE + "/" + name;
            if (new File(out).exists()) {
                continue;
            }
            try {
                if (Utils.writeToFile(context.getAssets().open("image_cache/" + name), out) < 0) {
                    Utils.deleteFile(out);
                }
            } catch (IOException e) {
                CoolLog.e(TAG, "copyCache " + name + ": " + e);
            }
        }
    }

    /** Sends the files of the given library songs to another app (one chooser for all). */
    public static void shareTracks(Context context, long[] ids) {
        if (ids == null || ids.length == 0) {
            Toast.makeText(context, R.string.selected_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder where = new StringBuilder("_id IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(")");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        Cursor c = context.getContentResolver().query(Constants.CONTENT_MUSIC_URI,
                new String[] { "mFileUrl" }, where.toString(), args, null);
        if (c != null) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && path.startsWith("/")) {
                    uris.add(Uri.fromFile(new File(path)));
                }
            }
            c.close();
        }
        if (uris.isEmpty()) {
            Toast.makeText(context, R.string.can_not_share, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        intent.setType("audio/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.choice_share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /** Shares an online song as text: its name and artist. */
    public static void shareOnlineSongs(Context context, Music music) {
        if (music == null) {
            Toast.makeText(context, R.string.can_not_share, Toast.LENGTH_SHORT).show();
            return;
        }
        String show = getOnlineSongName(context, music.mTitle) + "-" + music.mArtist
                + context.getString(R.string.playback_share_online);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, show);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.choice_share));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Makes a local file the phone ringtone (type 1), the notification sound (2) or the alarm
     * (3). The file is put in the media store first when it is not there yet.
     */
    public static void setRingtoneForCoolpad(Context context, int type, String path) {
        if (TextUtils.isEmpty(path) || !path.startsWith("/") || !new File(path).exists()) {
            Toast.makeText(context, R.string.can_not_set_ringtone, Toast.LENGTH_SHORT).show();
            return;
        }
        int ringType = RingtoneManager.TYPE_RINGTONE;
        if (type == RINGTONE_NOTIFICATION) {
            ringType = RingtoneManager.TYPE_NOTIFICATION;
        } else if (type == RINGTONE_ALARM) {
            ringType = RingtoneManager.TYPE_ALARM;
        }
        try {
            Uri base = MediaStore.Audio.Media.getContentUriForPath(path);
            Uri uri = null;
            Cursor c = context.getContentResolver().query(base, new String[] { MediaStore.Audio.Media._ID },
                    MediaStore.Audio.Media.DATA + " = ?", new String[] { path }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    uri = Uri.withAppendedPath(base, String.valueOf(c.getLong(0)));
                }
                c.close();
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, ringType == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, ringType == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, ringType == RingtoneManager.TYPE_ALARM);
            if (uri == null) {
                values.put(MediaStore.Audio.Media.DATA, path);
                uri = context.getContentResolver().insert(base, values);
            } else {
                context.getContentResolver().update(uri, values, null, null);
            }
            if (uri == null) {
                Toast.makeText(context, R.string.can_not_set_ringtone, Toast.LENGTH_SHORT).show();
                return;
            }
            RingtoneManager.setActualDefaultRingtoneUri(context, ringType, uri);
            Toast.makeText(context, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        } catch (RuntimeException e) {
            // No permission to write settings or the media store.
            CoolLog.e(TAG, "setRingtoneForCoolpad: " + e);
            Toast.makeText(context, R.string.can_not_set_ringtone, Toast.LENGTH_SHORT).show();
        }
    }

    /** An online song's title for showing: markup removed, "unknown" when empty. */
    public static String getOnlineSongName(Context context, String title) {
        String name = title == null ? "" : title.replaceAll("<[^>]*>", "").trim();
        if (name.length() == 0) {
            name = context.getString(R.string.unknown_song_name);
        }
        return name;
    }
}
