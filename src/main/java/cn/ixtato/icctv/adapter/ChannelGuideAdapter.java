/*
 * Renders one day's program list for a channel and styles each row by comparing the program's
 * start and end times with ChannelGuideActivity.mLiveMills: the current program is highlighted and
 * opens live playback on tap, finished ones are gray, and later ones are black. setCurDay picks
 * the day. Day 0 counts as today, and while it is selected a receiver refreshes the rows on every
 * minute tick. Every refresh goes through the overridden notifyDataSetChanged, which calls
 * ChannelGuideActivity.reviseRequestMills(true) before redrawing.
 */
package cn.ixtato.icctv.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ProgramListEty;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.SimpleReceiver;
import cn.ixtato.icctv.view.activity.ChannelGuideActivity;

import java.util.ArrayList;

public class ChannelGuideAdapter extends BaseAdapter {

	/**
	 * Held by reference, so changes the caller makes to this list show up on the next refresh.
	 */
	ArrayList<ProgramListEty.Program> mProgram;
	private Context mContext;
	private BroadcastReceiver timeChangeReceiver;
	/**
	 * Day offset chosen through setCurDay; it stays 0, meaning today, until that is called.
	 */
	private int cur;
	private String liveUrl;
	private String p2pUrl;
	private String channelName;
    private String channelId;

	public ChannelGuideAdapter(Context context, ArrayList<ProgramListEty.Program> arrProgram,
			String liveUrl, String p2p, String title, String cId) {
		mContext = context;
		mProgram = arrProgram;
		this.liveUrl = liveUrl;
		this.p2pUrl = p2p;
		this.channelName = title;
		this.channelId = cId;
	}

	/**
	 * The receiver is created at most once while today is selected. Choosing another day
	 * unregisters it and clears it, so choosing today again builds a new one.
	 */
	public void setCurDay(int cur) {
		this.cur = cur;
		if (isToday()) {
			// Without this check, repeated setCurDay(0) calls would register another receiver each
			// time.
			if (timeChangeReceiver == null) {
				timeChangeReceiver = new SimpleReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// ACTION_TIME_TICK is delivered once a minute, so the live row moves on
						// without any other trigger.
						if (Intent.ACTION_TIME_TICK.equals(intent.getAction())) {
							notifyDataSetChanged();
						}
					}

				};
				SimpleReceiver.registerReceiver(mContext, timeChangeReceiver,
						Intent.ACTION_TIME_TICK);
			}
		} else if (timeChangeReceiver != null) {
			mContext.unregisterReceiver(timeChangeReceiver);
			timeChangeReceiver = null;
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Called before the base notification on every refresh, including the minute-tick ones.
		ChannelGuideActivity.reviseRequestMills(true);
		super.notifyDataSetChanged();
	}

	/**
	 * Returns null when no receiver is registered.
	 */
	public BroadcastReceiver getTimeRegister() {
		return timeChangeReceiver;
	}

	public boolean isToday() {
		return cur == 0;
	}

	@Override
	public int getCount() {
		return mProgram.size();
	}

	@Override
	public Object getItem(int position) {
		return mProgram.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows keep the last styling they were given, so both branches below reset
		// colour, size, listener and background.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_channel, null);

		TextView pTime = (TextView) convertView
				.findViewById(R.id.program_time);
		TextView pName = (TextView) convertView
				.findViewById(R.id.program_name);
		TextView pState = (TextView) convertView
				.findViewById(R.id.program_state);
		ImageView imgState = (ImageView) convertView
				.findViewById(R.id.program_state_image);

		final ProgramListEty.Program p = mProgram.get(position);
		// Program times are in seconds and are scaled to milliseconds to compare with mLiveMills;
		// for example, 3600 becomes 3600000.
		long st = p.getSt() * 1000L;
		long et = p.getEt() * 1000L;

		pTime.setText(new StringBuilder().append(p.getShowTime()).toString());
		pName.setMaxLines(1);
		pName.setText(p.getT());
		pState.setText("");
		// Half-open range: with st=1000s, et=2000s and mLiveMills=2000000, the program is not live
		// and not greater than et, so it is drawn black.
		boolean isLive = ChannelGuideActivity.mLiveMills >= st
				&& ChannelGuideActivity.mLiveMills < et;
		// On any other day a program matching mLiveMills is not highlighted and falls through to
		// the else branch.
		if (isLive && isToday()) {
			pTime.setTextColor(mContext.getResources().getColor(
					R.color.blue_normal));
			pName.setTextColor(mContext.getResources().getColor(
					R.color.blue_normal));
			pName.setTextSize(20.0F);
			pName.setMaxLines(2);
			pState.setText("正在直播");
			imgState.setVisibility(View.VISIBLE);
			
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
						LogicUtil.enterCbox(mContext, channelId);
					}
			});
					
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.graylight));
					
		} else {
			if (ChannelGuideActivity.mLiveMills > et) {
				pName.setTextColor(mContext.getResources().getColor(
						R.color.gray));
				pTime.setTextColor(mContext.getResources().getColor(
						R.color.gray));
			} else {
				pName.setTextColor(mContext.getResources().getColor(
						R.color.black));
				pTime.setTextColor(mContext.getResources().getColor(
						R.color.black));
			}
			pName.setTextSize(18.0F);
			pState.setText("");
			imgState.setVisibility(View.GONE);
			// Clears any click handler left over from a highlighted row that was recycled into
			// this one.
			convertView.setOnClickListener(null);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
		}
		return convertView;
	}

}
