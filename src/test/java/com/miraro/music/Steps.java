package com.miraro.music;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.music.Catalogue;
import com.miraro.music.database.DatabaseUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** What the tests do on the app's screens as a user would, and how they read them; shared by the test classes. */
public final class Steps {

    private Steps() {
    }

    /** The screen (fragment) of this class that the activity shows, once it is there. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity main, Class<T> type) {
        FragmentManager manager = ((FragmentActivity) main).getSupportFragmentManager();
        AppHost.waitFor(() -> manager.findFragmentByTag(type.getName()) != null);
        AppHost.idle(300);
        return (T) manager.findFragmentByTag(type.getName());
    }

    /** The activity this one started last, started and shown. */
    public static Activity next(Activity from) {
        assertTrue(AppHost.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
        Activity next = AppHost.buildActivity(shadowOf(from).getNextStartedActivity()).setup().get();
        AppHost.idle(300);
        return next;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list's row at this adapter position, scrolled into view. */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        AppHost.idle(100);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The first text each row of the list's adapter shows. */
    public static List<String> rows(ListView list) {
        List<String> found = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            List<String> texts = texts(list.getAdapter().getView(i, null, list));
            found.add(texts.isEmpty() ? "" : texts.get(0));
        }
        return found;
    }

    /** Every visible text under the view. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /** The text view under the view that shows exactly this text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item of the open popup menu that shows this text: the control beside the text. */
    public static void popupItem(String text) {
        View label = withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        assertNotNull(text, label);
        ViewGroup item = (ViewGroup) label.getParent();
        for (int i = 0; i < item.getChildCount(); i++) {
            if (item.getChildAt(i).isClickable()) {
                item.getChildAt(i).performClick();
                AppHost.idle(300);
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    /** Shows the list's last row and ends a short drag there, as a finger would. */
    public static void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1);
        AppHost.idle(100);
        long t = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2;
        int y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - i * 20, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 100, 0));
        AppHost.idle(300);
    }

    /** Songs saved into the library the app's way; returns their library ids in order. */
    public static long[] librarySongs(Context context, String folder, int count) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            File file = AppHost.audioFile(dir, folder + " song " + i, folder + " artist", folder + " album", 4000);
            DatabaseUtils.saveFileToDB(context.getContentResolver(), file.getAbsolutePath());
            ids[i] = DatabaseUtils.path2MusicID(context, file.getAbsolutePath());
        }
        return ids;
    }

    /** Points the SDK replacement at this catalogue instead of its own (clear Catalogue.PROPERTY after the test). */
    public static void catalogue(JSONObject root) throws IOException {
        File file = File.createTempFile("catalogue", ".json");
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(Catalogue.PROPERTY, file.getPath());
    }
}
