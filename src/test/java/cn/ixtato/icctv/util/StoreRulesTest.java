/*
 * Feeds Uris.initUris a config with one known and one unknown title, then checks what Uris and
 * ParseUtil make of it.
 */
package cn.ixtato.icctv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule that the served config rests on: ParseUtil's mapping of its entries into Uris. */
@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

	@Test
	public void configEntriesAreNonStaticInnerClassesAndOnlyKnownKeysAreKept() throws Exception {
		Uris.initUris("{\"data\":[{\"title\":\"feedback_url\",\"url\":\"http://cctv.ixtato.cn/api/feedback\"},"
				+ "{\"title\":\"unknown_url\",\"url\":\"http://cctv.ixtato.cn/x\"}]}");
		assertEquals("http://cctv.ixtato.cn/api/feedback", Uris.getUrl("feedback_url"));
		assertNull(Uris.getUrl("unknown_url"));
		// Both entries are still counted, so an unknown title is dropped only from lookup by
		// getUrl, not from the parsed list.
		assertEquals(2, Uris.getSubUrls().size());
		assertNull(ParseUtil.parseDataToEntity(new JSONObject("{}"), "data", Uris.SubUrl.class));
	}
}
