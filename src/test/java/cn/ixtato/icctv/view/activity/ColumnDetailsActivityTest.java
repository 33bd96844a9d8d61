/*
 * Tests the VIDEO, INFO and HUDONG tabs of ColumnDetailsActivity. Each tab holds a list found by
 * the shared mylist id inside its own container. Paging is triggered by scrollToEnd, which calls
 * the list's scroll listener directly, and Settle.rows gives the row count the tests wait on. The
 * second test checks that a page requested just before a tab switch still lands in the video list.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.ColumnInfo;
import cn.ixtato.player.entity.VideoInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J19: a column's details; its videos paged to the end and played, its article and interaction opened. */
@RunWith(RobolectricTestRunner.class)
public class ColumnDetailsActivityTest {

	/** Scrolls the list to its last row and lets it rest, as a finger would. */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
		// Passing rows+2 as both the visible count and the total puts the last row in view; for 10
		// rows that is 12 and 12. The idle state that follows is the cue a resting finger would
		// give.
		listener.onScroll(list, 0, Settle.rows(list) + 2, Settle.rows(list) + 2);
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void detailsVideosPagedArticleAndInteraction() throws Exception {
		Intent intent = new Intent(MyApplication.app, ColumnDetailsActivity.class).putExtra("columnID", "C001")
				.putExtra("columnName", "新闻联播");
		ColumnDetailsActivity column = Robolectric.buildActivity(ColumnDetailsActivity.class, intent).setup().get();
		ListView videos = (ListView) column.findViewById(R.id.columnvideo).findViewById(R.id.mylist);
		Settle.until(() -> Settle.rows(videos) == 10);
		assertEquals("新闻联播", ((TextView) column.findViewById(R.id.header_title)).getText().toString());
		assertEquals("主持人:李明 王芳", ((TextView) column.findViewById(R.id.host)).getText().toString());

		// The first scroll to the end brings 2 more rows, 12 in all. Scrolling again adds nothing
		// and only shows the loaded-all toast.
		scrollToEnd(videos);
		Settle.until(() -> Settle.rows(videos) == 12);
		scrollToEnd(videos);
		assertEquals("加载已完成", ShadowToast.getTextOfLatestToast());
		// Row 2 plays vod0002, and the player also gets all 12 videos under videoEtys.
		shadowOf(videos).performItemClick(2);
		Intent play = shadowOf(column).getNextStartedActivity();
		assertEquals("vod0002", ((VideoInfo) play.getSerializableExtra(VideoInfo.class.getName())).getVid());
		assertEquals(12, ((ArrayList<?>) play.getSerializableExtra("videoEtys")).size());

		TabHost tabs = (TabHost) column.findViewById(R.id.hosttab1);
		tabs.setCurrentTabByTag("INFO");
		ListView articles = (ListView) column.findViewById(R.id.columnInfo).findViewById(R.id.mylist);
		Settle.until(() -> Settle.rows(articles) == 2);
		// Row 1 of the articles carries ColumnInfo A101 as ARTSOC.
		shadowOf(articles).performItemClick(1);
		Intent article = shadowOf(column).getNextStartedActivity();
		assertEquals("A101", ((ColumnInfo) article.getSerializableExtra("ARTSOC")).getArticle_id());

		tabs.setCurrentTabByTag("HUDONG");
		ListView interactions = (ListView) column.findViewById(R.id.columnhd).findViewById(R.id.mylist);
		Settle.until(() -> Settle.rows(interactions) == 4);
		// Row 1 of the interactions opens SignupActivity with item 301 and status 0.
		shadowOf(interactions).performItemClick(1);
		Intent signup = shadowOf(column).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), signup.getComponent().getClassName());
		assertTrue("301".equals(signup.getStringExtra("itemID")) && signup.getIntExtra("status", -1) == 0);
	}

	@Test
	public void aPageThatComesAfterATabSwitchIsAdded() throws Exception {
		Intent intent = new Intent(MyApplication.app, ColumnDetailsActivity.class).putExtra("columnID", "C001");
		ColumnDetailsActivity column = Robolectric.buildActivity(ColumnDetailsActivity.class, intent).setup().get();
		ListView videos = (ListView) column.findViewById(R.id.columnvideo).findViewById(R.id.mylist);
		Settle.until(() -> Settle.rows(videos) == 10);
		// The scroll starts the second page's load, and the tab is switched away and back without
		// waiting for it to arrive.
		scrollToEnd(videos);
		TabHost tabs = (TabHost) column.findViewById(R.id.hosttab1);
		tabs.setCurrentTabByTag("INFO");
		tabs.setCurrentTabByTag("VIDEO");
		// Waiting for any change from 10 and then asserting 12 shows the late page was added once,
		// neither dropped nor doubled.
		Settle.until(() -> Settle.rows(videos) != 10);
		assertEquals(12, Settle.rows(videos));
	}
}
