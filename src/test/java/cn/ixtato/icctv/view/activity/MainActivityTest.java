/*
 * Launches MainActivity through Settle.launch and checks its tabs one after another. The tests
 * cover the first and second runs, the tab titles and the Discover badge, and the seven Discover
 * entries. They also cover the Column tab's list grouped under letters, its favourites kept as a
 * string set in preferences, the column search, and the My tab before and after login. The helper
 * tab switches a tab and gives it a second of looper time. The helper next consumes the next
 * started intent and returns its short class name. Every test but the first saves 1 under the
 * version key so launch skips the guide.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.ColumnEntity;
import cn.ixtato.icctv.util.AppSharedPreferences;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.ClauseItemView;
import cn.ixtato.icctv.view.MyAlert;
import cn.ixtato.icctv.view.SearchBar;

import com.handmark.pulltorefresh.library.PullToRefreshProgressWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The launcher: splash and first run (J1), the tabs (J2), Discover (J7), Column (J17) and its search (J18), My (J20). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The one-second idle lets work posted by the tab switch run before the caller asserts on
	 * titles or lists.
	 */
	private static void tab(MainActivity main, int index) {
		main.getOnTabHost().setCurrentTab(index);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only newer starts;
	 * null means the click opened nothing.
	 */
	private static String next(MainActivity main) {
		Intent intent = shadowOf(main).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	@Test
	public void firstRunShowsTheGuideAndSetsTheMarkSoTheSecondRunChecksTheVersion() throws Exception {
		// With no first-run mark, launch starts WelcomeActivity, and building the guide is what
		// leaves 1 under the version key, as asserted below.
		MainActivity first = Settle.launch(null);
		assertTrue(Uris.hasInit());
		Intent guide = shadowOf(first).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), guide.getComponent().getClassName());
		Robolectric.buildActivity(WelcomeActivity.class, guide).setup();
		assertEquals(1, new AppSharedPreferences(first).getIntMessage("shared_pref_cntv", "2.1.0", 0));

		MainActivity second = Settle.launch(null);
		// The second run starts no guide and has no appstart view; a MyAlert dialog, the version
		// check, is awaited instead.
		assertNull(next(second));
		assertNull(second.findViewById(R.id.appstart));
		Settle.until(() -> ShadowDialog.getLatestDialog() instanceof MyAlert);
	}

	@Test
	public void tabsSwitchWithTheirTitlesAndTheDiscoverBadgeIsConsumed() throws Exception {
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		MainActivity main = Settle.launch(null);
		TabHost tabs = main.getOnTabHost();
		TextView title = (TextView) main.findViewById(R.id.header_title);
		assertEquals(main.getString(R.string.app_name), title.getText().toString());
		// The badge sits in the Discover tab's indicator view, reached through the TabSpec found
		// by its tag.
		View badge = shadowOf(shadowOf(tabs).getSpecByTag(MainActivity.DISCOVER)).getIndicatorAsView()
				.findViewById(R.id.tab_sign);
		Settle.until(() -> badge.getVisibility() == View.VISIBLE);
		WebView page = ((PullToRefreshProgressWebView) main.findViewById(R.id.webview)).getRefreshableView();
		// The first tab's web view is expected to have loaded the index page before any switch.
		assertEquals("http://cctv.ixtato.cn/html/index.html", shadowOf(page).getLastLoadedUrl());
		// titles[i] belongs to tab (i + 1) % 4: tabs 1, 2 and 3, then 0, which brings back the app
		// name.
		String[] titles = { "发现", "栏目", "我的", main.getString(R.string.app_name) };
		for (int i = 0; i < titles.length; i++) {
			tab(main, (i + 1) % 4);
			assertEquals(titles[i], title.getText().toString());
		}
		// Visiting Discover consumed the badge, which becomes INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, badge.getVisibility());
		// The first back press is expected only to show the press-again toast.
		main.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void discoverShowsItsSevenEntriesAndEachOpensItsScreen() throws Exception {
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		MainActivity main = Settle.launch(null);
		tab(main, 1);
		List<ClauseItemView> items = new ArrayList<ClauseItemView>();
		// Entries are gathered row by row and left to right, keeping only ClauseItemView children,
		// so their order lines up with screens.
		for (int id : new int[] { R.id.linear1, R.id.linear2, R.id.linear3, R.id.linear4 }) {
			ViewGroup row = (ViewGroup) main.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++) {
				if (row.getChildAt(i) instanceof ClauseItemView) {
					items.add((ClauseItemView) row.getChildAt(i));
				}
			}
		}
		// Seven screens in all, with WebviewActivity at the first and last places; the size check
		// must match.
		String[] screens = { ".view.activity.WebviewActivity", ".view.activity.ShakeTVActivity",
				".view.activity.ScannerActivity", ".view.activity.ChannelActivity",
				".view.activity.InformationActivity", ".view.activity.InteractiveActivity",
				".view.activity.WebviewActivity" };
		assertEquals(screens.length, items.size());
		for (int i = 0; i < screens.length; i++) {
			items.get(i).performClick();
			Intent screen = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i], screen.getComponent().getShortClassName());
			// Each started screen is also built and set up from its intent, so every target must
			// start from what Discover sends it.
			Robolectric.buildActivity(Class.forName(screen.getComponent().getClassName()).asSubclass(Activity.class),
					screen).setup();
		}
	}

	@Test
	public void columnTabListsTheServedColumnsUnderTheirLettersAndOpensOne() throws Exception {
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		MainActivity main = Settle.launch(null);
		tab(main, 2);
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Seven items hold four columns and three letter headers d, j and x, as the names string
		// below shows.
		Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			names.append(((ColumnEntity) list.getAdapter().getItem(i)).getName()).append(',');
		}
		assertEquals("d,动物世界,j,焦点访谈,今日说法,x,新闻联播,", names.toString());
		// The four columns are also stored in the FinalDb, which the search test waits on as well.
		Settle.until(() -> main.finalDb.findAll(ColumnEntity.class).size() == 4);
		// Position 1 is the column under d; its page carries code C004 and data_type 21.
		list.getAdapter().getView(1, null, list).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("http://cctv.ixtato.cn/html/index.html?lm=C004", page.getStringExtra("url"));
		assertEquals(21, page.getIntExtra("data_type", 0));
	}

	@Test
	public void columnFavouritesComeFromTheStoredSetAndARemovalIsSavedWhenConfirmed() throws Exception {
		AppSharedPreferences prefs = new AppSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		// C001 is stored as the only favourite, so the favoured view should show just that column.
		prefs.saveStringSet("shared_pref_cntv", "column_favor", Arrays.asList("C001"));
		MainActivity main = Settle.launch(null);
		tab(main, 2);
		ListView list = (ListView) main.findViewById(R.id.listView);
		Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		main.findViewById(R.id.tab_favored).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("新闻联播", ((ColumnEntity) list.getAdapter().getItem(0)).getName());

		// Tapping favor on a favoured row asks first; the stored set is unchanged until the
		// positive button.
		list.getAdapter().getView(0, null, list).findViewById(R.id.favor).performClick();
		assertEquals(Arrays.asList("C001"), prefs.getStringSet("shared_pref_cntv", "column_favor"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(prefs.getStringSet("shared_pref_cntv", "column_favor").isEmpty());
		// Removing the only favourite empties both the stored set and the favoured list.
		assertEquals(0, list.getAdapter().getCount());

		main.findViewById(R.id.tab_all).performClick();
		// Back on all columns, row 1 is the column under d, and favouring it stores C004 alone.
		list.getAdapter().getView(1, null, list).findViewById(R.id.favor).performClick();
		assertEquals(Arrays.asList("C004"), prefs.getStringSet("shared_pref_cntv", "column_favor"));
		ViewGroup letters = (ViewGroup) main.findViewById(R.id.layout_letters);
		// Three letter views, one for each of the groups d, j and x.
		assertEquals(3, letters.getChildCount());
		// The test waits for a positive column_data_date before tapping empty; the letters must
		// then be unchanged, with X last.
		Settle.until(() -> prefs.getLongMessage("shared_pref_cntv", "column_data_date", 0L) > 0);
		main.findViewById(R.id.empty).performClick();
		assertEquals(3, letters.getChildCount());
		assertEquals("X", ((TextView) letters.getChildAt(2)).getText().toString());
	}

	@Test
	public void columnSearchFindsByNameOrPinyinAndShowsNothingForNoMatch() throws Exception {
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		MainActivity main = Settle.launch(null);
		tab(main, 2);
		Settle.until(() -> main.finalDb.findAll(ColumnEntity.class).size() == 4);
		((SearchBar) main.findViewById(R.id.btn_search)).getEditText().performClick();
		// Tapping the search bar's edit text starts ColumnSearchActivity, which is built from that
		// intent.
		ColumnSearchActivity search = Robolectric.buildActivity(ColumnSearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		SearchBar bar = (SearchBar) search.findViewById(R.id.search);
		ListView results = (ListView) search.findViewById(R.id.result_list);
		// Each case pairs an input with the expected names. The letter j matches both columns
		// under j, the initials jrsf match one column, a Chinese fragment matches by name, and zzz
		// matches nothing.
		String[][] cases = { { "j", "焦点访谈,今日说法," }, { "jrsf", "今日说法," }, { "联播", "新闻联播," }, { "zzz", "" } };
		for (String[] c : cases) {
			bar.getEditText().setText(c[0]);
			// 400 ms of looper time after each edit lets the search triggered by the text change
			// update the results.
			ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < results.getAdapter().getCount(); i++) {
				names.append(((ColumnEntity) results.getAdapter().getItem(i)).getName()).append(',');
			}
			// The input is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], names.toString());
		}
		search.findViewById(R.id.delete).performClick();
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// Clearing the input shows all four columns again.
		assertEquals(4, results.getAdapter().getCount());
		bar.getEditText().setText("dwsj");
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
		// dwsj leaves one result, the column under d, whose page must match the one opened from
		// the tab.
		results.performItemClick(null, 0, 0);
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals("http://cctv.ixtato.cn/html/index.html?lm=C004", page.getStringExtra("url"));
		assertEquals(21, page.getIntExtra("data_type", 0));
	}

	@Test
	public void myTabShowsTheUserStateAndItsRowsOpenTheUserScreens() throws Exception {
		new AppSharedPreferences(RuntimeEnvironment.getApplication()).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		MainActivity main = Settle.launch(null);
		tab(main, 3);
		TextView name = (TextView) main.findViewById(R.id.user_name);
		TextView login = (TextView) main.findViewById(R.id.user_login);
		// Before login the My tab shows the not-logged-in name.
		assertEquals("未登录", name.getText().toString());
		login.performClick();
		Intent me = shadowOf(main).getNextStartedActivity();
		// The login link opens MeActivity in login mode.
		assertEquals(MeActivity.LOGIN_LOGIN, me.getIntExtra(MeActivity.LOGIN_TYPE, 0));

		ViewGroup links = (ViewGroup) main.findViewById(R.id.user_links);
		// The user_links children open settings, advice and about, in that order.
		String[] screens = { ".view.activity.MysettingActivity", ".view.activity.AdviseActivity",
				".view.activity.AboutActivity" };
		for (int i = 0; i < screens.length; i++) {
			links.getChildAt(i).performClick();
			assertEquals(screens[i], next(main));
		}

		View account = ((ViewGroup) main.findViewById(R.id.user_infos)).getChildAt(0);
		account.performClick();
		// While logged out, the account row opens nothing.
		assertNull(next(main));
		// After Users.login, leaving the tab and coming back must show the new name and the member
		// centre label.
		Users.login("7", "观众甲");
		tab(main, 0);
		tab(main, 3);
		assertEquals("观众甲", name.getText().toString());
		assertEquals("会员中心", login.getText().toString());
		account.performClick();
		// Once logged in, the same row opens AccountActivity.
		assertEquals(".view.activity.AccountActivity", next(main));
	}
}
