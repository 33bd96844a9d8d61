/*
 * Exercises the new-vote screen for three vote ids, each opened by the open helper with an
 * explicit intent and awaited until its list has rows. Rows are obtained from the adapter's
 * getView instead of the list's children, so the footer holding the draw form can be reached; fill
 * writes into that footer, and dialog reads the latest showing alert's message. Server state is
 * checked by fetching the vote info URL directly. Private fields of the activity (its handler, SN
 * and option list) are read by reflection.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.NewVoteOption;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.PlayerImage;
import cn.ixtato.icctv.view.ShareBlank;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** J36: a new vote of each type (words, players, waiting list) from its explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class NewVoteActivityTest {

	private static ListView open(String id) throws Exception {
		// The tests pass ids 11, 12 and 13 for the words, player and waiting-list votes; status is
		// always 0 here.
		Intent intent = new Intent(MyApplication.app, NewVoteActivity.class).putExtra("itemID", id).putExtra("status", 0);
		NewVoteActivity activity = Robolectric.buildActivity(NewVoteActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview);
		// More than two adapter rows means at least one option besides header and footer; more
		// than one laid-out child means clicks land on real views.
		Settle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 && list.getChildCount() > 1);
		return list;
	}

	/** The list's row (header first), bound by its adapter. */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Fills the draw form in the list's footer. */
	private static void fill(ListView list, String name, String phone) {
		// The footer is the adapter's last position; its items container holds the name field
		// first and the phone field second, both with the id nameEdit.
		ViewGroup items = (ViewGroup) row(list, list.getAdapter().getCount() - 1).findViewById(R.id.items);
		((EditText) items.getChildAt(0).findViewById(R.id.nameEdit)).setText(name);
		((EditText) items.getChildAt(1).findViewById(R.id.nameEdit)).setText(phone);
	}

	private static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string when no alert exists or the latest one was dismissed, so until
		// conditions can compare it without null checks.
		return dialog == null || !dialog.isShowing() ? "" : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void wordsVoteEntersTheDrawOnceADay() throws Exception {
		ListView list = open("11");
		// Position 0 is the header, so positions 1 and 3 pick items 0 and 2; the server counts
		// read below then show item 0 with one vote and item 1 with none.
		shadowOf(list).performItemClick(1);
		shadowOf(list).performItemClick(3);
		fill(list, "张三", "13800138000");
		row(list, list.getAdapter().getCount() - 1).findViewById(R.id.info_commit).performClick();
		Settle.until(() -> dialog().equals("感谢参与，请等待抽奖结果"));
		JSONArray items = new JSONObject(Settle.http(Uris.URIS_NEWVOTE_INFO + "?id=11", null, null))
				.getJSONObject("data").getJSONArray("items");
		assertEquals("1", items.getJSONObject(0).getString("voteNum"));
		assertEquals("0", items.getJSONObject(1).getString("voteNum"));
		assertEquals("50", items.getJSONObject(2).getString("voteRatio"));
		// Dismisses the thank-you alert so that dialog() afterwards reports only the reopened
		// screen's message.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// Reopening the same vote finds the entry already made, so an option click brings the
		// already-joined message instead of a vote.
		ListView again = open("11");
		shadowOf(again).performItemClick(2);
		assertEquals("已参与该活动", dialog());
	}

	@Test
	public void leavingAWordsVoteStopsItsCountdown() throws Exception {
		Intent intent = new Intent(MyApplication.app, NewVoteActivity.class).putExtra("itemID", "11").putExtra("status", 0);
		ActivityController<NewVoteActivity> vote = Robolectric.buildActivity(NewVoteActivity.class, intent).setup();
		// hasCallbacks matches by instance, so the handler and its runnable are read from the
		// activity itself.
		Handler handler = ReflectionHelpers.getField(vote.get(), "mHandler");
		Settle.until(() -> handler.hasCallbacks(vote.get().runnable));
		// Runs the full teardown order; after destroy the countdown runnable must no longer be
		// queued.
		vote.pause().stop().destroy();
		assertFalse(handler.hasCallbacks(vote.get().runnable));
	}

	@Test
	public void playerVoteCountsAndTheDrawRefusesAShortPhone() throws Exception {
		Users.login("fan", "歌迷");
		ListView list = open("12");
		// Row 1 is a container of player cells; its first child is the first player's cell, whose
		// vote button is player_vote.
		TextView vote = (TextView) ((ViewGroup) row(list, 1)).getChildAt(0).findViewById(R.id.player_vote);
		vote.performClick();
		// Checked without waiting, so the label must change on the click itself, before the
		// request answers.
		assertEquals("已支持", vote.getText().toString());
		// the vote's answer brings the SN for the draw
		Settle.until(() -> !"".equals(ReflectionHelpers.getField(list.getContext(), "SN")));
		// A joinNum of 1 confirms the server counted this single vote.
		assertTrue(Settle.http(Uris.URIS_NEWVOTE_INFO + "?id=12", null, null).contains("\"joinNum\":1"));

		// A seven-digit phone is refused with a toast before any request is sent.
		fill(list, "李四", "1380013");
		View commit = row(list, list.getAdapter().getCount() - 1).findViewById(R.id.info_commit);
		commit.performClick();
		assertEquals("手机号不足11位", ShadowToast.getTextOfLatestToast());
		fill(list, "李四", "13800138000");
		commit.performClick();
		Settle.until(() -> dialog().equals("感谢参与，请等待抽奖结果"));
		// A third click after success is refused with an already-submitted dialog, so one user
		// cannot enter the draw twice.
		commit.performClick();
		Settle.until(() -> dialog().equals("你已经提交过了"));
	}

	@Test
	public void aRecycledPlayerCellShowsNoStatusForAPlayerWithout() throws Exception {
		ListView list = open("12");
		// Kept so that it can be passed back as convertView, as a recycled list row would be.
		View row = row(list, 1);
		PlayerImage image = (PlayerImage) ((ViewGroup) row).getChildAt(0).findViewById(R.id.out_img);
		assertEquals("晋级", image.getState());
		List<NewVoteOption> players = ReflectionHelpers.getField(list.getContext(), "voteOptions");
		// Swapping puts a player without a status first, so rebinding the recycled row must clear
		// the state left by the earlier player.
		Collections.swap(players, 0, 1);
		list.getAdapter().getView(1, row, list);
		assertNull(image.getState());
	}

	@Test
	public void waitingListSharesAndOpensTheDetails() throws Exception {
		ListView list = open("13");
		// In the waiting list, the player_vote button shares instead of voting, opening a
		// ShareBlank popup.
		View cell = ((ViewGroup) row(list, 1)).getChildAt(0);
		cell.findViewById(R.id.player_vote).performClick();
		PopupWindow popup = shadowOf(MyApplication.app).getLatestPopupWindow();
		assertTrue(popup.isShowing() && popup.getContentView() instanceof ShareBlank);

		// The image tap starts ArticleActivity from the application context, carrying the page URL
		// and SHARE set to 1.
		cell.findViewById(R.id.out_img).performClick();
		Intent details = shadowOf(MyApplication.app).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("http://cctv.ixtato.cn/html/index.html?wait=131&isfromapp=1", details.getStringExtra("ARTICLE"));
		assertEquals(1, details.getIntExtra("SHARE", 0));
	}
}
