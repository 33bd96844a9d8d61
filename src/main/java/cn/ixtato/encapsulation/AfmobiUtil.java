package cn.ixtato.encapsulation;

import android.content.Context;

import com.afmobi.push.PushAgent;

/**
 * The app's wrapper over the push provider: the settings screen turns push on and off through it.
 */
public class AfmobiUtil {

	/**
	 * Both calls go through the provider's per-context agent; enabling and disabling are the only
	 * actions exposed.
	 */
	public static void startPushService(Context context) {
		PushAgent.getInstance(context).enable();
	}

	public static void stopPushService(Context context) {
		PushAgent.getInstance(context).disable();
	}
}
