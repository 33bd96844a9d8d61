/*
 * Checks what the share controls hand to the share service. The service shows its content as the
 * title of an AlertDialog, which the tests read through ShadowAlertDialog. The first test sets a
 * type and a ShareInfo on an AdviseActivity, then clicks the header share button. The second, in
 * landscape, shares one video through the share bar twice, first with item 0 and then with item 2,
 * and checks that the text last handed over lacks the words appended for the weibos.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ShareUtil;
import cn.ixtato.icctv.view.ShareBottomBlank;
import cn.ixtato.icctv.view.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

/** J43: the header's share button hands the screen's ShareInfo to the share service. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void shareButtonHandsTheShareInfoToTheShareService() throws Exception {
		Settle.config();
		AdviseActivity activity = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		// The type and the share info are both set before the click, because the click handler
		// reads them.
		activity.setType(Type.SHARE);
		activity.setShareInfo(new ShareInfo(1, "节目", "节目好看 http://cctv.ixtato.cn/p/1", "", "", "分享"));
		activity.findViewById(R.id.header_share).performClick();

		ShadowAlertDialog sheet = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
		// The title is the share text, a newline, then "UMImage" followed by the ShareInfo's
		// title, so the assertion checks only that prefix.
		assertTrue(String.valueOf(sheet.getTitle()), String.valueOf(sheet.getTitle()).startsWith("节目好看 http://cctv.ixtato.cn/p/1\nUMImage 节目 "));
		// The sheet offers four share targets.
		assertEquals(4, sheet.getItems().length);
	}

	/**
	 * A video shared to WeChat drops the download-page words the app appended for the weibos, also
	 * after the same video went to a weibo first.
	 */
	@Test
	@Config(qualifiers = "land")
	public void landscapeShareBarRewritesVideoContentForWeChat() throws Exception {
		Settle.config();
		AdviseActivity activity = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		// The suffix is the resource's words plus the download URL, wrapped in "( … )", and is
		// appended to the video text below.
		String ends = "( " + activity.getString(R.string.share_words_ends) + "http://cctv.ixtato.cn/share/index.html )";
		ShareInfo video = new ShareInfo(3, "片段", "精彩片段" + ends, "", "http://cctv.ixtato.cn/v/1", "");
		for (int item : new int[] {0, 2}) { // Sina, then WeChat
			// Each pass calls startShare anew, so the bar found next is the one this call
			// produced.
			ShareUtil.startShare(activity, video, activity.findViewById(R.id.send_btn), null);
			ShareBottomBlank bar = Settle.shareBar(activity);
			((ShareItem) ((ViewGroup) bar.getChildAt(0)).getChildAt(item)).getChildAt(0).performClick();
		}
		// what the share service was handed last
		MyApplication.app.getUmSocialController().openShare(activity, false);
		ShadowAlertDialog sheet = Shadow.extract(ShadowAlertDialog.getLatestAlertDialog());
		// After WeChat the title holds "精彩片段" alone before "\nUMVideo", so the suffix built above
		// is gone even though Sina was shared first.
		assertTrue(String.valueOf(sheet.getTitle()), String.valueOf(sheet.getTitle()).startsWith("精彩片段\nUMVideo"));
	}
}
