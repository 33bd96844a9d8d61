/*
 * Lists the user's prizes in the platform's one-line text row. setlist swaps in a whole new list
 * and refreshes the view at once.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.entity.Prize;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's prizes, one row each with the activity's subject.
 */
public class PrizeAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starting with an empty list gives a count of 0 until setlist is called.
	 */
	private List<Prize> list = new ArrayList<Prize>();

	public PrizeAdapter(Context context) {
		this.context = context;
	}

	public void setlist(List<Prize> list) {
		// The given list is kept by reference, so later changes the caller makes to it show on the
		// next refresh.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is the TextView itself, which is why the recycled
			// view is cast straight to TextView below.
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getSubject());
		return convertView;
	}
}
