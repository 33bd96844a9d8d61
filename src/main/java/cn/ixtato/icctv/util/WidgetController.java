/*
 * Moves a view sideways by setting its left margin.
 */
package cn.ixtato.icctv.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 控件位置。
 */
public class WidgetController {

	/** 把控件放到父布局中横坐标 x 处 */
	public static void setLayoutX(View view, int x) {
		// Throws ClassCastException unless the parent uses margin layout params.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = x;
		view.setLayoutParams(params);
	}
}
