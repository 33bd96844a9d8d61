/*
 * Debounces taps with one shared timestamp. Every call updates it, so taps on two different
 * buttons can also count as a double click.
 */
package cn.ixtato.icctv.util;

/**
 * 公共方法
 */
public class CommonUtils {

	private static long lastClickTime;

	/** 距上次点击不足 800 毫秒时为 true */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Calls at 0 and 799 ms give true; 0 and 800 ms give false.
		boolean fast = time - lastClickTime < 800;
		lastClickTime = time;
		return fast;
	}
}
