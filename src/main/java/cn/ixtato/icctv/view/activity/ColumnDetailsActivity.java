/*
 * Shows one programme column: a header with picture, channel, host, air time and a collapsible
 * brief, above three tabbed lists of videos, interactions and info articles, each paged from its
 * own endpoint. init asks for the column details and the info and interaction lists, but the video
 * list is asked for only once the details supply its album id. Every response returns through
 * initDataOnSucess, which picks a parser by URL; each parser fills or extends its adapter and then
 * reinstalls that list's pull-to-refresh, scroll and click listeners. The three tabs share one set
 * of paging fields (listView, page, size and the refresh flags), which a tab change repoints at
 * the shown list.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ColumnInfoAdapter;
import cn.ixtato.icctv.adapter.ColumnVideoAdapter;
import cn.ixtato.icctv.adapter.ColumnhdAdapter;
import cn.ixtato.icctv.entity.BaseVideoInfo;
import cn.ixtato.icctv.entity.ColumnDetail;
import cn.ixtato.icctv.entity.ColumnInfo;
import cn.ixtato.icctv.entity.Columnhd;
import cn.ixtato.icctv.entity.Timer;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.VideoItem;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.listview.MyListView.OnRefresh;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.fragment.DummyTabContent;
import cn.ixtato.player.entity.AdInfo;
import cn.ixtato.player.entity.VideoInfo;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目详细页信息
 */
public class ColumnDetailsActivity extends BaseActivity {
	private ImageView headpic;
	private TabHost mTabHost;
	private String TAB_INFO = "INFO";
	private String TAB_VIDEO = "VIDEO";
	private String TAB_HUDONG = "HUDONG";
	private RelativeLayout jiemu, jianjieLayout, columnInfo, columnVideo,
			columnHd;
	private ImageView jiaobiao, col_icon;
	/**
	 * True while the brief is hidden; toggleBrief flips it together with the arrow icon.
	 */
	private boolean flag = true;
	private TextView content, name, host, time;
	private String columnID, columnName;
	private RelativeLayout waitInfo, waitVideo, waitHd;
	private ColumnInfoAdapter adapter1;
	private ColumnVideoAdapter adapter2;
	private ColumnhdAdapter adapter3;
	/**
	 * listView is whichever of listView1 (info), listView2 (video) or listView3 (interaction) is
	 * shown, and it is the one whose header endRefresh stops.
	 */
	private MyListView listView, listView1, listView2, listView3;
	private ColumnDetail detaile;
	/**
	 * Set while a scroll-triggered next page is in flight, so a second scroll cannot ask again;
	 * initDataOnFailure also uses it to know a page must be rolled back.
	 */
	private boolean isRefresh;
	/**
	 * Set by pull-to-refresh and cleared by the next successful response, which ends the shown
	 * list's refresh header.
	 */
	private boolean isStartRefresh;
	private ScrollView scrollview;
	private int lastVisibleIndex;
	/**
	 * Page of the shown list; listrefresh copies it into page1..page3 before each request.
	 */
	private int page;
	// The page last asked for on the interaction, video and info lists (as size1..size3 hold
	// their totals).
	private int page1 = 1, page2 = 1, page3 = 1;
	/**
	 * Set once the shown list has no more pages; any later successful response clears it again.
	 */
	private boolean isRefreshDone;
	private View contentTab, videoTab, hdTab;
	private boolean flagInfo, flagvideo, flaghd;
	/**
	 * Total item count of the shown list; while it stays -1 the scroll check size > msize fails
	 * and loading stops.
	 */
	private int size = -1;
	private int size1, size2, size3;
	private String TAG = "ColumnDetailsActivity";
	private AjaxParams params;

