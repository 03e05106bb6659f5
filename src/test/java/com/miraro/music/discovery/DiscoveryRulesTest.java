/*
 * Robolectric tests of the rules under the discovery screens: LyricParser's rows and times,
 * LrcView's highlighted line at a playback time, the query highlight from ISearchResultAdapter,
 * and QueryLogic's online search, suggestions, result paging and same-album lookup. Lyric files
 * are written into DIR before they are parsed or shown. Asynchronous QueryLogic calls hand their
 * results to callbacks that fill AtomicReferences, and AppHost.waitFor polls those. The search
 * screen helpers and the drawn-line readers are taken from DiscoveryJobsTest, and the catalogue
 * property is cleared after each test.
 */
package com.miraro.music.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.music.Catalogue;
import com.baidu.music.model.Music;
import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.Steps;
import com.miraro.music.common.YLMusic;
import com.miraro.music.discovery.adapter.ISearchResultAdapter;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.lyric.LrcRow;
import com.miraro.music.discovery.lyric.LrcView;
import com.miraro.music.discovery.lyric.LyricParser;
import com.miraro.music.discovery.net.QueryLogic;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the discovery jobs rest on: lyric parsing, the lyric line at a time, the query highlight, online search and its paging, songs of the same album. */
@RunWith(AppTestRunner.class)
public class DiscoveryRulesTest {

    /**
     * The Music directory under external storage, where lyric files are looked up next to songs.
     */
    private static final File DIR = new File(Environment.getExternalStorageDirectory(), "Music");

    @Test
    public void lyricRowsAreSortedByTimeWithRepeatedTimesSplitTagsLeftOutAndTextInUtf8OrGbk() throws Exception {
        // The input holds metadata tags, leading spaces, a line with two time tags, an untimed
        // line, and times out of order.
        List<LrcRow> rows = LyricParser.startParse(lrc("a.lrc", StandardCharsets.UTF_8,
                "[ti:Song]\n[ar:Someone]\n  [00:05.00][00:01.5]Twice\nplain text\n[01:02.50]Later\n[00:03.00]Middle\n"));

        // Times become milliseconds, so 00:01.5 gives 1500 and 01:02.50 gives 62500; the two-tag
        // line yields two rows, while the metadata and the untimed line yield none.
        assertEquals(Arrays.asList("[1500]Twice", "[3000]Middle", "[5000]Twice", "[62500]Later"), Arrays.asList(
                rows.get(0).toString(), rows.get(1).toString(), rows.get(2).toString(), rows.get(3).toString()));
        // The index is the row's zero-based position after sorting by time.
        assertEquals(2, rows.get(2).getIndex());
        // A row's total time is the start of the row after it, so Middle at 3000 gets 5000; the
        // last row has none after it and gets 0.
        assertEquals(5000, rows.get(1).getTotalTime());
        assertEquals(0, rows.get(3).getTotalTime());
        // Both a missing file and an empty path give null rather than an empty list.
        assertNull(LyricParser.startParse(new File(DIR, "missing.lrc").getPath()));
        assertNull(LyricParser.startParse(""));

        String text = "[00:01.00]晴天的歌\n";
        assertEquals("晴天的歌", LyricParser.startParse(lrc("utf8.lrc", StandardCharsets.UTF_8, text)).get(0).getContent());
        // The same text is written once as UTF-8 and once as GBK, and both must decode to the same
        // content.
        assertEquals("晴天的歌", LyricParser.startParse(lrc("gbk.lrc", Charset.forName("GBK"), text)).get(0).getContent());
    }

