/*
 * Tests WatchChatActivity for topics 7 and 8. open() starts a topic and returns once its title
 * text matches. A running topic shows its ad and hands item, host and guest ids to
 * WChatListActivity, where posting while logged out offers a dialog whose negative button opens
 * MeActivity. An ended topic answers the chat button with a toast. Offline, with the info URL
 * unreachable and a cached copy of the info in place, the chat button starts nothing. The changed
 * URL is restored in finally.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.Uris;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J14: a running topic opens its chat with hosts and guests, where posting asks for a login; an ended one says so. */
@RunWith(RobolectricTestRunner.class)
public class WatchChatActivityTest {

	@Test
	public void aRunningTopicOpensItsChatAndAnEndedOneRefuses() throws Exception {
		Settle.config();
		WatchChatActivity topic = open("7", "晚间新闻");
		// The condition handed to Settle.until is that hosts is set, meaning the topic info has
		// arrived.
		Settle.until(() -> topic.hosts != null);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.ad).getVisibility());
		topic.findViewById(R.id.btn_chat).performClick();
		Intent chat = shadowOf(topic).getNextStartedActivity();
		assertEquals("9", chat.getStringExtra("itemId"));
		assertEquals(Arrays.asList("501"), chat.getStringArrayListExtra("hostId"));
		// The chat intent carries item 9, host 501 and guest 602.
		assertEquals(Arrays.asList("602"), chat.getStringArrayListExtra("guestId"));

		// The started intent is reused to build the chat screen.
		WChatListActivity floors = Robolectric.buildActivity(WChatListActivity.class, chat).setup().get();
		floors.findViewById(R.id.btn_send).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's negative button leads to MeActivity.
		login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Settle.until(() -> shadowOf(floors).peekNextStartedActivity() != null);
		assertEquals(MeActivity.class.getName(), shadowOf(floors).getNextStartedActivity().getComponent().getClassName());

		WatchChatActivity ended = open("8", "昨日体育");
		ended.findViewById(R.id.btn_chat).performClick();
		// Topic 8 is ended, so the chat button only shows a toast.
		assertEquals("活动已结束！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineWithoutItsInfoTheTopicOpensNoChat() throws Exception {
		String config = Settle.http(Uris.URIS_BASE, null, null);
		String info = "http://cctv.ixtato.cn/api/chat/info";
		// Only the chat-info URL is made unreachable.
		Uris.initUris(config.replace(info, "http://offline.example/api/chat/info")); // the request fails
		try {
			// Topic 7's real info is written into the file cache under the MD5 of the unreachable
			// URL, the name the request URL now has.
			FileUtils.WriteStringToFile(Settle.http(info + "?id=7", null, null), ConstantUtil.getFileCachePath(MyApplication.app)
					+ "/" + MD5.md5("http://offline.example/api/chat/info?id=7"), false);
			// With no active network the screen is offline.
			shadowOf((ConnectivityManager) MyApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			WatchChatActivity topic = Robolectric.buildActivity(WatchChatActivity.class,
					new Intent(MyApplication.app, WatchChatActivity.class).putExtra("topicId", "7")).setup().get();
			Settle.until(() -> ShadowToast.getTextOfLatestToast() != null); // the cached copy shown, the request failed
			topic.findViewById(R.id.btn_chat).performClick();
			// Without the info fetched live, the chat button starts no activity.
			assertNull(shadowOf(topic).getNextStartedActivity());
		} finally {
			// Restored so later tests see the real info URL.
			Uris.initUris(config);
		}
	}

	/**
	 * Opens a topic by id and returns once p_title equals the expected title, so callers see a
	 * loaded topic.
	 */
	private static WatchChatActivity open(String topicId, String title) throws Exception {
		Intent intent = new Intent(MyApplication.app, WatchChatActivity.class).putExtra("topicId", topicId);
		WatchChatActivity activity = Robolectric.buildActivity(WatchChatActivity.class, intent).setup().get();
		TextView shown = (TextView) activity.findViewById(R.id.p_title);
		Settle.until(() -> title.equals(shown.getText().toString()));
		return activity;
	}
}
