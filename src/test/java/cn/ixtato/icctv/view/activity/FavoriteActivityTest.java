/*
 * Seeds two Interaction rows into the application's FinalDb and reaches the history screen from
 * the My tab of MainActivity. It then checks several behaviours on the list. The list is newest
 * first, and a tap reopens the stored screen with its item ID. In edit mode taps start nothing and
 * each row offers delete. Clearing waits for the dialog. The save helper stores a screen class
 * name as the row's type, and the reopened intent's component is expected to be that class.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.Interaction;
import cn.ixtato.icctv.util.AppSharedPreferences;

import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** J24: the My tab's participation history, newest first; a tap reopens the interaction's own screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	@Test
	public void historyReopensDeletesAndClearsAfterConfirming() throws Exception {
		// Saving 1 under the version key is what the guide does in MainActivityTest, so this
		// launch skips the first-run guide.
		new AppSharedPreferences(MyApplication.app).saveIntMessage("shared_pref_cntv", "2.1.0", 1);
		save(MyApplication.app.Db(), VoteActivity.class.getName(), "7", "投票", 1000);
		// Dates 1000 and 2000 make the signup row newer, so it should be row 0 of the list and the
		// vote row row 1.
		save(MyApplication.app.Db(), SignupActivity.class.getName(), "9", "报名", 2000);
		MainActivity main = Settle.launch(null);
		main.getOnTabHost().setCurrentTab(3);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		((ViewGroup) main.findViewById(R.id.user_infos)).getChildAt(1).performClick();
		// Child 1 of the user info rows opens the history; that intent is reused to build
		// FavoriteActivity.
		Intent history = shadowOf(main).getNextStartedActivity();
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, history).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		// populateItems creates the row views, so performItemClick and getChildAt below find real
		// children.
		shadowOf(list).populateItems();

		shadowOf(list).performItemClick(0);
		Intent reopen = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("9", reopen.getStringExtra("itemID"));

		activity.edit.performClick();
		// In edit mode the same tap on row 0 must start nothing, hence the null check.
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		// Deleting row 0 removes the newer signup entry, leaving the vote row as the first and
		// only stored row.
		assertEquals("投票", activity.finalDb.findAll(Interaction.class).get(0).getTitle());

		activity.clear.performClick();
		// The negative button cancels, so the count stays at 1; clearing happens only after
		// confirming.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, activity.finalDb.findAll(Interaction.class).size());
		activity.clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.finalDb.findAll(Interaction.class).size());
		// Once the list is empty, the fav_tishi hint must become visible.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fav_tishi).getVisibility());
	}

	private static void save(FinalDb db, String screen, String itemID, String title, long date) {
		Interaction interaction = new Interaction();
		interaction.setType(screen);
		interaction.setItemID(itemID);
		interaction.setTitle(title);
		interaction.setDate(date);
		db.save(interaction);
	}
}
