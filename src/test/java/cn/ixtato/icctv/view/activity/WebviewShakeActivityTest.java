/*
 * Checks that WebviewShakeActivity reacts to an accelerometer shake only once its page has
 * finished loading. The first shake comes before onPageFinished and must leave no dialog. The
 * second comes after it and must bring up a MyAlert whose positive button loads a report URL into
 * the same WebView. That report is then fetched over HTTP and must name the prize.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.view.MyAlert;

import com.handmark.pulltorefresh.library.PullToRefreshProgressWebView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** J13: a shake on a page that arms it draws the prize, whose report page opens; one before is ignored. */
@RunWith(RobolectricTestRunner.class)
public class WebviewShakeActivityTest {

	@Test
	public void aShakeOnAnArmedPageWinsThePrizeAndOpensItsReport() throws Exception {
		Settle.config();
		// Users.login runs before the screen is built, so the draw happens with that user set.
		Users.login("shaker", "摇奖人");
		// The page URL and the data_id extra both carry id 4, and the URL also carries canshack=1.
		String page = "http://cctv.ixtato.cn/html/hd.html?type=scratch&id=4&canshack=1";
		Intent intent = new Intent(MyApplication.app, WebviewShakeActivity.class).putExtra("title", "摇一摇赢帽子")
				.putExtra("url", page).putExtra("data_id", "4").putExtra("data_type", 11);
		WebviewShakeActivity activity = Robolectric.buildActivity(WebviewShakeActivity.class, intent).setup().get();
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added after setup; events are sent to the listeners already
		// registered with the shadow manager.
		sensors.addSensor(accelerometer);
		shake(sensors, accelerometer);
		// Two seconds of main-looper time let anything the event posted run before the no-dialog
		// check, so a delayed dialog cannot slip past it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowDialog.getLatestDialog());

		WebView web = ((PullToRefreshProgressWebView) activity.findViewById(R.id.webview)).getRefreshableView();
		// This calls onPageFinished on the WebViewClient the activity installed, which is what
		// arms the page here.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		shake(sensors, accelerometer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Settle.until(() -> ShadowDialog.getLatestDialog() instanceof MyAlert);
		MyAlert alert = (MyAlert) ShadowDialog.getLatestDialog();
		assertEquals("恭喜您获得了纪念帽", ((TextView) alert.findViewById(R.id.alert_content)).getText().toString());
		alert.findViewById(R.id.Positive_btn).performClick();
		// After the positive button, the last URL loaded into the same WebView is the prize
		// report.
		String report = shadowOf(web).getLastLoadedUrl();
		assertTrue(report.startsWith("http://cctv.ixtato.cn/html/hd.html?log="));
		assertTrue(Settle.http(report, null, null).contains("纪念帽"));
	}

	private static void shake(ShadowSensorManager sensors, Sensor accelerometer) {
		// Every shake sends the same reading: 25 on x, 0 on y and 9.8 on z. Because the reading is
		// identical both times, only the page's finished state separates the ignored shake from
		// the one that draws.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {25, 0, 9.8f}).build());
	}
}
