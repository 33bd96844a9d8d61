/*
 * Tests BaseActivity's offline handling through ListScreen, a minimal subclass that requests one
 * fixed URL. In the first test, a cache file named by the MD5 of that URL is written into the
 * app's cache folder and the active network is removed; the cached JSON must reach initDataOnStart
 * and a network-error toast must show. In the second test there is no cache, so the fail view
 * shows, and tapping it calls init again.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.FileUtils;
import cn.ixtato.icctv.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6: a screen whose request fails shows the copy cached under its URL, or the fail image, which a tap retries; an unresolved host is a network fault. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCacheTest {

	/** A screen that asks for one URL, as the list screens do; the host does not resolve here. */
	public static class ListScreen extends BaseActivity {
		static final String URL = "http://offline.example/list.json";
		/**
		 * Holds the JSON last passed to initDataOnStart; it stays null if nothing arrives.
		 */
		String shown;
		/**
		 * Counts init calls; a retry tap must raise it from 1 to 2.
		 */
		int inits;

		@Override
		protected int getContentView() {
			return R.layout.activity_advise;
		}

		@Override
		protected void init() {
			inits++;
			// Starts the request whose answer, or cached copy, is delivered to initDataOnStart.
			initGetData(URL);
		}

		@Override
		protected void initDataOnStart(String url, String jsonString) {
			shown = jsonString;
		}
	}

	@Test
	public void offlineScreenShowsItsCachedCopy() throws Exception {
		// The file name must equal the MD5 of the URL, the key under which the cached copy is
		// looked up.
		FileUtils.WriteStringToFile("{\"data\":[1]}",
				ConstantUtil.getFileCachePath(MyApplication.app) + "/" + MD5.md5(ListScreen.URL), false);
		ConnectivityManager cm = (ConnectivityManager) MyApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen goes straight to its cached copy.
		shadowOf(cm).setActiveNetworkInfo(null);
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		// The toast marks that the load attempt has finished, so the fields can be checked.
		Settle.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("{\"data\":[1]}", screen.shown);
		assertEquals(View.VISIBLE, screen.contentView.getVisibility());
		assertEquals(screen.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedRequestShowsFailImageAndTapRetries() throws Exception {
		Settle.config();
		ListScreen screen = Robolectric.buildActivity(ListScreen.class).setup().get();
		Settle.until(() -> screen.failView.getVisibility() == View.VISIBLE);
		assertEquals(screen.getString(R.string.network_exception), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, screen.contentView.getVisibility());
		// The retry runs synchronously: init runs again and the loading layout shows before any
		// answer comes.
		screen.baseView.performClick();
		assertEquals(2, screen.inits);
		assertEquals(View.VISIBLE, screen.loadingLayout.getVisibility());
	}
}
