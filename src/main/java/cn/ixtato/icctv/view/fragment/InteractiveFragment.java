/*
 * Shows a paged list of interactive activities and offers static lookups from an activity type
 * code to its display label and tag icon. listrefresh requests the page held in page.
 * getInteractiveList parses the reply, appends its items (clearing first when it was page 1),
 * advances page and sets hasMore from the server's page count. The refresh callback resets page to
 * 1, while the scroll listener asks for the next page once the list rests at its end. isLoading,
 * hasMore, page and lastVisibleIndex are shared by these paths.
 */
package cn.ixtato.icctv.view.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.InteractivelistAdapter;
import cn.ixtato.icctv.entity.InteractiveTitle;
import cn.ixtato.icctv.entity.Page;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteractiveFragment extends BaseFragment {
	public static final String HD_YYY = "scratch";	//摇一摇
	public static final String HD_GUESS = "guess";	//竞猜
	public static final String HD_PRIZE = "prize";	//抽奖
	public static final String HD_TOPIC = "topic";	//话题
	public static final String HD_VOTE = "vote";	//投票
	public static final String HD_CHAT = "chat";	//聊天
	public static final String HD_ANSWER = "answer";	//答题
	public static String[] hdTypes = new String[]{HD_YYY, HD_GUESS, HD_PRIZE, HD_TOPIC, HD_VOTE, HD_CHAT, HD_ANSWER};
	
	private MyListView listView;
	private String[] channels = new String[] { "CCTV-1", "CCTV-2", "CCTV-3",
			"CCTV-4", "CCTV-5", "CCTV-6", "CCTV-7", "CCTV-8", "CCTV-9",
			"CCTV-10", "CCTV-11", "CCTV-12", "CCTV-13", "CCTV-14", "CCTV-15" };
	private String[] types = new String[] { "答题", "话题", "竞猜", "投票", "报名",
			"抽奖", "抢票" };
	private String[] title = new String[] { "按频道", "按类型", "全部",	};
	private HashMap<String, Object> items;
	private InteractivelistAdapter adapter;
	/**
	 * Next page to request, starting at 1 and raised after each reply with code 0 that parses.
	 */
	private int page;
	/**
	 * Example: rows 15 to 26 visible gives 15 + 12 - 1 - 1 = 25, which triggers a load when the
	 * adapter holds 25 items.
	 */
	private int lastVisibleIndex;
	private int msize;
	private boolean isLoading;
	private boolean hasMore;
	private int pageCount;
    final int PAGE_SIZE = 20;
    
	@Override
	protected int getContentViewID() {
		return R.layout.fragment_interactive;
	}

	@Override
	protected void init() {
		TAG = "InteractiveFragment";
		items = new HashMap<String, Object>();
		items.put(title[0], channels);
		items.put(title[1], types);
		items.put(title[2], null);
		page = 1;
	}

	@Override
	protected void initChildView(View view) {
		listView = (MyListView) view.findViewById(R.id.interactivelist);
		listView.enableRefresh(true);
		setListeners();
		refresh();
	}
	
	@Override
	public void refresh() {
		if (!isLoadComplete) {
			listrefresh();
	}
}
	private void listrefresh() {
		// Both flags are raised before the request so the scroll listener does not fire again
		// while it runs.
		hasMore = true;
		isLoading = true;
		listView.onLoadStart();
		initGetData(Uris.setParams(Uris.getUrlNotNull(getActivity(), Uris.URIS_HD_LIST), "page", page+""));
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		getInteractiveList(result);
	}
	
	/**
	 * 获取互动类表
	 * 
	 * @param result 返回数据的json
	 */
	private void getInteractiveList(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			// Any code other than 0 skips the update, but the load still ends below with hasMore
			// as it was.
			int resultcode = jsonobject.getInt("code");
			if (resultcode == 0) {
				JSONArray jsonArray = jsonobject.optJSONArray("data");
				JSONObject pagerObject = jsonobject.getJSONObject("pager");
				Page pager = ParseUtil.parseDataToEntity(jsonobject, "pager",
						Page.class);

				// A pageCount that does not parse as an integer throws and lands in the catch,
				// which also skips advancing page.
				if (pager.getCount() != null) {
					pageCount = Integer.valueOf(pager.getPageCount());
				}
				List<InteractiveTitle> minteractives = ParseUtil
						.parseDataToCollection(jsonArray,
								InteractiveTitle.class);
				// The adapter is made on the first reply and reused afterwards. A page-1 reply
				// clears it before appending, so a refresh replaces the list.
				if (adapter == null) {
					adapter = new InteractivelistAdapter(context);
					adapter.addlist(minteractives);
					listView.setAdapter(adapter);
				} else {
					if (page == 1) {
						adapter.clear();
					}
					adapter.addlist(minteractives);
					adapter.notifyDataSetChanged();
					listView.requestFocusFromTouch();
				}
				// Example: after page 3 of 3, page becomes 4, which is above 3, so hasMore is
				// false. If no count was ever read, pageCount is 0 and hasMore is false after any
				// page.
				page++;
				if (page > pageCount)
					hasMore = false;
				else
					hasMore = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			listView.onLoadComplete(false);
		}
		isLoading = false;
		listView.onLoadComplete(hasMore);
	}
	
	@Override
	protected void initDataOnFailure() {
		isLoading = false;
		listView.onLoadComplete(false);
	}


	
	private void setListeners() {
		listView.setOnRefresh(new MyListView.OnRefresh() {
			@Override
			public void onlistRefresh() {
				// Resetting to page 1 makes the reply replace the list instead of appending to it.
				page =1;
				listrefresh();
			}
		});
	
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter != null) {
					msize = adapter.getCount();
					if (!isLoading && lastVisibleIndex==msize
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& listView.getHeaderView().getCurrentState() == MyListView.HeaderView.DONE
							&& hasMore) {
						listrefresh();
					}
					ImgLoader.cutImageLoaderStateOnScrollStateChanged(scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Skipped while the list is empty, so the index is not derived from zero rows.
				if(totalItemCount!=0)
					lastVisibleIndex = firstVisibleItem+visibleItemCount-1-1;
			}

		});
	
	}

	
	/**
	 * Gives an empty string for a null, empty or unknown code, and the longer label 边看边聊 for chat.
	 */
	public static String getHdType(String typeString){
		return TextUtils.isEmpty(typeString)?"":
			HD_ANSWER.equals(typeString)?"答题":
        	HD_GUESS.equals(typeString)?"竞猜":
    		HD_PRIZE.equals(typeString)?"抽奖":
    		HD_VOTE.equals(typeString)?"投票":
    		HD_CHAT.equals(typeString)?"边看边聊":
    		HD_TOPIC.equals(typeString)?"话题":
    		HD_YYY.equals(typeString)?"摇一摇":"";
	}
	
	/**
	 * Falls back to R.drawable.nothing for a null, empty or unknown code.
	 */
	public static int getHdTagIcon(String type){
		int i = R.drawable.nothing;
		if (!TextUtils.isEmpty(type)) {
			if (HD_GUESS.equals(type)) {
				i = R.drawable.tag_guess;
			} else if (HD_ANSWER.equals(type)) {
				i = R.drawable.tag_answer;
			} else if (HD_PRIZE.equals(type)) {
				i = R.drawable.tag_prize;
			} else if (HD_VOTE.equals(type)) {
				i = R.drawable.tag_vote;
			} else if (HD_CHAT.equals(type)) {
				i = R.drawable.tag_chat;
			} else if (HD_TOPIC.equals(type)) {
				i = R.drawable.tag_topic;
			} else if (HD_YYY.equals(type)) {
				i = R.drawable.tag_yyy;
			}
		}
		return i;
	}
	
}
