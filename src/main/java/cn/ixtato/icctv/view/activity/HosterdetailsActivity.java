/*
 * Shows one host's detail page: a name, portrait and collapsible summary fetched by one id, above
 * a paged list of the host's news items fetched by a second key. init reads both keys from the
 * intent, binds the views, installs the scroll listener, then starts the detail request and the
 * first page request. The first page arrives through getHostInfo, and later pages and pull
 * refreshes through refresh. Both share pos, infoTotal, hasMore and the isRefresh and
 * isRefreshDone flags with the scroll listener, which decides when to ask for the next page.
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.HostInfoAdapter;
import cn.ixtato.icctv.entity.HostDetail;
import cn.ixtato.icctv.entity.InfoBaseEntity;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.List;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主持人详情
 */
public class HosterdetailsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * True while the summary is collapsed to four lines; change flips it.
	 */
	private boolean ispull = true;// 简介是否拉起
	// 主持人资讯列表框
	private MyListView zixunListView;
	private String TAG = "HosterdetailsActivity";
	private String actorId;
	/**
	 * Page number sent as p; it starts at 1, the scroll listener increments it, and a pull refresh
	 * resets it to 1.
	 */
	private int pos = 1;// 第一页
	private int pagesize = 20;// 每页20条数据
	private String actorInfo;
	private HostInfoAdapter zixunAdapter;
	/**
	 * Set while a next-page request is running, so the scroll listener does not start a second
	 * one.
	 */
	private boolean isRefresh;
	private ProgressBar zixun_pb;
	private int lastVisibleIndex;
	private boolean hasMore;
	/**
	 * Set once the listener finds nothing more to load; it blocks paging until a successful
	 * refresh clears it.
	 */
	private boolean isRefreshDone;
	/**
	 * Item total from the first page response; only getHostInfo sets it, so refresh compares its
	 * counts against that value.
	 */
	private int infoTotal;
	private String zcrUrlString;
	private TextView hostname;
	private ImageView hosthead;
	private TextView summary;
	private TextView zixun_tishi;
	private TextView weiboTextView;
	private ImageView indicate;
	private ImageView indicator;
	private String NAME;
	@SuppressLint("NewApi")
	protected void init() {
		setType(Type.USER);
		actorId = getIntent().getStringExtra("ACTOR");
		actorInfo = getIntent().getStringExtra("ACT_INFO");
		initview();
		initListener();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("id", actorId);

		zcrUrlString = Uris.getUrlNotNull(this, "zcrdetail_url");
		// Question marks are removed from the configured detail address before it goes to
		// initGetData with the id parameter; initDataOnSucess parses the detail JSON.
		initGetData(zcrUrlString.replace("?", ""), ajaxParams);

		// actorInfo, not actorId, is the key used for the news list.
		getHostInfo(actorInfo);
	}

	private void initview() {
		// UNSPECIFIED specs let measure return each view's natural size before the first layout
		// pass, so the indicator margin can be computed here.
		int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		hostname = (TextView) findViewById(R.id.summary_name);
		zixun_tishi = (TextView) findViewById(R.id.nothing);
		weiboTextView = (TextView) findViewById(R.id.weibo_text);
		weiboTextView.measure(w, h);
		zixun_pb = (ProgressBar) findViewById(R.id.weibo_wait);
		indicate = (ImageView) findViewById(R.id.host_indicate);
		indicate.measure(w, h);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) indicate.getLayoutParams();
		Log.d(TAG, getResources().getDimension(R.dimen.host_line_left)+"     "+weiboTextView.getMeasuredWidth());
		// Centres the indicator under the weibo label: a 20 px left dimension, a 100 px label and
		// a 16 px indicator give 20 + 50 - 8 = 62 px.
		params.leftMargin = (int) getResources().getDimension(R.dimen.host_line_left)
				+ weiboTextView.getMeasuredWidth() / 2 - indicate.getMeasuredWidth() / 2;
	
		indicate.setLayoutParams(params);
		indicator = (ImageView) findViewById(R.id.indicator);
		indicator.setOnClickListener(this);

		summary = (TextView) findViewById(R.id.text_1);
		summary.setOnClickListener(this);
		final ViewTreeObserver vto = summary.getViewTreeObserver();
		// Runs after every layout of the summary and shows the expand arrow once the last visible
		// line is cut by an ellipsis; the listener stays registered, and the GONE check stops it
		// acting again while the arrow is visible.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Layout l =  summary.getLayout();
                if (l != null){
                    int lines = l.getLineCount();
                    if ( lines > 0)
                        if (l.getEllipsisCount(lines-1) > 0 && indicator.getVisibility() == View.GONE){
                        	Log.d(TAG, "Text is ellipsized");
                        	indicator.setVisibility(View.VISIBLE);
                        }
                }
            } 
        });
		hosthead = (ImageView) findViewById(R.id.hosthead);

		zixunListView = (MyListView) findViewById(R.id.list_1);
		zixunListView.enableRefresh(true);
		zixunAdapter = new HostInfoAdapter(HosterdetailsActivity.this);
	}

	private void getHostInfo(String id) {
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("handdata_id", id);
		ajaxParams.put("p", pos + "");
		ajaxParams.put("n", pagesize + "");
		// Marks the list as loading before the request; the success path ends with onLoadComplete,
		// reporting whether more pages exist.
		zixunListView.onLoadStart();
		finalHttp.get(Uris.getUrlNotNull(this, "zcrzx_url"),
				ajaxParams, new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String result) {
						if (result != null && !"".equals(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								infoTotal = jsonObject.getInt("total");
								// A total that fits in one page, such as 15 with a page size of
								// 20, marks the list complete at once.
								if (infoTotal <= pagesize) {
									zixunListView.onLoadComplete(false);
								}
								List<InfoBaseEntity> infolists = ParseUtil.parseDataToCollection(
										jsonObject, "itemList", InfoBaseEntity.class);
								if (infolists != null && !infolists.isEmpty()) {
									Log.d(TAG, infolists.toString());
									// The adapter is attached only when data arrives, and the
									// spinner is hidden at the same time.
									zixunAdapter.addlist(infolists);
									if (zixunListView != null && zixunAdapter != null) {
										zixunListView.setAdapter(zixunAdapter);
										zixun_pb.setVisibility(View.GONE);
									}
									// More pages remain while the adapter holds fewer items than
									// the total, for example 20 of 45.
									if (zixunAdapter.getCount() < infoTotal) {
										hasMore = true;
									} else {
										hasMore = false;
									}
								} else {
									// A missing or empty item list shows the empty-list hint
									// instead.
									zixun_tishi.setVisibility(View.VISIBLE);
									zixun_pb.setVisibility(View.GONE);
									zixunListView.onLoadComplete(false);
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any parse failure stops further paging.
								hasMore = false;
							}
							zixunListView.onLoadComplete(hasMore);
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (zixun_pb != null) {
							zixun_pb.setVisibility(View.GONE);
						}
						Toast.makeText(HosterdetailsActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				});
		// Pull-to-refresh restarts at page 1, which makes refresh replace the list instead of
		// appending to it.
		zixunListView.setOnRefresh(new MyListView.OnRefresh() {

			@Override
			public void onlistRefresh() {
				pos = 1;
				refresh();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_hosterdetails;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		Log.d(TAG, url);
		parseHostDetail(result);
	}

	private void parseHostDetail(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Only a code of 0 fills the views; any other code leaves them unchanged.
			if (jsonObject.getInt("code") == 0) {
				HostDetail detail = ParseUtil.parseDataToEntity(jsonObject, "data", HostDetail.class);
				
				NAME = detail.getName();
				title.setText(NAME);
				hostname.setText(NAME);
				if (zixunAdapter != null) {
					zixunAdapter.setHostName(NAME);
				}
				// toDBC turns full-width letters and spaces in the summary into their ASCII forms.
				summary.setText(toDBC(detail.getSummary()));

				ImgLoader.dislpayImg(detail.getImgurl(), hosthead);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The view event is tracked even when parsing fails, then with whatever NAME holds, which
		// may be null.
		EventTracker.track(this, NAME, "查看", "主持人");
	}

	@Override
	protected void initDataOnFailure() {
		if (zixun_pb != null) {
			zixun_pb.setVisibility(View.GONE);
		}
		Toast.makeText(HosterdetailsActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
	}

	private void initListener() {
		zixunListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging runs only when scrolling stops with the last item in view, the header
				// view's state is -1, no request is running and paging is not marked done. If the
				// total exceeds the adapter count and the count is not exactly 500, the next page
				// is requested; otherwise paging is marked done, the list is told there is no
				// more, and pos returns to 1.
				if (zixunAdapter != null) {
					int msize = zixunAdapter.getCount();
					// 滑动停止且已到达列表末尾
					if (lastVisibleIndex == msize && scrollState == SCROLL_STATE_IDLE
							&& zixunListView.getHeaderView().getCurrentState() == -1) {
						// 如果正在刷新和结束刷新都不是true则需要刷新
						if (!isRefreshDone && !isRefresh) {
							// 如果请求得总个数 大于现有的个数就，就需要加载更多
							if (infoTotal > zixunAdapter.getCount() && zixunAdapter.getCount() != 500) {
								// The flag is raised before the request so later idle events
								// cannot start a duplicate.
								isRefresh = true;
								pos++;
								refresh();
							} else {
								isRefresh = false;
								isRefreshDone = true;
								zixunListView.onLoadComplete(false);
								pos = 1;
							}
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Two is subtracted from the last visible position: first 10 with 12 visible gives
				// 20, which the idle check compares with the adapter count; an empty list keeps
				// the old value.
				if (totalItemCount != 0)
					lastVisibleIndex = firstVisibleItem + visibleItemCount - 1 - 1;
			}
		});

	}

	/**
	 * Loads page pos of the news list. Page 1 replaces the adapter contents, as a pull refresh
	 * needs; any later page is appended one item at a time through setlast. A non-empty page
	 * clears both paging flags, so paging can resume after isRefreshDone was set.
	 */
	public void refresh() {
		zixunListView.onLoadStart();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("handdata_id", actorInfo);
		ajaxParams.put("p", pos + "");
		ajaxParams.put("n", pagesize + "");
		finalHttp.get(Uris.getUrlNotNull(this, "zcrzx_url"), ajaxParams, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject jsonObject = new JSONObject(t);
					List<InfoBaseEntity> infolists = ParseUtil.parseDataToCollection(jsonObject, "itemList",
							InfoBaseEntity.class);
					// A null or empty list skips the update, and hasMore keeps its previous value.
					if (!(infolists == null || infolists.isEmpty())) {
						if (pos != 1) {
							for (InfoBaseEntity content : infolists) {
								zixunAdapter.setlast(content);
							}
							zixunAdapter.notifyDataSetChanged();
						} else {
							zixunAdapter.cleanlist();
							zixunAdapter.addlist(infolists);
							zixunAdapter.notifyDataSetChanged();
						}
						if (zixunAdapter.getCount() < infoTotal) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						isRefresh = false;
						isRefreshDone = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					hasMore = false;
				}
				zixunListView.onLoadComplete(hasMore);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Back to the pages the list holds (a failed pull refresh had set pos to 1), and paging
				// may run again.
				pos = (zixunAdapter.getCount() + pagesize - 1) / pagesize;
				// Clearing the flag lets the scroll listener request again; with 45 items and
				// pages of 20, pos above becomes (45 + 19) / 20 = 3.
				isRefresh = false;
				Toast.makeText(HosterdetailsActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				zixunListView.onLoadComplete(false);
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		switch(arg0.getId()){
		case R.id.text_1:
			change();
			break;
		case R.id.indicator:
			change();
			break;
		default:
			break;
		}
	}
	/**
	 * Toggles the summary between 4 and 15 lines and swaps the arrow image to match.
	 */
	private void change(){
		if (ispull) {
			summary.setMaxLines(15);
			indicator.setImageResource(R.drawable.host_arrow_up);
			ispull = false;
		} else {
			summary.setMaxLines(4);
			indicator.setImageResource(R.drawable.host_arrow_down);
			ispull = ispull ? false : true;
		}
	}
	
	 /**
	  * Maps full-width characters to ASCII: the full-width space 12288 becomes 32, and 65281 to
	  * 65374 move down by 65248, so 65281 becomes 33, the exclamation mark. input must not be
	  * null.
	  */
	 public static String toDBC(String input) {
	        char[] c = input.toCharArray();
	        for (int i = 0; i< c.length; i++) {
	            if (c[i] == 12288) {    //全角空格
	                c[i] = (char) 32;
	                continue;
	            }if (c[i]> 65280&& c[i]< 65375)  //全角转换为半角
	                c[i] = (char) (c[i]- 65248);
	        }
	        return new String(c);
	    }
	 
	    /**
	     * Swaps four full-width punctuation marks for ASCII ones, deletes the two corner brackets
	     * matched by the pattern, then trims surrounding whitespace.
	     */
	    public static String stringFilter(String str) {
	        String s = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");//替换中文标号
	        String regEx = "[『』]"; //清除掉特殊字符(『』)  
	        Pattern p = Pattern.compile(regEx);
	        return p.matcher(s).replaceAll("").trim();
	    }
}
