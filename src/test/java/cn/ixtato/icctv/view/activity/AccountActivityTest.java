/*
 * Drives AccountActivity and ReviseInfoActivity through Robolectric, reading each step's outcome
 * from views, toasts and BaseData. The first test stores a login through BaseData before setup, so
 * the profile has a user to show. The second builds the nickname form with no stored login.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;
import cn.ixtato.icctv.entity.UserInfo_2;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ParseUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J22: the profile shows the stored login; a nickname is checked, posted and shown as pending; logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

	@Test
	public void nicknameChangeIsCheckedAndPendingThenLogout() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The user goes through ParseUtil into a UserInfo_2 and is saved before the activity is
		// built, because setup reads the stored login to fill the nickname.
		BaseData.saveUserInfo(app, ParseUtil.parseDataToEntity(
				new JSONObject("{\"uid\":\"10001\",\"usernick\":\"电视迷\",\"userface\":\"http://cctv.ixtato.cn/img/face.png\"}"),
				UserInfo_2.class));
		ActivityController<AccountActivity> controller = Robolectric.buildActivity(AccountActivity.class).setup();
		AccountActivity account = controller.get();
		assertEquals("电视迷", ((TextView) account.findViewById(R.id.nick_name)).getText().toString());
		ImageView blurred = (ImageView) account.findViewById(R.id.gaosi);
		Settle.until(() -> blurred.getDrawable() != null);

		account.findViewById(R.id.bianji).performClick();
		// The edit button only records a started intent; the test builds ReviseInfoActivity from
		// that intent itself.
		Intent intent = shadowOf(account).getNextStartedActivity();
		ReviseInfoActivity revise = Robolectric.buildActivity(ReviseInfoActivity.class, intent).setup().get();
		EditText nick = (EditText) revise.findViewById(R.id.nicknm);
		revise.findViewById(R.id.xiugai).performClick();
		assertEquals("新昵称不能为空!", ShadowToast.getTextOfLatestToast());
		// A one-character name gets past the empty check but is refused as too short, and the form
		// stays open.
		nick.setText("a");
		revise.findViewById(R.id.xiugai).performClick();
		assertEquals("新昵称有点短哦!", ShadowToast.getTextOfLatestToast());
		assertFalse(revise.isFinishing());

		nick.setText("爱看电视的小明");
		revise.findViewById(R.id.xiugai).performClick();
		// The form finishing is what signals that the posted name got an answer; the pending toast
		// is read only after that.
		Settle.until(revise::isFinishing);
		assertEquals("已提交审核,审核通过后,下次登录生效。", ShadowToast.getTextOfLatestToast());

		// A pause and resume of the profile makes it show the waiting marker and the pending name.
		controller.pause().resume();
		assertEquals(View.VISIBLE, account.findViewById(R.id.waitting).getVisibility());
		assertEquals("爱看电视的小明", ((TextView) account.findViewById(R.id.shenhe_name)).getText().toString());

		account.findViewById(R.id.logoff_btn).performClick();
		assertTrue(account.isFinishing());
		assertFalse(BaseData.isLogin(app));
	}

	@Test
	public void nicknameScreenWithoutAStoredLoginOpensAndShowsTheRefusal() throws Exception {
		// Nothing is saved first, so the post goes out without a login and the refusal comes back
		// as a toast.
		ReviseInfoActivity revise = Robolectric.buildActivity(ReviseInfoActivity.class).setup().get();
		((EditText) revise.findViewById(R.id.nicknm)).setText("爱看电视的小明");
		revise.findViewById(R.id.xiugai).performClick();
		Settle.until(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
	}
}
