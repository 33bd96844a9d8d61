/*
 * Shows vote options three to a list row, each cell with the option's name, support ratio or
 * count, image, status text and a vote button whose label comes from the passed array (index 0 for
 * not voted, index 1 for voted). Each bind looks up the option's locally saved record, and a
 * record dated today marks it as voted. A click on the vote button checks the status, the vote
 * limit and the network in that order. If all pass, it marks the option, adds its id to the shared
 * votes vector, increments num, reports to the hosting activity and saves the record. setStatus,
 * setCanselect and setNum supply the values the click check reads.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.NewVoteOption;
import cn.ixtato.icctv.util.DateUtil;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.view.PlayerImage;
import cn.ixtato.icctv.view.activity.NewVoteActivity;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;
import java.util.Vector;

import net.tsz.afinal.FinalDb;

public class VotePlayerAdapter extends BaseAdapter {
	private Context mcontext;
	private List<NewVoteOption> players;
	private FinalDb finalDb;
	private DisplayImageOptions option;
	private NewVoteActivity voteActivity;
	private int canselect;
	private int num;
	private Vector<Integer> votes = new Vector<Integer>();
	private String[] voteLabels;
	private int status;

	public VotePlayerAdapter(Context context, List<NewVoteOption> players,
			FinalDb finalDb, String vs[]) {
		super();
		this.mcontext = context;
		this.players = players;
		this.finalDb = finalDb;
		this.option = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaultplayer)
				.showImageForEmptyUri(R.drawable.defaultplayer)
				.showImageOnFail(R.drawable.defaultplayer).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(0)).build();
		// The context must be the vote activity, or this cast throws at construction; the toasts,
		// vote submission and the detail page all go through it.
		this.voteActivity = (NewVoteActivity) context;
		this.voteLabels = vs;
	}

	@Override
	public int getCount() {
		int size = players.size();
		// Rows are the ceiling of size / 3: 7 options give 2 remainder 1, so 3 rows; 6 give 2; an
		// empty list gives 0.
		return size % 3 == 0 ? size / 3 : players.size() / 3 + 1;
	}

	public Vector<Integer> getVotes() {
		return votes;
	}

	@Override
	public Object getItem(int position) {
		return players.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getCanselect() {
		return canselect;
	}

	public void setCanselect(int canselect) {
		this.canselect = canselect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.item_vote_player, null);

			// The inflated row's first three children are the three option cells, and each holder
			// array uses the same cell index.
			for (int i = 0; i < 3; i++) {
				ViewGroup viewGroup = (ViewGroup) convertView;
				View view = viewGroup.getChildAt(i);

				holder.name[i] = (TextView) view.findViewById(R.id.player_name);
				holder.numVote[i] = (TextView) view
						.findViewById(R.id.player_vote);
				holder.numRatio[i] = (TextView) view
						.findViewById(R.id.player_info);
				holder.views[i] = (PlayerImage) view.findViewById(R.id.out_img);

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.views[i]
						.getLayoutParams();
				// The image height is a quarter of the parent width minus 10, so a 410 px parent
				// gives 100 px; it is set only on inflation, so recycled rows keep it.
				lp.height = (parent.getWidth() - 10) / 4;
				holder.views[i].setLayoutParams(lp);

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		for (int i = 0; i < 3; i++) {
			// The option index is position * 3 + i. Cells past the end of the list are made
			// INVISIBLE rather than GONE, so the last row keeps its layout. Setting VISIBLE here
			// undoes the hiding on recycled rows.
			if (position * 3 + i < players.size()) {
				ViewGroup viewGroup = (ViewGroup) convertView;
				viewGroup.getChildAt(i).setVisibility(View.VISIBLE);

				int index = position * 3 + i;
				NewVoteOption p = players.get(index);
				TextView textView = holder.numVote[i];
				// The tag holds the absolute index, so the click listener can fetch the option
				// from players when it is clicked.
				textView.setTag(index);

				// A saved record dated today sets voted; an older date clears it, which allows one
				// vote per option per day. With no record, the in-memory flag is left as is.
				List<NewVoteOption> savedVotes = finalDb.findAllByWhere(
						NewVoteOption.class, "id=" + p.getId());
				String date = DateUtil.getRiQi();
				if (savedVotes != null && savedVotes.size() > 0) {
					NewVoteOption temp = savedVotes.get(0);
					if (temp != null) {
						if (!temp.getDate().equals(date)) {
							p.setIsVote(0);
						} else {
							p.setIsVote(1);
						}
					}
				}

				if (p.getIsVote() == 1) {
					textView.setText(voteLabels[1]);
					textView.setBackgroundResource(R.drawable.shapeend20);
					textView.setTextColor(mcontext.getResources().getColor(
							R.color.anhui));
				} else {
					textView.setText(voteLabels[0]);
					textView.setBackgroundResource(R.drawable.bg_green_bottom_round);
					textView.setTextColor(mcontext.getResources().getColor(
							R.color.white));
				}

				holder.name[i].setText(p.getSubject());

				// A showtype of 0 shows the ratio as a percentage; any other value shows the raw
				// vote count.
				if (p.getShowtype() == 0) {
					holder.numRatio[i].setText("支持率:" + p.getVoteRatio() + "%");
				} else {
					holder.numRatio[i].setText("支持数:" + p.getVoteNum());
				}

				ImgLoader.dislpayImg(p.getImgUrl(), holder.views[i], option,
						null);

				String str = p.getItemStatusDesc();
				// An empty description clears the state, so a recycled image does not keep the
				// previous option's label.
				if (!str.equals("")) {
					holder.views[i].setState(str);
					holder.views[i].setTextSize(12);
				} else {
					holder.views[i].setState(null);
				}

				// The listeners are created anew on each bind, so they always act on the cell's
				// current option.
				textView.setOnClickListener(new VoteClickListener(textView, date));
				holder.views[i].setOnClickListener(new DetailClickListener(p));
			} else {
				ViewGroup viewGroup = (ViewGroup) convertView;
				viewGroup.getChildAt(i).setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	// db存储选过的选手
	private void save(NewVoteOption p) {
		List<NewVoteOption> savedVotes = finalDb.findAllByWhere(NewVoteOption.class,
				"id=" + p.getId());
		if (savedVotes != null && savedVotes.size() > 0) {
			p.setDate(DateUtil.getRiQi());
			finalDb.update(p);
		} else {
			p.setIsVote(1);
			p.setDate(DateUtil.getRiQi());
			finalDb.save(p);
		}
	}

	class ViewHolder {
		TextView name[] = new TextView[3];
		TextView numVote[] = new TextView[3];
		TextView numRatio[] = new TextView[3];
		ImageView taotai[] = new ImageView[3];
		ImageView img[] = new ImageView[3];
		PlayerImage views[] = new PlayerImage[3];

	}

	class VoteClickListener implements View.OnClickListener {
		TextView textView;
		String date;

		VoteClickListener(TextView textview, String date) {
			this.textView = textview;
			this.date = date;
		}

		@Override
		public void onClick(View v) {
			// The option is read by the index stored in the tag at bind time.
			int p = (Integer) textView.getTag();
			NewVoteOption option = players.get(p);
			if (option.getIsVote() != 1) {

				// An option already voted is ignored silently. Otherwise status -1 and status 1
				// each stop the vote with a message, then num >= canselect does (canselect 3 and
				// num 3 block it), then a missing network connection does.
				if (status == -1) {
					voteActivity.toast("活动还没开始，请您耐心等待");
				} else if (status == 1) {
					voteActivity.toast("该活动已结束");
				} else if (num >= canselect) {
					((NewVoteActivity) mcontext).toast("您最多只能投" + canselect
							+ "票");
				} else if (!NetUtil.isNetworkConnected(mcontext)) {
					((NewVoteActivity) mcontext).toast("网络异常，请检查网络连接状况");
				} else {
					// The button switches to the voted look at once, matching what getView draws,
					// so no rebind is needed.
					textView.setText(voteLabels[1]);
					textView.setBackgroundResource(R.drawable.shapeend20);
					textView.setTextColor(mcontext.getResources().getColor(
							R.color.anhui));
					option.setIsVote(1);
					// votes collects every id voted through this adapter and is handed to the
					// activity in full; num counts those votes, separately from the saved records.
					votes.add(option.getId());
					num++;
					voteActivity.submitVote(option.getId());
					voteActivity.setVotes(votes);
					voteActivity.setVoteOne(true);
					save(option);
					MobileAppTracker.trackEvent(option.getSubject(), "选手投票",
							"互动_投票", 0, mcontext);
				}
			}
		}
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 选手点击详情
	 */
	class DetailClickListener implements View.OnClickListener {
		/**
		 * Holds the option bound at getView time; a click tracks an event and opens the option's
		 * detail URL through the activity.
		 */
		NewVoteOption p;

		DetailClickListener(NewVoteOption p) {
			this.p = p;
		}

		@Override
		public void onClick(View v) {
			MobileAppTracker.trackEvent(p.getSubject(), "选手详情", "互动_投票", 0,
					mcontext);

			((NewVoteActivity) mcontext).turntoURLwithShareActivity(
					p.getDetailUrl(), 0, p);
		}
	}
}
