/*
 * Shows the channel list in a ListView whose adapter shares the `data` list, so rows change when
 * that list is refilled in place. Both the cached-start and network-success callbacks pass their
 * JSON to initData. initData parses the "data" object and swaps in its items. While the fragment
 * is visible, a minute-tick receiver re-requests the channel URI. initChildView must run before
 * any data callback, since initData uses `data` and `mAdapter`.
 */
package cn.ixtato.icctv.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ChannelMainAdapter;
import cn.ixtato.icctv.entity.ChannelItemEty;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.SimpleReceiver;
import cn.ixtato.icctv.util.Uris;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 频道主页
 */
public class ChannelFragment extends BaseFragment {
	private ListView mList;
	private ArrayList<ChannelItemEty.ChannelItem> data;
	private ChannelMainAdapter mAdapter;
	
	private BroadcastReceiver receiver;
	
	@Override
	protected int getContentViewID() {
		return R.layout.fragment_channel;
	}
	@Override
	protected void init() {
		TAG = "ChannelFragment";
		toastFlag=false;
	}
	@Override
	protected void initChildView(View rootView) {
		mList = (ListView) rootView.findViewById(R.id.list);
		mList.setDivider(getResources().getDrawable(R.drawable.fen_ge2x));
		// The adapter keeps this same instance, so later updates clear and refill it rather than
		// assigning a new list.
		data = new ArrayList<ChannelItemEty.ChannelItem>();
		mAdapter = new ChannelMainAdapter(getActivity(), data, mList);
		mList.setAdapter(mAdapter);
		receiver = new SimpleReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// ACTION_TIME_TICK fires once a minute, so a visible fragment reloads the channel
				// list every minute.
				if(Intent.ACTION_TIME_TICK.equals(intent.getAction())){
					initGetData(Uris.URIS_CHANNEL_MAIN);
				}	
			}
		};
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The minute refresh is tied to visibility. The receiver is registered when the fragment
		// is shown and unregistered when it is hidden or destroyed, so a hidden fragment does not
		// poll.
		if (hidden) {
			SimpleReceiver.unRegisterReceiver(getActivity(), receiver);
		} else {
			SimpleReceiver.registerReceiver(getActivity(), receiver,
					Intent.ACTION_TIME_TICK);
		}
	}
	@Override
	public void onDestroy() {
		// Unregistering here covers a fragment destroyed while still shown, when
		// onHiddenChanged(true) never ran.
		SimpleReceiver.unRegisterReceiver(getActivity(), receiver);
		super.onDestroy();
	}
	/**
	 * 刷新频道数据
	 */
	public void refresh() {
		// Skipped once isLoadComplete is set, so repeated refresh calls after a full load send no
		// request.
		if(!isLoadComplete){
			LogUtil.i(TAG, "refresh");
			initGetData(Uris.URIS_CHANNEL_MAIN);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	@Override
	public void onWindowCreate() {
		super.onWindowCreate();
		
	}
	@Override
	protected void initDataOnSucess(String uri, String result) {
		/**
		 * 异步获取数据成功回调
		 */
		initData(result);
	}
	@Override
	protected void initDataOnStart(String uri, String jsonString) {
		initData(jsonString);
	}
	@Override
	protected void initDataOnFailure() {
		
	}
	
	private void initData(String result){
		// A null or empty payload leaves the current rows unchanged.
		if (result != null && !"".equals(result)) {
			ChannelItemEty ety;
			try {
				JSONObject data_json = new JSONObject(result);
				
				ety = ParseUtil.parseDataToEntity(data_json,
						"data", ChannelItemEty.class);
			} catch (Exception e) {
				// Any parse failure lands here, and the null result keeps the old rows instead of
				// clearing them.
				ety = null;
				e.printStackTrace();
			}
			
			if (ety != null) {
				data.clear();
				data.addAll(ety.getItems());
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
