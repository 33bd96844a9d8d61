/*
 * Hosts a pull-to-refresh WebView that shows the app's web pages and links them to native screens.
 * Page scripts call client_active.OnClientPerform with a type code and a JSON string; a
 * main-thread handler switches on that code to open native activities, start login or share.
 * recommend.setPageInfo and the SHARE_ON_SHARE code turn page JSON into a ShareInfo handed to
 * OnPageFinishedListener. The WebViewClient intercepts js2cmd and off-domain links and tracks
 * curUrl. When a page finishes, it sends a default ShareInfo, asks the page for share data and
 * reports success or failure from isLoadSuccess, which load, reload and goBack set to true and
 * onReceivedError clears.
 */
package cn.ixtato.icctv.view.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.BaseVideoInfo;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.util.HandlerUtil;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.view.activity.BaseActivity;
import cn.ixtato.icctv.view.activity.HostActivity;
import cn.ixtato.icctv.view.activity.HosterdetailsActivity;
import cn.ixtato.icctv.view.activity.InformationActivity;
import cn.ixtato.icctv.view.activity.MainActivity;
import cn.ixtato.icctv.view.activity.MeActivity;
import cn.ixtato.icctv.view.activity.MediaPlayerActivity;
import cn.ixtato.icctv.view.activity.WatchChatActivity;
import cn.ixtato.icctv.view.activity.WebviewActivity;
import cn.ixtato.icctv.view.activity.WebviewShakeActivity;

