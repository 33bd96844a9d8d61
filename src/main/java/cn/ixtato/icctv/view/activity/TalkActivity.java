/*
 * Shows the comments of one fixed topic as a paged list and lets a logged-in user post a new one.
 * talkRefresh requests a page of ten, and initDataOnSucess replaces the list for page 1 and
 * appends items for later pages. pageIndex and the three refresh flags are shared by the
 * pull-to-refresh handler, the scroll listener and the response and failure callbacks. Together
 * they stop scrolling from starting a second next-page load while one is pending. The edit box is
 * shown and hidden by toggling three views, and editable guards both so repeated calls do nothing.
 */
package cn.ixtato.icctv.view.activity;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.TalkAdapter;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.TopicResponceEty;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.EditTextForGalaxy3;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkActivity extends BaseActivity implements View.OnClickListener {
	private boolean editable = false;
	private EditTextForGalaxy3 mEdit;
	private MyListView listView;
	private TalkAdapter talkAdapter;

	// 标记-知道最后一项的位置
	private int lastVisibleIndex;

	// 每页显示的数量
	private final int PAGESIZE = 10;
	// 请求页面索引
	private int pageIndex = 1;

	/**
	 * True while a next-page request started by scrolling is pending; cleared by a non-empty
	 * response or by a failure.
	 */
	private boolean isRefresh;
	/**
	 * Set once the last page has been reached, so further scrolling does nothing until a non-empty
	 * response clears it.
	 */
	private boolean isRefreshDone;
	/**
	 * Set by pull-to-refresh so the response ends the refresh animation even when the page comes
	 * back empty.
	 */
	private boolean isStartRefresh;

	// 总的页数
	private int totalPage;
	// 当前页数
	private int curPage;
	private String TAG = "TalkActivity";

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("全部评论");
		listView = (MyListView) findViewById(R.id.talklist);
		talkAdapter = new TalkAdapter(this);
		initEditBox();
		talkRefresh(pageIndex);
		initListener();
	}

	private void initListener() {
		// 添加刷新响应事件
		listView.setOnRefresh(new MyListView.OnRefresh() {
			@Override
			public void onlistRefresh() {
				pageIndex = 1;
				talkRefresh(pageIndex);
				isStartRefresh = true;
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (talkAdapter != null) {
					int currNum = talkAdapter.getCount();
					// A next page is loaded only when the list has stopped at its end and the
					// header is in its DONE state, meaning no pull refresh is showing.
					if ((lastVisibleIndex == currNum)
							&& (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
							&& (listView.getHeaderView().getCurrentState() == MyListView.HeaderView.DONE)) {
						if (!isRefreshDone && !isRefresh) {
							// Example: totalpage 3 with currentpage 2 loads page 3; once
							// currentpage reaches 3 the end is marked and pageIndex goes back to
							// 1.
							if (totalPage > curPage) {
								isRefresh = true;
								pageIndex++;
								listView.loading();
								talkRefresh(pageIndex);
							} else {
								isRefresh = false;
								isRefreshDone = true;
								listView.onNoMoreData();
								pageIndex = 1;
								Toast.makeText(TalkActivity.this, "已经没有更多评论了",
										Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount != 0) {
					// 当屏幕滚动且底部项==总项减1时表示滚动到底部
					// 为什么这里要减1呢,因为addFootView也算是一项;
					lastVisibleIndex = firstVisibleItem + visibleItemCount - 1
							- 1;
				}
			}
		});
	}
	private void initEditBox() {
		mEdit = (EditTextForGalaxy3) findViewById(R.id.edit_talk);
		mEdit.setGalaxyListener(new EditTextForGalaxy3.GalaxyListener() {
			@Override
			public void onBack(int keyCode, KeyEvent event) {
				if (editable) {
					hideEditBox();
				}
			}
		});
		findViewById(R.id.talk_delete).setOnClickListener(this);
		findViewById(R.id.talk_submit).setOnClickListener(this);
		findViewById(R.id.write_talk).setOnClickListener(this);
		hideEditBox();
	}

	/**
	 * Category text for the tracking event sent after a successful reply.
	 */
	String getShareWords() {
		return "评论：";
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_talk;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		// Only non-empty responses to the list request are handled; totalpage and currentpage feed
		// the scroll listener's next-page check.
		if (url.equals(Uris.URIS_TOPIC_RESPONCE_LIST) && !result.equals("")) {
			Log.d(TAG, result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				totalPage = jsonObject.getInt("totalpage");
				curPage = jsonObject.getInt("currentpage");
				List<TopicResponceEty> responceEties = ParseUtil
						.parseDataToCollection(jsonObject, "data",
								TopicResponceEty.class);
				Log.d(TAG, responceEties.toString());
				if (responceEties != null && !responceEties.isEmpty()) {
					// pageIndex is the page just requested: later pages are appended item by item,
					// while page 1 clears the adapter, reloads it and reattaches it.
					if (pageIndex != 1) {
						for (TopicResponceEty ety : responceEties) {
							talkAdapter.setlast(ety);
						}
						talkAdapter.notifyDataSetChanged();
					} else {
						talkAdapter.clear();
						talkAdapter.setdata(responceEties);
						listView.setAdapter(talkAdapter);
						talkAdapter.notifyDataSetChanged();
						listView.endRefresh();
					}
					// The loading flags are cleared only when the page had items; an empty page
					// leaves them as they were.
					isRefresh = false;
					isRefreshDone = false;
				}
				// 此处过于粗暴，容易出错
				if (isStartRefresh) {
					listView.endRefresh();
					isStartRefresh = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initDataOnFailure() {
		// A page that failed is asked again by the next scroll, a refresh by the next pull.
		if (isRefresh) {
			isRefresh = false;
			// Undoes the scroll listener's increment, so a failed page 3 leaves pageIndex at 2 and
			// the next scroll asks for page 3 again.
			pageIndex--;
			listView.onLoad();
		}
		listView.endRefresh();
		isStartRefresh = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_delete:
			hideEditBox();
			break;
		case R.id.talk_submit:
			String input = getInput();
			// Empty input only shows a prompt, and the edit box stays open.
			if (!"".equals(input)) {
				reply(input);
				hideEditBox();
			} else {
				cn.ixtato.icctv.util.T.show(this, "请输入内容！");
			}
			break;
		case R.id.write_talk:
			// An empty userID shows the login prompt instead of opening the edit box.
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

	private void hideEditBox() {
		if (editable) {
			BaseData.hideKeyBoard(this);
			findViewById(R.id.talk_edit_detail).setVisibility(View.GONE);
			findViewById(R.id.edit_talk).setVisibility(View.GONE);
			findViewById(R.id.write_talk).setVisibility(View.VISIBLE);
			editable = false;
		}
	}

	private String getInput(){
		return mEdit.getText().toString();
	}

	private  void reply(String content) {
		// Login is checked again at send time through the application's stored user info,
		// separately from the userID checked when the box was opened.
		final NewUserloginInfo info = MyApplication.app.getUserInfo();
		if (info == null) {
			cn.ixtato.icctv.util.T.show(this, "请先登录！");
		} else {
			AjaxParams ap = new AjaxParams();
			ap.put("topicid", "147");
			ap.put("comment", content);
			ap.put("userid", info.getUserid());
			ap.put("appsource", "3");
			ap.put("username",
					MyApplication.app.getUserInfo().getNickname() + "");
			// On success the user is told the comment appears after review, and a submit event is
			// tracked under getShareWords; the list is not reloaded.
			finalHttp.post(Uris.URIS_TOPIC_REPLY, ap, new AjaxCallBack<String>() {

				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
                    cn.ixtato.icctv.util.T.show(TalkActivity.this, "审核通过后显示您的评论，并可获5积分。", true);
                    MobileAppTracker.trackEvent(getShareWords(), "提交",  getShareLabel(), 0, TalkActivity.this);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					cn.ixtato.icctv.util.T.show(TalkActivity.this, "评论失败，请检查您的网络。", true);
				}
			});
		}
	}
	/**
	 * Clears any old text and focuses the field before the keyboard is shown.
	 */
	private void showEditBox() {
		if (!editable) {
			findViewById(R.id.write_talk).setVisibility(View.GONE);
			findViewById(R.id.talk_edit_detail).setVisibility(
					View.VISIBLE);
			findViewById(R.id.edit_talk).setVisibility(View.VISIBLE);
			mEdit.setText("");
			mEdit.requestFocus();
			BaseData.showKeyBoard(this, mEdit);
			editable = true;
		}
	}

	/**
	 * The parameter shadows the field, but every caller sets the field first and passes it, so
	 * both hold the same page.
	 */
	private void talkRefresh(int pageIndex) {
		AjaxParams ap = new AjaxParams();
		ap.put("topicid", "147");
		ap.put("appsource", "3");
		ap.put("pagesize", PAGESIZE + "");
		ap.put("pagenum", pageIndex + "");
		initPostData(Uris.URIS_TOPIC_RESPONCE_LIST, ap);
	}

}
