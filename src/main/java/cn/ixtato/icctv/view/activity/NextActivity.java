/*
 * Final step of phone registration. The phone number and SMS code arrive in the intent, the user
 * enters a password twice, and submit posts them to the registration URL. The server's plain-text
 * reply is matched against fixed keywords to choose a toast and whether to close the screen.
 * Success also sends a CLOSE broadcast and logs an event.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.Uris;

import com.alnonia.mobiledissector.MobileAppTracker;

import net.tsz.afinal.http.AjaxParams;

public class NextActivity extends BaseActivity {
	private EditText mimaEditText1;
	private EditText mimaEditText2;
	private Button nextButton;
	private String phone;
	private String sms;
	private String TAG = "NextActivity";

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("设置密码");
		findid();
		setVisible();
		// The phone and code are kept only when non-empty; otherwise the fields stay null.
		if (!getIntent().getStringExtra("PHONE").equals("")) {
			phone = getIntent().getStringExtra("PHONE");
		}
		if (!getIntent().getStringExtra("SMSCODE").equals("")) {
			sms = getIntent().getStringExtra("SMSCODE");
		}

	}

	private void findid() {
		mimaEditText1 = (EditText) findViewById(R.id.phone_mima);
		mimaEditText2 = (EditText) findViewById(R.id.phone_again_mima);
		nextButton = (Button) findViewById(R.id.submit_btn);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_next;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		// The reply is compared after CRLF pairs are removed, so "success\r\n" matches "success".
		String msg = result.replace("\r\n", "");
		Log.d(TAG, msg);
		if (msg.equals("success")) {// 注册成功
			Toast.makeText(this, "注册成功请登录", Toast.LENGTH_LONG).show();
			finish();
			Intent intent = new Intent();
			intent.setAction("CLOSE");
			// Sent as an ordered broadcast of action CLOSE with no receiver permission, after this
			// screen has been asked to finish.
			sendOrderedBroadcast(intent, null);
			Log.d(TAG, "已经发送广播");
			MobileAppTracker.trackEvent("手机号注册", "", "用户注册", 0, this);
		} else {// 注册失败
			// "registered" and "binded" both mean the number is taken, and the screen stays open.
			// An invalid or expired code closes it, and a reply not listed here shows nothing.
			if (msg.equals("registered") || msg.equals("binded")) {
				Toast.makeText(this, "该手机号已注册", Toast.LENGTH_LONG).show();
			} else if (msg.equals("error")) {
				Toast.makeText(this, "手机验证码不正确或已失效，请重新获取并输入", Toast.LENGTH_LONG)
						.show();
				finish();
			} else if (msg.equals("mobilenull")) {
				Toast.makeText(this, "手机号为空", Toast.LENGTH_LONG).show();
			} else if (msg.equals("timeout")) {
				Toast.makeText(this, "手机验证码不正确或已失效，请重新获取并输入", Toast.LENGTH_LONG)
						.show();
				finish();
			} else if (msg.equals("passwordnull")) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void initDataOnFailure() {
	}

	/**
	 * The checks run in order and stop at the first problem: empty first entry, empty second
	 * entry, mismatch, then fewer than 6 characters. For example, "abc12" typed twice fails only
	 * the length check.
	 */
	private void submit() {
		String one = mimaEditText1.getText().toString();
		String two = mimaEditText2.getText().toString();
		if (one.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else if (two.equals("")) {
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_LONG).show();
		} else if (!two.equals(one)) {
			Toast.makeText(this, "两次密码不一致，请重新输入", Toast.LENGTH_LONG).show();
		} else if (one.length() < 6) {
			Toast.makeText(this, "密码最少为6位，请重新输入", Toast.LENGTH_LONG).show();
		} else if (!one.equals("") && !two.equals("")) {
			Log.d(TAG, String.valueOf(phone));
			String url = Uris.URIS_URL_PHONEREG;
			// Referer and User-Agent headers are added to the shared client before the post.
			finalHttp.addHeader("Referer", Uris.URIS_URL_MARK);
			finalHttp.addHeader("User-Agent", "CNTV_APP_CLIENT-"
					+ Uris.URIS_UC_CLIENT);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("method", "saveMobileRegisterM");
			ajaxParams.put("mobile", phone);
			ajaxParams.put("verfiCode", sms);
			ajaxParams.put("passWd", one);
			ajaxParams.put("verfiCodeType", "1");
			ajaxParams.put("addons", Uris.URIS_URL_MARK);
			initPostData(url, ajaxParams);
		}
	}
}
