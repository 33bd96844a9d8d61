/*
 * Checks that a shake recognises a TV channel from sound and opens that channel's page. A
 * RecognitionTest Microphone set as the ShadowAudioRecord source feeds the recording, and an
 * accelerometer registered on the shadow SensorManager carries the shake. The activity is only
 * created and started when the first shake arrives, and is resumed before the second. The intent
 * the activity starts then builds a ShakeTVResultActivity, whose header is checked.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import com.ralrebex.identify.record.RecognitionTest.Microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** J15: a shake records the TV's sound (a 300 Hz tone) and opens the page of the channel recognised. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTVActivityTest {

	@Test
	public void aShakeRecognisesTheChannelFromTheSoundAndOpensItsPage() throws Exception {
		Settle.config();
		ShadowAudioRecord.setSource(new Microphone(300));
		// The activity is left created and started but not resumed, so the first shake below
		// arrives before onResume.
		ActivityController<ShakeTVActivity> controller = Robolectric.buildActivity(ShakeTVActivity.class).create().start();
		ShakeTVActivity activity = controller.get();
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before any event so that getDefaultSensor on this
		// SensorManager can return it.
		sensors.addSensor(accelerometer);
		// The y component of 30 is about three times the 9.8 of gravity on z.
		float[] shake = {0, 30, 9.8f};
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
		controller.resume().visible();
		View listening = activity.findViewById(R.id.shake_text);
		// The shake sent before resume left the listening text invisible.
		assertEquals(View.INVISIBLE, listening.getVisibility());

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, shake).build());
		// The same shake sent after resume shows the listening text.
		assertEquals(View.VISIBLE, listening.getVisibility());
		Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The intent is peeked first, then taken with getNextStartedActivity, which removes it
		// from the shadow's queue.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://cctv.ixtato.cn/html/tvshake.html?id=ch4&channel_name=%E7%BA%AA%E5%BD%95%E9%A2%91%E9%81%93", opened.getStringExtra("url"));
		// The result page is built from the very intent the shake screen started, so it reads the
		// same "url" extra.
		ShakeTVResultActivity page = Robolectric.buildActivity(ShakeTVResultActivity.class, opened).setup().get();
		assertEquals("听音识台", ((TextView) page.findViewById(R.id.header_title)).getText().toString());
	}
}
