/*
 * Shows one row per vote option with its title, its percentage and a bar whose width grows with
 * the percentage. Views are reused through a holder stored in the row's tag. The index field
 * starts at -1, is exposed by getter and setter, and is never read by getView.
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
import cn.ixtato.icctv.entity.VoteOption;
import cn.ixtato.icctv.util.DensityUtil;

import java.util.List;

public class VoteResultAdapter extends BaseAdapter {
	private Context context;
	private List<VoteOption> options;
	private int index = -1;

	public VoteResultAdapter(Context context, List<VoteOption> options) {
		super();
		this.context = context;
		this.options = options;
	}

	public int getIndex() {
		return index;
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_voteresult, null);
			holder = new ViewHolder();
			holder.resultcount = (TextView) convertView
					.findViewById(R.id.resultpercent);
			holder.resulttitle = (TextView) convertView
					.findViewById(R.id.resulttitle);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.resultline);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VoteOption option = options.get(position);
		holder.resulttitle.setText(option.getSubject());
		holder.resultcount.setText(option.getVote_ratio() + "%");
		// The bar is 3/500 of the display width per percent, up to 60% of the display at 100%; a
		// 1080 px display at 50% gives 3*1080*50/500 = 324 px. Multiplying before dividing keeps
		// small ratios from rounding to zero early.
		int width = 3 * DensityUtil.getDisplayWidth(context)
				* option.getVote_ratio() / 500;
		// The bar's existing layout params are changed and set again, so it keeps its height and
		// only the width changes.
		ViewGroup.LayoutParams param = holder.imageView.getLayoutParams();
		param.width = width;
		holder.imageView.setBackgroundResource(R.drawable.seekbar_style_a);
		holder.imageView.setLayoutParams(param);
		return convertView;
	}

	private class ViewHolder {
		private TextView resulttitle;
		private TextView resultcount;
		private ImageView imageView;
	}
}
