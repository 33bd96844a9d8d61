package cn.ixtato.icctv;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.ixtato.icctv.util.Uris;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/** Test helper: runs the main looper while background HTTP answers, and talks to the stub server. */
public final class Settle {

	/** The cookie the last answer set. */
	public static String cookie;

	private Settle() {
	}

	/** Idles the main looper until done holds (10 s at most). */
	public static void until(BooleanSupplier done) throws InterruptedException {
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
		if (connection.getHeaderField("Set-Cookie") != null) {
			Settle.cookie = connection.getHeaderField("Set-Cookie").split(";")[0];
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			in.transferTo(body);
		}
		return body.toString("UTF-8");
	}
}
