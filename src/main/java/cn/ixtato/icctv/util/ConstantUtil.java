/*
 * Holds app-wide constants and finds the internal cache directory. getAppFilePath creates
 * files/cache in the app's private storage when absent and returns its absolute path;
 * getFileCachePath returns the same path.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 常量及目录
 */
public class ConstantUtil {

	/** 接口参数 app */
	public static final String APP = "icctv";

	/** 摇电视录音文件目录 */
	public static final String PATH_ACR_FILE = Environment.getExternalStorageDirectory() + "/icctv/acr/";

	/** 应用缓存目录（按 URL 的 MD5 保存的接口数据） */
	public static String getAppFilePath(Context context) {
		File dir = new File(context.getApplicationContext().getFilesDir(), "cache");
		// Creates parent directories too, and does nothing when the directory already exists.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static String getFileCachePath(Context context) {
		return getAppFilePath(context);
	}
}
