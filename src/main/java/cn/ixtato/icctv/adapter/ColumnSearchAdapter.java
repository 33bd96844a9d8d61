/*
 * Binds a list of ColumnEntity records to rows in which a one-character name is drawn as an index
 * header and any longer name as a column entry with summary and small image. The same length test
 * runs in isEnabled and getView, so header rows are drawn differently and also kept from being
 * clicked or selected; the two checks must stay in step. The list passed in is held by reference,
 * so the caller owns it.
 */
package cn.ixtato.icctv.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ColumnEntity;
import cn.ixtato.icctv.util.ImgLoader;

import java.util.List;

public class ColumnSearchAdapter extends BaseAdapter {
	private Context context;
	private List<ColumnEntity> list;

	public ColumnSearchAdapter(Context mcontext, List<ColumnEntity> data) {
		this.context = mcontext;
		this.list = data;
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

	/**
	 * Returns false for one-character names such as "A", so the list treats header rows as
	 * separators; an empty name has length 0 and counts as a normal row.
	 */
	@Override
	public boolean isEnabled(int position) {
		String item = list.get(position).getName();
		if (item.length() == 1)
			return false;
        else
        	return super.isEnabled(position);
		
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		String item = null;
		ColumnEntity column = this.list.get(position);
		item = column.getName();
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.fragment_column_item, null);
			viewHolder = new ViewHolder();

			viewHolder.itemTv = ((TextView) convertView.findViewById(R.id.itemTv));
			viewHolder.itemInfo = ((TextView) convertView.findViewById(R.id.itemInfo));
			viewHolder.col_img = ((ImageView) convertView.findViewById(R.id.columnimage));
			viewHolder.col_favor = ((ImageView) convertView.findViewById(R.id.favor));
			viewHolder.indexTv = ((TextView) convertView.findViewById(R.id.indexTv));
			viewHolder.itemcolumn = ((LinearLayout) convertView.findViewById(R.id.itemcolumn));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the visibility of both the header and the entry views, because a
		// recycled row may last have shown the other kind.
		if (item.length() == 1) {// single-character names are index headers
			viewHolder.itemcolumn.setVisibility(View.GONE);
			viewHolder.indexTv.setVisibility(View.VISIBLE);
			viewHolder.indexTv.setText(item);
		} else {
			viewHolder.indexTv.setVisibility(View.GONE);
			viewHolder.itemcolumn.setVisibility(View.VISIBLE);
			viewHolder.itemTv.setText(item);
			// Concatenating with an empty string shows a null summary as the text null.
			viewHolder.itemInfo.setText(("" + column.getSummary()));
			ImgLoader.dislpayImg(this.list.get(position).getImage_small(), viewHolder.col_img);
		}

		viewHolder.col_favor.setVisibility(View.GONE);
		return convertView;

	}

	private class ViewHolder {
		private TextView itemTv, itemInfo, indexTv;
		private ImageView col_img, col_favor;
		private LinearLayout itemcolumn;
	}
}
