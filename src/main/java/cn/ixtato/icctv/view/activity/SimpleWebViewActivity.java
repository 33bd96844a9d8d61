/*
 * Shows the page named by the intent's "url" extra in a ProgressWebView with JavaScript, zoom
 * controls and wide-viewport layout enabled. The title comes from the "title" extra and falls back
 * to the app name. The back key steps through the page history before leaving the screen.
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.view.ProgressWebView;

public class SimpleWebViewActivity extends BaseActivity {
	private ProgressWebView webview;
	private String title;
	private String url;
	private String str0, str1, str2;

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {

	}

	@Override
	protected void initDataOnFailure() {

	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void init() {
		Intent intent = getIntent();
		if (intent == null)
			errorMsg();
		url = intent.getExtras().getString("url");
		title = intent.getExtras().getString("title");
		str0 = intent.getExtras().getString("str0");
		str1 = intent.getExtras().getString("str1");
		str2 = intent.getExtras().getString("str2");
		if (TextUtils.isEmpty(url) || "".equals(url)) {
			errorMsg();
		}

		webview = (ProgressWebView) findViewById(R.id.webview);
		webview.setBackgroundColor(getResources().getColor(R.color.transparent));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
		// an external browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);

		if (TextUtils.isEmpty(title)) {
			title = getResources().getString(R.string.app_name);
		}
		initTitle(title, Type.USER);
		setVisible();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandler = false;
		// Back goes to the previous web page while there is history; otherwise the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			isHandler = true;
		} else {
			isHandler = super.onKeyDown(keyCode, event);
		}
		return isHandler;
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_webview_simple;
	}
}
