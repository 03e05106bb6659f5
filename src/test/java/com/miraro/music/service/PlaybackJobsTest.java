/*
 * Exercises the playback service end to end. Songs added with Steps.librarySongs are queued with
 * PlayUtils.playAll, then driven through the bound IMediaPlaybackService in MusicUtils.sService,
 * the foreground notification and the main looper's clock. Results are read back from the service,
 * from the broadcasts the application recorded, from the history database and from shared
 * preferences. Playback runs on Robolectric's ShadowMediaPlayer, so the tests idle the main looper
 * to let a song reach its end or a scheduled error.
 */
package com.miraro.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.miraro.music.Steps.librarySongs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miraro.music.AppHost;
import com.miraro.music.IMediaPlaybackService;
import com.miraro.music.R;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.player.PlayConstants;
import com.miraro.music.player.PlayUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.SharedData;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.miraro.music.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** J17: the playback service through PlayUtils and the bound service, and its repeat and shuffle rules. */
@RunWith(AppTestRunner.class)
public class PlaybackJobsTest {

    /**
     * Gives the action of every intent the application has broadcast so far, so a test can check
     * which notices were sent without registering receivers.
     */
    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void queueIsPlayedPausedSkippedSoughtAndRecorded() throws Exception {
        Activity main = AppHost.startApp();
        long[] ids = librarySongs(main, "Queue", 3);

        PlayUtils.playAll(main, ids, 0);
        AppHost.idle(100);
        assertTrue(MusicUtils.isPlaying());
        assertEquals(ids[0], MusicUtils.getCurrentAudioId());
        // Track names follow librarySongs' "<folder> song <i>" pattern, the same one path() builds
        // file names from.
        assertEquals("Queue song 0", MusicUtils.sService.getTrackName());
        // Starting a queue is expected to send queue-changed, metadata, play-state and history
        // broadcasts.
        List<String> sent = broadcasts();
        assertTrue(sent.contains("com.android.music.queuechanged"));
        assertTrue(sent.contains(PlayConstants.BROAD_META_CHANGED));
        assertTrue(sent.contains(PlayConstants.BROAD_PLAYSTATE_CHANGED));
        assertTrue(sent.contains(MediaApplication.history_action));
        // The first history row's column 0 is expected to be the song just started, and the stored
        // play count to be 1 after one song.
        Cursor history = new MyDatabaseUtils(main).getHistoryDatas(false);
        assertTrue(history.moveToFirst());
        assertEquals(ids[0], history.getLong(0));
        history.close();
        assertEquals(1, SharedData.getInst(main).readData("count_Play_Countlocal", 0));
        // Applying the last foreground notification's RemoteViews gives real views, so the title
        // can be read and the play/pause control clicked as a user would.
        View bar = shadowOf(AppHost.service).getLastForegroundNotification().contentView.apply(main, null);
        assertEquals("Queue song 0", ((TextView) bar.findViewById(R.id.trackname)).getText().toString());

        PlayUtils.pause();
        assertFalse(MusicUtils.isPlaying());
        MusicUtils.sService.play();
        assertTrue(MusicUtils.isPlaying());
        // The click needs a short idle before the pause shows.
        bar.findViewById(R.id.control_play_pause).performClick();
        AppHost.idle(50);
        assertFalse(MusicUtils.isPlaying());
        // Playback resumes here so that next and prev run from a playing state, and prev back to
        // ids[0] is expected to leave it playing.
        MusicUtils.sService.play();

        MusicUtils.sService.next();
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
        MusicUtils.sService.prev();
        assertEquals(ids[0], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.isPlaying());

        // 2500 lies inside the 4000 ms that getDuration reports for these songs.
        MusicUtils.sService.seek(2500);
        AppHost.idle(20);
        assertTrue(PlayUtils.getPosition() >= 2500);
        assertEquals(4000, PlayUtils.getDuration());
    }

    /** Lets the current 4-second song play to its end. */
    private static void playToEnd() {
        // 4100 ms is 100 ms more than a song's 4000 ms, so one call lets the current song finish
        // even if it has just started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
    }

