/*
 * Runs LoadingActivity twice. Online, it must finish loading with the header hidden and start
 * MainActivity within three seconds of looper time. It must also leave the config in the file
 * cache, named by the MD5 of its https address. The second run has no active network, and the test
 * expects it to still reach MainActivity, exactly once, once the cached file exists.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.MD5;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: the other version's splash loads configv1 over https, then opens MainActivity once; offline it starts from the cached config. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void loadsTheConfigThenOpensMainOnceAlsoFromTheCache() throws Exception {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Settle.until(() -> loading.isLoadComplete);
		assertEquals(View.GONE, loading.findViewById(R.id.activity_header_view).getVisibility());
		// Three seconds of main-looper time let the start of MainActivity posted by the splash
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());

		File cache = new File(ConstantUtil.getFileCachePath(MyApplication.app),
				MD5.md5("https://cctv.ixtato.cn/json/qita/configv1/index.json"));
		Settle.until(cache::exists);
		// Null active network info makes the second splash run offline.
		shadowOf((ConnectivityManager) MyApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LoadingActivity offline = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Settle.until(() -> offline.isLoadComplete);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(MainActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
		// A second started activity would mean MainActivity was opened twice.
		assertNull(shadowOf(offline).getNextStartedActivity());
	}
}
