/*
 * Sets up screens that only show content. The forgotten-password screen must load its account URL
 * in its WebView and stay open. The news and version screens must have hidden their loading
 * layouts once set up.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import cn.ixtato.icctv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J27 the forgotten password page stays open on its page; J29 the news and version screens show. */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

	@Test
	public void forgetpassLoadsItsPage() {
		ForgetpassActivity forget = Robolectric.buildActivity(ForgetpassActivity.class).setup().get();
		// The shadow WebView reports the last URL the activity loaded into it.
		assertEquals("https://account.example/forgetpasswd/find_password.jsp",
				shadowOf((WebView) forget.findViewById(R.id.webView1)).getLastLoadedUrl());
		assertFalse(forget.isFinishing());
	}

	@Test
	public void newsAndVersionShow() {
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		// loadingLayout is GONE once the screen is set up.
		assertEquals(View.GONE, news.loadingLayout.getVisibility());
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
		assertEquals(View.GONE, version.loadingLayout.getVisibility());
	}
}
