/*
 * Wraps SharedPreferences: each call opens the named private preference file, then either reads a
 * key with a default or writes one value and commits it before returning. It keeps only the
 * application context, so holding an instance does not keep an Activity alive.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 偏好设置读写：每个方法的第一个参数是文件名（"shared_pref_cntv"、"program"、"userInfo"）
 */
public class AppSharedPreferences {

	private Context context;

	public AppSharedPreferences(Context context) {
		this.context = context.getApplicationContext();
	}

	private SharedPreferences get(String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public int getIntMessage(String file, String key, int defValue) {
		return get(file).getInt(key, defValue);
	}

	/**
	 * commit writes on the calling thread and has finished when the method returns; the other save
	 * methods behave the same way.
	 */
	public void saveIntMessage(String file, String key, int value) {
		get(file).edit().putInt(key, value).commit();
	}

	public long getLongMessage(String file, String key, long defValue) {
		return get(file).getLong(key, defValue);
	}

	public void saveLongMessage(String file, String key, long value) {
		get(file).edit().putLong(key, value).commit();
	}

	public String getStringMessage(String file, String key, String defValue) {
		return get(file).getString(key, defValue);
	}

	public void saveStringMessage(String file, String key, String value) {
		get(file).edit().putString(key, value).commit();
	}

	public boolean getBooleanMessage(String file, String key, boolean defValue) {
		return get(file).getBoolean(key, defValue);
	}

	public void saveBooleanMessage(String file, String key, boolean value) {
		get(file).edit().putBoolean(key, value).commit();
	}

	/** 返回可修改的列表，没有时为空列表 */
	public List<String> getStringSet(String file, String key) {
		// The set that getStringSet returns must not be modified, so it is copied into a new list;
		// the order of items is not kept.
		return new ArrayList<String>(get(file).getStringSet(key, new HashSet<String>()));
	}

	/**
	 * Saving through a HashSet drops duplicates and order, so [a, b, a] reads back as two items in
	 * any order.
	 */
	public void saveStringSet(String file, String key, List<String> values) {
		get(file).edit().putStringSet(key, new HashSet<String>(values)).commit();
	}
}
