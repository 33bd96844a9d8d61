/*
 * Lists channels. Each row shows a rounded logo and, once that channel's EPG response arrives, the
 * title and HH:mm-HH:mm range of the program airing at the feed's liveSt. Every getView call
 * starts a new request through the application's FinalHttp. The callback finds the row's views
 * again by the tags set on them, searching under pView. After a successful response the logo's tag
 * holds the live program's midpoint in milliseconds, which the logo's click handler passes to
 * ChannelGuideActivity as liveMills. A tap elsewhere on the row opens live playback through
 * LogicUtil.enterCbox.
 */
package cn.ixtato.icctv.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ChannelItemEty;
import cn.ixtato.icctv.entity.ProgramListEty;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.activity.ChannelGuideActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class ChannelMainAdapter extends BaseAdapter {
	ArrayList<ChannelItemEty.ChannelItem> res;
	Context mContext;
	/**
	 * Shared by every callback and overwritten by each response.
	 */
	private long liveSt;
	private FinalHttp finalHttp;
	private View pView;
	private DisplayImageOptions options;
	/**
	 * Corner radius used both by the displayer in options and by the ImgLoader call.
	 */
	private final int ROUND_PIXELS = 3;

	public ChannelMainAdapter(Context context, ArrayList<ChannelItemEty.ChannelItem> data, View view) {
		this.mContext = context;
		this.res = data;
		// The cast requires the application object to be a MyApplication.
		finalHttp = ((MyApplication)mContext.getApplicationContext()).httpRequest();
		this.pView = view;
		// One drawable serves as the loading, empty-URI and failure image, and loading waits 200
		// ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.bg_pre_channel)
		.showImageForEmptyUri(R.drawable.bg_pre_channel)
		.showImageOnFail(R.drawable.bg_pre_channel)
		.cacheInMemory(true).cacheOnDisc(true).delayBeforeLoading(200)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new RoundedBitmapDisplayer(ROUND_PIXELS))
		.build();
	}  

	@Override
	public int getCount() {
		return res.size();
	}

	@Override
	public Object getItem(int i) {
		return res.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_guide_main, null);
			// Integer math truncates at each step. With a 1080 px screen: 1020/7=145, times 2
			// gives a width of 290; 290/4=72, times 3 gives a height of 216.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(BaseData.getScreenWidth() - 20 - 40) / 7 * 2,
					(BaseData.getScreenWidth() - 20 - 40) / 7 * 2 / 4 * 3);
			vh.channel = (ImageView) convertView.findViewById(R.id.channel);
			vh.channel.setLayoutParams(lp);
			vh.programName = (TextView) convertView.findViewById(R.id.program_name);
			vh.program1 = (TextView) convertView.findViewById(R.id.program_1);
			vh.play = (ImageView) convertView.findViewById(R.id.play);
			vh.programTime = (TextView) convertView.findViewById(R.id.program_time);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		final ChannelItemEty.ChannelItem item = res.get(position);
		ImgLoader.dislpayRoundCornorImg(item.getChannelImg(), vh.channel, ROUND_PIXELS, options, null);
		// A recycled row may still show another channel's program, so the defaults are restored
		// until the response arrives.
		vh.program1.setText("正在直播 ..");
		vh.programTime.setText("");

		// Distinct prefixes keep the three tags apart within pView: the number alone, "time"+n and
		// "channel"+n.
		vh.program1.setTag("" + position);
		vh.programTime.setTag("time" + position);
		// This also replaces any Long midpoint left from a previous bind. Until a new response
		// arrives, the logo click finds a String and does nothing.
		vh.channel.setTag("channel" + position);
		// The query carries c=channelId and serviceId=cbox.
		finalHttp.get(Uris.setParams(Uris.getUrlNotNull(mContext, Uris.URIS_EPG_ADDRESS), "c",
				item.getChannelId(), "serviceId", "cbox"), new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				try {
					JSONObject jo = new JSONObject(result);
					// The response is read as an object keyed by channel id. A missing key throws
					// and is caught below, leaving the default text.
					JSONObject jObject = jo.getJSONObject(item
							.getChannelId());
					ProgramListEty programListEty = ParseUtil
							.parseDataToEntity(jObject,
									ProgramListEty.class);
					TextView tv = (TextView) pView
							.findViewWithTag("" + position);
					TextView tvTime = (TextView) pView
							.findViewWithTag("time" + position);
					View channel = pView
							.findViewWithTag("channel" + position);
					String str = null;
					String timeStr = null;
					List<ProgramListEty.Program> programs = programListEty.getProgram();
					liveSt = programListEty.getLiveSt();
					for (int i = 0; i < programs.size(); i++) {
						ProgramListEty.Program p = programs.get(i);
						// st and et are compared with liveSt as given and are only scaled by 1000
						// to format them as clock times.
						long st = p.getSt();
						long et = p.getEt();
						// Half-open match. The first program containing liveSt wins, and the loop
						// stops there.
						boolean islive = (liveSt >= st && liveSt < et);
						if (islive) {
							str = p.getT();
							timeStr = new StringBuilder(formatProgramTime(1000*st)).append("-")
									.append(formatProgramTime(1000*et)).toString();
							// The midpoint is truncated before scaling: st=3600 and et=7201 give
							// 5400*1000 = 5400000.
							channel.setTag((st+et)/2*1000);
							break;
						}
					}
					// When no program matches, or its title is empty, the row keeps "正在直播 .." and
					// an empty time.
					if(!TextUtils.isEmpty(str)){
						tv.setText(str);
						tvTime.setText(timeStr);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		vh.channel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.isNetworkConnected(mContext)) {
					T.show(mContext, R.string.network_exception);
				} else {
					Bundle b = new Bundle();
					b.putString("channelId", item.getChannelId());
					b.putString("channelName", item.getTitle());
					b.putString("videoUrl", item.getLiveUrl());
					b.putString("p2pUrl", item.getP2pUrl());
					// The tag is a Long only after a successful response. Otherwise the cast
					// throws, liveMills stays 0 and nothing opens.
					long liveMills = 0;
					try {
						liveMills = (Long) v.getTag();
					} catch (Exception e) {
					}
					if (liveMills != 0) {
						b.putLong("liveMills", liveMills);
						LogicUtil.enter(mContext, ChannelGuideActivity.class,
								b, false);
						EventTracker.track(mContext, "进入频道", "EPG", "节目单");
					}
				}
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 加入点击播放按钮事件统计
				LogicUtil.enterCbox(mContext, item.getChannelId());
				EventTracker.track(mContext, "点击播放按钮", "按钮查看", "节目单");
			}
		});
		return convertView;
	}
	
	/**
	 * 格式化时间
	 * @param mills
	 * @return
	 */
	private String formatProgramTime(long mills) {
		// Uses the device's default time zone through Calendar.
		Date date = new Date(mills);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int m = c.get(Calendar.MINUTE);
		// Pads to two digits, so 9:05 becomes "09:05".
		String hh = h<10?"0"+h:""+h;
		String s = m<10?"0"+m:""+m;
		return new StringBuilder(hh).append(":").append(s).toString();
	}

	class ViewHolder {
		ImageView channel;
		TextView programName;
		TextView program1;
		TextView programTime;
		ImageView play;
	}
}
