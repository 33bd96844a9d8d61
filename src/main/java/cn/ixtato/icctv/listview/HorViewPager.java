package cn.ixtato.icctv.listview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for a picture carousel inside a list.
 */
public class HorViewPager extends ViewPager {

	/**
	 * Only the XML constructor exists, so this pager can only be inflated from a layout.
	 */
	public HorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
