/*
 * Lists NewVoteOption rows, each with a selection image and a subject. Whether a row looks chosen
 * comes only from that option's own mstatus. The caller flips mstatus and refreshes the list.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.NewVoteOption;

import java.util.List;

/**
 * 新投票的文字选项列表。选中与否取自选项的 mstatus，isSelect 是可选的个数，mcount 是已选的个数。
 */
public class NewVotelistAdapter extends BaseAdapter {
	private Context context;
	private List<NewVoteOption> options;
	/**
	 * isSelect is held through its setter, and mcount through its getter and setter, for the
	 * caller; getView reads neither.
	 */
	private int isSelect;
	private int mcount;

	public NewVotelistAdapter(Context context, List<NewVoteOption> options) {
		this.context = context;
		this.options = options;
	}

	public void setIsSelect(int isSelect) {
		this.isSelect = isSelect;
	}

	public int getMcount() {
		return mcount;
	}

	public void setMcount(int mcount) {
		this.mcount = mcount;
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
		// The selected state comes from the option itself, so it stays right when rows are
		// recycled or scrolled back into view.
		NewVoteOption option = options.get(position);
		((ImageView) convertView.findViewById(R.id.optionImageView)).setSelected(option.isMstatus());
		((TextView) convertView.findViewById(R.id.optionText)).setText(option.getSubject());
		return convertView;
	}
}
