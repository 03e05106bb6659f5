/*
 * Exercises the floating desktop lyric window. The test starts the app and plays two library
 * songs, one with a lyric in the lyric folder and one with a lyric beside the audio file. It turns
 * the desktop lyric setting on, broadcasts the start action and reads lines from the views the
 * window manager holds. It then taps the window's next, settings, lock and previous buttons and
 * checks the lock setting, the lock notification and the not-touchable flag. Finally it starts the
 * unlock service with the notification's intent and broadcasts the stop action. The floating
 * helper searches every window the shadow window manager recorded, and the window views are not
 * part of the activity.
 */
package com.miraro.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.miraro.music.AppHost;
import com.miraro.music.Steps;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.logic.deskLrc.DesktopLyricManager;
import com.miraro.music.main.service.DeskLrcUnLockTaskService;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.miraro.music.AppTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J19: the desktop lyric window over other apps, its controls, lock through the notification and unlock. */
@RunWith(AppTestRunner.class)
public class DesktopLyricJobsTest {

    /** The view with this id in the floating windows the app added, or null. */
    private static View floating(Context context, int id) {
        // The window manager comes from AppHost.service, and each window it recorded is searched
        // for the id, returning the first match.
        WindowManager wm = (WindowManager) AppHost.service.getSystemService(Context.WINDOW_SERVICE);
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View view = window.findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    @Test
    public void lyricWindowFollowsThePlayingSongAndLocksThroughTheNotification() throws Exception {
        Activity main = AppHost.startApp();
        long[] ids = Steps.librarySongs(main, "Lyric", 2);
        // Song 0's lyric sits in the lyric folder under the title-artist name.
        File lrc = new File(Utils.PATH_SAVE_LYRIC, "Lyric song 0-Lyric artist.lrc");
        lrc.getParentFile().mkdirs();
        // Three timed lines at 0.10 s, 1 s and 3 s.
        Files.write(lrc.toPath(), "[00:00.10]First line\n[00:01.00]Second line\n[00:03.00]Third line\n".getBytes(StandardCharsets.UTF_8));
        // Song 1's lyric is placed next to its audio under the song's own name.
        File beside = new File(Environment.getExternalStorageDirectory(), "Lyric/Lyric song 1.lrc");
        Files.write(beside.toPath(), "[00:00.10]Beside one\n[00:01.00]Beside two\n[00:03.00]Beside three\n".getBytes(StandardCharsets.UTF_8));
        PlayUtils.playAll(main, ids, 0);
        AppHost.idle(100);

        // The setting has to be on before the start broadcast.
        DatabaseUtils.setBooleanSetting(main, DatabaseUtils.mDeskLrc, true);
        main.sendBroadcast(new Intent(DesktopLyricManager.START_DESKLRC_ACTION));
        // After 1500 ms playback is past the 1 s line, so the upper line shows "Second line" and
        // the lower one the next, "Third line".
        AppHost.idle(1500);
        TextView above = (TextView) floating(main, R.id.above_text);
        TextView below = (TextView) floating(main, R.id.bottom_text);
        assertNotNull(above);
        assertEquals("Second line", above.getText().toString().trim());
        assertEquals("Third line", below.getText().toString().trim());

        // Tapping the window shows its control buttons.
        above.getRootView().performClick();
        assertEquals(View.VISIBLE, floating(main, R.id.btn_next).getRootView().getVisibility());
        floating(main, R.id.btn_next).performClick();
        AppHost.idle(100);
        // Next moves playback to the second song.
        assertEquals(ids[1], AppHost.service.getAudioId());
        // the next song's lyric lies beside it, not in the lyric folder
        assertTrue(AppHost.waitFor(() -> Steps.texts(above.getRootView()).toString().contains("Beside")));

        // Settings and then the lock button lock the window, so the previous button pressed after
        // them leaves playback on ids[1].
        floating(main, R.id.btn_set).performClick();
        floating(main, R.id.btn_fix).performClick();
        floating(main, R.id.btn_pre).performClick();
        AppHost.idle(100);
        assertEquals(ids[1], AppHost.service.getAudioId());
        assertTrue(DatabaseUtils.getBooleanSetting(main, DatabaseUtils.mLockDeskLrc));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Locking posts a notification under this key.
        Notification lock = shadowOf(nm).getNotification(DesktopLyricManager.KEY_SHOW_LOCK_LRC_INFO);
        assertNotNull(lock);
        View lyric = above.getRootView();
        int flags = ((WindowManager.LayoutParams) lyric.getLayoutParams()).flags;
        // A locked window carries FLAG_NOT_TOUCHABLE, so touches pass through it.
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // The notification's saved intent is fed straight to the unlock service.
        Intent unlock = shadowOf(lock.contentIntent).getSavedIntent();
        Robolectric.buildService(DeskLrcUnLockTaskService.class, unlock).create().startCommand(0, 1);
        AppHost.idle(100);
        // Unlocking clears the setting, removes the notification and drops the flag.
        assertFalse(DatabaseUtils.getBooleanSetting(main, DatabaseUtils.mLockDeskLrc));
        assertNull(shadowOf(nm).getNotification(DesktopLyricManager.KEY_SHOW_LOCK_LRC_INFO));
        flags = ((WindowManager.LayoutParams) lyric.getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        // Stopping removes the lyric window, so the id is no longer found.
        main.sendBroadcast(new Intent(DesktopLyricManager.STOP_DESKLRC_ACTION));
        AppHost.idle(100);
        assertNull(floating(main, R.id.above_text));
    }
}
