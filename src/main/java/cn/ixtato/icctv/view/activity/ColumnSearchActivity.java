/*
 * Searches the columns stored in the local FinalDb and lists the matches; an empty query shows
 * every column. init loads all columns once and shares the result list with the adapter, and
 * search rebuilds result in place. Typing triggers search through a 300 ms delayed check in
 * onSearch. Tapping a row logs an event and opens that column's page.
 */
package cn.ixtato.icctv.view.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ColumnSearchAdapter;
import cn.ixtato.icctv.entity.ColumnEntity;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.view.SearchBar;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class ColumnSearchActivity extends BaseActivity implements SearchBar.OnSearchListener,SearchBar.OnClearListener{
	private SearchBar searchBar;
	private ColumnSearchAdapter adapter;
	private List<ColumnEntity> columns;
	private List<ColumnEntity> result;
	private FinalDb db;
	ListView list;
	@Override
	protected void init() {
		setType(Type.INVISIBLE);
		list = (ListView) findViewById(R.id.result_list);
		list.setOnItemClickListener(new ItemClick());
		searchBar = (SearchBar) findViewById(R.id.search);
		db = app.Db();
		columns = db.findAll(ColumnEntity.class);
		result = new ArrayList<ColumnEntity>();
		adapter = new ColumnSearchAdapter(this, result);
		list.setAdapter(adapter);
		searchBar.setOnSearchListener(this);
		searchBar.setOnClearListener(this);
		showcache();
		// An empty keyword takes the else branch of search, so the list starts out showing every
		// column.
		search("");
	}

	class ItemClick implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ColumnEntity column = result.get(position);
				EventTracker.track(ColumnSearchActivity.this,column.getName(),"检索","栏目");
				LogicUtil.goToLastPage(ColumnSearchActivity.this, 21, column.getName(), column.getAddress(),"data_lm_icon",column.getIcon());
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_column_search;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
	}
	@Override
	protected void initDataOnFailure() {
	}

	@Override
	public void onClear(String keyWords) {
		result.clear();
		adapter.notifyDataSetChanged();
	}


	@Override
	public void onSearch(final String keyWords) {
		// The Handler binds to the looper of the thread calling onSearch, so the delayed check
		// runs on that same thread.
		Handler d = new Handler();
        // search only if the keywords are unchanged after the delay
        d.postDelayed(new Runnable() {
            public void run() {
            	if(keyWords != null && keyWords.equals(searchBar.getKeyWords())){
            		search(keyWords);
                    // search does not notify the adapter in its matching branch, so the change is
                    // published here.
                    adapter.notifyDataSetChanged();
            	}
            }
        }, 300);
	}
	
	/**
	 * Ranks matches in four groups, and each column lands in the first group it fits: name starts
	 * with the keyword, name contains it, full pinyin starts with it, short pinyin starts with it.
	 * For the keyword "ab", a name "abc" comes before "xab", and both come before a column matched
	 * only by pinyin. Matching is case-sensitive.
	 */
	private void search(String keyWords){
		if (!columns.isEmpty() && !TextUtils.isEmpty(keyWords)) {
			ArrayList<ColumnEntity> data0 = new ArrayList<ColumnEntity>();
			ArrayList<ColumnEntity> data1 = new ArrayList<ColumnEntity>();
			ArrayList<ColumnEntity> data2 = new ArrayList<ColumnEntity>();
			ArrayList<ColumnEntity> data3 = new ArrayList<ColumnEntity>();
			for (ColumnEntity m : columns) {
				// A null entry ends the search at once and leaves result as it was.
				if (m == null) {
					return;
				}
				if (m.getName().startsWith(keyWords)) {
					data0.add(m);
					continue;
				}
				if (m.getName().contains(keyWords)) {
					data1.add(m);
					continue;
				}
				if(m.getPinyin_full() != null&&m.getPinyin_full().startsWith(keyWords)){
					data2.add(m);
					continue;
				}
				if(m.getPinyin_short() != null&&m.getPinyin_short().startsWith(keyWords)){
					data3.add(m);
					continue;
				}
			}
			result.clear();
			result.addAll(data0);
			result.addAll(data1);
			result.addAll(data2);
			result.addAll(data3);
		}else{
			// onClear empties result and notifies the adapter, and then all columns are added
			// back.
			onClear("");
			result.addAll(columns);
			adapter.notifyDataSetChanged();
		}
	}
}
