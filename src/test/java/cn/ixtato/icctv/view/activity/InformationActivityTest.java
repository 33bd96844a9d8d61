/*
 * Covers the news screen end to end. It waits for the first 20 rows and a three-point carousel,
 * then checks that the carousel advances after three seconds. It checks that both carousel and
 * list taps start article pages. It then hands the list's scroll listener an end position to load
 * a second page and confirms that a further end scroll loads nothing. Finally it calls the
 * fragment's refresh to get back to one page.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.listview.HorViewPager;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.view.PointerIndex;
import cn.ixtato.icctv.view.fragment.InfoFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** J11 news: carousel and list from zxlist_url, next page by listUrl, pull-to-refresh, article pages. */
@RunWith(RobolectricTestRunner.class)
public class InformationActivityTest {

	@Test
	public void newsShowsTheCarouselPagesTheListToItsEndAndOpensArticles() throws Exception {
		Settle.config();
		InformationActivity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
		MyListView list = (MyListView) screen.findViewById(R.id.listview);
		TextView footer = (TextView) screen.findViewById(R.id.load_more);
		// Besides the 20 rows, the list must have laid out more than two child views, since
		// getChildAt reads rows from the list below.
		Settle.until(() -> Settle.rows(list) == 20 && list.getChildCount() > 2);
		HorViewPager carousel = (HorViewPager) screen.findViewById(R.id.window);
		assertEquals(3, ((PointerIndex) screen.findViewById(R.id.pointers)).getSum());
		int shown = carousel.getCurrentItem();
		// Three seconds of looper time must move the carousel exactly one page on.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(shown + 1, carousel.getCurrentItem());
		carousel.getChildAt(0).performClick();
		Intent article = shadowOf(screen).getNextStartedActivity();
		assertEquals(31, article.getIntExtra("data_type", 0));
		// Carousel pages open as data_type 31 at the news page, with an item id in the url.
		assertTrue(article.getStringExtra("url").startsWith("http://cctv.ixtato.cn/html/news.html?id="));
		TextView title = (TextView) list.getChildAt(2).findViewById(R.id.title);
		list.getChildAt(2).performClick();
		article = shadowOf(screen).getNextStartedActivity();
		// A list row passes its own title, with a fixed news prefix, as hd_type, so the title is
		// read before the click.
		assertEquals("资讯_" + title.getText(), article.getStringExtra("hd_type"));
		// Row 3 is expected to have no images, so its img_area is GONE.
		assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.img_area).getVisibility());

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// The anonymous ListView reports the real list's last index as visible. Passing it to the
		// listener simulates reaching the bottom without scrolling the real list.
		ListView end = new ListView(screen) { // the list scrolled to its last row
			@Override
			public int getLastVisiblePosition() {
				return list.getCount() - 1;
			}
		};
		scroll.onScrollStateChanged(end, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page takes 20 rows to 25, and the footer switches to the no-more text.
		Settle.until(() -> Settle.rows(list) == 25 && "没有更多了".equals(footer.getText().toString()));
		scroll.onScrollStateChanged(end, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// A real half-second pause and an idle give any third request time to land; the rows must
		// stay at 25.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(25, Settle.rows(list));

		((InfoFragment) screen.getSupportFragmentManager().findFragmentById(R.id.container)).onlistRefresh();
		// Refresh drops back to the first 20 rows and restores the pull-up footer text.
		Settle.until(() -> Settle.rows(list) == 20 && "上拉加载更多".equals(footer.getText().toString()));
	}
}
