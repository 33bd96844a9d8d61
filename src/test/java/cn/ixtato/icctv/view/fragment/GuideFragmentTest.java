/*
 * Drives the recommend tab's WebView through the JavaScript bridge objects GuideFragment
 * registers, taking each action from the served index page rather than writing it in the test.
 * Each "[code, 'json']" pair in the page's HTML is matched in order and passed to OnClientPerform.
 * The started intent, rendered by describe, is then compared with the matching SCREENS line. The
 * tests also cover URL interception, pull-to-refresh, the back key, and how setPageInfo and share
 * action 500 set the share text on a WebviewActivity.
 */
package cn.ixtato.icctv.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.webkit.WebView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.view.activity.MainActivity;
import cn.ixtato.icctv.view.activity.WebviewActivity;
import cn.ixtato.player.entity.VideoInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshProgressWebView;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J3: the recommend tab's page drives the app through GuideFragment's bridges. */
@RunWith(RobolectricTestRunner.class)
public class GuideFragmentTest {

	/**
	 * This is the page the recommend tab loads at start, and its HTML holds every action and link
	 * the tests replay.
	 */
	private static final String INDEX = "http://cctv.ixtato.cn/html/index.html";

	/** Each action the served page calls, in its order: the screen and the extras it gets. */
	private static final String[] SCREENS = {
			"WebviewActivity data_type=11 url=http://cctv.ixtato.cn/html/hd.html?type=vote&id=1",
			"WebviewShakeActivity data_type=11 title=摇一摇赢T恤 url=http://cctv.ixtato.cn/html/hd.html?type=scratch&id=1&canshack=1 data_id=1",
			"WebviewActivity data_type=21 title=新闻联播 url=http://cctv.ixtato.cn/html/index.html?lm=C001 hd_type=栏目_新闻联播 data_lm_icon=http://cctv.ixtato.cn/img/cover.png",
			"tab 1",
			"WebviewActivity data_type=31 title=今晚八点档预告 url=http://cctv.ixtato.cn/html/tvcircle.html?zx=1",
			"HostActivity",
			"HosterdetailsActivity ACTOR=H01 ACT_INFO=A01",
			"WatchChatActivity topicId=7",
			"PlayHelpActivity data=?id=cctv1&type=live",
			"MeActivity login_type=10 request=10" };

	private static MainActivity launch() throws Exception {
		// The flag is stored before MainActivity launches, so its first start finds it set.
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		return Settle.launch(null);
	}

