/*
 * Runs the My music tab's user flows end to end under Robolectric: scanning, browsing, playback
 * and the bottom bar, playlists, song menus, batch selection, favourites, recent plays, both
 * settings screens with their sleep timer, and the downloads pages. Tests build their data through
 * the helpers at the end: songs writes three tagged files under ROAD, library runs the app's own
 * FileScanner over them, and play then taps one title in the songs list. Download tests pair
 * stallingNetwork, a loopback HTTP server that holds every response on a latch, with
 * downloadPages, which queues radio songs and opens the Downloads pages; each test releases the
 * latch and stops the server in finally.
 */
package com.miraro.music.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.miraro.music.Steps.fragment;
import static com.miraro.music.Steps.next;
import static com.miraro.music.Steps.text;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.music.Catalogue;
import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.Steps;
import com.miraro.music.common.view.AlphaTextView;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.database.MusicDatabaseHelper;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.activity.LocalDownloadActivity;
import com.miraro.music.mymusic.activity.LocalMainActivity;
import com.miraro.music.mymusic.activity.NoOnlineModuleSettingActivity;
import com.miraro.music.mymusic.activity.LocalScanActivity;
import com.miraro.music.mymusic.activity.PlaylistActivityLoader;
import com.miraro.music.mymusic.activity.RecentActivityLoader;
import com.miraro.music.mymusic.activity.SongsActivityLoader;
import com.miraro.music.mymusic.activity.SongsSelectLoaderActivity;
import com.miraro.music.mymusic.adapter.PlaylistInfo;
import com.miraro.music.mymusic.fragment.LocalDownloadingFragment;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.FileScanner;
import com.miraro.music.onlinemusic.activity.OnlineRadioDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlineRadioFragmentActivity;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** J6 to J16: the My music tab's jobs, each from the start of the app. */
@RunWith(AppTestRunner.class)
public class MyMusicJobsTest {

    /**
     * Folder the songs helper writes into; its name is what the folders list is expected to show
     * after a scan.
     */
    private static final File ROAD = new File(Utils.SD_CARD, "Music/Road");

    @Test
    public void scanFindsTheFolderAndListsItUnderEveryTab() throws Exception {
        Activity main = AppHost.startApp();
        // Only the files are written here; unlike library, nothing is scanned yet, so the scan
        // screen has work to do.
        songs();
        LocalMainActivity local = openLocal(main);
        local.getView().findViewById(R.id.playlist_add_song).performClick();
        Activity scan = next(main);
        assertTrue(scan instanceof LocalScanActivity);
        // cancelled while the scanner waits for the busy database: nothing is kept
        SQLiteDatabase db = MusicDatabaseHelper.getInstance(main).getWritableDatabase();
        // An open write transaction holds the database, so the scanner thread blocks on its first
        // write and the second click can cancel it mid-scan.
        db.beginTransaction();
        scan.findViewById(R.id.scan_button).performClick();
        Thread.sleep(300); // real time: the scanner is a thread of its own, which the looper clock does not run
        scan.findViewById(R.id.scan_button).performClick();
        // Ending without setTransactionSuccessful rolls the held transaction back and frees the
        // database for the cancelled scanner.
        db.endTransaction();
        AppHost.idle(1000);
        // -1 from path2MusicID means the path has no row, so the cancelled scan kept nothing and
        // the button is back at its start label.
        assertEquals(-1, DatabaseUtils.path2MusicID(main, new File(ROAD, "Alpha.mp3").getAbsolutePath()));
        assertEquals(scan.getString(R.string.scan_start_to_scan), text(scan, R.id.scan_button));

        scan.findViewById(R.id.scan_button).performClick();
        String done = scan.getString(R.string.scan_back_to_local);
        // The button's label turning to the back-to-local text marks the end of the scan; a
        // further click on it closes the scan screen.
        assertTrue(AppHost.waitFor(() -> done.equals(text(scan, R.id.scan_button))));
        assertEquals(3, new MyDatabaseUtils(main).getSongsNum());
        scan.findViewById(R.id.scan_button).performClick();
        assertTrue(scan.isFinishing());

        AppHost.idle(1000);
        // Each of the four lists must show the scanned data: the titles, the two artists, the two
        // albums and the Road folder.
        ListView[] lists = pages(local);
        assertTrue(position(lists[0], "Alpha") >= 0 && position(lists[0], "Charlie") >= 0);
        assertTrue(position(lists[1], "Ann") >= 0 && position(lists[1], "Bob") >= 0);
        assertTrue(position(lists[2], "First") >= 0 && position(lists[2], "Second") >= 0);
        assertTrue(position(lists[3], "Road") >= 0);
    }

