package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Interaction;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24: the participation history, newest first; a tap reopens the interaction's own screen. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

	@Test
	public void historyReopensDeletesAndClearsAfterConfirming() throws Exception {
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		save(activity.finalDb, VoteActivity.class.getName(), "7", "投票", 1000);
		save(activity.finalDb, SignupActivity.class.getName(), "9", "报名", 2000);
		activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView1);
		shadowOf(list).populateItems();

		shadowOf(list).performItemClick(0);
		Intent reopen = shadowOf(activity).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), reopen.getComponent().getClassName());
		assertEquals("9", reopen.getStringExtra("itemID"));

		activity.edit.performClick();
		shadowOf(list).performItemClick(0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.getChildAt(0).findViewById(R.id.delete).performClick();
		assertEquals("投票", activity.finalDb.findAll(Interaction.class).get(0).getTitle());

		activity.clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(1, activity.finalDb.findAll(Interaction.class).size());
		activity.clear.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.finalDb.findAll(Interaction.class).size());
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
