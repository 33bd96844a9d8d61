/*
 * Shows interaction items as cards with an image, subject, content, type tag, start-end time and
 * status and prize badges, and routes taps by type. Type scratch opens WebviewShakeActivity, chat
 * opens WatchChatActivity, and every other type opens a detail page through LogicUtil with a share
 * label; after any of these, count records a tracking event by type. The list starts empty, grows
 * through addlist and empties through clear, and the caller notifies the view after either.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.InteractiveTitle;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.view.activity.WatchChatActivity;
import cn.ixtato.icctv.view.activity.WebviewActivity;
import cn.ixtato.icctv.view.activity.WebviewShakeActivity;
import cn.ixtato.icctv.view.fragment.GuideFragment;
import cn.ixtato.icctv.view.fragment.InteractiveFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InteractivelistAdapter extends BaseAdapter {
	private Context context;
	private List<InteractiveTitle> interactives;

	public InteractivelistAdapter(Context context) {
		this.context = context;
		interactives = new ArrayList<InteractiveTitle>();
	}

	@Override
	public int getCount() {
		return interactives.size();
	}

	@Override
	public Object getItem(int position) {
		return interactives.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addlist(List<InteractiveTitle> minteractives) {
		interactives.addAll(minteractives);
	}

	public void clear() {
		interactives.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_interactive, null);
			viewHolder = new ViewHolder();
			viewHolder.mImage = (ImageView) convertView.findViewById(R.id.interactiveimage);
			// Sizes the image to half the screen width with a 10:7 ratio; on a 1080-pixel screen
			// that is 540 wide and 540*7/10 = 378 tall. This runs only when a row is first
			// inflated, so recycled rows keep that size.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(BaseData.getScreenWidth() / 2, BaseData.getScreenWidth() / 2 * 7 / 10);
			viewHolder.mImage.setLayoutParams(lp);
			viewHolder.mImagePrize = (ImageView) convertView.findViewById(R.id.interactivePrize);
			viewHolder.mImageover = (ImageView) convertView.findViewById(R.id.interactiveimageover);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.content);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.program);
			viewHolder.tagView = (ImageView) convertView.findViewById(R.id.tag);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final InteractiveTitle interactive = interactives.get(position);
		if (interactive != null) {
			ImgLoader.dislpayImg(interactive.getImgurl(), viewHolder.mImage);
			viewHolder.titleView.setText(interactive.getSubject());
			viewHolder.contentView.setText(interactive.getContent());
			viewHolder.tagView.setImageResource(InteractiveFragment.getHdTagIcon(interactive.getType()));
			// Start and end times are seconds, multiplied by 1000L in long arithmetic to get the
			// milliseconds Date needs; for example 1,000 seconds becomes 1,000,000 ms.
			viewHolder.timeView.setText(formatTime(interactive.getStarttime()*1000L) + "-" + formatTime(interactive.getEndtime()*1000L));
			// Status 1 shows the hd_over badge, -1 the hd_start badge, and any other value hides
			// it, so a recycled row never keeps an earlier badge.
			if (interactive.getStatus() == 1) {
				viewHolder.mImageover.setVisibility(View.VISIBLE);
				viewHolder.mImageover.setImageResource(R.drawable.hd_over);
			} else if (interactive.getStatus() == -1) {
				viewHolder.mImageover.setVisibility(View.VISIBLE);
				viewHolder.mImageover.setImageResource(R.drawable.hd_start);
			} else {
				viewHolder.mImageover.setVisibility(View.GONE);
			}
			// Mark 1 shows the prize badge; every other value hides it.
			if (interactive.getMark() == 1) {
				viewHolder.mImagePrize.setVisibility(View.VISIBLE);
			} else {
				viewHolder.mImagePrize.setVisibility(View.GONE);
			}
		}

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//如果是摇一摇
				if ("scratch".equals(interactive.getType())) {
					WebviewShakeActivity.goToShakeActivity(context, interactive.getSubject(), interactive.getAppaddress(), interactive.getId()+"");
				} 
				//如果是边看边聊
				else if ("chat".equals(interactive.getType()))  {
					WatchChatActivity.goToWatchChatActivity(context, interactive.getId()+"");
				}
				//其他
				else {
					LogicUtil.goToLastPage(context, GuideFragment.SKIP_HD_DETAIL, interactive.getSubject(), interactive.getAppaddress(), WebviewActivity.SHARE_LABEL,
						"互动_" + InteractiveFragment.getHdType(interactive.getType()));
				}
				count(context,interactive);
			}

		});

		return convertView;
	}

	/**
	 * Maps each known type to its own category label and records it under the same interaction
	 * group; a type outside the seven listed records nothing. getType must not be null here, since
	 * equals is called on it.
	 */
	public static void count(Context context, InteractiveTitle interactive) {
		if (interactive.getType().equals("answer")) {
			EventTracker.track(context, interactive.getSubject(), "答题", "互动");
		} else if (interactive.getType().equals("prize")) {
			EventTracker.track(context, interactive.getSubject(), "抽奖", "互动");
		} else if (interactive.getType().equals("vote")) {
			EventTracker.track(context, interactive.getSubject(), "投票", "互动");
		}else if (interactive.getType().equals("topic")) {
			EventTracker.track(context, interactive.getSubject(), "话题", "互动");
		}else if (interactive.getType().equals("chat")) {
			EventTracker.track(context, interactive.getSubject(), "边看边聊", "互动");
		} else if (interactive.getType().equals("guess")) {
			EventTracker.track(context, interactive.getSubject(), "猜谜", "互动");
		} else if (interactive.getType().equals("scratch")) {
			EventTracker.track(context, interactive.getSubject(), "摇一摇", "互动");
		}
	}

	/**
	 * Formats epoch milliseconds as month.day hour:minute in the device's default time zone; a new
	 * SimpleDateFormat is made on each call, so no formatter instance is shared between calls.
	 */
	private String formatTime(long mills) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm");
		return sdf.format(new Date(mills));
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is inflated.
	 */
	private class ViewHolder {
		public TextView titleView;
		public TextView contentView;
		public TextView timeView;
		public ImageView mImage, mImageover, tagView;
		public ImageView mImagePrize;
	}

}