    @Test
    public void lyricViewShowsOneLineAtATimeAndNoneBeforeTheFirst() throws Exception {
        YLMusic song = new YLMusic();
        song.ID = 7;
        song.mTitle = "Lines";
        song.mArtist = "Someone";
        // Only the song's path is set; the lyric is Lines.lrc beside it in DIR.
        song.mFileUrl = new File(DIR, "Lines.mp3").getPath();
        lrc("Lines.lrc", StandardCharsets.UTF_8, "[00:01.00]One\n[00:03.00]Two\n[00:05.00]Three\n");
        LrcView view = new LrcView(RuntimeEnvironment.getApplication());
        // The view is measured and laid out at 300 by 400 so that drawing has a size to work with.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 400);

        view.setLrcMusic(song);
        assertTrue(AppHost.waitFor(() -> DiscoveryJobsTest.drawnLines(view).contains("One")));
        // Before any seek, the lines are drawn but none is highlighted.
        assertNull(DiscoveryJobsTest.currentLine(view));
        // Each pair is a time in ms and the expected line index: 2999 is still "One", 3000
        // switches to "Two", 99000 is past the last line and stays on "Three", and 1500 goes back
        // to "One".
        int[][] expected = {{1000, 0}, {2999, 0}, {3000, 1}, {99000, 2}, {1500, 0}};
        String[] lines = {"One", "Two", "Three"};
        for (int[] step : expected) {
            // The third argument is true only for the final step back to 1500 ms.
            view.seekTo(step[0], true, step[0] == 1500);
            AppHost.idle(300);
            assertEquals(step[0] + " ms", lines[step[1]], DiscoveryJobsTest.currentLine(view));
        }

        YLMusic other = new YLMusic();
        other.ID = 8;
        other.mTitle = "Silent";
        other.mFileUrl = new File(DIR, "Silent.mp3").getPath();
        // There is no Silent.lrc, so loading fails and the view draws only the no-lyric text.
        view.setLrcMusic(other);
        assertTrue(AppHost.waitFor(view::isLyricFailure));
        assertEquals(Arrays.asList(view.getContext().getString(R.string.playback_no_lyric)), DiscoveryJobsTest.drawnLines(view));
    }

    @Test
    public void theQueryIsColouredWhereverItStandsInATitleIgnoringCase() {
        // Matches are found whatever their case, and each span covers the title's own letters,
        // such as "Ri" in "River".
        assertEquals(Arrays.asList("Ri", "ri"), highlighted("River of rice", "ri"));
        // In "aaaaa", the key "AA" matches at 0 and 2 without overlapping, and the last "a" is
        // left uncoloured.
        assertEquals(Arrays.asList("aa", "aa"), highlighted("aaaaa", "AA"));
        // An empty key colours nothing, and so does a key longer than the title.
        assertEquals(Arrays.asList(), highlighted("River", ""));
        assertEquals(Arrays.asList(), highlighted("River", "rivers"));
    }

    @Test
    public void onlineResultsComeAPageAtATimeAndMoreLoadOnScrollingToTheEnd() throws Exception {
        JSONArray songs = new JSONArray();
        // 35 songs, more than one page, all pointing at the same file.
        for (int i = 1; i <= 35; i++) {
            songs.put(new JSONObject().put("id", String.valueOf(1000 + i)).put("title", "Tide " + i)
                    .put("file", "tide.wav").put("duration", "2"));
        }
        Steps.catalogue(new JSONObject().put("songs", songs));
        Activity main = AppHost.startApp();
        View search = DiscoveryJobsTest.openSearch(main);
        EditText input = (EditText) search.findViewById(R.id.recommend_ui_searchview_input);
        input.setText("tide");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        ListView list = DiscoveryJobsTest.resultList((ViewPager) search.findViewById(R.id.mViewPager), 0);
        // The first page shows 30 songs plus one row before them and one loading footer, so the
        // adapter counts 32.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 1 + 30 + 1));
        assertEquals(1, list.getFooterViewsCount());

        Steps.scrollToEnd(list);
        assertTrue(AppHost.waitFor(() -> Steps.rows(list).contains("Tide 35")));
        assertEquals(1 + 35, Steps.rows(list).size());
        // Once all 35 are loaded, the footer is removed, since there is no page left to load.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void anOnlineSearchListsTheSdksArtistAndAlbumOnceAndOfflineNothing() throws Exception {
        Activity main = AppHost.startApp();
        // The search manager is initialised with the activity before any QueryLogic search call.
        QueryLogic.initSearchMusicManager(main);

        CPSearchResultData found = searchOnline(main, "river");
        // Three online results for "river" with the default catalogue, and the artist and album
        // each appear once.
        assertEquals(3, found.getOnlineSearchResultCount());
        // the SDK's artist and album, not again from the stored results
        assertEquals(1, found.mArtist.size());
        assertEquals("Adam Rivers", found.mArtist.get(0).mName);
        assertEquals(1, found.mAlbum.size());
        assertEquals("River Songs", found.mAlbum.get(0).mTitle);
        CPSearchResultData none = searchOnline(main, "zzz");
        assertEquals(0, none.getOnlineSearchResultCount());
        assertTrue(none.mSongData.isEmpty());

        // With no active network, suggestions are null and the online search reports zero results
        // instead of failing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(QueryLogic.getSearchSuggestion(main, "river"));
        assertEquals(0, searchOnline(main, "river").getOnlineSearchResultCount());
    }

