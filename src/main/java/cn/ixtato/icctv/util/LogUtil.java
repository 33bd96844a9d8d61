/*
 * Thin wrappers over android.util.Log and Toast. String.valueOf logs a null message as "null", and
 * e(msg) uses the fixed tag.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志
 */
public class LogUtil {

	private static final String TAG = "icctv";

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		e(TAG, msg);
	}

	/** 以 Toast 提示 */
	public static void t(String msg, Context context) {
		// Needs a thread with a Looper, normally the UI thread.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
