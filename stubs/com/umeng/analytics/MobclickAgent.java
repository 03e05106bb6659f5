/*
 * Stand-in for the Umeng analytics SDK: MobclickAgent records the events and page visits it is
 * given in memory (getEvents) instead of reporting them to a server.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded event: its id, attributes and value (0 for a plain count). */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final int value;

        Event(String id, Map<String, String> attributes, int value) {
            this.id = id;
            this.attributes = attributes;
            this.value = value;
        }
    }

    private static final List<Event> sEvents = new ArrayList<Event>();
    private static int sResumed;

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, new HashMap<String, String>());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("label", label);
        onEvent(context, eventId, map);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        onEventValue(context, eventId, map, 0);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
        synchronized (sEvents) {
            sEvents.add(new Event(eventId, map, value));
        }
    }

    public static void onResume(Context context) {
        sResumed++;
    }

    public static void onPause(Context context) {
        sResumed--;
    }

    /** The events recorded so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (sEvents) {
            return new ArrayList<Event>(sEvents);
        }
    }
}
