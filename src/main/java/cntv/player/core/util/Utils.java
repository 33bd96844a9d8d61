/*
 * Static helpers for an Android app: platform version checks, active network state, cache
 * directory lookup and creation, random numbers, density conversion and screen metrics, toasts,
 * text measuring, and lenient string-to-number parsing. No state is shared, and each method reads
 * only its arguments and system services, so they can be called in any order.
 */
package cntv.player.core.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Pattern;

import cntv.player.engine.Const;

public class Utils {
	
	public static int systemVersions() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean isHighVersion() {
		return systemVersions() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isKitKatVersion() {
		return systemVersions() == Build.VERSION_CODES.KITKAT;
	}

	/**
	 * True for API levels 14 and 15 only, unlike isHighVersion, which also accepts every later
	 * level.
	 */
	public static boolean isICMVersion() {
		return systemVersions() == Build.VERSION_CODES.ICE_CREAM_SANDWICH || systemVersions() == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnectedOrConnecting();
	}

	public static int getNetType(Context context) {
		// Stays -1 when there is no active network or it is neither connected nor connecting;
		// otherwise the ConnectivityManager type constant is returned.
		int netType = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null && info.isConnectedOrConnecting()) {
			netType = info.getType();
		}
		return netType;
	}

	public static String getCachePath(Context context) {
		String cachePath;
		// A null context gives null; otherwise a subfolder named by Const.CACHE_PATH_NAME in the
		// external cache dir is preferred, falling back to the internal cache dir when storage is
		// unmounted or that dir is unavailable.
		if (context == null) {
			cachePath = null;
		} else if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& context.getExternalCacheDir() != null) {
			File rootDir = new File(context.getExternalCacheDir().getPath()
					+ "/" + Const.CACHE_PATH_NAME);

			if (!rootDir.exists()) {
				rootDir.mkdir();
			}
			cachePath = rootDir.getPath();
		} else {
			cachePath = context.getCacheDir().getPath();
		}
		return cachePath;
	}

	public static String getCacheVideoPath(String cataId) {
		String cachePath;
		// Builds Downloads/CACHE_VIDEO_PATH_NAME/cataId in public storage; mkdirs creates both
		// levels at once, and null means external storage is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File rootDir = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
					+ "/"
					+ Const.CACHE_VIDEO_PATH_NAME + "/" + cataId);

			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			cachePath = rootDir.getPath();
		} else {
			cachePath = null;
		}
		return cachePath;
	}

	/**
	 * 生成1到10000之间的随机数
	 * 
	 * @return int
	 */
	public static int generateRandom() {
		// Math.random() lies in [0,1), so scaling by 10000 and adding 1 gives [1,10001), which the
		// cast truncates to 1..10000; 0.99995 gives 10000.5 and thus 10000.
		return (int)(Math.random()*(10000-1+1)+1);
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds non-negative results to the nearest int: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding run the other way: 5 px at density 1.5 gives 3.33 + 0.5, cast to 3 dp.
		return (int) (pxValue / scale + 0.5f);
	}

	public static float density(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	public static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int screenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Activity context) {
		Rect frame = new Rect();
		context.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		return frame.top;
	}

	public static void displayToast(Context context, String title) {
		Toast.makeText(context, title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * To get the width and the height of string's length.
	 * 
	 * @param paint
	 * @param str
	 */
	public static int[] getStringBounds(Paint paint,
			String str) {
		int data[] = new int[2];
		Rect bounds = new Rect();
		paint.getTextBounds(str, 0, str.length(), bounds);
		data[0] = bounds.width();
		data[1] = bounds.height();
		return data;
	}

	public static long strToLong(String s) {
		long time = 0;
		// Null or blank input yields 0; the blank check trims but parsing does not, so " 12" makes
		// parseLong throw and also yields 0.
		if(s != null && !"".equals(s.trim())){
			try {
				time = Long.parseLong(s);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return time;
	}

	public static int strToInt(String s) {
		int num = 0;
		// Same rules as strToLong, and values outside int range fail to parse and also yield 0.
		if(s != null && !"".equals(s.trim())){
			try {
				num = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return num;
	}

	public static int filterNum(String s) {
		// Every non-digit is stripped, so "a1-b2" becomes "12" and parses to 12 with the minus
		// sign lost; a digit run beyond int range makes parseInt throw, and nothing here catches
		// it.
		Pattern p = Pattern.compile("[^0-9]");
		String str = p.matcher(s).replaceAll("").trim();
		if(str != null && !"".equals(str)) {
		    return Integer.parseInt(str);
		}
		return 0;
	}

}
