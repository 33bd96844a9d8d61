/*
 * Tests topic comments across TopicActivity and TalkActivity against the topic-list service. Lists
 * fill ten rows per page. The next page is requested when the scroll listener gets
 * SCROLL_STATE_IDLE, which the tests call by hand because Robolectric does not scroll. Posted
 * comments are checked by fetching the first page of topic 147 through Settle.http. The failure
 * test points the static Uris.URIS_TOPIC_RESPONCE_LIST at an unreachable host for one scroll. It
 * restores the field in finally, because the field is static and is shared by every later test.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J40: a topic, its comments in two pages, an empty comment refused, a comment posted; all comments. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest {

	@Test
	public void pagesTheCommentsAndPostsOne() throws Exception {
		Users.login("talker", "话痨");
		// topicId 147 is the topic whose list is fetched again at the end to find the posted
		// comment.
		Intent intent = new Intent(MyApplication.app, TopicActivity.class).putExtra("topicId", "147")
				.putExtra("topicTitle", "话题");
		TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Ten rows is one full first page.
		Settle.until(() -> Settle.rows(list) == 10);
		assertTrue(((TextView) activity.findViewById(R.id.topic_time)).getText().toString().endsWith("结束"));
		assertEquals("聊聊你心中的好节目", activity.title.getText().toString());

		list.setSelection(list.getCount() - 2); // scrolled to the last comment
		// Idling lets the list lay out at the new selection before the listener is called.
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is called directly with SCROLL_STATE_IDLE, the state in which the screen
		// asks for the next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Settle.until(() -> Settle.rows(list) > 10);

		activity.findViewById(R.id.praiseLayout1).performClick();
		// Submitting with the box still empty is refused with a toast.
		activity.findViewById(R.id.submit).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// The comment input is opened again before typing.
		activity.findViewById(R.id.praiseLayout1).performClick();
		((EditText) activity.findViewById(R.id.edit_box)).setText("好节目要多播");
		activity.findViewById(R.id.submit).performClick();
		Settle.until(() -> "审核通过后显示您的评论，并可获5积分。".equals(ShadowToast.getTextOfLatestToast()));
		// The first page of topic 147, ten per page, now holds the new comment.
		assertTrue(Settle.http(Uris.URIS_TOPIC_RESPONCE_LIST, "topicid=147&pagesize=10&pagenum=1", null)
				.contains("好节目要多播"));
	}

	@Test
	public void allCommentsListsTheTopicAndTakesAReply() throws Exception {
		Users.login("replier", "回复者");
		TalkActivity activity = Robolectric.buildActivity(TalkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.talklist);
		Settle.until(() -> Settle.rows(list) == 10);
		activity.findViewById(R.id.write_talk).performClick();
		((EditText) activity.findViewById(R.id.edit_talk)).setText("全部评论里的回复");
		activity.findViewById(R.id.talk_submit).performClick();
		Settle.until(() -> "审核通过后显示您的评论，并可获5积分。".equals(ShadowToast.getTextOfLatestToast()));
		// TalkActivity, started with no extras, posts to topic 147, so the same first page is
		// searched.
		assertTrue(Settle.http(Uris.URIS_TOPIC_RESPONCE_LIST, "topicid=147&pagesize=10&pagenum=1", null)
				.contains("全部评论里的回复"));
	}

	@Test
	public void allCommentsLoadAPageThatFailedByTheNextScroll() throws Exception {
		TalkActivity activity = Robolectric.buildActivity(TalkActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.talklist);
		Settle.until(() -> Settle.rows(list) == 10);
		TextView footer = (TextView) activity.findViewById(R.id.load_more);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		String page = Uris.URIS_TOPIC_RESPONCE_LIST;
		// Points the page URL at an unreachable host so only the next request fails.
		Uris.URIS_TOPIC_RESPONCE_LIST = "http://offline.example/api/topic/list"; // the next page fails
		try {
			// First visible count−4 with 4 visible and count total means the last row, the footer,
			// is on screen.
			scroll.onScroll(list, list.getCount() - 4, 4, list.getCount()); // the footer in view
			scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The footer switches to the loading text at once, before the request ends.
			assertEquals("正在加载...", footer.getText().toString());
			// After the failure the footer goes back to its pull-to-load text, so another scroll
			// can try again.
			Settle.until(() -> "上拉加载更多".equals(footer.getText().toString()));
		} finally {
			Uris.URIS_TOPIC_RESPONCE_LIST = page;
		}
		scroll.onScroll(list, list.getCount() - 4, 4, list.getCount());
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// With the URL restored, the same scroll loads the page that failed and rows go past ten.
		Settle.until(() -> Settle.rows(list) > 10);
	}
}
