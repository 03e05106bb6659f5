/*
 * Drives the app from its launcher start under Robolectric and checks the main screen. It checks
 * how many pager pages it builds with and without an override of the ro.operator.optr system
 * property, and what the menu-key dialog's rows open or close. It also checks how an ACTION_VIEW
 * intent for an audio file ends up playing and stored in the library.
 */
package com.miraro.music.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.activity.MainActivity;
import com.miraro.music.mymusic.activity.NoOnlineModuleSettingActivity;
import com.miraro.music.mymusic.activity.SettingActivity;
import com.miraro.music.utils.MusicUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

/** J1 to J3: the start, the menu key dialog and opening an audio file from another app. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherLeadsToMainActivityWithThreeTabsAndTheNowPlayingBar() throws Exception {
        Activity main = AppHost.startApp();

        assertTrue(main instanceof MainActivity);
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        // Three pages are expected with no property override; the bottom song-name view being
        // found marks the now-playing bar.
        assertEquals(3, pager.getAdapter().getCount());
        assertNotNull(main.findViewById(R.id.mmmusic_bottom_song_name));
    }

    @Test
    public void onlyMyMusicShowsWhenTheOnlineModuleIsOff() throws Exception {
        // With this property overridden the app is expected to build a single pager page.
        ShadowSystemProperties.override("ro.operator.optr", "OP01");
        Activity main = AppHost.startApp();

        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        assertEquals(1, pager.getAdapter().getCount());
    }

    @Test
    public void menuDialogOpensSettingsAndExitFinishesTheApp() throws Exception {
        ShadowSystemProperties.override("ro.operator.optr", "OP01");
        Activity main = AppHost.startApp();

        // The menu key reaches the activity through onMenuOpened, which is expected to show the
        // app's own dialog, read back as the latest dialog shown.
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        menu.findViewById(R.id.RelativeLayout2).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        // With the property overridden, the dialog's settings row must open the offline settings
        // screen rather than SettingActivity.
        assertEquals(NoOnlineModuleSettingActivity.class.getName(), settings.getComponent().getClassName());

        menu.findViewById(R.id.RelativeLayout1).performClick();
        // The looper clock is advanced so any exit work posted by the click runs before
        // isFinishing is read.
        AppHost.idle(500);
        assertTrue(main.isFinishing());
    }

    @Test
    public void onlineModeToggleStoresTheSettingAndOnlineSettingsFollow() throws Exception {
        ShadowSystemProperties.override("ro.operator.optr", "OP01");
        Activity main = AppHost.startApp();
        main.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.RelativeLayout3).performClick();
        // The third dialog row is expected to store true under setting 14 in the app database.
        assertTrue(DatabaseUtils.getBooleanSetting(main, 14));

        // A second launch reads the stored setting, so it shows all three pages although the
        // property override still applies, and its settings row opens SettingActivity.
        Activity online = AppHost.startFromLauncher();
        assertEquals(3, ((ViewPager) online.findViewById(R.id.mViewPager)).getAdapter().getCount());
        online.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.RelativeLayout2).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(online).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioFileFromAnotherAppIsSavedToTheLibraryAndPlayed() throws Exception {
        Activity main = AppHost.startApp();
        File song = AppHost.audioFile(new File(Environment.getExternalStorageDirectory(), "Download"),
                "Shared Song", "Someone", "Somewhere", 4000);

        // The VIEW intent for the file's URI is delivered to the running MainActivity as a new
        // intent, between pause and resume as a real redelivery would be.
        AppHost.main.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song)).setClass(main, MainActivity.class)).resume();

        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        // The service must be playing the shared file itself, and path2MusicID giving something
        // other than -1 shows the file was entered in the library.
        assertEquals(song.getAbsolutePath(), MusicUtils.sService.getPath());
        assertTrue(DatabaseUtils.path2MusicID(main, song.getAbsolutePath()) != -1);
    }
}
