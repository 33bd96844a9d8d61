/*
 * Tests WChatListActivity, the comment floors of topic 9 whose host is 501. open() starts the
 * screen and waits for the first ten floors. row() scrolls a floor into view and returns its child
 * view. texts() flattens the visible text of a view tree for contains() checks. The tests cover
 * paging to the tree's total, the hosts tab, and a failed page loaded by the next scroll. They
 * also cover agreeing once, unfolding a thread and posting, with the reply checked by fetching the
 * tree through Settle.http.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.Uris;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J14 (list): comment floors with all / hosts tabs and paging, agree once, post, open a folded thread. */
@RunWith(RobolectricTestRunner.class)
public class WChatListActivityTest {

	/**
	 * The tree URL as the app configuration gives it, used both to fetch floors directly and as
	 * the text replaced to make a page fail.
	 */
	private static final String TREE = "http://cctv.ixtato.cn/api/chat/gettree";

	/**
	 * Settle.config runs first, then the intent gives topic and item 9 and one host id, 501, for
	 * the hosts tab.
	 */
	private static WChatListActivity open() throws Exception {
		Settle.config();
		Intent intent = new Intent(MyApplication.app, WChatListActivity.class).putExtra("topicId", "9")
				.putExtra("topicTitle", "边看边聊").putExtra("itemId", "9")
				.putStringArrayListExtra("hostId", new ArrayList<String>(Arrays.asList("501")));
		WChatListActivity activity = Robolectric.buildActivity(WChatListActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		Settle.until(() -> Settle.rows(list) == 10);
		return activity;
	}

	/** The row at adapter position, scrolled into view. */
	private static View row(ListView list, int position) {
		// List positions run one ahead of adapter positions. For adapter position 9 the list
		// selects 10, and if 10 is then the first visible, child index 10 − 10 = 0 is returned.
		list.setSelection(position + 1);
		// Idling lets the list lay out at the selection before its children are read.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position + 1 - list.getFirstVisiblePosition());
	}

	private static String texts(View view) {
		// Subtrees that are INVISIBLE or GONE give no text, so folded replies are absent until
		// shown.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Each TextView gives its text and a "|" separator. A visible layout holding TextViews
		// "3楼" and "1顶" yields "3楼|1顶|".
		StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	@Test
	public void pagesTheFloorsAndShowsTheHostsTab() throws Exception {
		WChatListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// Asked for one floor per page, the tree's data.total is the count of all floors.
		int total = new JSONObject(Settle.http(TREE + "?itemid=9&page=1&prepage=1", null, null))
				.getJSONObject("data").getInt("total");
		// The first row carries the highest floor number, equal to total.
		assertTrue(texts(row(list, 0)).contains(total + "楼"));

		row(list, 9);
		// Scrolled to adapter row 9, the last of the first page, idle asks for more until the list
		// holds all total floors.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Settle.until(() -> Settle.rows(list) == total);

		((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(1).performClick();
		// The hosts tab holds two floors, the first from "主持人小王".
		Settle.until(() -> Settle.rows(list) == 2);
		assertTrue(texts(row(list, 0)).contains("主持人小王"));
	}

	@Test
	public void aPageThatFailedIsLoadedByTheNextScroll() throws Exception {
		WChatListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		TextView footer = (TextView) activity.findViewById(R.id.load_more);
		// The configuration is fetched from Uris.URIS_BASE and re-applied with only the tree URL
		// changed. The original is restored in finally because Uris is static.
		String config = Settle.http(Uris.URIS_BASE, null, null);
		Uris.initUris(config.replace(TREE, "http://offline.example/api/chat/gettree")); // the next page fails
		try {
			row(list, 9);
			shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			// The footer returns to its pull-to-load text once the failed request ends.
			Settle.until(() -> "上拉加载更多".equals(footer.getText().toString()));
		} finally {
			Uris.initUris(config);
		}
		// Another idle, now with the real URL, loads the page that failed.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Settle.until(() -> Settle.rows(list) > 10);
	}

	@Test
	public void agreesOncePostsAndOpensAFoldedThread() throws Exception {
		// Uid 601 is logged in, since agreeing and posting are tried below.
		Users.login("601", "观众甲");
		WChatListActivity activity = open();
		ListView list = (ListView) activity.findViewById(R.id.listview);

		View first = row(list, 0);
		first.findViewById(R.id.img_agree).performClick();
		// The first agree raises the count to "1顶".
		Settle.until(() -> "1顶".equals(((TextView) first.findViewById(R.id.sum_up)).getText().toString()));
		first.findViewById(R.id.img_agree).performClick();
		// A second agree on the same floor is refused with a toast.
		assertEquals("您已顶过该评论！", ShadowToast.getTextOfLatestToast());

		int at = 0;
		// Scans rows from the top for the floor whose text contains "下期见".
		while (!texts(row(list, at)).contains("下期见")) {
			at++;
		}
		View folded = row(list, at);
		// Its reply "谢谢支持" is folded, so it is not yet in the visible text.
		assertFalse(texts(folded).contains("谢谢支持"));
		((View) folded.findViewWithTag("open_text").getParent()).performClick(); // the bar over the folded floors
		Settle.until(() -> texts(folded).contains("谢谢支持"));

		activity.findViewById(R.id.btn_send).performClick();
		// Sending an empty box is refused with a toast.
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.edit)).setText("主持人辛苦了");
		activity.findViewById(R.id.btn_send).performClick(); // first asks for the postal details
		activity.findViewById(R.id.btn_send).performClick();
		Settle.until(() -> "审核通过后显示您的评论。".equals(ShadowToast.getTextOfLatestToast()));
		// The reply shows up in the first page of the tree fetched directly.
		assertTrue(Settle.http(TREE + "?itemid=9&page=1&prepage=1", null, null)
				.contains("主持人辛苦了"));
	}
}
