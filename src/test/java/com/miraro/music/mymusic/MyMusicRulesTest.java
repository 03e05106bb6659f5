/*
 * Checks the My music rules under Robolectric. It covers which files and folders the scanner's
 * filter accepts, what decodeAudioFile returns for a normal, a short and an undecodable file, and
 * how titles map to index letters and touch positions map to letter-bar indices. It also checks
 * duration formatting, the choice of a free name for a new playlist, and that a song taken out of
 * the favourites playlist leaves it. Each test builds its own files or database rows and asserts
 * on returned values, and no state is shared between tests.
 */
package com.miraro.music.mymusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.MotionEvent;

import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.fragment.LetterView;
import com.miraro.music.mymusic.gjson.JsonMusic;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.PingYinUtil;
import com.miraro.music.mymusic.utils.FileScannerUtils;
import com.miraro.music.mymusic.utils.LocalUtil;
import com.miraro.music.utils.Utils;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the My music jobs rest on: the scanner's filters, the letter index, playlist naming,
 * leaving the favourites.
 */
@RunWith(AppTestRunner.class)
public class MyMusicRulesTest {

    @Test
    public void scannerTakesAudioFilesAndSkipsHiddenNomediaShortAndUndecodable() throws Exception {
        // The folder's name, "Rules", is what the decoded values later report as mFilePathTitle.
        File dir = new File(Utils.SD_CARD, "Rules");
        // The last arguments put one file at 120000 and the other at 30000; only the shorter one
        // is flagged by the short-file check below.
        File song = AppHost.audioFile(dir, "Long", "Ann", "First", 120000);
        File clip = AppHost.audioFile(dir, "Clip", "Ann", "First", 30000);
        File text = new File(dir, "notes.txt");
        // 2048 bytes with a .txt extension, so a rejection here comes from the extension and not
        // from an empty file.
        Files.write(text.toPath(), new byte[2048]);
        File hidden = new File(dir, ".hidden");
        hidden.mkdirs();
        File quiet = new File(dir, "Quiet");
        quiet.mkdirs();
        // A .nomedia marker inside Quiet is what makes the filter reject that whole folder.
        new File(quiet, ".nomedia").createNewFile();

        assertTrue(FileScannerUtils.mAudioFileFilter.accept(song));
        assertFalse(FileScannerUtils.mAudioFileFilter.accept(text));
        // A plain directory passes the filter, while the hidden folder and the .nomedia folder
        // below do not.
        assertTrue(FileScannerUtils.mAudioFileFilter.accept(dir));
        assertFalse(FileScannerUtils.mAudioFileFilter.accept(hidden));
        assertFalse(FileScannerUtils.mAudioFileFilter.accept(quiet));

        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        // The true flag turns on the short-file check, and the result carries the title, the
        // parent folder title and the index letter.
        ContentValues full = FileScannerUtils.decodeAudioFile(resolver, song.getAbsolutePath(), true, mmr);
        assertEquals("Long", full.getAsString("mTitle"));
        assertEquals("Rules", full.getAsString("mFilePathTitle"));
        // The key is the title's first letter in upper case, "L" for "Long".
        assertEquals("L", full.getAsString("mTitleKey"));
        // With the check on, the 30000 clip still yields values, but they contain
        // INVALID_TYPE_SMALL_KEY; with the check off, as in the next assertion, it decodes like
        // any song.
        assertTrue(FileScannerUtils.decodeAudioFile(resolver, clip.getAbsolutePath(), true, mmr)
                .containsKey(FileScannerUtils.INVALID_TYPE_SMALL_KEY));
        assertEquals("Clip", FileScannerUtils.decodeAudioFile(resolver, clip.getAbsolutePath(), false, mmr)
                .getAsString("mTitle"));
        File tiny = new File(dir, "tiny.mp3");
        Files.write(tiny.toPath(), new byte[100]);
        // 100 zero bytes named .mp3 cannot be decoded, so the result is null rather than flagged
        // values.
        assertNull(FileScannerUtils.decodeAudioFile(resolver, tiny.getAbsolutePath(), true, mmr));
    }

