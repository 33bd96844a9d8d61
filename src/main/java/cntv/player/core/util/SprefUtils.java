/*
 * Keeps one process-wide wrapper over a private preferences file, used to read and write int
 * values.
 */
package cntv.player.core.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The player's own preferences.
 */
public class SprefUtils {

	private static final String PREF_NAME = "cntv_player";

	private static SprefUtils mSprefUtils;
	private SharedPreferences mPreferences;

	private SprefUtils(Context context) {
		mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SprefUtils getInstance(Context context) {
		if (mSprefUtils == null) {
			// Keeps the application context, not the caller's, because the instance lives as long
			// as the process.
			mSprefUtils = new SprefUtils(context.getApplicationContext());
		}
		return mSprefUtils;
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		// commit writes on the calling thread before it returns.
		mPreferences.edit().putInt(key, value).commit();
	}
}
