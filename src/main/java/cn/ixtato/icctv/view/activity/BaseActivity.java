/*
 * Serves as the shared shell every screen extends. onCreate() inflates a base layout holding a
 * header, a loading panel and a failure image. It then inflates the subclass layout from
 * getContentView() into it, hidden, and calls the subclass's init(). Requests from initGetData()
 * and initPostData() go through finalHttp to start(), success() and failure(). These keep a
 * per-URL cache file, named by the MD5 of the URL, and call the subclass hooks initDataOnStart(),
 * initDataOnSucess() and initDataOnFailure(). A connectivity receiver is registered on create and
 * removed on destroy. It forwards changes to doNetConnected() and doNetDisconnected().
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Columnhd;
import cn.ixtato.icctv.entity.Interaction;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ShareUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;

import com.alnonia.mobiledissector.MobileAppTracker;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class BaseActivity extends FragmentActivity {

	protected MyApplication app;

	/**
	 * Shared HTTP client, set up in initHttpSettings() before any subclass code runs.
	 */
	public FinalHttp finalHttp;

	public FinalDb finalDb;

	/**
	 * Root of the subclass layout. It starts GONE and is shown by setVisible() or showcache().
	 */
	protected View contentView;
	/** 同 contentView */
	protected View mView;
	/** onCreate 的 savedInstanceState */
	protected Bundle bundel;

	public LinearLayout loadingLayout;
	public ImageView failView;
	protected RelativeLayout titleLayout;
	protected Activity activity;
	private BaseBroadcastReceiver receiver;

	protected TextView title;
	protected ImageButton back;
	protected ImageButton share;
	protected ImageButton add;
	protected ImageButton me;
	protected LinearLayout save;
	protected View cancel;
	protected TextView edit, over, clear;

	protected View baseView;
	protected boolean iswindowCreate = false;

	private ShareInfo shareInfo;

	protected AlertDialog dialog;
	protected String userID;
	private Type type;
	/**
	 * Set to true only after a successful response with a non-empty body.
	 */
	protected boolean isLoadComplete;
	/**
	 * True while the login dialog is open. It stops loginForResult() from stacking a second dialog
	 * and is reset by either button.
	 */
	protected boolean dialogflag;

	/**
	 * Directory for response cache files. Each file is named by the MD5 of its request URL.
	 */
	protected String fileCachePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContent() adds any content, or the window feature request is
		// rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (MyApplication) getApplicationContext();
		activity = this;
		fileCachePath = ConstantUtil.getFileCachePath(app);
		bundel = savedInstanceState;
		// Also refreshed in onStart(), so a login made on another screen is picked up on return.
		initUserID();

		// init(), run from setContent(), may send requests at once, so the HTTP client and
		// database are set first.
		initHttpSettings();
		finalDb = app.Db();

		/* network intent */
		receiver = new BaseBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy().
		activity.registerReceiver(receiver, filter);

		baseView = LayoutInflater.from(this).inflate(R.layout.activity_base_layout, null);
		failView = (ImageView) baseView.findViewById(R.id.fail);
		baseView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the page retries only while the failure image is showing. prepare()
				// swaps it for the loading panel, and init() re-runs if Uris has been initialised.
				if (failView.getVisibility() == View.VISIBLE) {
					prepare(); // check net
					if (Uris.hasInit()) {
						init();
					}
				}
			}
		});
		// Must come last: initView() reaches init(), which needs app, finalHttp and finalDb
		// already set.
		setContent();
	}

	void setContent() {
		setContentView(baseView);
		initView();
	}

	/***
	 * 初始化Http配置
	 */
	public void initHttpSettings() {

		finalHttp = app.httpRequest();
		// 20000 ms = 20 s per request, with one retry.
		finalHttp.configTimeout(20000);
		finalHttp.configRequestExecutionRetryCount(1);
	}

	public void prepare() {
		// 如果内容视图不显示，并且网络是连接的可以重新加载，否则不作处理
		if (contentView.getVisibility() == View.GONE && NetUtil.isNetworkConnected(BaseActivity.this)) {
			if (failView.getVisibility() == View.VISIBLE)
				failView.setVisibility(View.GONE);
			if (loadingLayout.getVisibility() == View.GONE)
				loadingLayout.setVisibility(View.VISIBLE);
		}
	}

	/** 设置分享信息 */
	public void setShareInfo(ShareInfo shareInfo) {
		this.shareInfo = shareInfo;
	}

	ShareInfo getShareInfo() {
		return shareInfo;
	}

	protected void initView() {
		initBaseView();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		// Inflated without a parent and then added to the base layout's sub layout so it fills it.
		contentView = LayoutInflater.from(this).inflate(getContentView(), null);
		mView = contentView;
		ViewGroup subLayout = (ViewGroup) findViewById(R.id.activity_sub_layout);
		subLayout.addView(contentView, params);
		// Hidden until data or cache arrives, so the loading panel shows first. init() is called
		// after this, so subclass fields bound there can rely on all header views and contentView.
		contentView.setVisibility(View.GONE);

		/** 初始化View,并且实现必须的代码 */
		init();
		
	}

	/**
	 * 初始化Base视图
	 */
	protected void initBaseView() {
		titleLayout = (RelativeLayout) findViewById(R.id.activity_header_view);
		loadingLayout = (LinearLayout) findViewById(R.id.base_loading_layout);

		title = (TextView) findViewById(R.id.header_title);
		back = (ImageButton) findViewById(R.id.header_back);
		add = (ImageButton) findViewById(R.id.header_add);
		share = (ImageButton) findViewById(R.id.header_share);
		me = (ImageButton) findViewById(R.id.header_person);
		save = (LinearLayout) findViewById(R.id.header_save);
		cancel = findViewById(R.id.header_cancel);
		edit = (TextView) findViewById(R.id.header_edit);
		over = (TextView) findViewById(R.id.header_over);
		clear = (TextView) findViewById(R.id.header_clear);

		initListeners();
	}

	private void initListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBack();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doShare();
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAdd();
			}
		});
	}

	public void doAdd() {

	}

	public void doShare() {

		// formShareInfo() is the hook that fills shareInfo. Nothing is shared unless it produced
		// non-empty share words.
		formShareInfo();
		if (shareInfo != null && !TextUtils.isEmpty(shareInfo.getShareWords())) {
			ShareUtil.startShare(this, shareInfo);
		}
	}

	void formShareInfo() {

	}

	String getShareLabel() {

		return null;
	}

	private void hideHeader() {
		back.setVisibility(View.GONE);
		add.setVisibility(View.GONE);
		me.setVisibility(View.GONE);
		share.setVisibility(View.GONE);
		save.setVisibility(View.GONE);
	}

	protected void showLoadFailed() {
		if (loadingLayout.getVisibility() == View.VISIBLE) {
			loadingLayout.setVisibility(View.GONE);
			failView.setVisibility(View.VISIBLE);
		}
	}

	public Type getType() {
		return type;
	}

	/**
	 * All optional buttons are hidden first, then only those for the type are shown. HOME leaves
	 * all hidden. INVISIBLE hides the whole title bar, but a later setVisible() shows it again.
	 * Any other type gets just back.
	 */
	public void setType(Type type) {
		this.type = type;
		hideHeader();
		if (type == Type.HOME) {
			return;
		} else if (type == Type.USER) {
			back.setVisibility(View.VISIBLE);
		} else if (type == Type.SHARE) {
			back.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
		} else if (type == Type.SAVE) {
			back.setVisibility(View.VISIBLE);
			save.setVisibility(View.VISIBLE);
		} else if (type == Type.ADD) {
			add.setVisibility(View.VISIBLE);
			back.setVisibility(View.VISIBLE);
			share.setVisibility(View.VISIBLE);
		} else if (type == Type.INVISIBLE) {
			titleLayout.setVisibility(View.GONE);
		} else {
			back.setVisibility(View.VISIBLE);
		}
	}

	protected abstract int getContentView();

	protected abstract void init();

	public void setVisible() {
		// Shows the page and hides loading and the failure image, whatever state they were in.
		contentView.setVisibility(View.VISIBLE);
		titleLayout.setVisibility(View.VISIBLE);
		failView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
	}

	public void showWait() {
		// Hides both page and header so that only the loading panel shows.
		contentView.setVisibility(View.GONE);
		titleLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
	}

	protected void initTitle(String titlestr, Type type) {
		title.setText(titlestr);
		setType(type);
	}

	protected void initTitle(int titlestrID, Type type) {
		title.setText(titlestrID);
		setType(type);
	}

	/**
	 * 获取数据 失败时返回缓存
	 * 
	 * @param url
	 */
	public void initGetData(final String url) {
		// A null URL sends no request. It only toasts and calls the no-argument failure hook.
		if (url == null) {
			Toast.makeText(this, R.string.url_exception, Toast.LENGTH_SHORT).show();
			initDataOnFailure();
		} else {
			// All three request methods route their callbacks to the same start/success/failure
			// trio, so caching and view switching behave the same for GET and POST.
			finalHttp.get(url, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onSuccess(String result) {
					success(url, result);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
				}
			});
		}
	}

	/**
	 * 获取数据（带参数）
	 * 
	 * @param url
	 * @param params
	 */
	public void initGetData(final String url, AjaxParams params) {
		if (url == null) {
			Toast.makeText(this, R.string.url_exception, Toast.LENGTH_SHORT).show();
			initDataOnFailure();
		} else {
			finalHttp.get(url, params, new AjaxCallBack<String>() {
				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onSuccess(String result) {
					success(url, result);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
				}
			});
		}
	}

	/***
	 * 以Post的方式进行访问
	 * 
	 * @param url
	 * @param params
	 */
	protected void initPostData(final String url, AjaxParams params) {
		if (url == null) {
			Toast.makeText(this, R.string.url_exception, Toast.LENGTH_SHORT).show();
			initDataOnFailure();
		} else {
			finalHttp.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String result) {
					success(url, result);
				}

				@Override
				public void onStart() {
					start(url);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					failure(url, t, errorNo, strMsg);
				}
			});
		}
	}

	/*** 从缓存读取数据 */
	protected String readFromFile(String url) {
		// Same naming as writeToFile(), start(), failure() and WriteFileThread, so all of them
		// refer to one file per URL.
		String cacheName = fileCachePath + "/" + MD5.md5(url);
		return FileUtils.ReadStringFromFile(cacheName);
	}

	/*** 写入缓存文件中 */
	protected void writeToFile(String url, String result) {
		String cacheName = fileCachePath + "/" + MD5.md5(url);
		FileUtils.WriteStringToFile(result, cacheName, false);
	}

	/**
	 * 开始访问之前 判断网络，有缓存显示缓存
	 * 
	 * **/

	protected void start(String url) {

		// 如果没有网络，从缓存提取数据
		if (!NetUtil.isNetworkConnected(BaseActivity.this)) {
			// Only when offline. Cached data, if any, is shown and handed to initDataOnStart().
			// Without a cache the loading panel stays until the request fails.
			String cacheName = fileCachePath + "/" + MD5.md5(url);
			String jsonString = FileUtils.ReadStringFromFile(cacheName);
			if (jsonString != null) {
				// 如果有缓存文件,如果没有缓存的话，则等有网络的时候再初始化了。
				showcache();
				initDataOnStart(url, jsonString);
			}
		}

	}

	/** 显示缓存 */
	public void showcache() {
		failView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	protected void success(String url, String result) {
		// A non-empty body first goes to the subclass hook, then the page is shown. The body is
		// cached on a background thread and the load is marked complete. An empty body only goes
		// to showloaderr().
		if (!result.equals("")) {
			initDataOnSucess(url, result);
			setVisible();
			saveCacheFile(result, url);
			isLoadComplete = true;
		} else {
			showloaderr(url);
		}
	}

	protected void failure(String url, Throwable t, int errorNo, String strMsg) {
		// Cached data, when present, is handed to the two-argument hook before the failure view
		// logic runs.
		String cacheName = fileCachePath + "/" + MD5.md5(url);
		String jsonString = FileUtils.ReadStringFromFile(cacheName);
		if (jsonString != null) {
			// 有缓存文件时用缓存数据处理
			initDataOnFailure(url, jsonString);
		}
		// && binds tighter than ||. The toast shows when the message contains "unknowhost" or when
		// the device is offline.
		if (strMsg != null && strMsg.toLowerCase().indexOf("unknowhost") != -1 || !NetUtil.isNetworkConnected(BaseActivity.this)) {
			Toast.makeText(BaseActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
		}
		// Switches to the failure image only if the loading panel is still visible. If start()
		// already showed the cache, the page stays up.
		showLoadFailed();
		initDataOnFailure();
	}

	/** 保存缓存文件 */
	public void saveCacheFile(String result, String url) {
		// Written off the UI thread, replacing any earlier file for the URL.
		new WriteFileThread(result, url).start();
	}

	public void toast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

	/***
	 * 无网络时，用缓存的数据进行解析及初始化
	 * 
	 * @param jsonString
	 *            缓存中的JSON格式的字符串
	 */
	protected void initDataOnStart(String url, String jsonString) {

	}

	/***
	 * 网络访问成功后，对获取的数据进行解析及初始化
	 * 
	 * @param result
	 *            JSON格式的字符串,不为空
	 */
	protected void initDataOnSucess(String url, String result) {

	}

	/***
	 * 网络访问失败或者无网络时 对界面进行处理
	 */
	protected void initDataOnFailure() {

	}

	protected void initDataOnFailure(String url, String jsonString) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to onBack alone, so a screen that asks before leaving is not closed by super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onBack() {
		activity.finish();
	}

	/*** 对没有登陆的情况进行登陆 */
	@SuppressLint("NewApi")
	public void loginForResult(final Context context, String message) {
		loginForResult(context, message, MeActivity.LOGIN_LOGIN);
	}

	/*** 对没有登陆的情况进行登陆 */
	@SuppressLint("NewApi")
	public void loginForResult(final Context context, final String message, final int loginType) {
		// Any wait dialog is dismissed first so the login prompt is not covered. The context must
		// be an Activity, because confirming casts it to start MeActivity for a result with
		// request code 1.
		hideWaitDialog();
		if (!dialogflag) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			TextView tv = new TextView(this);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(message);

			builder.setView(tv);
			builder.setCancelable(false);

			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialogflag = false;
				}
			}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					dialogflag = false;
					Intent intent = new Intent(context, MeActivity.class);
					intent.putExtra(MeActivity.REQUEST_RESULT, true);
					intent.putExtra(MeActivity.LOGIN_TYPE, loginType);
					((Activity) context).startActivityForResult(intent, 1);
				}
			}).show();
			dialogflag = true;
		}
	}

	public void hideWaitDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void showWaitDialog() {
		hideWaitDialog();
		// Indeterminate and cancelable. Kept in dialog so hideWaitDialog() can dismiss it.
		dialog = ProgressDialog.show(this, null, "请稍候…", true, true);
	}

	public void showNetStatus(boolean isConnect) {

	}

	public void close() {
		// Calls the framework finish() directly, skipping the slide-out transition that this
		// class's finish() adds.
		super.finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Every finish() through this class slides the screen out to the right.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iswindowCreate = false;
		if (receiver != null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.i("BaseActivity", "onPause");
		// Analytics pause and resume are paired with onResume() below.
		MobclickAgent.onPause(this);
		MobileAppTracker.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i("BaseActivity", "onResume");
		MobclickAgent.onResume(this);
		MobileAppTracker.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		initUserID();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.i("BaseActivity", "onStop");
		iswindowCreate = false;
	}

	/** 广播接受者 */
	class BaseBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 如果相等的话就说明网络状态发生了变化
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				// Any connectivity broadcast is split into the two hooks below, which do nothing
				// unless a subclass overrides them.
				if (NetUtil.isNetworkConnected(activity)) {
					doNetConnected();
				} else {
					doNetDisconnected();
				}
			}
		}
	}
	
	protected void doNetConnected(){
		
	}
	
	protected void doNetDisconnected(){
		
	}
	
	protected void showloaderr(String url) {
		
	}


	/** 保存文件线程 */
	class WriteFileThread extends Thread {

		private String result;
		private String url;

		public WriteFileThread(String result, String url) {
			this.result = result;
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			// Same path as readFromFile(); false means the file is replaced, not appended to.
			FileUtils.WriteStringToFile(result, fileCachePath + "/" + MD5.md5(url), false);
		}
	}
	
	void errorMsg(String msg){
		// Shows the message, then closes the screen.
		T.show(this, msg);
		finish();
	}
	
	void errorMsg(){
		errorMsg("信息错误");
	}
	
	/** 登录用户的 uid，未登录时为 "" */
	private void initUserID() {
		// Empty string rather than null when logged out, so callers can pass userID without a null
		// check.
		userID = BaseData.isLogin(this) ? BaseData.getUserInfo(this).getUid() : "";
	}

	public void alert(String msg) {
		toast(msg);
	}

	/** 提示后关闭本页 */
	public void alertMsg(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	public void alertOneMsg(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg).setPositiveButton("确定", null).show();
	}

	/** 确定则关闭本页 */
	public void alertMsgWithTwo(String msg) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 毫秒转为 05.01 08:30 */
	public String formatTime(long mills) {
		// Uses the device's default time zone and locale.
		return new SimpleDateFormat("MM.dd HH:mm").format(new Date(mills));
	}

	/** 无网络时不打开 */
	public void turntoActivity(Intent intent) {
		if (!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.url_exception, Toast.LENGTH_SHORT).show();
		} else {
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 重新打开参与过的互动：type 为它的页面的类名 */
	public void turntoActivity(Interaction interaction) {
		Intent intent = new Intent();
		// The stored type is a full class name, so the screen is opened by name. The extras it
		// receives are the same keys saveInteractive() reads back.
		intent.setClassName(this, interaction.getType());
		intent.putExtra("itemID", interaction.getItemID());
		intent.putExtra("title", interaction.getTitle());
		intent.putExtra("status", interaction.getStatus());
		turntoActivity(intent);
	}

	/** 按互动的类型打开它的页面：报名、摇一摇抽奖、投票、答题 */
	public void turntoActivity(Columnhd hd) {
		// Unknown types open nothing. Known ones are wrapped in an Interaction so they take the
		// same network check and extras as reopened history items.
		Class<?> screen = "signup".equals(hd.getType()) ? SignupActivity.class
				: "scratch".equals(hd.getType()) ? ShakeActivity.class
				: "vote".equals(hd.getType()) ? VoteActivity.class
				: "answer".equals(hd.getType()) ? AnswerStartActivity.class : null;
		if (screen != null) {
			Interaction interaction = new Interaction();
			interaction.setType(screen.getName());
			interaction.setItemID(hd.getId());
			interaction.setTitle(hd.getSubject());
			interaction.setStatus(hd.getStatus());
			turntoActivity(interaction);
		}
	}

	/** 图片宽度占满屏幕，高度按图片比例 */
	public void ajustImage(ImageView image) {
		// Skips images without a drawable or with zero width, which also avoids dividing by zero
		// below.
		if (image.getDrawable() == null || image.getDrawable().getIntrinsicWidth() <= 0) {
			return;
		}
		ViewGroup.LayoutParams params = image.getLayoutParams();
		params.width = BaseData.getScreenWidth();
		// Keeps the aspect ratio: a 540×300 drawable on a 1080 px screen becomes 1080 × 300 / 540
		// = 600 px high.
		params.height = params.width * image.getDrawable().getIntrinsicHeight() / image.getDrawable().getIntrinsicWidth();
		image.setLayoutParams(params);
	}

	/** 把本页的互动（打开时的 itemID、title、status）记入参与历史，同一互动只记一次 */
	public void saveInteractive() {
		// Missing extras become an empty bundle, so the itemID is null and the status is 0.
		Bundle extras = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
		Interaction interaction = null;
		// Scans every stored row. A row matches on this class name and itemID, and the last match
		// wins.
		for (Interaction saved : finalDb.findAll(Interaction.class)) {
			if (getClass().getName().equals(saved.getType()) && TextUtils.equals(saved.getItemID(), extras.getString("itemID"))) {
				interaction = saved;
			}
		}
		boolean isNew = interaction == null;
		if (isNew) {
			interaction = new Interaction();
		}
		interaction.setType(getClass().getName());
		interaction.setItemID(extras.getString("itemID"));
		// Falls back to the header title when the intent carried none.
		interaction.setTitle(extras.getString("title", title.getText().toString()));
		interaction.setStatus(extras.getInt("status"));
		// The date is refreshed on every call, so a repeat visit updates the existing row instead
		// of adding one.
		interaction.setDate(System.currentTimeMillis());
		if (isNew) {
			finalDb.save(interaction);
		} else {
			finalDb.update(interaction);
		}
	}

	/** 底部点赞栏：显示赞数，点一次赞加一，每项只能赞一次 */
	public void initFootView(final String itemId, final int praiseNum, final String type) {
		View foot = findViewById(R.id.footView);
		final ImageView image = (ImageView) findViewById(R.id.foot_commitImage);
		final TextView num = (TextView) findViewById(R.id.foot_commitText);
		// Per-item key in the "praise" preferences, e.g. type "vote" and id "7" give "vote_7".
		final String key = type + "_" + itemId;
		final SharedPreferences praised = getSharedPreferences("praise", MODE_PRIVATE);
		foot.setVisibility(View.VISIBLE);
		num.setText(String.valueOf(praiseNum));
		image.setImageResource(praised.getBoolean(key, false) ? R.drawable.like_highlight2x : R.drawable.like_default2x);
		foot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The once-only rule is kept on this device alone, through the preference flag.
				if (praised.getBoolean(key, false)) {
					toast("您已经赞过了");
					return;
				}
				AjaxParams params = new AjaxParams();
				params.put("id", itemId);
				params.put("type", type);
				finalHttp.post(Uris.URIS_URL_PRAISE, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// Only code 0 marks the item as praised. The shown count is then taken
							// from the server's data.praise_num rather than praiseNum + 1. Any
							// parse error is printed and changes nothing.
							if (object.getInt("code") == 0) {
								praised.edit().putBoolean(key, true).commit();
								num.setText(object.getJSONObject("data").getString("praise_num"));
								image.setImageResource(R.drawable.like_highlight2x);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						Toast.makeText(BaseActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

}
