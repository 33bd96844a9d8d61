/*
 * Shows a list of columns grouped under alphabetical header rows, with a letter strip beside it
 * for fast scrolling, and tabs for all columns and favored ones. refresh loads from the network at
 * most once per calendar day; otherwise it uses the FinalDb copy, and falls back to the network
 * when that copy is empty. A network result goes to setData and is saved to the database on a
 * background thread. setData builds the letter index, the grouped list and the letter-to-row map
 * that the touch handler uses. The isAllType flag controls which tab is active, whether the index
 * strip shows, and whether fresh data is rendered.
 */
package cn.ixtato.icctv.view.fragment;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ColumnListViewAdapter;
import cn.ixtato.icctv.entity.ColumnEntity;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.SearchBar;
import cn.ixtato.icctv.view.activity.ColumnSearchActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * @ClassName: ColumnFragment 
 * @Description: 栏目fragment
 */
public class ColumnFragment extends BaseFragment implements View.OnClickListener {
	private ListView listView;//列表

	private List<ColumnEntity> newcolumns = null;
	/**
	 * Maps a letter to a row position in newcolumns; filled by setData and read by the letter
	 * strip's touch handler.
	 */
	private HashMap<String, Integer> selector;

	private ColumnListViewAdapter adapter;

	private SearchBar btnSearch;

	private LinearLayout layoutIndex;

	private TextView tv_show;
	private TextView emptyView;
	private LinearLayout tabAll, tabFavored;
	private TextView textAll, textFavored;
	private ImageView imgAll, imgFavored;

	/**
	 * Height in pixels of one letter cell. initIndex computes it, and the touch handler divides by
	 * it to find the touched letter.
	 */
	private int mheight;

	private boolean isAllType = false;

	/**
	 * True only during the programmatic tab click in initChildView, so that first selection is not
	 * tracked as a user event.
	 */
	boolean autoClick = false;

	private AppSharedPreferences apf;

	protected int getContentViewID() {
		return R.layout.fragment_column;
	}

	protected void init() {
		TAG = "ColumnFragment";
		apf = new AppSharedPreferences(context);
		adapter = new ColumnListViewAdapter(context, this);
	}

