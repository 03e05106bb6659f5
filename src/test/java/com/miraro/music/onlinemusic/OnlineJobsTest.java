/*
 * Drives the Online tab through the running app. Each test starts the app with AppHost, swipes to
 * the tab, taps through home rows, banners and detail screens, and waits on list counts, texts,
 * the playing track, playlists or saved files. A test can swap the catalogue the online screens
 * read by editing defaultCatalogue and installing it with Steps.catalogue before the app starts.
 * The new songs / new albums home row appears only while NEW_ROW_SWITCH exists. The helpers find,
 * screen and playlistSongs read main, so openOnlineTab or AppHost.startApp must run first, and
 * removeSwitch undoes the switch file and the catalogue property after each test.
 */
package com.miraro.music.onlinemusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;
import static com.miraro.music.Steps.row;
import static com.miraro.music.Steps.texts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.Catalogue;
import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.Steps;
import com.miraro.music.common.view.dialog.AlertDialog;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.activity.AlbumMusicListActivity;
import com.miraro.music.discovery.activity.ArtistDetailsActivity;
import com.miraro.music.discovery.activity.SingerActivity;
import com.miraro.music.mymusic.activity.LocalDownloadActivity;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.onlinemusic.activity.OnlineNewAlbumActivity;
import com.miraro.music.onlinemusic.activity.OnlineNewAlbumDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlineNewSongDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlinePlaylistDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlinePlaylistsActivity;
import com.miraro.music.onlinemusic.activity.OnlineRadioDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlineRadioFragmentActivity;
import com.miraro.music.onlinemusic.activity.OnlineRecommendDetailActivity;
import com.miraro.music.onlinemusic.activity.OnlineTopActivity;
import com.miraro.music.onlinemusic.activity.OnlineTopListDetailActivity;
import com.miraro.music.onlinemusic.utils.OnlineFunctionUtils;
import com.miraro.music.utils.MusicUtils;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J20 to J28: the Online tab on the SDK replacement's catalogue, from the app's start. */
@RunWith(AppTestRunner.class)
public class OnlineJobsTest {

    /** The device file whose presence turns on the home page's new songs / new albums row. */
    private static final File NEW_ROW_SWITCH = new File(Utils.PATH_SAVE_TRACK, "test_new_fresh_fgsd.mp3");

    /**
     * The activity of the current test, set when the app is started and read by the screen
     * helpers.
     */
    private Activity main;

    @After
    public void removeSwitch() {
        // Without this, a later test would see the new row, and
        // theNewRowIsOffWithoutItsDeviceSwitch expects only four home rows.
        NEW_ROW_SWITCH.delete();
        System.clearProperty(Catalogue.PROPERTY);
    }