    @Test
    public void repeatAndShuffleModesChooseTheNextSong() throws Exception {
        Activity main = AppHost.startApp();
        long[] ids = librarySongs(main, "Modes", 3);
        IMediaPlaybackService service = MusicUtils.sService;

        // Mode 0: play starts at ids[1], and its end advances to ids[2]. The end of the last song
        // leaves ids[2] current but stopped. A manual next still wraps to ids[0], and prev wraps
        // back to ids[2].
        service.setRepeatMode(0);
        PlayUtils.playAll(main, ids, 1);
        playToEnd();
        assertEquals(ids[2], service.getAudioId());
        playToEnd();
        assertEquals(ids[2], service.getAudioId());
        assertFalse(service.isPlaying());
        service.next();
        assertEquals(ids[0], service.getAudioId());
        service.prev();
        assertEquals(ids[2], service.getAudioId());

        // Mode 2: the end of the last song wraps to ids[0] and keeps playing.
        service.setRepeatMode(2);
        playToEnd();
        assertEquals(ids[0], service.getAudioId());
        assertTrue(service.isPlaying());

        // Mode 1: the end of a song starts the same song again, while a manual next still moves on
        // to ids[1].
        service.setRepeatMode(1);
        playToEnd();
        assertEquals(ids[0], service.getAudioId());
        assertTrue(service.isPlaying());
        service.next();
        assertEquals(ids[1], service.getAudioId());

        // Mode 3: each next picks a different song, and the following prev returns to the one
        // before it, checked five times. The mode is then expected to be stored as "repeatmode" in
        // the "Music" preferences.
        service.setRepeatMode(3);
        for (int i = 0; i < 5; i++) {
            long before = service.getAudioId();
            service.next();
            assertNotEquals(before, service.getAudioId());
            service.prev();
            assertEquals(before, service.getAudioId());
        }
        assertEquals(3, AppHost.service.getSharedPreferences("Music", 0).getInt("repeatmode", -1));
    }

    @Test
    public void aSongGoneFromTheLibraryIsSkipped() throws Exception {
        Activity main = AppHost.startApp();
        long[] ids = librarySongs(main, "Gone", 3);
        // ids[1] is removed from the library before queueing, so starting at index 1 must pass
        // over it to ids[2].
        new MyDatabaseUtils(main).deleteSongsFromYLmusic("" + ids[1]);

        PlayUtils.playAll(main, ids, 1);
        AppHost.idle(100);
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.isPlaying());
    }

    /**
     * Builds "<external storage>/<folder>/<folder> song <i>.mp3". The failure hooks below apply
     * only if this matches the files librarySongs creates.
     */
    private static String path(String folder, int i) {
        return new File(android.os.Environment.getExternalStorageDirectory(), folder + "/" + folder + " song " + i + ".mp3").getAbsolutePath();
    }

    @Test
    public void aSongThatFailsIsSkippedInEveryNewQueue() throws Exception {
        Activity main = AppHost.startApp();
        long[] bad = librarySongs(main, "Bad", 2);
        long[] ids = librarySongs(main, "Good", 3);
        for (int i = 0; i < 2; i++) {
            // Both Bad songs throw IOException when set as the data source.
            ShadowMediaPlayer.addException(DataSource.toDataSource(path("Bad", i)), new IOException("unreadable"));
        }
        // The provider answers for every source: each song lasts 4000 ms with no preparation
        // delay, and Good song 1 raises an error (what 1, extra 0) 1000 ms in.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 0);
            if (source.equals(DataSource.toDataSource(path("Good", 1)))) {
                info.scheduleErrorAtOffset(1000, 1, 0);
            }
            return info;
        });

        // With every song in the queue failing, nothing is left playing.
        PlayUtils.playAll(main, bad, 0);
        AppHost.idle(100);
        assertFalse(MusicUtils.isPlaying());

        // bad[0] fails again in this new queue, so play moves on to ids[1]. After 1100 ms its
        // error at 1000 ms has passed, and play has moved on to ids[2].
        PlayUtils.playAll(main, new long[] {bad[0], ids[1], ids[2]}, 0);
        AppHost.idle(100);
        assertEquals(ids[1], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ids[2], MusicUtils.getCurrentAudioId());
        assertTrue(MusicUtils.isPlaying());
    }
}
