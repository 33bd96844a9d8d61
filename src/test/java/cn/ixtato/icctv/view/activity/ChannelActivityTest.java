/*
 * Covers the channel list in ChannelActivity and the week guide in ChannelGuideActivity, checked
 * once their network answers have filled the views. The first test checks the on-now row against
 * the clock. It then taps a row with and without the player package installed, and taps a logo to
 * open the guide. The second test opens the guide for a known and an unknown channel. The helpers
 * today and live find the live day's page and its on-air row among the pager's children.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.adapter.ChannelGuideAdapter;
import cn.ixtato.icctv.view.DateBar;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/** J9 programme list (ChannelActivity) and J10 programme guide (ChannelGuideActivity). */
@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

	@Test
	public void channelsShowWhatIsOnNowAndATapOpensThePlayerAppOrItsDownload() throws Exception {
		Settle.config();
		ChannelActivity screen = Robolectric.buildActivity(ChannelActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Three rows must exist, and row 2's status must have moved off its placeholder text,
		// before any row is read.
		Settle.until(() -> list.getChildCount() == 3
				&& !"正在直播 ..".equals(((TextView) list.findViewWithTag("2")).getText().toString()));
		// The first row's span is split and compared with now as HH:MM strings. Its start must not
		// be after now, and its end must be after now unless it is 00:00, which passes at any
		// time. For example, 19:00-19:30 passes at 19:12.
		String[] time = ((TextView) list.findViewWithTag("time0")).getText().toString().split("-");
		Calendar now = Calendar.getInstance();
		String hhmm = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
		assertTrue(time[0] + "-" + time[1], time[0].compareTo(hhmm) <= 0
				&& ("00:00".equals(time[1]) || hhmm.compareTo(time[1]) < 0));

		// With no player package installed, a tap only raises an alert. Once a package with that
		// name is installed, the next tap starts the player's help activity with the channel id in
		// the data uri.
		list.getChildAt(0).performClick();
		assertEquals("观看直播需安装新版央视影音，请下载安装！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		PackageInfo player = new PackageInfo();
		player.packageName = "cn.ixtato";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(player);
		list.getChildAt(1).performClick();
		Intent live = shadowOf(screen).getNextStartedActivity();
		assertEquals("cn.ixtato.activity.PlayHelpActivity", live.getComponent().getClassName());
		assertEquals("cctv5", live.getData().getQueryParameter("id"));

		View logo = list.getChildAt(1).findViewById(R.id.channel);
		Settle.until(() -> logo.getTag() instanceof Long); // the row's programme has come
		logo.performClick();
		Intent guide = shadowOf(screen).getNextStartedActivity();
		assertEquals(ChannelGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The guide gets the channel name from the list row.
		assertEquals("体育频道", guide.getStringExtra("channelName"));
	}

	@Test
	public void guideShowsTheWeekMarksTheLiveProgrammeAndKeepsOneMinuteTick() throws Exception {
		Settle.config();
		ChannelGuideActivity guide = open("cctv1");
		DateBar bar = (DateBar) guide.findViewById(R.id.date_bar);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(7, bar.getChildCount());
		// Seven days are shown, and index 3 is drawn in orangedark, which places today in the
		// middle.
		assertEquals(guide.getResources().getColor(R.color.orangedark), ((TextView) bar.getChildAt(3)).getCurrentTextColor());
		Settle.until(() -> live(pager) != null);
		assertEquals(9, today(pager).getAdapter().getCount());
		bar.getChildAt(0).performClick();
		// Tapping the first day moves the pager to page 0, where today's page is no longer among
		// the pager's children. Tapping index 3 then brings the live row back.
		Settle.until(() -> pager.getCurrentItem() == 0 && today(pager) == null);
		bar.getChildAt(3).performClick();
		Settle.until(() -> live(pager) != null);
		int ticks = 0;
		// After the day switches, exactly one registered receiver may listen for ACTION_TIME_TICK,
		// so showing today again must not register a second one.
		for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			ticks += receiver.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK) ? 1 : 0;
		}
		assertEquals(1, ticks);

		ViewPager unknown = (ViewPager) open("cctv99").findViewById(R.id.viewpager);
		// For an unknown channel, the test sleeps and idles once instead of waiting on a
		// condition. The pager still holds three pages, and the first has no adapter.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, unknown.getChildCount());
		assertNull(((ListView) unknown.getChildAt(0)).getAdapter());
	}

	/** The page of the live day. */
	private static ListView today(ViewPager pager) {
		// Only the pages the pager has created are scanned. The first one whose
		// ChannelGuideAdapter reports today is returned, or null when none does, for example after
		// paging away.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView page = (ListView) pager.getChildAt(i);
			if (page.getAdapter() != null && ((ChannelGuideAdapter) page.getAdapter()).isToday()) {
				return page;
			}
		}
		return null;
	}

	/** The live day's row marked as on air. */
	private static TextView live(ViewPager pager) {
		ListView page = today(pager);
		// Returns null both when today's page is absent and when no row reads the on-air text, so
		// callers wait for a non-null result.
		for (int i = 0; page != null && i < page.getChildCount(); i++) {
			TextView state = (TextView) page.getChildAt(i).findViewById(R.id.program_state);
			if ("正在直播".equals(state.getText().toString())) {
				return state;
			}
		}
		return null;
	}

	private static ChannelGuideActivity open(String channel) {
		// The name is fixed whatever the id is, and liveMills is the current time.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelGuideActivity.class)
				.putExtra("channelId", channel).putExtra("channelName", "综合频道")
				.putExtra("liveMills", System.currentTimeMillis());
		return Robolectric.buildActivity(ChannelGuideActivity.class, intent).setup().get();
	}
}
