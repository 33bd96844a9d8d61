package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import cn.ixtato.icctv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J42: the article page and the simple web page. */
@RunWith(RobolectricTestRunner.class)
public class ArticleActivityTest {

	@Test
	public void simplePageLoadsItsUrlAndRefusesNone() throws Exception {
		SimpleWebViewActivity none = Robolectric.buildActivity(SimpleWebViewActivity.class,
				new Intent().putExtra("url", "")).setup().get();
		assertTrue(none.isFinishing());
		assertEquals("信息错误", ShadowToast.getTextOfLatestToast());

		String url = "http://cctv.ixtato.cn/html/agreement.html";
		SimpleWebViewActivity page = Robolectric.buildActivity(SimpleWebViewActivity.class,
				new Intent().putExtra("url", url)).setup().get();
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(page.getString(R.string.app_name), ((TextView) page.findViewById(R.id.header_title)).getText().toString());
	}
}
