/*
 * Keeps the logged-in user in three places that must agree: UserInfo_2 and NewUserloginInfo rows
 * in MyApplication's FinalDb, and the islogin flag in the preference file userInfo. saveUserInfo
 * first clears all three, then writes both rows and sets the flag; cleanUserInfo deletes every row
 * and clears the flag. isLogin needs the flag and a non-null MyApplication user, and getUserInfo
 * also needs a stored row, so a partly cleared state reads as logged out. The rest are small
 * helpers for the screen, installed packages and the soft keyboard.
 */
package cn.ixtato.icctv.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.UserInfo_2;

import java.util.List;

/**
 * 登录用户及屏幕等基础数据。
 * 登录用户在这里保存与清除：FinalDb 中的 UserInfo_2（个人中心页传来的资料）与 NewUserloginInfo
 * （账号页读取的一行），以及偏好 "userInfo" 中的 "islogin"。账号页注销时删除 NewUserloginInfo 并置
 * islogin 为 false，这里同样视为未登录。
 */
public class BaseData {

	public static final String USER_INFO = "userInfo";
	public static final String IS_LOGIN = "islogin";

	public static void saveUserInfo(Context context, UserInfo_2 info) {
		// Clearing first leaves at most one row in each table, so a new uid never meets an old row
		// under the @Id key.
		cleanUserInfo(context);
		MyApplication.app.Db().save(info);
		NewUserloginInfo login = new NewUserloginInfo();
		login.setUserid(info.getUid());
		login.setNickname(info.getUsernick());
		login.setUserface(info.getUserface());
		MyApplication.app.Db().save(login);
		// The flag is set only after both rows are saved.
		context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit().putBoolean(IS_LOGIN, true).commit();
	}

	public static void cleanUserInfo(Context context) {
		MyApplication.app.Db().deleteAll(UserInfo_2.class);
		MyApplication.app.Db().deleteAll(NewUserloginInfo.class);
		context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).edit().putBoolean(IS_LOGIN, false).commit();
	}

	public static boolean isLogin(Context context) {
		// Both must hold: a true flag with a null MyApplication user still gives false.
		return context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE).getBoolean(IS_LOGIN, false)
				&& MyApplication.app.getUserInfo() != null;
	}

	/** 未登录时为 null */
	public static UserInfo_2 getUserInfo(Context context) {
		List<UserInfo_2> users = MyApplication.app.Db().findAll(UserInfo_2.class);
		// Takes the first row, since saveUserInfo leaves at most one; an empty table or a false
		// isLogin gives null.
		return isLogin(context) && !users.isEmpty() ? users.get(0) : null;
	}

	/** 已填写收货人及电话 */
	public static boolean isHaveAddrInfo(Context context) {
		UserInfo_2 user = getUserInfo(context);
		// Receiver name and phone must both be non-empty; a null user gives false.
		return user != null && !TextUtils.isEmpty(user.getAddrname()) && !TextUtils.isEmpty(user.getAddrmobile());
	}

	public static int getScreenWidth() {
		// Uses the system resources, so no Context is needed; the value is in pixels of the
		// default display.
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// Flag 0 asks for basic info only; an absent package throws NameNotFoundException,
			// which becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void showKeyBoard(Context context, EditText editText) {
		// Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT lets the
		// system decline to show it.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyBoard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the decor view's token, so it works whichever view holds focus.
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
	}
}
