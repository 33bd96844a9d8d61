/*
 * Shows a paged list of chat comments for one item, with an "all" tab and a "host" tab that
 * filters by the host and guest ids passed in the intent. init reads the extras, builds the views
 * and fires the first page through initGetData; the base class then calls initDataOnStart and
 * initDataOnSucess. Later pages, pull-to-refresh and tab switches go through loadMoreRelay, whose
 * callbacks feed setInfo. setInfo picks a parser by tabIndex; each parser updates totle, hasMore
 * and mComingPageIndex and replaces or extends mData, the list the adapter shows. Tapping a floor
 * sets curEntity, and the send button posts either a reply to that floor or a new comment through
 * reply.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.WatchChatAdapter;
import cn.ixtato.icctv.entity.FloorEntity;
import cn.ixtato.icctv.entity.FloorEntityGroup;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.FloorBaseView;
import cn.ixtato.icctv.view.TabLinearLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WChatListActivity extends BaseActivity implements View.OnClickListener, MyListView.OnRefresh,TabLinearLayout.OnTabClickListener, FloorBaseView.OnFloorChosenListener {

	/**
	 * Filled from the intent extras in init; mTopicTitle also labels tracked events and share
	 * text.
	 */
	public String mTopicId;
	public String mTopicTitle;
	public String mItemId;
	/**
	 * 0 selects the all-comments request and parser, 1 the host/guest one; set from the tab's
	 * Integer tag in onTabClick.
	 */
	private int tabIndex;
	/**
	 * Total count from the last parsed response; used for the page count and passed to the
	 * adapter.
	 */
	private int totle;


	/**
	 * Host and guest ids from the extras, or null when absent; used for authorid[] filters, group
	 * construction and isHostOrGuest.
	 */
	private ArrayList<String> hosts;
	private ArrayList<String> guests;
	/**
	 * Group size from the all-tab response; the host tab reuses the last value, which stays 0 if
	 * no all-tab response was parsed yet.
	 */
	private int divide;

	
	private MyListView mListView;
	private ProgressBar pBar;
	

	
	private Handler mHandler;
	private WatchChatAdapter mAdapter;
	

	/**
	 * Next page to request, 1-based; the parsers advance it when pages remain and a refresh resets
	 * it to 1.
	 */
	private int mComingPageIndex=1;
	
	
	private EditText mEdit;
	
	/**
	 * hasMore and isLoading gate scroll-triggered loading; isLoading is cleared only in
	 * loadFinish.
	 */
	private boolean hasMore;
	private boolean isLoading;
	
	private TabLinearLayout mTabLinearLayout;
	/**
	 * Set after the first address prompt so it is shown once per activity instance.
	 */
	private boolean flag;
	
	
	//每页长度，用于分页查询;
	private final int PAGESIZE;
	/**
	 * Shared with the adapter and mutated in place, so notifyDataSetChanged is enough after
	 * parsing.
	 */
	private ArrayList<FloorEntityGroup> mData;

	/**
	 * PAGESIZE is final and gets assigned here; init later swaps mData for a fresh list.
	 */
	public WChatListActivity(){
		PAGESIZE=10;
		mData=new ArrayList<FloorEntityGroup>();
	}

	/**
	 * 首次获取数据通知
	 */
	@Override
	protected void initDataOnStart(String url, String jsonString) {
		pBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 首次获取数据通知
	 */
	@Override
	protected void initDataOnSucess(String url, String result) {
		// Builds a new adapter over mData, replacing the one made in init, then applies the agree
		// state before attaching it.
		pBar.setVisibility(View.GONE);
		setInfo(true, result);
		mAdapter=new WatchChatAdapter(WChatListActivity.this,mData);
		mAdapter.setTotal(totle);
		mAdapter.setChosenListener(this);
		notifyAgreeState();
		mListView.setAdapter(mAdapter);
		loadFinish();
		
		// loadFinish has just cleared isLoading, so the toast appears whenever the parsed list is
		// empty.
		if (0 == mAdapter.getCount() && !isLoading)
			T.show(this, "暂无评论！");
		
	}
	
	private void setInfo(boolean fresh,String result){
		if(tabIndex==0)
			setPeopleInfo(fresh, result);
		else if(1==tabIndex)
			setHostInfo(fresh, result);
		// Tells the list footer whether further pages can be loaded.
		mListView.onLoadComplete(hasMore);
		
	}
	
	/**
	 * Expects code "0" and data with divide, total and a content array of groups, each with count
	 * and an info list. A non-zero code calls errorMsg and returns before mData changes, leaving
	 * hasMore as it was.
	 */
	private void setPeopleInfo(boolean fresh,String result){
		ArrayList<FloorEntityGroup> data = new ArrayList<FloorEntityGroup>();
		try {
			
			JSONObject j = new JSONObject(result);
			if (!"0".equals(j.getString("code"))) {
				errorMsg();
				return;
			}
			
			JSONObject jo = j.getJSONObject("data");
			
			//每页多少条分组
            divide=jo.getInt("divide");
			totle = jo.getInt("total");

			JSONArray content = jo.getJSONArray("content");
			for (int i = 0; i < content.length(); i++) {
				JSONObject o = content.getJSONObject(i);
				//分组下总人数
				int count = o.getInt("count");
				
				// Each JSON group becomes one FloorEntityGroup carrying its headcount, the page's
				// divide and the host/guest lists.
				ArrayList<FloorEntity> es=ParseUtil.parseDataToCollection(o,"info", FloorEntity.class);
				FloorEntityGroup fg=new FloorEntityGroup(mItemId,es,false,count,divide,mTopicId);
				fg.setHostsAndGuests(hosts,guests);
				data.add(fg);
			}

			//计算总页数
			int sumPage=totle/PAGESIZE;
			if(totle%PAGESIZE>0)sumPage++;
			if (mComingPageIndex < sumPage) {
				hasMore = true;
				mComingPageIndex++;
			} else
				hasMore = false;
		} catch (Exception e) {
			hasMore = false;
			e.printStackTrace();
		}

		// A fresh load replaces the list; otherwise the page is appended.
		if (fresh)
			mData.clear();
		mData.addAll(data);
	
	}
	
	/**
	 * Checks no response code; content is a flat entity list, each wrapped in its own group with
	 * count 1 and the divide left from the last all-tab parse.
	 */
	private void setHostInfo(boolean fresh,String result){
		ArrayList<FloorEntityGroup> data = new ArrayList<FloorEntityGroup>();
		try {
			
			JSONObject jo = new JSONObject(result);
			jo = jo.getJSONObject("data");
			
			totle = jo.getInt("total");
			
			ArrayList<FloorEntity> content=ParseUtil.parseDataToCollection(jo,"content", FloorEntity.class);

			for (int i = 0; i < content.size(); i++) {
				ArrayList<FloorEntity>es=new ArrayList<FloorEntity>();
				es.add(content.get(i));
				FloorEntityGroup fg=new FloorEntityGroup(mItemId,es,false,1,divide,mTopicId);
				fg.setHostsAndGuests(hosts, guests);
				data.add(fg);
			}
			
			//计算总页数
			int sumPage=totle/PAGESIZE;
			if(totle%PAGESIZE>0)sumPage++;
			
			if (mComingPageIndex < sumPage) {
				hasMore = true;
				mComingPageIndex++;
			} else
				hasMore = false;
		} catch (Exception e) {
			hasMore = false;
			e.printStackTrace();
		}
		if(fresh)mData.clear();
		mData.addAll(data);
	}
	
	/**
	 * 请求失败通知
	 */
	@Override
	protected void initDataOnFailure() {}
	
	/**
	 * Returns the handler made in init, or null before init runs.
	 */
	public Handler getXHandler() {
		return mHandler;
	}

	@Override
	protected void init() {
		mHandler=new Handler();
		
		Bundle b = getIntent().getExtras();

		// Without extras only errorMsg runs; all view setup and the first request sit in the else
		// branch.
		if (b == null) {
			errorMsg();
		} else {
			mTopicId = b.getString("topicId");
			mTopicTitle = b.getString("topicTitle");
			mItemId=b.getString("itemId");
			
			hosts=b.getStringArrayList("hostId");
			guests=b.getStringArrayList("guestId");
			

		initTitle(getResources().getString(R.string.watch_chat), Type.USER);
		
		mTabLinearLayout=(TabLinearLayout)findViewById(R.id.tabs);
		mTabLinearLayout.changeText(new String[]{"全部","主持人"});
		mTabLinearLayout.refresh(0);
		mTabLinearLayout.setOnTabClickListener(this);
		
		// The tab bar hides only when both id lists are missing.
		if (hosts == null && guests == null) {
			mTabLinearLayout.setVisibility(View.GONE);
		}

		mListView = (MyListView) findViewById(R.id.listview);
		mListView.setFastScrollEnabled(true);
		mListView.setOnRefresh(this);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFastScrollEnabled(true);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page once scrolling stops with the last visible position at or
				// past mData's last index, provided no load is running and pages remain.
				if (!isLoading && hasMore&& scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= mData.size() - 1) 
					loadMoreRelay(mComingPageIndex);
				ImgLoader.cutImageLoaderStateOnScrollStateChanged(scrollState);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}
		});
		
		// mData and the adapter are recreated here before the first request.
		mData=new ArrayList<FloorEntityGroup>();
		//初始化adapter
		mAdapter = new WatchChatAdapter(this,mData);
		mListView.setAdapter(mAdapter);
		
		//启动分页
		hasMore = true;
		
		// First page of the all tab; the base class delivers the result to initDataOnSucess.
		initGetData(
				Uris.setParams(Uris.getUrlNotNull(this, "cgettree_url"), 
						"itemid", mItemId, 
						"app", "icctv", 
						"itemtype", "0", 
						"page", mComingPageIndex+"" , 
						"prepage", PAGESIZE+""));
		
		//开启滑动加载
		mListView.onLoadStart();


		pBar=(ProgressBar)findViewById(R.id.pbar);
		
		findViewById(R.id.btn_face).setOnClickListener(this);
		findViewById(R.id.btn_face).setVisibility(View.GONE);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
		
		mEdit=(EditText)findViewById(R.id.edit);
		
		mEdit.setFocusable(true);
		mEdit.setFocusableInTouchMode(true);
		mEdit.clearFocus();
		}
		
	}
	
	private boolean isLogin;
	private String uid;
	private String nickName;
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume, so a return from the login screen picks up uid and nickName;
		// both keep old values when logged out.
		isLogin=BaseData.isLogin(this);
		if(isLogin){
			uid=BaseData.getUserInfo(this).getUid();
			nickName=BaseData.getUserInfo(this).getUsernick();
		}
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_watch_chat_list;
	}

	@Override
	public void onlistRefresh() {
		// Pull-to-refresh reloads page 1 of the current tab.
		loadMoreRelayRefresh();
	}
	
	/**
	 * 刷新
	 */
	private void loadMoreRelayRefresh() {
		// Page 1 is what loadMoreRelay treats as a refresh.
		mComingPageIndex=1;
		loadMoreRelay(mComingPageIndex);
	}

	//拼装参数
		private void loadMoreRelay(int pageIndex) {
			// For page 1 it calls finalHttp.delete on the tree URL, ignoring any exception, and
			// forces hasMore true so a refresh runs even after the last page.
			final boolean refresh=1==pageIndex?true:false;
			if(refresh){
				try{
					finalHttp.delete(Uris.getUrlNotNull(this, "cgettree_url"), null);
				}catch(Exception e){}
				hasMore=true;
			}
			if (!hasMore) 
				return;
			// Marks a load as running before the request; both the success and failure callbacks
			// clear it through loadFinish.
			isLoading=true;
			mListView.onLoadStart();
			mComingPageIndex=pageIndex;
			switch (tabIndex) {
			case 0:
				if(Uris.getUrlNotNull(this, "cgettree_url")==null||
						Uris.getUrlNotNull(this, "cgettree_url").equals(""))return;
				finalHttp.get(
						Uris.setParams(Uris.getUrlNotNull(this, "cgettree_url"), 
								"itemid", mItemId, 
								"app", "icctv", 
								"itemtype", "0", 
								"page", mComingPageIndex+"" , 
								"prepage", PAGESIZE+""),
						null, new AjaxCallBack<String>() {

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								pBar.setVisibility(View.GONE);
								loadFinish();
							}

							@Override
							public void onStart() {
								super.onStart();
								pBar.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(String t) {
								super.onSuccess(t);
								pBar.setVisibility(View.GONE);
								
								setInfo(refresh, t);
								mAdapter.setTotal(totle);
								mAdapter.notifyDataSetChanged();
								// A refresh scrolls back to the top after the list is replaced.
								if (refresh)
									mListView.setSelection(0);
								loadFinish();
								
								if (0 == mAdapter.getCount() && !isLoading)
									T.show(WChatListActivity.this, "暂无评论！");
							}
						});
				break;
			case 1:
				// The host URL is built by hand: a '?' if missing, then the encoded paging params,
				// then one authorid[] per host and then per guest, e.g. hosts [a], guests [b]
				// gives ...&authorid[]=a&authorid[]=b.
				if (!TextUtils.isEmpty(Uris.getUrlNotNull(this, "cgetbyuid_url"))) {
					
					AjaxParams ap = new AjaxParams();
					ap.put("itemid", mItemId);
					ap.put("app", "icctv");
					ap.put("itemtype", "0");
					ap.put("page", "" + mComingPageIndex);
					ap.put("prepage", "" + PAGESIZE);
					
					StringBuffer sb=new StringBuffer("");
					if(hosts!=null&&hosts.size()>0){
						for(int i=0;i<hosts.size();i++){
							sb.append("&authorid[]="+hosts.get(i));
						}
					}
					
					if(guests!=null&&guests.size()>0){
						for(int i=0;i<guests.size();i++){
							sb.append("&authorid[]="+guests.get(i));
						}
					}
					
					String hostsUrl = Uris.getUrlNotNull(this, "cgetbyuid_url");
					hostsUrl=hostsUrl.endsWith("?")?hostsUrl:hostsUrl+"?";
					hostsUrl = hostsUrl 
							+ ap.toString()
							+ sb.toString();
					finalHttp.get(hostsUrl, null, new AjaxCallBack<String>() {

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							pBar.setVisibility(View.GONE);
							loadFinish();
						}

						@Override
						public void onStart() {
							super.onStart();
							pBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onSuccess(String t) {
							// 成功
							super.onSuccess(t);
							pBar.setVisibility(View.GONE);
							setInfo(refresh, t);
							mAdapter.setTotal(totle);
							mAdapter.notifyDataSetChanged();
							if (refresh)
								mListView.setSelection(0);
							loadFinish();
							
							if (0 == mAdapter.getCount() && !isLoading)
								T.show(WChatListActivity.this, "暂无评论！");
						}
					});
				}
				break;
			}
		}
	
	/**
	 * Clears the loading flag and updates the footer from hasMore.
	 */
	private void loadFinish() {
		isLoading=false;
		mListView.onLoadComplete(hasMore);
	}
	
	private String lastMessage;
	
	/**
	 * Encodes "uid=<uid>&time=<unix seconds>" as UTF-8, Base64 with DEFAULT flags and then URL
	 * encoding; a null uid appears as the text null.
	 */
	public static String getBase64Data(String uid){
	    String data = null;
	    String arg = "uid="+uid+"&time="+System.currentTimeMillis()/1000;

	    byte[] arg_b = null;
		try {
			arg_b = arg.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    if (arg_b != null)
	        data = Base64.encodeToString(arg_b, Base64.DEFAULT);
	    return URLEncoder.encode(data);
	}
	/**
	 * A non-null fEntity makes this a reply carrying the floor's tid and pid as replyid; null
	 * posts a top-level comment. Both send author fields and the Base64 token to cpost_url.
	 */
	private void reply(final String content,FloorEntity fEntity) {
		AjaxParams ap=new AjaxParams();
		
		if(fEntity!=null){
			ap.put("app", ConstantUtil.APP);
			ap.put("itemid", mItemId);
			ap.put("itemtype", "0");
			ap.put("tid", fEntity.getTid());
			ap.put("replyid", fEntity.getPid());
			ap.put("message", content);
			ap.put("authorid", uid);
			ap.put("author", nickName);
			ap.put("data", getBase64Data(uid));
			
			EventTracker.track(this, mTopicTitle, "回复留言", "互动_边看边聊");
			
		}else{
			ap.put("app", ConstantUtil.APP);
			ap.put("itemid", mItemId);
			ap.put("itemtype", "0");
			ap.put("message", content);
			ap.put("authorid", uid);
			ap.put("author", nickName);
			ap.put("data", getBase64Data(uid));
			
			EventTracker.track(this, mTopicTitle, "提交留言", "互动_边看边聊");
		}
		
		finalHttp.post(Uris.getUrlNotNull(this, "cpost_url"), ap,new AjaxCallBack<String>(){

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideEditBox();
				try {
					JSONObject jo=new JSONObject(t);
					// A non-zero code shows the code and returns before lastMessage is set, so the
					// same text can be resent.
					if(!"0".equals(jo.getString("code"))){
						T.show(WChatListActivity.this, "评论失败，请重新发送。"+jo.getString("code"), true);
						return;
					}
					mEdit.setText("");
					T.show(WChatListActivity.this,isHostOrGuest()?"发送成功，请刷新评论":"审核通过后显示您的评论。" , true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also runs after a JSON parse error, so the duplicate check then blocks resending
				// that text.
				lastMessage = content;
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.show(WChatListActivity.this, "评论失败，请检查您的网络。", true);
			}
			
		});
	}
	
	
	/**
	 * False when logged out; otherwise a linear equals match of uid against hosts, then guests.
	 */
	protected boolean isHostOrGuest(){
		if(!isLogin)return false;
		if(hosts!=null){
			for(int i=0;i<hosts.size();i++){
				if(hosts.get(i).equals(uid))return true;
			}
		}
		if(guests!=null){
			for(int i=0;i<guests.size();i++){
				if(guests.get(i).equals(uid))return true;
			}
		}
		return false;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_face:
			showEditBox();
			break;
		case R.id.btn_send:

			// 未登录
			if (!isLogin) {
				loginForResult(this, "请先登录！");
				break;
			}
			// 空
			if (TextUtils.isEmpty(getInput())) {
				T.show(WChatListActivity.this, "请输入内容！");
				break;
			}
			// 信息重复
			else if (getInput().equals(lastMessage)) {
				T.show(this, R.string.warning_same_msg);
				break;
			}
			// 是否填写地址
			else if (!flag&&!BaseData.isHaveAddrInfo(this)) {
				loginForResult(this, "请完善您的个人资料，可以进行抽奖哦！",
						11);
				// A second tap then skips the address check and sends.
				flag = true;
				break;
			}
			reply(getInput(),curEntity);
			mEdit.clearFocus();
			break;
		}
	}
	public void showEditBox() {
		BaseData.showKeyBoard(this, mEdit);
	}

	private void hideEditBox() {
		BaseData.hideKeyBoard(this);
	}
	
	private String getInput(){
		return mEdit.getText().toString();
	}

	String getShareWords() {
		return "边看边聊：" + mTopicTitle;
	}

	@Override
	String getShareLabel() {
		return "互动_边看边聊";
	}

	/**
	 * 顶部栏点击切换
	 */
	@Override
	public void onTabClick(View tab) {
		// The tab tag must be an Integer index; the footer is reset to allow loading before page 1
		// of the new tab loads.
		tabIndex=(Integer)tab.getTag();
		mListView.onLoadComplete(true);
		onlistRefresh();
		EventTracker.track(this,mTopicTitle, 0==tabIndex?"切换全部页":"切换主持人页", "互动_边看边聊");
	}
	
	private FloorEntity curEntity;
	/**
	 * 选中楼层准备回复调用
	 */
	@Override
	public void onFloorSelected(FloorEntity entity) {
		// Stores the floor that the next send replies to, then opens the keyboard.
		curEntity=entity;
		
		show();
	}
	
	private void show() {
		mEdit.requestFocus();
		// Requests focus now and shows the soft keyboard 200 ms later on the Timer's thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) WChatListActivity.this.
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mEdit, 0);
			}
		}, 200);
	}

	
	private void notifyAgreeState(){
		// Agree state needs uid, so it applies only when logged in.
		if (isLogin) {
			mAdapter.setAgreeState(uid,mTopicId);
			mAdapter.notifyDataSetChanged();
		} 
	}

}
