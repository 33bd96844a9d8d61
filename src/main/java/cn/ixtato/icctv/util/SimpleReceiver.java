/*
 * Registers a receiver for a list of actions, and unregisters it without failing when it was never
 * registered.
 */
package cn.ixtato.icctv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * 广播接收者，及其注册与注销
 */
public abstract class SimpleReceiver extends BroadcastReceiver {

	public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		context.registerReceiver(receiver, filter);
	}

	/** 未注册的接收者忽略 */
	public static void unRegisterReceiver(Context context, BroadcastReceiver receiver) {
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// Context throws IllegalArgumentException for a receiver that is not registered; here
			// it is only logged.
			LogUtil.e("SimpleReceiver", e.getMessage());
		}
	}
}
