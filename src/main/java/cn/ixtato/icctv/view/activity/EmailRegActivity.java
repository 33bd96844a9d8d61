/*
 * Registers an account by email address, password and a captcha image. init registers a receiver
 * that closes the screen on any "EMAIL" broadcast, starts the first captcha download and builds a
 * Handler that turns numeric codes into toasts or a new captcha image. The captcha thread stores
 * the JSESSIONID cookie from its response, and getData later sends it in a Cookie header, so the
 * typed code is submitted under the session that fetched the image. getData checks the fields in a
 * fixed order, reports the first failure to the handler, then shows a progress dialog and posts
 * the form. The success override parses the reply as RegInfo and either opens the activation
 * screen or shows the server message and loads a fresh captcha.
 */
package cn.ixtato.icctv.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.RegInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EmailRegActivity extends BaseActivity {
	private String TAG = "EmailRegActivity";
	private EditText email;
	private EditText email_password;
	private EditText again_passwd;
	private Button email_registered;
	/**
	 * Normalised address from the last getData call; the success override passes it to the
	 * activation screen, so it must still hold the submitted value when the reply arrives.
	 */
	private String mailAddress;
	private TextView xieyiView;
	/**
	 * Created anew for each valid submission and null before the first one, which is why every
	 * dismiss is guarded by a null check.
	 */
	private ProgressDialog pd;
	private EmailReceiver emailReceiver;
	/**
	 * Written by the captcha thread and read by getData; until a captcha response carrying that
	 * cookie arrives it is null, and the concatenated header then reads JSESSIONID=null.
	 */
	private String JSESSIONID;
	private ImageView yanzhengImage;
	private EditText verifyanzheng;
	private CheckBox checkBox;
	/**
	 * Built on the main thread in init, so handleMessage runs there; the captcha thread reaches
	 * the views only through it.
	 */
	private Handler mHandler;

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("邮箱注册");
		findbyid();
		emailReceiver = new EmailReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("EMAIL");// 只有持有相同的action的接受者才能接收此广播
		// Registered here and unregistered in onDestroy.
		this.registerReceiver(emailReceiver, filter);
		getyanzheng();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes 2–5, 9, 10 and 11 come from getData's checks, 6 from its catch block, and
				// 8 from the captcha thread; 1 and 7 also dismiss the progress dialog.
				switch (msg.what) {
				case 1:
					Toast.makeText(EmailRegActivity.this, "注册成功,请前往邮箱激活", Toast.LENGTH_LONG).show();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					break;
				case 2:
					Toast.makeText(EmailRegActivity.this, "请输入有效的邮箱", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(EmailRegActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(EmailRegActivity.this, "请再输入一次密码", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(EmailRegActivity.this, "两次密码不一致，请重新输入", Toast.LENGTH_LONG).show();
					break;
				case 6:

					Toast.makeText(EmailRegActivity.this, "其他原因导致未成功", Toast.LENGTH_LONG).show();
					break;
				case 7:
					Toast.makeText(EmailRegActivity.this, "邮箱已注册", Toast.LENGTH_LONG).show();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					break;
				case 8:
					// decodeByteArray returns null for bytes that are not a decodable image, and
					// in that case the previous captcha stays on screen.
					byte[] bt = (byte[]) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);
					if (bitmap != null) {
						yanzhengImage.setImageBitmap(bitmap);
					}
					break;
				case 9:
					Toast.makeText(EmailRegActivity.this, "请输入验证码", Toast.LENGTH_LONG).show();
					break;
				case 10:
					Toast.makeText(EmailRegActivity.this, "请勾选央视网络服务使用协议", Toast.LENGTH_LONG).show();
					break;
				case 11:
					Toast.makeText(EmailRegActivity.this, "密码最少为6位，请重新输入", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_email_reg;
	}

	private void findbyid() {
		xieyiView = (TextView) findViewById(R.id.xieyi_text);
		xieyiView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		xieyiView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent xieyiIntent = new Intent(EmailRegActivity.this, ArticleActivity.class);
				// ArticleActivity gets the agreement address under ARTICLE and the screen title
				// under ARTNAME.
				xieyiIntent.putExtra("ARTICLE", Uris.URIS_URL_VERIFY);
				xieyiIntent.putExtra("ARTNAME", "服务协议");
				startActivity(xieyiIntent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		checkBox = (CheckBox) findViewById(R.id.xieyi_check);
		email = (EditText) findViewById(R.id.email);
		yanzhengImage = (ImageView) findViewById(R.id.yanzheng);
		// Tapping the image downloads a new captcha, which also replaces the stored JSESSIONID.
		yanzhengImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getyanzheng();
			}
		});
		verifyanzheng = (EditText) findViewById(R.id.verifyanzheng);
		email_password = (EditText) findViewById(R.id.email_password);
		again_passwd = (EditText) findViewById(R.id.verifypasswd);
		email_registered = (Button) findViewById(R.id.email_registered);
		email_registered.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is attached only to the register button, so the first branch is the
				// one that runs.
				switch (v.getId()) {
				case R.id.email_registered:
					// 隐藏键盘
					InputMethodManager imm = (InputMethodManager) EmailRegActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(EmailRegActivity.this.getWindow().getDecorView().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					getData();
					break;

				default:
					break;
				}
			}
		});
	}

	public boolean isEmail(String email) {
		String emailRegex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(emailRegex);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	protected void getData() {
		try {
			mailAddress = email.getText().toString().trim();
			// Passwords are not trimmed, so leading and trailing spaces count toward the length
			// and the match check.
			String one_password = email_password.getText().toString();
			String sec_passwd = again_passwd.getText().toString();
			String yanzhengma = verifyanzheng.getText().toString().trim();
			// 验证email
			mailAddress = mailAddress.replaceAll(" ", "");
			// Only the first failing check is reported. For example, a five-character password
			// typed the same way twice passes codes 3–5 and stops at 11, even when the captcha
			// field is empty.
			if (mailAddress.equals("") || !isEmail(mailAddress)) {
				Message m2 = new Message();
				m2.what = 2;
				mHandler.sendMessage(m2);
			} else if (one_password.equals("")) {
				Message m3 = new Message();
				m3.what = 3;
				mHandler.sendMessage(m3);
			} else if (sec_passwd.equals("")) {
				Message m4 = new Message();
				m4.what = 4;
				mHandler.sendMessage(m4);
			} else if (!sec_passwd.equals(one_password)) {
				Message m5 = new Message();
				m5.what = 5;
				mHandler.sendMessage(m5);
			} else if (one_password.length() < 6) {// 密码最少六位
				Message m11 = new Message();
				m11.what = 11;
				mHandler.sendMessage(m11);
			} else if (yanzhengma.equals("")) {
				Message m9 = new Message();
				m9.what = 9;
				mHandler.sendMessage(m9);
			} else if (!checkBox.isChecked()) {
				Message m10 = new Message();
				m10.what = 10;
				mHandler.sendMessage(m10);
			} else if (!mailAddress.equals("") && !one_password.equals("") && !sec_passwd.equals("")
					&& checkBox.isChecked()) {

				// setCancelable(false) means the back key does not close the dialog; only its
				// cancel button or a later dismiss does.
				pd = new ProgressDialog(this);
				pd.setCancelable(false);
				pd.setTitle("提示");
				pd.setMessage("提交中");
				pd.setButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd.dismiss();
					}
				});
				pd.show();
				String url = Uris.URIS_ADD_REGISTER;
				// Headers are set on finalHttp before the post; the Cookie header carries the
				// session id captured with the current captcha.
				finalHttp.addHeader("Referer", Uris.URIS_URL_MARK);
				finalHttp.addHeader("User-Agent", "CNTV_APP_CLIENT-" + Uris.URIS_UC_CLIENT);
				finalHttp.addHeader("Cookie", "JSESSIONID=" + JSESSIONID);
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("mailAdd", mailAddress);
				ajaxParams.put("passWd", one_password);
				ajaxParams.put("verificationCode", yanzhengma);
				ajaxParams.put("addons", Uris.URIS_URL_MARK);
				Log.d(TAG, mailAddress);
				initPostData(url, ajaxParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m6 = new Message();
			m6.what = 6;
			mHandler.sendMessage(m6);
		}
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {

		Log.d(TAG, result);
		// An empty reply is ignored entirely, and the progress dialog is not dismissed.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				RegInfo regInfo = ParseUtil.parseDataToEntity(jsonObject, RegInfo.class);
				// An errtype of "0" tracks the event and opens the activation screen with the
				// address under EMAIL. Any other value shows the server's msg, downloads a new
				// captcha and clears the typed code.
				if (regInfo.getErrtype().equals("0")) {
					MobileAppTracker.trackEvent("邮箱注册", "", "用户注册", 0, this);
					Intent activateIntent = new Intent(this, ActivateEmailActivity.class);
					activateIntent.putExtra("EMAIL", mailAddress);
					startActivity(activateIntent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				} else {
					Toast.makeText(this, regInfo.getMsg(), Toast.LENGTH_LONG).show();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					getyanzheng();
					verifyanzheng.setText("");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void initDataOnFailure() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Toast.makeText(this, "请检查网络是否连接！", Toast.LENGTH_LONG).show();
	}

	/**
	 * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
	 * address whose text form is IPv4. It returns null when there is none or when
	 * getNetworkInterfaces throws SocketException.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface nif = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = nif.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress mInetAddress = enumIpAddr.nextElement();
					if (!mInetAddress.isLoopbackAddress()) {
						// 如果为IPV4直接返回
						if (InetAddressUtils.isIPv4Address(mInetAddress.getHostAddress())) {
							System.out.println("-----------------" + mInetAddress.getHostAddress().toString());
							return mInetAddress.getHostAddress().toString();
						}

					}
				}
			}
		} catch (SocketException e) {
			System.out.println("获取本地IP地址失败");
		}
		return null;
	}

	private void getyanzheng() {

		// Each call starts its own thread with a new DefaultHttpClient, so the cookie store holds
		// only the cookies from this one response.
		new Thread(new Runnable() {
			String url = Uris.URIS_VERIFY_CODE;

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet get = new HttpGet(url);
					HttpResponse response = httpClient.execute(get);
					// On any status other than 200 nothing is posted, so the old image and
					// JSESSIONID stay; I/O errors are only printed.
					if (response.getStatusLine().getStatusCode() == 200) {
						// 获取 Cookie 内容

						CookieStore mCookie = ((AbstractHttpClient) httpClient).getCookieStore();
						List<Cookie> cookies = mCookie.getCookies();
						for (Cookie cookie : cookies) {
							if (cookie.getName().equals("JSESSIONID")) {
								// If the store holds more than one JSESSIONID cookie, the last one
								// in the list wins.
								JSESSIONID = cookie.getValue();
							}
							Log.d(TAG, cookie.getName());
						}
						// The body is sent as raw bytes in message 8 and decoded on the main
						// thread.
						byte[] bp = EntityUtils.toByteArray(response.getEntity());
						Message message = Message.obtain();
						message.obj = bp;
						message.what = 8;
						mHandler.sendMessage(message);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so the call is wrapped.
		try {
			unregisterReceiver(emailReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finishes the enclosing activity on every broadcast it receives; the intent's contents are
	 * not read.
	 */
	public class EmailReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				EmailRegActivity.this.finish();
				Log.d(TAG, "邮箱已经关闭了");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
