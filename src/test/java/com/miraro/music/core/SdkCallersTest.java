package com.miraro.music.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.music.model.Music;
import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.common.YLMusic;
import com.miraro.music.discovery.common.CPSearchResultData;
import com.miraro.music.discovery.net.QueryLogic;
import com.miraro.music.onlinemusic.adapter.OnlineFragmentListDataGetter;
import com.miraro.music.utils.MusicUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Issue 3: the online SDK's answers, computed from the catalogue and the query, as the app's own
 * callers (QueryLogic / SearchMusicManager, OnlineFragmentListDataGetter) turn them into results.
 */
@RunWith(AppTestRunner.class)
public class SdkCallersTest {

    private static List<String> titles(List<Music> songs) {
        List<String> out = new ArrayList<String>();
        for (Music m : songs) {
            out.add(m.mTitle);
        }
        return out;
    }

    private static CPSearchResultData searchOnline(Context context, String keyword) {
        AtomicReference<CPSearchResultData> result = new AtomicReference<CPSearchResultData>();
        QueryLogic.searchOnlineMusicAsync(context, keyword, result::set);
        assertTrue(AppHost.waitFor(() -> result.get() != null));
        return result.get();
    }

    @Test
    public void onlineSearchFindsTitlesArtistsAndAlbumsOnceAndPagesAsTheManagerIsSet() throws Exception {
        Activity main = AppHost.startApp();
        QueryLogic.initSearchMusicManager(main);

        CPSearchResultData all = searchOnline(main, "river");
        assertEquals(Arrays.asList("River Road", "Morning Light", "Blue River"), titles(all.mSongData));
        assertEquals(3, all.getOnlineSearchResultCount());
        // the SDK's artist and album, not again from the stored results
        assertEquals(1, all.mArtist.size());
        assertEquals("Adam Rivers", all.mArtist.get(0).mName);
        assertEquals(1, all.mAlbum.size());
        assertEquals("River Songs", all.mAlbum.get(0).mTitle);
        assertEquals("river", QueryLogic.getLastQuery(main));

        QueryLogic.setPageSize(main, 2);
        QueryLogic.increasePageNo(main);
        CPSearchResultData page2 = searchOnline(main, "river");
        assertEquals(Arrays.asList("Blue River"), titles(page2.mSongData));
        assertEquals(1, page2.getOnlineSearchResultCount());

        CPSearchResultData none = searchOnline(main, "zzz");
        assertTrue(none.isOnlineSearch());
        assertEquals(0, none.getOnlineSearchResultCount());
        assertTrue(none.mSongData.isEmpty());
    }

    @Test
    public void suggestionsAreTheMatchingNamesAndNoneWithoutNetwork() throws Exception {
        Activity main = AppHost.startApp();

        assertEquals(Arrays.asList("River Road", "Adam Rivers", "River Songs", "Blue River"),
                QueryLogic.getSearchSuggestion(main, "river").mSearchSuggestion.getItems());

        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(QueryLogic.getSearchSuggestion(main, "river"));
    }

    @Test
    public void songsOfTheSameAlbumComeByAlbumIdOrByTheSongsOnlineId() throws Exception {
        Activity main = AppHost.startApp();
        AtomicReference<List<Music>> byAlbum = new AtomicReference<List<Music>>();
        AtomicReference<List<Music>> byId = new AtomicReference<List<Music>>();
        AtomicReference<List<Music>> neither = new AtomicReference<List<Music>>(new ArrayList<Music>());

        Music riverRoad = new Music();
        riverRoad.mId = "1007";
        riverRoad.mAlbumId = "24";
        QueryLogic.getMusicSameAlbum(main, riverRoad, byAlbum::set);
        YLMusic midnightLetter = new YLMusic();
        midnightLetter.mId = "1009";
        midnightLetter.id_online = 1009;
        QueryLogic.getMusicSameAlbum(main, midnightLetter, byId::set);
        QueryLogic.getMusicSameAlbum(main, new Music(), neither::set);

        assertTrue(AppHost.waitFor(() -> byAlbum.get() != null && byId.get() != null));
        assertEquals(Arrays.asList("Morning Light"), titles(byAlbum.get()));
        assertEquals(Arrays.asList("Blue River"), titles(byId.get()));
        assertNull(neither.get());
    }

    @Test
    public void topListCellsShowTheHotListInOrderAndATapPlaysItFromThatSong() throws Exception {
        Activity main = AppHost.startApp();
        OnlineFragmentListDataGetter grid = new OnlineFragmentListDataGetter(main, 2, new Handler(Looper.getMainLooper()));
        List<View> cells = new ArrayList<View>();
        ViewGroup table = (ViewGroup) grid.findViewById(R.id.mmmusic_online_list_layer_cells);
        for (int row = 0; row < table.getChildCount(); row++) {
            for (int col = 0; col < ((ViewGroup) table.getChildAt(row)).getChildCount(); col++) {
                cells.add(((ViewGroup) table.getChildAt(row)).getChildAt(col));
            }
        }

        assertTrue(AppHost.waitFor(() -> text(cells.get(5), R.id.mmmusic_online_page_cell_title_first).equals("River Road")));
        List<String> shown = new ArrayList<String>();
        for (View cell : cells) {
            shown.add(text(cell, R.id.mmmusic_online_page_cell_title_first) + "/" + text(cell, R.id.mmmusic_online_page_cell_title_second));
        }
        assertEquals(Arrays.asList("晴天/苏晴", "远方/林远航", "Midnight Letter/Nora Blake", "Neon Night/Seoul Lights",
                "晨光/晨光乐队", "River Road/Adam Rivers"), shown);

        cells.get(3).findViewById(R.id.mmmusic_online_page_cell_image).performClick();
        assertTrue(AppHost.waitFor(() -> "Neon Night".equals(trackName())));
    }

    private static String trackName() {
        try {
            return MusicUtils.sService.getTrackName();
        } catch (android.os.RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
