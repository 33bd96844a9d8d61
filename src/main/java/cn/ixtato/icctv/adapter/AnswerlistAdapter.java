/*
 * Lists one question's options for single choice. The image of the row at index is shown as
 * selected. setIndex does not notify the list, so the caller must refresh after changing it.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Answers;

import java.util.List;

/**
 * 一道题的选项，单选。
 */
public class AnswerlistAdapter extends BaseAdapter {
	private Context context;
	private List<Answers.Options> options;
	// 选中的项，-1 未选
	private int index = -1;

	public AnswerlistAdapter(Context context, List<Answers.Options> options) {
		this.context = context;
		this.options = options;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_option, null);
		}
		// Comparing against index allows at most one selected row; while index is -1, no position
		// matches and nothing looks chosen.
		convertView.findViewById(R.id.optionImageView).setSelected(position == index);
		((TextView) convertView.findViewById(R.id.optionText)).setText(options.get(position).getContent());
		return convertView;
	}
}
