/*
 * Converts sizes to pixels: dp and sp by display density with rounding, and design-sheet pixels by
 * scaling against a 720 by 1280 layout.
 */
package cn.ixtato.icctv.util;

import android.content.Context;

/**
 * 尺寸换算；px2px 按 720x1280 的设计稿换算到本机屏幕
 */
public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(Context context, float spValue) {
		return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	public static int getDisplayWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int px2pxWidth(Context context, int px) {
		// Multiplying before dividing keeps integer precision: 360 on a 1080-wide screen gives 360
		// * 1080 / 720 = 540.
		return px * getDisplayWidth(context) / 720;
	}

	public static int px2pxHeight(Context context, int px) {
		return px * getDisplayHeight(context) / 1280;
	}
}
