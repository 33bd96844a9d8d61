/*
 * Sends each message to the error log under one fixed tag.
 */
package cn.ixtato.icctv.util;

import android.util.Log;

/**
 * 日志帮助类
 */

public class L {

	private static String TG = "devuser";
	
	public static void u(String msg) {
		Log.e(TG, "" + msg);
	}
	
}
