package cn.ixtato.icctv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.ShareBottomBlank;
import cn.ixtato.icctv.view.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Test helper: runs the main looper while background HTTP answers, and talks to the stub server. */
public final class Settle {

	/** The cookie the last answer set. */
	public static String cookie;

	private Settle() {
	}

	/** Idles the main looper until done holds (10 s at most). */
	public static void until(BooleanSupplier done) throws InterruptedException {
		// The looper is idled before the first check, so even a condition that already holds runs
		// pending work once. The sleep gives background threads time to post their answers.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Runs the main looper and its clock until the condition holds, 20 s at most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before idling. Each round moves the looper clock 10 ms, so
		// delayed posts fall due as the rounds go by.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	/** Loads the served config into Uris, as the launcher does. */
	public static void config() throws Exception {
		Uris.initUris(http(Uris.URIS_BASE, null, null));
	}

	/** The body of a GET (form == null) or a form POST; cookie is sent when given. */
	public static String http(String url, String form, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a Set-Cookie sent on a redirect answer is still read
		// here.
		connection.setInstanceFollowRedirects(false);
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		if (form != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Only the first name=value pair before ';' is kept. An answer without Set-Cookie leaves
		// the previous value in place.
		if (connection.getHeaderField("Set-Cookie") != null) {
			Settle.cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// A 4xx or 5xx answer is read from the error stream, so its body is returned instead of
		// throwing.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}

	/** Starts MainActivity (intent may be null) and takes it past the splash by its skip button. */
	public static MainActivity launch(Intent intent) throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// the splash's skip button shows once the config is in (the count-down may already be over)
		until(() -> main.findViewById(R.id.close) == null || main.findViewById(R.id.close).getVisibility() == View.VISIBLE);
		if (main.findViewById(R.id.close) != null) {
			main.findViewById(R.id.close).performClick();
		}
		// Moves the clock one second so that delayed work posted after the skip click runs.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return main;
	}

	/** The rows of a list with header or footer views, 0 before it has an adapter. */
	public static int rows(ListView list) {
		// The cast assumes the list has header or footer views. A plain adapter throws
		// ClassCastException here.
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The share bar in the screen's last window, or null. */
	public static ShareBottomBlank shareBar(Activity activity) {
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
		// The last window is the one added most recently. Only first children are followed on the
		// way down.
		View view = windows.getViews().get(windows.getViews().size() - 1);
		while (view instanceof ViewGroup && !(view instanceof ShareBottomBlank)) {
			view = ((ViewGroup) view).getChildAt(0);
		}
		return view instanceof ShareBottomBlank ? (ShareBottomBlank) view : null;
	}

	/** Calls a web view's JS bridge object as the page's script would. */
	public static void bridge(WebView view, String name, String method, Object... args) throws Exception {
		Object target = shadowOf(view).getJavascriptInterface(name);
		// Every public method with this name is invoked with the same arguments, so overloads are
		// all called.
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(method)) {
				m.setAccessible(true);
				m.invoke(target, args);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
