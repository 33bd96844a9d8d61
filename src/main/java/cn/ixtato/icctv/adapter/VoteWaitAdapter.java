/*
 * Feeds a list view whose rows each show two vote options side by side, so row r holds entries 2r
 * and 2r+1 of the options list. getView binds each half of a recycled row and hides the second
 * half when the list has an odd length. Tapping a half's image sends a tracking event and then
 * opens a detail page through the hosting activity. Tapping its share label shows a waiting toast
 * when the status given to setStatus is -1, and otherwise opens a share popup centred on the view
 * given at construction. The context must be a NewVoteActivity, because both listeners cast it to
 * one.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.NewVoteOption;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.TrackEventInfo;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.view.PlayerImage;
import cn.ixtato.icctv.view.ShareBlank;
import cn.ixtato.icctv.view.activity.NewVoteActivity;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

public class VoteWaitAdapter extends BaseAdapter {

	/**
	 * Image options shared by every row: one default drawable for loading, empty and failed URLs,
	 * caching in memory and on disk, and a 0 ms fade, so images appear at once.
	 */
	private DisplayImageOptions disoption;
	private Context context;
	private List<NewVoteOption> players;
	private PopupWindow ppw;
	private ShareBlank shareView;
	/**
	 * Anchor for the share popup, which showAtLocation centres over this view's window.
	 */
	private View view;
	/**
	 * Checked on each share tap: -1 blocks sharing, and any other value, including the default 0,
	 * lets the popup open.
	 */
	private int status;
	public VoteWaitAdapter(Context context, List<NewVoteOption> players,
			View view) {
		super();
		this.context = context;
		this.players = players;
		this.view = view;
		disoption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.defaultplayer)
		.showImageForEmptyUri(R.drawable.defaultplayer)
		.showImageOnFail(R.drawable.defaultplayer).cacheInMemory(true)
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(0)).build();
	}

	@Override
	public int getCount() {
		// two players per row
		int num = players.size();
		// Rounds up to whole rows: 5 options give 5/2 + 1 = 3 rows, and 4 options give 2 rows.
		return	num % 2 == 0 ? num / 2
				: players.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_vote_wait, null);
			// The row layout's first two children are the two halves, and each must contain all
			// five view ids looked up below.
			for (int i = 0; i < 2; i++) {
				View itemView = ((ViewGroup) convertView).getChildAt(i);
				holder.name[i] = (TextView) itemView
						.findViewById(R.id.player_name);
				holder.numVote[i] = (TextView) itemView
						.findViewById(R.id.player_vote);
				holder.info[i] = (TextView) itemView
						.findViewById(R.id.player_info);
				holder.img[i] = (PlayerImage) itemView.findViewById(R.id.out_img);
				holder.numRatio[i] = (TextView) itemView.findViewById(R.id.player_ratio);
				 // The brief may wrap and always takes exactly two lines.
				 holder.info[i].setSingleLine(false);
				 holder.info[i].setLines(2);
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		for (int i = 0; i < 2; i++) {
			// On an odd count the last row's second half falls past the list end: with 5 options,
			// row 2 shows index 4 and hides index 5. INVISIBLE rather than GONE keeps the
			// remaining half in its place.
			if (position * 2 + i < players.size()) {
				((ViewGroup) convertView).getChildAt(i).setVisibility(
						View.VISIBLE);
				final int index = position * 2 + i;
				NewVoteOption player = players.get(index);
				holder.info[i].setVisibility(View.VISIBLE);
				holder.numVote[i].setText("爱心分享");
				holder.name[i].setText(player.getSubject());
				ImgLoader
						.dislpayImg(player.getImgUrl(), holder.img[i], disoption, null);
				holder.info[i].setText(player.getBrief());
				holder.numRatio[i].setText("爱心数："+player.getVoteNum());
					
				// New listeners are attached on every bind, so a recycled row never keeps the
				// option it showed before.
				holder.numVote[i]
						.setOnClickListener(new ShareClickListener(player));
				holder.img[i].setOnClickListener(new DetailClickListener(player));
			} else {
				((ViewGroup) convertView).getChildAt(i).setVisibility(
						View.INVISIBLE);
			}
		}
		return convertView;
	}
	class DetailClickListener implements View.OnClickListener {
		NewVoteOption p;

		DetailClickListener(NewVoteOption p) {
			this.p = p;
		}

		@Override
		public void onClick(View v) {
			MobileAppTracker.trackEvent(
					p.getSubject(),
					"浏览嘉宾详情",
					"互动_投票", 0, context);
			((NewVoteActivity)context).turntoURLwithShareActivity(p.getDetailUrl(), 1,p);
		}
	}
	
	
	private void showShareDialog(NewVoteOption option) {
		// A new share view and popup are built on each call, and the popup is also stored as the
		// view's tag.
		shareView = new ShareBlank(context);
		ppw = new PopupWindow(shareView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		shareView.setTag(ppw);
		// Drops the app marker parameter from the detail URL; the share text is the brief followed
		// by that URL.
		String url=option.getDetailUrl().replace("&isfromapp=1", "");
		shareView.setShareInfo(new ShareInfo(1, option.getBrief(), option.getBrief() + url,
				null, url, "互动_投票"));
		shareView.setTrackInfo(new TrackEventInfo(option.getSubject(), "互动_投票", ""));
		// Focus, outside touches and a non-null background together let a touch outside the popup
		// close it.
		ppw.setFocusable(true);
		ppw.setOutsideTouchable(true);
		ppw.setAnimationStyle(R.style.umeng_socialize_dialog_anim_fade);
		ppw.setBackgroundDrawable(new BitmapDrawable());
		ppw.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	
	class ShareClickListener implements View.OnClickListener {
		NewVoteOption p;

		ShareClickListener(NewVoteOption p) {
			this.p = p;
		}

		@Override
		public void onClick(View v) {
			 
			if(status==-1){
				((NewVoteActivity)context).toast("活动还没开始，请您耐心等待");
			}else{
			showShareDialog(p);
			}
		}
	}

	/**
	 * Holds the five views of each half at indexes 0 and 1, so getView searches the layout only
	 * when it inflates a new row.
	 */
	class ViewHolder {
		TextView name[] = new TextView[2];
		TextView numVote[] = new TextView[2];
		TextView numRatio[] = new TextView[2];
		PlayerImage img[] = new PlayerImage[2];
		TextView info[] = new TextView[2];

	}
	public void setStatus(int status) {
		this.status = status;
	}

}
