/*
 * Shows a startup cover with a 3-2-1-0 countdown over the main screen, then reveals a four-tab
 * screen whose tabs are fragments. setContent stacks baseView and the loading view in one
 * FrameLayout, so removing the loading view reveals the tabs beneath it. When the config JSON
 * arrives in initDataOnSucess, the code initializes Uris, points the recommend fragment at its
 * page, updates the discover badge, caches the JSON, fetches the next cover image and starts
 * TimerThread. The countdown or the close button ends in loadingOver, which runs once and chooses
 * between a forwarded web page, the welcome screen on first run, or a slide-out followed by a
 * version check. The cover image's validity window and the discover update times live in
 * AppSharedPreferences under "shared_pref_cntv".
 */
package cn.ixtato.icctv.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ColumnEntity;
import cn.ixtato.icctv.entity.LeftMenu;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.Version;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.UpdateService;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.MyAlert;
import cn.ixtato.icctv.view.fragment.BaseFragment;
import cn.ixtato.icctv.view.fragment.ColumnFragment;
import cn.ixtato.icctv.view.fragment.DiscoverFragment;
import cn.ixtato.icctv.view.fragment.DummyTabContent;
import cn.ixtato.icctv.view.fragment.GuideFragment;
import cn.ixtato.icctv.view.fragment.UserFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
	public static String RECOMMEND = "recommend";
	public static String DISCOVER = "discover";
	public static String COLUMN = "column";
	public static String MYINFO = "myinfo";
	/**
	 * Order matters: index i pairs with the i-th drawable in initTabView, and index 0 (RECOMMEND)
	 * is the tab onKeyDown treats as home.
	 */
	public static final String[] TAB_NAME = { RECOMMEND, DISCOVER, COLUMN,
			MYINFO };
	/**
	 * Location of the downloaded cover image. It is set in setContent, read by initStartDrawable
	 * and overwritten by getImgFromHttp.
	 */
	private String PATH_COVER_PAGE;

	private FrameLayout flayout;
	private View countDownView;

	private AppSharedPreferences asp;

	private GuideFragment  rGuide;// 推荐 MainPage
	private DiscoverFragment dfragment;// 发现
	private ColumnFragment cofragment;// 栏目
	private UserFragment userFragment;

	private HashMap<String, Fragment> fragments;
	private HashMap<String, Integer> titles;
	private Fragment currentFragment;

	private TabHost tHost;
	private View recommendTab, discoverTab, columnTab, myinfoTab;
	private View mDiscoverSignView;

	/**
	 * Countdown frames in display order, from 3 down to 0. The length, 4, bounds TimerThread's
	 * loop and is the value quitThread jumps to.
	 */
	private int[] number_images = { R.drawable.number_3, R.drawable.number_2,
			R.drawable.number_1, R.drawable.number_0, };
	/** 启动动画的计时的图片控件 */
	private ImageView timerView;

	private long exitTime = 0;

	private Handler uiHandler;

	/**
	 * Set by loadingOver on its first call, so later calls from the timer, the close button or a
	 * failure callback return at once.
	 */
	private boolean isloadingOver;
	/**
	 * Set by updatePage before refreshing, so the fragment is refreshed through that path at most
	 * once.
	 */
	private boolean isFinished;

	private String filepath;
	private Version version;

	private final String firstTag = RECOMMEND;
	private String TAG = "MainActivity";

	/**
	 * The start and end times are stored in seconds; initStartDrawable multiplies them by 1000
	 * before comparing them with the clock.
	 */
	private final String PAGE_COVER_DATE_START = "cover_page_start_date";
	private final String PAGE_COVER_DATE_END = "cover_page_end_date";
	private final String PAGE_COVER_URL = "cover_page_url";
	private final String PAGE_COVER_RELATED = "cover_page_related_url";
	/**
	 * Counter read in init under the key "2.1.0". Zero marks a first run, which clears the cache
	 * and opens WelcomeActivity instead of the slide-out.
	 */
	private int count;
	TabHost.OnTabChangeListener tabChangeListener;

	/**
	 * asp and PATH_COVER_PAGE must be set before initStartView, because initStartDrawable reads
	 * both. The loading view is added after baseView so it is drawn on top. Once it is removed,
	 * only one child is left, which is what doNetConnected checks.
	 */
	protected void setContent() {

		asp = new AppSharedPreferences(this);
		PATH_COVER_PAGE = FileUtils.GetApplicationPath(this) + "icctv_cover_path";

		flayout = new FrameLayout(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flayout.addView(baseView, params);

		countDownView = LayoutInflater.from(this).inflate(R.layout.activity_loading, null);
		flayout.addView(countDownView, params);
		uiHandler = new Handler();

		setContentView(flayout);
		initView();
		initStartView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-checks the new intent so an external launch still reaches WebviewActivity when this
		// activity is already running.
		checkIntent(intent);
	}

	private void initStartView() {
		initStartDrawable();

		timerView = (ImageView) countDownView.findViewById(R.id.time);
		timerView.setImageResource(number_images[0]);
	}

	/**
	 * Returns true only when the extras hold data_from_out set to true; all extras are then
	 * forwarded to WebviewActivity. A null intent or empty extras gives false.
	 */
	private boolean checkIntent(Intent intent) {
		boolean started = false;
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null && bundle.getBoolean("data_from_out")) {
				Intent i = new Intent(MainActivity.this, WebviewActivity.class);
				i.putExtras(bundle);
				LogicUtil.enter(MainActivity.this, i, true);
				started = true;
			}
		}
		return started;
	}

	/**
	 * The downloaded cover is used only if its file is non-empty and the time now falls inside the
	 * stored window. Example: start 1000 and end 2000 seconds means it is valid from 1,000,000 to
	 * 2,000,000 ms, inclusive. With nothing stored, both default to 0, so any later clock time
	 * fails and the built-in appstart image is used. Any exception also falls back to that image.
	 */
	private void initStartDrawable() {
		Drawable background;
		boolean isFromFile = false;
		File file = new File(PATH_COVER_PAGE);
		try {
			long nowMills = System.currentTimeMillis();
			long endMills = asp.getLongMessage("shared_pref_cntv",
					PAGE_COVER_DATE_END, 0L);
			long startMills = asp.getLongMessage("shared_pref_cntv",
					PAGE_COVER_DATE_START, 0L);

			if (file != null && file.length() > 0 && nowMills <= endMills * 1000
					&& nowMills >= startMills * 1000) {
				Bitmap bmp = BitmapFactory.decodeStream(new FileInputStream(file));
				background = new BitmapDrawable(bmp);
				isFromFile = true;
			} else {
				background = getResources().getDrawable(R.drawable.appstart);
			}
		} catch (Exception e) {
			e.printStackTrace();
			background = getResources().getDrawable(R.drawable.appstart);
		}
		((ImageView) countDownView.findViewById(R.id.appstart)).setImageDrawable(background);
		// An empty listener makes the overlay clickable, so taps are consumed here and do not
		// reach the tabs underneath.
		countDownView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		// Only a downloaded cover gets a tap action. The related URL is read once at this point,
		// and an empty URL makes the tap do nothing.
		if (isFromFile == true) {
			String url = asp.getStringMessage("shared_pref_cntv",
					PAGE_COVER_RELATED, "");
			((ImageView) countDownView.findViewById(R.id.appstart))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (!TextUtils.isEmpty(url)) {
								LogicUtil.goToLastPage(MainActivity.this, 2001, "", url);
							}
						}
					});
		}
	}

	protected void init() {
		// Read first, because a first run wipes fileCachePath before anything below writes to the
		// cache.
		count = asp.getIntMessage("shared_pref_cntv", "2.1.0", 0);

		if (count == 0) { // 第一次打开应用，清空缓存
			FileUtils.deleteAllFiles(fileCachePath);
		}
		setProgramData();
		// tHost.setup() runs before initTabView adds tabs. initFragments must precede initMainView
		// and initTabView, which both read the fragments and titles maps. The listener is attached
		// last, so adding tabs during setup never calls tabChanged.
		tHost = (TabHost) findViewById(R.id.tabhost);

		checknet();

		// The same URL string is matched in initDataOnSucess to recognize the config response.
		initGetData("http://config.example/json/qita/configv3/index.json");
		tHost.setup();
		initFragments();
		initMainView();
		title.setText(R.string.app_name);
		initTabView();
		setType(Type.HOME);
		setVisible();
		initListener();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_main;
	}

	private void checknet() {
		// Warns only when the IS_ALERT_NET preference is on (default true) and the connection is a
		// mobile network.
		if (asp.getBooleanMessage("userInfo", "IS_ALERT_NET", true)) {
			Log.d(TAG, NetUtil.isMobileNetwork(this) + "");
			if (NetUtil.isMobileNetwork(MainActivity.this)) {
				Toast.makeText(MainActivity.this,
						"您使用的是移动网络，可能会产生流量资费", Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	/**
	 * Refreshes the current fragment once, and only after Uris is initialized. If Uris is not
	 * ready yet, isFinished stays false and a later call can still refresh.
	 */
	private void updatePage(long delayMills) {
		if (Uris.hasInit() && !isFinished) {
			isFinished = true;
			refreshFragment();
		}
	}

	/**
	 * Ends the startup overlay in one of three ways. A forwarded intent opens the web page and
	 * removes the overlay after 1 s. A first run (count 0) opens WelcomeActivity with the same 1 s
	 * removal. Otherwise goToMain animates the overlay away, and only that path checks the
	 * version.
	 */
	private void loadingOver() {
		// 防止多次调用
		if (isloadingOver) {
			return;
		}
		isloadingOver = true;

		if (checkIntent(getIntent())) {
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					flayout.removeView(countDownView);
				}
			}, 1000);
		} else {
			if (count == 0) {// 第一次运行

				LogicUtil.enter(this, WelcomeActivity.class, null, false);
				uiHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						flayout.removeView(countDownView);
					}
				}, 1000);
			} else {
				goToMain();
			}
		}
	}

	/**
	 * A 500 ms slide-out. fillAfter keeps the view at its end position until onAnimationEnd
	 * removes it from the layout.
	 */
	private void goToMain() {
		final Animation animation = AnimationUtils.loadAnimation(MainActivity.this,
				R.anim.push_left_out);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				if (count != 0) {
					checkversion();
				}
				flayout.removeView(countDownView);
			}
		});
		animation.setDuration(500);
		countDownView.startAnimation(animation);
	}

	/**
	 * Both maps use the tab tags as keys. currentFragment defaults to the recommend fragment only
	 * when it is unset, which matches firstTag, the fragment initMainView shows.
	 */
	private void initFragments() {
		fragments = new HashMap<String, Fragment>();
		titles = new HashMap<String, Integer>();

		//推荐
		rGuide = new GuideFragment();
		//发现
		dfragment = new DiscoverFragment();
		//栏目
		cofragment = new ColumnFragment();
		//我的
		userFragment = new UserFragment();

		//推荐
		fragments.put(RECOMMEND, rGuide);
		titles.put(RECOMMEND, R.string.recommend);
		//发现
		fragments.put(DISCOVER, dfragment);
		titles.put(DISCOVER, R.string.discover);
		//栏目
		fragments.put(COLUMN, cofragment);
		titles.put(COLUMN, R.string.column);
		//我的
		fragments.put(MYINFO, userFragment);
		titles.put(MYINFO, R.string.myinfo);

		if (currentFragment == null)
			currentFragment = rGuide;
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * All fragments are added under their tags and hidden, then only the first is shown. Switching
	 * tabs afterwards just toggles visibility, so each fragment keeps its views.
	 * commitAllowingStateLoss avoids the exception a normal commit throws after the state has been
	 * saved.
	 */
	private void initMainView() {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		FragmentTransaction ft = fm.beginTransaction();
		Iterator<Map.Entry<String, Fragment>> iterator = fragments.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Fragment> entry = iterator.next();
			ft.add(android.R.id.tabcontent, entry.getValue(), entry.getKey());
			ft.hide(entry.getValue());
		}
		ft.show(fragments.get(firstTag));
		ft.commitAllowingStateLoss();
	}

	/**
	 * Hides the previous fragment and shows the one for tabId. The recommend tab shows the app
	 * name as its title; the others use their own titles.
	 */
	private void tabChanged(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStack();
		FragmentTransaction ft = fm.beginTransaction();
		count(tabId);
		tHost.clearFocus();
		ft.hide(currentFragment);
		currentFragment = fragments.get(tabId);
		ft.show(currentFragment);
		ft.commitAllowingStateLoss();

		if (tabId.equals(RECOMMEND)) {
			title.setText(R.string.app_name);
		} else {
			title.setText(titles.get(tabId));
		}
		// Copying the last update time into the check time marks the update as seen.
		// refreshSignState shows the badge only when a fetched time is greater than both stored
		// values.
		if (tabId.equals(DISCOVER)) {
			long lastUpdateMills = asp.getLongMessage("shared_pref_cntv",
					DiscoverFragment.TV_CIRCLE_UPDATE_TIME, 0);
			asp.saveLongMessage("shared_pref_cntv",
					DiscoverFragment.TV_CIRCLE_CHECK_TIME, lastUpdateMills);
			mDiscoverSignView.setVisibility(View.INVISIBLE);
		}
		// The runnable reads currentFragment when it runs, after 1000 ms, so quick successive
		// switches refresh whichever tab is current then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentFragment instanceof BaseFragment) {
					((BaseFragment) currentFragment).refresh();
				}
			}
		}, 1000);
	}

	/**
	 * Records one tracking event per known tab tag; an unknown tag records nothing.
	 */
	private void count(String tabID) {
		if (tabID.equals(RECOMMEND)) {
			EventTracker.track(this, "推荐", "按钮查看", "导航菜单");
		}
		else if (tabID.equals(DISCOVER)) {
			EventTracker.track(this, "发现", "按钮查看", "导航菜单");
		}
		else if (tabID.equals(COLUMN)) {
			EventTracker.track(this, "栏目", "按钮查看", "导航菜单");
		}
		else if (tabID.equals(MYINFO)) {
			EventTracker.track(this, "我的", "按钮查看", "导航菜单");
		}
	}

	@Override
	protected void doNetConnected() {
		super.doNetConnected();
		// A child count of 1 means the loading overlay is already gone. Before that, the startup
		// flow handles refreshing.
		if (currentFragment != null && flayout.getChildCount() == 1) {
			if (Uris.hasInit()) {
				refreshFragment();
			} else {
				// If Uris is not ready yet, the config is fetched again and passed through
				// initDataOnSucess only when it parses.
				finalHttp.get("http://config.example/json/qita/configv3/index.json", new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						if (Uris.initUris(result)) {
							initDataOnSucess("http://config.example/json/qita/configv3/index.json", result);
						}
					}
				});
			}

		}
	}

	/** 刷新Fragment */
	private void refreshFragment() {
		// Only BaseFragment subclasses have refresh(); any other fragment is left alone.
		if (currentFragment != null
				&& currentFragment instanceof BaseFragment) {
			((BaseFragment) currentFragment).refresh();
		}
	}

	private void initListener() {
		tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				MainActivity.this.tabChanged(tabId);
			}
		};
		tHost.setOnTabChangedListener(tabChangeListener);
	}

	/**
	 * Returns the host found in init; it is null before init runs.
	 */
	public TabHost getOnTabHost() {
		return tHost;
	}

	public TabHost.OnTabChangeListener getOnTabChangeListener() {
		return tabChangeListener;
	}

	/** 四个tabView的初始化 */
	private void initTabView() {
		View[] views = { recommendTab, discoverTab, columnTab, myinfoTab };
		int[] drawables = { R.drawable.bottom_tj, R.drawable.bottom_fx,
				R.drawable.bottom_lm, R.drawable.bottom_my };
		for (int i = 0; i < views.length; i++) {
			views[i] = LayoutInflater.from(this).inflate(R.layout.tabmini, null);
			((ImageView) views[i].findViewById(R.id.tab_image))
					.setBackgroundResource(drawables[i]);
			((TextView) views[i].findViewById(R.id.tab_label))
					.setText(titles.get(TAB_NAME[i]));
			// The discover tab is recognized by its drawable. Its sign view is kept so
			// refreshSignState and tabChanged can toggle the badge.
			if (drawables[i] == R.drawable.bottom_fx) {
				mDiscoverSignView = views[i].findViewById(R.id.tab_sign);
			}
			tHost.addTab(tHost.newTabSpec(TAB_NAME[i])
					.setIndicator(views[i]).setContent(
							new DummyTabContent(getBaseContext())));
		}
	}

	/** 请求数据更新发现状态 */
	private void refreshSignState() {
		finalHttp.get(Uris.getUrlNotNull(MainActivity.this, Uris.URIS_TV_CIRCLE_TIME_STAMP),
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							int code = jsonObject.getInt("error_code");
							if (code == 0) {
								long updateMills = jsonObject.getJSONObject("data").optLong("updatetime");
								if (updateMills > 0) {
									long lastUpdateMills = asp.getLongMessage("shared_pref_cntv",
											DiscoverFragment.TV_CIRCLE_UPDATE_TIME, 0);
									long lastCheckMills = asp.getLongMessage("shared_pref_cntv",
											DiscoverFragment.TV_CIRCLE_CHECK_TIME, 0);
									long lastConsumeMills = asp.getLongMessage("shared_pref_cntv",
											DiscoverFragment.TV_CIRCLE_CONSUME_TIME, 0);

									asp.saveLongMessage("shared_pref_cntv",
											DiscoverFragment.TV_CIRCLE_UPDATE_TIME, updateMills);

									if (updateMills > lastUpdateMills
											&& updateMills > lastCheckMills) {
										mDiscoverSignView.setVisibility(View.VISIBLE);
									} else {
										mDiscoverSignView.setVisibility(View.INVISIBLE);
									}
									// discover fragment sign
									if (dfragment != null && updateMills > lastConsumeMills) {
										dfragment.refreshSignState(View.VISIBLE);
									} else {
										dfragment.refreshSignState(View.INVISIBLE);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// iswindowCreate makes this run once: on the first focus change, each BaseFragment gets
		// onWindowCreate.
		if (!iswindowCreate) {
			Iterator<Map.Entry<String, Fragment>> iterator = fragments.entrySet()
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Fragment> entry = iterator.next();
				Fragment fragment = entry.getValue();
				if (fragment instanceof BaseFragment) {
					((BaseFragment) fragment).onWindowCreate();
				}
			}
			iswindowCreate = true;
		}
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	/**
	 * For the config URL, a successful Uris parse sets the recommend page and refreshes the
	 * fragment. The badge, game URL, cache write and cover check run whether or not the parse
	 * succeeded. For any URL, the countdown then starts and the close button appears.
	 */
	@Override
	protected void initDataOnSucess(String url, String result) {

		if (url.equals("http://config.example/json/qita/configv3/index.json")) {
			if (Uris.initUris(result)) {
				rGuide.setUrl(Uris.getUrlNotNull(this, "idxpage_url"));
				updatePage(0);
			}
			refreshSignState();
			dfragment.initGameUrl();
			// The raw JSON is cached under the MD5 of the base URI. initDataOnFailure reads this
			// same path.
			FileUtils.WriteStringToFile(result, fileCachePath + "/" + MD5.md5(Uris.URIS_BASE), false);
			checkCoverPage();
		}

		// Priority 9 is just under Thread.MAX_PRIORITY (10), so the countdown ticks are favored
		// over other background threads.
		TimerThread tt = new TimerThread();
		tt.setPriority(9);
		tt.start();

		View closeView = countDownView.findViewById(R.id.close);
		closeView.setVisibility(View.VISIBLE);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// quitThread stops the loop after its current sleep. The thread's final
				// loadingOver post is then ignored because isloadingOver is already set.
				tt.quitThread();
				loadingOver();
			}
		});
	}

	/**
	 * Falls back to the config cached by the last success, then wires the fragments the same way.
	 * It ends loading at once, with no countdown. The toast appears only when no index page URL is
	 * known.
	 */
	@Override
	protected void initDataOnFailure(String url, String result) {
		if(TextUtils.isEmpty(Uris.getUrlNotNull(this, "idxpage_url"))){
			T.show(this, "初始化失败，请检查网络状态并重新进入");
		}
		Uris.initUris(FileUtils.ReadStringFromFile(fileCachePath + "/" + MD5.md5(Uris.URIS_BASE)));
		rGuide.setUrl(Uris.getUrlNotNull(this, "idxpage_url"));
		refreshSignState();
		dfragment.initGameUrl();
		updatePage(0);
		loadingOver();
	}

	@Override
	protected void initDataOnFailure() {
		// Used only while Uris has never been initialized; otherwise the existing state is kept.
		if (!Uris.hasInit()) {
			loadingOver();
			refreshFragment();
		}
	}

	/**
	 * Counts cover requests. It is incremented right after each asynchronous request is issued, so
	 * a response sees the updated value. Example: requests 1, 2 and 3 leave it at 1, 2 and 3; a
	 * bad code retries only while it is below 3, giving three requests at most per activity
	 * instance.
	 */
	int repeat;

	/**
	 * Adds the screen size to the cover URL as a pixels parameter, for example 1080X1920. Network
	 * failures are ignored, so the current cover stays.
	 */
	private void checkCoverPage() {
		String coverUrl = Uris.getUrlNotNull(this, "cover_url");
		coverUrl = Uris.setParams(coverUrl, "pixels", BaseData.getScreenWidth() + "X" + BaseData.getScreenHeight());
		finalHttp.get(coverUrl, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jsonObject = new JSONObject(t);
					int resultCode = jsonObject.getInt("code");
					if (resultCode == 0) {
						final JSONObject data = jsonObject.getJSONObject("data");
						saveCoverImage(data);
					} else if (repeat < 3) {
						checkCoverPage();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {

			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
		repeat++;
	}

	/**
	 * If the image URL matches the stored one, the image is already on disk, so only the window
	 * and related URL are updated. Otherwise the download runs on a new thread, because Android
	 * forbids network I/O on the main thread.
	 */
	private void saveCoverImage(final JSONObject data) {
		try {
			final String imgUrl = data.getString("imgurl");
			String lastUrl = asp.getStringMessage("shared_pref_cntv",
					PAGE_COVER_URL, "");
			// 已经获取到图片
			if (lastUrl.equals(imgUrl)) {
				long startTime = data.getLong("effective_start_time");
				long limitTime = data.getLong("effective_time");
				String relatedUrl = data.getString("url");

				asp.saveLongMessage("shared_pref_cntv",
						PAGE_COVER_DATE_START, startTime);
				asp.saveLongMessage("shared_pref_cntv",
						PAGE_COVER_DATE_END, limitTime);
				asp.saveStringMessage("shared_pref_cntv",
						PAGE_COVER_RELATED, relatedUrl);
				// 未获取到封面页图片, 开始下载
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getImgFromHttp(imgUrl, data);
					}
				}).start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A connect timeout of 6 s. Only a 200 response writes the file and the preferences. Any other
	 * code throws into the catch, so no preference changes and the stored image URL keeps the old
	 * value.
	 */
	public void getImgFromHttp(String url, JSONObject data) {
		try {
			URL connectUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
			conn.setConnectTimeout(6 * 1000);
			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();
				readAsFile(inStream, new File(PATH_COVER_PAGE));

				long startTime = data.getLong("effective_start_time");
				long limitTime = data.getLong("effective_time");
				String imgUrl = data.getString("imgurl");
				String relatedUrlString = data.getString("url");

				asp.saveLongMessage("shared_pref_cntv",
						PAGE_COVER_DATE_START, startTime);
				asp.saveLongMessage("shared_pref_cntv",
						PAGE_COVER_DATE_END, limitTime);
				asp.saveStringMessage("shared_pref_cntv",
						PAGE_COVER_RELATED, relatedUrlString);
				// The image URL is saved last. saveCoverImage compares against it to decide
				// whether to download again.
				asp.saveStringMessage("shared_pref_cntv",
						PAGE_COVER_URL, imgUrl);
			} else {
				throw new RuntimeException("请求url失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks, replacing any existing file. Errors are printed and
	 * not rethrown, so the caller carries on either way.
	 */
	public void readAsFile(InputStream inStream, File file)
			throws JSONException {
		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Screen width and height are saved once under "program". A stored -1 (the default) means
	 * nothing has been saved yet.
	 */
	private void setProgramData() {
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		if (-1 == asp.getIntMessage("program", "screen_width", -1)) {
			asp.saveIntMessage("program", "screen_width", outMetrics.widthPixels);
			asp.saveIntMessage("program", "screen_height", outMetrics.heightPixels);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Removes every ColumnEntity row from finalDb when the activity is destroyed.
		finalDb.deleteAll(ColumnEntity.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 2000 ms to exit. On tab 0, rGuide.goBack() is asked first,
		// and if it returns true the press is consumed with nothing else done. Key repeats are
		// ignored. Example: a press at t sets exitTime = t; a press at t+1500 exits, while one at
		// t+2500 only shows the toast again. Back always returns true here, so the default back
		// handling never runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (tHost.getCurrentTab() == 0 && rGuide != null && !rGuide.goBack()) {
					if (event.getRepeatCount() == 0) {
						if (System.currentTimeMillis() - exitTime > 2000) {
							Toast.makeText(getApplicationContext(),
									"再按一次退出程序",
									Toast.LENGTH_SHORT).show();
							exitTime = System.currentTimeMillis();
						} else {
							finish();
							System.exit(0);
						}
					}
				} else if (tHost.getCurrentTab() != 0 || rGuide == null) {
					if (event.getRepeatCount() == 0) {
						if (System.currentTimeMillis() - exitTime > 2000) {
							Toast.makeText(getApplicationContext(),
									"再按一次退出程序", Toast.LENGTH_SHORT).show();
							exitTime = System.currentTimeMillis();
						} else {
							finish();
							System.exit(0);
						}
					}
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * The version name is parsed as an integer and compared with the installed version. A newer
	 * one opens a dialog that cannot be dismissed by canceling. The "later" button is added only
	 * when versionsUpdate is "0". When no newer version exists, a leftover apk for that name that
	 * still parses as a package is deleted. A non-numeric name throws and is caught below.
	 */
	private void checkversion() {
		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_exception,
					Toast.LENGTH_SHORT).show();
		} else {
			finalHttp.get(Uris.getUrlNotNull(this, Uris.URIS_VERSION_UPDATE) + "&applyName="
					+ "1386728376", new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(t);
						version = ParseUtil.parseDataToEntity(jsonObject,
								"data", Version.class);
						filepath = fileCachePath + "/ICCTV"
								+ version.getVersionsName() + ".apk";
						int code = Integer.valueOf(version.getVersionsName());
						if (MysettingActivity.getAppVersion(MainActivity.this) < code) {
							final MyAlert alert = new MyAlert(MainActivity.this, R.style.dialog);
							alert.settitle("版本升级", version.getVersionsinfo());
							alert.setnum(version.getVersionsNum());
							alert.setbtnback(R.drawable.button_gray);
							if (version.getVersionsUpdate() != null
									&& version.getVersionsUpdate().equals("0")) {
								alert.setNegativeButton("暂不升级",
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												alert.dismiss();
											}
										});

							}
							alert.setPositiveButton("立即升级",
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											startDownload();
											alert.dismiss();

										}
									});
							alert.setCancelable(false);
							alert.show();

						} else {
							File file = new File(filepath);
							if (file.exists()) {
								if (checkApkFile(filepath)) {
									file.delete();
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(MainActivity.this, "网络异常，请重新连接",
							Toast.LENGTH_LONG).show();
				}
			});

		}
	}

	/**
	 * Starts UpdateService with the target path and download URL, unless a service with that class
	 * name is among the first 100 running services.
	 */
	private void startDownload() {

		String downloadUrl = version.getVersionsUrl();
		Intent updateIntent = new Intent(this, UpdateService.class);
		updateIntent.putExtra("PATH", filepath);
		updateIntent.putExtra("DOWNLOAD", downloadUrl);
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList = mActivityManager
				.getRunningServices(100);
		String serviceName = "cn.ixtato.icctv.util.UpdateService";
		if (!isServiceRunning(mServiceList, serviceName)) {
			startService(updateIntent); // 调用service
		} else {
			Toast.makeText(MainActivity.this, "已经在下载了，请稍安勿躁",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Linear search matching each running service's class name exactly; an empty list gives false.
	 */
	private boolean isServiceRunning(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		for (int i = 0; i < mServiceList.size(); i++) {
			Log.d(TAG, mServiceList.get(i).service.getClassName());
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the package manager can read the archive's package info. A null result or any
	 * exception gives false.
	 */
	public boolean checkApkFile(String apkFilePath) {
		boolean result = false;
		try {
			PackageManager pManager = getPackageManager();
			PackageInfo pInfo = pManager.getPackageArchiveInfo(apkFilePath,
					PackageManager.GET_ACTIVITIES);
			if (pInfo == null) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Builds four menu entries, each carrying only an icon: TV, QR code, pen and settings, in that
	 * order.
	 */
	private List<LeftMenu> getMenus() {
		List<LeftMenu> leftMenus=new ArrayList<LeftMenu>();
		LeftMenu leftMenu1=new LeftMenu();
		//TV版
		leftMenu1.setResid(R.drawable.icon_tv);
		leftMenus.add(leftMenu1);
		//二维码
		LeftMenu leftMenu2=new LeftMenu();
		leftMenu2.setResid(R.drawable.icon_qr);
		leftMenus.add(leftMenu2);
		LeftMenu leftMenu3=new LeftMenu();
		leftMenu3.setResid(R.drawable.icon_pen);
		leftMenus.add(leftMenu3);
		//设置
		LeftMenu leftMenu4=new LeftMenu();
		leftMenu4.setResid(R.drawable.icon_setting);
		leftMenus.add(leftMenu4);
		return leftMenus;
	}

	/**
	 * Waits 1 s, then posts frames 0 to 3, each followed by a 1 s sleep, and finally posts
	 * loadingOver. That is about 5 s in total. Frame 0 is the image initStartView already set.
	 */
	class TimerThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			while (countdownStep < number_images.length) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// The index is checked again here because quitThread can push it past the
						// end between the post and this run.
						if (countdownStep < number_images.length) {
							timerView.setImageResource(number_images[countdownStep]);
						}
					}
				});
				try {
					sleep(1000);
					countdownStep++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					loadingOver();
				}
			});
		}

		/**
		 * Jumping the step to the array length makes the loop exit after its current sleep.
		 * loadingOver is still posted after that.
		 */
		void quitThread() {
			countdownStep = number_images.length;
		}
		/**
		 * Shared between this thread and the runnables it posts to the UI thread; quitThread
		 * writes it from the UI thread.
		 */
		int countdownStep;
	}
}
