/*
 * Drives e-mail sign-up through Robolectric. The first test fills the form one step at a time and
 * checks each rejection by its toast. It then carries the started intent into
 * ActivateEmailActivity and confirms that screen's dialog. The second test builds the activation
 * screen with an empty address. The two screens are linked here only by the EMAIL extra, yet the
 * last assertion expects confirming on the activation screen to finish the registration screen
 * too.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J25: e-mail sign-up with the picture captcha, then the activation screen closes both. */
@RunWith(RobolectricTestRunner.class)
public class EmailRegActivityTest {

	@Test
	public void registersWithTheCaptchaAndClosesAfterActivation() throws Exception {
		EmailRegActivity reg = Robolectric.buildActivity(EmailRegActivity.class).setup().get();
		ImageView captcha = (ImageView) reg.findViewById(R.id.yanzheng);
		// The form is only exercised once the captcha image has a drawable, so clicks never race
		// the captcha load.
		Settle.until(() -> captcha.getDrawable() != null);
		reg.findViewById(R.id.email_registered).performClick();
		// Idling the main looper runs the work posted by the click, so the toast exists before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入有效的邮箱", ShadowToast.getTextOfLatestToast());
		// nanoTime gives each run an address not used before.
		String email = "fan" + System.nanoTime() + "@ixtato.cn";
		((EditText) reg.findViewById(R.id.email)).setText(email);
		((EditText) reg.findViewById(R.id.email_password)).setText("secret1");
		((EditText) reg.findViewById(R.id.verifypasswd)).setText("secret2");
		((EditText) reg.findViewById(R.id.verifyanzheng)).setText(Settle.http("http://cctv.ixtato.cn/stub/peek", null, null));
		reg.findViewById(R.id.email_registered).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The passwords secret1 and secret2 differ, which is the mismatch this toast reports.
		assertEquals("两次密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());

		((EditText) reg.findViewById(R.id.verifypasswd)).setText("secret1");
		reg.findViewById(R.id.email_registered).performClick();
		// With matching passwords, registration starts the next screen; it is peeked for first and
		// only taken on the next line.
		Settle.until(() -> shadowOf(reg).peekNextStartedActivity() != null);
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(email, next.getStringExtra("EMAIL"));

		ActivateEmailActivity activate = Robolectric.buildActivity(ActivateEmailActivity.class, next).setup().get();
		activate.findViewById(R.id.activate_email).performClick();
		// The positive button confirms the activation prompt, and the idle that follows lets the
		// finishing run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Both must be finishing: confirming on the activation screen also ends the registration
		// screen built at the start.
		assertTrue(activate.isFinishing() && reg.isFinishing());
	}

	@Test
	public void activationWithAnEmptyAddressAsksForTheMailbox() {
		// The edge case is an empty EMAIL extra; the dialog must still give the mailbox message.
		Intent intent = new Intent().putExtra("EMAIL", "");
		ActivateEmailActivity activate = Robolectric.buildActivity(ActivateEmailActivity.class, intent).setup().get();
		activate.findViewById(R.id.activate_email).performClick();
		assertEquals("请到您的邮箱激活账号，激活后才能登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
