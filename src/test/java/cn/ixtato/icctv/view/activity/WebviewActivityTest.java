/*
 * Tests the web page screen, WebviewActivity, under Robolectric, reaching it either through
 * MainActivity's second tab or by building it directly from column intents. Each test gets the
 * inner WebView from the pull-to-refresh wrapper and calls the page's JavaScript bridges by name
 * through Settle.bridge. It then checks the started intents, dialogs and loaded URLs on
 * Robolectric shadows. The shortcut tests read the install-shortcut broadcast and feed its inner
 * intent back to MainActivity, so the path from a desktop shortcut to a reopened page is checked
 * from end to end.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.view.ClauseItemView;

import com.handmark.pulltorefresh.library.PullToRefreshProgressWebView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J8 web page screen: TV circle and game pages from Discover, share, login and reload, column shortcut. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

	private static MainActivity launch(Intent intent) throws Exception {
		// The flag is written before Settle.launch so MainActivity finds it on its first start.
		// The intent may be null, as the first test passes it, or the shortcut's inner intent, as
		// the third test passes it.
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		return Settle.launch(intent);
	}

	private static WebView web(Activity screen) {
		// R.id.webview is the PullToRefreshProgressWebView wrapper, and getRefreshableView returns
		// the WebView inside it. That inner view is the one whose shadow records loads, history
		// and the registered bridges.
		return ((PullToRefreshProgressWebView) screen.findViewById(R.id.webview)).getRefreshableView();
	}

	@Test
	public void tvCirclePageSharesAndReloadsAfterLoginAndTheGamePageOpens() throws Exception {
		MainActivity main = launch(null);
		main.getOnTabHost().setCurrentTab(1);
		// One second of main-looper time lets the work the tab switch posted run before the item
		// rows linear1 to linear4 are read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ViewGroup first = (ViewGroup) main.findViewById(R.id.linear1);
		ClauseItemView circle = (ClauseItemView) first.getChildAt(0);
		// The badge must be visible before the click; otherwise the INVISIBLE check after the
		// click would pass without the click having cleared it.
		Settle.until(() -> circle.findViewById(R.id.item_sign).getVisibility() == View.VISIBLE);
		circle.performClick();
		assertEquals(View.INVISIBLE, circle.findViewById(R.id.item_sign).getVisibility());
		// The intent the click started is reused to build the page screen, so its extras are
		// exactly the ones the app itself sets.
		Intent page = shadowOf(main).getNextStartedActivity();

		// setup runs the activity through create, start and resume, so the first URL has already
		// been loaded when the shadow is read.
		WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
		WebView view = web(screen);
		assertEquals("http://cctv.ixtato.cn/html/tvcircle.html", shadowOf(view).getLastLoadedUrl());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.header_share).getVisibility());
		// the page's info is what its share action shares
		Settle.bridge(view, "recommend", "setPageInfo", "{\"itemTitle\":\"今晚八点档预告\",\"detailUrl\":"
				+ "\"http://cctv.ixtato.cn/html/tvcircle.html?isfromapp=1\",\"allow_share\":\"1\"}");
		// Clearing the shadow's dialog record means the later getLatestAlertDialog can only return
		// the dialog that action 2002 opened.
		ShadowAlertDialog.reset();
		// Action 2002 must show a dialog and start no screen; both are asserted so that a
		// navigating action would fail here.
		Settle.bridge(view, "client_active", "OnClientPerform", 2002, "{}");
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		Settle.bridge(view, "client_active", "OnClientPerform", 2001, "{}");
		// Action 2001 starts MeActivity for a result, and that same intent is answered with
		// RESULT_OK below.
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MeActivity.class.getName(), login.getComponent().getClassName());
		// Blanking the page first means that the tvcircle URL seen afterwards can only come from
		// the reload the RESULT_OK result causes, not from the first load.
		view.loadUrl("about:blank");
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent());
		assertEquals("http://cctv.ixtato.cn/html/tvcircle.html", shadowOf(view).getLastLoadedUrl());

		Settle.bridge(view, "client_active", "OnClientPerform", 30, "{}");
		assertEquals(InformationActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		ViewGroup last = (ViewGroup) main.findViewById(R.id.linear4);
		// The last child of linear4 opens the game page, which travels in the "url" extra like the
		// other pages.
		last.getChildAt(last.getChildCount() - 1).performClick();
		assertEquals("http://cctv.ixtato.cn/html/game.html", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void aNewIntentsPageIsTheShortcutsAndANewPageSharesUnderItsOwnTitle() throws Exception {
		Settle.config();
		Intent column = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("data_type", 21)
				.putExtra("url", "http://cctv.ixtato.cn/html/index.html?lm=C001").putExtra("title", "新闻联播");
		// The screen is set up for column C001, then newIntent delivers C002 with another title.
		// The shortcut built afterwards must carry both the newer title and the newer URL, so
		// onNewIntent has to replace both values the screen keeps.
		ActivityController<WebviewActivity> controller = Robolectric.buildActivity(WebviewActivity.class, column).setup();
		controller.newIntent(new Intent(column).putExtra("url", "http://cctv.ixtato.cn/html/index.html?lm=C002")
				.putExtra("title", "焦点访谈"));
		WebviewActivity screen = controller.get();
		screen.findViewById(R.id.header_add).performClick();
		// The broadcast can come after the click returns, so the list is awaited before index 0 is
		// read.
		Settle.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("焦点访谈", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent reopen = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("http://cctv.ixtato.cn/html/index.html?lm=C002", reopen.getStringExtra("url"));

		// a link to a page whose share words are the app's name (here a page's title is its URL)
		web(screen).loadUrl("http://cctv.ixtato.cn/html/tvcircle.html");
		Settle.bridge(web(screen), "recommend", "setPageInfo", "{\"itemTitle\":\"" + WebviewActivity.ICCTV
				+ "\",\"allow_share\":\"1\"}");
		// The share words are read straight from getShareInfo, not through the share dialog.
		assertEquals("http://cctv.ixtato.cn/html/tvcircle.html", screen.getShareInfo().getShareWords());
	}

	@Test
	public void columnPageAddsADesktopShortcutThatReopensThePage() throws Exception {
		Settle.config();
		// Besides the column's data_type 21, this intent carries hd_type and data_lm_icon, and
		// with them the column guide image must be visible.
		Intent column = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra("url", "http://cctv.ixtato.cn/html/index.html?lm=C001").putExtra("title", "新闻联播")
				.putExtra("data_type", 21).putExtra("hd_type", "栏目_新闻联播")
				.putExtra("data_lm_icon", "http://cctv.ixtato.cn/img/cover.png");
		WebviewActivity screen = Robolectric.buildActivity(WebviewActivity.class, column).setup().get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.img_lm_guide).getVisibility());
		screen.findViewById(R.id.header_add).performClick();
		Settle.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		// The broadcast uses the launcher's INSTALL_SHORTCUT action and names the shortcut after
		// the column title.
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("新闻联播", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent reopen = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		// Launching MainActivity with the shortcut's inner intent must forward to WebviewActivity
		// with the same URL and data_type 21. The forward is awaited because it can happen after
		// launch returns.
		MainActivity main = launch(reopen);
		Settle.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://cctv.ixtato.cn/html/index.html?lm=C001", page.getStringExtra("url"));
		assertEquals(21, page.getIntExtra("data_type", 0));
	}
}