    @Test
    public void homeShowsBannerIconsHotPlaylistsTopListGridAndTheNewRow() throws Exception {
        // The switch must exist before the app starts so that the home list is built with row 4.
        NEW_ROW_SWITCH.getParentFile().mkdirs();
        NEW_ROW_SWITCH.createNewFile();
        ListView home = openOnlineTab();

        assertTrue(main.findViewById(R.id.home_viewpager_vp).getHeight() > 0);
        // One dot per banner page, five in all.
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.viewpager_point_layout)).getChildCount());
        assertNotNull(row(home, 1).findViewById(R.id.mmmusic_online_classify_radio));
        // Rows fill in after the catalogue loads, so the texts are awaited rather than read at
        // once: row 2 holds the hot playlists and row 3 the top-list grid.
        assertTrue(AppHost.waitFor(() -> texts(row(home, 2)).containsAll(Arrays.asList("华语好声音", "海边"))));
        assertTrue(AppHost.waitFor(() -> texts(row(home, 3)).containsAll(Arrays.asList("晴天", "River Road"))));
        assertNotNull(row(home, 4).findViewById(R.id.mmmusic_online_page_new_music_right));
        // a top-list cell plays the list from its own song: the fourth cell (second row) is the fourth song
        ViewGroup topList = (ViewGroup) row(home, 3).findViewById(R.id.mmmusic_online_list_layer_cells);
        ((ViewGroup) topList.getChildAt(1)).getChildAt(0).findViewById(R.id.mmmusic_online_page_cell_image).performClick();
        // Playback is expected to reach the fourth song of the hot list.
        assertTrue(AppHost.waitFor(() -> "Neon Night".equals(track())));
    }

    @Test
    public void homeFillsWhatItCanFromAShortTopListAndTwoNewAlbums() throws Exception {
        NEW_ROW_SWITCH.getParentFile().mkdirs();
        NEW_ROW_SWITCH.createNewFile();
        // the hot top list has three songs for the grid's six cells, and only two albums are out
        JSONObject catalogue = defaultCatalogue().put("toplists", new JSONArray().put(new JSONObject()
                .put("type", "2").put("name", "热歌榜").put("songs", new JSONArray().put("1003").put("1001").put("1009"))));
        // Drop albums from index 2 onward until only the first two are left.
        JSONArray albums = catalogue.getJSONArray("albums");
        while (albums.length() > 2) {
            albums.remove(2);
        }
        // Installed before the app starts so the home page reads the edited catalogue.
        Steps.catalogue(catalogue);
        ListView home = openOnlineTab();
        // The grid shows the three songs the short list has.
        assertTrue(AppHost.waitFor(() -> texts(row(home, 3)).containsAll(Arrays.asList("晴天", "远方", "Midnight Letter"))));
        // Gives the two-album new row time to load before checking that it still shows.
        AppHost.idle(500);
        assertNotNull(row(home, 4).findViewById(R.id.mmmusic_online_page_new_music_right));
    }

    @Test
    public void theNewRowIsOffWithoutItsDeviceSwitch() throws Exception {
        ListView home = openOnlineTab();
        // Rows 0 to 3 only: the new row is absent without the switch file.
        assertEquals(4, home.getCount());
    }

    @Test
    public void bannerTapOpensTheAlbumOrTopicItShows() throws Exception {
        openOnlineTab();
        ViewPager banner = (ViewPager) main.findViewById(R.id.home_viewpager_vp);

        // The first banner page opens an album detail with two songs and the album's title.
        currentPage(banner).performClick();
        ListView songs = (ListView) find(OnlineRecommendDetailActivity.class, R.id.radio_play_list_view);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 2));
        assertTrue(texts(row(songs, 1)).contains("雨后的城市"));
        assertTrue(texts(screen(OnlineRecommendDetailActivity.class)).contains("晴天日记"));

        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();
        // Moving without animation places the next page at the scroll position at once, so
        // currentPage finds it immediately.
        banner.setCurrentItem(banner.getCurrentItem() + 1, false);
        currentPage(banner).performClick();
        ListView topic = (ListView) find(OnlineRecommendDetailActivity.class, R.id.radio_play_list_view);
        assertTrue(AppHost.waitFor(() -> texts(screen(OnlineRecommendDetailActivity.class)).contains("夏夜的歌")));
        // The second banner opens a topic whose list has three rows.
        assertEquals(3, topic.getCount());
    }

    @Test
    public void bannerTurnsEveryFiveSecondsOnlyWhileUntouchedOnTheOnlineTab() throws Exception {
        openOnlineTab();
        ViewPager banner = (ViewPager) main.findViewById(R.id.home_viewpager_vp);
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.viewpager_point_layout);
        int start = banner.getCurrentItem();

        // 5100 ms is just past one 5-second turn, so the banner advances exactly one page.
        AppHost.idle(5100);
        assertEquals(start + 1, banner.getCurrentItem());
        // Dots wrap with the five pages, so page start + 1 lights dot (start + 1) % 5.
        assertTrue(dots.getChildAt((start + 1) % 5).isSelected());

        // While a finger is down, 11000 ms, which spans two turns, passes without any move.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppHost.idle(11000);
        assertEquals(start + 1, banner.getCurrentItem());
        // Cancel releases the hold, and the next turn comes one interval later.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        AppHost.idle(5100);
        assertEquals(start + 2, banner.getCurrentItem());

        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(0);
        // On tab 0 the banner stays still through two intervals.
        AppHost.idle(11000);
        assertEquals(start + 2, banner.getCurrentItem());
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        // Back on the Online tab (index 1), turning resumes.
        AppHost.idle(5100);
        assertEquals(start + 3, banner.getCurrentItem());
    }

    @Test
    public void topListsOpenTheirDetailWhichLoadsTheNextPageOnScroll() throws Exception {
        ListView home = openOnlineTab();
        row(home, 1).findViewById(R.id.mmmusic_online_classify_toplist).performClick();
        ListView lists = (ListView) find(OnlineTopActivity.class, R.id.list_top_list);
        // The row text for the top list begins with a space, as matched here.
        assertTrue(AppHost.waitFor(() -> texts(row(lists, 1)).contains(" 晴天-苏晴")));

        row(lists, 1).performClick();
        ListView songs = (ListView) find(OnlineTopListDetailActivity.class, R.id.top_list_song_list_view);
        // The first page holds 20 songs; scrolling to the end loads a second page of 2, making 22.
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 20));
        Steps.scrollToEnd(songs);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 22));
        assertTrue(texts(row(songs, 21)).contains("Coastline"));
        Steps.scrollToEnd(songs);
        // A further scroll adds nothing once the last page is in, so the count stays 22.
        AppHost.idle(500);
        assertEquals(22, songs.getCount());
    }

    @Test
    public void playlistsPageOnScrollAndOpenTheirSongs() throws Exception {
        // the catalogue's 18 playlists and two more: the second page ends in a row of two
        JSONObject catalogue = defaultCatalogue();
        // Two more playlists, each with an id, title and tag, bringing the total to 20.
        catalogue.getJSONArray("playlists").put(new JSONObject().put("id", "91").put("title", "晚风").put("tag", "华语"))
                .put(new JSONObject().put("id", "92").put("title", "Last Train").put("tag", "欧美"));
        Steps.catalogue(catalogue);
        ListView home = openOnlineTab();
        row(home, 1).findViewById(R.id.mmmusic_online_classify_list).performClick();
        ListView lists = (ListView) find(OnlinePlaylistsActivity.class, R.id.online_play_list_list_view);
        // With three playlists per row, the first page fills 5 rows (15 playlists), and the second
        // adds a row of three and a row of two.
        assertTrue(AppHost.waitFor(() -> lists.getCount() == 5));
        Steps.scrollToEnd(lists);
        assertTrue(AppHost.waitFor(() -> lists.getCount() == 7));
        assertTrue(texts(row(lists, 5)).contains("周末出游"));
        // The last row shows title and tag for each of its two playlists.
        assertEquals(Arrays.asList("晚风", "华语", "Last Train", "欧美"), texts(row(lists, 6)));

        // The icon of the first playlist cell opens that playlist's four songs.
        row(lists, 0).findViewById(R.id.item_play_list_icon).performClick();
        ListView songs = (ListView) find(OnlinePlaylistDetailActivity.class, R.id.play_list_song_list_view);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 4));
        assertTrue(texts(row(songs, 3)).contains("河流的歌"));
        assertTrue(texts(screen(OnlinePlaylistDetailActivity.class)).contains("华语好声音"));
    }

    @Test
    public void newSongsAndNewAlbumsOpenFromTheNewRow() throws Exception {
        NEW_ROW_SWITCH.getParentFile().mkdirs();
        NEW_ROW_SWITCH.createNewFile();
        ListView home = openOnlineTab();
        // The left half of the new row opens the new songs list of 24, led by River Road.
        row(home, 4).findViewById(R.id.mmmusic_online_page_new_music_left).performClick();
        ListView fresh = (ListView) find(OnlineNewSongDetailActivity.class, R.id.radio_play_list_view);
        assertTrue(AppHost.waitFor(() -> fresh.getCount() == 24));
        assertTrue(texts(row(fresh, 0)).contains("River Road"));
        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();

        // The right half opens the new-albums grid of 8; its first album has two songs.
        row(home, 4).findViewById(R.id.mmmusic_online_page_new_music_right).performClick();
        GridView albums = (GridView) find(OnlineNewAlbumActivity.class, R.id.new_ablum_browse_view);
        assertTrue(AppHost.waitFor(() -> albums.getCount() == 8));
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        ListView songs = (ListView) find(OnlineNewAlbumDetailActivity.class, R.id.radio_play_list_view);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 2));
        assertTrue(texts(screen(OnlineNewAlbumDetailActivity.class)).contains("River Songs"));
    }

    @Test
    public void radioChannelsOpenTheirSongs() throws Exception {
        // The channel screen's header also shows another channel name, "日韩".
        ListView songs = openWesternChannel();
        assertTrue(texts(screen(OnlineRadioFragmentActivity.class)).contains("日韩"));
        assertTrue(texts(songs).contains("River Road"));
    }

    @Test
    public void onlineListActionsPlayShuffleAddShareAndBatch() throws Exception {
        ListView songs = openHotPlaylist();

        // Row 1 is 晴天, and tapping it queues all four songs of the list.
        row(songs, 1).findViewById(R.id.tab_songs_item).performClick();
        assertTrue(AppHost.waitFor(() -> "晴天".equals(track())));
        assertEquals(4, MusicUtils.sService.getPlayingList().length);
        Thread.sleep(1000); // the list ignores a shuffle tap within a second (wall clock) of a play
        find(OnlinePlaylistDetailActivity.class, R.id.random_play_title).performClick();
        // 3 is the repeat mode this shuffle tap is expected to set.
        assertTrue(AppHost.waitFor(() -> repeatMode() == 3));

        // Adds the whole list to a playlist named after it, so four songs are expected.
        find(OnlinePlaylistDetailActivity.class, R.id.online_playlist_add).performClick();
        assertEquals(4, playlistSongs("华语好声音"));

        row(songs, 0).findViewById(R.id.display_menu).performClick();
        Steps.popupItem(main.getString(R.string.mmmusic_more_share));
        // The started intent is a chooser, and the share intent itself sits in its EXTRA_INTENT,
        // with text starting title-artist.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("远方-林远航"));

        // A long press enters batch mode; all rows are then selected and added.
        row(songs, 0).findViewById(R.id.tab_songs_item).performLongClick();
        find(OnlinePlaylistDetailActivity.class, R.id.select_all).performClick();
        find(OnlinePlaylistDetailActivity.class, R.id.select_add_to).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.rename_edit)).setText("Batch");
        name.findViewById(R.id.rename_sure).performClick();
        assertEquals(4, playlistSongs("Batch"));
        // Once the batch add is done, the batch bar is hidden.
        assertEquals(View.GONE, find(OnlinePlaylistDetailActivity.class, R.id.layer_bottom_batch_mode).getVisibility());
    }

    @Test
    public void anOnlineSongStreamsShowsInTheNowPlayingBarAndIsSavedWhileListening() throws Exception {
        ListView songs = openHotPlaylist();
        // Turns on keeping songs while listening; the old file is deleted so its later presence
        // proves this run saved it.
        DatabaseUtils.setBooleanSetting(main, DatabaseUtils.mStoreListen, true);
        File saved = new File(Utils.AVAILIBLE_PATH_SAVE_TRACK, "晨光-晨光乐队.wav");
        saved.delete();

        // Row 2 is 晨光, which streams rather than plays from a local file.
        row(songs, 2).findViewById(R.id.tab_songs_item).performClick();
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        assertTrue(MusicUtils.sService.isOnline());
        TextView bar = (TextView) main.findViewById(R.id.mmmusic_bottom_song_name);
        assertTrue(AppHost.waitFor(() -> "晨光".equals(bar.getText().toString())));
        // The streamed song is saved as title-artist.wav under the track folder.
        assertTrue(AppHost.waitFor(saved::exists));
    }

    @Test
    public void downloadsLandInDownloadsWithTheirLyrics() throws Exception {
        ListView songs = openHotPlaylist();
        // Song and lyric are named title-artist, and both are deleted first so only this run's
        // download counts.
        File song = new File(Utils.AVAILIBLE_PATH_SAVE_TRACK, "河流的歌-林远航.wav");
        File lyric = new File(Utils.PATH_SAVE_LYRIC, "河流的歌-林远航.lrc");
        song.delete();
        lyric.delete();

        row(songs, 3).findViewById(R.id.display_menu).performClick();
        Steps.popupItem(main.getString(R.string.mmmusic_more_download));
        // A download first asks about mobile data, and the test accepts it.
        confirmMobileData();
        assertTrue(AppHost.waitFor(() -> song.exists() && lyric.exists()));
        // The lyric is read as UTF-8 and must hold the timed line at two seconds.
        assertTrue(new String(java.nio.file.Files.readAllBytes(lyric.toPath()), "UTF-8").contains("[00:02.00]河流的歌 3"));
        // One-key download fetches the other three songs, and each must arrive with its lyric.
        find(OnlinePlaylistDetailActivity.class, R.id.local_playlist_download).performClick();
        for (String name : Arrays.asList("远方-林远航", "晴天-苏晴", "晨光-晨光乐队")) {
            assertTrue(name, AppHost.waitFor(() -> new File(Utils.AVAILIBLE_PATH_SAVE_TRACK, name + ".wav").exists()
                    && new File(Utils.PATH_SAVE_LYRIC, name + ".lrc").exists()));
        }

        ((FragmentActivity) main).getSupportFragmentManager().popBackStackImmediate();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(0);
        // Returns to tab 0, where the download entry opens LocalDownloadActivity listing the
        // downloaded song.
        AppHost.idle(500);
        main.findViewById(R.id.download).performClick();
        find(LocalDownloadActivity.class, R.id.mViewPager);
        assertTrue(AppHost.waitFor(() -> texts(screen(LocalDownloadActivity.class)).contains("河流的歌")));
    }

    @Test
    public void afterAnAlbumsOneKeyDownloadALongPressSelectsOnlyThePressedSong() throws Exception {
        // Tab 2 holds the singer entry; the first singer's second page lists albums.
        main = AppHost.startApp();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(300);
        main.findViewById(R.id.recommend_ui_entry_singer).performClick();
        ListView singers = (ListView) find(SingerActivity.class, R.id.search_listview);
        assertTrue(AppHost.waitFor(() -> texts(row(singers, 0)).contains("林远航")));
        row(singers, 0).findViewById(R.id.hotsinger_container).performClick();
        ViewPager pages = (ViewPager) find(ArtistDetailsActivity.class, R.id.art_detail_viewpager);
        pages.setCurrentItem(1, false);
        AppHost.idle(300);
        ListView albums = (ListView) currentPage(pages).findViewById(R.id.artist_detail_viewpager_list);
        assertTrue(AppHost.waitFor(() -> Steps.rows(albums).contains("远方的河")));
        // The first album holds 远方 and 河流的歌 in that order.
        albums.performItemClick(row(albums, 0), 0, 0);
        ListView songs = (ListView) find(AlbumMusicListActivity.class, R.id.song_list);
        assertTrue(AppHost.waitFor(() -> Steps.rows(songs).equals(Arrays.asList("远方", "河流的歌"))));

        // After the one-key download, a long press on row 1 must select only that row, so the new
        // playlist gets one song.
        find(AlbumMusicListActivity.class, R.id.local_playlist_download).performClick();
        AppHost.idle(300);
        row(songs, 1).performLongClick();
        find(AlbumMusicListActivity.class, R.id.linear_detail_ui_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.rename_edit)).setText("Pressed");
        name.findViewById(R.id.rename_sure).performClick();
        assertEquals(1, playlistSongs("Pressed"));
    }

    @Test
    public void theRadioAlbumAndTopicStyleListsPlayFromARowAndBatchDownload() throws Exception {
        ListView songs = openWesternChannel();
        File song = new File(Utils.AVAILIBLE_PATH_SAVE_TRACK, "Blue River-Nora Blake.wav");
        song.delete();

        // Tapping row 0 plays it from the channel list, then a long press and the batch download
        // fetch the same song.
        row(songs, 0).findViewById(R.id.tab_songs_item).performClick();
        assertTrue(AppHost.waitFor(() -> "Blue River".equals(track())));
        row(songs, 0).findViewById(R.id.tab_songs_item).performLongClick();
        find(OnlineRadioDetailActivity.class, R.id.linear_detail_ui_download).performClick();
        confirmMobileData();
        assertTrue(AppHost.waitFor(song::exists));
    }

    @Test
    public void theHomesSavedTextAndPicturesLandInTheAppsOwnFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The strings are joined with no separator, as the expected file text shows.
        OnlineFunctionUtils.saveTextIntoAssert(context, new String[] {"<0>Singer A", "<1>Singer B"}, "last_singer.txt");
        assertEquals("<0>Singer A<1>Singer B",
                new String(Files.readAllBytes(context.getFileStreamPath("last_singer.txt").toPath())));
        // The image lands in the app's files as the given name plus ".jpg".
        OnlineFunctionUtils.saveImgIntoAsset(context, "cover", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(context.getFileStreamPath("cover.jpg").length() > 0);
    }

    // ---- helpers ----

    /** The first hot playlist of the home page (华语好声音: 远方, 晴天, 晨光, 河流的歌), opened. */
    private ListView openHotPlaylist() throws Exception {
        // Row 2 of home holds the hot playlists; the first cell's image opens the first one.
        ListView home = openOnlineTab();
        assertTrue(AppHost.waitFor(() -> texts(row(home, 2)).contains("华语好声音")));
        row(home, 2).findViewById(R.id.mmmusic_online_page_cell_image).performClick();
        ListView songs = (ListView) find(OnlinePlaylistDetailActivity.class, R.id.play_list_song_list_view);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 4));
        return songs;
    }

    /** The radio's second channel (欧美: Blue River, Morning Light, Midnight Letter, River Road), opened. */
    private ListView openWesternChannel() throws Exception {
        ListView home = openOnlineTab();
        // Row 1's radio icon opens the channel grid of four, and the second cell (index 1) is
        // opened.
        row(home, 1).findViewById(R.id.mmmusic_online_classify_radio).performClick();
        GridView channels = (GridView) find(OnlineRadioFragmentActivity.class, R.id.radio_browse_view);
        assertTrue(AppHost.waitFor(() -> channels.getCount() == 4));
        channels.performItemClick(channels.getChildAt(1), 1, 1);
        ListView songs = (ListView) find(OnlineRadioDetailActivity.class, R.id.radio_play_list_view);
        assertTrue(AppHost.waitFor(() -> songs.getCount() == 4));
        return songs;
    }

    /** Accepts the question the app asks before a download over mobile data (the device's network). */
    private static void confirmMobileData() {
        // Waits until an AlertDialog is both the latest dialog and showing, then presses its
        // positive button.
        assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String track() {
        try {
            // Null while no service is bound; a RemoteException is rethrown as AssertionError so
            // the test fails there.
            return MusicUtils.sService == null ? null : MusicUtils.sService.getTrackName();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private static int repeatMode() {
        try {
            // Assumes the service is bound, as it is once a song plays.
            return MusicUtils.sService.getRepeatMode();
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
    }

    private int playlistSongs(String name) {
        MyDatabaseUtils db = new MyDatabaseUtils(main);
        long id = db.getPlaylistID(name);
        // -1 stands for "no playlist with that name"; the id is passed to the song query as a
        // string.
        return id <= 0 ? -1 : db.getPlaylistMusic(String.valueOf(id)).size();
    }

    /** The SDK replacement's own catalogue, to change for a test. */
    private static JSONObject defaultCatalogue() throws Exception {
        // Reads catalogue.json from beside the Catalogue class as UTF-8 text, so a test can edit a
        // fresh copy.
        return new JSONObject(new String(Catalogue.class.getResource("catalogue.json").openStream().readAllBytes(), "UTF-8"));
    }

    /** The launcher start, then a swipe to the Online tab. */
    private ListView openOnlineTab() throws Exception {
        main = AppHost.startApp();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(1);
        AppHost.idle(1000);
        return (ListView) main.findViewById(R.id.listview_classify);
    }

    /** The view with this id on the screen (fragment) of this class, once it shows. */
    private View find(Class<? extends Fragment> screen, int id) {
        return screen(screen).findViewById(id);
    }

    private View screen(Class<? extends Fragment> screen) {
        // Steps.fragment locates the shown fragment of that class inside main, and its root view
        // is searched.
        return Steps.fragment(main, screen).getView();
    }

    private static View currentPage(ViewPager pager) {
        // Pages sit side by side in the pager, so the shown page is the child whose left edge
        // equals the pager's scroll offset; if none matches, the test fails.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