    @Test
    public void songsOfTheSameAlbumComeByAlbumIdOrByTheSongsOnlineId() throws Exception {
        Activity main = AppHost.startApp();
        AtomicReference<List<Music>> byAlbum = new AtomicReference<List<Music>>();
        AtomicReference<List<Music>> byId = new AtomicReference<List<Music>>();
        // This reference starts out non-null, so the assertNull at the end holds only after its
        // callback has stored null.
        AtomicReference<List<Music>> neither = new AtomicReference<List<Music>>(new ArrayList<Music>());

        Music riverRoad = new Music();
        riverRoad.mId = "1007";
        riverRoad.mAlbumId = "24";
        // A song with an album id is looked up by that id.
        QueryLogic.getMusicSameAlbum(main, riverRoad, byAlbum::set);
        YLMusic midnightLetter = new YLMusic();
        midnightLetter.mId = "1009";
        midnightLetter.id_online = 1009;
        // A song without an album id is looked up through its online id, 1009.
        QueryLogic.getMusicSameAlbum(main, midnightLetter, byId::set);
        QueryLogic.getMusicSameAlbum(main, new Music(), neither::set);

        assertTrue(AppHost.waitFor(() -> byAlbum.get() != null && byId.get() != null));
        assertEquals(Arrays.asList("Morning Light"), titles(byAlbum.get()));
        assertEquals(Arrays.asList("Blue River"), titles(byId.get()));
        assertNull(neither.get());
    }

    @After
    public void defaultCatalogue() {
        System.clearProperty(Catalogue.PROPERTY);
    }

    private static String lrc(String name, Charset charset, String text) throws Exception {
        // mkdirs is needed because nothing else in these tests creates DIR.
        DIR.mkdirs();
        File file = new File(DIR, name);
        // The text is encoded in the given charset, so the parser has to detect the encoding from
        // the bytes alone.
        Files.write(file.toPath(), text.getBytes(charset));
        return file.getPath();
    }

    /**
     * Returns the substrings covered by ForegroundColorSpan, in the order getSpans returns them.
     */
    private static List<String> highlighted(String title, String key) {
        SpannableString text = new SpannableString(title);
        ISearchResultAdapter.highlightHotTitle(text, key);
        List<String> found = new ArrayList<String>();
        for (ForegroundColorSpan span : text.getSpans(0, text.length(), ForegroundColorSpan.class)) {
            found.add(title.substring(text.getSpanStart(span), text.getSpanEnd(span)));
        }
        return found;
    }

    private static CPSearchResultData searchOnline(Context context, String keyword) {
        AtomicReference<CPSearchResultData> result = new AtomicReference<CPSearchResultData>();
        // The callback fills the reference, and the wait below blocks until it is set or waitFor
        // gives up.
        QueryLogic.searchOnlineMusicAsync(context, keyword, result::set);
        assertTrue(AppHost.waitFor(() -> result.get() != null));
        return result.get();
    }

    private static List<String> titles(List<Music> songs) {
        // Keeps the order of the songs so that the callers' list comparisons also check the order.
        List<String> out = new ArrayList<String>();
        for (Music m : songs) {
            out.add(m.mTitle);
        }
        return out;
    }
}
