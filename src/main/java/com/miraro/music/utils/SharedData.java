/*
 * Stores and reads typed values in the preferences file named after the package plus
 * "_preferences", opened in MODE_MULTI_PROCESS. getInst keeps one lazily created instance in a
 * static field. Every save, remove and read reopens the file through the stored context before
 * acting, and writes use commit, which runs synchronously. The overloads differ only by value type
 * and pick the matching typed getter or putter.
 */
package com.miraro.music.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedData {
    private SharedPreferences m_sharedPreferences = null;
    private Context mContext = null;
    /**
     * Holds the instance that getInst returns; it is public, so other code can replace it
     * directly.
     */
    public static SharedData sharedData = null;

    public SharedData(Context context) {
    	mContext = context;
	}
    
    /**
     * Only the first call's context is kept; contexts passed to later calls are ignored.
     */
    public static SharedData getInst(Context context){
    	if(sharedData == null){
    		Log.d("info", "new SharedData");
    		sharedData = new SharedData(context);
    	}
    	return sharedData;
    }

    public void saveData(String strKey, int nKeyVal) {
		// The file name matches the one PreferenceManager uses for default preferences, so the
		// same values are visible through that API.
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		// commit writes synchronously and returns a success flag that is ignored here.
		m_sharedPreferences.edit().putInt(strKey, nKeyVal).commit();
	}

	public void saveData(String strKey, boolean bKeyVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		m_sharedPreferences.edit().putBoolean(strKey, bKeyVal).commit();
	}

	public void saveData(String strKey, float fKeyVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		m_sharedPreferences.edit().putFloat(strKey, fKeyVal).commit();
	}
	
	public void saveData(String strKey, long fKeyVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		m_sharedPreferences.edit().putLong(strKey, fKeyVal).commit();
	}

	public void saveData(String strKey, String strKeyVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		m_sharedPreferences.edit().putString(strKey, strKeyVal).commit();
	}
	
	public void removeData(String strKey) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		// Removing a missing key is a no-op.
		m_sharedPreferences.edit().remove(strKey).commit();
	}

	public boolean readData(String strKey, boolean bDefaultVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		// Returns the default when the key is absent; a key stored with a different type makes the
		// typed getter throw ClassCastException.
		return m_sharedPreferences.getBoolean(strKey, bDefaultVal);
	}

	public float readData(String strKey, float fDefaultVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		return m_sharedPreferences.getFloat(strKey, fDefaultVal);
	}
	
	public int readData(String strKey, int nDefaultVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		return m_sharedPreferences.getInt(strKey, nDefaultVal);
	}

	public long readData(String strKey, long fDefaultVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		// A value saved through the int overload is not readable here, because getLong throws
		// ClassCastException for an int value.
		return m_sharedPreferences.getLong(strKey, fDefaultVal);
	}

	public String readData(String strKey, String strDefaultVal) {
		m_sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences",
		        Context.MODE_MULTI_PROCESS);
		return m_sharedPreferences.getString(strKey, strDefaultVal);
	}

}