	@Override
	protected void initChildView(View view) {
		layoutIndex = (LinearLayout) view.findViewById(R.id.layout_letters);
		listView = (ListView) view.findViewById(R.id.listView);
		emptyView = (TextView) view.findViewById(R.id.empty);
		emptyView.setOnClickListener(this);
		tv_show = (TextView) view.findViewById(R.id.tv);
		tv_show.setVisibility(View.GONE);
		tabAll = (LinearLayout) view.findViewById(R.id.tab_all);
		tabFavored = (LinearLayout) view.findViewById(R.id.tab_favored);
		textAll = (TextView) view.findViewById(R.id.text_all);
		textFavored = (TextView) view.findViewById(R.id.text_favored);
		imgAll = (ImageView) view.findViewById(R.id.img_all);
		imgFavored = (ImageView) view.findViewById(R.id.img_favored);

		btnSearch = (SearchBar) view.findViewById(R.id.btn_search);
		btnSearch.getEditText().setFocusable(false);
		btnSearch.getEditText().setFocusableInTouchMode(false);

		tabAll.setOnClickListener(this);
		tabFavored.setOnClickListener(this);
		btnSearch.getEditText().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogicUtil.enter(context, ColumnSearchActivity.class, null, false);
				
				EventTracker.track(getActivity(), "搜索", "按钮查看","栏目");
			}
		});
		// isAllType starts false, so this click really runs onTabAllClick and selects the all tab.
		autoClick = true;
		tabAll.performClick();
		autoClick = false;

		// Turns off the base class's file cache; the column list is kept in the database by
		// SaveColumnThread.
		setIsCacheData(false);
	}

	private boolean isTodayFirst() {
		//有关栏目的数据只能每天获取一次
		long lastTime = apf.getLongMessage("shared_pref_cntv",
				"column_data_date", 0L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date lastDate = new Date(lastTime);
		Date nowDate = new Date();
		// yyyyMMdd digits read as a number sort in calendar order, so any earlier day gives a
		// smaller value. The default 0 is the epoch, which always counts as a new day.
		long last = Long.valueOf(sdf.format(lastDate));
		long now = Long.valueOf(sdf.format(nowDate));
		if (last < now) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void refresh() {
		// Does nothing once data is loaded; the empty view click clears isLoadComplete to force a
		// reload.
		if (!isLoadComplete) {
			if(isTodayFirst()) {
				initGetData(Uris.getUrlNotNull(getActivity(), Uris.URIS_LM_LIST));
			} else {
				List<ColumnEntity> columns = finalDb.findAll(ColumnEntity.class);
				if (columns == null || columns.size() == 0) {
					initGetData(Uris.getUrlNotNull(getActivity(), Uris.URIS_LM_LIST));
				} else {
					setData(columns);
				}
			}
		}
	}

	private void setData(List<ColumnEntity> columns) {
		String[] indexStr = sortIndex(columns);
		initIndex(indexStr);
		sortList(columns, indexStr);
		// Must run after sortList, which builds newcolumns.
		adapter.setAllList(newcolumns);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		selector = new HashMap<String, Integer>();
		// Matches rows by getName, so each letter maps to the last row whose name equals it. Rows
		// with no match get no entry and can't be jumped to.
		for (int j = 0; j < indexStr.length; j++) {// 循环字母表，找出newcolumns中对应字母的位置
			for (int i = 0; i < newcolumns.size(); i++) {
				if (newcolumns.get(i).getName().equals(indexStr[j])) {
					selector.put(indexStr[j], i);
				}
			}
		}
		onLoadComplete();
		needToLoading = false;
		isLoadComplete = true;
	}

	/**
	 * Each letter gets a header row built from it, followed by every column whose exact
	 * first-pinyin value equals that letter. For example, first letters a, b, a in input order
	 * give: header a, first column, third column, header b, second column.
	 */
	private void sortList(List<ColumnEntity> columns, String[] indexStr) {
		newcolumns = new ArrayList<ColumnEntity>();
		for (int i = 0; i < indexStr.length; i++) {
			newcolumns.add(new ColumnEntity(indexStr[i]));
			for (int j = 0; j < columns.size(); j++) {
				if (indexStr[i].equals(columns.get(j).getPinyin_first())) {
					newcolumns.add(columns.get(j));
				}
			}
		}
	}

	public String[] sortIndex(List<ColumnEntity> columns) {

		// The TreeSet removes duplicate letters, but compares case-sensitively, so "A" and "a"
		// stay separate. The case-insensitive sort then orders them: {"b","A","a"} becomes A, a,
		// b.
		TreeSet<String> indexSet = new TreeSet<String>();
		for (ColumnEntity column : columns) {
			indexSet.add(column.getPinyin_first());
		}
		String[] indexStr = new String[indexSet.size()];
		int t = 0;
		for (String str : indexSet) {
			indexStr[t] = str;
			t++;
		}
		Arrays.sort(indexStr, String.CASE_INSENSITIVE_ORDER);
		return indexStr;
	}

	public void getIndexView(final String[] indexStr) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, mheight);
		layoutIndex.removeAllViews();
		for (int i = 0; i < indexStr.length; i++) {
			final TextView tv = new TextView(context);
			tv.setLayoutParams(params);
			tv.setText(indexStr[i].toUpperCase());
			tv.setPadding(10, 0, 10, 0);
			tv.setTextSize(16);
			tv.setTextColor(getResources().getColor(R.color.gainsboro4));
			layoutIndex.addView(tv);
			// Touching at y divided by mheight picks the letter. For example, with mheight 20, y =
			// 65 gives index 3. The list jumps to that letter's row, offset by any header views,
			// and the letter shows in tv_show until the finger lifts or the touch is cancelled.
			layoutIndex.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final float y = event.getY();
					final int index = (int) (y / mheight);
					int pos;
					if (index > -1 && index < indexStr.length) {// 防止越界
						String key = indexStr[index];
						if (selector != null && selector.size() > 0
								&& selector.containsKey(key)) {
							pos = selector.get(key);
							if (listView.getHeaderViewsCount() > 0) {
								listView.setSelectionFromTop(pos + listView.getHeaderViewsCount(), 0);
							} else {
								listView.setSelectionFromTop(pos, 0);
							}
							tv_show.setVisibility(View.VISIBLE);
							tv_show.setText(indexStr[index]);
						}
					}
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						tv_show.setVisibility(View.GONE);
						break;
					default:
						break;
					}
					return true;
				}
			});
		}
	}

	public void onWindowCreate() {
		super.onWindowCreate();
	}

	private void initIndex(String[] indexStr) {
		if (indexStr != null && indexStr.length > 0) {
			// Depends on the strip already being measured. For example, a measured height of 510
			// with 26 letters gives (510 - 10) / 26 + 1 = 20 pixels per letter.
			mheight = (layoutIndex.getMeasuredHeight() - 10) / indexStr.length + 1;
			getIndexView(indexStr);
		}
	}

	@Override
	protected void initDataOnStart(String url, String result) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		List<ColumnEntity> columns;
		try {
			// An empty body is ignored. A parse error is only printed, so the list keeps its
			// previous state.
			if (!result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				columns = ParseUtil.parseDataToCollection(
						jsonObject, "data", ColumnEntity.class);
				if (columns == null) {
					columns = new ArrayList<ColumnEntity>();
				} else {
					// Only a non-null list is saved. A null parse result is shown as an empty list
					// instead.
					new SaveColumnThread(columns).start();
				}
				// On the favored tab the data is saved but not shown; it appears on the next
				// refresh.
				if (isAllType) {
					setData(columns);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initDataOnFailure() {
		
	}
	
	//将栏目数据保存到数据库（每天一次）
	class SaveColumnThread extends Thread {
		List<ColumnEntity> data;

		SaveColumnThread(List<ColumnEntity> datas) {
			this.data = datas;
		}

		@Override
		public void run() {
			super.run();
			// The day is checked again here. The table is cleared, refilled and stamped only on
			// the first run of a day, so a second fetch that day doesn't rewrite it.
			if(isTodayFirst()) {
				finalDb.deleteAll(ColumnEntity.class);
				for (ColumnEntity entity : data) {
					finalDb.save(entity);
				}
				apf.saveLongMessage("shared_pref_cntv",
						"column_data_date", System.currentTimeMillis());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_all:
			onTabChanged(true);
			break;
		case R.id.tab_favored:
			onTabChanged(false);
			break;
		case R.id.empty:
			// On the all tab, a tap on the empty view clears the loaded flag and reloads. On the
			// favored tab, it switches to the all tab.
			if(isAllType) {
				isLoadComplete = false;
				refresh();
				emptyView.setText("正在加载..");
			} else {
				tabAll.performClick();
			}
			break;
		default:
			break;
		}
	}
	
	private void onTabChanged(boolean isAll) {
		if(isAll){
			onTabAllClick();
		} else {
			onTabFavoredClick();
		}
	}

	private void onTabAllClick() {
		// Guarded by isAllType, so clicking the already-active tab changes nothing and logs no
		// event.
		if (!isAllType) {
			emptyView.setText("点击加载！");
			isAllType = true;
			textAll.setTextColor(context.getResources().getColor(
					R.color.blue_text));
			textFavored.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			imgAll.setImageResource(R.drawable.icon_list_blue);
			imgFavored.setImageResource(R.drawable.icon_heart_black);
			// Leaves extra right padding on the search bar, probably to clear the letter strip
			// that is shown below.
			btnSearch
					.setPadding(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5),
							DensityUtil.dip2px(getActivity(), 30), DensityUtil.dip2px(getActivity(), 5));
			adapter.notifyDataSetChanged();
			layoutIndex.setVisibility(View.VISIBLE);
			if (!autoClick) {
				EventTracker.track(getActivity(), "全部", "按钮查看","栏目");
			}
		}
	}

	private void onTabFavoredClick() {
		if (isAllType) {
			isAllType = false;
			emptyView.setText("请添加收藏栏目！");
			textFavored.setTextColor(context.getResources().getColor(
					R.color.blue_text));
			textAll.setTextColor(context.getResources().getColor(
					R.color.gray_text));
			imgAll.setImageResource(R.drawable.icon_list_black);
			imgFavored.setImageResource(R.drawable.icon_heart_blue);
			btnSearch
					.setPadding(DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5),
							DensityUtil.dip2px(getActivity(), 5), DensityUtil.dip2px(getActivity(), 5));
			adapter.notifyDataSetChanged();
			// The letter index is hidden on this tab, since it applies only to the all list.
			layoutIndex.setVisibility(View.GONE);
			EventTracker.track(getActivity(), "已收藏", "按钮查看","栏目");
		}
	}
	
	public boolean isAllType() {
		return isAllType;
	}
}
