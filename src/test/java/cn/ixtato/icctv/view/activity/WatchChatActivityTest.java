package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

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
		Settle.until(() -> topic.hosts != null);
		assertEquals(View.VISIBLE, topic.findViewById(R.id.ad).getVisibility());
		topic.findViewById(R.id.btn_chat).performClick();
		Intent chat = shadowOf(topic).getNextStartedActivity();
		assertEquals("9", chat.getStringExtra("itemId"));
		assertEquals(Arrays.asList("501"), chat.getStringArrayListExtra("hostId"));
		assertEquals(Arrays.asList("602"), chat.getStringArrayListExtra("guestId"));

		WChatListActivity floors = Robolectric.buildActivity(WChatListActivity.class, chat).setup().get();
		floors.findViewById(R.id.btn_send).performClick();
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Settle.until(() -> shadowOf(floors).peekNextStartedActivity() != null);
		assertEquals(MeActivity.class.getName(), shadowOf(floors).getNextStartedActivity().getComponent().getClassName());

		WatchChatActivity ended = open("8", "昨日体育");
		ended.findViewById(R.id.btn_chat).performClick();
		assertEquals("活动已结束！", ShadowToast.getTextOfLatestToast());
	}

	private static WatchChatActivity open(String topicId, String title) throws Exception {
		Intent intent = new Intent(MyApplication.app, WatchChatActivity.class).putExtra("topicId", topicId);
		WatchChatActivity activity = Robolectric.buildActivity(WatchChatActivity.class, intent).setup().get();
		TextView shown = (TextView) activity.findViewById(R.id.p_title);
		Settle.until(() -> title.equals(shown.getText().toString()));
		return activity;
	}
}
