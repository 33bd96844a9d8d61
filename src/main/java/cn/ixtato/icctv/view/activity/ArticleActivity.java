/*
 * Hosts a web article or vote page in a WebView with back, forward and refresh buttons, a load
 * progress bar and optional praise and share features. When ARTSOC settings arrive in the intent,
 * init hides the control bar, may enable sharing and may fetch a praise count for the footer. A
 * "share" JavaScript interface lets the page supply its own share data: after a page load the app
 * calls the page's shareForAndroid(), the first callback switches to web-supplied sharing, and
 * later callbacks build a ShareInfo and share it. Until then sharing uses defaults from the
 * intent's vote option or article path.
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.AllowSocial;
import cn.ixtato.icctv.entity.BaseVideoInfo;
import cn.ixtato.icctv.entity.NewVoteOption;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ShareUtil;
import cn.ixtato.icctv.util.Uris;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled") public class ArticleActivity extends BaseActivity implements View.OnClickListener{
	private String TAG = "ArticleActivity"; 
	private WebView webView;	
	private String path;	
	private ImageView backView,goView,reView;	
	private ProgressBar pb;
	private RelativeLayout controlLayout;
	private String articleName = "";
	private NewVoteOption option;
	/**
	 * Read from the intent and defaulting to 0; only -1 changes behaviour, by blocking doShare.
	 */
	private int status ;  //参加状态(-1还未开始  0已开始  1已结束)
	private AllowSocial allow_social;
	private String artid="",arttype="";
	/**
	 * Set true on the page's first OnClientClick and never reset; after that the share button asks
	 * the page for data instead of sharing directly, and page loads stop calling shareViaWeb.
	 */
	private boolean isShareInfoFromWeb;
	private Handler mHandler;
	private boolean shareInfoFromWebFlag;
	
	@Override
	protected void init() {		
		int shareFlag = getIntent().getIntExtra("SHARE", 0);
		if (shareFlag == 1) {
			setType(Type.SHARE);
		} else {
			setType(Type.USER);
		}
		setVisible();
		controlLayout =(RelativeLayout) findViewById(R.id.control);
		status = getIntent().getIntExtra("status", 0);
		option = (NewVoteOption)getIntent().getSerializableExtra("newvoteoption");	
		articleName = getIntent().getStringExtra("ARTNAME");
		allow_social = (AllowSocial)getIntent().getSerializableExtra("ARTSOC");
		
		// The praise count is fetched only when praise is allowed and both ARTID and ARTTYPE are
		// non-empty; a failed request or an unparsable count still shows the footer with 0.
		if(allow_social != null){
			Log.d(TAG, allow_social.toString());
			controlLayout.setVisibility(View.GONE);
			if(allow_social.getAllow_share().equals("1")){
				setType(Type.SHARE);
			}	
			if(allow_social.getAllow_praise().equals("1")){
				artid = getIntent().getStringExtra("ARTID");
				arttype = getIntent().getStringExtra("ARTTYPE");
				if(artid != null && !artid.equals("") && arttype!= null && !arttype.equals("")){
					Log.d(TAG, artid +"   "+arttype);
					AjaxParams ajaxParams = new AjaxParams();
					ajaxParams.put("id", artid);
					ajaxParams.put("type", arttype);
					finalHttp.get(Uris.URIS_URL_GETPRAISE,ajaxParams, new AjaxCallBack<String>(){
						@Override
						public void onSuccess(String t) {
							Log.d(TAG, t);
							try {
								JSONObject jsonObject=new JSONObject(t);
								if(jsonObject.getInt("code")==0){
									int sum = Integer.parseInt(jsonObject.getJSONObject("data").getString("praise_num"));
									initFootView(artid,sum,arttype);
								}
							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
								initFootView(artid,0,arttype);
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							initFootView(artid,0,arttype);
						}
					});
				}
			}
		}
		
		title.setText(articleName);
		// The vote option's subject, when present, replaces the ARTNAME title.
		if(option != null)
			title.setText(option.getSubject());
		
		backView =(ImageView)findViewById(R.id.back_btn);
		goView = (ImageView)findViewById(R.id.go_btn);
		reView = (ImageView)findViewById(R.id.refresh_btn);		
		reView.setOnClickListener(this);
		
		
		pb = (ProgressBar) findViewById(R.id.pb1);
		pb.setMax(100);
		
		path = getIntent().getStringExtra("ARTICLE");	
		webView =(WebView)findViewById(R.id.webView2);
		webView.setBackgroundColor(getResources().getColor(R.color.transparent));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		webView.setWebChromeClient(new ProgressChromeClient());
		webView.addJavascriptInterface(new ShareDataJavaScriptInterface(),
				"share");
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				String[] strings= url.split("@");		
				if (strings[0].equals("js2cmd://StartPlayVideo")) {
					BaseVideoInfo videoInfo = new BaseVideoInfo();
					videoInfo.setVideoAdressUrl(path.replace("&isfromapp=1", ""));
					MediaPlayerActivity.startVodVideo(ArticleActivity.this,articleName, strings[1], videoInfo, null, null);
					flag = true;
				}
				return flag;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!isShareInfoFromWeb) {
					shareViaWeb();
				}
				// Icons reflect the history state after each load; a click listener is attached
				// only when that direction is available.
				if(webView.canGoBack()){  //能回退
					backView.setImageResource(R.drawable.back2x);
					backView.setOnClickListener( new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							webView.goBack();			
						}
					});
				}else{
					backView.setImageResource(R.drawable.back1_2x);
				}
				if(webView.canGoForward()){ //能前进
					goView.setImageResource(R.drawable.go2x);
					goView.setOnClickListener( new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							webView.goForward();			
						}
					});
				}else{
					goView.setImageResource(R.drawable.go1_2x);
				}
			}
		});
		
		webView.loadUrl(path);
		// Default share data, replaced later if the page supplies its own: the text is the share
		// words followed by the default URL.
		setShareInfo(new ShareInfo(1, getShareWords(),
				getShareWords() + getDefWords(), "", getDefWords(), getShareLabel()));
		initShare();
		mHandler = new Handler();
	}
	
	private void initShare() {
		share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isShareInfoFromWeb) {
					shareViaWeb();
				} else {
					doShare();
				}
				
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_article;
	}

	String getShareWords() {
		if (option != null) {
			return option.getBrief();
		}
		if (allow_social != null) {
			return articleName;
		}
		return "";
	}
	
	/**
	 * The vote option's detail URL, or the article path when only social settings exist, with
	 * "&isfromapp=1" removed; with neither, the result is empty.
	 */
	String getDefWords() {
		String defWords = "";
		if (option != null) {
			String temp = option.getDetailUrl();
			if (temp != null) {
				defWords = temp.replace("&isfromapp=1", "");
			}
		} else if (allow_social != null) {
			if (path != null) {
				defWords = path.replace("&isfromapp=1", "");
			}
		}
		return defWords;
	}
	
	@Override
	String getShareLabel() {
		return "互动_投票";
	}
	
	@Override
	protected void initDataOnStart(String url, String jsonString) {		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {		
	}

	@Override
	protected void initDataOnFailure() {		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.refresh_btn:
			webView.reload();
			break;
		}
	}
	private class ProgressChromeClient extends WebChromeClient {  
		  
	    public void onProgressChanged(WebView view, int newProgress) {  
	        pb.setProgress(newProgress);  
	        if (newProgress == 100) {  
	            pb.setVisibility(View.GONE);  
	        }  
	        super.onProgressChanged(view, newProgress);  
	    }  
	}

	private void shareViaWeb() {
		webView.loadUrl("javascript:shareForAndroid()");
	}
	
	@Override
	public void doShare() {
		// status -1 means the activity has not started yet, so sharing is refused with a toast.
		if(status == -1)
			toast("活动还没开始，请您耐心等待");
		else{
			super.doShare();		
		}
	}
	
	class ShareDataJavaScriptInterface {
		@JavascriptInterface
		public void OnClientClick(final String text) {
			if (!isShareInfoFromWeb) {
				isShareInfoFromWeb = true;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						setType(Type.SHARE);
						
					}
				});
				return;
			}
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						JSONObject jo = new JSONObject(text);
						String title = jo.getString("title");
						String desc = jo.getString("desc");
						String imgUrl = jo.getString("imgUrl");
						String pageUrl = jo.getString("pageUrl");
						setShareInfo(new ShareInfo(1,
								title, desc + pageUrl, imgUrl, pageUrl, "分享"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					doShare();
				}
			});
		}
	}
}
