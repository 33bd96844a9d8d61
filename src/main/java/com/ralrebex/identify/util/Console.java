/*
 * Gates all output behind two constant flags: every print and log method does nothing unless
 * isDebug is true, and printStackTrace prints only when isPrintStackTrace is true.
 */
package com.ralrebex.identify.util;

import android.util.Log;

public class Console {

	/**
	 * These are compile-time constants, so changing one means rebuilding every class that reads
	 * it; while both are false, every call here does nothing.
	 */
	public static final boolean isDebug = false;
	public static final boolean isPrintStackTrace = false;

	public static void print(String string) {
		if (isDebug) {
			System.out.println(string);
		} else {
		}
	}

	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}

	public static void printStackTrace(Exception ex) {
		if (isPrintStackTrace) {
			ex.printStackTrace();
		}
	}

	public static void dAll(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void wAll(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, msg);
		}
	}

	public static void iAll(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg);
		}
	}

	public static void eAll(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg);
		}
	}
}
