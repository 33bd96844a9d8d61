/*
 * Opens ArticleActivity with the first item of a column's programme list, fetched over HTTP and
 * passed as intent extras. It then drives the WebView through its shadow: the loaded url, the
 * praise footer, the share bridge and a video link. SimpleWebViewActivity is checked at the end;
 * it closes on an empty url and loads a given one.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.ColumnInfo;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.player.entity.VideoInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J42: a column's article with its praise footer, the page's share info and video link; the simple web page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	@Test
	public void articlePraisesOnceSharesThePagesInfoAndPlaysItsVideo() throws Exception {
		// The item comes from Uris.URIS_PROGRAM_LIST_INFO for column C001 and is parsed by
		// ParseUtil, so the extras carry a real list row.
		ColumnInfo info = ParseUtil.parseDataToCollection(new JSONObject(
				Settle.http(Uris.URIS_PROGRAM_LIST_INFO + "?column_id=C001", null, null)), "list", ColumnInfo.class).get(0);
		Intent intent = new Intent(MyApplication.app, ArticleActivity.class).putExtra("ARTICLE", info.getDetail_url())
				.putExtra("ARTNAME", info.getArticle_title()).putExtra("ARTSOC", info)
				.putExtra("ARTID", info.getArticle_id()).putExtra("ARTTYPE", info.getType());
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		WebView web = (WebView) article.findViewById(R.id.webView2);
		assertEquals(info.getDetail_url(), shadowOf(web).getLastLoadedUrl());

		TextView praise = (TextView) article.findViewById(R.id.foot_commitText);
		Settle.until(() -> praise.getText().length() > 0);
		// The first count is read as an integer, and one click must raise it by exactly one; for
		// example 5 must become 6.
		int before = Integer.parseInt(praise.getText().toString());
		article.findViewById(R.id.footView).performClick();
		Settle.until(() -> !praise.getText().toString().equals(String.valueOf(before)));
		assertEquals(String.valueOf(before + 1), praise.getText().toString());
		article.findViewById(R.id.footView).performClick();
		assertEquals("您已经赞过了", ShadowToast.getTextOfLatestToast());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A finished page makes the activity call the page's shareForAndroid script, which shows
		// up as the last loaded url.
		client.onPageFinished(web, info.getDetail_url());
		assertEquals("javascript:shareForAndroid()", shadowOf(web).getLastLoadedUrl());
		// The page would answer through the bridge registered as share. The test calls it directly
		// with JSON holding title, desc, imgUrl and pageUrl.
		ArticleActivity.ShareDataJavaScriptInterface page = (ArticleActivity.ShareDataJavaScriptInterface) shadowOf(web)
				.getJavascriptInterface("share");
		String share = new JSONObject().put("title", "今日新闻提要").put("desc", "今天的主要新闻。").put("imgUrl", "")
				.put("pageUrl", "http://cctv.ixtato.cn/html/article.html?id=A101").toString();
		page.OnClientClick(share);
		shadowOf(Looper.getMainLooper()).idle();
		// Once share data has arrived, a reload and page finish leave the article as the last url,
		// so the script is not called again on finish.
		web.loadUrl(info.getDetail_url());
		client.onPageFinished(web, info.getDetail_url());
		assertEquals(info.getDetail_url(), shadowOf(web).getLastLoadedUrl());
		// The header share button asks the page for the data again.
		article.findViewById(R.id.header_share).performClick();
		assertEquals("javascript:shareForAndroid()", shadowOf(web).getLastLoadedUrl());
		page.OnClientClick(share);
		shadowOf(Looper.getMainLooper()).idle();
		// With the second answer in hand, the share dialog's title begins with desc followed
		// straight by pageUrl.
		assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
				.startsWith("今天的主要新闻。http://cctv.ixtato.cn/html/article.html?id=A101"));

		// The client consumes a js2cmd StartPlayVideo link and starts playback with the text after
		// @ as the video's vid.
		assertTrue(client.shouldOverrideUrlLoading(web, "js2cmd://StartPlayVideo@vod0001"));
		Intent play = shadowOf(article).getNextStartedActivity();
		assertEquals("vod0001", ((VideoInfo) play.getSerializableExtra(VideoInfo.class.getName())).getVid());

		// An empty url closes the simple web screen at once.
		SimpleWebViewActivity none = Robolectric.buildActivity(SimpleWebViewActivity.class,
				new Intent().putExtra("url", "")).setup().get();
		assertTrue(none.isFinishing());
		SimpleWebViewActivity simple = Robolectric.buildActivity(SimpleWebViewActivity.class,
				new Intent().putExtra("url", Uris.URIS_URL_VERIFY)).setup().get();
		assertEquals(Uris.URIS_URL_VERIFY, shadowOf((WebView) simple.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
