/*
 * Backs a list of microblog posts kept in an internal linked list that callers grow with addlist
 * or setlast and empty with cleanlist. Each row shows the poster's rounded avatar, name, source
 * and text, an optional picture, and the post's age measured against a reference time in seconds.
 * That reference is taken when the adapter is created and again on each cleanlist, not on every
 * bind, so the ages shown stay fixed until the list is cleared.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.WeiboContent;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ImgLoader;

import java.util.LinkedList;
import java.util.List;

public class WeiboAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Reference time in Unix seconds; post times passed to gettime must be in the same unit.
	 */
	private long ts = System.currentTimeMillis() / 1000;
	/**
	 * Screen width divided by 3.6 and truncated; half of it is passed to the rounded avatar
	 * loader.
	 */
	final int width = (int) (BaseData.getScreenWidth() / 3.6);
	
	

	public WeiboAdapter(Context context) {
		mContext = context;
	}

	private LinkedList<WeiboContent> contents = new LinkedList<WeiboContent>();

	/**
	 * Appends in order without notifying the list view, so the caller must trigger the refresh.
	 */
	public void addlist(List<WeiboContent> weibo) {
		contents.addAll(weibo);
	}

	public void setlast(WeiboContent weiboContent) {
		contents.addLast(weiboContent);
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	public void cleanlist() {
		// Also resets the reference time, so ages in the next batch are measured from this moment.
		contents.clear();
		ts = System.currentTimeMillis() / 1000;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.weiboitem, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.head = (ImageView) convertView.findViewById(R.id.weibohead);
			viewHolder.name = (TextView) convertView.findViewById(R.id.weiboname);
			viewHolder.time1 = (TextView) convertView.findViewById(R.id.t1);
			viewHolder.source = (TextView) convertView.findViewById(R.id.source);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.weibocontant);
			viewHolder.pic = (ImageView) convertView.findViewById(R.id.weibopic);
			convertView.setTag(viewHolder);
		}
		System.out.println("===" + ts);
		// The holder is read back from the tag on both paths, which works because a freshly
		// inflated view has just had its holder stored.
		viewHolder = (ViewHolder) convertView.getTag();
		ImgLoader.dislpayRoundCornorImg(contents.get(position)
				.getPortrait(), viewHolder.head, width / 2, null);
		viewHolder.time1.setText(gettime(contents.get(position)
				.getTime()));
		viewHolder.name.setText(contents.get(position).getNick());
		viewHolder.source.setText(contents.get(position)
				.getSource());
		viewHolder.content.setText(contents.get(position)
				.getContent());
		// A null or empty picture URL shrinks the image to 0x0 and cancels any load still pending
		// from the post this recycled view showed before. Otherwise the size returns to wrap
		// content before the load starts.
		if (contents.get(position).getPic() == null
				|| contents.get(position).getPic().isEmpty()) {
			RelativeLayout.LayoutParams piclp = (RelativeLayout.LayoutParams) viewHolder.pic
					.getLayoutParams();
			piclp.width = 0;
			piclp.height = 0;
			viewHolder.pic.setLayoutParams(piclp);
			ImgLoader.cancelLoadTask(viewHolder.pic);
		} else {
			RelativeLayout.LayoutParams piclp = (RelativeLayout.LayoutParams) viewHolder.pic
					.getLayoutParams();
			piclp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			piclp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			viewHolder.pic.setLayoutParams(piclp);
			ImgLoader.dislpayImg(contents.get(position).getPic(),viewHolder.pic);
		}
		return convertView;
	}

	/**
	 * Picks the unit by the size of the gap, using integer division and a 30-day month: a gap of
	 * 7,500 s is at least 3,600 and below 86,400, so it gives 7500/3600 = 2 hours. A post newer
	 * than the reference time falls into the first branch and shows negative seconds.
	 */
	private String gettime(long intTime) {
		String stringtime = "";
		if (ts - intTime < 60) {
			stringtime = (int) (ts - intTime) + "秒";
		} else if (ts - intTime >= 60 && ts - intTime < 60 * 60) {
			stringtime = (int) ((ts - intTime) / 60) + "分钟";
		} else if (ts - intTime >= 60 * 60 && ts - intTime < 24 * 60 * 60) {
			stringtime = (int) ((ts - intTime) / (60 * 60)) + "小时";
		} else if (ts - intTime >= 24 * 60 * 60
				&& ts - intTime < 30 * 24 * 60 * 60) {
			stringtime = (int) ((ts - intTime) / (24 * 60 * 60)) + "天";
		} else if (ts - intTime >= 30 * 24 * 60 * 60) {
			stringtime = (int) ((ts - intTime) / (30 * 24 * 60 * 60)) + "个月";
		}
		return stringtime;
	}

	public static class ViewHolder {
		public ImageView head;
		public TextView name;
		public TextView time1;
		public TextView source;
		public TextView content;
		public ImageView pic;
	}

}
