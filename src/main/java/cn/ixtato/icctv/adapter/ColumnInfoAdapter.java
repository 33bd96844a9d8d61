/*
 * An ArrayAdapter of ColumnInfo rows that shows each row's title and brief; addList appends a new
 * page after the rows already held.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ColumnInfo;

import java.util.List;

/**
 * 栏目资讯列表：标题与摘要
 */
public class ColumnInfoAdapter extends ArrayAdapter<ColumnInfo> {

	public ColumnInfoAdapter(Context context) {
		// Resource 0 is never inflated, because getView below builds its own rows.
		super(context, 0);
	}

	public void addList(List<ColumnInfo> infos) {
		// ArrayAdapter.addAll notifies by default, so appended rows appear without an extra call.
		addAll(infos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.weiboitem, parent, false);
		}
		ColumnInfo info = getItem(position);
		((TextView) convertView.findViewById(R.id.zixun_title)).setText(info.getArticle_title());
		((TextView) convertView.findViewById(R.id.zixun_content)).setText(info.getArticle_brief());
		return convertView;
	}
}
