/*
 * Builds storage path strings. The root is external storage when it is mounted and otherwise the
 * data directory plus "/data/". The app folder is APP_FILE_DIRECTORY appended to that root.
 */
package cntv.player.core;

import android.content.Context;
import android.os.Environment;

public class CBoxFileUtil {

	// app私有目录
	private static final String APP_FILE_DIRECTORY = "ixtato.cn";
	

	public static String getDataPath() {
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/**
	 * 判断是否存在sdcard
	 */
	public static boolean hasSDCard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 存在sdcard时返回外部存储的根目录，否则返回数据目录下的 data/
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}

		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/**
	 * 存在sdcard且应用外部文件目录可用时返回该目录 | /Android/data/包名/files/，否则返回数据目录下的 data/
	 */
	public static String getRootFilePath(Context ctxt) {
		// The Context variant also falls back to the data directory when getExternalFilesDir(null)
		// returns null.
		if (hasSDCard() && ctxt.getExternalFilesDir(null) != null) {
			return ctxt.getExternalFilesDir(null).getAbsolutePath() + "/";
		}
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	/**
	 * 基于 getRootFilePath() 的app私有目录
	 */
	public static String getAppFilePath() {
		// Every root ends with "/", so the folder name joins directly, and the result has no
		// trailing slash.
		return getRootFilePath() + APP_FILE_DIRECTORY;
	}

	/**
	 * 基于 getRootFilePath(Context) 的app私有目录
	 */
	public static String getAppFilePath(Context ctxt) {
		return getRootFilePath(ctxt) + APP_FILE_DIRECTORY;
	}
}
