/*
 * End-to-end Robolectric tests that start the app and drive the now-playing screen and the
 * Discovery tab through view ids, clicks, key and touch events and idle waits. Tests set up their
 * inputs first (audio files, a lyric file, catalogue JSON, locally scanned songs) and then assert
 * on views and on the playback service reached through MusicUtils.sService. Shared helpers move to
 * the Discovery tab at page index 2 of the main pager, open the search or artist details screen,
 * and find list pages on screen. drawnLines reads what a view paints by recording drawText calls
 * on a Canvas, and currentLine uses that to find the highlighted lyric line. The @After method
 * clears the catalogue property so a catalogue set by one test does not carry into the next.
 */
package com.miraro.music.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.miraro.music.Steps.fragment;
import static com.miraro.music.Steps.row;
import static com.miraro.music.Steps.rows;
import static com.miraro.music.Steps.text;
import static com.miraro.music.Steps.texts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.music.Catalogue;
import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.Steps;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.discovery.activity.AlbumMusicListActivity;
import com.miraro.music.discovery.activity.ArtistDetailsActivity;
import com.miraro.music.discovery.activity.ArtistsActivity;
import com.miraro.music.discovery.activity.CPMediaPlaybackActivity;
import com.miraro.music.discovery.activity.SearchActivity;
import com.miraro.music.discovery.activity.SingerActivity;
import com.miraro.music.discovery.adapter.SearchResultPagerAdapter;
import com.miraro.music.discovery.lyric.LrcView;
import com.miraro.music.main.activity.MainActivity;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.utils.FileScanner;
import com.miraro.music.utils.MusicUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J18, J29 to J33: the now-playing screen and the Discovery tab, each from the app's start. */
@RunWith(AppTestRunner.class)
public class DiscoveryJobsTest {

