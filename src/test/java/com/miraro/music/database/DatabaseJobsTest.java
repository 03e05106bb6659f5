/*
 * Checks the music database through two doors. The first is the content provider, reached with a
 * ContentResolver as another app would. The second is the DatabaseUtils and MyDatabaseUtils calls
 * the screens use for playlists, favourites and play history. Small helpers read a cursor's song
 * ids, row count or one int column and close the cursor after reading. The provider test needs
 * only the application, while the other tests start the app and seed songs with
 * Steps.librarySongs, whose ids feed the later calls.
 */
package com.miraro.music.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.miraro.music.AppHost;
import com.miraro.music.Steps;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.miraro.music.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J4: MusicProvider from a ContentResolver; issue 5: playlists, favourites and history through DatabaseUtils. */
@RunWith(AppTestRunner.class)
public class DatabaseJobsTest {

    private static long[] ids(Cursor cursor) {
        // The ids are read before close, since a closed cursor cannot be read.
        long[] ids = MusicUtils.getSongListForCursor(cursor);
        cursor.close();
        return ids;
    }

    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static int intColumn(Cursor cursor, String column) {
        // Only the first row is read; a false moveToFirst means the query matched nothing and
        // fails the test.
        assertTrue(cursor.moveToFirst());
        int value = cursor.getInt(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    /**
     * The artist, album and folder values set here become the groupings that the artist, album and
     * file URIs count.
     */
    private static Uri song(ContentResolver resolver, String folder, String title) {
        ContentValues values = new ContentValues();
        values.put("mFileUrl", "/storage/" + folder + "/" + title + ".mp3");
        values.put("mTitle", title);
        values.put("mArtist", folder + " artist");
        values.put("mAlbumTitle", folder + " album");
        values.put("mFilePathTitle", folder);
        return resolver.insert(Constants.CONTENT_MUSIC_URI, values);
    }

    @Test
    public void providerAnswersQueriesInsertsUpdatesAndDeletesOfAnotherApp() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = song(resolver, "Provider", "One");
        Uri second = song(resolver, "Provider", "Two");
        // Inserting a song notifies observers of the artist URI too, so artist views can refresh.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(n -> n.uri.equals(Constants.CONTENT_ARTIST_URI)));

        String[] artist = { "Provider artist" };
        // Both songs share artist, album and folder, so each grouping reports mSongCount 2; after
        // one delete the artist count drops to 1.
        assertEquals(2, intColumn(resolver.query(Constants.CONTENT_ARTIST_URI, null, "mArtist=?", artist, null), "mSongCount"));
        assertEquals(2, intColumn(resolver.query(Constants.CONTENT_ALBUM_URI, null, "mAlbumTitle=?",
                new String[] { "Provider album" }, null), "mSongCount"));
        assertEquals(2, intColumn(resolver.query(Constants.CONTENT_FILE_URI, null, "mFilePathTitle=?",
                new String[] { "Provider" }, null), "mSongCount"));
        // an item URI narrows the selection to its row
        assertEquals(0, count(resolver.query(first, null, "mTitle=?", new String[] { "Two" }, null)));
        assertEquals(1, count(resolver.query(second, null, "mTitle=?", new String[] { "Two" }, null)));

        ContentValues retitle = new ContentValues();
        retitle.put("mTitle", "Uno");
        // An update through the item URI touches exactly one row, which is read back by the _id
        // taken from the URI's last segment.
        assertEquals(1, resolver.update(first, retitle, null, null));
        Cursor row = resolver.query(Constants.CONTENT_MUSIC_URI, new String[] { "mTitle" }, "_id=?",
                new String[] { first.getLastPathSegment() }, null);
        assertTrue(row.moveToFirst());
        assertEquals("Uno", row.getString(0));
        row.close();
        // An unknown path and the album URI both reject inserts with IllegalArgumentException; if
        // either accepts, fail ends the test.
        for (Uri refused : new Uri[] { Uri.parse("content://coolpad_music/nothing"), Constants.CONTENT_ALBUM_URI }) {
            try {
                resolver.insert(refused, retitle);
                fail(refused + " took an insert");
            } catch (IllegalArgumentException expected) {
            }
        }

        assertEquals(1, resolver.delete(first, null, null));
        assertEquals(1, intColumn(resolver.query(Constants.CONTENT_ARTIST_URI, null, "mArtist=?", artist, null), "mSongCount"));
    }

    @Test
    public void playlistIsCreatedFilledRenamedReadInOrderAndDeleted() throws Exception {
        Activity main = AppHost.startApp();
        long[] songs = Steps.librarySongs(main, "Listed", 3);
        MyDatabaseUtils db = new MyDatabaseUtils(main);

        long list = db.addPlaylist("Road trip");
        // A new list gets an id above LOVEPLAYLIST, and a second list with the same name is
        // refused with -1.
        assertTrue(list > Long.parseLong(MediaApplication.LOVEPLAYLIST));
        assertEquals(-1, db.addPlaylist("Road trip"));
        // Songs are added in the order 2, 0, 1, so the reads below prove that list order is
        // insertion order, not id order.
        for (long song : new long[] { songs[2], songs[0], songs[1] }) {
            db.addSongToPlaylist("" + song, null, "" + list);
        }
        assertTrue(db.renamePlaylistByName("Road trip", "Long road"));
        assertEquals(list, db.getPlaylistID("Long road"));
        // getNum reports the song count as a string.
        assertEquals("3", db.getPlaylistInfos("" + list).getNum());

        long[] inOrder = { songs[2], songs[0], songs[1] };
        assertArrayEquals(inOrder, ids(db.getPlaylistdatas("" + list, false)));
        assertArrayEquals(inOrder, MusicUtils.getSongListForPlaylist(main, list));
        // Removing one song keeps the others in their order.
        db.deletePlaylistdatas("" + list, new long[] { songs[0] });
        assertArrayEquals(new long[] { songs[2], songs[1] }, ids(db.getPlaylistdatas("" + list, false)));

        db.deletePlaylistDatas("" + list);
        // deletePlaylistDatas on a user list removes the list itself, and its data then reads as
        // no ids.
        assertFalse(db.isPlaylistIDExist("" + list));
        assertEquals(0, ids(db.getPlaylistdatas("" + list, true)).length);
    }

    @Test
    public void favouritesAndHistoryKeepTheirSongsUntilTheSongGoes() throws Exception {
        Activity main = AppHost.startApp();
        long[] songs = Steps.librarySongs(main, "Kept", 3);
        MyDatabaseUtils db = new MyDatabaseUtils(main);
        String love = MediaApplication.LOVEPLAYLIST;

        // Favourites take the stored song object that getYLmusicSong finds by id.
        DatabaseUtils.addtoLove(main, db.getYLmusicSong("" + songs[0]));
        DatabaseUtils.addtoLove(main, db.getYLmusicSong("" + songs[1]));
        assertTrue(DatabaseUtils.isInPlaylist(main, db.getYLmusicSong("" + songs[1]), Long.parseLong(love)));
        DatabaseUtils.removeFromLove(main, db.getYLmusicSong("" + songs[1]));
        assertArrayEquals(new long[] { songs[0] }, ids(db.getPlaylistdatas(love, false)));

        db.addRecentPlaylist("" + songs[0], null);
        db.addRecentPlaylist("" + songs[1], null);
        // Playing songs[0] again puts it back on top, so history reads songs[0] then songs[1].
        db.addRecentPlaylist("" + songs[0], null);
        long[] history = ids(db.getHistoryDatas(false));
        assertEquals(songs[0], history[0]);
        assertEquals(songs[1], history[1]);
        int played = history.length;

        db.deleteSongsFromYLmusic("" + songs[0]);
        // Deleting songs[0] from the library also takes it out of history and favourites; history
        // shrinks by exactly one, so the song was listed there once.
        assertEquals(played - 1, ids(db.getHistoryDatas(false)).length);
        assertEquals(0, ids(db.getPlaylistdatas(love, false)).length);

        // Clearing the favourites empties them but keeps the list id, unlike a user list; the
        // deleted song stays gone from the library.
        db.deletePlaylistDatas(love);
        assertTrue(db.isPlaylistIDExist(love));
        assertNull(db.getYLmusicSong("" + songs[0]));
    }
}
