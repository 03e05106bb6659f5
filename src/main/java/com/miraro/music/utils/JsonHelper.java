/*
 * Reads values from org.json objects without throwing: when the object is null, the key is null or
 * empty, or the key is absent, each reader returns a default. Object and array readers default to
 * null, int and long readers to 0 (or a given default), and string readers to "" (or a given
 * default). The two-argument overloads delegate to the three-argument ones.
 */
package com.miraro.music.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonHelper {
    /**
     * 解析出json对象
     * 
     * @param json1
     * @param name
     * @return
     */
    public static JSONObject readObject(JSONObject json1, String name) {
        JSONObject json = null;
        if (json1 != null && !TextUtils.isEmpty(name)) {
            try {
                // optJSONObject also returns null when the value exists but is not a JSON object.
                json = json1.optJSONObject(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 解析出json对象数组
     * 
     * @param json
     * @param name
     * @return
     */
    public static JSONArray readArray(JSONObject json, String name) {
        JSONArray arr = null;
        if (json != null && !TextUtils.isEmpty(name)) {
            try {
                // Returns null when the value exists but is not a JSON array.
                arr = json.optJSONArray(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return arr;
    }

    public static int readInt(JSONObject json, String name) {
        return (int) readInt(json, name, 0);
    }

    public static int readInt(JSONObject json, String name, int defult) {
        if (json != null && !TextUtils.isEmpty(name)) {
            if (json.has(name)) {
                // optInt converts numeric values, e.g. 3.7 gives 3 and "12" gives 12; a value it
                // cannot convert returns defult.
                return (int) json.optInt(name, defult);
            }
        }
        return defult;
    }

    public static long readLong(JSONObject json, String name) {
        return (long) readLong(json, name, 0);
    }

    public static long readLong(JSONObject json, String name, long defult) {
        if (json != null && !TextUtils.isEmpty(name)) {
            if (json.has(name)) {
                // optLong converts numbers and numeric strings the same way, falling back to
                // defult otherwise.
                return (long) json.optLong(name, defult);
            }
        }
        return defult;
    }

    /**
     * 解析json中key对应的字符串
     * 
     * @param json
     * @param str
     * @return
     */
    public static String readString(JSONObject json, String str) {
        return (String) readString(json, str, "");
    }

    /**
     * 解析json中key对应的字符串
     * 
     * @param json
     * @param str
     * @return
     */
    public static String readString(JSONObject json, String str, String defultStr) {
        String value = defultStr;
        if (json != null && !TextUtils.isEmpty(str)) {
            if (json.has(str)) {
                // optString turns non-string values into text, e.g. the number 5 gives "5".
                value = json.optString(str, defultStr);
            }
        }
        return value;
    }
}
