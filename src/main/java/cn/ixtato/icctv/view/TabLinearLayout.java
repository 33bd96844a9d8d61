/*
 * A horizontal strip of TextView tabs of equal width. changeText rebuilds them, refresh paints one
 * as selected, and a click selects the clicked tab before telling the listener.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 一排文字标签，每个标签的tag是它的序号（Integer），选中的标签高亮。
 */
public class TabLinearLayout extends LinearLayout implements View.OnClickListener {

	public interface OnTabClickListener {
		void onTabClick(View tab);
	}

	private OnTabClickListener listener;

	public TabLinearLayout(Context context) {
		super(context);
	}

	public TabLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	/** 按给定文字重建标签 */
	public void changeText(String[] texts) {
		// After a rebuild no tab is highlighted until refresh is called.
		removeAllViews();
		for (int i = 0; i < texts.length; i++) {
			TextView tab = new TextView(getContext());
			tab.setText(texts[i]);
			// The index is the tag that onClick reads back to select this tab.
			tab.setTag(i);
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(0, 20, 0, 20);
			tab.setOnClickListener(this);
			// Width 0 with weight 1 shares the row equally among the tabs.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	/** 高亮第index个标签 */
	public void refresh(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// Every child must be a TextView, as changeText makes them.
			TextView tab = (TextView) getChildAt(i);
			// An index outside 0..count-1 clears every highlight.
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? 0xff1e88e5 : 0xff666666);
			tab.setBackgroundColor(i == index ? 0xffe3f2fd : 0xffffffff);
		}
	}

	@Override
	public void onClick(View tab) {
		refresh((Integer) tab.getTag());
		if (listener != null) {
			listener.onTabClick(tab);
		}
	}
}
