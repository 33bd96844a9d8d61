/*
 * Follows a viewer from the hosts grid into one host's detail page and through its articles. The
 * grid must show two hosts. A tap passes the host's code as ACTOR. The detail page loads the
 * profile and a first page of 20 articles, and scrolling to the end loads the rest. A failed page
 * load is forced by pointing the articles address elsewhere in the config. After the config is
 * restored, the test checks that the next end-of-list scroll still pages on. The last row's page
 * is fetched to check its body.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.NewHost;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Hosts (J32): the grid, a host's profile and articles page by page, an article's page. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

	@Test
	public void aHostOpensWithProfileAndArticlesPagedToTheEnd() throws Exception {
		Settle.config();
		HostActivity hosts = Robolectric.buildActivity(HostActivity.class).setup().get();
		GridView grid = (GridView) hosts.findViewById(R.id.host_list);
		Settle.until(() -> grid.getAdapter() != null);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("王芳", ((NewHost) grid.getAdapter().getItem(1)).getName());
		// Position 1 is the second host, the one named in the assertion above, so the ACTOR code
		// checked next is hers.
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(hosts).getNextStartedActivity();
		assertEquals("H02", intent.getStringExtra("ACTOR"));

		HosterdetailsActivity detail = Robolectric.buildActivity(HosterdetailsActivity.class, intent).setup().get();
		MyListView list = (MyListView) detail.findViewById(R.id.list_1);
		TextView name = (TextView) detail.findViewById(R.id.summary_name);
		Settle.until(() -> list.getAdapter() != null && "王芳".equals(name.getText().toString()));
		// The list wraps its adapter in a HeaderViewListAdapter, so articles are counted on the
		// wrapped adapter, which leaves out header and footer views.
		ListAdapter articles = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(20, articles.getCount());

		// Scrolled to the footer and stopped, as a finger would leave it.
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		// First visible 2, 20 visible and 22 total give 2 + 20 = 22, so the listener sees the last
		// item on screen.
		scroll.onScroll(list, 2, 20, 22);
		// the first try fails (the article service cannot be reached), the next scroll pages on
		String config = Settle.http(Uris.URIS_BASE, null, null);
		// Only the articles address is replaced in the served config, so just the next page
		// request fails.
		Uris.initUris(config.replace("http://cctv.ixtato.cn/api/host/articles", "http://gone.example/api/host/articles"));
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Settle.until(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// The original config goes back before the second attempt, and the same onScroll and idle
		// pair is fed again so the listener re-checks the end position.
		Uris.initUris(config);
		scroll.onScroll(list, 2, 20, 22);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 25 is the first 20 plus a second page of 5, the end of this host's articles.
		Settle.until(() -> articles.getCount() == 25);
		articles.getView(24, null, list).performClick();
		Intent page = shadowOf(detail).getNextStartedActivity();
		// Article pages open with data_type 41; the title of the last row says it is the fifth
		// article of the weekly review.
		assertEquals(41, page.getIntExtra("data_type", 0));
		assertEquals("法治一周回顾（5）", page.getStringExtra("title"));
		// The regex keeps only the text between the paragraph tags of the page served at the
		// article's url.
		assertEquals("王芳：一周回顾第5篇。", Settle.http(page.getStringExtra("url"), null, null)
				.replaceAll(".*<p>(.*)</p>.*", "$1"));
	}
}
