/*
 * Runs the shake draw on ShakeActivity and NewShakeActivity. The shake helper registers a fake
 * accelerometer, opens a screen with an item id, waits for the content text, sends one strong
 * reading and waits for the result dialog. Item 1 is a hit that leads to the prize form, whose
 * submitted address is read back from the postal info URL and refilled in the next form; item 2 is
 * a miss; item 99 is unknown to the server and must leave no sensor listener. The new draw is run
 * without a login and stores its postal info under the app's uuid.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.Uris;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J38: shake -> draw decided by the server's hit rate -> prize form kept as postal info; a miss. */
@RunWith(RobolectricTestRunner.class)
public class ShakeActivityTest {

	/** Opens the draw, waits for its info, shakes the phone and waits for the result dialog. */
	static AlertDialog shake(Class<? extends Activity> screen, String item) throws Exception {
		SensorManager sensors = (SensorManager) MyApplication.app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before the screen is built so that the screen can find an
		// accelerometer when it registers its listener.
		shadowOf(sensors).addSensor(accelerometer);
		Intent intent = new Intent(MyApplication.app, screen).putExtra("itemID", item).putExtra("title", "摇一摇");
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		TextView subject = (TextView) activity.findViewById(R.id.content);
		Settle.until(() -> subject.getText().length() > 0);
		// One event with x at 25 and y and z at 0 is the whole shake.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {25, 0, 0}).build());
		// Advances the main looper's clock by two seconds so that delayed steps of the draw run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// Both checks are needed, because a dialog can exist before it is shown.
		Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aHitOpensThePrizeFormWhoseAddressIsKept() throws Exception {
		Users.login("lucky", "幸运儿");
		AlertDialog hit = shake(ShakeActivity.class, "1");
		assertEquals("纪念T恤", ((TextView) hit.findViewById(R.id.awardcontent2)).getText().toString());
		// award_get starts AwardActivity from the application context, so the intent is taken from
		// the application's shadow.
		hit.findViewById(R.id.award_get).performClick();
		Intent next = shadowOf(MyApplication.app).getNextStartedActivity();
		AwardActivity award = Robolectric.buildActivity(AwardActivity.class, next).setup().get();

		// An empty form is refused with a toast before any confirm dialog.
		award.findViewById(R.id.award_submit).performClick();
		assertEquals("请补全信息！", ShadowToast.getTextOfLatestToast());
		((EditText) award.findViewById(R.id.nameedit)).setText("张三");
		((EditText) award.findViewById(R.id.phoneedit)).setText("13800138000");
		((EditText) award.findViewById(R.id.addressedit)).setText("北京市复兴路11号");
		((EditText) award.findViewById(R.id.youbianedit)).setText("100859");
		award.findViewById(R.id.award_submit).performClick();
		// Submitting first asks for confirmation; the positive button sends the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Settle.until(award::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		// Reads the stored postal info for this uid straight from the server to confirm the
		// address was saved.
		assertTrue(Settle.http(Uris.URIS_GET_USER_POSTINFO + "?uid=lucky", null, null).contains("北京市复兴路11号"));
		// A second form built from the same intent must load the saved postal info and prefill the
		// name.
		EditText name = (EditText) Robolectric.buildActivity(AwardActivity.class, next).setup().get()
				.findViewById(R.id.nameedit);
		Settle.until(() -> "张三".equals(name.getText().toString())); // the next form is filled in
	}

	@Test
	public void aMissOffersAnotherTry() throws Exception {
		Users.login("unlucky", "没中");
		AlertDialog miss = shake(ShakeActivity.class, "2");
		// A miss is recognised by the try-again button in its dialog.
		assertNotNull(miss.findViewById(R.id.award_again));
	}

	@Test
	public void aMissAfterTheInfoFailedStillOffersAnotherTry() throws Exception {
		Users.login("unlucky", "没中");
		// URIS_CJ_INFO is a static field, so it is swapped for an unresolvable host and restored
		// in finally; without the restore, later tests would use the failing URL.
		String info = Uris.URIS_CJ_INFO;
		Uris.URIS_CJ_INFO = "http://offline.example/api/cj/info"; // the info request fails
		try {
			AlertDialog miss = shake(ShakeActivity.class, "2");
			miss.findViewById(R.id.award_again).performClick();
			// Try again must close the dialog even though the draw's info never loaded.
			assertFalse(miss.isShowing());
		} finally {
			Uris.URIS_CJ_INFO = info;
		}
	}

	@Test
	public void aDrawTheServerDoesNotKnowStopsListening() throws Exception {
		Users.login("nobody", "无名");
		SensorManager sensors = (SensorManager) MyApplication.app.getSystemService(Context.SENSOR_SERVICE);
		// One accelerometer serves both screens; after each unknown-draw alert, no listener may
		// remain on it.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		for (Class<? extends Activity> screen : Arrays.asList(ShakeActivity.class, NewShakeActivity.class)) {
			// Clears the previous screen's alert so that the wait only sees this screen's dialog.
			ShadowAlertDialog.reset();
			Robolectric.buildActivity(screen, new Intent(MyApplication.app, screen).putExtra("itemID", "99")).setup();
			Settle.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("抽奖不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertTrue(shadowOf(sensors).getListeners().isEmpty());
		}
	}

	@Test
	public void backLeavesTheDraw() throws Exception {
		Intent intent = new Intent(MyApplication.app, NewShakeActivity.class).putExtra("itemID", "2");
		Activity draw = Robolectric.buildActivity(NewShakeActivity.class, intent).setup().get();
		draw.findViewById(R.id.header_back).performClick();
		// The back button in the header must finish the screen directly, with no dialog in
		// between.
		assertTrue(draw.isFinishing());
	}

	@Test
	public void theNewDrawNeedsNoLoginAndItsPrizeFormIsChecked() throws Exception {
		AlertDialog hit = shake(NewShakeActivity.class, "1");
		hit.findViewById(R.id.award_get).performClick();
		Intent next = shadowOf(MyApplication.app).getNextStartedActivity();
		NewAwardActivity award = Robolectric.buildActivity(NewAwardActivity.class, next).setup().get();
		((EditText) award.findViewById(R.id.nameedit)).setText("李四");
		((EditText) award.findViewById(R.id.phoneedit)).setText("1390000");
		((EditText) award.findViewById(R.id.addressedit)).setText("上海市南京路1号");
		((EditText) award.findViewById(R.id.youbianedit)).setText("200000");
		// A seven-digit phone brings the same short-phone toast as the vote form.
		award.findViewById(R.id.award_submit).performClick();
		assertEquals("手机号不足11位", ShadowToast.getTextOfLatestToast());
		((EditText) award.findViewById(R.id.phoneedit)).setText("13900139000");
		award.findViewById(R.id.award_submit).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Success shows as a dialog titled with the hint title, not as the toast that
		// AwardActivity shows.
		Settle.until(() -> "提示".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("提交成功"));
		// With no logged-in uid, the postal info is looked up under the app's uuid.
		assertTrue(Settle.http(Uris.URIS_GET_USER_POSTINFO + "?uid=" + MyApplication.app.getUuid(), null, null)
				.contains("上海市南京路1号"));
	}
}
