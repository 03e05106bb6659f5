package com.zalrelor.uac.android.common.util;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Puts string values into bundles, intents and JSON objects; a null value is left out.
 */
public class KVUtils {

    public static void put(Bundle bundle, String key, String value) {
        if (bundle != null && value != null) {
            bundle.putString(key, value);
        }
    }

    public static void put(Intent intent, String key, String value) {
        if (value != null) {
            intent.putExtra(key, value);
        }
    }

    // Copies one value of the input into the intent
    public static void put(Intent intent, Bundle input, String key) {
        put(intent, key, get(input, key));
    }

    public static void put(JSONObject jo, String key, String value) throws JSONException {
        if (value != null) {
            jo.put(key, value);
        }
    }

    public static String get(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }
}
