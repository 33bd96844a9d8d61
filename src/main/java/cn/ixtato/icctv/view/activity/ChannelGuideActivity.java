/*
 * Shows one channel's program guide as a date bar over a ViewPager that holds one ListView per
 * date, with the live day at midIndex. Each day's guide comes from epg_url, queried with the
 * channel id, serviceId and a yyyyMMdd date. Replies are saved to files named by the MD5 of the
 * request URL and kept in allPrograms under GUIDE_DATE plus the date. init reads those files first
 * and then builds the pages, and creating a page fetches only the days that are still missing.
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ChannelGuideAdapter;
import cn.ixtato.icctv.entity.ProgramListEty;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.DateBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelGuideActivity extends BaseActivity implements DateBar.OnDatePickListener{
	private String mChannelId;
	private String serviceId = "cbox";
	private DateBar mDateBar;
	private HashMap<String, ArrayList<ProgramListEty.Program>> allPrograms;
	private ViewPager mViewPager;
	private GuidePickAdapter mAdapter;
	private ArrayList<ListView> listViews;
	private String mLiveURL;
	private String mP2PUrl;
	private String mChannelName;
	private final String GUIDE_DATE = "guide_date_";
	
	/**
	 * This field is static and read by getDateByIndex, so every date string comes from the last
	 * value stored here.
	 */
	public static long mLiveMills;

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		// Child i stands for the day offset i - midIndex, so child midIndex is the live day and
		// lower children are earlier days. putDataResult ignores a null read, and a JSON error for
		// one day is logged while the loop goes on.
		for(int i=0;i<mDateBar.getChildCount();i++){
			String date = getDateByIndex(i - mDateBar.midIndex);
			String guideCache = FileUtils.ReadStringFromFile(fileCachePath+"/"+MD5.md5(formatFileName(date)));
			try {
				putDataResult(guideCache,date);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
	}

	@Override
	protected void initDataOnFailure() {
	}
	
	/**
	 * Optionally pushes the live time 30 seconds ahead, then snaps it to the current clock when it
	 * lies within 4 hours (14,400,000 ms) of now. For example, a time 2 hours old becomes now,
	 * while one 5 hours away is kept.
	 */
	public static void reviseRequestMills(boolean force){
		if(force){
			mLiveMills += 30000;
		}
		long currentMills =System.currentTimeMillis();
		if (Math.abs(currentMills - mLiveMills)< (4 * 3600 * 1000)) {
			mLiveMills = currentMills;
		}
	}

	@SuppressLint("NewApi")
	protected void init() {
		Bundle data = getIntent().getExtras();
		if(data == null){
			this.finish();
			return;
		}
		String mCctv = data.getString("channelName");
		mChannelId = data.getString("channelId");		
		mChannelName = data.getString("channelName");
		mLiveURL = data.getString("videoUrl");
		mP2PUrl = data.getString("p2pUrl");
		// mLiveMills must be set and revised before the date bar and cache loading run, because
		// every date string is derived from it.
		mLiveMills = data.getLong("liveMills");
		reviseRequestMills(false);
		if(mCctv == null){
			this.finish();
			return;
		}
		initTitle(mCctv, Type.USER);
		allPrograms = new HashMap<String, ArrayList<ProgramListEty.Program>>();

		mDateBar = (DateBar) findViewById(R.id.date_bar);
		mDateBar.setCustomDateInWeek(mLiveMills, 0);
		mDateBar.setOnDatePickListener(this);
		mDateBar.pickDate(mDateBar.midIndex);
		// The cache is read before the pager adapter is attached, so the pages created next find
		// cached days in allPrograms and skip the network.
		initDataOnStart(null,null);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		listViews = new ArrayList<ListView>();
		for (int i = 0; i < mDateBar.getChildCount(); i++) {
			ListView list = new ListView(this);
			list.setDivider(null);
			list.setDividerHeight(0);
			list.setBackgroundColor(getResources().getColor(R.color.white));
			list.setCacheColorHint(getResources()
					.getColor(R.color.transparent));
			list.setFadingEdgeLength(0);
			list.setSelector(getResources().getDrawable(R.drawable.bg_light));
			list.setVerticalScrollBarEnabled(false);
			listViews.add(list);
		}
		mAdapter = new GuidePickAdapter(listViews);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mDateBar.midIndex);
		// The bar and the pager keep each other in step: a swipe moves the bar's highlight, and a
		// tapped date moves the pager without animation.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				mDateBar.pickDate(arg0, false);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_channel_guide;
	}

	@Override
	public void onDatePicked(int index) {
		mViewPager.setCurrentItem(index, false);
	}

	private void loadProgram(final int indexOfDate) {
		// Turns a pager position into a day offset and shows the in-memory list if it has
		// programs. Otherwise it requests that day, and on success it writes the reply to the
		// cache file, parses it and fills the page. Only success is handled, so a failed request
		// leaves the page empty.
		int exactIndex = indexOfDate - mDateBar.midIndex;
		final String requestDate = getDateByIndex(exactIndex);
		ArrayList<ProgramListEty.Program> list = allPrograms.get(GUIDE_DATE+requestDate);
		if (list != null&&list.size()>0) {
			setAdapterData(indexOfDate,requestDate,false);
		} else {
			finalHttp.get(Uris.setParams(
					Uris.getUrlNotNull(this, "epg_url"), "c",
					mChannelId, "serviceId", serviceId, "d", requestDate), new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						// The file is written before parsing, so a reply that fails to parse is
						// still cached; the exception is logged and the page stays unfilled.
						FileUtils.WriteStringToFile(t, fileCachePath
								+ "/" + MD5.md5(formatFileName(requestDate)), false);
						putDataResult(t,requestDate);
						setAdapterData(indexOfDate, requestDate, false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private void putDataResult(String result,String requestDate) throws JSONException {
		if (result != null) {
			JSONObject jo = new JSONObject(result);
			// The reply is an object keyed by channel id, and a missing key throws JSONException
			// to the caller.
			JSONObject jObject = jo.getJSONObject(mChannelId);
			ProgramListEty programListEty = ParseUtil.parseDataToEntity(
					jObject, ProgramListEty.class);
			allPrograms.put(GUIDE_DATE+requestDate,
					(ArrayList<ProgramListEty.Program>) programListEty.getProgram());
		}
	}
	/**
	 * Uses the full request URL as the cache key, so the writes in loadProgram and the reads in
	 * initDataOnStart agree on the MD5 file name. A null date means the live day.
	 */
	private String formatFileName(String date){
		if(date == null){
			date = getDateByIndex(0);
		}
		return Uris.setParams(Uris.getUrlNotNull(this, "epg_url"), "c",mChannelId, "serviceId", serviceId, "d", date);
	}

	/**
	 * Every shown caller passes false for needGetDataFromRemote, so a day absent from allPrograms
	 * leaves its page as it is.
	 */
	private void setAdapterData(int index, String requestDate,boolean needGetDataFromRemote) {
		ArrayList<ProgramListEty.Program> programs = allPrograms.get(GUIDE_DATE+requestDate);
		if (programs == null) {
			if(needGetDataFromRemote){
				loadProgram(index);
			}
		} else {
			ChannelGuideAdapter adapter = new ChannelGuideAdapter(this,
					programs, mLiveURL, mP2PUrl, mChannelName,mChannelId);
			adapter.setCurDay(index-mDateBar.midIndex);
			ListView list = listViews.get(index);
			ChannelGuideAdapter old = (ChannelGuideAdapter) list.getAdapter();
			// Each call builds a fresh adapter, so the old adapter's receiver is unregistered
			// before its list is reassigned.
			if (old != null && old.getTimeRegister() != null) {
				unregisterReceiver(old.getTimeRegister());
			}
			list.setAdapter(adapter);

			// Only page 3 is scrolled. It selects three rows above the first program whose end
			// time, converted from seconds to ms, is after mLiveMills; if that program sits at
			// position 7, the list starts at row 4.
			if (3 == index) {
				for(int i=0;i<programs.size();i++){
					ProgramListEty.Program program = programs.get(i);
					long et = program.getEt()*1000L;
					if(mLiveMills<et){
						list.setSelection(i-3);
						break;
					}
				}
				
			}
		}

	}

	/**
	 * Pages are the prebuilt ListViews themselves, so isViewFromObject compares identity, and
	 * every instantiateItem call asks loadProgram to fill its day.
	 */
	class GuidePickAdapter extends PagerAdapter {
		ArrayList<ListView> mLists;

		public GuidePickAdapter(ArrayList<ListView> views) {
			mLists = views;
		}

		@Override
		public int getCount() {
			return mDateBar.getChildCount();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ListView listView = mLists.get(position);
			loadProgram(position);
			container.addView(listView);
			return listView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mLists.get(position));
		}

	}
	
	/**
	 * Formats the live time plus index days as yyyyMMdd in the default time zone. Index -1 gives
	 * the day before the live day, and Calendar handles month and year boundaries.
	 */
	public static String getDateByIndex(int index){
		Date date=new Date(mLiveMills);
		Calendar calendar = new GregorianCalendar(); 
		calendar.setTime(date);
		// shift the live date by index days
		calendar.add(Calendar.DATE,index); 
		date=calendar.getTime();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd");
		return formatter.format(date);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// listViews stays null when init finished early for missing extras.
		if(listViews == null){
			return;
		}
		for(int i=0;i<listViews.size();i++){
			if(listViews.get(i) == null){
				continue;
			}
			ChannelGuideAdapter adapter = (ChannelGuideAdapter) listViews.get(i).getAdapter();
			if(adapter== null){
				continue;
			}
			BroadcastReceiver r = adapter.getTimeRegister();
			if(r!= null){
				unregisterReceiver(r);
			}
		}		
	}
}
