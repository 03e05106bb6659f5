package com.miraro.music.mymusic.gjson;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON helpers for the playlist sync: reading one value of a server reply, the MusicList file
 * format, and merging a local and a cloud song list.
 */
public class JsonUtil {

	/**
	 * Returns the top-level value of key as text (numbers included, so a status 0 reads "0"), or
	 * null when the text is not a JSON object or has no such key.
	 */
	public static Object getJsonValue(String json, String key) {
		try {
			JSONObject object = new JSONObject(json);
			if (object.isNull(key)) {
				return null;
			}
			return object.get(key).toString();
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Parses a synced playlist file; null when the text is empty or not a MusicList.
	 */
	public static MusicList jsonToMusicList(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, MusicList.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String listToJson(MusicList musicList) {
		return new Gson().toJson(musicList);
	}

	/**
	 * The local songs in their order, then each cloud song that is not already there. Two songs
	 * are the same when they share an online id (other than -1) or the same file url.
	 */
	public static List<JsonMusic> combine(Context context, List<JsonMusic> local, List<JsonMusic> online) {
		List<JsonMusic> result = new ArrayList<JsonMusic>();
		if (local != null) {
			result.addAll(local);
		}
		if (online != null) {
			for (JsonMusic music : online) {
				if (music != null && !contains(result, music)) {
					result.add(music);
				}
			}
		}
		return result;
	}

	private static boolean contains(List<JsonMusic> list, JsonMusic music) {
		for (JsonMusic item : list) {
			if (item == null) {
				continue;
			}
			if (music.mId != null && !music.mId.equals("-1") && music.mId.equals(item.mId)) {
				return true;
			}
			if (music.mFileUrl != null && music.mFileUrl.equals(item.mFileUrl)) {
				return true;
			}
		}
		return false;
	}
}
