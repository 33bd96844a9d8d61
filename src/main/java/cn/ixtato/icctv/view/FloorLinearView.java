/*
 * Stacks FloorView children vertically for the group's floors, starting at index size()-2 and
 * counting down to parentNum. If parentNum is greater than size()-2, no views are added.
 */
package cn.ixtato.icctv.view;

import android.content.Context;
import android.widget.LinearLayout;

import cn.ixtato.icctv.entity.FloorEntity;

import java.util.ArrayList;

/**
 * 定义楼层的盖楼view
 * 
 */
public class FloorLinearView extends LinearLayout {
	ArrayList<FloorEntity> entitys;
	FloorBaseView.OnFloorChosenListener listener;

	public FloorLinearView(Context context, FloorContent rootView,
			int parentNum, FloorBaseView.OnFloorChosenListener listener) {
		super(context);
		this.listener = listener;
		init(context, rootView, parentNum);
	}

	private void init(Context context, FloorContent rootView, int parentNum) {
		removeAllViews();
		setOrientation(VERTICAL);
		// For example, size 5 with parentNum 1 adds indexes 3, 2 and 1. Every view except the last
		// gets a -2 px top margin so adjacent borders overlap.
		for (int i = rootView.getFloorGroup().size() - 2; i >= parentNum; i--) {
			FloorView fv = new FloorView(context, rootView, i, listener);
			if (i > parentNum) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, -2, 0, 0);
				addView(fv, lp);
			} else {
				addView(fv);
			}
		}
	}
}
