/*
 * An ArrayAdapter of VideoItem rows, each showing its image through ImgLoader and its title.
 * addList appends pages, and getList hands out the rows loaded so far.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.VideoItem;
import cn.ixtato.icctv.util.ImgLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目视频列表：截图与标题
 */
public class ColumnVideoAdapter extends ArrayAdapter<VideoItem> {

	public ColumnVideoAdapter(Context context) {
		super(context, 0);
	}

	public void addList(List<VideoItem> items) {
		addAll(items);
	}

	/** 已载入的全部视频 */
	public List<VideoItem> getList() {
		// A fresh list is built in display order, so changing what is returned does not touch the
		// adapter's own rows.
		List<VideoItem> items = new ArrayList<VideoItem>();
		for (int i = 0; i < getCount(); i++) {
			items.add(getItem(i));
		}
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_info_main, parent, false);
		}
		VideoItem item = getItem(position);
		// Loading goes through the shared image loader that MyApplication configures at startup.
		ImgLoader.dislpayImg(item.getImg(), (ImageView) convertView.findViewById(R.id.img));
		((TextView) convertView.findViewById(R.id.title)).setText(item.getT());
		return convertView;
	}
}
