/*
 * Loads one vote by the intent's itemID, then shows either a selectable option list or a result
 * list, and submits the chosen options. onStart requests the vote info, and initDataOnSucess hands
 * that reply to initVoteOption. initVoteOption parses and sorts the options and calls showVote,
 * which wires the listeners. Clicks collect option ids in votes, and the submit button posts them
 * through post. A successful commit reloads the vote info, and the status of 1 set by the button
 * then makes showVote pick the result view.
 */
package cn.ixtato.icctv.view.activity;

import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.VoteResultAdapter;
import cn.ixtato.icctv.adapter.VotelistAdapter;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.VoteInfo;
import cn.ixtato.icctv.entity.VoteOption;
import cn.ixtato.icctv.listview.IListview;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.util.Utility;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class VoteActivity extends BaseActivity {

	protected View voteView;
	protected View resultView;
	// 投票内容
	private TextView voteTitle;
	private TextView count;
	private TextView endtime;
	private TextView content;
	private IListview options;
	private VotelistAdapter listadapter;
	private VoteResultAdapter resultadapter;
	private TextView votetitle;
	// 进度条
	private LinearLayout progress;
	private SeekBar seekbar;
	// 投票
	private Button button;

	private TextView btnCommit;

	private String mstatus;

	private TextView listResult;

	private static final String TAG = "VoteActivity";

	private Handler mHandler;

	private int time;

	private ImageView votedaojishi;

	private IListview voteresult;

	private TextView votesresulttitle;

	private ImageView awardabout;

	private VoteInfo voteInfo;

	/**
	 * Ids of the currently chosen options, in the order they were clicked; itemClick fills it and
	 * post sends each id as its own item_id[] field.
	 */
	private Vector<String> votes = new Vector<String>();

	String itemID;

	private List<VoteOption> voteOptions;

	/**
	 * Starts as the intent's status extra and is set to 1 on submit; a value of 1 makes showVote
	 * show results instead of the option list.
	 */
	private int status;

	/**
	 * Largest number of options a user may pick, parsed from the vote info; above 1 itemClick
	 * toggles options, otherwise each click replaces the choice.
	 */
	private int canselect;

	/**
	 * Shared by every vote info request, so the reload after a commit reuses the uid and id put in
	 * onStart.
	 */
	private AjaxParams params;

	@Override
	protected void initDataOnSucess(String url, String result) {
		if (url.equals(Uris.URIS_VOTE_INFO)) {
			initVoteOption(result);

		} else if (url.equals(Uris.URIS_VOTE_COMMIT)) {

			try {
				JSONObject object = new JSONObject(result);
				int code = object.getInt("code");
				// Code 0 means the vote was stored; reloading the vote info then shows the results
				// because status was set to 1 when the button was pressed.
				if (code == 0) {
					toast("获得" + voteInfo.getScore() + "个积分");
					initGetData(Uris.URIS_VOTE_INFO, params);
				} else {
					hideWaitDialog();
					String msg = object.getString("msg");
					alertMsg(msg);

				}
			} catch (Exception e) {
				e.printStackTrace();
				hideWaitDialog();
			}
		}
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		if (url.equals(Uris.URIS_VOTE_INFO)) {
		}
	}

	@Override
	protected void initDataOnFailure() {

	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	private void initVoteOption(String result) {
		JSONObject jsonobject;
		try {
			jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				voteOptions = new ArrayList<VoteOption>();
				try {
					JSONObject object = jsonobject.getJSONObject("data");
					voteInfo = ParseUtil.parseDataToEntity(object, VoteInfo.class);
					JSONObject items = object.getJSONObject("items");

					// Options arrive as an object keyed by string, so they are collected in key
					// order and sorted below.
					for (Iterator<String> it = items.keys(); it.hasNext();) {
						String key = it.next();
						VoteOption item = ParseUtil.parseDataToEntity(items, key, VoteOption.class);
						voteOptions.add(item);
					}
				} catch (Exception e) {
					mView.setVisibility(View.GONE);
					alertMsg("系统繁忙，请您稍后重试");
				}

				if (voteInfo != null) {
					MComparator mComparator = new MComparator();
					Collections.sort(voteOptions, mComparator);
					voteInfo.setVoteitem(voteOptions);
					mstatus = voteInfo.getStatus();
					// A non-numeric value throws here and lands in the outer catch, so showVote is
					// not reached.
					canselect = Integer.valueOf(voteInfo.getCanselect());
					showVote(voteInfo);
					
					String dstr=activity.getString(R.string.share_old_ends);
					setShareInfo(new ShareInfo(1, getShareWords(), getShareWords()+dstr, "", "", getShareLabel()));
				}

			} else {
				String msg = jsonobject.getString("msg");
				alertMsg(msg);
				mView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * With no vote loaded the share text is the prefix alone.
	 */
	String getShareWords(){
		String title="";
		if(voteInfo!=null){
			title=voteInfo.getSubject();
		}
		return "投票："+title;
	}
	
	/**
	 * Orders options by their id read as an integer, so ids "9" and "10" sort as 9 then 10 rather
	 * than in the string order "10", "9"; an id that is not a number throws NumberFormatException
	 * out of the sort.
	 */
	class MComparator implements Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			int leftId = Integer.valueOf(((VoteOption) lhs).getId());
			int rightId = Integer.valueOf(((VoteOption) rhs).getId());
			if (leftId - rightId < 0) {
				return -1;
			} else {
				if (leftId - rightId > 0) {
					return 1;
				} else {
					return 0;
				}
			}
		}
	}

	private void showVote(VoteInfo item) {
		loadingLayout.setVisibility(View.GONE);
		mView.setVisibility(View.VISIBLE);
		votedaojishi.setVisibility(View.GONE);
		voteTitle.setText(voteInfo.getSubject());
		// The end date is read as seconds and scaled to milliseconds for formatTime, so 60 becomes
		// 60000.
		long dtime = Long.valueOf(voteInfo.getEnddate()) * 1000l;

		endtime.setText(formatTime(dtime) + "结束");
		content.setText(voteInfo.getContent());
		// Results are shown when the server says this user already voted, when status is 1, or
		// when the vote status is "1"; any other case shows the options.
		if (voteInfo.getIs_vote().equals("1") || status == 1 || mstatus.equals("1")) {
			hideWaitDialog();
			resultView.setVisibility(View.VISIBLE);
			voteView.setVisibility(View.GONE);
			votesresulttitle.setText(voteInfo.getSubject());
			resultadapter = new VoteResultAdapter(this, voteOptions);
			voteresult.setAdapter(resultadapter);

			Utility.setListViewHeightBasedOnChildren(voteresult);
			saveInteractive();
		} else {
			hideWaitDialog();
			voteView.setVisibility(View.VISIBLE);
			resultView.setVisibility(View.GONE);
			votetitle.setText(voteInfo.getSubject());
			listadapter = new VotelistAdapter(this, voteOptions, canselect);
			options.setAdapter(listadapter);
			Utility.setListViewHeightBasedOnChildren(options);
		}
		initListeners();

	}

	/**
	 * A vote status of "-1" or an empty userID only shows a message. With canselect above 1, a
	 * selected row is cleared, its id is removed and the adapter count drops by one. An unselected
	 * row is added only while the adapter count is below canselect, so extra picks are ignored
	 * without a message. Otherwise the single choice is replaced by the clicked option.
	 */
	private void itemClick(View v, int position) {
		if (mstatus.equals("-1")) {
			toast("投票未开始");
		} else if (userID.equals("")) {
			alert("请登录参与投票");
		} else if (canselect > 1) {
			ImageView image = (ImageView) v.findViewById(R.id.optionImageView);
			int count = listadapter.getMcount();
			if (image.isSelected()) {
				image.setSelected(false);
				votes.remove(voteOptions.get(position).getId());
				listadapter.setMcount(--count);
			} else {
				if (count < canselect) {
					votes.add(voteOptions.get(position).getId());
					listadapter.setIndex(position);
					listadapter.notifyDataSetChanged();
				}
			}
		} else {
			votes.clear();
			votes.add(voteOptions.get(position).getId());
			listadapter.setIndex(position);
			listadapter.notifyDataSetChanged();
		}
	}

	private void initListeners() {
		options.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				itemClick(v, position);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (userID.equals("")) {
					alert("请登录参与投票");
				} else if (votes.size() == 0) {
					toast("请选择投票选项");
				} else {
					// Both panels stay hidden while the wait dialog shows; the commit reply
					// decides what appears next.
					voteView.setVisibility(View.GONE);
					resultView.setVisibility(View.GONE);
					showWaitDialog();
					post(votes);
					MobileAppTracker.trackEvent(voteInfo.getSubject(), "提交", "互动_投票", 0, VoteActivity.this);
					status = 1;
				}
			}
		});
	}

	/**
	 * Sends the vote as a UTF-8 form body with uid, vote_id and one item_id[] pair per chosen id,
	 * so ids 3 and 5 give two item_id[] fields. The request's start, success and failure callbacks
	 * are routed to this activity's start, success and failure methods.
	 */
	public void post(final Vector<String> votes) {
		// 活动ID：
		String voteID = voteInfo.getId();

		List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();

		lparams.add(new BasicNameValuePair("uid", userID));
		lparams.add(new BasicNameValuePair("vote_id", voteID));
		if (votes != null && votes.size() > 0) {
			for (int i = 0; i < votes.size(); i++) {
				lparams.add(new BasicNameValuePair("item_id[]", votes.get(i)));
			}
		}
		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(lparams, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		final String url = Uris.URIS_VOTE_COMMIT;
		finalHttp.post(url, entity, null, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				VoteActivity.this.success(url, t);
			}

			@Override
			public void onStart() {
				VoteActivity.this.start(url);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				VoteActivity.this.failure(url, t, errorNo, strMsg);
			}
		});
	}

	/**
	 * Splits a second count into hours, minutes and seconds; 3725 shows as 1时2分5秒.
	 */
	private void showDjs(int time) {
		int shiShu = time / 3600;
		int fen = (time % 3600) / 60;
		int miao = (time % 3600) % 60;

		endtime.setText("剩余" + shiShu + "时" + fen + "分" + miao + "秒");
	}

	@Override
	protected int getContentView() {
		return R.layout.interactivelist_vote;
	}

	/**
	 * Counts time down by one each second while it is positive, reposting itself through mHandler,
	 * and shows that the activity has ended once it reaches zero.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (time > 0) {
				// 定时器需要执行的任务
				time--;
				showDjs(time);
				mHandler.postDelayed(runnable, 1000);
			} else {
				endtime.setText("活动已结束");
			}
		}
	};

	@Override
	protected void init() {
		
		setType(Type.SHARE);
		
		
		title.setText(R.string.title_activity_vote);
		voteView = (RelativeLayout) findViewById(R.id.votegroup);
		resultView = (LinearLayout) findViewById(R.id.voteresults);
		voteView.setVisibility(View.GONE);
		resultView.setVisibility(View.GONE);
		voteTitle = (TextView) findViewById(R.id.votetitle);
		count = (TextView) findViewById(R.id.votecount);
		endtime = (TextView) findViewById(R.id.votetime);
		content = (TextView) findViewById(R.id.content);
		options = (IListview) findViewById(R.id.options);
		votetitle = (TextView) findViewById(R.id.optionTitle);
		progress = (LinearLayout) findViewById(R.id.progress);
		seekbar = (SeekBar) findViewById(R.id.voteprogress);
		button = (Button) findViewById(R.id.vote_submit);
		votedaojishi = (ImageView) findViewById(R.id.votedaojishi);
		voteresult = (IListview) findViewById(R.id.voteresultlist);
		votesresulttitle = (TextView) findViewById(R.id.voteresulttitle);
		listResult = (TextView) findViewById(R.id.awardlist);
		progress.setVisibility(View.GONE);
		// The intent must carry an extras bundle with itemID; status falls back to 0 when that key
		// is absent.
		this.itemID = this.getIntent().getExtras().getString("itemID");
		status = this.getIntent().getExtras().getInt("status");
		params = new AjaxParams();

		mHandler = new Handler();

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// uid is only sent when a user is logged in; onStart runs on every return to the activity,
		// so the vote info is fetched again each time.
		if(!userID.equals(""))
			params.put("uid", userID);
		params.put("id",itemID);
		initGetData(Uris.URIS_VOTE_INFO, params);
	}
	
	

	@Override
	String getShareLabel() {
		return "互动_投票";
	}

}
