/*
 * Shows a list of NewHost in grid cells, loading each host's picture through ImgLoader and setting
 * the host's name below it.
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
import cn.ixtato.icctv.entity.NewHost;
import cn.ixtato.icctv.util.ImgLoader;

import java.util.List;

/**
 * Cells of the host grid (new_host_item): the host's picture and name.
 */
public class HostAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewHost> hosts;

	public HostAdapter(Context context, List<NewHost> hosts) {
		this.mContext = context;
		this.hosts = hosts;
	}

	@Override
	public int getCount() {
		return hosts.size();
	}

	@Override
	public Object getItem(int position) {
		return hosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent but without attaching lets the cell layout's own size
			// settings apply inside the grid.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.new_host_item, parent, false);
		}
		NewHost host = hosts.get(position);
		// Recycled cells receive the new host's picture here, so no earlier image is left behind.
		ImgLoader.dislpayImg(host.getImgurl(), (ImageView) convertView.findViewById(R.id.newhost_head));
		((TextView) convertView.findViewById(R.id.host_name)).setText(host.getName());
		return convertView;
	}
}