	@Override
	protected void init() {
		setType(Type.USER);
		findbyid();
		initTabView();
		// The starting intent must carry extras with columnID and columnName; columnID keys every
		// list request below.
		Bundle bundle = getIntent().getExtras();
		columnID = bundle.getString("columnID");// 这是一个唯一的标识
		columnName = bundle.getString("columnName");

		params = new AjaxParams();
		params.put("column_id", columnID);

		// When bundel holds the keys that onSaveInstanceState writes, the static Uris endpoints
		// are put back, so the responses below still match the URLs they were asked for.
		if (bundel != null) {
			if (bundel.containsKey("details")) {
				Uris.URIS_PROGRAM_DETAILS = bundel.getString("details");
			}
			if (bundel.containsKey("info")) {
				Uris.URIS_PROGRAM_LIST_INFO = bundel.getString("info");
			}
			if (bundel.containsKey("video")) {
				Uris.URIS_VIDEO_LIST = bundel.getString("video");
			}
			if (bundel.containsKey("hd")) {
				Uris.URIS_NEWHD_LIST = bundel.getString("hd");
			}
		}

		// Details come first; their response chains the video list request, since only the details
		// carry the video album id.
		initGetData(Uris.URIS_PROGRAM_DETAILS, params);
		LogUtil.i("ColumnDetailActivity", "columnID: " + columnID);
		LogUtil.i("ColumnDetailActivity", "columnName " + columnName);
		LogUtil.i("ColumnDetailActivity", "url:" + Uris.URIS_PROGRAM_DETAILS);
		LogUtil.i("ColumnDetailActivity", "url:" + Uris.URIS_PROGRAM_LIST_INFO);
		LogUtil.i("ColumnDetailActivity", "url:" + Uris.URIS_VIDEO_LIST);
		LogUtil.i("ColumnDetailActivity", "url:" + Uris.URIS_HD_LIST);
		// page must be 1 before the first responses arrive, as page1..page3 are, so that a first
		// result refills the adapter instead of adding to it.
		page = 1;

		// Listeners are installed after initTabView, so the initial setCurrentTab does not go
		// through onTabChanged and the start state comes from findbyid.
		initListeners();
		startrefresh();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These four endpoint URLs are what init reads back, keeping the request URLs and the
		// dispatch in initDataOnSucess in step.
		outState.putString("details", Uris.URIS_PROGRAM_DETAILS);
		outState.putString("info", Uris.URIS_PROGRAM_LIST_INFO);
		outState.putString("video", Uris.URIS_VIDEO_LIST);
		outState.putString("hd", Uris.URIS_NEWHD_LIST);
	}

	private void startrefresh() {
		// The info list is keyed by column_id and the interaction list by program; no page is
		// sent, and with page1 and page3 still 1 the first results fill fresh adapters.
		params = new AjaxParams();
		params.put("column_id", columnID);
		refreshInfo(params);

		params = new AjaxParams();
		params.put("program", columnID);
		refreshHd(params);
	}

	private void initTabView() {
		// Tab order video, interaction, info matches the left, middle and right selectors, so tab
		// 0 is the video tab.
		View[] views = new View[] { videoTab, hdTab, contentTab };
		String[] name = new String[] { TAB_VIDEO, TAB_HUDONG, TAB_INFO };
		String[] title = new String[] { "视频", "互动", "资讯" };
		int[] drawables = new int[] { R.drawable.tableft_selector,
				R.drawable.tabmiddle_selector, R.drawable.tabright_selector };
		for (int i = 0; i < views.length; i++) {
			views[i] = LayoutInflater.from(this).inflate(R.layout.tabmini2,
					null);
			((TextView) views[i].findViewById(R.id.tab_label)).setText(title[i]);
			((TextView) views[i].findViewById(R.id.tab_label))
					.setBackgroundResource(drawables[i]);
			TabSpec tabSpec = mTabHost.newTabSpec(name[i]);
			tabSpec.setIndicator(views[i]);
			// The tab content is a placeholder; what is shown is one of the three panels, switched
			// by visibility in onTabChanged.
			tabSpec.setContent(new DummyTabContent(getBaseContext()));
			mTabHost.addTab(tabSpec);

		}
		mTabHost.setCurrentTab(0);
	}

	private void refreshInfo(AjaxParams params) {
		initGetData(Uris.URIS_PROGRAM_LIST_INFO, params);
	}

	private void refreshVideo(AjaxParams params) {
		initGetData(Uris.URIS_VIDEO_LIST, params);
	}

	private void refreshHd(AjaxParams params) {
		initGetData(Uris.URIS_NEWHD_LIST, params);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_column_details;
	}

