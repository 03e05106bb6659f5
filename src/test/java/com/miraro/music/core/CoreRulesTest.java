/*
 * Exercises core behaviour through the running app. It covers the main screen's tab bar and
 * ViewPager, the pagers of two sliding screens, the download prompt on mobile data, and the choice
 * of track save path among storage volumes. Each test starts the app with AppHost under
 * AppTestRunner and acts through taps, synthetic drags built by swipe, dialogs and Robolectric
 * shadows. It idles the looper before reading each result.
 */
package com.miraro.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.mymusic.activity.AboutMusicActivity;
import com.miraro.music.mymusic.activity.PlaylistClassifyActivity;
import com.miraro.music.utils.DownloadUtils;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Issue 4: the rules the core classes carry, as first-commit callers use them: MainActivity's tab
 * bar and pager, the sliding screens' pager, the download question on mobile data and the storage volumes.
 */
@RunWith(AppTestRunner.class)
public class CoreRulesTest {

    @Test
    public void tabBarAndPagerFollowEachOtherAsMainActivityJoinsThem() throws Exception {
        Activity main = AppHost.startApp();
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        // Tabs are found by their visible text inside the tab bar head, so the lookup follows the
        // string resources rather than view ids; tab takes the first match.
        TextView myMusic = tab(main, R.string.online_v_mymusic);
        TextView online = tab(main, R.string.online_v_onlinemusic);
        TextView discovery = tab(main, R.string.online_v_discovery);
        // Both colours are read from resources, so the checks compare the exact color ints the
        // tabs are given.
        int selected = main.getResources().getColor(R.color.mmmusic_base_text_color);
        int dimmed = main.getResources().getColor(R.color.mmmusic_player_text_color_60);

        // A leftward drag moves the pager from page 0 to 1, and the tab colours must follow the
        // pager as well as taps.
        swipe(pager, -1);
        AppHost.idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(selected, online.getCurrentTextColor());
        assertEquals(dimmed, myMusic.getCurrentTextColor());

        discovery.performClick();
        AppHost.idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(selected, discovery.getCurrentTextColor());
        assertEquals(dimmed, online.getCurrentTextColor());
        // The indicator bar is the second child of the tab row's parent. After the tap it must sit
        // under the discovery tab and match its width, within one pixel.
        View bar = ((ViewGroup) discovery.getParent().getParent()).getChildAt(1);
        assertEquals(discovery.getLeft(), bar.getTranslationX(), 1);
        assertEquals(discovery.getWidth(), bar.getWidth(), 1);

        // Tapping the tab that is already current leaves the pager on page 2.
        discovery.performClick();
        AppHost.idle(200);
        assertEquals(2, pager.getCurrentItem());
        myMusic.performClick();
        AppHost.idle(200);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(selected, myMusic.getCurrentTextColor());
        assertEquals(dimmed, discovery.getCurrentTextColor());
    }

    @Test
    public void slidingScreensPageToCloseUnlessTheirPagerIsStopped() throws Exception {
        Activity main = AppHost.startApp();
        Activity about = AppHost.buildActivity(new Intent(main, AboutMusicActivity.class)).setup().get();
        ViewPager aboutPager = (ViewPager) about.findViewById(R.id.content_viewpager);
        // The about screen opens on page 1, and a rightward drag takes it to page 0.
        assertEquals(1, aboutPager.getCurrentItem());
        swipe(aboutPager, 1);
        AppHost.idle(300);
        assertEquals(0, aboutPager.getCurrentItem());
        // on the see-through page the screen stops its pager: no swipe back
        swipe(aboutPager, -1);
        AppHost.idle(300);
        assertEquals(0, aboutPager.getCurrentItem());

        Activity classify = AppHost.buildActivity(new Intent(main, PlaylistClassifyActivity.class)).setup().get();
        ViewPager classifyPager = (ViewPager) classify.findViewById(R.id.content_viewpager);
        // After a rightward drag this pager reads page 1 and the activity is not finishing.
        swipe(classifyPager, 1);
        AppHost.idle(300);
        assertEquals(1, classifyPager.getCurrentItem());
        assertFalse(classify.isFinishing());
    }

    @Test
    public void onMobileDataADownloadWaitsForTheDialogsAnswer() throws Exception {
        Activity main = AppHost.startApp();
        // The network is switched to mobile before the download, so downloadMusic asks first
        // instead of queueing.
        AppHost.network(ConnectivityManager.TYPE_MOBILE);
        Music song = new Music();
        song.mId = "1003";
        song.mTitle = "晴天";

        DownloadUtils.downloadMusic(main, song);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(main.getString(R.string.mmmusic_mobile_network),
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        // Tapping button2 closes the dialog and no toast appears, so nothing was queued.
        ask.findViewById(R.id.button2).performClick();
        AppHost.idle(200);
        assertFalse(ask.isShowing());
        assertEquals(0, ShadowToast.shownToastCount());

        DownloadUtils.downloadMusic(main, song);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        // Confirming with button1 toasts the title followed directly by the added-to-list string,
        // with no separator.
        assertEquals("晴天" + main.getString(R.string.songs_download_add_to_list), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadsGoToAMountedCardOnlyWhileTheSettingAsksForIt() throws Exception {
        // Volumes, the card's mount state and its space are all set before startApp, because the
        // save path is read as the main screen starts.
        File card = Files.createTempDirectory("card").toFile();
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("internal", new File(Utils.SD_CARD), "Internal",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("card", card, "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_MOUNTED);
        // Registers 10000 blocks total, free and available for the card, so StatFs reports nonzero
        // space there.
        ShadowStatFs.registerStats(card, 10000, 10000, 10000);
        Activity main = AppHost.startApp();
        // With setting 13 not yet switched on, the path is the internal root plus the track
        // folder, even though a card is mounted.
        assertEquals(Utils.SD_CARD + Utils.TRACK_SHORT_PATH, Utils.AVAILIBLE_PATH_SAVE_TRACK);

        DatabaseUtils.setBooleanSetting(main, 13, true);
        // A pause, stop, start and resume cycle of the main activity is what the test uses to make
        // the app choose the path again after the setting change.
        AppHost.main.pause().stop().start().resume();
        assertEquals(card.getAbsolutePath() + Utils.TRACK_SHORT_PATH, Utils.AVAILIBLE_PATH_SAVE_TRACK);

        // Unmounting the card brings back the internal path, although setting 13 stays on.
        ShadowEnvironment.setExternalStorageState(card, Environment.MEDIA_UNMOUNTED);
        AppHost.main.pause().stop().start().resume();
        assertEquals(Utils.SD_CARD + Utils.TRACK_SHORT_PATH, Utils.AVAILIBLE_PATH_SAVE_TRACK);
    }

    private static TextView tab(Activity main, int textId) {
        ArrayList<View> found = new ArrayList<View>();
        main.findViewById(R.id.tab_bar_head).findViewsWithText(found, main.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    /** A finger drag across most of the view: direction 1 to the right, -1 to the left. */
    private static void swipe(View view, int direction) {
        // For a view 1000 px wide, direction -1 starts at x 900 with a step of -80, and ten moves
        // reach x 100 over 100 ms. The up event at 110 ms repeats that last point, and direction 1
        // runs from 100 to 900. All events share one down time, as one gesture needs.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float from = direction > 0 ? view.getWidth() * 0.1f : view.getWidth() * 0.9f;
        float step = direction * view.getWidth() * 0.08f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, from + i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, from + 10 * step, y, 0));
    }
}
