/*
 * Shows one discussion topic: a header with its title, end time, introduction and image, a paged
 * list of replies, and a bottom box for posting a reply. init builds the list and edit box, then
 * requests the topic details and the first page of replies. The details arrive in initDataOnStart
 * or initDataOnSucess, and both hand them to setTopicInfo. Reply pages come from loadMoreRelay,
 * started by pull-to-refresh (page 1) or by scrolling to the end (mComingPageIndex), and isLoading
 * and hasMore decide whether a request may start. Submitting goes from onClick to reply, which
 * posts the text and uses lastMessage to block an exact repeat.
 */
package cn.ixtato.icctv.view.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.TopicResponceAdapter;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.TopicEty;
import cn.ixtato.icctv.entity.TopicResponceEty;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.EditTextForGalaxy3;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 话题类 页面 存在
 */
public class TopicActivity extends BaseActivity implements View.OnClickListener,
		MyListView.OnRefresh {
	/**
	 * Number of replies requested per page, sent as the pagesize parameter.
	 */
	private final int PAGESIZE = 10;
	private String TAG = "TopicActivity";

	private ListView mListView;
	private View mHeader;
	TopicResponceAdapter mAdapter;
	private ArrayList<TopicResponceEty> mData;
	/**
	 * Set when a page request starts and cleared only by loadFinish, so the scroll listener cannot
	 * start a second request while one is running.
	 */
	private boolean isLoading;
	/**
	 * Turns false once the server reports the current page equal to the total page count, and is
	 * reset to true whenever page 1 is requested.
	 */
	private boolean hasMore;
	/**
	 * Set to 1 on refresh, and moved forward only after a successful page whose number is below
	 * the total.
	 */
	private int mComingPageIndex;// 后台请求时 将要加载的列表页码
	private String mTopicId;
	private String mTopicTitle;
	private boolean isOver;
	private int mNumOfReplay;
	private EditTextForGalaxy3 mEdit;
	/**
	 * Tracks whether the edit area is showing, so showEditBox and hideEditBox act only when the
	 * state changes.
	 */
	private boolean editable;
	private String lastMessage;// 用于记录上传的信息，避免一个信息反复提交多次

	@Override
	protected void initDataOnStart(String reqUril, String jsonData) {
		setTopicInfo(jsonData);
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		setTopicInfo(result);
	}

	@Override
	protected void initDataOnFailure() {
	}
	

	/**
	 * Parses the "data" object of the topic-details JSON into a TopicEty and fills the header. Any
	 * parse error shows an error toast and closes the activity.
	 */
	private void setTopicInfo(String jsonData) {
		TopicEty topicDtails = null;
		try {
			JSONObject jo = new JSONObject(jsonData);
			topicDtails = ParseUtil.parseDataToEntity(jo, "data",
					TopicEty.class);
		} catch (Exception e) {
			e.printStackTrace();
			T.show(this, "数据错误！");
			finish();
			return;
		}

		mTopicTitle = topicDtails.getTopictitle();
		initTitle(mTopicTitle, Type.SHARE);

		isOver = 1 == topicDtails.getIsend();
		// An isend of 1 shows the ended label. Otherwise endtime is in seconds and is multiplied
		// by 1000 for formatting, so 1000 becomes 1,000,000 ms.
		if (isOver) {
			((TextView) findViewById(R.id.topic_time)).setText("已结束");
		} else {
			((TextView) findViewById(R.id.topic_time)).setText(formatTime(
					Long.valueOf(topicDtails.getEndtime()) * 1000)
					+ "结束");
		}

		// A missing topicnum counts as zero replies.
		mNumOfReplay = topicDtails.getTopicnum() != null ? Integer
				.valueOf(topicDtails.getTopicnum()) : 0;
		setNum();
		
		((TextView) findViewById(R.id.topic_introduce)).setText(topicDtails
				.getTopiccontent());
		ImgLoader.dislpayImg(topicDtails.getTopicimage(),
				(ImageView) findViewById(R.id.topic_img),
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// When the image arrives, its height is set to 9/16 of the screen width
						// using integer division: on a 1080-pixel screen, 1080/16 = 67 and 67*9 =
						// 603.
						view.setLayoutParams(new RelativeLayout.LayoutParams(
								android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
								BaseData.getScreenWidth() / 16 * 9));
						view.requestLayout();
						view.invalidate();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// The share text is the "话题：" title line, with the share_old_ends string added to the
		// longer form.
		String dstr = activity.getString(R.string.share_old_ends);
		setShareInfo(new ShareInfo(1, getShareWords(), getShareWords()+dstr, "", "",
				getShareLabel()));
	}

	private void setNum() {
	}

	String getShareWords() {
		return "话题：" + mTopicTitle;
	}

	@Override
	String getShareLabel() {
		return "互动_话题";
	}

	/**
	 * Adds the topic header as a list header so it scrolls with the replies. The listview is cast
	 * to MyListView for its refresh callbacks, so the layout must supply that type.
	 */
	@Override
	protected void init() {
		mListView = (ListView) findViewById(R.id.listview);
		mHeader = LayoutInflater.from(this).inflate(R.layout.header_topic, null);
		mListView.addHeaderView(mHeader);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFastScrollEnabled(true);
		((MyListView) mListView).setOnRefresh(this);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when scrolling has stopped, no request is running and
				// more pages exist. The last visible position must also reach mData.size() - 1,
				// and that position counts the header row.
				if (!isLoading && hasMore && scrollState == SCROLL_STATE_IDLE)
					if (view.getLastVisiblePosition() >= mData.size() - 1)
						loadMoreRelay(mComingPageIndex);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		initEditBox();
		mData = new ArrayList<TopicResponceEty>();
		mAdapter = new TopicResponceAdapter(this, mData);
		mListView.setAdapter(mAdapter);
		Bundle bd = getIntent().getExtras();
		// The launching intent must carry a topicId extra, and it is needed by both the details
		// request and every reply request.
		mTopicId = bd.getString("topicId");

		initTitle(bd.getString("topicTitle"), Type.SHARE);
		initGetData(Uris.setParams(Uris.URIS_TOPIC_DETAILS,"topicid", mTopicId));
		hasMore = true;
		loadMoreRelayRefresh();
	}

	/**
	 * Restarts paging at page 1. Used at start-up and on pull-to-refresh.
	 */
	private void loadMoreRelayRefresh() {
		mComingPageIndex = 1;
		loadMoreRelay(mComingPageIndex);
	}

	/**
	 * Finds the bottom-bar views and the edit box, hooks up the three click targets, and lets the
	 * back key close the open edit box.
	 */
	private void initEditBox() {
		zanLayout = (RelativeLayout) findViewById(R.id.zan);
		fengeImageView = (ImageView) findViewById(R.id.fengexian);
		linearLayout1 = (LinearLayout) findViewById(R.id.blank_edit);
		zanimg = (ImageView) findViewById(R.id.foot_praiseImage);
		zantext = (TextView) findViewById(R.id.foot_praiseText);
		mEdit = (EditTextForGalaxy3) findViewById(R.id.edit_box);
		mEdit.setGalaxyListener(new EditTextForGalaxy3.GalaxyListener() {

			@Override
			public void onBack(int keyCode, KeyEvent event) {
				if (editable)
					hideEditBox();
			}
		});
		findViewById(R.id.praiseLayout1).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		hideEditBox();
		
	}

	/**
	 * Requests one page of replies. Page 1 counts as a refresh: it calls finalHttp.delete on the
	 * list URL, sets hasMore again, and later clears mData so the new results replace the old ones
	 * instead of being appended.
	 */
	private void loadMoreRelay(final int pageIndex) {
		
		
		boolean refresh = 1 == pageIndex;
		if (refresh)
		{ 
			try {
				finalHttp.delete(Uris.URIS_TOPIC_RESPONCE_LIST, null);
			} catch (Exception e1) {
				Log.e("TopicActivity", "finalHttp.delete faild!!!");
			}
			hasMore = true;
		}
		if (hasMore) {
			isLoading = true;
			mComingPageIndex = pageIndex;

			AjaxParams ap = new AjaxParams();
			ap.put("topicid", mTopicId);
			ap.put("appsource", "3");
			ap.put("pagesize", PAGESIZE + "");
			ap.put("pagenum", pageIndex + "");
	
			if(Uris.URIS_TOPIC_RESPONCE_LIST ==null|| Uris.URIS_TOPIC_RESPONCE_LIST.equals(""))return;
			finalHttp.post(Uris.URIS_TOPIC_RESPONCE_LIST, ap,
					new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// The empty-state view is hidden on every response and shown again
							// only if the adapter ends up with no rows.
							mHeader.findViewById(R.id.empty).setVisibility(View.GONE);
							loadFinish();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							
							mHeader.findViewById(R.id.empty).setVisibility(View.GONE);

							try {
								JSONObject jo = new JSONObject(t);
								String totalPage = jo.getString("totalpage");
								String curPage = jo.getString("currentpage");
								if (!TextUtils.isEmpty(curPage)) {
									// A current page equal to the total ends paging. Otherwise the
									// next page index moves forward, so page 2 of 5 sets
									// mComingPageIndex to 3.
									if (curPage.equals(totalPage)) {
										hasMore = false;
										((MyListView) mListView).onNoMoreData();
									} else {
										hasMore = true;
										int cur = Integer.valueOf(curPage);

										int total = Integer.valueOf(totalPage);
										if (cur < total) {
											mComingPageIndex++;
										}
										((MyListView) mListView).onLoad();
									}

								}
								// Old rows are cleared only once a refresh response has arrived,
								// so the previous list stays visible while the request runs.
								if (refresh)
									mData.clear();
								JSONArray jarray = jo.getJSONArray("data");
								ArrayList<TopicResponceEty> comingData = ParseUtil
										.parseDataToCollection(jarray,
												TopicResponceEty.class);
								mData.addAll(comingData);
								mAdapter.notifyDataSetChanged();
								if (mAdapter.getCount() == 0) {
									mHeader.findViewById(R.id.empty).setVisibility(View.VISIBLE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// This runs even after a JSON or parse error, so the loading flag is
							// still cleared and paging can go on.
							loadFinish();
						}

					});
		}
	}

	/**
	 * Called from both the success and failure callbacks. It lets the scroll listener request
	 * again and stops the list's refresh indicator.
	 */
	private void loadFinish() {
		isLoading = false;
		((MyListView) mListView).endRefresh();
	}

	/**
	 * Posts only when a user is logged in, the text is not empty, and the text differs from
	 * lastMessage. lastMessage is set only on success, so a failed post can be retried with the
	 * same text.
	 */
	private void reply(final String content) {
		NewUserloginInfo info = MyApplication.app.getUserInfo();
		if(info == null){
			T.show(this, "请先登录！");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			T.show(this, "请输入内容！");
			return;
		}
		if(content.equals(lastMessage)){
			T.show(this, R.string.warning_same_msg);
			return;
		}
		AjaxParams ap = new AjaxParams();
		ap.put("topicid", mTopicId);
		ap.put("comment",content);
		ap.put("userid", info.getUserid()); 
		ap.put("appsource", "3");
		ap.put("username",MyApplication.app.getUserInfo().getNickname()+"");
		finalHttp.post(Uris.URIS_TOPIC_REPLY, ap, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The local reply count goes up at once, although the toast says the comment
				// appears only after review.
				mNumOfReplay++;
				setNum();
				T.show(TopicActivity.this,"审核通过后显示您的评论，并可获5积分。",true);
				lastMessage = content;
				MobileAppTracker.trackEvent(getShareWords(), "提交", getShareLabel(), 0, TopicActivity.this);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.show(TopicActivity.this, "评论失败，请检查您的网络。",true);
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_topic_main;
	}

	private LinearLayout linearLayout1;

	private ImageView zanimg;

	private TextView zantext;

	private RelativeLayout zanLayout;

	private ImageView fengeImageView;

	

	int k = 0;


	/**
	 * submit reads the input before closing the box. praiseLayout1 opens the box only when userID
	 * is not empty, and otherwise shows a login prompt.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.delete:
			hideEditBox();
			break;
		case R.id.submit:
			reply(getInput());
			hideEditBox();
			break;
		case R.id.praiseLayout1:
			if (userID.equals("")) {
				alert("请登录参与话题讨论");
			} else {
				showEditBox();
			}
			break;

		default:
			break;
		}

	}


	private String getInput() {
		return mEdit.getText().toString();
	}

	/**
	 * Hides the placeholder bar, shows the edit area, clears any earlier text, focuses it and
	 * opens the keyboard. Repeated calls have no effect.
	 */
	private void showEditBox() {
		if (!editable) {
			linearLayout1.setVisibility(View.GONE);
			this.findViewById(R.id.blank_edit_detail).setVisibility(View.VISIBLE);
			this.findViewById(R.id.edit_box).setVisibility(View.VISIBLE);
			mEdit.setText("");
			mEdit.requestFocus();
			BaseData.showKeyBoard(this, mEdit);
			editable = true;
		}
	}

	/**
	 * Reverses showEditBox: it closes the keyboard, hides the edit area and shows the placeholder
	 * bar again.
	 */
	private void hideEditBox() {
		if (editable) {
			BaseData.hideKeyBoard(this);
			this.findViewById(R.id.edit_box).setVisibility(View.GONE);
			this.findViewById(R.id.blank_edit_detail).setVisibility(View.GONE);
			linearLayout1.setVisibility(View.VISIBLE);
			editable = false;
		}
	}

	/**
	 * Pull-to-refresh reloads the replies from page 1.
	 */
	@Override
	public void onlistRefresh() {
		loadMoreRelayRefresh();
	}

}
