/*
 * Builds the recommendation screen: a looping top image gallery plus four horizontal sections for
 * hot interaction, programs, hosts and information. The main JSON arrives either through
 * initDataOnStart, which posts it to mHandler as HD_PRE_DATA, or through initDataOnSucess. Both
 * hand it to initMainData, which resizes the gallery list, starts one worker thread per big image
 * and, for fresh data only, fetches each section's list URL through loadOther. Each section
 * response is written to a file named by the MD5 of its URL, and that URL is saved in preferences
 * under RECOM_DATA plus the order number. This lets HD_PRE_DATA rebuild the sections from cache
 * before network data arrives.
 */
package cn.ixtato.icctv.view.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.TransGalleryAdapter;
import cn.ixtato.icctv.entity.BigImg;
import cn.ixtato.icctv.entity.RecommendationEty;
import cn.ixtato.icctv.entity.RemondInteractionEty;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.BitmapCompressTools;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.HandlerUtil;
import cn.ixtato.icctv.util.ImgLoader;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.TransGallery;
import cn.ixtato.icctv.view.activity.BaseActivity;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 底部导航：推荐模块
 * 
 */
public class RecommendFragment extends BaseFragment {
	/**
	 * Set in initMainGallery; startMove checks it for null because it is unset until the view has
	 * been created.
	 */
	private TransGallery mGallery;
	private PullToRefreshScrollView scrollLayout;
	private AppSharedPreferences asp;
	/**
	 * These four containers are cleared and refilled by initProgram, initHost, initHot and
	 * initInformation respectively.
	 */
	private LinearLayout contentProgram;
	private LinearLayout contentHost;
	private LinearLayout contentHot;
	private LinearLayout contentInformation;
	/** 热门互动推荐 */
	private TextView titleHot;
	/** 精彩栏目推荐 */
	private TextView titleProgram;
	/** 主持人粉丝 */
	private TextView titleHost;
	/** 资讯推荐 */
	private TextView titleInfo;
	
	/**
	 * Decoded from the transparent drawable in initChildView; formatMainData substitutes it for
	 * any missing bitmap, so it must exist before initMainGallery seeds the placeholder slots.
	 */
	private Bitmap defBmp;
	/** 图片 */
	private ArrayList<MainData> bmpDrawables = new ArrayList<MainData>();
	/**
	 * Adapter over bmpDrawables; every change to that list (the handler's slot replacement and
	 * resetBigImgSize) is followed by notifyDataSetChanged on this adapter.
	 */
	private TransGalleryAdapter tAdapter;
	/** 热门互动排序 */
	private final int ORDER_HOT = 1;
	/** 精彩栏目推荐排序 */
	private final int ORDER_PROGRAM = 2;
	/** 主持人粉丝排序 */
	private final int ORDER_HOST = 3;
	/** 最热资讯排序 */
	private final int ORDER_FAVER = 4;
	/** 推荐单例和推荐单例列表的缓存地址标识 */
	private final String RECOM_DATA = "recom_data_";

	/** 设置图片 */
	private final int HD_SET_BMP = 0;
	/** 预加载数据 */
	private final int HD_PRE_DATA = 1;
	/** 当本地有缓存时加载缓存 */
	private boolean needPreLoad = true;
	/**
	 * 继承BaseFragment需要继承的方法
	 */
	@Override
	protected int getContentViewID() {
		return R.layout.fragment_recommend;
	}

