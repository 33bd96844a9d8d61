/*
 * Starts registration by text message. A tap on the register button checks the SIM state. With a
 * ready SIM it picks a destination number from the carrier name reported by SIMCardInfo and opens
 * the phone's message composer with a fixed body. An absent SIM gets a dialog instead, and other
 * SIM states do nothing. Each tap also records a tracking event, and getMobileType maps a number's
 * leading digits to a short code.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.SIMCardInfo;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.Arrays;
import java.util.List;

public class PhoneRegActivity extends BaseActivity{

	private Button registerButton;
	/**
	 * Destination used when the carrier name equals the first of the three names checked in
	 * getHaoduan; liantong serves the other two.
	 */
	private String yidong = "106575011686";
	private String liantong = "10669999123";
	private TelephonyManager manager;
	private TextView msginfo;
	private TelephonyManager telephonyManager;
	private String IMSI;
	private String brief;

	@Override
	protected int getContentView() {
		return R.layout.activity_phone_reg;
	}

	@Override
	protected void init() {
		this.setType(Type.USER);
		title.setText("短信注册");
		registerButton = (Button) findViewById(R.id.button_register);
		msginfo = (TextView) findViewById(R.id.phone_duanxin_shuoming);
		
		registerButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_register:
					isCanUseSim();
					// The event is tracked after isCanUseSim returns, whatever the SIM state, so
					// taps without a usable SIM are counted too.
					MobileAppTracker.trackEvent("短信注册", "", "用户注册", 0, PhoneRegActivity.this);
					break;
				}
			}
		});
		this.setVisible();
	}

	/**
	 * Compares the carrier name against three names in order; the second and third both send to
	 * liantong, and any other name sends nothing.
	 */
	protected void getHaoduan() {
		SIMCardInfo siminfo = new SIMCardInfo(this);
		System.out.println(siminfo.getProvidersName());
		if (siminfo.getProvidersName().equals("中国移动")) {
			sendSMS(yidong);

		} else if (siminfo.getProvidersName().equals("中国联通")) {
			sendSMS(liantong);
		} else if (siminfo.getProvidersName().equals("中国电信")) {
			sendSMS(liantong);
		}
	}

	/**
	 * The recipient and the body "RG" travel as the "address" and "sms_body" extras, which the
	 * messaging app reads to prefill its composer; the intent only opens the composer and nothing
	 * is sent from this code.
	 */
	private void sendSMS(String number) {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
		sendIntent.putExtra("address", number);
		sendIntent.putExtra("sms_body", "RG");
		sendIntent.setType("vnd.android-dir/mms-sms");
		// Request code 1002 identifies this launch if a result is handled.
		startActivityForResult(sendIntent, 1002);
	}

	public void isCanUseSim() {
		manager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Only ABSENT and READY are handled; states such as PIN required, network locked or
		// unknown fall to default and the tap has no visible effect.
		switch (manager.getSimState())// 获取SIM卡状态
		{
		case TelephonyManager.SIM_STATE_ABSENT:
			// 没有SIM卡时提示用户
			{
				Dialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("请确认sim卡是否插入或者sim卡暂时不可用！")
						.setPositiveButton("确定", null).create();
				alertDialog.show();
			}
			break;
		case TelephonyManager.SIM_STATE_READY:
			getHaoduan();
			break;
		default:
			break;
		}
	}

	/**
	 * Strips a leading "0" or "+860" by cutting everything up to and including the first "0", then
	 * matches the first three digits, or four for chinaMobile2, against fixed lists. Example:
	 * "013012345678" becomes "13012345678", prefix "130" is in chinaUnicom, so the result is "1".
	 * Unicom is tested first, so "152", listed twice, gives "1". A number matching nothing returns
	 * an empty string.
	 */
	public String getMobileType(String mobile) {

		String brief = "";
		if (mobile.startsWith("0") || mobile.startsWith("+860"))
			mobile = mobile.substring(mobile.indexOf("0") + 1, mobile.length());
		List<String> chinaUnicom = Arrays.asList(new String[] { "130", "131",
				"132", "152", "156", "185", "186" });
		List<String> chinaMobile1 = Arrays.asList(new String[] { "134", "135",
				"136", "137", "138", "139", "150", "151", "152", "158", "159",
				"182", "187", "188" });
		List<String> chinaMobile2 = Arrays.asList(new String[] { "1390", "1391",
				"1380" });
		List<String> chinaTelecom = Arrays.asList(new String[] { "133", "153",
				"180", "189" });
		// The number must keep at least four characters after stripping, or substring here or on
		// the next lines throws StringIndexOutOfBoundsException.
		boolean bolChinaUnicom = chinaUnicom.contains(mobile.substring(0, 3));
		boolean bolChinaMobile1 = chinaMobile1.contains(mobile.substring(0, 3));
		boolean bolChinaMobile2 = chinaMobile2.contains(mobile.substring(0, 4));
		boolean bolChinaMobile3 = chinaMobile2.contains(mobile.substring(0, 3));

		if (bolChinaUnicom)
			brief = "1";
		else if (bolChinaMobile1 || bolChinaMobile2)
			brief = "2";
		else if (bolChinaMobile3)
			brief = "3";
		return brief;
	}

	// 获得手机中SIM电话卡的信息
	public String getProvidersName() {

		String ProvidersName = null;
		// 返回唯一的用户ID，就是这张卡的编号
		IMSI = telephonyManager.getSubscriberId();
		System.out.println(IMSI);
		if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
			ProvidersName = "中国移动";
		} else if (IMSI.startsWith("46001")) {
			ProvidersName = "中国联通";
		} else if (IMSI.startsWith("46003")) {
			ProvidersName = "中国电信";
		}
		return ProvidersName;
	}

	/**
	 * No request is started from this screen, so the network callbacks are left empty.
	 */
	@Override
	protected void initDataOnStart(String url, String jsonString) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		
	}

	@Override
	protected void initDataOnFailure() {
		
	}

}
