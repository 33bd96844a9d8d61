/*
 * Exercises the member centre's JavaScript bridge without running page script. The test logs in
 * over HTTP with Settle.http and fetches the member page with the kept cookie. It then pulls the
 * argument of the setUid call out of that page with BRIDGE and passes it to the bridge through
 * Settle.bridge. The login must show through BaseData and MyApplication and be returned as the
 * activity result. A later logout page's setUid call must clear both.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.BaseData;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: the member centre's bridge saves the user where every screen reads it, and logout clears it. */
@RunWith(RobolectricTestRunner.class)
public class MeActivityTest {

	/**
	 * Captures what sits inside the quotes of the client_userinfo.setUid call; the group is
	 * greedy, so it runs to the last quote before the closing parenthesis and semicolon.
	 */
	private static final Pattern BRIDGE = Pattern.compile("client_userinfo\\.setUid\\('(.*)'\\);");

	@Test
	public void loginIsSavedAndReturnedAndLogoutClearsIt() throws Exception {
		Settle.config();
		Intent intent = new Intent().putExtra(MeActivity.LOGIN_TYPE, MeActivity.LOGIN_LOGIN);
		MeActivity activity = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.me_webview);
		assertEquals("http://reg.ixtato.cn/login/login.html", shadowOf(web).getLastLoadedUrl());

		// Logging in first gives Settle.cookie the session, so the member page fetched next
		// belongs to that user.
		Settle.http("http://reg.ixtato.cn/login/login.action", "name=demo&password=demo1234", null);
		callBridge(web, Settle.http("http://reg.ixtato.cn/member/info.html", null, Settle.cookie));
		assertTrue(BaseData.isLogin(activity));
		assertEquals("电视迷", MyApplication.app.getUserInfo().getNickname());
		assertEquals("10001", BaseData.getUserInfo(activity).getUid());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("10001", shadowOf(activity).getResultIntent().getStringExtra("uid"));
		// A successful login ends the screen with RESULT_OK and the uid in the result intent.
		assertTrue(activity.isFinishing());

		// Built without extras for the logout check.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		web = (WebView) me.findViewById(R.id.me_webview);
		callBridge(web, Settle.http("http://reg.ixtato.cn/login/logout.action", null, Settle.cookie));
		assertFalse(BaseData.isLogin(me));
		assertNull(MyApplication.app.getUserInfo());
	}

	/** Hands the bridge what the page's script hands it. */
	private static void callBridge(WebView web, String page) throws Exception {
		Matcher call = BRIDGE.matcher(page);
		// The page itself is the failure message, so a missing call shows what came back.
		assertTrue(page, call.find());
		// Turns escaped quotes and backslashes from the script string back into plain characters
		// before the bridge gets the value.
		Settle.bridge(web, "client_userinfo", "setUid", call.group(1).replace("\\'", "'").replace("\\\\", "\\"));
	}
}
