package cn.ixtato.icctv.view.activity;

import android.view.View;

import cn.ixtato.icctv.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J42 (waiting list): the screen asks for the player vote list and shows itself when it is answered. */
@RunWith(RobolectricTestRunner.class)
public class WaitMeActivityTest {

	@Test
	public void showsOnceThePlayerListIsAnswered() throws Exception {
		// setup() takes the screen through create, start and resume before the wait begins.
		WaitMeActivity activity = Robolectric.buildActivity(WaitMeActivity.class).setup().get();
		// Only VISIBLE ends the wait; GONE and INVISIBLE both keep it waiting.
		Settle.until(() -> activity.contentView.getVisibility() == View.VISIBLE);
	}
}
