/*
 * Drives the prize list and prize detail screens under Robolectric against the backend reached
 * through Settle.http, and uses Settle.until to wait for data that loads asynchronously. The first
 * test logs in a fixed uid, stores postal info for it, opens the list, clicks the first of two
 * prizes and builds the detail screen from the intent that the click started. It then registers a
 * fresh e-mail member, reads that member's uid from the member page, and checks that the list
 * shows its no-prize hint. The second test builds the detail screen with no intent at all.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J23: the user's prizes, then one prize's items with the user's postal info; a new member sees the no-prize hint. */
@RunWith(RobolectricTestRunner.class)
public class MyPrizeActivityTest {

	@Test
	public void prizesAndDetailPerUser() throws Exception {
		Users.login("10001", null);
		// The postal info is posted before the detail screen opens, so the name and zip code that
		// the screen shows for this uid are known values.
		Settle.http("http://cctv.ixtato.cn/api/user/postaddress",
				"uid=10001&realname=王小明&mobile=13800138000&address=北京市海淀区复兴路11号&zipcode=100038", null);
		MyPrizeActivity prizes = Robolectric.buildActivity(MyPrizeActivity.class).setup().get();
		ListView list = (ListView) prizes.findViewById(R.id.listView_11);
		// The adapter arrives after an asynchronous request, so this wait also asserts that the
		// user has exactly two prizes.
		Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Robolectric lays out no ListView rows until populateItems runs, and performItemClick
		// needs the row views to exist.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		Intent intent = shadowOf(prizes).getNextStartedActivity();
		assertEquals("春节联欢晚会摇一摇", intent.getStringExtra("TITLE"));

		PrizeDetaileActivity detail = Robolectric.buildActivity(PrizeDetaileActivity.class, intent).setup().get();
		// The zip code and the prize items are filled separately, so both are awaited before any
		// assertion.
		Settle.until(() -> text(detail, R.id.pri_code).length() > 0 && text(detail, R.id.pri_sum).length() > 0);
		// Each item is prefixed with ideographic spaces and followed by a blank line, so the
		// expected text ends in two newlines.
		assertEquals("　　MP3（4GB）\n\n　　春晚纪念台历\n\n", text(detail, R.id.pri_sum));
		assertEquals("王小明", text(detail, R.id.pri_name));
		assertEquals("100038", text(detail, R.id.pri_code));

		// a member who signed up by e-mail has no prizes yet
		String email = "prize" + System.nanoTime() + "@ixtato.cn";
		// Requests a code first so the stub's peek endpoint has one to return; Settle.cookie then
		// carries the same session into the e-mail registration.
		Settle.http("http://cctv.ixtato.cn/api/reg/verifycode", null, null);
		Settle.http("http://cctv.ixtato.cn/api/reg/email", "passWd=secret1&mailAdd=" + email + "&verificationCode="
				+ Settle.http("http://cctv.ixtato.cn/stub/peek", null, null), Settle.cookie);
		Settle.http("http://reg.ixtato.cn/login/login.action", "name=" + email + "&password=secret1", null);
		// The uid is taken from the member page's JSON by regex; if the page has no numeric uid,
		// find returns false and the assert fails.
		Matcher uid = Pattern.compile("\"uid\":\"(\\d+)\"").matcher(Settle.http("http://reg.ixtato.cn/member/info.html", null, Settle.cookie));
		assertTrue(uid.find());
		Users.login(uid.group(1), null);
		MyPrizeActivity none = Robolectric.buildActivity(MyPrizeActivity.class).setup().get();
		// A new member's list has no rows, so success is the hint view turning visible rather than
		// an adapter count.
		Settle.until(() -> none.findViewById(R.id.pri_tishi).getVisibility() == View.VISIBLE);
	}

	@Test
	public void prizeDetailWithoutAUserOpensWithoutPostalInfo() throws Exception {
		// Without an intent the screen has no prize extras; the name field must then stay empty
		// instead of showing postal info.
		PrizeDetaileActivity detail = Robolectric.buildActivity(PrizeDetaileActivity.class).setup().get();
		assertEquals("", text(detail, R.id.pri_name));
	}

	/**
	 * Casts to TextView, so the id must name a TextView or this throws.
	 */
	private static String text(PrizeDetaileActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