    @Test
    public void browsingAnArtistListsItsSongs() throws Exception {
        Activity main = AppHost.startApp();
        library(main);
        LocalMainActivity local = openLocal(main);
        ViewGroup frame = (ViewGroup) local.getView().findViewById(R.id.all_song_layout).getParent();
        for (int i = 0; i < frame.getChildCount(); i++) { // the screen's own spinner is gone once it has opened
            assertTrue(frame.getChildAt(i).getId() != R.id.progressbar_layout || !frame.getChildAt(i).isShown());
        }
        ListView[] lists = pages(local);
        View letters = ((View) lists[0].getParent()).findViewById(R.id.letterView);
        // The letter strip is given a size by hand because no layout pass measures it; the down
        // event at y 25, near its top, is expected to select Charlie's row in the songs list.
        letters.layout(0, 0, 24, 270);
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 25, 0));
        assertEquals(position(lists[0], "Charlie"), lists[0].getSelectedItemPosition());
        // Tapping Ann in the artists list opens that artist's songs screen; Ann has Alpha and
        // Bravo, so two rows are expected.
        row(lists[1], position(lists[1], "Ann")).performClick();
        AppHost.idle(1000);
        SongsActivityLoader songs = fragment(main, SongsActivityLoader.class);
        ListView list = (ListView) songs.getView().findViewById(R.id.local_list_view);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(position(list, "Bravo") >= 0);
    }

    @Test
    public void tappingASongPlaysTheListFromThatRow() throws Exception {
        Activity main = AppHost.startApp();
        ListView songs = play(main, "Bravo");
        assertEquals("Bravo", MusicUtils.sService.getTrackName());
        AppHost.idle(500);
        assertEquals("Bravo", text(main, R.id.mmmusic_bottom_song_name));

        MusicUtils.sService.pause();
        ((View) songs.getParent().getParent()).findViewById(R.id.random_title).performClick();
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        assertEquals(3, MusicUtils.sService.getPlayingList().length);
    }

    @Test
    public void theBottomBarsProgressFollowsAnHourLongSongPastHalfAnHour() throws Exception {
        Activity main = AppHost.startApp();
        // Every media source now reports a duration of 3600000 ms, one hour, so the seek below is
        // measured against that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        play(main, "Bravo");
        MusicUtils.sService.seek(2700000); // 45 minutes in: three quarters of the bar
        AppHost.idle(1000);
        int shown = ((ProgressBar) main.findViewById(R.id.mmmusic_bottom_progress)).getProgress();
        // The bar is expected to run from 0 to 1000: 2700000 / 3600000 is 0.75, giving 750, and
        // the bound of 760 leaves room for time played during the idle.
        assertTrue("progress " + shown, shown >= 750 && shown < 760);
    }

    @Test
    public void playlistIsCreatedFilledEditedRenamedAndDeleted() throws Exception {
        Activity main = AppHost.startApp();
        library(main);
        // The new-playlist dialog creates Trip and opens its playlist screen, whose add button
        // leads to the song picker.
        main.findViewById(R.id.newplaylist_layout).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.rename_edit)).setText("Trip");
        create.findViewById(R.id.rename_sure).performClick();
        AppHost.idle(500);
        PlaylistActivityLoader playlist = fragment(main, PlaylistActivityLoader.class);
        playlist.getView().findViewById(R.id.playlist_add_song).performClick();
        Activity select = next(main);
        assertTrue(select instanceof SongsSelectLoaderActivity);
        AppHost.idle(500);
        // Select all then add puts the three library songs into Trip; the playlist id is read back
        // by name to count its rows.
        select.findViewById(R.id.select_all).performClick();
        select.findViewById(R.id.select_add_to).performClick();
        AppHost.idle(1000);
        String id = String.valueOf(new MyDatabaseUtils(main).getPlaylistID("Trip"));
        assertTrue(AppHost.waitFor(() -> playlistSongs(main, id) == 3));
        assertTrue(select.isFinishing());

        playlist.getView().findViewById(R.id.playlist_edit).performClick();
        Activity edit = next(main);
        ((EditText) edit.findViewById(R.id.playlist_describe)).setText("Long drive");
        edit.findViewById(R.id.playlist_style).performClick();
        // The style row opens the classify screen for a result; the request is kept so that the
        // result can be handed back to the edit screen by hand through receiveResult.
        Intent asked = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity classify = next(edit);
        // The first AlphaTextView found in the classify screen is the tag picked; its text must
        // become the playlist's stored style.
        TextView tag = (TextView) first(classify.getWindow().getDecorView(), AlphaTextView.class);
        tag.performClick();
        classify.findViewById(R.id.playlist_edit_confirm).performClick();
        shadowOf(edit).receiveResult(asked, shadowOf(classify).getResultCode(), shadowOf(classify).getResultIntent());
        edit.findViewById(R.id.playlist_edit_confirm).performClick();
        PlaylistInfo info = new MyDatabaseUtils(main).getPlaylistInfos(id);
        assertEquals("Long drive", info.getDetails());
        assertEquals(tag.getText().toString(), info.getStyle());

        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();
        AppHost.idle(1000);
        ListView lists = (ListView) main.findViewById(R.id.local_playlist);
        // Each playlist row's more button opens a popup whose item is tapped by its label text.
        lists.getAdapter().getView(position(lists, "Trip"), null, lists).findViewById(R.id.more).performClick();
        Steps.popupItem(main.getString(R.string.mmmusic_rename));
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("Trip b");
        rename.findViewById(R.id.rename_sure).performClick();
        assertEquals("Trip b", new MyDatabaseUtils(main).getPlaylistName(id));

        // Idles so the list reloads with the new name before the row is looked up again.
        AppHost.idle(1000);
        lists.getAdapter().getView(position(lists, "Trip b"), null, lists).findViewById(R.id.more).performClick();
        Steps.popupItem(main.getString(R.string.mmmusic_more_delete));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(new MyDatabaseUtils(main).isPlaylistIDExist(id));
    }


    @Test
    public void songMenuSharesShowsDetailsAndDeletesTheFile() throws Exception {
        Activity main = AppHost.startApp();
        library(main);
        ListView songs = pages(openLocal(main))[0];
        int alpha = position(songs, "Alpha");
        // Share must start a chooser intent, details must show a dialog whose song name ends with
        // the title, and delete must remove both the file and its list row.
        menu(songs, alpha, R.string.mmmusic_more_share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        menu(songs, alpha, R.string.mmmusic_more_details);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.detail_songname)).getText().toString().endsWith("Alpha"));
        menu(songs, alpha, R.string.mmmusic_more_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> !new File(ROAD, "Alpha.mp3").exists()));
        // position builds rows from the adapter on each call, so this waits for the adapter's data
        // to drop Alpha.
        assertTrue(AppHost.waitFor(() -> position(songs, "Alpha") < 0));
    }

    @Test
    public void batchModeAddsEverySongToAPlaylist() throws Exception {
        Activity main = AppHost.startApp();
        library(main);
        // The playlist is added straight through the database, so only the batch flow below can
        // fill it.
        String id = String.valueOf(new MyDatabaseUtils(main).addPlaylist("Batch"));
        ListView songs = pages(openLocal(main))[0];
        // A long click on a row enters batch mode, where select-all then add-to opens the playlist
        // picker dialog.
        row(songs, 0).performLongClick();
        main.findViewById(R.id.select_all).performClick();
        main.findViewById(R.id.select_add_to).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ListView lists = (ListView) pick.findViewById(R.id.local_playlist);
        // Picking Batch in the dialog adds every selected song, so three rows are expected.
        lists.performItemClick(null, position(lists, "Batch"), 0);
        assertTrue(AppHost.waitFor(() -> playlistSongs(main, id) == 3));
    }

    @Test
    public void favouritesAreLovedListedAndCleared() throws Exception {
        Activity main = AppHost.startApp();
        play(main, "Charlie");
        AppHost.idle(500);
        main.findViewById(R.id.mmmusic_layer_now_playing_panel_info_basic).performClick();
        Activity playing = next(main);
        // The love button toggles: the first tap adds the song to the favourites playlist, the
        // second removes it, and the third adds it back so the clear step has a row to remove.
        playing.findViewById(R.id.playback_add_love).performClick();
        assertEquals(1, playlistSongs(main, MediaApplication.LOVEPLAYLIST));
        playing.findViewById(R.id.playback_add_love).performClick();
        assertEquals(0, playlistSongs(main, MediaApplication.LOVEPLAYLIST));
        playing.findViewById(R.id.playback_add_love).performClick();
        playing.finish();
        // listed under My music and cleared from its menu
        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();
        AppHost.idle(1000);
        ListView lists = (ListView) main.findViewById(R.id.local_playlist);
        // The favourites playlist is found by its display label, then cleared through its row's
        // menu.
        int love = position(lists, main.getString(R.string.local_mylove));
        lists.getAdapter().getView(love, null, lists).findViewById(R.id.more).performClick();
        Steps.popupItem(main.getString(R.string.mmmusic_local_clear));
        assertEquals(0, playlistSongs(main, MediaApplication.LOVEPLAYLIST));
    }

    @Test
    public void recentPlaysAreListedPlayedAndCleared() throws Exception {
        Activity main = AppHost.startApp();
        play(main, "Bravo");
        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();
        AppHost.idle(500);
        main.findViewById(R.id.recent).performClick();
        AppHost.idle(1000);
        View recent = fragment(main, RecentActivityLoader.class).getView();
        ListView list = (ListView) recent.findViewById(R.id.local_recent_list_view);
        // The song just played must be the first row; after a pause, tapping that row must start
        // playback again, and clear must leave no history rows.
        assertEquals(0, position(list, "Bravo"));
        MusicUtils.sService.pause();
        row(list, 0).performClick();
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        recent.findViewById(R.id.clear).performClick();
        AppHost.idle(1000);
        assertEquals(0, new MyDatabaseUtils(main).getHistoryDatasNum(true));
    }

    @Test
    public void aboutShowsTheVersionFromTheAssets() throws Exception {
        Activity main = AppHost.startApp();
        Activity settings = opened(main, R.id.local_setting);
        settings.findViewById(R.id.relative_setting_about).performClick();
        Activity about = next(settings);
        // The about screen's version text must end with the version read from the assets.
        assertTrue(text(about, R.id.about_version).endsWith("v1.0.0"));
    }

    @Test
    public void everySettingIsStoredWhenTapped() throws Exception {
        Activity main = AppHost.startApp();
        Activity settings = opened(main, R.id.local_setting);
        // each row: its view, its setting and the value a tap stores (the default turned over)
        int[][] rows = {{R.id.relative_switch_linsten_save, 0, 1}, {R.id.relative_pause_plugout, 1, 0},
            {R.id.relative_shake_switch, 2, 1}, {R.id.relative_wifi_mode, 4, 1}, {R.id.relative_synchro, 5, 0},
            {R.id.relative_desk_lrc, 7, 1}, {R.id.relative_lock_desk_lrc, 3, 1}, {R.id.relative_desk_lock_show, 8, 1},
            {R.id.relative_setting_audio_size, 11, 0}, {R.id.relative_auto_download_pic, 12, 0},
            {R.id.relative_check_update, 15, 0}};
        // Rows are tapped in table order and each setting is read right after its own tap; row[2]
        // == 1 turns the table's 0 or 1 into the expected boolean.
        for (int[] row : rows) {
            settings.findViewById(row[0]).performClick();
            assertEquals("setting " + row[1], row[2] == 1, DatabaseUtils.getBooleanSetting(main, row[1]));
        }
    }

    @Test
    public void sleepTimerTurnedOffInAReopenedSettingsScreenLeavesNothingPending() throws Exception {
        Activity main = AppHost.startApp();
        Activity settings = opened(main, R.id.local_setting);
        settings.findViewById(R.id.relative_setting_sleep_mode).performClick();
        // Item 1 of the sleep dialog arms a timer and stores 15 under int setting 10.
        sleepItem(1);
        assertEquals(15, DatabaseUtils.getIntSetting(main, 10));
        // The timer task is read from the first settings screen before it finishes, so the last
        // check can tell whether reopening cancelled it.
        TimerTask pending = (TimerTask) ReflectionHelpers.getField(settings, "mTimerTask");
        settings.finish();
        // A fresh settings screen is opened and its sleep row tapped again, which is expected to
        // turn the timer off.
        opened(main, R.id.local_setting).findViewById(R.id.relative_setting_sleep_mode).performClick();
        assertFalse(DatabaseUtils.getBooleanSetting(main, 9));
        // TimerTask.cancel returns false when no run of the task is left to prevent, so false
        // shows the first screen's task no longer waits.
        assertFalse("the first timer was still pending", pending.cancel());
    }

    @Test
    public void downloadsShowProgressAndACancelledSongNeverLands() throws Exception {
        // The latch holds every response of the loopback server until counted down.
        CountDownLatch stall = new CountDownLatch(1);
        HttpServer net = stallingNetwork(stall);
        // Target file of the first queued song, inside the app's save folder.
        File blue = new File(Utils.AVAILIBLE_PATH_SAVE_TRACK, "Blue River-Nora Blake.wav");
        try {
            List<Fragment> pages = downloadPages(AppHost.startApp(), 3);
            View downloading = pages.get(1).getView();
            assertTrue(Steps.texts(downloading)
                    .containsAll(Arrays.asList("Blue River", "Morning Light", "Midnight Letter")));
            View row = (View) Steps.withText(downloading, "Blue River").getParent().getParent();
            View progress = row.findViewById(R.id.mmmusic_progressBar);
            // The server announces the full length but sends only 4000 bytes, so progress is 4000
            // * 100 / 16044, which integer division makes 24.
            assertEquals(4000 * 100 / 16044, // of Blue River's 16044-byte file
                    (int) ReflectionHelpers.getField(progress, "percent"));
            // Deleting the stalled song's row must take it off the downloading page at once.
            row.findViewById(R.id.download_delete).performClick();
            assertFalse(Steps.texts(downloading).contains("Blue River"));

            // Opening the latch lets the other downloads finish; Blue River's partial file must
            // then be gone and never listed as downloaded.
            stall.countDown();
            View downloaded = pages.get(0).getView();
            assertTrue(AppHost.waitFor(() -> !blue.exists()
                    && Steps.texts(downloaded).containsAll(Arrays.asList("Morning Light", "Midnight Letter"))));
            assertFalse(Steps.texts(downloaded).contains("Blue River"));
        } finally {
            // Cleanup runs even when an assertion fails: the catalogue property is cleared, the
            // latch opened so stalled handler threads end, and the server stopped with no delay.
            System.clearProperty(Catalogue.PROPERTY);
            stall.countDown();
            net.stop(0);
        }
    }

    @Test
    public void cancellingTheLastQueuedDownloadShowsTheEmptyPage() throws Exception {
        CountDownLatch stall = new CountDownLatch(1);
        HttpServer net = stallingNetwork(stall);
        try {
            View downloading = downloadPages(AppHost.startApp(), 2).get(1).getView();
            // Removing both queued songs empties the downloading list, which is expected to switch
            // to its empty layout.
            for (String title : Arrays.asList("Blue River", "Morning Light")) {
                View row = (View) Steps.withText(downloading, title).getParent().getParent();
                row.findViewById(R.id.download_delete).performClick();
            }
            assertEquals("the empty page", View.VISIBLE, downloading.findViewById(R.id.empty_layout).getVisibility());
        } finally {
            System.clearProperty(Catalogue.PROPERTY);
            stall.countDown();
            net.stop(0);
        }
    }

    @Test
    public void offlineSettingsStoreAndAct() throws Exception {
        ShadowSystemProperties.override("ro.operator.optr", "OP01");
        Activity main = AppHost.startApp();
        // With the property overridden, My music's setting entry opens the offline settings
        // screen.
        Activity settings = opened(main, R.id.setting);
        assertTrue(settings instanceof NoOnlineModuleSettingActivity);
        settings.findViewById(R.id.relative_pause_plugout).performClick();
        // The plug-out row turns the stored pause-on-unplug off; tapping its checkbox later turns
        // it on again.
        assertFalse(MusicUtils.isSettingPausePlugOut(main));
        settings.findViewById(R.id.relative_desk_lrc).performClick();
        assertTrue(DatabaseUtils.getBooleanSetting(main, 7));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Turning desktop lyrics on must also send the start broadcast; only the application's
        // last broadcast is checked.
        assertEquals("com.miraro.music.start.desklrc", sent.get(sent.size() - 1).getAction());
        settings.findViewById(R.id.check_pause_plugout).performClick();
        assertTrue(MusicUtils.isSettingPausePlugOut(main));

        CheckBox sleep = (CheckBox) settings.findViewById(R.id.check_sleep_mode);
        sleep.performClick();
        // Item 0 of the sleep dialog leaves the checkbox unchecked; item 1 then arms a timer whose
        // task is read before the screen finishes.
        sleepItem(0);
        assertFalse(sleep.isChecked());
        sleep.performClick();
        sleepItem(1);
        TimerTask pending = (TimerTask) ReflectionHelpers.getField(settings, "mTimerTask");
        settings.finish();
        // Unchecking in a new settings screen must clear boolean setting 9, reset int setting 10
        // to 0 and cancel the first screen's task.
        opened(main, R.id.setting).findViewById(R.id.check_sleep_mode).performClick();
        assertFalse(DatabaseUtils.getBooleanSetting(main, 9));
        assertEquals(0, DatabaseUtils.getIntSetting(main, 10));
        assertFalse("the timer was still pending", pending.cancel());
    }

    // ---- helpers

    private static void songs() throws Exception {
        // Two songs by Ann on First and one by Bob on Second give the two artists and two albums
        // that the library checks look for.
        AppHost.audioFile(ROAD, "Alpha", "Ann", "First", 120000);
        AppHost.audioFile(ROAD, "Bravo", "Ann", "First", 120000);
        AppHost.audioFile(ROAD, "Charlie", "Bob", "Second", 120000);
    }

    /** Three songs scanned into the library by the app's scanner. */
    private static void library(Context context) throws Exception {
        songs();
        // run is called on the test thread rather than in a thread of its own, so the scan is
        // complete on return; the idle then delivers what the scanner posted to the main looper
        // handler.
        new FileScanner(context, new Handler(Looper.getMainLooper())).run();
        AppHost.idle(200);
    }

    /** The library's three songs, and the one with this title tapped in the library's songs list; returns that list. */
    private static ListView play(Activity main, String title) throws Exception {
        library(main);
        ListView songs = pages(openLocal(main))[0];
        // row builds a fresh view, so the click goes through the listener the adapter set on it.
        row(songs, position(songs, title)).performClick();
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        return songs;
    }

    private static int playlistSongs(Context context, String id) {
        // The cursor is closed in finally so a failed count leaves no cursor open.
        android.database.Cursor c = new MyDatabaseUtils(context).getPlaylistdatas(id, true);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /**
     * The network: a loopback server giving the SDK replacement's catalogue files, which the catalogue now links
     * to; its first answer stops after 4000 bytes until the latch opens.
     */
    private static HttpServer stallingNetwork(CountDownLatch stall) throws Exception {
        AtomicBoolean first = new AtomicBoolean(true);
        // Port 0 asks for a free port on the loopback address; the port given is read back below
        // to build the links.
        HttpServer net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        net.createContext("/", exchange -> {
            // The request path without its leading slash is looked up as a resource beside
            // Catalogue.
            String file = exchange.getRequestURI().getPath().substring(1);
            byte[] body = Catalogue.class.getResource(file).openStream().readAllBytes();
            // The full length is announced before any bytes go out, so the client knows the file's
            // size while only part of it has come.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                // Only the first exchange to get here sends 4000 bytes and later ones send none;
                // every one then waits on the latch before sending the rest.
                int part = first.getAndSet(false) ? 4000 : 0;
                out.write(body, 0, part);
                out.flush();
                stall.await();
                out.write(body, part, body.length - part);
            } catch (Exception e) {
                // the cancelled download hung up
            }
        });
        // A cached pool gives each exchange its own thread, so a handler waiting on the latch does
        // not hold back the others.
        net.setExecutor(Executors.newCachedThreadPool());
        net.start();
        String address = "\"http://" + net.getAddress().getHostString() + ":" + net.getAddress().getPort() + "/audio/";
        String catalogue = new String(Catalogue.class.getResource("catalogue.json").openStream().readAllBytes(), "UTF-8");
        // Every quoted audio/ link in the catalogue JSON is rewritten to point at this server
        // before the catalogue is handed to Steps.
        Steps.catalogue(new JSONObject(catalogue.replace("\"audio/", address)));
        return net;
    }

    /**
     * The first songs of the Western radio channel (Blue River, Morning Light, Midnight Letter, River Road) batch
     * downloaded, the first held by the stalling network; then the pages of Downloads (done, downloading).
     */
    private static List<Fragment> downloadPages(Activity main, int count) {
        File blue = new File(Utils.AVAILIBLE_PATH_SAVE_TRACK, "Blue River-Nora Blake.wav");
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        AppHost.idle(1000);
        View home = Steps.row((ListView) main.findViewById(R.id.listview_classify), 1);
        home.findViewById(R.id.mmmusic_online_classify_radio).performClick();
        GridView channels = (GridView) fragment(main, OnlineRadioFragmentActivity.class).getView()
                .findViewById(R.id.radio_browse_view);
        assertTrue(AppHost.waitFor(() -> channels.getCount() == 4));
        // Channel 1 of the four is opened, and its first count song rows are long-clicked to
        // select them for the batch download.
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        View radio = fragment(main, OnlineRadioDetailActivity.class).getView();
        ListView songs = (ListView) radio.findViewById(R.id.radio_play_list_view);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 4));
        for (int i = 0; i < count; i++) {
            Steps.row(songs, i).findViewById(R.id.tab_songs_item).performLongClick();
        }
        radio.findViewById(R.id.linear_detail_ui_download).performClick();
        // Waits until count songs are queued and the first file holds exactly the 4000 bytes sent
        // before the stall.
        assertTrue(AppHost.waitFor(() -> DownloadUtils.getDownMusicListSize() == count && blue.length() == 4000));

        // Pops every back-stack entry so the pager is shown again before it returns to page 0.
        while (((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate()) {
        }
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(0);
        AppHost.idle(500);
        main.findViewById(R.id.download).performClick();
        List<Fragment> pages = fragment(main, LocalDownloadActivity.class).getChildFragmentManager().getFragments();
        // The Downloads screen's child fragments are expected in the order done, then downloading;
        // this check guards that order.
        assertTrue(pages.get(1) instanceof LocalDownloadingFragment);
        return pages;
    }

    private static LocalMainActivity openLocal(Activity main) {
        main.findViewById(R.id.localmusic).performClick();
        // 1500 ms of looper time lets the library screen load before its fragment is looked up.
        AppHost.idle(1500);
        return fragment(main, LocalMainActivity.class);
    }

    /** The songs, artists, albums and folders lists of the library screen. */
    private static ListView[] pages(LocalMainActivity local) {
        // Takes the first four child fragments as the library pages in that order, each holding a
        // local_list_view.
        List<Fragment> pages = local.getChildFragmentManager().getFragments();
        ListView[] lists = new ListView[4];
        for (int i = 0; i < 4; i++) {
            lists[i] = (ListView) pages.get(i).getView().findViewById(R.id.local_list_view);
        }
        return lists;
    }


    private static int position(ListView list, String text) {
        // Each row is built fresh with no recycled view, so the search follows the adapter's
        // current data rather than what is on screen; it returns -1 when no row holds the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (Steps.withText(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        return -1;
    }

    private static View first(View view, Class<?> type) {
        // Depth-first, a parent before its children, returning the first view of the type or null.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen that this entry of the main screen opens. */
    private static Activity opened(Activity main, int entry) {
        main.findViewById(entry).performClick();
        // next gives the activity that the click started.
        return next(main);
    }

    /** Taps this item of the sleep timer's dialog. */
    private static void sleepItem(int item) {
        ((ListView) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mListView")).performItemClick(null, item, item);
    }

    /** Opens a row's menu and taps one of its items. */
    private static void menu(ListView list, int position, int item) {
        // A fresh row view with its own display_menu button; the popup item is then matched by its
        // label.
        list.getAdapter().getView(position, null, list).findViewById(R.id.display_menu).performClick();
        Steps.popupItem(list.getContext().getString(item));
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.tab_songs_item);
    }
}
