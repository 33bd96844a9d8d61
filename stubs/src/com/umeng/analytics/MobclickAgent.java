/*
 * Stand-in for the analytics SDK's MobclickAgent (an outside analytics service that can't be had
 * here): the page calls record nothing. The app's own tracker (com.alnonia.mobiledissector) does
 * the counting.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
