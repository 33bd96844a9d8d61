/*
 * Tests VoteActivity for vote items 1 and 2 with a logged-in user. Each test waits for the vote
 * group to show, clicks options, submits, and then waits for the results view. It checks the
 * result through the ratios in the adapter, or through the vote-info service fetched with
 * Settle.http. Item 1 has two options, and a submit with nothing chosen is refused. Item 2 takes
 * at most two choices.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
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
		// itemID 1 with status 0, the values the screen reads from its extras.
		Intent intent = new Intent(MyApplication.app, VoteActivity.class).putExtra("itemID", "1").putExtra("status", 0);
		VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
		View voteView = activity.findViewById(R.id.votegroup);
		// The vote group becomes visible only once the vote's data has loaded.
		Settle.until(() -> voteView.getVisibility() == View.VISIBLE);
		ListView options = (ListView) activity.findViewById(R.id.options);
		assertEquals(2, options.getAdapter().getCount());

		activity.findViewById(R.id.vote_submit).performClick();
		assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());

		// Position 1, the second option, is the only one chosen.
		shadowOf(options).performItemClick(1);
		activity.findViewById(R.id.vote_submit).performClick();
		View results = activity.findViewById(R.id.voteresults);
		Settle.until(() -> results.getVisibility() == View.VISIBLE);
		ListView bars = (ListView) activity.findViewById(R.id.voteresultlist);
		assertEquals(0, ((VoteOption) bars.getAdapter().getItem(0)).getVote_ratio());
		// The single vote went to option 1, so the ratios are 0 and 100.
		assertEquals(100, ((VoteOption) bars.getAdapter().getItem(1)).getVote_ratio());
		// Asked with uid=voter, the service reports is_vote as "1" for this user.
		assertTrue(Settle.http(Uris.URIS_VOTE_INFO + "?id=1&uid=voter", null, null).contains("\"is_vote\":\"1\""));
	}

	@Test
	public void multipleChoiceKeepsToItsLimit() throws Exception {
		Users.login("chooser", "多选人");
		// Item 2 is opened without a status extra.
		Intent intent = new Intent(MyApplication.app, VoteActivity.class).putExtra("itemID", "2");
		VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
		View voteView = activity.findViewById(R.id.votegroup);
		Settle.until(() -> voteView.getVisibility() == View.VISIBLE);
		ListView options = (ListView) activity.findViewById(R.id.options);
		for (int position : new int[] {0, 1, 2, 0, 2}) { // the third is over the limit of two; 0 is taken back
			// The main looper is idled before each click so the rows show the previous click's
			// selection.
			shadowOf(Looper.getMainLooper()).idle();
			// Clicks 0 and 1 fill the limit, 2 is refused, 0 is taken back, and 2 then fits,
			// leaving positions 1 and 2 chosen.
			options.performItemClick(options.getChildAt(position), position, position);
		}
		shadowOf(Looper.getMainLooper()).idle();
		// Position 0 was taken back, so its image is not selected.
		assertFalse(options.getChildAt(0).findViewById(R.id.optionImageView).isSelected());
		assertTrue(options.getChildAt(2).findViewById(R.id.optionImageView).isSelected());
		activity.findViewById(R.id.vote_submit).performClick();
		View results = activity.findViewById(R.id.voteresults);
		Settle.until(() -> results.getVisibility() == View.VISIBLE);
		// The service's counts confirm the submit: options with ids 2 and 3, at positions 1 and 2,
		// have one vote each, and id 1 has none.
		String info = Settle.http(Uris.URIS_VOTE_INFO + "?id=2", null, null);
		assertTrue(info, info.contains("\"2\":{\"id\":\"2\",\"subject\":\"电影\",\"votenum\":1"));
		assertTrue(info, info.contains("\"3\":{\"id\":\"3\",\"subject\":\"体育\",\"votenum\":1"));
		assertTrue(info, info.contains("\"1\":{\"id\":\"1\",\"subject\":\"纪录片\",\"votenum\":0"));
	}
}
