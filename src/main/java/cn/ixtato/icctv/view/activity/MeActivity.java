/*
 * Hosts the member centre in a web view and keeps the app's stored user in step with it. The page
 * reports its state through a JavaScript object named client_userinfo, whose setUid stores or
 * clears the user and, when the activity was opened for login or address editing, returns the user
 * to the caller and closes. Each finished page load either persists the site's cookies or, on
 * logout, flushes cookies and clears the stored user. loginType, read from the intent, picks both
 * the start page and which report ends the activity.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.UserInfo_2;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心页
 * 
 * 
 */
public class MeActivity extends BaseActivity {
	private ProgressWebView webview;
	private String TAG = "MeActivity";
	private static final String COOKIE_URL="http://ixtato.cn";
	private static final String COOKIE_REG_URL="http://reg.ixtato.cn";
	public final static int LOGIN_LOGIN = 10; // 登录
	public final static int LOGIN_EDIT = 11; // 收货地址编辑
	public final static int LOGIN_CHECK = 12; // 登录已经成功
	public static final String REQUEST_RESULT = "request_result";
	public static String LOGIN_TYPE = "login_type";
	/**
	 * Holds LOGIN_LOGIN, LOGIN_EDIT or LOGIN_CHECK, or 0 when the intent lacks the extra.
	 */
	private int loginType;		// 登录类型

	@Override
	protected void init() {
		title.setText("个人中心");
		setType(Type.USER);
		loginType = getIntent().getIntExtra(LOGIN_TYPE, 0);
		webview = (ProgressWebView) findViewById(R.id.me_webview);
		webview.setBackgroundColor(getResources().getColor(R.color.transparent));
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		String useragent = webview.getSettings().getUserAgentString() + "/YueDong";
		Log.d(TAG, useragent);
		webview.getSettings().setUserAgentString(useragent);
		webview.getSettings().setUseWideViewPort(true); // 将图片调整到适合webview的大小

		webview.getSettings().setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void setUid(final String jsonString) {
				// Bridge methods are called on a background thread, so the work is posted to the
				// main looper, where the web view, setResult and finish may be used.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Run on the UI thread, where the web view's page can be read: only the
						// member centre's own pages (ixtato.cn) may hand over or clear the user.
						String host = Uri.parse(String.valueOf(webview.getUrl())).getHost();
						// Prefixing a dot lets the domain itself and any subdomain pass, while a
						// host that only ends in the same letters without a dot boundary fails; a
						// null URL or host returns early.
						if (host == null || !("." + host).endsWith(".ixtato.cn")) {
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							// nowpage chooses the action; a missing key throws JSONException and
							// the report is ignored.
							String nowPage = jsonObject.getString("nowpage");
							if (nowPage.equals("login")) { // 登录页面
								UserInfo_2 userinfo = ParseUtil.parseDataToEntity(
										jsonObject, UserInfo_2.class);
								// A uid of 0 on the login page means no one is signed in, so the
								// stored user is cleared.
								if (userinfo.getUid().equals("0")) { // 未登录时清除用户信息
									BaseData.cleanUserInfo(MeActivity.this);
								}
							} else if (nowPage.equals("memberinfo")) { // 成功登录，第一次

								UserInfo_2 userinfo = ParseUtil.parseDataToEntity(
										jsonObject, UserInfo_2.class);
								// The user is saved and the login event tracked only when no user
								// is stored yet; later reports leave storage alone.
								if (!BaseData
										.isLogin(MeActivity.this)) {
									BaseData.saveUserInfo(MeActivity.this,userinfo);
									EventTracker.track(MeActivity.this,
											"登录", "", "账号登录");
								}
								if (LOGIN_LOGIN == loginType) { // 如果展示登录页面,返回值
									setResult(RESULT_OK,
											makeIntentWithUserInfo(userinfo));
									finish();
								}
							} else if (nowPage.equals("membereditafter")) { // 登录后更改了资料
								UserInfo_2 userinfo = ParseUtil.parseDataToEntity(
										jsonObject, UserInfo_2.class);
								BaseData.saveUserInfo(MeActivity.this,userinfo); // 更改后即保存
								if (LOGIN_LOGIN == loginType) { // 如果展示登录页面,返回值
									setResult(RESULT_OK,
											makeIntentWithUserInfo(userinfo));
									finish();
								}
							} else if (nowPage.equals("memberaddr")) { // 收货地址
								UserInfo_2 userinfo = ParseUtil.parseDataToEntity(
										jsonObject, UserInfo_2.class);
								BaseData.saveUserInfo(MeActivity.this,userinfo); // 更改后即保存
								if (LOGIN_EDIT == loginType) { // 如果是添加收货地址，并返回值
									setResult(RESULT_OK,
											makeIntentWithUserInfo(userinfo));
									finish();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}

		}, "client_userinfo");
		webview.setWebViewClient(new MyWebViewClient());
		// The login and check types open the login page; any other value, including the default 0
		// and LOGIN_EDIT, opens the address page.
		if (LOGIN_LOGIN == loginType || LOGIN_CHECK == loginType) {
			webview.loadUrl(Uris.getUrlNotNull(this, "loginpage_url"));
		} else {
			webview.loadUrl(Uris.getUrlNotNull(this, Uris.URIS_EDIT_ADDR_INFO));
		}
		setVisible();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation, including links to other sites, is loaded in this same web view.
			webview.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {			
			Log.d(TAG, url);
			// The logout page clears cookies, the registration page persists cookies under the
			// registration domain, and any other page persists them under the main domain.
			if (url.contains("http://reg.ixtato.cn/login/logout.action")) {
				Log.d(TAG, "清除cookie");
				clearCookies();
			}else if(url.equals("http://uc.qr.ixtato.cn/html/reg.html")){
				saveCookie(COOKIE_REG_URL);
			} else {
				Log.d(TAG, "缓存cookie");
				saveCookie(COOKIE_URL);
			}
			super.onPageFinished(view, url);
		}
		
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_me;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	/**
	 * 构造返回的值
	 * 
	 * @param userinfo
	 */
	private Intent makeIntentWithUserInfo(UserInfo_2 userinfo) {
		// Copies the user's id, nickname, contact details and address details into extras that the
		// caller receives as the result.
		Intent data = new Intent();
		data.putExtra("uid", userinfo.getUid());
		data.putExtra("nickname", userinfo.getUsernick());
		data.putExtra("email", userinfo.getEmail());
		data.putExtra("mobile", userinfo.getMobile());
		data.putExtra("addname", userinfo.getAddrname());
		data.putExtra("addrphone", userinfo.getAddrmobile());
		return data;
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		
	}

	@Override
	protected void initDataOnFailure() {
		
	}

		private void saveCookie(String url) {                 
        // createInstance must precede CookieSyncManager.getInstance, which fails otherwise; the
        // cookie read for the URL is written back, and sync flushes it to storage.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();  
        String cookie = cookieManager.getCookie(url);
        cookieManager.setCookie(url, cookie);
        CookieSyncManager.getInstance().sync();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back walks the web history first and closes the activity only when no history is
				// left; the key is consumed either way.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Removes only expired cookies, syncs, then clears the stored user info.
	 */
	public void clearCookies() {
		
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();	//清除过期cookie
		CookieSyncManager.getInstance().sync();
		
		BaseData.cleanUserInfo(this);
		

	}
}
