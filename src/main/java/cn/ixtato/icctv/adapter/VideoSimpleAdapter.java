/*
 * Lists videos as plain single-line TextViews built in code, coloring the entry whose vid matches
 * the current id blue_light and every other entry ivory.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.player.entity.VideoInfo;

import java.util.ArrayList;

public class VideoSimpleAdapter extends BaseAdapter {
	private ArrayList<VideoInfo> data;
	private Context c;
	private String curId = "";

	public VideoSimpleAdapter(Context context, ArrayList<VideoInfo> etys) {
		this.c = context;
		this.data = etys;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are plain TextViews, so a recycled convertView is reused directly and all its
		// styling is set again on each bind.
		if (convertView == null) {
			convertView = new TextView(c);
		}
		
		VideoInfo info = data.get(position);
		((TextView)convertView).setText(info.getTitle());
		// A null current id matches nothing, so every row gets the ivory color.
		if (curId != null && curId.equals(info.getVid())) {
			((TextView)convertView).setTextColor(c.getResources().getColor(R.color.blue_light));
		}else{
			((TextView)convertView).setTextColor(c.getResources().getColor(R.color.ivory));
		}
		((TextView)convertView).setTextSize(20);
		((TextView)convertView).setSingleLine(true);
		((TextView)convertView).setPadding(10, 10, 10, 10);
		
		((TextView)convertView).setEllipsize(TextUtils.TruncateAt.END);
		
		return convertView;
	}
	
	/**
	 * Only stores the id; rows are recolored when the list view next binds them, so callers notify
	 * the adapter after changing it.
	 */
	public void setCurrentVideoId(String id) {
		this.curId = id;
	}

}
