/*
 * Shows the presenter list in a grid loaded from the zcrlist_url endpoint, and opens a detail
 * screen for the presenter that is tapped. Both BaseActivity data hooks pass their JSON text to
 * parseHosts. parseHosts installs a new HostAdapter only when code is 0 and the data array parses
 * to a non-empty list.
 */
package cn.ixtato.icctv.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.HostAdapter;
import cn.ixtato.icctv.entity.NewHost;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.List;

import org.json.JSONObject;

public class HostActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private GridView gridView;
	private HostAdapter adapter;
	private String TAG = "HostActivity";

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("主持人");
		gridView = (GridView) findViewById(R.id.host_list);
		gridView.setOnItemClickListener(this);
		initGetData(Uris.bindHosts(Uris.getUrlNotNull(this, "zcrlist_url")));
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_host;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
			parseHosts(jsonString);
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		parseHosts(result);
	}

	@Override
	protected void initDataOnFailure() {
	}

	private void parseHosts(String jsonString) {

		// Any parsing exception is logged and leaves the grid as it was.
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getInt("code") == 0) {
				List<NewHost> newHosts = ParseUtil.parseDataToCollection(
						jsonObject, "data", NewHost.class);
				if (null != newHosts && newHosts.size() > 0) {
					adapter = new HostAdapter(this, newHosts);
					gridView.setAdapter(adapter);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// adapter exists whenever a cell can be tapped, because parseHosts sets it together with
		// the grid's adapter.
		NewHost host = (NewHost) adapter.getItem(position);
		String actorId = host.getCid();
		host.getName();
		String infoId = host.getApi_id();
		Bundle extras = new Bundle();
		// The detail screen receives the host's cid under ACTOR and its api_id under ACT_INFO.
		extras.putString("ACTOR", actorId);
		extras.putString("ACT_INFO", infoId);
		LogicUtil.enter(this, HosterdetailsActivity.class, extras, false, false);
	}
}