    @Test
    public void letterKeysAndTheLetterBarIndex() {
        // The leading space is skipped and the letter is upper-cased, so " bravo" keys to "B".
        assertEquals("B", PingYinUtil.getPingYin(" bravo"));
        assertEquals("Z", PingYinUtil.getPingYin("\u5f20\u4e09"));
        // A title starting with a digit and the empty title both fall to the "~" bucket.
        assertEquals("~", PingYinUtil.getPingYin("9 lives"));
        assertEquals("~", PingYinUtil.getPingYin(""));

        LetterView bar = new LetterView(RuntimeEnvironment.getApplication());
        // The bar is 270 pixels tall; a touch at y 265 gives index 26, which fits 27 slots of 10
        // pixels each.
        bar.layout(0, 0, 20, 270);
        // -2 is a value no slot produces, held in an array so the lambda can write it.
        int[] seen = {-2};
        bar.setOnLetterChangeListener(index -> seen[0] = index);
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 265, 0));
        assertEquals(26, seen[0]);
        // A move above the bar (y -40) is clamped to slot 0.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, -40, 0));
        assertEquals(0, seen[0]);
        seen[0] = -2;
        // y 5 is still slot 0, the slot already reported, so no new callback arrives and the
        // sentinel stays.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0));
        assertEquals(-2, seen[0]);
    }

    @Test
    public void durationsShowHoursFromTheFirstFullHour() {
        assertEquals("00:00", LocalUtil.getDurationFormatStr(0));
        // 3599000 ms is one second short of an hour and keeps the mm:ss form.
        assertEquals("59:59", LocalUtil.getDurationFormatStr(3599000));
        assertEquals("01:00:00", LocalUtil.getDurationFormatStr(3600000));
        // 3725000 ms is 1 h 2 min 5 s, so it formats as 01:02:05.
        assertEquals("01:02:05", LocalUtil.getDurationFormatStr(3725000));
    }

    @Test
    public void newPlaylistNameSkipsNamesInUse() {
        Context context = RuntimeEnvironment.getApplication();
        String tip = context.getString(R.string.mmmusic_newplaylisttip);
        MyDatabaseUtils db = new MyDatabaseUtils(context);
        String first = LocalUtil.getNewplaylistString(context);
        // The first proposal is the tip text followed by the current playlist count.
        assertEquals(tip + db.getpPlaylistNum(), first);
        db.addPlaylist(first);
        // the name the count now leads to is taken: the next free one follows it
        db.addPlaylist(tip + (db.getpPlaylistNum() + 1));
        String second = LocalUtil.getNewplaylistString(context);
        assertEquals(tip + (db.getpPlaylistNum() + 1), second);
        // An id of zero or less means no playlist carries that name yet, so the proposed name is
        // free.
        assertTrue(db.getPlaylistID(second) <= 0);
    }

    @Test
    public void aSongRemovedFromTheFavouritesLeavesThem() {
        Context context = RuntimeEnvironment.getApplication();
        MyDatabaseUtils db = new MyDatabaseUtils(context);
        JsonMusic music = new JsonMusic();
        music.mId = "9101";
        music.mTitle = "Loved";
        // The song row must exist before it can be put into a playlist by its id string.
        db.insertMusics(music);
        LocalUtil.addOnlineSongToPlaylist(context, "9101", MediaApplication.LOVEPLAYLIST);
        assertEquals(1, db.getPlaylistMusic(MediaApplication.LOVEPLAYLIST).size());
        // The song is removed by id alone; the second argument is passed as null.
        LocalUtil.removeSongFromLove(context, null, "9101");
        List<JsonMusic> left = db.getPlaylistMusic(MediaApplication.LOVEPLAYLIST);
        // An emptied playlist may come back as null or as an empty list, and both count as empty.
        assertTrue(left == null || left.isEmpty());
    }
}
