/*
 * Checks the settings screen in two flows. Both toggles are written to the "userInfo" preferences
 * and read back by a second instance, and the about row starts a screen showing the version
 * string. The version row's check leads to a MyAlert dialog whose confirm button starts
 * UpdateService. Robolectric only records started services, so the test builds the service itself
 * from that intent and waits for the install intent it starts.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.UpdateService;
import cn.ixtato.icctv.view.MyAlert;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J28 settings kept in "userInfo", the about row; J5 version check, download and install. */
@RunWith(RobolectricTestRunner.class)
public class MysettingActivityTest {

	@Test
	public void togglesAreKeptAndAboutOpens() {
		MysettingActivity setting = Robolectric.buildActivity(MysettingActivity.class).setup().get();
		// Each click flips its checkbox; the asserts read with a default of true, so a key that
		// was never written also fails them.
		setting.findViewById(R.id.push_on_off).performClick();
		setting.findViewById(R.id.alert_on_off).performClick();
		SharedPreferences sp = setting.getSharedPreferences("userInfo", 0);
		assertFalse(sp.getBoolean("IS_PUSH", true));
		assertFalse(sp.getBoolean("IS_ALERT_NET", true));
		// A fresh instance must restore the checkbox from preferences, proving the value outlives
		// the first screen.
		MysettingActivity again = Robolectric.buildActivity(MysettingActivity.class).setup().get();
		assertFalse(((CheckBox) again.findViewById(R.id.push_on_off)).isChecked());

		again.findViewById(R.id.about).performClick();
		Intent intent = shadowOf(again).getNextStartedActivity();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("V2.1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
	}

	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		Settle.config();
		Application app = RuntimeEnvironment.getApplication();
		MysettingActivity setting = Robolectric.buildActivity(MysettingActivity.class).setup().get();
		setting.findViewById(R.id.version).performClick();
		// The version check answers asynchronously, so the dialog is awaited rather than read at
		// once.
		Settle.until(() -> ShadowDialog.getLatestDialog() instanceof MyAlert);
		MyAlert alert = (MyAlert) ShadowDialog.getLatestDialog();
		assertEquals("检测到最新版本2.1.1", ((TextView) alert.findViewById(R.id.alert_version)).getText().toString());
		alert.findViewById(R.id.Positive_btn).performClick();

		Intent download = shadowOf(app).getNextStartedService();
		assertEquals("http://cctv.ixtato.cn/download/ICCTV211.apk", download.getStringExtra("DOWNLOAD"));
		// The download is saved to the path in the PATH extra, so external storage is marked
		// mounted before the service runs.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Flags 0 and start id 1 match a first start by the system.
		Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
		// The install activity is started from the application context, so it is looked up on the
		// application's shadow rather than the activity's.
		Settle.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file shows the download was written to disk before the install was started.
		assertTrue(new File(download.getStringExtra("PATH")).length() > 0);
		// a sticky restart after the process died mid-download brings no intent
		Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 2);
	}
}