	/** The intent as SCREENS writes it, with the extras that expected names. */
	private static String describe(Intent intent, String expected) {
		String name = intent.getComponent().getClassName();
		// The text after the last dot is the simple class name; a name with no dot gives index -1
		// + 1 = 0 and is kept whole.
		StringBuilder actual = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		// Only keys named in expected are printed, in expected's order, so extras it doesn't name
		// never cause a mismatch. The key "data" prints the intent's data URI; "request" is
		// skipped because the caller appends the request code; a token with no "=", such as the
		// class name, adds nothing.
		for (String pair : expected.split(" ")) {
			String key = pair.split("=")[0];
			if (key.equals("data")) {
				actual.append(" data=").append(intent.getDataString());
			} else if (pair.contains("=") && !key.equals("request")) {
				// An extra that is missing prints as "null", so the assertion message shows which
				// key was absent.
				actual.append(' ').append(key).append('=').append(intent.getExtras().get(key));
			}
		}
		return actual.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pageActionsOpenTheirScreensAndVideoLinksThePlayer() throws Exception {
		MainActivity main = launch();
		PullToRefreshProgressWebView refresh = (PullToRefreshProgressWebView) main.findViewById(R.id.webview);
		WebView page = refresh.getRefreshableView();
		// The bridge is read only after the index URL has been loaded, since the test needs the
		// page the tab really shows.
		Settle.until(() -> INDEX.equals(shadowOf(page).getLastLoadedUrl()));
		GuideFragment.OnClientEventPerformListener bridge = (GuideFragment.OnClientEventPerformListener) shadowOf(page)
				.getJavascriptInterface("client_active");
		PackageInfo cbox = new PackageInfo();
		cbox.packageName = "cn.ixtato";
		// The package is installed before any action runs, so every action sees it as present.
		shadowOf(main.getPackageManager()).installPackage(cbox);

		String html = Settle.http(INDEX, null, null);
		// Group 1 is a decimal action code and group 2 a single-quoted JSON object without quotes
		// inside it. For example, "[7, '{"a":1}']" gives "7" and "{"a":1}".
		Matcher action = Pattern.compile("\\[(\\d+), '(\\{[^']*\\})'\\]").matcher(html);
		for (String expected : SCREENS) {
			// find resumes where the last match ended, so actions run in page order, and a page
			// with fewer actions than SCREENS fails here with the expected line as the message.
			assertTrue(expected, action.find());
			bridge.OnClientPerform(Integer.parseInt(action.group(1)), action.group(2));
			ShadowLooper.idleMainLooper();
			// A "tab" action switches MainActivity's tab instead of starting a screen. Tab 0 is
			// restored so that the next action starts from the page's tab again.
			if (expected.startsWith("tab")) {
				assertEquals(expected, "tab " + main.getOnTabHost().getCurrentTab());
				main.getOnTabHost().setCurrentTab(0);
				continue;
			}
			if (expected.contains("request=")) {
				// Actions expected with "request=" start for a result, so their request code is
				// appended to the description before comparing.
				ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
				assertEquals(expected, describe(login.intent, expected) + " request=" + login.requestCode);
			} else {
				assertEquals(expected, describe(shadowOf(main).getNextStartedActivity(), expected));
			}
		}

		// This matches the first player link in the page; \w+ takes the id after "@".
		Matcher video = Pattern.compile("js2cmd://StartPlayVideo@\\w+").matcher(html);
		assertTrue(video.find());
		// A true result means the client handled the link itself. It starts the player with a
		// VideoInfo stored under its class name, which must carry vid vod0001 with isShared true.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, video.group()));
		VideoInfo info = (VideoInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra(VideoInfo.class.getName());
		assertEquals("vod0001 true", info.getVid() + " " + info.isShared());
		// a link off the app's own site opens in the browser, not in the page with the bridges
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://other.example/a.html"));
		Intent outside = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://other.example/a.html", outside.getAction() + " " + outside.getDataString());
		// A link on the app's own site returns false, so the WebView loads it in place with the
		// bridges still attached.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cctv.ixtato.cn/html/tvcircle.html"));

		// a pull (its refresh listener; the header has no height to scroll here) reloads
		Field pull = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		pull.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<WebView>) pull.get(refresh)).onRefresh(refresh);
		// Calling the listener once must give exactly one reload.
		assertEquals(1, shadowOf(page).getReloadInvocations());
		// back walks the history and skips the 404 page
		shadowOf(page).pushEntryToHistory(INDEX);
		shadowOf(page).pushEntryToHistory("http://cctv.ixtato.cn/html/index.html?lm=C001");
		shadowOf(page).pushEntryToHistory("http://m.news.ixtato.cn/c/404/index.shtml");
		// The back key goes to MainActivity.onKeyDown, not to the WebView, and the URL the page
		// ends on is checked.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(INDEX, shadowOf(page).getLastLoadedUrl());
	}

	/** The page's info and its share action become what the header's share button shares. */
	@Test
	public void pageInfoAndPageShareSetTheShare() throws Exception {
		Settle.config();
		// The activity is built with the index URL and data_type 31. Its bridges are then cast to
		// GuideFragment's types, so WebviewActivity registers the same bridge classes.
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
				new Intent().putExtra("url", INDEX).putExtra("data_type", 31)).setup().get();
		WebView page = ((PullToRefreshProgressWebView) web.findViewById(R.id.webview)).getRefreshableView();
		String html = Settle.http(INDEX, null, null);

		// The capture stops at the first single quote, which gives the JSON argument of the page's
		// first setPageInfo call.
		Matcher info = Pattern.compile("setPageInfo\\('([^']*)'\\)").matcher(html);
		assertTrue(info.find());
		((GuideFragment.InJSRecommend) shadowOf(page).getJavascriptInterface("recommend")).setPageInfo(info.group(1));
		ShadowLooper.idleMainLooper();
		assertEquals("推荐：新闻联播片段http://cctv.ixtato.cn/html/index.html?lm=C001", shared(web));

		// The share action's JSON is taken from the page as well. The expected text after it
		// differs from the page-info one, so action 500 replaces the share words that setPageInfo
		// set.
		Matcher share = Pattern.compile("OnClientPerform\\(500, '([^']*)'\\)").matcher(html);
		assertTrue(share.find());
		((GuideFragment.OnClientEventPerformListener) shadowOf(page).getJavascriptInterface("client_active"))
				.OnClientPerform(500, share.group(1));
		ShadowLooper.idleMainLooper();
		assertEquals("今天的推荐 http://cctv.ixtato.cn/html/index.html", shared(web));
	}

	/** The text the share sheet opened by the header's share button offers. */
	private static String shared(WebviewActivity web) {
		// Each call opens a new share sheet from the header's button.
		web.findViewById(R.id.header_share).performClick();
		ShadowAlertDialog sheet = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
		// The sheet is dismissed so that the next call's sheet is a new one rather than one
		// stacked on this.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// String.valueOf turns a null title into "null", and only the text before the first line
		// break is compared.
		return String.valueOf(sheet.getTitle()).split("\n")[0];
	}
}
