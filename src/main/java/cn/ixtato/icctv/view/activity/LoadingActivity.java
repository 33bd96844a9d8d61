/*
 * Opening screen: it hides the title and loading bars, requests a remote configuration JSON and
 * moves to MainActivity once Uris.initUris accepts that JSON. Either data callback can schedule
 * the move, with 2000 ms from initDataOnStart or 1000 ms from initDataOnSucess, and the isFinished
 * flag makes sure MainActivity is entered only once. Each resume also records the screen size in
 * shared preferences the first time it is seen.
 */
package cn.ixtato.icctv.view.activity;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.Uris;

public class LoadingActivity extends BaseActivity {
	/**
	 * Set to true once MainActivity has been entered; both the posted runnable and
	 * initDataOnSucess check it, so a second scheduled move does nothing.
	 */
	private boolean isFinished;
	@Override
	protected void init() {
		titleLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		// The configuration JSON returned for this request reaches initDataOnStart and
		// initDataOnSucess, which hand it to Uris.initUris.
		initGetData("https://cctv.ixtato.cn/json/qita/configv1/index.json");
		mView.setVisibility(View.VISIBLE);
	}
	
	/** 启动页不显示标题栏 */
	@Override
	public void setVisible() {
		super.setVisible();
		titleLayout.setVisibility(View.GONE);
	}

	/**
	 * Does nothing unless Uris holds parsed configuration. When initDataOnStart posts at 2000 ms
	 * and initDataOnSucess posts at 1000 ms, the 1000 ms runnable enters first and the later one
	 * finds isFinished already true.
	 */
	private void goToMainPage(long delayMills) {
		if (Uris.hasInit()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinished) {
						LogicUtil.enter(LoadingActivity.this, MainActivity.class,
								null, true);
						isFinished = true;
					}
				}
			}, delayMills);
		} 
	}
	
	@Override
	protected int getContentView() {
		return R.layout.activity_loading;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		if (Uris.initUris(jsonString)) {
			goToMainPage(2000);
		}
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		if (Uris.initUris(result) && !isFinished) {
			goToMainPage(1000);
		}
	}

	@Override
	protected void initDataOnFailure() {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, but setProgramData writes the screen size only when none is stored
		// yet.
		setProgramData();
	}
	/**
	 * 将启动所需共享首选项存入
	 */
	private void setProgramData() {
		AppSharedPreferences preferences = new AppSharedPreferences(this);
		//屏幕大小
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		//存储屏幕宽度和高度
		//判断屏幕尺寸只是否有首选项
		// Screen size is stored only on the first resume; -1 marks "not yet saved", so later
		// rotations or size changes never overwrite the saved width and height.
		if (-1 == preferences.getIntMessage("program", "screen_width", -1)) {
			preferences.saveIntMessage("program", "screen_width", outMetrics.widthPixels);
			preferences.saveIntMessage("program", "screen_height", outMetrics.heightPixels);
		}
		
	}
}
