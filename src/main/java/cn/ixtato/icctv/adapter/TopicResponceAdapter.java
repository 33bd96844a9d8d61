/*
 * Lists a topic's comments, showing the user name, a formatted time and the comment text for each
 * one, in list order.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.TopicResponceEty;
import cn.ixtato.icctv.util.DateUtil;

import java.util.ArrayList;

/**
 * 话题的评论列表。
 */
public class TopicResponceAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The field is protected so that TalkAdapter can add rows to this same list and clear it.
	 */
	protected ArrayList<TopicResponceEty> data;

	public TopicResponceAdapter(Context context, ArrayList<TopicResponceEty> data) {
		this.context = context;
		this.data = data;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_responce, null);
		}
		// addtime is multiplied by 1000 before DateUtil.timeFormat, so it is treated as seconds.
		TopicResponceEty ety = data.get(position);
		((TextView) convertView.findViewById(R.id.responce_user)).setText(ety.getUsername());
		((TextView) convertView.findViewById(R.id.responce_time)).setText(DateUtil.timeFormat(ety.getAddtime() * 1000));
		((TextView) convertView.findViewById(R.id.responce_content)).setText(ety.getComment());
		return convertView;
	}
}