	/**
	 * 继承BaseFragment需要继承的方法
	 */
	@Override
	protected void init() {
		TAG = "RecommendFragment";
	}
	/**
	 * 继承BaseFragment需要继承的方法
	 */
	@Override
	protected void initChildView(View view) {
		asp = new AppSharedPreferences(getActivity());
		// Try-with-resources closes the raw resource stream; if decoding throws IOException,
		// defBmp stays null.
		try (InputStream in = getActivity().getResources().openRawResource(R.drawable.transparent)) {
			defBmp = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//推荐子模块的加载
		contentHot = (LinearLayout) view.findViewById(R.id.content_hot);
		contentHost = (LinearLayout) view.findViewById(R.id.content_host);
		contentProgram = (LinearLayout) view.findViewById(R.id.content_program);
		contentInformation = (LinearLayout) view.findViewById(R.id.content_information);
		
		titleHot = (TextView) view.findViewById(R.id.title_hot);
		titleHost = (TextView) view.findViewById(R.id.title_host);
		titleInfo = (TextView) view.findViewById(R.id.title_info);
		titleProgram = (TextView) view.findViewById(R.id.title_program);		
		
		scrollLayout = (PullToRefreshScrollView) view.findViewById(R.id.refresh_scrollview);
		scrollLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Disabling preload means later initDataOnStart calls no longer post cached JSON,
				// so the refreshed network data isn't overwritten by the older cache.
				needPreLoad = false;
				initGetData(Uris.URIS_RECOMMED_MAIN);
			}
		});
		// Called last because it needs defBmp, which is decoded above.
		initMainGallery(view, defBmp);
	}
	/**
	 * 主Gallery
	 * @param parentView
	 * @param defBmp
	 */
	@SuppressWarnings("deprecation")
	private void initMainGallery(View parentView ,Bitmap defBmp){
		// Seeds ten placeholder slots (null BigImg, defBmp reflection) so the gallery has content
		// before any data arrives; resetBigImgSize later grows or trims this to the real image
		// count.
		for (int i = 0; i < 10; i++) {
			bmpDrawables.add(formatMainData(null, null));
		}
		mGallery = (TransGallery) parentView.findViewById(R.id.trans_allery);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!NetUtil.isNetworkConnected(context)) {
					T.show(context, "网络异常，请检查网络连接");
					return;
				}
				// The gallery position can be far beyond the list size, so the modulo maps it back
				// to a slot: position 1073741823 with 10 slots gives slot 3.
				MainData mdt = bmpDrawables.get(position
						% bmpDrawables.size());
				((BaseActivity) context).turntoActivity(mdt.getData());
				
				if(mdt != null){
					BigImg mdt2  = mdt.getData();
					if(mdt2 != null){
						MobileAppTracker.trackEvent(mdt2.getTitle(), "大图推荐", "推荐", 0, getActivity());
					}
				}
			}
		});
		tAdapter = new TransGalleryAdapter(getActivity(), bmpDrawables,
						null, defBmp);
		mGallery.setAdapter(tAdapter);
		// Starts at 1073741823 (2^30 - 1), a very large position that the click handler reduces
		// with modulo.
		mGallery.setSelection(1024 *1024 *1024 -1);
	}
	/**
	 * Builds one gallery slot; bm is null for placeholders, in which case defBmp is used. It is
	 * also called on loadImage's worker thread, so the reflection work happens off the main
	 * thread.
	 */
	private  MainData formatMainData(BigImg bigimg, Bitmap bm) {
		MainData md = new MainData();
		md.setBmps(TransGalleryAdapter.getReflectedBmp(bm == null ? defBmp : bm));
		md.setData(bigimg);
		return md;
	}
	/**
	 * One gallery slot: the BigImg it opens when clicked (null for placeholders) and the bitmap
	 * array produced by getReflectedBmp.
	 */
	public class MainData {
		/** 对应的数据 */
		BigImg data;
		/** 图片 */
		Bitmap[] bmps;

		public BigImg getData() {
			return data;
		}

		public void setData(BigImg data) {
			this.data = data;
		}

		public Bitmap[] getBmps() {
			return bmps;
		}

		public void setBmps(Bitmap[] bmps) {
			this.bmps = bmps;
		}
	}
	/**
	 * 初始化热门互动
	 * @param data
	 */
	private void initHot(String data){
		// Null data (e.g. no cache file yet) leaves the section untouched; a parse failure leaves
		// it empty because removeAllViews has already run.
		if(data != null){
			contentHot.removeAllViews();
			RemondInteractionEty entity = parseHot(data);
			if(entity != null){
				List<BigImg> imgs = entity.getItemList();
				if(imgs != null){
					for(int i = 0 ;i < imgs.size(); i++){
						final BigImg img = imgs.get(i);
						// Each listener captures its own img, checks connectivity first, then
						// opens the item and records a tracking event labelled for this section.
						View.OnClickListener listener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!NetUtil.isNetworkConnected(context)) {
									T.show(context, "网络异常，请检查网络连接");
									return;
								}
								((BaseActivity) context).turntoActivity(img);
								if(img != null){
									MobileAppTracker.trackEvent(img.getTitle(), "热门互动", "推荐", 0, getActivity());
								}
							}
						};
						contentHot.addView(ItemView.createHotView(context, img
								.getTitle(), img.getImgUrl(), img.getTagDesc(), listener));
					}
				}
			}
		}
	}

	/**
	 * 初始化主持人粉丝团
	 * @param data
	 */
	private void initHost(String data){
		if(data != null){
			// -2 is WRAP_CONTENT for both dimensions; the single params object with 25 px side
			// margins is reused for every host view added below.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-2,
					-2);
			ll.setMargins(25, 0, 25, 0);
			contentHost.removeAllViews();
			RemondInteractionEty entity = parseHost(data);
			if(entity != null){
				List<BigImg> imgs = entity.getItemList();
				if(imgs != null){
					for(int i = 0 ;i < imgs.size(); i++){
						final BigImg img = imgs.get(i);
						View.OnClickListener listener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!NetUtil.isNetworkConnected(context)) {
									T.show(context, "网络异常，请检查网络连接");
									return;
								}
								((BaseActivity) context).turntoActivity(img);
								if(img != null){
									MobileAppTracker.trackEvent(img.getTitle(), "主持人", "推荐", 0, getActivity());
								}
							}
						};
						contentHost.addView(ItemView.createHostView(context, img
								.getTitle(), img.getImgUrl(), listener), ll);
					}
				}
			}
		}
	}
	/**
	 *   初始化精彩栏目
	 * @param data
	 */
	private void initProgram(String data){
		if(data != null){
			// Same rebuild pattern as initHot, with 5 px side margins between program views.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-2,
					-2);
			ll.setMargins(5, 0, 5, 0);
			contentProgram.removeAllViews();
			RemondInteractionEty entity = parseProgram(data);
			if(entity != null){
				List<BigImg> imgs = entity.getItemList();
				if(imgs != null){
					for(int i = 0 ;i < imgs.size(); i++){
						final BigImg img = imgs.get(i);
						View.OnClickListener listener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!NetUtil.isNetworkConnected(context)) {
									T.show(context, "网络异常，请检查网络连接");
									return;
								}
								((BaseActivity) context).turntoActivity(img);
								if(img != null){
									MobileAppTracker.trackEvent(img.getTitle(), "精彩栏目", "推荐", 0, getActivity());
								}
							}
						};
						contentProgram.addView(ItemView.createProgramView(context, img
								.getTitle(), img.getImgUrl(), listener), ll);
					}
				}
			}
		}
	}
	/***
	 * 初始化热门资讯
	 * @param data
	 */
	private void initInformation(String data){
		if(data != null){
			// No margins here; information items sit directly next to each other.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(-2,
					-2);
			contentInformation.removeAllViews();
			RemondInteractionEty entity = parseInformation(data);
			if(entity != null){
				List<BigImg> imgs = entity.getItemList();
				if(imgs != null){
					for(int i = 0 ;i < imgs.size(); i++){
						final BigImg img = imgs.get(i);
						View.OnClickListener listener = new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (!NetUtil.isNetworkConnected(context)) {
									T.show(context, "网络异常，请检查网络连接");
									return;
								}
								((BaseActivity) context).turntoActivity(img);
								if(img != null){
									MobileAppTracker.trackEvent( img.getTitle(), "大家都会看", "推荐", 0, getActivity());
								}
							}
						};
						contentInformation.addView(ItemView.createInfomationView(
								context, img, listener), ll);
					}
				}
			}
		}
	}
	
	/**
	 * Expects {"data":{"title":...,"order":...,"itemList":[...]}}; invalid JSON or any missing key
	 * makes getJSONObject, getString or getJSONArray throw, and the method returns null.
	 */
	private RemondInteractionEty parseHot(String result){
		RemondInteractionEty remondInteractionEty = new RemondInteractionEty();
		try {
			JSONObject obj = new JSONObject(result);
			JSONObject data = obj.getJSONObject("data");
			String title = data.getString("title");
			String order = data.getString("order");
			JSONArray bigs = data.getJSONArray("itemList");
			@SuppressWarnings("unchecked")
			List<BigImg> imgs = (List<BigImg>) ParseUtil.parseDataToCollection(bigs, BigImg.class);
			remondInteractionEty.setTitle(title);
			remondInteractionEty.setOrder(order);
			remondInteractionEty.setItemList(imgs);
		} catch (Exception e) {
			remondInteractionEty = null;
			e.printStackTrace();
		}
		return remondInteractionEty;
	}
	/**
	 * parseHost, parseProgram and parseInformation all delegate to parseHot because every section
	 * list uses the same JSON shape.
	 */
	private RemondInteractionEty parseHost(String result){
		RemondInteractionEty remondInteractionEty = parseHot(result);
		return remondInteractionEty;
	}
	private RemondInteractionEty parseProgram(String result){
		RemondInteractionEty remondInteractionEty = parseHot(result);
		return remondInteractionEty;
	}
	private RemondInteractionEty parseInformation(String result){
		RemondInteractionEty remondInteractionEty = parseHot(result);
		return remondInteractionEty;
	}

	@Override
	public void refresh() {
		// Only requests the main data while the base class reports the load as not complete.
		if (!isLoadComplete) {
			initGetData(Uris.URIS_RECOMMED_MAIN);
		}
	}

	/**
	 * Guards the remove-then-insert of a gallery slot in HD_SET_BMP.
	 */
	private Object lock = new Object();
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HD_SET_BMP:
				if (msg.obj != null) {
					synchronized (lock) {
						// arg1 is the slot index given to loadImage. The bounds check drops images
						// whose slot was removed meanwhile, e.g. index 7 arriving after
						// resetBigImgSize trimmed the list to 5.
						if(msg.arg1 >= 0 && msg.arg1 < bmpDrawables.size()){
							bmpDrawables.remove(msg.arg1);
							// Removing then inserting at the same index replaces the slot while
							// keeping the other slots in order.
							bmpDrawables.add(msg.arg1,(MainData)msg.obj); 
							tAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
				// 当数据缓存存在时读取缓存数据
			case HD_PRE_DATA:{
					// Cached main JSON: isOnlyLoadImg = true refreshes only the gallery, because
					// the sections are rebuilt below from their own cache files instead of being
					// refetched.
					initMainData((String)msg.obj, true);
					// Each cached section is located by the URL saved in loadOther, and its file
					// name is the MD5 of that URL; the initX methods do nothing when given null.
					String uri1 = asp.getStringMessage("program", RECOM_DATA + ORDER_HOT, "");
					String data1 = FileUtils.ReadStringFromFile(fileCachePath+"/"+MD5.md5(uri1));
					initHot(data1);
					String uri3 = asp.getStringMessage("program", RECOM_DATA + ORDER_HOST, "");
					String data3 = FileUtils.ReadStringFromFile(fileCachePath+"/"+MD5.md5(uri3));
					initHost(data3);
					String uri2 = asp.getStringMessage("program", RECOM_DATA + ORDER_PROGRAM, "");
					String data2 = FileUtils.ReadStringFromFile(fileCachePath+"/"+MD5.md5(uri2));
					initProgram(data2);
					
					String uri4 = asp.getStringMessage("program", RECOM_DATA + ORDER_FAVER, "");
					String data4 = FileUtils.ReadStringFromFile(fileCachePath+"/"+MD5.md5(uri4));
					initInformation(data4);
				}
				break;
			}

		}

	};

	/**
	 * Runs on a new thread per image. It fetches the bitmap at half by one third of the screen
	 * width (1080 px wide gives 540x360), rounds its corners with radius 3, and builds the
	 * reflected slot. The slot is posted to mHandler with its index so the list is changed only in
	 * handleMessage.
	 */
	private void loadImage(final BigImg bigimg, final int index) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LogUtil.i("images",bigimg.getImgUrl());
				Bitmap roundBd = BitmapCompressTools.getRoundedCornerBitmap(ImgLoader.getBmpSync(bigimg.getImgUrl(), new ImageSize(BaseData.getScreenWidth() /2, BaseData.getScreenWidth() /3)),3);
				MainData md = formatMainData(bigimg, roundBd);
				
				HandlerUtil.sendMsgToHandler(mHandler, HD_SET_BMP, md, index);
			}
		}).start();
	}




	@Override
	public void onWindowCreate() {
		super.onWindowCreate();
	}
	/**
	 * 预加载
	 * @param url
	 * @param jsonString
	 */
	@Override
	protected void initDataOnStart(String url, final String jsonString) {
		// Posting from a thread hands the cached JSON to handleMessage, which then rebuilds the
		// gallery and sections.
		if (needPreLoad) {
			new Thread(new Runnable() {			
				@Override
				public void run() {
					HandlerUtil.sendMsgToHandler(mHandler, HD_PRE_DATA, jsonString, 0);
				}
			}) .start();
		}
	}

	@Override
	protected void initDataOnSucess(String url, String jsonString) {
		// Stops the pull-to-refresh indicator, then does a full load: gallery plus section
		// requests and titles.
		scrollLayout.onRefreshComplete();
		initMainData(jsonString, false);
	}
  /**
   * 加载数据
   * @param result
   * @param isOnlyLoadImg 是否只加载图片（当数据缓存存在则只加载头部的轮换图） 
   */
	private void initMainData(String result , boolean isOnlyLoadImg) {
		// Null or empty input is ignored. A parse failure is caught and leaves the screen
		// unchanged, because nothing is reset before parsing succeeds.
		if (result != null && !"".equals(result)) {
			RecommendationEty recommendationEty = null;
			try {

				JSONObject jsonObject = new JSONObject(result);
				recommendationEty = (RecommendationEty) ParseUtil.parseDataToEntity(jsonObject, "data",RecommendationEty.class);
			} catch (Exception e) {
				recommendationEty = null;
				e.printStackTrace();
			}
			if (recommendationEty != null) {
				Object[] pair = new Object[] {
						recommendationEty.getBigImg(),
						recommendationEty.getItemList() };
				// A missing big-image list gives 0, so resetBigImgSize(0) empties the gallery.
				int pageNum = pair[0] != null ? ((List<?>) pair[0]).size() : 0;
				resetBigImgSize(pageNum);
				if (pair[0] != null) {
					@SuppressWarnings("unchecked")
					List<BigImg> big = (List<BigImg>) pair[0];
					for (int i = 0; i < big.size(); i++) {
						BigImg bi = big.get(i);
						// i is the slot index; it is valid because resetBigImgSize has just made
						// the list exactly big.size() long.
						loadImage(bi, i);
					}
				}
				// pageNum * 10000 is a multiple of the slot count, so the modulo in the click
				// handler maps it to slot 0; e.g. 5 images gives 50000, and 50000 % 5 = 0.
				mGallery.setSelection(pageNum * 10000);
				
				if (!isOnlyLoadImg && pair[1] != null) {
					@SuppressWarnings("unchecked")
					List<RecommendationEty.Item> itm = (List<RecommendationEty.Item>) pair[1];
					for (int i = 0; i < itm.size(); i++) {
						RecommendationEty.Item it = itm.get(i);
						// A non-numeric order makes Integer.valueOf throw NumberFormatException,
						// which is not caught in this method; orders outside 1 to 4 are ignored by
						// loadOther.
						loadOther(it, Integer.valueOf(it.getOrder()));
					}
				}
				
				// Titles are set only from fresh data, so a cache-only load keeps whatever titles
				// the layout shows.
				if (!isOnlyLoadImg && pair[1] != null) {
					@SuppressWarnings("unchecked")
					List<RecommendationEty.Item> itm = (List<RecommendationEty.Item>) pair[1];
					for (int i = 0; i < itm.size(); i++) {
						RecommendationEty.Item it = itm.get(i);
						String title = it.getTitle();
						// The cases 1 to 4 match ORDER_HOT, ORDER_PROGRAM, ORDER_HOST and
						// ORDER_FAVER.
						switch (Integer.valueOf(it.getOrder())) {
						case 1:
							titleHot.setText(title);
							break;
						case 2:
							titleProgram.setText(title);
							break;
						case 3:
							titleHost.setText(title);
							break;
						case 4:
							titleInfo.setText(title);
							break;
						default:
							break;
						}
					}
				}
			}
		}
	}
	/**
	 * 重设头部轮换图片的个数，通过增加或删除bmpDrawables的条目来实现
	 * 
	 * @param size
	 */
	private void resetBigImgSize(int size) {
		// Grows with placeholders or trims from the end; e.g. 10 slots resized to 4 removes the
		// last 6. Surviving slots keep their old bitmap until loadImage replaces them, and equal
		// sizes skip the adapter notification.
		int oldSize = bmpDrawables.size();
		int x = size - oldSize;
		if (x > 0) {
			for (int i = 0; i < x; i++) {
				bmpDrawables.add(formatMainData(null, null));
			}
			tAdapter.notifyDataSetChanged();
		} else if (x < 0) {
			for (int i = 0; i < -x; i++) {
				bmpDrawables.remove((bmpDrawables.size() - 1));
			}
			tAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 根据排序类型获取对应的列表数据并缓存
	 * @param it
	 * @param order
	 */
	private void loadOther(RecommendationEty.Item it, final int order){
		// Each success callback first saves the URL under its order key, then writes the response
		// to the MD5-named file, then rebuilds its section. This keeps HD_PRE_DATA able to find
		// the cache on the next start. Only success is handled, so a failed request leaves the
		// section as it was.
		final String uri = it.getListUrl();
		switch (order) {
			case ORDER_HOT:
				finalHttp.get(uri, new AjaxCallBack<String>() {
					
					@Override
					public void onSuccess(String t) {
						asp.saveStringMessage("program", RECOM_DATA + ORDER_HOT, uri);
						FileUtils.WriteStringToFile(t, fileCachePath+"/"+MD5.md5(uri), false);
						initHot(t);
						super.onSuccess(t);
					}
				});
				break;
			case ORDER_PROGRAM:
				finalHttp.get(uri, new AjaxCallBack<String>() {
					
					@Override
					public void onSuccess(String t) {
						asp.saveStringMessage("program", RECOM_DATA + ORDER_PROGRAM, uri);
						FileUtils.WriteStringToFile(t, fileCachePath+"/"+MD5.md5(uri), false);
						initProgram(t);
						super.onSuccess(t);
					}
				});
				break;
			case ORDER_HOST:
				finalHttp.get(uri, new AjaxCallBack<String>() {
					
					@Override
					public void onSuccess(String t) {
						asp.saveStringMessage("program", RECOM_DATA + ORDER_HOST, uri);
						FileUtils.WriteStringToFile(t, fileCachePath+"/"+MD5.md5(uri), false);
						initHost(t);
						super.onSuccess(t);
					}
				});
				break;
			case ORDER_FAVER:
				finalHttp.get(uri, new AjaxCallBack<String>() {
					
					@Override
					public void onSuccess(String t) {
						asp.saveStringMessage("program", RECOM_DATA + ORDER_FAVER, uri);
						FileUtils.WriteStringToFile(t, fileCachePath+"/"+MD5.md5(uri), false);
						initInformation(t);
						super.onSuccess(t);
					}
				});
				break;
			default:
				break;
		}

	}
	
	
	@Override
	protected void initDataOnFailure() {
		// Failures only stop the refresh indicator; the current gallery and sections stay as they
		// are.
		scrollLayout.onRefreshComplete();

	}

	@Override
	protected void initDataOnFailure(String jsonString) {
		scrollLayout.onRefreshComplete();
	}
	/**
	 * Overridden with an empty body so no extra refresh view is shown for this screen.
	 */
	protected void showRefreshView() {
		//Ignored
	}
	/**
	 * Forwards to the gallery's own startMove once the gallery exists.
	 */
	public void startMove() {
		if(mGallery != null){
			mGallery.startMove();
		}
	}

	/**
	 * Item布局控件初始化类
	 */
	static class ItemView {
		/**
		 * 初始化热门互动的Item布局控件
		 * @param context
		 * @param name
		 * @param uri
		 * @param type
		 * @param listener
		 * @return
		 */
		static View createHotView(Context context, String name, String uri, String type ,View.OnClickListener listener) {
			// Square frame of screen width / 2.9 (1080 px gives 372). The same FrameLayout params
			// with 2 px margins are applied to both the image and the hot_bow overlay, which is
			// made visible. FILL_PARENT params are created when the image has none.
			int width = (int) (BaseData.getScreenWidth() / (2.9));
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.item_img_text_main, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					width, width);
			FrameLayout frame = (FrameLayout) layout
					.findViewById(R.id.frame_content);
			frame.setBackgroundResource(R.drawable.bg_circle_shallow_white);
			frame.setLayoutParams(lp);
			ImageView img = (ImageView) layout.findViewById(R.id.hot_res);
			ImageView bow = (ImageView) layout.findViewById(R.id.hot_bow);
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) img
					.getLayoutParams();
			if (fl == null) {
				fl = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
			}
			fl.setMargins(2, 2, 2, 2);
			img.setLayoutParams(fl);
			bow.setLayoutParams(fl);
			ImgLoader.dislpayRoundCornorImg(uri, img, -1,null);
			layout.findViewById(R.id.hot_bow).setVisibility(View.VISIBLE);
			TextView tagView = (TextView) layout.findViewById(R.id.hot_tag);
			TextView nameView = (TextView) layout.findViewById(R.id.hot_name);
			nameView.setLines(2);
			nameView.setText(name);
			tagView.setText(type);
			layout.setOnClickListener(listener);
			return layout;
		}
		/**
		 * 初始化主持人粉丝团Item布局控件
		 * @param context
		 * @param name
		 * @param uri
		 * @param listener
		 * @return
		 */
		static View createHostView(Context context, String name, String uri, View.OnClickListener listener) {
			// Square frame of screen width / 3.5 minus 15 (1080 px gives 308 - 15 = 293) with 20
			// px top and side margins; width/2 is passed to the rounded-image loader.
			int width = (int) (BaseData.getScreenWidth() / (3.5));
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.item_img_text_main, null);
			layout.setBackgroundResource(R.drawable.bg_half_white_simple);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					width -15, width - 15);
			lp.setMargins(20, 20, 20, 0);
			FrameLayout frame = (FrameLayout) layout
					.findViewById(R.id.frame_content);
			frame.setLayoutParams(lp);
			ImageView img = (ImageView) layout.findViewById(R.id.hot_res);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) img
					.getLayoutParams();
			if (fl == null) {
				fl = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.FILL_PARENT);
			}
			fl.setMargins(3, 3, 3, 3);
			img.setLayoutParams(fl);
			ImgLoader.dislpayRoundCornorImg(uri, img, width/2, null);
			TextView nameView = (TextView) layout.findViewById(R.id.hot_name);
			nameView.setText(name);
			layout.setOnClickListener(listener);
			return layout;
		}
		/**
		 * 初始化精彩栏目Item布局控件
		 * @param context
		 * @param name
		 * @param uri
		 * @param listener
		 * @return
		 */
		static View createProgramView(Context context, String name, String uri,
				View.OnClickListener listener) {
			// Frame width is a third of the screen and its height is (width / 4) * 3 in integer
			// math; 1080 px gives 360 by 270. The background is removed, and the image keeps its
			// inflated layout params.
			int width = (BaseData.getScreenWidth() / 3);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_img_text_main, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (width / 4) * 3);
			FrameLayout frame = (FrameLayout) layout.findViewById(R.id.frame_content);
			frame.setBackgroundDrawable(null);
			frame.setLayoutParams(lp);
			ImageView img = (ImageView) layout.findViewById(R.id.hot_res);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) img
					.getLayoutParams();
			img.setLayoutParams(fl);
			ImgLoader.dislpayImg(uri, img, null);
			TextView nameView = (TextView) layout.findViewById(R.id.hot_name);
			nameView.setLines(2);
			nameView.setText(name);
			layout.setOnClickListener(listener);
			return layout;
		}
		/**
		 * 初始化热门资讯Item布局控件
		 * @param context
		 * @param entry
		 * @param listener
		 * @return
		 */
		static View createInfomationView(Context context,
				BigImg entry, View.OnClickListener listener) {
			// Same 4:3 frame as createProgramView but width screen / 2.9 (1080 px gives 372 by
			// 279), and it reads the image URL and title straight from the BigImg.
			int width = (int) (BaseData.getScreenWidth() / (2.9));
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_img_text_main, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, (width / 4) * 3);
			FrameLayout frame = (FrameLayout) layout.findViewById(R.id.frame_content);
			frame.setBackgroundDrawable(null);
			frame.setLayoutParams(lp);
			ImageView img = (ImageView) layout.findViewById(R.id.hot_res);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) img.getLayoutParams();
			img.setLayoutParams(fl);
			ImgLoader.dislpayImg(entry.getImgUrl(), img, null);
			TextView nameView = (TextView) layout.findViewById(R.id.hot_name);
			nameView.setText(entry.getTitle());
			nameView.setLines(2);
			layout.setOnClickListener(listener);
			return layout;
		}
	}
}
