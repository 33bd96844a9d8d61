/*
 * Shows a password recovery page in a WebView with zoom controls, a wide viewport and JavaScript
 * enabled. A ProgressBar follows the page load from 0 to 100 and hides itself once loading
 * completes.
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;

public class ForgetpassActivity extends BaseActivity {
	private WebView webView;
	/**
	 * Fixed page that init loads; this class starts no other navigation.
	 */
	private final String path = "https://account.example/forgetpasswd/find_password.jsp";
	private ProgressBar pb;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void init() {
		setType(Type.USER);
		setVisible();
		title.setText("密码找回");
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.loadUrl(path);
	}

	@Override
	protected int getContentView() {

		return R.layout.activity_forgetpass;
	}

	/**
	 * The bar is set to GONE at 100, and nothing here makes it visible again for later loads in
	 * the same WebView.
	 */
	private class ProgressChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	@Override
	protected void initDataOnSucess(String url, String result) {

	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}
}
