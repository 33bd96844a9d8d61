package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.VoteOption;
import cn.ixtato.icctv.util.Uris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J35: a vote's two options, a submit with nothing chosen refused, one option voted, result bars. */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

	@Test
	public void votesForAnOptionAndShowsTheResults() throws Exception {
		Users.login("voter", "投票人");
		Intent intent = new Intent(MyApplication.app, VoteActivity.class).putExtra("itemID", "1").putExtra("status", 0);
		VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
		View voteView = activity.findViewById(R.id.votegroup);
		Settle.until(() -> voteView.getVisibility() == View.VISIBLE);
		ListView options = (ListView) activity.findViewById(R.id.options);
		assertEquals(2, options.getAdapter().getCount());

		activity.findViewById(R.id.vote_submit).performClick();
		assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());

		shadowOf(options).performItemClick(1);
		activity.findViewById(R.id.vote_submit).performClick();
		View results = activity.findViewById(R.id.voteresults);
		Settle.until(() -> results.getVisibility() == View.VISIBLE);
		ListView bars = (ListView) activity.findViewById(R.id.voteresultlist);
		assertEquals(0, ((VoteOption) bars.getAdapter().getItem(0)).getVote_ratio());
		assertEquals(100, ((VoteOption) bars.getAdapter().getItem(1)).getVote_ratio());
		assertTrue(Settle.http(Uris.URIS_VOTE_INFO + "?id=1&uid=voter", null, null).contains("\"is_vote\":\"1\""));
	}
}
