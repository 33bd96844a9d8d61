/*
 * Tests SoundActivity against a RecognitionTest Microphone installed as the ShadowAudioRecord
 * source. With a 1200 tone and a logged-in user, the screen names a programme, offers check-in
 * points and sets its wave view's power from the volume. It then logs a check-in success, and its
 * button opens the column's ColumnDetailsActivity. With silence the button offers a retry, a
 * failure text shows and the cancel button finishes the activity.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import com.ralrebex.identify.record.RecognitionTest.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** J41: listen to identify from the microphone, check-in coins, enter the column; silence fails. */
@RunWith(RobolectricTestRunner.class)
public class SoundActivityTest {

	@Test
	public void identifiesATonesProgrammeGivesCoinsAndOpensItsColumn() throws Exception {
		Users.login("listener", "听众");
		// The tone is set as the source before the activity is built, so the first recording reads
		// it.
		ShadowAudioRecord.setSource(new Microphone(1200));
		SoundActivity activity = Robolectric.buildActivity(SoundActivity.class).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.epgbutton);
		// The button text turns to "进入栏目" only after a programme is identified.
		Settle.until(() -> button.getText().toString().equals("进入栏目"));
		assertEquals("《晚间新闻》", ((TextView) activity.findViewById(R.id.result)).getText().toString());
		assertEquals("您将获得30个签到积分", ((TextView) activity.findViewById(R.id.tvmsg)).getText().toString());
		// the wave follows the volume: a tone of amplitude 8000 gives log10(8000² / 2 / 32768²) = -1.53, power 1 - 1.53 / 5
		assertEquals(0.695, (Double) ReflectionHelpers.getField(activity.findViewById(R.id.bolang), "power"), 0.01);
		// The check-in result is found only in the log under SoundActivity.TAG, so the test
		// searches those log lines.
		Settle.until(() -> ShadowLog.getLogsForTag(SoundActivity.TAG).stream().anyMatch(l -> l.msg.contains("签到成功")));

		button.performClick();
		Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent column = shadowOf(activity).getNextStartedActivity();
		assertEquals(ColumnDetailsActivity.class.getName(), column.getComponent().getClassName());
		// The column opened is C001, passed as the "columnID" extra.
		assertEquals("C001", column.getStringExtra("columnID"));
	}

	@Test
	public void silenceIsNotIdentifiedAndCancelCloses() throws Exception {
		// A Microphone(0) source gives silence.
		ShadowAudioRecord.setSource(new Microphone(0));
		SoundActivity activity = Robolectric.buildActivity(SoundActivity.class).setup().get();
		TextView button = (TextView) activity.findViewById(R.id.epgbutton);
		// On failure the same button reads "重新识别" instead of "进入栏目".
		Settle.until(() -> button.getText().toString().equals("重新识别"));
		assertEquals("识别失败", ((TextView) activity.findViewById(R.id.shibai)).getText().toString());
		activity.findViewById(R.id.header_cancel).performClick();
		assertTrue(activity.isFinishing());
	}
}
