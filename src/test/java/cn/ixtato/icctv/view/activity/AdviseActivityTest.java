/*
 * Exercises AdviseActivity. An empty submit is refused at once. A filled one is posted and then
 * fetched back over HTTP. The back header closes the screen. The static phone check is also probed
 * directly.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J30: feedback is checked, then posted to cfg feedback_url, where the stub server keeps it; back leaves. */
@RunWith(RobolectricTestRunner.class)
public class AdviseActivityTest {

	@Test
	public void emptyFeedbackIsRefusedAndGoodFeedbackIsKept() throws Exception {
		// The config is loaded before the screen is built, so the feedback address is known when
		// the post is made.
		Settle.config();
		AdviseActivity activity = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		activity.findViewById(R.id.send_btn).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

		// nanoTime makes the text unique, so the later lookup can match only this run's post and
		// not one kept from an earlier run.
		String content = "节目单很好用 " + System.nanoTime();
		((EditText) activity.findViewById(R.id.et_feedback_content)).setText(content);
		((EditText) activity.findViewById(R.id.et_feedback_contact)).setText("13800138000");
		activity.findViewById(R.id.send_btn).performClick();
		Settle.until(activity::isFinishing);
		assertEquals(activity.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
		// The whole stored list is fetched and searched as text, so its order and any other
		// entries don't matter.
		assertTrue(new JSONArray(Settle.http("http://cctv.ixtato.cn/api/feedback", null, null)).toString().contains(content));

		AdviseActivity left = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		left.findViewById(R.id.header_back).performClick();
		assertTrue(left.isFinishing());
	}

	@Test
	public void telephoneNumbersAreChecked() {
		// Both an area code with a hyphen and one in brackets pass; a number too short in both
		// parts fails.
		assertTrue(AdviseActivity.isLegalTelephone("010-12345678") && AdviseActivity.isLegalTelephone("(0755)1234567"));
		assertFalse(AdviseActivity.isLegalTelephone("12-345"));
	}
}
