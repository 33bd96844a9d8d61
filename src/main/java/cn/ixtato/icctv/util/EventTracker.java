/*
 * Forwards one event to the tracking library's trackEvent, passing 0 as the fourth argument and
 * the context last.
 */
package cn.ixtato.icctv.util;

import android.content.Context;

import com.alnonia.mobiledissector.MobileAppTracker;

/**
 * 事件统计
 */
public class EventTracker {

	public static void track(Context context, String label, String action, String category) {
		MobileAppTracker.trackEvent(label, action, category, 0, context);
	}
}