import com.handmark.pulltorefresh.library.PullToRefreshProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideFragment extends BaseFragment {
	/**
	 * Compared against the current history entry in goBack, which steps back past this error page
	 * instead of onto it.
	 */
	private final String PAGE_404 = "http://m.news.ixtato.cn/c/404/index.shtml";
	private PullToRefreshProgressWebView pwv;
	private WebView webview;
	/**
	 * Last non-empty URL passed to setUrl, either from loadUrl or from a link that
	 * shouldOverrideUrlLoading let the WebView follow; load and refresh always navigate to it.
	 */
	private String curUrl;
	/**
	 * URL of the most recent failed load, set in onReceivedError; refresh reloads when it equals
	 * curUrl.
	 */
	private String ignoreUrl;
	public static final int SKIP_HD_DETAIL = 11;
	public static final int SKIP_LM_DETAIL = 21;
	public static final int SKIP_ZX_LIST = 30;
	public static final int SKIP_ZX_DETAIL = 31;
	public static final int SKIP_ZCHR_LIST = 40;
	/**
	 * Evaluates to 41, the code that opens one host's detail screen.
	 */
	public static final int SKIP_ZCHR_DETAIL = SKIP_ZCHR_LIST + 1;
	/**
	 * Evaluates to 51, the code that opens a live chat screen.
	 */
	public static final int SKIP_CHAT_DETAIL = SKIP_ZCHR_DETAIL + 10;
	public static final int SHARE_ON_SHARE = 500;
	public static final int INVOKE_CBOX = 110;
	public static final int ACTION_OTHER = 1001; // 其他行为
	public static final int ACTION_LOGIN = 2001; // 登录
	public static final int ACTION_DOSHARE = 2002; // 分享
	public static final int INVOKE_YYY = 100;
	public static final int ON_YYY_RESULT = 101;

	/**
	 * Plain holder that ParseUtil fills from the JSON sent to setPageInfo; only allow_share,
	 * itemType, itemTitle and detailUrl are read there.
	 */
	class ShareInfoFromWeb {
		String itemTitle;
		String itemType;
		String itemID;
		String detailUrl;
		String allow_praise;
		String allow_share;
		String allow_comment;

		public String getItemTitle() {
			return itemTitle;
		}

		public void setItemTitle(String mTitle) {
			this.itemTitle = mTitle;
		}

		public String getItemType() {
			return itemType;
		}

		public void setItemType(String itemType) {
			this.itemType = itemType;
		}

		public String getItemID() {
			return itemID;
		}

		public void setItemID(String itemID) {
			this.itemID = itemID;
		}

		public String getDetailUrl() {
			return detailUrl;
		}

		public void setDetailUrl(String detailUrl) {
			this.detailUrl = detailUrl;
		}

		public String getAllow_praise() {
			return allow_praise;
		}

		public void setAllow_praise(String allow_praise) {
			this.allow_praise = allow_praise;
		}

		public String getAllow_share() {
			return allow_share;
		}

		public void setAllow_share(String allow_share) {
			this.allow_share = allow_share;
		}

		public String getAllow_comment() {
			return allow_comment;
		}

		public void setAllow_comment(String allow_comment) {
			this.allow_comment = allow_comment;
		}

	}

	/**
	 * True while the current navigation has had no error; onPageFinished uses it to choose between
	 * onLoadComplete and onLoadFail.
	 */
	private boolean isLoadSuccess;

	@Override
	protected void init() {
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_webview;
	}

	public void setMode(int mode) {
	}

	private String getPageTitle() {
		return webview.getTitle();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void initChildView(View view) {
		pwv = (PullToRefreshProgressWebView) view.findViewById(R.id.webview);
		webview = pwv.getRefreshableView();
		webview.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Appends a marker to the default user agent so pages can tell they run inside the app.
		String useragent = webview.getSettings().getUserAgentString()+"/YueDong";
		webview.getSettings().setUserAgentString(useragent);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setBuiltInZoomControls(false);

		// Pages reach the two inner classes below through these global JavaScript names; calls
		// arrive off the UI thread, so both classes hand the work to a Handler.
		webview.addJavascriptInterface(new OnClientEventPerformListener(), "client_active");
		webview.addJavascriptInterface(new InJSRecommend(), "recommend");

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String[] data = url.split("@");
				if (data != null && data.length == 2) {
					if ("js2cmd://StartPlayVideo".equals(data[0]) && !TextUtils.isEmpty(data[1])) {
						BaseVideoInfo baseVideoInfo = new BaseVideoInfo();
						baseVideoInfo.setVideoAdressUrl(curUrl);
						MediaPlayerActivity.startVodVideo (context, getPageTitle(), data[1],
								baseVideoInfo, null,
								new ShareInfo(3,
										getPageTitle(), 
										getPageTitle() + curUrl, 
										null,
										curUrl, 
										"分享"));
						return true;
					} else if ("js2cmd://StartDownloadImage".equals(data[0]) && !TextUtils.isEmpty(data[1])) {
						// 下载图片的请求直接拦截
						return true;
					}
				}
				// 站外链接交给浏览器，不在带客户端接口的页面里打开
				String host = Uri.parse(url).getHost();
				// An http or https link whose host is neither the site's own domain nor one of its
				// subdomains, or has no host, is opened by an external app through ACTION_VIEW and
				// the WebView stays on its page.
				if (url.startsWith("http") && (host == null || !(host.equals("ixtato.cn") || host.endsWith(".ixtato.cn")))) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Remembers the link as curUrl before the WebView follows it, so refresh and the
				// play-video share info use the page actually shown.
				setUrl(url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Type 1 share built from the page title and its URL without the app marker; it is
				// sent at once, and a richer ShareInfo may replace it later through setPageInfo or
				// SHARE_ON_SHARE.
				ShareInfo mShareInfo = new ShareInfo(1, 
						getPageTitle(), 
						getPageTitle() + removeAppTag(url),
						null, 
						removeAppTag(url),
						"分享");
				if (onPageFinishedListener != null) {
					onPageFinishedListener.onPageFinished(view, getPageTitle(), url, mShareInfo);
				}
				// Runs page-side share functions after every finished load.
				tryToSetShareInfo();
				// isLoadSuccess stays true unless onReceivedError fired during this load.
				if (isLoadSuccess) {
					onLoadComplete();
				} else {
					onLoadFail();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Records the failure so the next onPageFinished reports a failed load and refresh
				// can retry this URL.
				isLoadSuccess= false;
				ignoreUrl = failingUrl;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		
		mHandler = new Handler();

	}
	
	/**
	 * Strips the app marker query parameter from a URL; null is returned unchanged.
	 */
	String removeAppTag(String url) {
		if (url != null) {
			// The form with the leading ampersand is removed first so no stray ampersand is left:
			// "a?id=5&isfromapp=1" gives "a?id=5", while "a?isfromapp=1&x=2" gives "a?&x=2".
			url = url.replace("&isfromapp=1", "").replace("isfromapp=1", "");
		}
		return url;
	}

	// 与JS和分享相关的回调接口设置
	private OnPageFinishedListener onPageFinishedListener;

	public void setOnPageFinishedListener(OnPageFinishedListener listener) {
		onPageFinishedListener = listener;
	}

	/**
	 * Receives the page title, URL and ShareInfo each time a page finishes or the page supplies
	 * share data; only the four-argument onPageFinished is called here.
	 */
	public interface OnPageFinishedListener {
		public void onPageFinished(WebView webView, String title);

		public boolean shouldOverrideUrlLoading(WebView view, String url);

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
		
		public void onPageFinished(WebView webView, String title, String url, ShareInfo shareInfo);
	}

	void onPageViewStarted(WebView view, String url, Bitmap favicon) {

	}

	/**
	 * Empty or null input is ignored, so curUrl keeps its previous value.
	 */
	public void setUrl(String urlString) {
		if (!TextUtils.isEmpty(urlString)) {
			this.curUrl = urlString;
		}
	}

	public void loadUrl(String urlString) {
		setUrl(urlString);
		load();
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void refresh() {
		if (!TextUtils.isEmpty(curUrl)) {
			// Loads curUrl only when the WebView shows nothing or a different URL, so refreshing
			// an already shown page does not reload it.
			if (TextUtils.isEmpty(webview.getUrl()) || !curUrl.equals(webview.getUrl())) {
				load();
			}
			// A page that last failed to load is reloaded even though its URL matches; when the
			// WebView shows a different URL, both this and load above can run.
			if (!TextUtils.isEmpty(ignoreUrl) && ignoreUrl.equals(curUrl)) {
				reload();
			}
		}
	}

	/**
	 * Clears the shown content and assumes success until onReceivedError says otherwise.
	 */
	private void load() {
		webview.clearView();
		isLoadSuccess = true;
		webview.loadUrl(curUrl);
	}
	
	private void reload() {
		webview.clearView();
		isLoadSuccess = true;
		webview.reload();
	}

	private Handler mHandler;

	@Override
	protected void initDataOnStart(String action, String id) {
	}

	@Override
	protected void initDataOnSucess(String action, String responseData) {
	}

	@Override
	protected void initDataOnFailure() {
	}

	class OnClientEventPerformListener {
		@JavascriptInterface
		public void OnClientPerform(int type, String params) {
			// Hands the type and JSON string to the handler below, which reads them back as
			// msg.what and msg.obj on the thread that created it.
			HandlerUtil.sendMsgToHandler(actionHandler, type, params, 0);
		}

		/**
		 * Created when the listener is built in initChildView, so messages are handled on the UI
		 * thread and can start activities; codes with no case here are ignored.
		 */
		Handler actionHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg != null) {
					switch (msg.what) {
					case SKIP_HD_DETAIL: // 跳到互动详情
						String actionParams = (String) msg.obj;
						try {
							JSONObject jObject = new JSONObject(actionParams);
							String urlString = jObject.getString("url");
							String typeString = jObject.getString("type");
							String titleString = jObject.getString("hdTitle");
							String id = jObject.getString("id");

							// "scratch" interactions open the shake screen; every other type opens
							// the generic page with a label built from the interaction type.
							if ("scratch".equals(typeString)) {
								WebviewShakeActivity.goToShakeActivity(GuideFragment.this.context, titleString, urlString, id);
							} else {
								LogicUtil.goToLastPage(context, msg.what, titleString, urlString, WebviewActivity.SHARE_LABEL, "互动_" + InteractiveFragment.getHdType(typeString));
							}
						} catch (JSONException e) {
							// getString throws when a key is missing, so any absent field lands
							// here and no screen opens.
							T.show(getActivity(), "数据异常");
							e.printStackTrace();
						}
						break;
					case SKIP_LM_DETAIL:
						// 转到栏目的网页来
						String columnParams = (String) msg.obj;
						try {
							JSONObject jObject = new JSONObject(columnParams);
							String titleString = jObject.getString("channel");
							String urlString = jObject.getString("url");
							String iconString = jObject.getString("icon");
							LogicUtil.goToLastPage(context, msg.what, titleString, urlString, WebviewActivity.SHARE_LABEL, "栏目_" + titleString, WebviewActivity.TYPE_LM_ICON, iconString);
						} catch (JSONException e) {
							T.show(getActivity(), "数据异常");
							e.printStackTrace();
						}

						break;
					case SKIP_ZX_DETAIL:
						String newsParams = (String) msg.obj;
						try {
							JSONObject jObject = new JSONObject(newsParams);
							String titleString = jObject.getString("title");
							String urlString = jObject.getString("url");
							LogicUtil.goToLastPage(context, msg.what, titleString, urlString);
						} catch (JSONException e) {
							T.show(getActivity(), "数据异常");
							e.printStackTrace();
						}
						break;
					case SKIP_ZX_LIST:
						// Inside the main screen it switches to the second tab; from any other
						// host activity it opens the news list screen instead.
						if (getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).getOnTabHost().setCurrentTabByTag(MainActivity.TAB_NAME[1]);
						} else {
							LogicUtil.enter(context, InformationActivity.class, null, false);
						}
						break;
					case SKIP_ZCHR_LIST:
						Intent hostintent = new Intent(getActivity(), HostActivity.class);
						startActivity(hostintent);
						break;
					case SKIP_ZCHR_DETAIL:
						String hostParams = (String) msg.obj;
						try {
							JSONObject js = new JSONObject(hostParams);
							Intent hostdetail = new Intent(getActivity(), HosterdetailsActivity.class);
							hostdetail.putExtra("ACTOR", js.getString("cid"));
							hostdetail.putExtra("ACT_INFO", js.getString("api_id"));
							startActivity(hostdetail);
						} catch (JSONException e) {
							T.show(getActivity(), "数据异常");
							e.printStackTrace();
						}

						break;
					case SKIP_CHAT_DETAIL:
						// 跳到互动直播详情
						String chatParams = (String) msg.obj;
						try {
							JSONObject jObject = new JSONObject(chatParams);
							String id = jObject.getString("id");
							WatchChatActivity.goToWatchChatActivity(getActivity(), id);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					case INVOKE_CBOX:
						// 进入CBox
						String cboxParams = (String) msg.obj;
						try {
							JSONObject jObject = new JSONObject(cboxParams);
							jObject.getString("title");
							String cid = jObject.getString("cid");
							LogicUtil.enterCbox(context, cid);
						} catch (JSONException e) {
							T.show(getActivity(), "数据异常");
							e.printStackTrace();
						}
						break;
					case SHARE_ON_SHARE:
						final String shareParams = (String) msg.obj;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								JSONObject jo;
								ShareInfo mShareInfo = null;
								try {
									jo = new JSONObject(shareParams);
									String titleString = jo.getString("title");
									String desc = jo.getString("desc");
									// A share is sent only when "desc" is non-empty; the shared
									// text is desc followed by pageUrl, and a missing key sends
									// nothing.
									if (!TextUtils.isEmpty(desc)) {
										String imgUrl = jo.getString("imgUrl");
										String pageUrl = jo.getString("pageUrl");
										mShareInfo = new ShareInfo(1, 
												titleString, 
												desc + pageUrl,
												imgUrl, 
												pageUrl,
												"分享");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								if (mShareInfo != null && onPageFinishedListener != null) {
									onPageFinishedListener.onPageFinished(webview, getPageTitle(), curUrl, mShareInfo);
								}
							}
						});
						break;
					case ACTION_LOGIN:
						Intent intent = new Intent(getActivity(), MeActivity.class);
						intent.putExtra(MeActivity.LOGIN_TYPE, MeActivity.LOGIN_LOGIN);
						// Started from the hosting activity, so the result with request code 0x0a
						// goes to that activity's onActivityResult.
						getActivity().startActivityForResult(intent, 0x0a);
						break;
					case ACTION_DOSHARE:
						((BaseActivity) getActivity()).doShare();
						break;

					default:
						break;
					}
				}

			}
		};
	}

	class InJSRecommend {
		@JavascriptInterface
		public void setPageInfo(final String info) {
			// Called from the page's script thread, so the parsing and the listener callback are
			// posted to mHandler.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					JSONObject obj;
					ShareInfo mShareInfo = null;
					try {
						obj = new JSONObject(info);
						ShareInfoFromWeb sInfo = ParseUtil.parseDataToEntity(obj, ShareInfoFromWeb.class);
						// Pages that do not set allow_share to exactly "1" produce no ShareInfo.
						if (!"1".equals(sInfo.allow_share)) {
							return;
						}
						int shareType;
						// "video_flag" items use share type 3, the same type used when starting a
						// video from a js2cmd link; everything else uses type 1.
						if ("video_flag".equals(sInfo.itemType)) {
							shareType = 3;
						} else {
							shareType = 1;
						}
						// The title is required; the shared text is the title followed by the
						// detail URL without the app marker.
						if (!TextUtils.isEmpty(sInfo.getItemTitle())) {
							mShareInfo = new ShareInfo(shareType, 
									sInfo.getItemTitle(), 
									sInfo.getItemTitle() + removeAppTag(sInfo.getDetailUrl()), 
									null,
									removeAppTag(sInfo.getDetailUrl()), 
									"分享");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mShareInfo != null && onPageFinishedListener != null) {
						onPageFinishedListener.onPageFinished(webview, getPageTitle(), curUrl, mShareInfo);
					}
				}
			});
		}

	}

	public void tryToSetShareInfo() {
		// Calls two functions the page is expected to define, so the page can send share data back
		// through the JavaScript bridges.
		webview.loadUrl("javascript:backInfoAndriod()");
		webview.loadUrl("javascript:shareForAndroid()");
	}
	
	/**
	 * Returns true when the fragment handled the back press, false to let the caller handle it.
	 */
	public boolean goBack() {
		boolean result = false;
		WebBackForwardList copyBackForwardList = webview.copyBackForwardList();
		WebHistoryItem currentItem = copyBackForwardList.getCurrentItem();
		if (currentItem != null) {
			String curPageUrl = currentItem.getUrl();
			if (PAGE_404.equals(curPageUrl)) {
				if (copyBackForwardList.getSize() > 2) {
					// Skips two entries back from the error page: with history [A, B, error] and
					// current index 2, it loads A at index 0 as a new navigation and sets its
					// title.
					WebHistoryItem targetItem = copyBackForwardList.getItemAtIndex(copyBackForwardList.getCurrentIndex() - 2);
					if (targetItem != null) {
						loadUrl(targetItem.getUrl());
						pwv.setPageTitle(targetItem.getTitle());
					}
					return true;
				} else {
					// With two or fewer history entries the error page is left and false is
					// returned without trying canGoBack.
					return result;
				}
			} 
		}
		if (webview.canGoBack()) {
			// Reset before navigating back so the finished page is reported as successful unless a
			// new error occurs.
			isLoadSuccess = true; 
			webview.goBack();
			result = true;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the view was never created; destroying frees the WebView after the fragment's
		// own teardown.
		if (webview != null) {
			webview.destroy();
		}
	}

}