    @Test
    public void nowPlayingScreenFollowsTheServiceAndShowsTheCurrentLyricLine() throws Exception {
        AppHost.prepare();
        // The lyric file is written in the same Music directory as the song and is named after the
        // song's title; its two timed lines begin at 100 ms and 2000 ms.
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        File song = AppHost.audioFile(dir, "Lyric Song", "Singer A", "Album A", 4000);
        Files.write(new File(dir, "Lyric Song.lrc").toPath(),
                "[00:00.10]First line\n[00:02.00]Second line\n".getBytes(StandardCharsets.UTF_8));
        // An ACTION_VIEW intent for the song's file Uri, aimed explicitly at MainActivity; the
        // next line waits for playback, so opening this intent is what starts the song.
        Activity main = AppHost.buildActivity(new Intent(Intent.ACTION_VIEW, Uri.fromFile(song))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // waitFor returns whether the condition came true in time, so asserting it makes a stall
        // fail here rather than at a later step.
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        AppHost.idle(500);

        // Clicking the now-playing panel's info area starts the playback screen; Steps.next
        // returns the activity that the click started from main.
        main.findViewById(R.id.mmmusic_layer_now_playing_panel_info_basic).performClick();
        Activity playback = Steps.next(main);
        assertTrue(playback instanceof CPMediaPlaybackActivity);
        assertEquals("Lyric Song", text(playback, R.id.playback_titlebar_songtitle));
        assertEquals("Singer A", text(playback, R.id.playback_titlebar_singertitle));

        // Page 2 of the content pager holds the lyric view, and page 1 holds the love button used
        // further down.
        ViewPager pages = ((CPMediaPlaybackActivity) playback).getContentPager();
        pages.setCurrentItem(2);
        LrcView lyric = (LrcView) playback.findViewById(R.id.playback_lyric_text);
        // This passes once playback is past 2000 ms, where the second timed line begins;
        // currentLine finds the line drawn larger than the rest.
        assertTrue(AppHost.waitFor(() -> "Second line".equals(currentLine(lyric))));

        SeekBar seek = (SeekBar) playback.findViewById(R.id.playback_seekbar);
        // At 10% of the track width the service position must come back under 1500 ms, which lies
        // between the two line times, so the highlight returns to the first line.
        drag(seek, 0.1f);
        AppHost.idle(100);
        assertTrue(MusicUtils.sService.position() < 1500);
        assertEquals("First line", currentLine(lyric));

        // Only a change of repeat mode is checked, so the test holds whatever order the modes
        // cycle in.
        int mode = MusicUtils.sService.getRepeatMode();
        playback.findViewById(R.id.playback_playmode).performClick();
        AppHost.idle(400);
        assertTrue(mode != MusicUtils.sService.getRepeatMode());

        playback.findViewById(R.id.playback_playlist).performClick();
        AppHost.idle(300);
        ListView list = (ListView) playback.findViewById(R.id.song_listview);
        // Only one song has been queued, so the playlist list shows exactly one row.
        assertEquals(1, list.getAdapter().getCount());

        pages.setCurrentItem(1);
        playback.findViewById(R.id.playback_add_love).performClick();
        assertTrue(playback.findViewById(R.id.playback_add_love).isSelected());
        // The current song is looked up by the service's audio id and must now be in the playlist
        // whose id is MediaApplication.LOVEPLAYLIST.
        assertTrue(DatabaseUtils.isInPlaylist(playback, DatabaseUtils.getCurrentPlayingMusic(playback.getContentResolver(),
                new long[] {MusicUtils.sService.getAudioId()}, false).get(0), Long.valueOf(MediaApplication.LOVEPLAYLIST)));

        // the song leaves the library: no names are left, and each unknown text is in its place
        new MyDatabaseUtils(playback).deleteSongsFromYLmusic("" + MusicUtils.sService.getAudioId());
        // Skipping makes the title bar refresh after the song's library row is gone, so both the
        // title and the singer fields show the unknown-name strings.
        playback.findViewById(R.id.playback_next).performClick();
        AppHost.idle(500);
        assertEquals(playback.getString(R.string.unknown_track_name), text(playback, R.id.playback_titlebar_songtitle));
        assertEquals(playback.getString(R.string.unknown_artist_name), text(playback, R.id.playback_titlebar_singertitle));
    }

    @Test
    public void discoveryHomeShowsTheBannerAtFullHeightAndOpensSearchAndSingers() throws Exception {
        Activity main = AppHost.startApp();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(500);

        // The banner pager needs at least one page for the height checks below to reach a child.
        ViewPager banner = (ViewPager) main.findViewById(R.id.home_viewpager_vp_discovery);
        assertTrue(banner.getAdapter().getCount() > 0);
        // its pictures at full height
        assertEquals(Math.round(160 * main.getResources().getDisplayMetrics().density), banner.getHeight());
        // The expected height is 160 dp in pixels, for example 240 px at density 1.5; the first
        // page's child must fill the pager's full height.
        assertEquals(banner.getHeight(), banner.getChildAt(0).getHeight());
        // The indicator layout holds five dots whatever the adapter count is.
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.viewpager_point_layout_discovery)).getChildCount());
        int page = banner.getCurrentItem();
        // After 4.5 seconds with no input the banner must have moved to another page by itself.
        AppHost.idle(4500);
        assertTrue(banner.getCurrentItem() != page);

        main.findViewById(R.id.recommend_ui_search_launcher).performClick();
        // The search screen is a fragment hosted by main, not a new activity, so the back press
        // below must pop it before the singer entry can be clicked.
        assertNotNull(fragment(main, SearchActivity.class));
        main.onBackPressed();
        AppHost.idle(500);
        main.findViewById(R.id.recommend_ui_entry_singer).performClick();
        assertNotNull(fragment(main, SingerActivity.class));
    }

    @Test
    public void singersGalleryHasNoBlankCellAndChineseSingersGetRecommendations() throws Exception {
        Activity main = AppHost.startApp();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(300);
        main.findViewById(R.id.recommend_ui_entry_singer).performClick();
        ListView singers = (ListView) fragment(main, SingerActivity.class).getView().findViewById(R.id.search_listview);
        // Row 0 of the singer list is the hot-singer gallery; the test waits until it shows the
        // given singer name before counting its cells.
        assertTrue(AppHost.waitFor(() -> texts(row(singers, 0)).contains("林远航")));
        ViewGroup gallery = (ViewGroup) row(singers, 0).findViewById(R.id.id_gallery);
        assertTrue(gallery.getChildCount() >= 20);
        FragmentManager screens = ((FragmentActivity) main).getSupportFragmentManager();
        // For each cell, the first text must be non-empty, and clicking it must open details
        // titled with that same text; popping the back stack returns to the gallery before the
        // next cell is tried.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            String name = texts(gallery.getChildAt(i)).get(0);
            assertTrue(!name.isEmpty());
            gallery.getChildAt(i).findViewById(R.id.hotsinger_container).performClick();
            View details = fragment(main, ArtistDetailsActivity.class).getView();
            assertEquals(name, ((TextView) details.findViewById(R.id.singer_titlebar_title)).getText().toString());
            screens.popBackStackImmediate();
        }
        // Rows 1 and 2 are the first two categories; with the default catalogue each category
        // screen's grid must settle on 8 recommended singers.
        for (int category = 1; category <= 2; category++) {
            singers.performItemClick(null, category, category);
            GridView grid = (GridView) fragment(main, ArtistsActivity.class).getView().findViewById(R.id.gv_recommend_singer);
            assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 8));
            screens.popBackStackImmediate();
        }
    }

    @Test
    public void searchSuggestsThenListsLocalAndOnlineResultsAndKeepsHistory() throws Exception {
        Activity main = AppHost.startApp();
        // Two local songs, Stone River and Quiet Hill, are scanned in before search opens, so they
        // can appear next to the online results.
        library(main);
        View search = openSearch(main);
        EditText input = (EditText) search.findViewById(R.id.recommend_ui_searchview_input);
        ListView list = (ListView) search.findViewById(R.id.search_listview);
        // Before any typing, the list's second row must hold the given text from the default
        // catalogue.
        assertTrue(AppHost.waitFor(() -> "晴天".equals(rows(list).get(1))));

        input.setText("river");
        assertTrue(AppHost.waitFor(() -> rows(list).contains("Blue River")));
        // The typed query itself sits at row 0 above the suggestions, so clicking row 0 searches
        // for exactly what was typed.
        assertEquals("river", rows(list).get(0));
        list.performItemClick(null, 0, 0);
        ViewPager results = (ViewPager) search.findViewById(R.id.mViewPager);
        // The result pager's pages are songs (0), artists (1) and albums (2); each one mixes local
        // and online matches, as the checks below show for songs, artists and albums.
        ListView songs = resultList(results, 0);
        assertTrue(AppHost.waitFor(() -> rows(songs).contains("River Road")));
        assertTrue(AppHost.waitFor(() -> rows(songs).contains("Stone River")));
        assertTrue(rows(resultList(results, 1)).containsAll(Arrays.asList("Rivera", "Adam Rivers")));
        assertTrue(rows(resultList(results, 2)).containsAll(Arrays.asList("Riverside", "River Songs")));
        // Quiet Hill has no "river" in its title, artist or album, so it must stay out of the song
        // results.
        assertTrue(!rows(songs).contains("Quiet Hill"));

        // The row is found by its title's index, so the click does not depend on how local and
        // online songs are ordered.
        songs.performItemClick(null, rows(songs).indexOf("Stone River"), 0);
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        assertEquals("Stone River", MusicUtils.sService.getTrackName());

        // The delete control clears the input and brings back the history list, which now holds
        // the earlier query.
        search.findViewById(R.id.recommend_ui_search_delete).performClick();
        AppHost.idle(300);
        assertTrue(rows(list).contains("river"));
        input.setText("Sakura");
        // A key-up of Enter on the input submits the search, unlike plain setText, which only
        // brings suggestions.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertTrue(AppHost.waitFor(() -> rows(songs).contains("Sakura Rain")));
        // by the artist's name alone, and by the album's: the local song is listed
        for (String name : Arrays.asList("Ann", "First")) {
            // Ann is the local song's artist and First is its album, so a match on either field
            // alone must list Quiet Hill.
            input.setText(name);
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
            assertTrue(name, AppHost.waitFor(() -> rows(songs).contains("Quiet Hill")));
        }
        search.findViewById(R.id.recommend_ui_search_delete).performClick();
        AppHost.idle(300);
        assertTrue(rows(list).containsAll(Arrays.asList("Sakura", "river")));

        // The right icon on a history row removes that entry only, and the other entry stays.
        row(list, rows(list).indexOf("river")).findViewById(R.id.common_listitem_righticon).performClick();
        assertTrue(!rows(list).contains("river") && rows(list).contains("Sakura"));
        // The clear control at row 2 removes every history entry, after which the list shows the
        // no-history text.
        row(list, 2).findViewById(R.id.common_tagview_clear).performClick();
        assertTrue(rows(list).contains(main.getString(R.string.search_no_history)));
        assertTrue(!rows(list).contains("Sakura"));
    }

    @Test
    public void singersListHotArtistsAndCategoriesWithTheirLettersAndRecommendations() throws Exception {
        // The catalogue must be set before the app starts so that the singer screens read it;
        // defaultCatalogue resets it after the test.
        singers();
        Activity main = AppHost.startApp();
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(300);
        main.findViewById(R.id.recommend_ui_entry_singer).performClick();
        ListView singers = (ListView) fragment(main, SingerActivity.class).getView().findViewById(R.id.search_listview);
        // getView with a null convertView builds row 0 directly, so the check does not depend on
        // whether the row has been laid out on screen.
        assertTrue(AppHost.waitFor(() -> texts(singers.getAdapter().getView(0, null, singers)).contains("Ann Lee")));
        assertEquals(11, singers.getAdapter().getCount());
        // Row 1 is the first category, named by the first entry of menu_array_artist.
        assertEquals(main.getResources().getStringArray(R.array.menu_array_artist)[0], rows(singers).get(1));

        singers.performItemClick(null, 1, 1);
        View artists = fragment(main, ArtistsActivity.class).getView();
        ListView list = (ListView) artists.findViewById(R.id.song_list);
        // The first category's list must settle at 11 rows for its ten singers.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11));
        assertEquals(8, ((GridView) artists.findViewById(R.id.gv_recommend_singer)).getAdapter().getCount());
        // Amy Sun sorts before Ann Lee and carries the letter A above her row; Ann Lee, sharing
        // that letter, shows no letter, although singers() gave the names in reverse.
        assertEquals(Arrays.asList("A", "Amy Sun"), texts(list.getAdapter().getView(1, null, list)));
        assertEquals(Arrays.asList("Ann Lee"), texts(list.getAdapter().getView(2, null, list)));

        list.performItemClick(null, 2, 2);
        Fragment details = fragment(main, ArtistDetailsActivity.class);
        // The third row opens Ann Lee's details, so the rows map to singers in sorted order.
        assertEquals("Ann Lee", ((TextView) details.getView().findViewById(R.id.singer_titlebar_title)).getText().toString());

        // the second category has only two singers: both are recommended
        FragmentManager screens = ((FragmentActivity) main).getSupportFragmentManager();
        // Two pops: the first closes the artist details and the second closes the category screen,
        // leaving the singer list on top again.
        screens.popBackStackImmediate();
        screens.popBackStackImmediate();
        singers.performItemClick(null, 2, 2);
        GridView women = (GridView) fragment(main, ArtistsActivity.class).getView().findViewById(R.id.gv_recommend_singer);
        // The second category has only the two singers with sex "2", so the grid shows 2 instead
        // of the 8 seen with a larger category.
        assertTrue(AppHost.waitFor(() -> women.getAdapter().getCount() == 2));
    }

    @Test
    public void artistDetailsListSongsAndAlbumsPlayBatchAndCollect() throws Exception {
        Activity main = AppHost.startApp();
        View details = openArtist(main);
        ListView songs = artistPage(details, 0);
        // Page 0 of the artist details lists songs and page 1 lists albums, and both load
        // asynchronously.
        assertTrue(AppHost.waitFor(() -> rows(songs).containsAll(Arrays.asList("远方", "河流的歌"))));
        ListView albums = artistPage(details, 1);
        assertTrue(AppHost.waitFor(() -> rows(albums).contains("远方的河")));

        // The row view is passed along with its position, so the list's click listener gets a real
        // view for row 1, the second song.
        songs.performItemClick(row(songs, 1), 1, 1);
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        assertEquals("河流的歌", MusicUtils.sService.getTrackName());

        // Adding all collects the artist's songs into a playlist named after the artist, and the
        // test reads back its two rows.
        details.findViewById(R.id.online_playlist_add).performClick();
        MyDatabaseUtils library = new MyDatabaseUtils(main);
        // The cursor is closed by try-with-resources once the count has been read.
        try (Cursor collected = library.getPlaylistdatas(String.valueOf(library.getPlaylistID("林远航")), true)) {
            assertEquals(2, collected.getCount());
        }

        // A long press starts batch selection: the title changes to the one-selected plural, and
        // the batch bar at the bottom appears.
        longPress(songs, 0);
        TextView title = (TextView) details.findViewById(R.id.singer_titlebar_title);
        assertEquals(main.getResources().getQuantityString(R.plurals.music_item_selected_count, 1, 1), title.getText().toString());
        assertEquals(View.VISIBLE, details.findViewById(R.id.radio_detail_batch_bottom_layout).getVisibility());
        details.findViewById(R.id.linear_detail_ui_add).performClick();
        // The batch add control must open a dialog; the test checks only that one was shown.
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void albumSongsPlayFromTheArtistsAlbum() throws Exception {
        Activity main = AppHost.startApp();
        View details = openArtist(main);
        ListView albums = artistPage(details, 1);
        assertTrue(AppHost.waitFor(() -> rows(albums).contains("远方的河")));
        ((ViewPager) details.findViewById(R.id.art_detail_viewpager)).setCurrentItem(1);
        // The album page is brought on screen before its first row is clicked, which opens the
        // album's song list fragment.
        albums.performItemClick(row(albums, 0), 0, 0);

        View album = fragment(main, AlbumMusicListActivity.class).getView();
        ListView songs = (ListView) album.findViewById(R.id.song_list);
        // The album's songs must come back in exactly this order, so the click on row 0 plays the
        // first of them.
        assertTrue(AppHost.waitFor(() -> rows(songs).equals(Arrays.asList("远方", "河流的歌"))));
        songs.performItemClick(row(songs, 0), 0, 0);
        assertTrue(AppHost.waitFor(() -> MusicUtils.isPlaying()));
        assertEquals("远方", MusicUtils.sService.getTrackName());
    }

    /** The stand-in server's catalogue for the test: ten singers of one category, two of them under A; two of the next. */
    private static void singers() throws Exception {
        // Ten singers for the first category (area "1", sex "1"), two of them with names beginning
        // with A.
        String[] names = {"Ann Lee", "Amy Sun", "Cai Wen", "Dan Xu", "En Ma", "Fei Lin", "Gao Yu", "Hu Jun", "Ivy Zhou", "Jin Li"};
        JSONArray artists = new JSONArray();
        for (int i = 0; i < names.length; i++) {
            // The names go in reverse, so id "100" is Jin Li and id "109" is Ann Lee; any
            // alphabetical order on screen therefore comes from the app and not from the input.
            artists.put(new JSONObject().put("id", String.valueOf(100 + i)).put("name", names[names.length - 1 - i])
                    .put("area", "1").put("sex", "1"));
        }
        // Two more singers with sex "2" make up the second category, which is smaller than the 8
        // recommendation slots.
        artists.put(new JSONObject().put("id", "120").put("name", "Kay Wu").put("area", "1").put("sex", "2"));
        artists.put(new JSONObject().put("id", "121").put("name", "Lu Na").put("area", "1").put("sex", "2"));
        // The catalogue set here stays in effect until defaultCatalogue clears Catalogue.PROPERTY
        // after the test.
        Steps.catalogue(new JSONObject().put("artists", artists));
    }

    @After
    public void defaultCatalogue() {
        // Runs after every test, including the ones that never set a catalogue.
        System.clearProperty(Catalogue.PROPERTY);
    }

    /** Two local songs scanned into the library by the app's scanner. */
    private static void library(Context context) throws Exception {
        // Music/Local under external storage; Stone River matches "river" by its title, artist and
        // album, and Quiet Hill matches only "Ann" and "First".
        File dir = new File(Environment.getExternalStorageDirectory(), "Music/Local");
        AppHost.audioFile(dir, "Stone River", "Rivera", "Riverside", 120000);
        AppHost.audioFile(dir, "Quiet Hill", "Ann", "First", 120000);
        // The scanner runs on the test thread with a handler on the main looper, and the idle
        // afterwards lets the work it posted run.
        new FileScanner(context, new Handler(Looper.getMainLooper())).run();
        AppHost.idle(200);
    }

    /** Discovery, Singers, then the first hot artist: the artist details screen's view. */
    private static View openArtist(Activity main) {
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(300);
        main.findViewById(R.id.recommend_ui_entry_singer).performClick();
        ListView singers = (ListView) fragment(main, SingerActivity.class).getView().findViewById(R.id.search_listview);
        // The result is not asserted here, so an artist screen that never loads would fail at the
        // details lookup rather than at this line.
        AppHost.waitFor(() -> texts(row(singers, 0)).contains("林远航"));
        row(singers, 0).findViewById(R.id.hotsinger_container).performClick();
        return fragment(main, ArtistDetailsActivity.class).getView();
    }

    /** The Discovery tab's Search entry: the search screen's view. */
    static View openSearch(Activity main) {
        ((ViewPager) main.findViewById(R.id.mViewPager)).setCurrentItem(2);
        AppHost.idle(300);
        main.findViewById(R.id.recommend_ui_search_launcher).performClick();
        View view = fragment(main, SearchActivity.class).getView();
        // The idle after the fragment is found gives the search screen time to fill its initial
        // list before callers read it.
        AppHost.idle(300);
        return view;
    }

    /** The list of the search results' page, shown. */
    static ListView resultList(ViewPager pager, int position) {
        // The page is selected and the looper idled so that the adapter has built the page's list
        // before getListView is asked for it.
        pager.setCurrentItem(position);
        AppHost.idle(200);
        return (ListView) ((SearchResultPagerAdapter) pager.getAdapter()).getListView(position);
    }

    /** The list of the artist details' page at this position (0 songs, 1 albums), found by where the page lies. */
    private static ListView artistPage(View details, int position) {
        // Pages are matched by their left edge, not by child index, because the pager's child
        // order need not follow page order.
        ViewPager pager = (ViewPager) details.findViewById(R.id.art_detail_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Page p lies at p times the pager width; with a width of 480, for example, the albums
            // page's child starts at 480.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) {
                return (ListView) pager.getChildAt(i).findViewById(R.id.artist_detail_viewpager_list);
            }
        }
        // Reached when no child sits at that offset, for example before the pager has been laid
        // out.
        throw new AssertionError("no page " + position);
    }

    /** Holds a finger on the list's row until the long press fires. */
    private static void longPress(ListView list, int position) {
        View row = row(list, position);
        // The touch point is the row's centre in the list's own coordinates, since the events are
        // sent to the list and not to the row.
        long now = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger stays down for 1000 ms of looper time, long enough for the long-press timer
        // to fire before the up event.
        AppHost.idle(1000);
        list.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle(100);
    }

    /** Drags the seek bar to the given fraction of its width, as a finger would. */
    private static void drag(SeekBar bar, float fraction) {
        long now = SystemClock.uptimeMillis();
        // x lies within the track between the paddings; with a width of 300 and 10 px padding on
        // each side, a fraction of 0.1 gives 10 + 0.1 × 280 = 38.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        // Down, move and up at the same x, 50 ms apart, all sharing one down time as a single
        // gesture.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The line the lyric view draws highlighted (larger than the others), or null. */
    static String currentLine(View lyric) {
        // Returns the first marked text without its "*"; null means no text was drawn larger, as
        // before the first timed lyric line.
        for (String line : drawnLines(lyric)) {
            if (line.startsWith("*")) {
                return line.substring(1);
            }
        }
        return null;
    }

    /** The texts the view draws now, top down; a text drawn larger than the smallest starts with "*". */
    static List<String> drawnLines(View view) {
        List<String> texts = new ArrayList<String>();
        List<Float> sizes = new ArrayList<Float>();
        // Only drawText(String, float, float, Paint) is recorded, and text drawn through any other
        // Canvas method is not seen.
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                sizes.add(paint.getTextSize());
            }
        });
        // With nothing drawn, Collections.min would throw on the empty list, so 0 is used and the
        // loop below has nothing to mark.
        float smallest = sizes.isEmpty() ? 0 : Collections.min(sizes);
        for (int i = 0; i < texts.size(); i++) {
            // Texts drawn at the smallest size stay unmarked, so when every text has the same
            // size, none gets a "*".
            texts.set(i, (sizes.get(i) > smallest ? "*" : "") + texts.get(i));
        }
        return texts;
    }
}
