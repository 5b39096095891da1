package com.norrifen.fallah.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single access point to the app's one preferences file.
 */
public class SharedPrefManager {

	private static final String PREFS_NAME = "fallah_prefs";

	private static SharedPrefManager instance;

	private Context mAppContext;
	private SharedPreferences mPreferences;

	private SharedPrefManager(Context appContext) {
		mAppContext = appContext;
		mPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** One instance for the application that the context belongs to. */
	public static synchronized SharedPrefManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A different application context replaces the instance, so preferences are never read
		// through an older one.
		if (instance == null || instance.mAppContext != appContext) {
			instance = new SharedPrefManager(appContext);
		}
		return instance;
	}

	/** Null when the key was never saved. */
	public String getString(String key) {
		return mPreferences.getString(key, null);
	}

	public void putString(String key, String value) {
		// commit writes before returning, so the value is saved when this call ends; it blocks the
		// calling thread meanwhile.
		mPreferences.edit().putString(key, value).commit();
	}

	/** False when the key was never saved. */
	public boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}

	public void clearByKey(String key) {
		mPreferences.edit().remove(key).commit();
	}
}
