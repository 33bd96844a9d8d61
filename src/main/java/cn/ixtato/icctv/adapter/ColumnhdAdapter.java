/*
 * An ArrayAdapter of Columnhd rows. Each row shows the picture, the subject, and a start-end time
 * range. A status overlay is hidden for running items and shows an ended or not-started picture
 * otherwise.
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
import cn.ixtato.icctv.entity.Columnhd;
import cn.ixtato.icctv.util.ImgLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 栏目互动列表：图片、标题、起止时间，已结束与未开始的标记
 */
public class ColumnhdAdapter extends ArrayAdapter<Columnhd> {
	/**
	 * Shows month, day, hours and minutes with no year; the same pattern formats both ends of the
	 * range.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM.dd HH:mm");

	public ColumnhdAdapter(Context context) {
		super(context, 0);
	}

	public void addList(List<Columnhd> hds) {
		addAll(hds);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_interactive, parent, false);
		}
		// Start and end times are held in seconds and multiplied by 1000 because Date takes
		// milliseconds; the long fields keep the product from overflowing.
		Columnhd hd = getItem(position);
		ImgLoader.dislpayImg(hd.getImgurl(), (ImageView) convertView.findViewById(R.id.interactiveimage));
		// The prize marker is always hidden in this list.
		convertView.findViewById(R.id.interactivePrize).setVisibility(View.GONE);
		ImageView over = (ImageView) convertView.findViewById(R.id.interactiveimageover);
		// Status 0 hides the overlay. Status 1 shows hd_over, and any other value, such as -1,
		// shows hd_start.
		if (hd.getStatus() == 0) {
			over.setVisibility(View.GONE);
		} else {
			over.setVisibility(View.VISIBLE);
			over.setImageResource(hd.getStatus() == 1 ? R.drawable.hd_over : R.drawable.hd_start);
		}
		((TextView) convertView.findViewById(R.id.content)).setText(hd.getSubject());
		((TextView) convertView.findViewById(R.id.time)).setText(format.format(new Date(hd.getStarttime() * 1000))
				+ "-" + format.format(new Date(hd.getEndtime() * 1000)));
		return convertView;
	}
}
