/*
 * Loads the host list from the list URI with type 2, orders hosts by the pinyin of their names and
 * shows them. Tapping a row opens the host details screen with the actor id and name. getHostInfo
 * parses "total" and "list" into the shared `hosts` field. It then calls sortIndex, which stamps
 * each host's pinyin and returns the pinyin strings sorted. sortList reads `hosts` to rebuild the
 * hosts in that order, so it must run after `hosts` is assigned. init must run before data
 * arrives, because it creates the adapter.
 */
package cn.ixtato.icctv.view.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.HostAdapter;
import cn.ixtato.icctv.entity.Host;
import cn.ixtato.icctv.entity.Hoster;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.StringHelper;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.activity.HosterdetailsActivity;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HostFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private ListView listView;
	private HostAdapter adapter;
	private List<Host> hosts = null;
	private SharedPreferences sp;//文件路径获取用户的信息
	@Override
	protected int getContentViewID() {
		return R.layout.fragment_host;
	}
	@Override
	protected void init() {
		TAG = "HostFragment";
		sp = getActivity().getSharedPreferences("userInfo",
				Context.MODE_PRIVATE);
		adapter = new HostAdapter(getActivity());
	}
	 // 根据A、B、C、D、E顺序排列生成数组
	private List<Host> sortList(String[] str) {
		// For each sorted pinyin key, every host with that exact pinyin is collected. The contains
		// check stops hosts with a shared pinyin from being added twice. For hosts with pinyin
		// "b", "a", "a", the keys are ["a", "a", "b"]. The first "a" adds both "a" hosts, the
		// second "a" adds nothing, and "b" adds the last host. The cost is keys times hosts.
		List<Host> tmp = new ArrayList<Host>();
		for (int i = 0; i < str.length; i++) {
			for (int j = 0; j < hosts.size(); j++) {
				if (str[i].equals(StringHelper.getPingYin(hosts.get(j).getName().toString())) && !tmp.contains(hosts.get(j))) {
					tmp.add(hosts.get(j));
				}
			}
		}
		return tmp;
	}
	/**
	 * 对栏目进行排序
	 * @param columns
	 * @return 字母数组
	 */
	public String[] sortIndex(List<Host> columns) {
		// Each name's pinyin is stored on its Host and also copied into the array that gets
		// sorted.
		String[] name_pinyin = new String[columns.size()];
		for (int i = 0; i < columns.size(); i++) {
			columns.get(i).setColumnPinYin(
					StringHelper.getPingYin(columns.get(i).getName().toString()));
			name_pinyin[i] = StringHelper.getPingYin(columns.get(i).getName().toString());
		}

		// The sort ignores case. The later match in sortList still needs equal strings, which
		// holds because both sides come from the same getPingYin call.
		Arrays.sort(name_pinyin, String.CASE_INSENSITIVE_ORDER);
		return name_pinyin;
	}
	@Override
	protected void initChildView(View rootView) {
		listView = (ListView) rootView.findViewById(R.id.listView1);
		listView.setOnItemClickListener(this);
	}
	/**
	 * 刷新主持人数据
	 */
	public void refresh() {
		if (!isLoadComplete) {
			// Only the list URI with type=2 appended is requested, and only until a load has
			// completed.
			initGetData(Uris.URIS_RW_List +"&type=2");

		}
	}
	@Override
	public void onWindowCreate() {
		super.onWindowCreate();
	}
	@Override
	protected void initDataOnStart(String uri, String jsonString) {
		getHostInfo(jsonString);
	}
	@Override
	protected void initDataOnSucess(String uri, String result) {
		getHostInfo(result);
	}
	@Override
	protected void initDataOnFailure(String uri) {
	
	}
	@Override
	protected void initDataOnFailure() {
	}
	private void getHostInfo(String result){
		// initDataOnStart passes null when online.
		if (result != null && !result.equals("")) {
			try {
				JSONObject data_json = new JSONObject(result);
				Hoster hoster = new Hoster();
				hoster.setTotal(data_json.getInt("total"));
				// This replaces `hosts` on every call, and sortList reads the new value.
				hosts = ParseUtil.parseDataToCollection(data_json, "list", Host.class);
				hoster.setHosts(hosts);
				String[] strs = sortIndex(hosts);
				List<Host> tmp = sortList(strs);
				// The adapter is created in init, so this is only null if init has not run.
				if (adapter != null) {
					adapter.setlist(tmp);
					// Setting the adapter again on each load rebinds the list to the newly sorted
					// data.
					listView.setAdapter(adapter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the adapter's sorted list, not the raw parse order.
		Host item = (Host) adapter.getItem(position);
		String actor=item.getActor_id();
		String actor_name=item.getName();
		System.out.println("==="+actor);
		Bundle b=new Bundle();
		b.putString("ACTOR", actor);
		b.putString("ACTORNAME", actor_name);
		LogicUtil.enter(getActivity(), HosterdetailsActivity.class, b,
				false, false);
		// A tracking event is logged under the host's name after the details screen is entered.
		MobileAppTracker.trackEvent(actor_name, "查看", "主持人", 0, getActivity());
	}
}
