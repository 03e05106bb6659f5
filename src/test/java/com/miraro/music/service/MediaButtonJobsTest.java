/*
 * Drives the app's media-button handling by broadcasting ACTION_MEDIA_BUTTON intents that carry
 * headset-hook and media-key events, then checks the player state through MusicUtils and
 * PlayUtils. The first two tests start the app, queue three library songs from the middle one, and
 * then send keys. The idle periods between presses decide whether presses count as one group or as
 * separate presses. The third test broadcasts ACTION_AUDIO_BECOMING_NOISY to check that unplugging
 * pauses only while the pause-on-unplug setting is on.
 */
package com.miraro.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.miraro.music.AppHost;
import com.miraro.music.Steps;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.miraro.music.AppTestRunner;

/** J5: the headset hook and media keys through MediaButtonIntentReceiver, and pause on unplug [1]. */
@RunWith(AppTestRunner.class)
public class MediaButtonJobsTest {

    /**
     * Down time and event time are both "now", so each call reads as a fresh press rather than a
     * held key. The short idle lets the receiver handle the broadcast before the next event is
     * sent.
     */
    private static void key(Activity main, int action, int code) {
        long now = SystemClock.uptimeMillis();
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, 0)));
        AppHost.idle(20);
    }

    /** Presses the headset hook the given number of times in quick succession. */
    private static void hook(Activity main, int presses) {
        for (int i = 0; i < presses; i++) {
            key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        }
    }

    /**
     * Playback starts at index 1, the middle song, so the tests can tell a move forward (ids[2])
     * from a move back.
     */
    private static long[] playThree(Activity main, String folder) throws Exception {
        long[] ids = Steps.librarySongs(main, folder, 3);
        PlayUtils.playAll(main, ids, 1);
        AppHost.idle(100);
        return ids;
    }

    @Test
    public void oneTwoAndThreeHookPressesToggleSkipAndGoBackAndSeparatePressesCountOnceEach() throws Exception {
        Activity main = AppHost.startApp();
        long[] ids = playThree(main, "Hook");

        // A single press acts only after the 600 ms wait, and it toggles playing to paused.
        hook(main, 1);
        AppHost.idle(600);
        assertFalse(MusicUtils.isPlaying());
        // Two quick presses skip to the next song, and after the wait the queue is at ids[2] and
        // playing again, although it was paused before.
        hook(main, 2);
        AppHost.idle(900);
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.isPlaying());
        // Two single presses separated by waits each toggle once, so the same song ends up playing
        // as before.
        hook(main, 1);
        AppHost.idle(600);
        hook(main, 1);
        AppHost.idle(600);
        assertTrue(MusicUtils.isPlaying());
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
        // Three presses move back to ids[1]. The check comes after only 100 ms, so a third press
        // is expected to act without the wait that one or two presses need.
        hook(main, 3);
        AppHost.idle(100);
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
    }

    @Test
    public void otherKeysActAtOnceAndHoldingSeeks() throws Exception {
        Activity main = AppHost.startApp();
        long[] ids = playThree(main, "Presses");

        // Next acts on the key events alone, with no wait beyond the one inside key().
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT);
        key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
        long before = PlayUtils.getPosition();
        long down = SystemClock.uptimeMillis();
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        AppHost.idle(600);
        // This second down event keeps the first press's down time and has repeat count 1, so it
        // reads as the same key held for about 600 ms.
        main.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 1)));
        AppHost.idle(60);
        key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // About 700 ms pass between down and up (20 + 600 + 60 + 20). That is less than the 1200
        // ms required, so the position can only reach it if holding fast forward seeks ahead
        // rather than just letting the song play.
        assertTrue(PlayUtils.getPosition() >= before + 2 * 600);

        // Pause is a single down/up pair and takes effect at once.
        key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(MusicUtils.isPlaying());
    }

    @Test
    public void unplugPausesOnlyWhenTheSettingIsOn() throws Exception {
        Activity main = AppHost.startApp();
        playThree(main, "Unplug");

        // The setting is turned off through DatabaseUtils and on through
        // MusicUtils.setPlougOutPause. The test expects both to reach the value the noisy-audio
        // handling reads.
        DatabaseUtils.setBooleanSetting(main, DatabaseUtils.mPausePlugout, false);
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(100);
        assertTrue(MusicUtils.isPlaying());

        MusicUtils.setPlougOutPause(true);
        main.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(100);
        assertFalse(MusicUtils.isPlaying());
    }
}
