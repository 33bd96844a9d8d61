/*
 * Shows one vote, fetched by the id passed in the intent, and lets the user vote and enter a prize
 * draw. The info response is parsed in initVoteOption into voteInfo, voteOptions and the optional
 * custom fields. The vote type then picks the list: 0 is a selectable text vote with a countdown,
 * 1 is a player list, and 2 is a waiting list. Chosen option ids collect in votes and are posted
 * to the commit URL. The commit reply keeps the SN and, depending on the isScratch, isSubmit and
 * isPlayerVote flags, may go on to userup, which sends the user's field values. On finish a
 * VoteInfoStatus row stamped with today's date is saved, and a later visit on the same day reads
 * it back as status 1.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.NewVotelistAdapter;
import cn.ixtato.icctv.adapter.VotePlayerAdapter;
import cn.ixtato.icctv.adapter.VoteWaitAdapter;
import cn.ixtato.icctv.entity.InteractiveExt;
import cn.ixtato.icctv.entity.NewVoteInfo;
import cn.ixtato.icctv.entity.NewVoteOption;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.VoteCustomItem;
import cn.ixtato.icctv.entity.VoteInfoStatus;
import cn.ixtato.icctv.util.DateUtil;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewVoteActivity extends BaseActivity {
	private static final String TAG = "VoteActivity";
	protected View voteView;
	private NewVoteInfo voteInfo;

	/**
	 * Local record for this vote id, read in initVoteOption; it stays null when none exists, and
	 * its num is handed to the player adapter.
	 */
	private VoteInfoStatus voteInfoStatus; // ID获取的状态
	/**
	 * 1 means the local record says the user already took part today; it is reset to 0 when the
	 * record's date is not today, and it blocks text voting and the draw.
	 */
	private int status; // ID获取的状态
	/**
	 * Starts as the intent's "status" extra and is replaced by the server status once info
	 * arrives; -1 means not started, 1 means ended, and any other value lets voting go ahead.
	 */
	private int mstatus;

	/* 播放的中view */
	private ListView players;
	private View headerView;
	private View footerView;
	private TextView voteTitle;
	private TextView votetitle;
	private TextView count;
	private TextView endtime;
	private TextView listResult;
	private TextView content;
	private TextView votesresulttitle; // 本期投票额头部文字

	private ImageView votedaojishi;
	/* e播放的中view end */

	protected View resultView; // 投票结果View

	private ImageView awardabout;
	private VotePlayerAdapter adapter;
	private VoteWaitAdapter waitadapter;
	private NewVotelistAdapter listadapter;

	String itemID;
	private List<VoteCustomItem> voteitems;
	private Button button; // 文字投票提交按钮
	private TextView btnCommit; // 刮刮抽奖按钮
	private LinearLayout myinfo; // 刮刮底部信息

	private TextView infoView;
	private boolean infoViewFlag = true;
	/**
	 * Ids of the options the user has picked, sent as repeated item_id[] parameters; a
	 * single-select vote holds at most one, and finish() saves only when it is non-empty.
	 */
	private Vector<Integer> votes = new Vector<Integer>();
	/**
	 * Set after a successful submit or draw; finish() needs it true before saving the local
	 * record.
	 */
	private boolean isVoteOne; // 是否参与投票
	/**
	 * Set by the text-vote submit button, so initCommit answers a commit with a success dialog.
	 */
	private boolean isSubmit; // 是否进行提交
	/**
	 * Set by the text-vote draw button, so initCommit follows the commit with userup.
	 */
	private boolean isScratch; // 是否刮奖
	/**
	 * Serial returned by a successful commit; stays empty until then, and the player draw falls
	 * back to the SN saved locally.
	 */
	private String SN = "";
	/**
	 * Number of options that may be picked at once; any value above 1 switches itemClick to
	 * multi-select with this cap.
	 */
	private int canselect; // 同时允许选择几个选项
	private String[] voteDisplays;
	/**
	 * Seconds left on the countdown, written by showDjs and decremented by runnable.
	 */
	private int time;

	/**
	 * Ticks once a second and reposts itself while time is above 0; from time 3 it shows 2, 1 and
	 * 0, and the next tick shows the ended text. When mstatus is -1 it shows the not-started text
	 * and stops at once.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (mstatus == -1) {
				endtime.setText("活动未开始");
				votedaojishi.setVisibility(View.GONE);
			} else {
				if (time > 0) {
					--time;
					showDjs(time);
					mHandler.postDelayed(runnable, 1000);
				} else {
					endtime.setText("活动已结束");
					votedaojishi.setVisibility(View.GONE);
				}
			}
		}
	};

	private AjaxParams params;
	private Handler mHandler;

	/**
	 * Maps each custom item's column value to its EditText; filled by initEdit and read by both
	 * draw handlers and userup, and a repeated column value replaces the earlier field.
	 */
	private HashMap<String, EditText> maps;

	/**
	 * Set by submitVote and not cleared in this class, so from then on commit replies and failures
	 * show no dialogs.
	 */
	private boolean isPlayerVote; // 是选手进行来的投票

	/* 回调初始化 */
	@Override
	protected void initDataOnStart(String url, String type) {
		if (url.equals(Uris.URIS_VOTE_INFO)) {

		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the countdown stops posting to the views of a destroyed
		// activity.
		mHandler.removeCallbacks(runnable);
	}

	String getShareWords() {
		return voteInfo.getSubject() + "：";
	}

	/**
	 * Activity page link with the "&isfromapp=1" marker removed; null becomes an empty string.
	 */
	String getDefWords() {
		String str = voteInfo.getActivityPage();
		if (str != null) {
			str = str.replace("&isfromapp=1", "");
		} else {
			str = "";
		}
		return str;
	}

	private InteractiveExt ext;

	/**
	 * A null ext, or one that disallows sharing, sets Type.USER. An empty share text falls back to
	 * the subject plus a colon. The praise footer is built when allow_praise is 1, and the share
	 * text is the title followed by the link with the marker removed.
	 */
	private void initShare(InteractiveExt ext) {
		if (ext != null) {
			String title = ext.getShare_content();

			if (title.equals("")) {
				title = getShareWords();
			}

			if (ext.getAllow_praise() == 1) {
				initFootView(itemID, ext.getPraise_num(), ext.getType());
			}

			if (ext.getAllow_share() == 1) {
				setType(Type.SHARE);
				String url = ext.getShare_link().replace("&isfromapp=1", "");
				setShareInfo(new ShareInfo(1, title, title + url, ext
						.getShare_pic(), url, getShareLabel()));

			} else {
				setType(Type.USER);
			}
		} else {
			setType(Type.USER);
		}
	}

	/**
	 * Splits seconds into hours, minutes and seconds, e.g. 3725 gives h=1, m=125/60=2, s=125%60=5.
	 * It also stores the value so runnable counts down from it.
	 */
	private void showDjs(int time) {
		this.time = time;
		int h = time / 3600;
		int m = (time % 3600) / 60;
		int s = (time % 3600) % 60;
		endtime.setText("剩余" + h + "小时" + m + "分" + s + "秒");
	}

	@Override
	String getShareLabel() {
		return "互动_投票";
	}

	private List<NewVoteOption> voteOptions = new ArrayList<NewVoteOption>();

	@Override
	protected void initDataOnSucess(String url, String strData) {
		if (url.equals(Uris.URIS_NEWVOTE_INFO)) {
			initVoteOption(strData);
		} else if (url.equals(Uris.URIS_NEWVOTE_COMMIT)) {
			initCommit(strData);
		} else if (url.equals(Uris.URIS_NEWVOTE_USERUP)) {
			try {
				JSONObject object = new JSONObject(strData);
				int code = object.getInt("code");
				if (code == 2) {
					alertOneMsg("你已经提交过了");
				} else {
					setVoteOne(true);
					isSubmit = true;
					alertMsg("感谢参与，请等待抽奖结果");
				}

			} catch (Exception e) {
				alertMsg("感谢参与，请等待抽奖结果");
			}
		}
	}

	@Override
	protected void showloaderr(String url) {
		if (url.equals(Uris.URIS_NEWVOTE_USERUP)) {
			alertMsg("感谢参与，请等待抽奖结果");
		} else if (url.equals(Uris.URIS_NEWVOTE_COMMIT)) {
			if (!isPlayerVote)
				alertOneMsg("服务器有点累了，请再试一次吧");
		}
	}

	@Override
	protected void failure(String url, Throwable t, int errorNo, String strMsg) {
		initDataOnFailure();
		// && binds tighter than ||, so the toast shows either when the message contains
		// "unknowhost" or when there is no network at all.
		if (strMsg != null && strMsg.toLowerCase().indexOf("unknowhost") != -1
				|| !NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT)
					.show();
		} else {
			showloaderr(url);
		}
	}

	@Override
	protected void initDataOnFailure() {
		hideWaitDialog();
	}

	/**
	 * Code 0 keeps the SN. The draw flag is checked first and chains to userup, then the submit
	 * flag shows success; otherwise the result is only logged. Code 6 shows the server's own msg,
	 * and other codes or parse errors show a generic retry message.
	 */
	private void initCommit(String strData) {
		try {
			JSONObject object = new JSONObject(strData);
			int code = object.getInt("code");
			if (code == 0) {
				JSONObject data = object.getJSONObject("data");
				SN = data.getString("SN");
				// A vote sent from a player item (isPlayerVote) gives no dialog here; only the SN is
				// kept.
				if (!isPlayerVote)
					if (isScratch) {
						setVoteOne(true);
						userup();
					} else if (isSubmit) {
						setVoteOne(true);
						alertMsg("提交成功");
					} else {
						LogUtil.t("提交成功", this);
					}
			} else {
				if (!isPlayerVote) {
					String msg = object.getString("msg");
					if (code == 6) {
						alertMsg(msg);
					} else {
						alertOneMsg("服务器有点累了，请再试一次吧");
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (!isPlayerVote)
				alertOneMsg("服务器有点累了，请稍候再试一次吧");
		}
	}

	/* 提交个人信息 */
	private void userup() {
		// Sends uid, vote_id, SN and type=vote, plus each custom field keyed by its column value;
		// if any field is empty it returns without sending, so callers check the fields first.
		AjaxParams params = new AjaxParams();
		params.put("uid", userID);
		int voteID = voteInfo.getId();
		params.put("vote_id", voteID + "");
		params.put("SN", SN);
		params.put("type", "vote");
		if (maps.size() > 0) {
			Iterator<Map.Entry<String, EditText>> iter = maps.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, EditText> entry = iter.next();
				Object val = entry.getValue();
				String key = entry.getKey();
				if (val instanceof EditText) {
					String str = ((EditText) val).getText().toString();
					if (!str.equals("")) {
						params.put(key, str);
					} else {
						return;
					}
				}

			}
		}
		initPostData(Uris.URIS_NEWVOTE_USERUP, params);
	}

	/**
	 * Builds all state from the info reply. voteDisplays holds the unvoted text first and the
	 * voted text second. A null option list becomes empty, while voteitems stays null when
	 * customItems is absent. A nonzero code shows the server msg and hides the main view.
	 */
	private void initVoteOption(String strData) {
		try {
			JSONObject object = new JSONObject(strData);
			int code = object.getInt("code");
			if (code == 0) {
				JSONObject data = object.getJSONObject("data");
				voteInfo = ParseUtil.parseDataToEntity(data, NewVoteInfo.class);
				voteDisplays = new String[] { voteInfo.getUnvote_display(),
						voteInfo.getVote_display() };

				// The instanceof checks pass only array values, so a null or string items entry
				// leaves the defaults in place.
				if (data.get("items") instanceof JSONArray) {
					JSONArray jsonArray = data.getJSONArray("items");
					if (jsonArray != null) {
						voteOptions = ParseUtil.parseDataToCollection(
								jsonArray, NewVoteOption.class);
						if (voteOptions == null) {
							voteOptions = new ArrayList<NewVoteOption>();
						}

						voteInfo.setNewvoteitem(voteOptions);
					}
				}

				if (data.get("customItems") instanceof JSONArray) {
					JSONArray jsonArray = data.getJSONArray("customItems");
					if (jsonArray != null) {
						voteitems = ParseUtil.parseDataToCollection(jsonArray,
								VoteCustomItem.class);
						voteInfo.setVotecustomitem(voteitems);
					}
				}

				// Server status overrides the status from the intent for every later check.
				mstatus = voteInfo.getStatus();
				LogUtil.i("NewVoteActivity",
						"startdate:"
								+ DateUtil.getStrTime(voteInfo.getStartDate()
										+ ""));

				LogUtil.i("NewVoteActivity",
						"enddate:"
								+ DateUtil.getStrTime(voteInfo.getEndDate()
										+ ""));

				LogUtil.i("NewVoteActivity", "mstatus:" + mstatus);
				canselect = Integer.valueOf(voteInfo.getCanSelect());
				title.setText(voteInfo.getActivityTitle());
				voteTitle.setText(voteInfo.getSubject());
				content.setText(voteInfo.getContent());
				List<VoteInfoStatus> Votestatus = finalDb.findAllByWhere(
						VoteInfoStatus.class, "id=" + voteInfo.getId());
				if (Votestatus != null && Votestatus.size() > 0) {
					voteInfoStatus = Votestatus.get(0);
					status = voteInfoStatus.getStatus();
					String date = voteInfoStatus.getDate();
					// 如果日期不是当日则刷新
					if (!date.equals(DateUtil.getRiQi())) {
						status = 0;
						voteInfoStatus.setNum(0);
					}
				}
				// Lottery votes show the winner link only when winnerUrl is non-empty, and show
				// the footer only when custom fields exist.
				if (voteInfo.getIsLottery() == 1) {
					if (!voteInfo.getWinnerUrl().equals("")) {
						listResult.setVisibility(View.VISIBLE);
						listResult.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								turntoURLActivity(voteInfo.getWinnerUrl());
							}
						});
					}
					if (voteitems == null) {
						footerView.setVisibility(View.GONE);
					} else {
						initFooterView(voteitems);
					}
				} else {
					listResult.setVisibility(View.GONE);
					footerView.setVisibility(View.GONE);
				}
				// Runs after the lottery block, so a text vote without custom fields re-shows the
				// footer that the lottery block may have hidden, now holding only the submit
				// button.
				if (voteInfo.getVoteType() == 0) {
					if (voteitems == null) {
						footerView.setVisibility(View.VISIBLE);
						myinfo.setVisibility(View.GONE);
						button.setVisibility(View.VISIBLE);
					}
					showWords(voteInfo);
					initWordsListeners();
				} else if (voteInfo.getVoteType() == 2) {
					share.setVisibility(View.GONE);
					showWait(voteInfo);
				} else if (voteInfo.getVoteType() == 1) {

					showPlayer(voteInfo);
					initPlayListeners();
				}
				// Sharing is set up last, since initShare may switch the type set in init() from
				// SHARE to USER.
				ext = voteInfo.getInteractiveExt();
				initShare(ext);
			} else {
				String msg = object.getString("msg");
				alertMsg(msg);
				mView.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates one row per custom item into the footer; the last row gets IME_ACTION_DONE so the
	 * keyboard closes after the final field.
	 */
	private void initFooterView(List<VoteCustomItem> voteitems) {
		LinearLayout mlayout = (LinearLayout) footerView
				.findViewById(R.id.items);
		for (int i = 0; i < voteitems.size(); i++) {
			boolean isLast = false;
			View view = LayoutInflater.from(this).inflate(
					R.layout.vote_customitem, null);
			VoteCustomItem item = voteitems.get(i);
			if (i == voteitems.size() - 1) {
				isLast = true;
			}
			initEdit(view, item, isLast);
			mlayout.addView(view);
		}
	}

	private void showPlayer(NewVoteInfo voteInfo) {
		// End date is in seconds, so it is multiplied by 1000 to get milliseconds; player votes
		// show a fixed end time with no countdown.
		long endtimes = voteInfo.getEndDate() * 1000l;
		votedaojishi.setVisibility(View.GONE);
		endtime.setText(formatTime(endtimes) + "结束");
		// Passing the stored num lets the player adapter carry its count over from an earlier
		// visit today.
		adapter = new VotePlayerAdapter(this, voteOptions, finalDb, voteDisplays);
		adapter.setCanselect(voteInfo.getCanSelect());
		adapter.setStatus(mstatus);
		if (voteInfoStatus != null)
			adapter.setNum(voteInfoStatus.getNum());

		players.setAdapter(adapter);
		players.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At rest on the last row the floating commit view is hidden outright, otherwise
				// it slides back in; a touch scroll slides it away.
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					if (players.getLastVisiblePosition() == players.getCount() - 1) {
						infoView.setVisibility(View.GONE);
					} else {
						infoViewShow();
					}
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					infoViewHide();

					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	private void showWords(NewVoteInfo voteInfo) {
		// Remaining time is end minus now, both in seconds scaled to milliseconds and back; e.g.
		// end 1000 and now 400 give 600 s, shown as 0 hours 10 minutes 0 seconds, with the first
		// tick a second later.
		int ctime = Integer.valueOf(DateUtil.getSTime(DateUtil.getDate()));
		long currenttime = ctime * 1000l;
		long endtimes = voteInfo.getEndDate() * 1000l;
		LogUtil.i("NewVoteActivity", "startdate:" + currenttime);
		LogUtil.i("NewVoteActivity", "enddate:" + endtimes);
		long time = endtimes - currenttime;
		showDjs((int) (time / 1000));
		mHandler.postDelayed(runnable, 1000);
		listadapter = new NewVotelistAdapter(this, voteOptions);
		listadapter.setIsSelect(canselect);
		players.setAdapter(listadapter);
		players.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The header view takes list position 0, so one is subtracted to index
				// voteOptions.
				itemClick(arg1, arg2 - 1);
			}
		});
	}

	private void showWait(NewVoteInfo voteInfo) {
		// Waiting votes hide the countdown, winner link and footer, and show only the end time.
		long endtimes = Long.valueOf(voteInfo.getEndDate()) * 1000l;
		votedaojishi.setVisibility(View.GONE);
		listResult.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		endtime.setText(formatTime(endtimes) + "结束");
		waitadapter = new VoteWaitAdapter(this, voteOptions, mView);
		waitadapter.setStatus(mstatus);
		players.setAdapter(waitadapter);
	}

	/**
	 * The label is the column name plus ":". A label containing the phone characters gets a phone
	 * keypad and an 11-character cap. Focus swaps the row to a white background with black text,
	 * and losing focus swaps it back.
	 */
	private void initEdit(View myInfo, VoteCustomItem item, boolean isLast) {
		final EditText nameEdit = (EditText) myInfo
				.findViewById(R.id.nameEdit);
		final View area = myInfo.findViewById(R.id.info);
		final TextView nameText = (TextView) myInfo.findViewById(R.id.nameText);
		if (isLast) {
			nameEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}
		String name = item.getColumnName() + ":";
		nameText.setText(name);
		if (name.indexOf("手机") != -1) {
			nameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			nameEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					11) });
		}
		maps.put(item.getColumnValue(), nameEdit);
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (arg1) {
					area.setBackgroundResource(R.color.white);
					nameText.setTextColor(Color.BLACK);
					nameEdit.setTextColor(Color.BLACK);
				} else {
					area.setBackgroundResource(R.color.while_background);
					nameText.setTextColor(Color.WHITE);
					nameEdit.setTextColor(Color.WHITE);
				}
			}
		});

	}

	/**
	 * Not started, ended and already-participated are checked in that order before any selection
	 * changes.
	 */
	private void itemClick(View view, int position) {
		if (mstatus == -1) {
			toast("活动还没开始，请您耐心等待");
		} else if (mstatus == 1) {
			toast("该活动已结束");
		} else if (status == 1) {
			alertOneMsg("已参与该活动");
		} else {
			NewVoteOption option = voteOptions.get(position);
			// Multi-select toggles against the adapter's count; with canselect 3 and count 3, a
			// fourth pick only shows a toast and count stays 3, while unpicking drops it to 2.
			if (canselect > 1) {
				ImageView view1 = (ImageView) view
						.findViewById(R.id.optionImageView);
				int count = listadapter.getMcount();
				if (option.isMstatus()) {
					option.toggleMstatus();
					// Removes the id by value from votes.
					votes.removeElement(option.getId());
					--count;
				} else {
					if (count >= canselect) {
						toast("您最多只能投" + canselect + "票");
					} else {
						option.toggleMstatus();
						++count;
						votes.addElement(option.getId());

					}
				}
				Log.i("Count", "count: " + count);
				listadapter.setMcount(count);
				listadapter.notifyDataSetChanged();

			} else {
				// Single-select clears every flag and then sets this one, so tapping the
				// already-chosen option leaves it chosen, and votes always holds just its id.
				if (voteOptions != null && voteOptions.size() > 0) {
					for (int i = 0; i < voteOptions.size(); i++) {
						NewVoteOption option1 = voteOptions.get(i);
						if (option1.isMstatus()) {
							option1.toggleMstatus();
						}
					}
				}
				votes.clear();
				votes.add(option.getId());
				option.toggleMstatus();
				listadapter.notifyDataSetChanged();

			}
		}
	}

	/**
	 * Player votes commit per item through submitVote, so this button skips the commit and calls
	 * userup directly. It blocks only when nothing was picked this session and there is no local
	 * record.
	 */
	private void initPlayListeners() {
		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mstatus == -1) {
					toast("活动还没开始，请您耐心等待");
				} else if (mstatus == 1) {
					toast("该活动已结束");
				} else {
					if (votes.size() == 0 && status == 0) {
						toast("未投票，不能参与抽奖");
					} else {
						if (maps.size() > 0) {
							Iterator<Map.Entry<String, EditText>> iter = maps
									.entrySet().iterator();
							while (iter.hasNext()) {
								Map.Entry<String, EditText> entry = iter.next();
								Object val = entry.getValue();
								String name = entry.getKey();
								if (val instanceof EditText) {
									String str = ((EditText) val).getText()
											.toString();
									if (str.equals("")) {
										toast("请先补全个人信息，再提交");
										return;
									} else {
										// As for text votes, a key holding "mobile" or "phone"
										// marks a phone field, which needs at least 11 characters.
										if ((name.indexOf("mobile") != -1 || name
												.indexOf("phone") != -1) && str.length() < 11) {
											toast("手机号不足11位");
											return;
										}
									}
								}

							}
						}
						// Without a commit in this session, the SN comes from the local record.
						if (SN.equals("")) {
							List<VoteInfoStatus> Votestatus = finalDb
									.findAllByWhere(VoteInfoStatus.class, "id="
											+ voteInfo.getId());
							if (Votestatus != null && Votestatus.size() > 0) {
								SN = Votestatus.get(0).getSn();
							}
						}
						showWaitDialog();
						userup();
						MobileAppTracker.trackEvent(
								voteInfo.getSubject(),
								"参与抽奖",
								getShareLabel(), 0, NewVoteActivity.this);
					}
				}

			}
		});
	}

	/**
	 * The submit button commits with isSubmit. The draw button first checks every custom field,
	 * then commits with isScratch so that initCommit calls userup afterwards.
	 */
	private void initWordsListeners() {
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mstatus == -1) {
					toast("活动还没开始，请您耐心等待");
				} else if (mstatus == 1) {
					toast("该活动已结束");
				} else if (status == 1) {
					alertOneMsg("已参与该活动");
				} else if (votes.size() == 0) {
					toast("请选择投票选项");
				} else {
					isSubmit = true;
					showWaitDialog();
					post(Uris.URIS_NEWVOTE_COMMIT, votes);
					MobileAppTracker.trackEvent(voteInfo.getSubject(),
							"提交", getShareLabel(), 0, NewVoteActivity.this);
				}

			}
		});

		btnCommit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mstatus == -1) {
					toast("活动还没开始，请您耐心等待");
				} else if (mstatus == 1) {
					toast("该活动已结束");
				} else if (status == 1) {
					alertOneMsg("已参与该活动");
				} else if (votes.size() == 0) {
					toast("未投票，不能参与抽奖");
				} else {
					if (maps.size() > 0) {
						Iterator<Map.Entry<String, EditText>> iter = maps
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, EditText> entry = iter.next();
							Object val = entry.getValue();
							String name = entry.getKey();
							if (val instanceof EditText) {
								String str = ((EditText) val).getText()
										.toString();
								if (str.equals("")) {
									toast("请先补全个人信息，再提交");
									return;
								} else {
									if ((name.indexOf("mobile") != -1 || name
											.indexOf("phone") != -1)
											&& str.length() < 11) {
										toast("手机号不足11位");
										return;
									}
								}
							}

						}
					}
					isScratch = true;
					showWaitDialog();
					post(Uris.URIS_NEWVOTE_COMMIT, votes);
					MobileAppTracker.trackEvent(voteInfo.getSubject(),
							"提交", getShareLabel(), 0, NewVoteActivity.this);
				}

			}
		});
	}

	/**
	 * An empty target is ignored; otherwise the link opens in ArticleActivity.
	 */
	public void turntoURLActivity(String target) {
		if (!target.equals("")) {
			Intent intent = new Intent(NewVoteActivity.this,
					ArticleActivity.class);
			intent.putExtra("ARTICLE", target);
			turntoActivity(intent);
		}
	}

	/**
	 * Also passes the share flag, the current mstatus and the option so the article screen can act
	 * on them.
	 */
	public void turntoURLwithShareActivity(String target, int needShare,
			NewVoteOption option) {
		if (!target.equals("")) {
			Intent intent = new Intent(NewVoteActivity.this,
					ArticleActivity.class);
			intent.putExtra("ARTICLE", target);
			intent.putExtra("SHARE", needShare);
			intent.putExtra("status", mstatus);
			intent.putExtra("newvoteoption", option);

			turntoActivity(intent);
		}
	}

	/**
	 * Ids are packed into the vote_id value itself, e.g. vote 7 with items [3,5] gives
	 * "7&item_id[]=3&item_id[]=5".
	 */
	public AjaxParams submitVoteItems(Vector<Integer> items) {
		AjaxParams params = new AjaxParams();

		StringBuilder s = new StringBuilder();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				s.append("&item_id[]=" + String.valueOf(items.get(i)));
			}
		}
		params.put("uid", userID);
		int voteID = voteInfo.getId();
		params.put("vote_id", voteID + s.toString());
		return params;

	}

	public AjaxParams submitVoteItems(int item) {
		AjaxParams params = new AjaxParams();
		params.put("uid", userID);
		int voteID = voteInfo.getId();
		params.put("vote_id", voteID + "");
		params.put("item_id[]", item + "");
		return params;
	}

	/**
	 * Entry point for player items; it marks the session as a player vote so commit replies stay
	 * silent.
	 */
	public void submitVote(int itemID) {
		isPlayerVote = true;
		initPostData(Uris.URIS_NEWVOTE_COMMIT, submitVoteItems(itemID));
	}

	@Override
	protected void init() {
		// SHARE is the default and initShare may later switch it to USER.
		setType(Type.SHARE);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.header_vote_player, null);
		footerView = LayoutInflater.from(this).inflate(R.layout.my_info, null);

		infoView = (TextView) findViewById(R.id.commit);
		players = (ListView) findViewById(R.id.listview);
		voteTitle = (TextView) headerView.findViewById(R.id.votetitle);
		count = (TextView) headerView.findViewById(R.id.votecount);
		endtime = (TextView) headerView.findViewById(R.id.votetime);
		content = (TextView) headerView.findViewById(R.id.content);
		votedaojishi = (ImageView) headerView.findViewById(R.id.votedaojishi);
		listResult = (TextView) headerView.findViewById(R.id.awardlist);
		btnCommit = (TextView) footerView.findViewById(R.id.info_commit);
		button = (Button) footerView.findViewById(R.id.newvote_submit);
		myinfo = (LinearLayout) footerView.findViewById(R.id.myinfo);
		// Header and footer are added as non-selectable rows before any adapter is set.
		players.addHeaderView(headerView, null, false);
		players.addFooterView(footerView, null, false);
		title.setText(R.string.title_activity_vote);
		itemID = getIntent().getExtras().getString("itemID");
		mstatus = getIntent().getExtras().getInt("status");
		params = new AjaxParams();
		mHandler = new Handler();
		params.put("id", itemID);
		initGetData(Uris.URIS_NEWVOTE_INFO, params);
		this.getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
								| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 开启时就隐藏软键盘
		// initEdit and both draw handlers read this map, so it must be created here.
		maps = new HashMap<String, EditText>();

		infoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				infoViewHide();
				// Jumps to the last row, the footer with the custom fields.
				players.setSelectionFromTop(players.getCount() - 1, 0);
			}
		});

	}

	/**
	 * Builds a UTF-8 form body with one item_id[] pair per picked id and sends it through the same
	 * success, start and failure hooks as the other requests; a null url shows the retry alert
	 * instead.
	 */
	public void post(final String url, Vector<Integer> items) {
		int voteID = voteInfo.getId();
		List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", userID));
		params.add(new BasicNameValuePair("vote_id", voteID + ""));
		if (items != null && items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				params.add(new BasicNameValuePair("item_id[]", items.get(i)
						+ ""));
			}
		}
		HttpEntity myParam = null;
		try {
			myParam = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (url == null) {
			alertOneMsg("服务器有点累了，请再试一次吧");
		} else {
			finalHttp.post(url, myParam, null, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					success(url, t);
				}

				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
				}
			});
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Saves after the finish call, and only for text or player votes that were completed with
		// at least one pick.
		if (isVoteOne && votes.size() > 0
				&& (voteInfo.getVoteType() == 1 || voteInfo.getVoteType() == 0)) {
			save(voteInfo);
		}
	}

	/**
	 * Posts the picked ids in a blocking call on whatever thread runs it and only logs the body of
	 * a 200 reply.
	 */
	class MRunnable implements Runnable {

		@Override
		public void run() {
			HttpPost httpRequest = new HttpPost(Uris.URIS_NEWVOTE_COMMIT);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uid", userID));
			int voteID = voteInfo.getId();
			params.add(new BasicNameValuePair("vote_id", voteID + ""));
			if (votes.size() > 0) {
				for (int i = 0; i < votes.size(); i++) {
					params.add(new BasicNameValuePair("item_id[]", votes.get(i)
							+ ""));
				}
			}
			try {
				httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = finalHttp.getHttpClient().execute(
						httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					LogUtil.i("NEWVOTE", strResult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Updates the existing row or inserts a new one with today's date, status 1 and the SN, adding
	 * the player adapter's num when that adapter exists.
	 */
	private void save(NewVoteInfo voteInfo) {
		List<VoteInfoStatus> votestatus = finalDb.findAllByWhere(
				VoteInfoStatus.class, "id=" + voteInfo.getId());
		VoteInfoStatus status;
		if (votestatus != null && votestatus.size() > 0) {
			status = votestatus.get(0);
			status.setDate(DateUtil.getRiQi());
			status.setStatus(1);
			status.setSn(SN);
			if (adapter != null) {
				status.setNum(adapter.getNum());
			}
			finalDb.update(status);
		} else {
			status = new VoteInfoStatus();
			status.setId(voteInfo.getId());
			status.setDate(DateUtil.getRiQi());
			status.setStatus(1);
			status.setSn(SN);
			if (adapter != null) {
				status.setNum(adapter.getNum());
			}
			finalDb.save(status);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// An empty user id is replaced by the app's uuid so that requests carry an id.
		if (userID.equals(""))
			userID = app.getUuid();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_vote_player;
	}

	// 隐藏提交窗口
	private void infoViewHide() {
		// infoViewFlag is true while the view is shown. It slides 500 px down over 200 ms, and
		// fillAfter keeps it there; the flag stops the slide from repeating.
		if (infoViewFlag) {
			infoView.clearAnimation();
			infoView.clearFocus();
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 500);
			ta.setDuration(200);
			ta.setFillAfter(true);
			infoView.startAnimation(ta);
			infoViewFlag = !infoViewFlag;
		}
	}

	// 显示提交窗口
	private void infoViewShow() {
		// Slides back over 300 ms after a 500 ms delay, and only when the view is currently
		// hidden.
		if (!infoViewFlag) {
			infoView.clearAnimation();
			TranslateAnimation ta = new TranslateAnimation(0, 0, 500, 0);
			ta.setDuration(300);
			ta.setStartOffset(500);
			ta.setFillAfter(true);
			infoView.startAnimation(ta);
			infoViewFlag = !infoViewFlag;
		}
	}

	public boolean isVoteOne() {
		return isVoteOne;
	}

	public void setVoteOne(boolean isVoteOne) {
		this.isVoteOne = isVoteOne;
	}

	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector<Integer> getVotes() {
		return votes;
	}

	public void setVotes(Vector<Integer> votes) {
		this.votes = votes;
	}
}