	private void initListeners() {
		jiemu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleBrief();
			}
		});

		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Switching tabs goes on paging the newly shown list from its own page and loads its
				// total count into size. size1 is the interaction total, size2 the video total and
				// size3 the info total.
				if (tabId.equals(TAB_INFO)) {
					columnInfo.setVisibility(View.VISIBLE);
					columnVideo.setVisibility(View.GONE);
					columnHd.setVisibility(View.GONE);
					listView = listView1;
					size = size3;
					page = page3;

				} else if (tabId.equals(TAB_VIDEO)) {
					columnInfo.setVisibility(View.GONE);
					columnVideo.setVisibility(View.VISIBLE);
					columnHd.setVisibility(View.GONE);
					listView = listView2;
					size = size2;
					page = page2;

				} else if (tabId.equals(TAB_HUDONG)) {
					columnInfo.setVisibility(View.GONE);
					columnVideo.setVisibility(View.GONE);
					columnHd.setVisibility(View.VISIBLE);
					listView = listView3;
					size = size1;
					page = page1;
				}
			}
		});

	}

	private void findbyid() {
		headpic = (ImageView) findViewById(R.id.column_img);
		// The header image is sized from a 720 by 405 base through DensityUtil, keeping a 16:9
		// shape.
		LayoutParams params = (LayoutParams) headpic.getLayoutParams();
		params.width = DensityUtil.px2pxWidth(this, 720);
		params.height = DensityUtil.px2pxHeight(this, 405);
		headpic.setLayoutParams(params);
		col_icon = (ImageView) findViewById(R.id.col_icon);
		host = (TextView) findViewById(R.id.host);
		time = (TextView) findViewById(R.id.timer);
		jianjieLayout = (RelativeLayout) findViewById(R.id.jianjie);
		jiemu = (RelativeLayout) findViewById(R.id.jiemu);
		jiaobiao = (ImageView) findViewById(R.id.jiaobiao);
		jiaobiao.setBackgroundResource(R.drawable.jiao_down);
		mTabHost = (TabHost) findViewById(R.id.hosttab1);
		// setup() must run before addTab on a TabHost looked up by id.
		mTabHost.setup();
		content = (TextView) findViewById(R.id.jiemutext);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		name = (TextView) findViewById(R.id.pname);
		columnVideo = (RelativeLayout) findViewById(R.id.columnvideo);
		columnHd = (RelativeLayout) findViewById(R.id.columnhd);
		columnInfo = (RelativeLayout) findViewById(R.id.columnInfo);
		// The three panels reuse the ids mylist and column_wait, so each lookup is scoped to its
		// own panel.
		listView1 = (MyListView) columnInfo.findViewById(R.id.mylist);
		listView2 = (MyListView) columnVideo.findViewById(R.id.mylist);
		listView3 = (MyListView) columnHd.findViewById(R.id.mylist);
		waitVideo = (RelativeLayout) columnVideo.findViewById(R.id.column_wait);
		waitHd = (RelativeLayout) columnHd.findViewById(R.id.column_wait);
		waitInfo = (RelativeLayout) columnInfo.findViewById(R.id.column_wait);

		// The video panel is shown first, matching tab 0.
		listView = listView2;
		columnInfo.setVisibility(View.GONE);
		columnVideo.setVisibility(View.VISIBLE);
		columnHd.setVisibility(View.GONE);

	}

	@Override
	protected void initDataOnStart(String url, String string) {
		if (url.equals(Uris.URIS_PROGRAM_DETAILS)) {

		}
	}

	@Override
	protected void initDataOnSucess(String url, String result) {

		// Dispatch is by string equality with the current Uris values, so a response is parsed
		// only if its URL still equals one of them.
		if (url.equals(Uris.URIS_PROGRAM_DETAILS)) {
            getColumnInfo(result);

		} else if (url.equals(Uris.URIS_PROGRAM_LIST_INFO)) {
            getColumnListInfo(result);
		} else if (url.equals(Uris.URIS_VIDEO_LIST)) {
            getColumnListVideo(result);

		} else if (url.equals(Uris.URIS_NEWHD_LIST)) {
			getColumnListhd(result);
		}
		// Both flags are cleared after any list's response, so after a "no more data" stop a later
		// response lets the scroll trigger fire again.
		isRefresh = false;
		isRefreshDone = false;
		if (isStartRefresh) {
			listView.endRefresh();
			isStartRefresh = false;
		}
	}

	/**
	 * Hides the spinner in the given panel's wait view and shows the "no related items for now"
	 * text with the given kind appended.
	 */
	private void setMessage(View view, String str) {
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.progress_wait);
		TextView textView = (TextView) view.findViewById(R.id.text_wait);
		progress.setVisibility(View.GONE);
		textView.setText("该栏目暂时没有相关" + str);
	}

	private void error(View view) {
		ProgressBar progress = (ProgressBar) view
				.findViewById(R.id.progress_wait);
		TextView textView = (TextView) view.findViewById(R.id.text_wait);
		progress.setVisibility(View.GONE);
		textView.setText("服务器数据异常");
	}

	private void getColumnListhd(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			// The count arrives as a string under pager; a non-numeric value throws and lands in
			// the catch, which shows the empty message.
			size1 = Integer.valueOf(jsonobject.getJSONObject("pager")
					.getString("count"));
			if (listView == listView3) {
				size = size1;
			}
			if (size1 == 0) {
				setMessage(columnHd, "互动");
			} else {
				// A code other than 0 changes nothing, leaving the spinner in the wait view.
				int code = jsonobject.getInt("code");
				if (code == 0) {
					JSONArray jsonarray = jsonobject.getJSONArray("data");
					if (jsonarray != null && jsonarray.length() > 0) {
						List<Columnhd> infos = ParseUtil
								.parseDataToCollection(jsonarray,
										Columnhd.class);
						if (adapter3 == null) {
							adapter3 = new ColumnhdAdapter(this);
							adapter3.addList(infos);
							listView3.setAdapter(adapter3);
						} else {
							// page1 is 1 on a pull-to-refresh or a first load, so the list is
							// replaced; e.g. page1 = 2 after one scroll, so 10 new rows are
							// appended to the first 10, giving 20.
							if (page1 == 1) {
								adapter3.clear();
							}
							adapter3.addList(infos);
							adapter3.notifyDataSetChanged();
						}
						// msize is fixed to the row count now, so each response reinstalls the
						// listeners to compare against the new length.
						setListeners(listView3, TAB_HUDONG,
								adapter3.getCount());
						listView3
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										Columnhd title = null;
										try {
											// getItem is guarded and a null result skips the
											// tracking and navigation.
											title = (Columnhd) listView3
													.getAdapter().getItem(
															position);
										} catch (Exception e) {
										}
										if (title != null) {
											// 统计分析
											MobileAppTracker.trackEvent(
													title.getSubject(), // 事件名称
													"互动", // 事件类别
													"栏目_" + columnName, // 事件分类
													0, // 事件价值(int)
													ColumnDetailsActivity.this); // 传入当前activity就可以了

											turntoActivity(title);
										}
									}
								});
						waitHd.setVisibility(View.GONE);
					} else {
						setMessage(columnHd, "互动");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			setMessage(columnHd, "互动");
		}
	}

	/**
	 * The video count comes from videoset.count. While the video list is the one shown (the
	 * default tab), size takes this count.
	 */
	private void getColumnListVideo(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			// A count of 0 shows the empty message without reading the video array.
			size2 = Integer.valueOf(jsonobject.getJSONObject("videoset")
					.getString("count"));
			if (size2 == 0) {
				setMessage(columnVideo, "视频");
			} else {
				if (listView == listView2) {
					size = size2;
				}
				JSONArray jsonarray = jsonobject.getJSONArray("video");
				if (jsonarray != null && jsonarray.length() > 0) {
					List<VideoItem> infos = ParseUtil.parseDataToCollection(
							jsonarray, VideoItem.class);
					if (adapter2 == null) {
						adapter2 = new ColumnVideoAdapter(this);
						adapter2.addList(infos);
						listView2.setAdapter(adapter2);
					} else {
						if (page2 == 1) {
							adapter2.clear();
						}
						adapter2.addList(infos);
						adapter2.notifyDataSetChanged();
					}
					setListeners(listView2, TAB_VIDEO, adapter2.getCount());
					// The full video list as it stands after this response is captured for the
					// player; it is rebuilt each time the listener is replaced.
					final ArrayList<VideoInfo> ves = videoItemsToVideoInfos(adapter2.getList());
					listView2
							.setOnItemClickListener(new OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									VideoItem item = (VideoItem) listView2
											.getAdapter().getItem(position);
									if (item != null) {
										// 统计分析
										MobileAppTracker.trackEvent(
												item.getT(), // 事件名称
												"视频", // 事件类别
												"栏目_" + columnName, // 事件分类
												0, // 事件价值(int)
												ColumnDetailsActivity.this); // 传入当前activity就可以了

										// The player gets the clicked item's title, vid, thumbnail
										// and stream URL plus the whole list.
										BaseVideoInfo info = new BaseVideoInfo();
										info.setThumbImgUrl(item.getImg());
										info.setVideoAdressUrl(item.getUrl());
										MediaPlayerActivity.startVodVideo(
												ColumnDetailsActivity.this,
												item.getT(), item.getVid(),
												info,ves, null);
									}
								}
							});

					waitVideo.setVisibility(View.GONE);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			setMessage(columnVideo, "视频");
		}

	}
	
	
	/**
	 * Null in gives null out; each item is converted by MediaPlayerActivity and given its own
	 * AdInfo with fixed mode and project strings.
	 */
	private ArrayList<VideoInfo> videoItemsToVideoInfos(List<VideoItem> infos) {
		ArrayList<VideoInfo> ret;
		if (infos == null) {
			ret = null;
		} else {
			ret = new ArrayList<VideoInfo>();
			for (int i = 0; i < infos.size(); i++) {
				VideoItem vItem = infos.get(i);
				VideoInfo vInfo = MediaPlayerActivity.videoItem2videoInfo(vItem);
				AdInfo adInfo = new AdInfo();
				adInfo.setAdMode("ad_mode_over");
				adInfo.setAdProject("cntv_yangshiyuedong");
				vInfo.setAdInfo(adInfo);
				ret.add(vInfo);
			}
		}
		return ret;
	}
	

	@Override
	protected void initDataOnFailure() {
		// A page that did not come is asked for again by the next scroll.
		if (isRefresh) {
			// Rolls back the failed page; e.g. page 3 fails, page returns to 2, and the next
			// scroll asks for 3 again.
			page--;
			isRefresh = false;
		}
	}

	private void getColumnListInfo(String result) {
		try {
			// The info total is read from total; a negative value matches neither branch and
			// changes nothing.
			int num = new JSONObject(result).getInt("total");
			size3 = num;
			if (listView == listView1) {
				size = size3;
			}
			if (size3 == 0) {
				setMessage(columnInfo, "资讯");
			} else if (num > 0) {
				// The response is parsed again here to read the list array.
				JSONArray jsonarray = new JSONObject(result)
						.getJSONArray("list");
				List<ColumnInfo> infos = ParseUtil.parseDataToCollection(
						jsonarray, ColumnInfo.class);
				if (adapter1 == null) {
					adapter1 = new ColumnInfoAdapter(this);
					adapter1.addList(infos);
					listView1.setAdapter(adapter1);
				} else {
					if (page3 == 1) {
						adapter1.clear();
					}
					adapter1.addList(infos);
					adapter1.notifyDataSetChanged();
				}
				setListeners(listView1, TAB_INFO, adapter1.getCount());
				listView1.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						ColumnInfo info = (ColumnInfo) listView1.getAdapter()
								.getItem(position);
						if (info != null) {
							// 统计分析
							MobileAppTracker.trackEvent(info.getArticle_title(), // 事件名称
									"资讯", // 事件类别
									"栏目_" + columnName, // 事件分类
									0, // 事件价值(int)
									ColumnDetailsActivity.this); // 传入当前activity就可以了

							// ArticleActivity gets the article URL, title, the whole entity, its
							// id and type as extras.
							Intent intent = new Intent(
									ColumnDetailsActivity.this,
									ArticleActivity.class);
							intent.putExtra("ARTICLE", info.getDetail_url());
							intent.putExtra("ARTNAME", info.getArticle_title());
							intent.putExtra("ARTSOC", info);
							intent.putExtra("ARTID", info.getArticle_id());
							intent.putExtra("ARTTYPE", info.getType());
							turntoActivity(intent);
						}
					}
				});
				waitInfo.setVisibility(View.GONE);

			}
		} catch (Exception e) {
			e.printStackTrace();
			setMessage(columnInfo, "资讯");
		}
	}

    /**
     * 解析栏目详情并请求视频列表
     */
	private void getColumnInfo(String result) {
		try {
			// Only JSONException is caught; on one, the video list request below is not made.
			JSONObject obj = new JSONObject(result);
			detaile = ParseUtil.parseDataToEntity(obj, ColumnDetail.class);
			// 加载图片
			ImgLoader.dislpayImg(detaile.getColumn_photo(), headpic);
			ImgLoader.dislpayImg(detaile.getChannel_logo(), col_icon);
			name.setText(detaile.getChannel_name());
			host.setText("主持人:" + detaile.getColumn_actor());
			content.setText(detaile.getColumn_brief());
			List<Timer> times = detaile.getTimelines();
			if (times != null && times.size() > 0) {
				// Only the first timeline's date is shown, and the field keeps its layout text
				// when there are none.
				time.setText(times.get(0).getTimelines_date());
			}

			// title is inherited; it shows the column name in the page header.
			title.setText(detaile.getColumn_name());

			params=new AjaxParams();
			// The video list is keyed by the album id from the details, which is why it is chained
			// here rather than requested in init.
			params.put("vsid", detaile.getVms_video_album_id());
			initGetData(Uris.URIS_VIDEO_LIST, params);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies page into the tab's own page field before requesting, so the parser sees 1 after a
	 * pull-to-refresh and clears the old rows; the interaction list sends it as page, the others
	 * as p.
	 */
	private void listrefresh(String tabID) {
		if (tabID.equals(TAB_HUDONG)) {

			page1 = page;
			params = new AjaxParams();
			params.put("program", columnID);
			params.put("page", page + "");
			refreshHd(params);

		} else if (tabID.equals(TAB_INFO)) {

			page3 = page;
			params = new AjaxParams();
			params.put("column_id", columnID);
			params.put("p", page + "");
			refreshInfo(params);

		} else  if (tabID.equals(TAB_VIDEO) && detaile!=null) {

			page2 = page;
			params = new AjaxParams();
			params.put("vsid", detaile.getVms_video_album_id());
			params.put("p", page + "");
			refreshVideo(params);

		}

	}

	/**
	 * Replaces the list's refresh and scroll listeners; the parsers call it after every successful
	 * response with the current row count.
	 */
	private void setListeners(final MyListView listView, final String tabID,
			final int msize) {
		listView.setOnRefresh(new OnRefresh() {
			@Override
			public void onlistRefresh() {
				// Pull-to-refresh restarts paging from page 1 for the tab this listener was built
				// for.
				page = 1;
				listrefresh(tabID);
				isStartRefresh = true;
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when the list has come to rest at its end, its header reports
				// state -1, and no load is running or finished.
				if ((lastVisibleIndex == msize
						&& scrollState == SCROLL_STATE_IDLE && listView
						.getHeaderView().getCurrentState() == -1)
						&& !isRefreshDone && !isRefresh) {

					// e.g. size 45 and msize 20 ask for the next page; once msize reaches 45 the
					// list is marked complete instead.
					if (size > msize) {
						isRefresh = true;
						page++;
						listView.loading();
						listrefresh(tabID);

					} else {
						isRefresh = false;
						isRefreshDone = true;
						listView.onNoMoreData();
						// page is reset so a later pull-to-refresh or new paging starts from 1.
						page = 1;
						toast("加载已完成");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (totalItemCount != 0) {
					// One less than the last visible position: rows 5 to 20 visible give 19, which
					// equals msize when the row after the last item comes into view.
					lastVisibleIndex = firstVisibleItem + visibleItemCount - 1
							- 1;
				}
			}
		});
	}

	/**
	 * Shows or hides the brief under the column header and swaps the arrow between up and down.
	 */
	private void toggleBrief() {
		if (flag) {
			jianjieLayout.setVisibility(View.VISIBLE);
			jiaobiao.setBackgroundResource(R.drawable.jiao_up);
			flag = false;
		} else {
			jianjieLayout.setVisibility(View.GONE);
			jiaobiao.setBackgroundResource(R.drawable.jiao_down);
			flag = true;
		}
	}
}
