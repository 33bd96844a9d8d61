/*
 * Writes Android log messages at five levels, each gated by comparing one static threshold against
 * a fixed level number, and prefixes every tag with Const.URLPRE.
 */
package cntv.player.core.util;

import android.util.Log;

import cntv.player.engine.Const;

public class LogUtil {

	/**
	 * A level logs only when this value is strictly greater than its constant, so 10 lets all five
	 * through while 5 would drop e() alone; a skipped call returns 0 instead of Log's result.
	 */
	private static int LOGGER_LEVEL = 10;
	private static final int LOGGER_VERBOSE = 1;
	private static final int LOGGER_DEBUG = 2;
	private static final int LOGGER_INFO = 3;
	private static final int LOGGER_WARN = 4;
	private static final int LOGGER_ERROR = 5;

	public static int v(String TAG, String data) {
		return LOGGER_LEVEL > LOGGER_VERBOSE ? Log.v(Const.URLPRE + TAG, data)
				: 0;
	}

	public static int d(String TAG, String data) {
		return LOGGER_LEVEL > LOGGER_DEBUG ? Log.d(Const.URLPRE + TAG, data)
				: 0;
	}

	public static int i(String TAG, String data) {
		return LOGGER_LEVEL > LOGGER_INFO ? Log.i(Const.URLPRE + TAG, data) : 0;
	}

	public static int w(String TAG, String data) {
		return LOGGER_LEVEL > LOGGER_WARN ? Log.w(Const.URLPRE + TAG, data) : 0;
	}

	public static int e(String TAG, String data) {
		return LOGGER_LEVEL > LOGGER_ERROR ? Log.e(Const.URLPRE + TAG, data) : 0;
	}
}
