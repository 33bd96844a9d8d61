/*
 * Holds a growing list of host articles and shows each as a title and brief in a weiboitem row;
 * tapping a row opens its detail URL and records a tracking event labelled with the host name.
 * addlist and setlast append, cleanlist empties, and none of them notify the list view, so callers
 * call notifyDataSetChanged afterwards. setHostName should be called before rows are tapped,
 * because the name is read at click time.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.InfoBaseEntity;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;

import java.util.LinkedList;
import java.util.List;

public class HostInfoAdapter extends BaseAdapter {

	private Context mContext;
	private LinkedList<InfoBaseEntity> contents = new LinkedList<InfoBaseEntity>();
	private String hostName;

	public HostInfoAdapter(Context context) {
		this.mContext = context;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void addlist(List<InfoBaseEntity> info) {
		contents.addAll(info);
	}

	public void setlast(InfoBaseEntity infoContent) {
		contents.addLast(infoContent);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	public void cleanlist() {
		contents.clear();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false keeps the layout's own root
			// parameters without adding the row to the list itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.weiboitem, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.zixun_title);
			holder.content = (TextView) convertView.findViewById(R.id.zixun_content);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.title.setText(contents.get(position).getItemTitle());
		holder.content.setText(contents.get(position).getItemBrief());

		// A new listener is set on every bind, so a recycled row always opens the item at its
		// current position rather than the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InfoBaseEntity info = contents.get(position);
				String path = info.getDetailUrl();
				LogicUtil.goToLastPage(mContext, 41, info.getItemTitle(), path);
				EventTracker.track(mContext, info.getItemTitle(), hostName+"文章", "主持人");
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		public TextView title;
		public TextView content;
	}

}
