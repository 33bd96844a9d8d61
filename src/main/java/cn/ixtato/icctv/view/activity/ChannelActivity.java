/*
 * Shows the channel list in a ListView fed from the channellist_url endpoint, and refreshes it
 * every minute while the screen is visible. Both BaseActivity data hooks hand their JSON text to
 * initData, which parses the data field into ChannelItemEty and swaps the items into the list the
 * adapter shares. The time-tick receiver built in init is registered in onStart and unregistered
 * in onStop, so refreshes stop once the screen is hidden.
 */
package cn.ixtato.icctv.view.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ChannelMainAdapter;
import cn.ixtato.icctv.entity.ChannelItemEty;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.SimpleReceiver;
import cn.ixtato.icctv.util.Uris;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChannelActivity extends BaseActivity {
	private ChannelMainAdapter mAdapter;
	private ListView mList;
	private ArrayList<ChannelItemEty.ChannelItem> data;
	private BroadcastReceiver receiver;

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		initData(jsonString);
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		initData(result);
	}

	@Override
	protected void initDataOnFailure() {
	}

	@Override
	protected void init() {
		initTitle("节目单", Type.USER);
		mList = (ListView) findViewById(R.id.list);
		mList.setDivider(getResources().getDrawable(R.drawable.fen_ge2x));
		// The adapter keeps this same list instance, so initData must change it in place and call
		// notifyDataSetChanged rather than assign a new list.
		data = new ArrayList<ChannelItemEty.ChannelItem>();
		mAdapter = new ChannelMainAdapter(this, data, mList);
		mList.setAdapter(mAdapter);
		// The system sends ACTION_TIME_TICK once a minute, and each tick requests the channel list
		// again.
		if (receiver == null) {
			receiver = new SimpleReceiver() {

				@Override
				public void onReceive(Context arg0, Intent arg1) {
					if (Intent.ACTION_TIME_TICK.equals(arg1.getAction())) {
						initGetData(Uris.getUrlNotNull(ChannelActivity.this,
								"channellist_url"));
					}
				}
			};
		}
		initGetData(Uris.getUrlNotNull(this, "channellist_url"));
	}

	/**
	 * Null or empty text, or a parse failure, leaves the current items untouched; only a
	 * successful parse clears and replaces them.
	 */
	private void initData(String result) {
		if (result != null && !"".equals(result)) {
			ChannelItemEty channel = null;
			try {
				JSONObject jsonObject = new JSONObject(result);
				channel = ParseUtil.parseDataToEntity(jsonObject,
						"data", ChannelItemEty.class);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (channel != null) {
				data.clear();
				data.addAll(channel.getItems());
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.fragment_channel;
	}

	@Override
	protected void onStop() {
		super.onStop();
		SimpleReceiver.unRegisterReceiver(this, receiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This registration relies on init having already built receiver.
		SimpleReceiver.registerReceiver(this, receiver,
				Intent.ACTION_TIME_TICK);
	}

}
