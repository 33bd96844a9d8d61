/*
 * Shows short or long toasts and a one-button notice dialog; the text toasts ignore a null string.
 */
package cn.ixtato.icctv.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * 消息提示辅助类
 */
public class T {

    /**
     * 网络不稳定，请稍后再试
     */
    final public static String ErrStr = "网络不稳定，请稍后再试！";

    /**
     * 网络连接超时
     */
    final public static String TimeOutStr = "网络连接超时";
	
    public static void show(Context context, String text) {
        if (text != null) {
		      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Always uses the long duration; the boolean only selects this overload.
     */
    public static void show(Context context, String text, boolean longTime) {
	    	if (text != null) {
			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
		}
	}

    public static void show(Context context, int id) {
		// Resolves the string resource first, so an unknown id throws before any toast.
		String text = context.getResources().getString(id);
		if(text != null){
			Toast.makeText(context, context.getString(id), Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * The button has no listener, so tapping it only dismisses the dialog.
     */
    public static void dialog(Context context, String text) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(text)
                .setPositiveButton("我知道了", null).show();
    }
	
}
