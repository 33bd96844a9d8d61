package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.adapter.InteractivelistAdapter;
import cn.ixtato.icctv.listview.MyListView;
import cn.ixtato.icctv.util.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J12: the interactive list loads its second page at the end, and a row opens its screen by type. */
@RunWith(RobolectricTestRunner.class)
public class InteractiveActivityTest {

	@Test
	public void theListPagesAndEachTypeOpensItsScreen() throws Exception {
		Settle.config();
		InteractiveActivity activity = Robolectric.buildActivity(InteractiveActivity.class).setup().get();
		MyListView list = (MyListView) activity.findViewById(R.id.interactivelist);
		// The outer adapter also counts header and footer, so wait for more than those two.
		Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		InteractivelistAdapter rows = (InteractivelistAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(5, rows.getCount());
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// First 0 plus 7 visible reaches the total of 7: the end of the list.
		scroll.onScroll(list, 0, 7, 7);
		// the next page fails once (no network), and the end of the list asks for it again
		Uris.initUris("{\"data\":[{\"title\":\"hdlist_url\",\"url\":\"http://offline.example/hd\"}]}");
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Settle.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// Reloads the served configuration before the retry.
		Settle.config();
		// a layout pass after the failure may have reported the list's own scroll: the user is at its end again
		scroll.onScroll(list, 0, 7, 7);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The second page adds 2 rows, 5 to 7.
		Settle.until(() -> rows.getCount() == 7);

		View scratch = rows.getView(0, null, list);
		// Row 0 shows the prize marker and opens the shake screen with data ID 4.
		assertEquals(View.VISIBLE, scratch.findViewById(R.id.interactivePrize).getVisibility());
		scratch.performClick();
		Intent shake = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewShakeActivity.class.getName(), shake.getComponent().getClassName());
		assertEquals("4", shake.getStringExtra("data_id"));
		rows.getView(1, null, list).performClick();
		assertEquals("7", shadowOf(activity).getNextStartedActivity().getStringExtra("topicId"));
		rows.getView(2, null, list).performClick();
		// Row 2 opens its page at a URL built from its type and ID.
		assertEquals("http://cctv.ixtato.cn/html/hd.html?type=vote&id=1", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}
}
