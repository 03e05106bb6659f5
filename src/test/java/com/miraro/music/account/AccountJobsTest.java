/*
 * Drives sign-in, the user centre, logout, account switching and cloud playlist sync through the
 * app's real screens. Each test starts the app with AppHost under AppTestRunner, so every test
 * begins in its own process and the app's static state, such as MediaApplication.APP_ACCESSTOKEN,
 * starts fresh. Sign-in goes through signIn and signedIn, which tap the header avatar, take the
 * started login activity with Steps.next and submit the form. The sync tests seed playlists
 * locally through MyDatabaseUtils and remotely through NetUtil uploads, switch the network so the
 * app asks for SyncService, run that service by hand and poll both sides with AppHost.waitFor.
 */
package com.miraro.music.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.miraro.music.Steps.next;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miraro.music.AppHost;
import com.miraro.music.AppTestRunner;
import com.miraro.music.R;
import com.miraro.music.database.DatabaseUtils;
import com.miraro.music.main.application.MediaApplication;
import com.miraro.music.mymusic.gjson.JsonMusic;
import com.miraro.music.mymusic.gjson.JsonUtil;
import com.miraro.music.mymusic.gjson.MusicList;
import com.miraro.music.mymusic.gjson.MyDatabaseUtils;
import com.miraro.music.mymusic.gjson.NetUtil;
import com.miraro.music.mymusic.gjson.SyncService;
import com.zalrelor.uac.android.api.comm.AssistActivity;
import com.zalrelor.uac.android.api.comm.AuthenticateActivity;
import com.zalrelor.uac.android.api.comm.LoginActivity;
import com.zalrelor.uac.android.common.ws2.LoginAgent;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * J34 sign-in from the My music header (user centre, logout, switch account) and J35 cloud playlist
 * sync against the loopback stand-in server, with the rules they rest on.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    /**
     * These ids come from the sign-in library's R class rather than the app's R. submit uses all
     * three on the LoginActivity that signIn returns.
     */
    private static final int ACCOUNT = com.zalrelor.uac.android.api.comm.R.id.uac_login_account;
    private static final int PASSWORD = com.zalrelor.uac.android.api.comm.R.id.uac_login_password;
    private static final int SUBMIT = com.zalrelor.uac.android.api.comm.R.id.uac_login_submit;

    @Test
    public void signInUserCentreLogoutAndSwitchAccount() throws Exception {
        Activity main = AppHost.startApp();
        ImageView head = (ImageView) main.findViewById(R.id.local_user_head);
        // The header's drawable before sign-in is kept so the later wait can tell the avatar was
        // replaced; the comparison is by identity, so any new Drawable object counts.
        Drawable unknown = head.getDrawable();
        TextView name = signedIn(main, "demo", "demo1234", "Demo Listener");
        assertTrue(AppHost.waitFor(() -> head.getDrawable() != unknown));

        // Tapped again while signed in, the avatar opens the user centre instead of the login
        // form, as the AssistActivity check shows.
        main.findViewById(R.id.local_user_head).performClick();
        Activity centre = next(main);
        assertTrue(centre instanceof AssistActivity);
        TextView nickname = (TextView) centre.findViewById(com.zalrelor.uac.android.api.comm.R.id.uac_assist_nickname);
        assertTrue(AppHost.waitFor(() -> "Demo Listener".equals(nickname.getText().toString())));

        centre.findViewById(com.zalrelor.uac.android.api.comm.R.id.uac_assist_logout).performClick();
        // next reads the queue of started activities through main's shadow; the test relies on
        // that queue also holding the confirm screen that the user centre started.
        Activity confirm = next(main);
        assertTrue(confirm instanceof AuthenticateActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText password = (EditText) dialog.findViewById(com.zalrelor.uac.android.api.comm.R.id.uac_lougout_password);
        TextView error = (TextView) dialog.findViewById(com.zalrelor.uac.android.api.comm.R.id.uac_logout_errinfo);
        // A wrong password comes first: the error text appears, the header name stays and the
        // confirm screen stays open, so a failed check must not sign anyone out.
        password.setText("nope");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> "Wrong password".equals(error.getText().toString())));
        assertEquals("Demo Listener", name.getText().toString());
        assertTrue(!confirm.isFinishing());
        password.setText("demo1234");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right password turns the header back to the signed-out text, empties the access
        // token and finishes both the confirm screen and the user centre.
        assertTrue(AppHost.waitFor(() -> main.getString(R.string.mmmusic_unlogin).equals(name.getText().toString())));
        assertEquals("", MediaApplication.APP_ACCESSTOKEN);
        assertTrue(confirm.isFinishing() && centre.isFinishing());

        // Switching account here is signing in as another user after the logout above.
        signedIn(main, "alice", "alice1234", "Alice");
        // the stored sign-in signs in again, and once more from what that stored
        LoginAgent agent = LoginAgent.createInstance(main, null);
        // Each round waits for the callback's result code, held in a one-element array because the
        // lambda can only capture effectively final locals; 0 is the code both rounds must return.
        for (int i = 0; i < 2; i++) {
            Integer[] rcode = {null};
            agent.loginAgain(main, "", (code, uid, sid) -> rcode[0] = code);
            assertTrue(AppHost.waitFor(() -> rcode[0] != null));
            assertEquals(0, (int) rcode[0]);
        }
    }

    @Test
    public void emptyFieldsAndWrongCredentialsAreRefusedWithTheCodesMessages() throws Exception {
        Activity main = AppHost.startApp();
        // An empty account is refused at once, so its error is read without waiting; the same
        // holds for the empty password below.
        Activity login = signIn(main, "", "demo1234");
        TextView error = (TextView) login.findViewById(com.zalrelor.uac.android.api.comm.R.id.uac_login_error);
        assertEquals("Enter your account", error.getText().toString());
        submit(login, "demo", "");
        assertEquals("Enter your password", error.getText().toString());
        // Wrong password and unknown account are answered after a round trip, so their messages
        // are polled with waitFor.
        submit(login, "demo", "wrong");
        assertTrue(AppHost.waitFor(() -> "Wrong password".equals(error.getText().toString())));
        submit(login, "nobody", "demo1234");
        assertTrue(AppHost.waitFor(() -> "This account does not exist".equals(error.getText().toString())));
        // After all four refusals the login screen is still open and no access token has been set.
        assertTrue(!login.isFinishing());
        assertEquals("", MediaApplication.APP_ACCESSTOKEN);
    }

    @Test
    public void onWifiSyncUploadsLocalListsDownloadsCloudListsAndMergesSharedOnes() throws Exception {
        Activity main = AppHost.startApp();
        signedIn(main, "demo", "demo1234", "Demo Listener");
        MyDatabaseUtils db = new MyDatabaseUtils(main);
        // playlist returns the new local id. "Shared" is then uploaded under that same id with
        // another song, so sync must merge 9001 and 9002 into one list on both sides.
        String local = playlist(db, "Road trip", "9001");
        String shared = playlist(db, "Shared", "9001");
        cloudList(shared, shared, "Shared", "9002");
        // This list exists only in the cloud, under its own id, and must come down to the device.
        cloudList("20000001", "20000001", "From the cloud", "9003");

        // Boolean setting 5 is switched on before the network change; the last test shows the
        // service is not started without it.
        DatabaseUtils.setBooleanSetting(main, 5, true);
        syncOnWifi(main);

        // The results are polled because they arrive after startCommand returns.
        assertTrue(AppHost.waitFor(() -> songs(db, "20000001").equals("[9003]")));
        assertTrue(AppHost.waitFor(() -> songs(db, shared).equals("[9001, 9002]")));
        assertTrue(AppHost.waitFor(() -> cloudSongs(local).equals("[9001]")));
        assertTrue(AppHost.waitFor(() -> cloudSongs(shared).equals("[9001, 9002]")));
        // The uploaded local list's JSON carries a date field that starts with today's date in
        // yyyy-MM-dd form.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(((String) JsonUtil.getJsonValue(cloudFile(local), "date")).startsWith(today));
    }

    @Test
    public void aFreshDeviceTakesDownCloudListsAndDropsOneFiledUnderAnotherId() throws Exception {
        Activity main = AppHost.startApp();
        signedIn(main, "bob", "bob12345", "Bob");
        MyDatabaseUtils db = new MyDatabaseUtils(main);
        // The favourites list is uploaded under the fixed LOVEPLAYLIST id, used as both path and
        // list id.
        cloudList(MediaApplication.LOVEPLAYLIST, MediaApplication.LOVEPLAYLIST, "favorite", "9004");
        cloudList("20000002", "20000002", "Gym", "9005");
        // This list is uploaded under path id 20000003 while its JSON says 20000009; after sync
        // the cloud holds no songs for 20000003.
        cloudList("20000003", "20000009", "Misfiled", "9006");
        // The sync folder is absent before the first sync, which is the state this test treats as
        // a fresh device.
        assertTrue(!new File(NetUtil.SYNC_PATH).exists());

        DatabaseUtils.setBooleanSetting(main, 5, true);
        syncOnWifi(main);

        assertTrue(AppHost.waitFor(() -> songs(db, "20000002").equals("[9005]")));
        assertTrue(AppHost.waitFor(() -> cloudSongs("20000003").isEmpty()));
        // This check uses contains rather than equals, so other songs in the cloud favourites do
        // not fail it.
        assertTrue(cloudSongs(MediaApplication.LOVEPLAYLIST).contains("9004"));
    }

    @Test
    public void syncStartsOnWifiOnlyWithAnAccountAndSyncOnAndStopsOnAnotherNetwork() throws Exception {
        Activity main = AppHost.startApp();
        // Three setups each lack one condition: first no account, then setting 5 off, then a
        // mobile network. None may start SyncService.
        DatabaseUtils.setBooleanSetting(main, 5, true);
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        assertNull(syncStart(main));
        DatabaseUtils.setBooleanSetting(main, 5, false);
        signedIn(main, "demo", "demo1234", "Demo Listener");
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        assertNull(syncStart(main));
        DatabaseUtils.setBooleanSetting(main, 5, true);
        AppHost.network(ConnectivityManager.TYPE_MOBILE);
        assertNull(syncStart(main));
        // Moving to mobile data stops the service, read from the application shadow's queue of
        // stopped services.
        assertEquals(SyncService.class.getName(),
                shadowOf(main.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /** The device joins a wifi network; the system starts the service the app asks for. */
    private static void syncOnWifi(Activity main) {
        // Robolectric records startService calls without running them, so the service is built
        // from the recorded intent and given one start command by hand, with flags 0 and start id
        // 1.
        AppHost.network(ConnectivityManager.TYPE_WIFI);
        Intent start = syncStart(main);
        assertNotNull(start);
        Robolectric.buildService(SyncService.class, start).create().startCommand(0, 1);
    }

    private static Intent syncStart(Activity main) {
        // Scans every recorded start, not only the latest, and returns the first one aimed at
        // SyncService, or null if there is none.
        for (Intent intent : shadowOf(main.getApplication()).getAllStartedServices()) {
            if (SyncService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static JsonMusic song(String oid, String title) {
        // mId carries the oid string that songs and cloudSongs read back and the assertions
        // compare.
        JsonMusic music = new JsonMusic();
        music.mId = oid;
        music.mTitle = title;
        music.mArtist = "Artist";
        return music;
    }

    private static String playlist(MyDatabaseUtils db, String name, String oid) {
        // The song row is inserted first, then the list is created and the link is written in one
        // batch. addPlaylist's number is turned into the string id the other calls take.
        db.insertMusics(song(oid, "Song " + oid));
        String id = "" + db.addPlaylist(name);
        db.execSqlBatch(Collections.singletonList(db.addPlaylistDatas(oid, id)));
        return id;
    }

    private static String songs(MyDatabaseUtils db, String id) {
        List<JsonMusic> music = db.getPlaylistMusic(id);
        // A null result from getPlaylistMusic becomes ""; otherwise the ids in list order are
        // printed like "[9001, 9002]", which the assertions compare as text.
        return music == null ? "" : music.stream().map(m -> m.mId).collect(Collectors.toList()).toString();
    }

    /** Another device of the same account has uploaded this list. */
    private static void cloudList(String t, String id, String name, String oid) throws Exception {
        // t names the upload target, while id goes into the list's JSON; different values let a
        // test file a list under a mismatched id.
        MusicList list = new MusicList();
        list.setID(id);
        list.setName(name);
        list.setMusic(Collections.singletonList(song(oid, "Song " + oid)));
        // upMusicList takes a file path, so the JSON goes to a temp file that is deleted after the
        // upload; the reply buffer is not read.
        File file = File.createTempFile("list", ".xml");
        Files.write(file.toPath(), JsonUtil.listToJson(list).getBytes("UTF-8"));
        NetUtil.upMusicList(NetUtil.getUrl(t, name, "010001"), file.getPath(), new StringBuffer());
        file.delete();
    }

    private static String cloudSongs(String id) {
        MusicList list = JsonUtil.jsonToMusicList(cloudFile(id));
        // Returns "" when JsonUtil yields no list, otherwise the list's song ids as text.
        return list == null ? "" : list.getMusic().stream().map(m -> m.mId).collect(Collectors.toList()).toString();
    }

    /** The list's file on the sync server, or "" when it holds none. */
    private static String cloudFile(String id) {
        // Two requests: the first asks for the list's download URL and gets JSON into reply, the
        // second fetches the file at that URL. A missing or empty URL skips the second request.
        StringBuffer reply = new StringBuffer();
        NetUtil.getMusicListUrl(NetUtil.getUrl(id, "010002"), reply);
        String url = (String) JsonUtil.getJsonValue(reply.toString(), "downloadurl");
        return url == null || url.isEmpty() ? "" : NetUtil.getNetFile(url);
    }

    /**
     * Fills both fields and taps submit without waiting, so callers wait for the outcome
     * themselves.
     */
    private static void submit(Activity login, String account, String password) {
        ((EditText) login.findViewById(ACCOUNT)).setText(account);
        ((EditText) login.findViewById(PASSWORD)).setText(password);
        login.findViewById(SUBMIT).performClick();
    }

    /** Signs in from the header and waits for the nickname there; returns the header's name view. */
    private static TextView signedIn(Activity main, String account, String password, String nickname) {
        // The name view is found before signing in, and that same view is polled until it shows
        // the nickname.
        TextView name = (TextView) main.findViewById(R.id.user_name);
        signIn(main, account, password);
        assertTrue(AppHost.waitFor(() -> nickname.equals(name.getText().toString())));
        return name;
    }

    private static Activity signIn(Activity main, String account, String password) {
        // This works only while signed out: when signed in, the avatar opens the user centre and
        // the LoginActivity check fails.
        main.findViewById(R.id.local_user_head).performClick();
        Activity login = next(main);
        assertTrue(login instanceof LoginActivity);
        submit(login, account, password);
        return login;
    }
}
