/*
 * Holds one process-wide instance that wraps a single private SharedPreferences file. init must be
 * called with a Context before any other method, because every read and write dereferences mPref.
 * Each write opens a new editor and commits it synchronously. Setters return this so that calls
 * can be chained.
 */
package com.zalrelor.uac.android.api.gameassist;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {
	private static final String PREFERENCE_NAME = "CP_GAMEASSIST";
	private SharedPreferences mPref;
	private static final PreferenceUtil sInstance = new PreferenceUtil();

	public void init(Context mContext){
		// The application context is used, so the stored preferences object does not hold on to
		// the caller's context.
		mPref = mContext.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
	}
	
	public SharedPreferences pref(){
		return mPref;
	}
	
	public static PreferenceUtil getInstance(){
		return sInstance;
	}
	
	public SharedPreferences.Editor editor(){
		return mPref.edit();
	}
	
	public int getInt(String key,int def){
		return mPref.getInt(key, def);
	}
	
	public PreferenceUtil putInt(String key,int value){
		// commit writes to disk on the calling thread, and its success flag is discarded.
		mPref.edit().putInt(key, value).commit();
		return this;
	}
	
	public String getString(String key,String def){
		return mPref.getString(key, def);
	}
	
	public PreferenceUtil putString(String key,String value){
		// A null key or value is skipped silently and nothing is written.
		if (key!=null && value!=null) {
			mPref.edit().putString(key, value).commit();
		}
		return this;
	}
	
	public boolean getBoolean(String key,boolean def){
		// A null key yields false rather than the given default.
		boolean ret = false;
		if (key!=null) {
			ret = mPref.getBoolean(key,def);
		}
		return ret;
	}
	
	public PreferenceUtil putFloat(String key,float value){
		mPref.edit().putFloat(key, value).commit();
		return this;
	}
	
	public float getFloat(String key,float def){
		return mPref.getFloat(key,def);
	}
	
	public PreferenceUtil putBoolean(String key,boolean value){
		mPref.edit().putBoolean(key, value).commit();
		return this;
	}
	public boolean contains(String key){
		return mPref.contains(key);
	}
}
