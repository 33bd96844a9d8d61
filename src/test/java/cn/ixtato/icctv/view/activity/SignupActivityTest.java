/*
 * Checks shaking for a sign-up number on SignupActivity. open() starts the screen for item 301 and
 * waits for its subject text. shake() sends a strong accelerometer event, draws the window once
 * and advances the main looper two seconds. The test shakes while logged out and expects a toast.
 * After Users.login it shakes again and expects a shown number and an Interaction row. A fresh
 * screen must then show the same number, open the sign-up page and close on back.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.Interaction;
import cn.ixtato.icctv.util.BaseData;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J39: shaking for a sign-up number needs a login; the number is shown, kept and written to the history. */
@RunWith(RobolectricTestRunner.class)
public class SignupActivityTest {
	/**
	 * One accelerometer instance, used both when registering the sensor and when building events,
	 * so the events name the registered sensor.
	 */
	private static final Sensor ACCELEROMETER = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/**
	 * Opens the screen for item 301 with status 0 and returns it only after the subject text,
	 * loaded from the service, contains "星光大道".
	 */
	private static SignupActivity open() throws Exception {
		Intent intent = new Intent(MyApplication.app, SignupActivity.class).putExtra("itemID", "301")
				.putExtra("status", 0).putExtra("title", "观众报名");
		SignupActivity activity = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
		TextView subject = (TextView) activity.findViewById(R.id.content);
		Settle.until(() -> subject.getText().toString().contains("星光大道"));
		return activity;
	}

	/**
	 * The event's x value of 25 is the shake. The decor view is then drawn once onto a 10×10
	 * bitmap, and idleFor runs main-looper tasks posted up to two seconds ahead.
	 */
	private static void shake(SignupActivity activity) throws Exception {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(ACCELEROMETER).setValues(new float[] {25, 0, 0}).build());
		activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void shakeGivesOneNumberPerUserAfterLogin() throws Exception {
		// The sensor is registered on the application's SensorManager before any SignupActivity
		// opens.
		shadowOf((SensorManager) MyApplication.app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ACCELEROMETER);
		// Stored user info is cleared so the first shake happens logged out.
		BaseData.cleanUserInfo(MyApplication.app);
		shake(open());
		assertEquals("请登录参与抽奖", ShadowToast.getTextOfLatestToast());

		Users.login("fan301", "观众");
		SignupActivity activity = open();
		shake(activity);
		TextView number = (TextView) activity.findViewById(R.id.signnum);
		Settle.until(() -> number.getText().length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.signupnumback).getVisibility());
		Interaction saved = activity.finalDb.findAll(Interaction.class).get(0);
		// The saved interaction records the activity class name as its type and 301 as the item,
		// joined here with a space into one comparable string.
		assertEquals(SignupActivity.class.getName() + " 301", saved.getType() + " " + saved.getItemID());

		SignupActivity again = open();
		// A newly opened screen shows the number kept from the earlier shake, without another
		// shake.
		assertEquals(number.getText().toString(), ((TextView) again.findViewById(R.id.signnum)).getText().toString());
		again.findViewById(R.id.signbutton).performClick();
		// The sign-up button opens the item's page as the "ARTICLE" extra, with id=301 in the
		// query.
		assertEquals("http://cctv.ixtato.cn/html/signup.html?id=301",
				shadowOf(again).getNextStartedActivity().getStringExtra("ARTICLE"));
		again.findViewById(R.id.header_back).performClick();
		assertTrue(again.isFinishing());
	}
}
