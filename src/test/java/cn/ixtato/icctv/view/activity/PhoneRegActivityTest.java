/*
 * Covers two sign-up paths. SMS sign-up reads the SIM through TelephonyManager: without a SIM an
 * alert shows, and with a ready SIM and a subscriber id the register button starts an SMS activity
 * with a fixed address and body. Phone sign-up goes through MobileActivity, using a captcha image,
 * a peeked captcha value and an SMS code sent to a generated number, and then through NextActivity
 * for the password. Success finishes both screens.
 */
package cn.ixtato.icctv.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ImageView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.Settle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/** J26: SMS sign-up by the SIM's operator; phone sign-up with captcha, SMS code and password. */
@RunWith(RobolectricTestRunner.class)
public class PhoneRegActivityTest {

	@Test
	public void smsGoesToTheOperatorsNumber() {
		// The shadow changes what the activity reads from the system TelephonyManager, so state
		// set here is seen on the next click.
		ShadowTelephonyManager sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
		// With no SIM there is nothing to send an SMS from, so the register button shows an alert.
		sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		PhoneRegActivity reg = Robolectric.buildActivity(PhoneRegActivity.class).setup().get();
		reg.findViewById(R.id.button_register).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		sim.setSimState(TelephonyManager.SIM_STATE_READY);
		// The subscriber id decides the operator, whose number becomes the SMS address.
		sim.setSubscriberId("460001234567890");
		reg.findViewById(R.id.button_register).performClick();
		Intent sms = shadowOf(reg).getNextStartedActivity();
		assertEquals("106575011686", sms.getStringExtra("address"));
		assertEquals("RG", sms.getStringExtra("sms_body"));
	}

	@Test
	public void mobileSignupWithCaptchaSmsCodeAndPassword() throws Exception {
		MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class).setup().get();
		// Waits for the captcha image, so the stub has a captcha to return when it is peeked.
		Settle.until(() -> ((ImageView) mobile.findViewById(R.id.verify_img)).getDrawable() != null);
		// nanoTime modulo 10^8, padded to eight digits, gives an 11-digit number after 137; for
		// example, a remainder of 12345 gives 13700012345, whose first ten digits make the invalid
		// attempt.
		String number = "137" + String.format("%08d", System.nanoTime() % 100000000);
		((EditText) mobile.findViewById(R.id.phone_num)).setText(number.substring(0, 10));
		((EditText) mobile.findViewById(R.id.verify)).setText(Settle.http("http://cctv.ixtato.cn/stub/peek", null, null));
		// A ten-digit number is refused with a toast before any request.
		mobile.findViewById(R.id.get_msg).performClick();
		assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());

		((EditText) mobile.findViewById(R.id.phone_num)).setText(number);
		mobile.findViewById(R.id.get_msg).performClick();
		Settle.until(() -> "校验码发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The stub returns the SMS code just sent to this number.
		String code = Settle.http("http://cctv.ixtato.cn/stub/peek?mobile=" + number, null, null);
		((EditText) mobile.findViewById(R.id.msg_num)).setText(code);
		mobile.findViewById(R.id.next_btn).performClick();

		Intent intent = shadowOf(mobile).getNextStartedActivity();
		NextActivity next = Robolectric.buildActivity(NextActivity.class, intent).setup().get();
		((EditText) next.findViewById(R.id.phone_mima)).setText("secret1");
		((EditText) next.findViewById(R.id.phone_again_mima)).setText("secret1");
		next.findViewById(R.id.submit_btn).performClick();
		// NextActivity finishes once the server accepts the password, and MobileActivity finishes
		// after it, so both are awaited.
		Settle.until(next::isFinishing);
		assertEquals("注册成功请登录", ShadowToast.getTextOfLatestToast());
		Settle.until(mobile::isFinishing);
	}
}
