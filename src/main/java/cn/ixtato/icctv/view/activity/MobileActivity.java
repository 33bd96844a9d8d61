/*
 * Phone-number registration screen. A background thread fetches an image captcha with HttpClient,
 * keeps the JSESSIONID cookie from that reply and passes the image bytes to mHandler for display.
 * When the user asks for an SMS code, the inputs are checked, a 180-second Timer countdown starts,
 * and a POST carrying that cookie and the typed captcha is sent. The server's plain-text reply
 * chooses a toast, and any error reply calls failure(), which stops the countdown and loads a
 * fresh captcha. The next button passes the phone number and SMS code to NextActivity, and a
 * "CLOSE" broadcast finishes the screen.
 */
package cn.ixtato.icctv.view.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.Uris;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MobileActivity extends BaseActivity implements View.OnClickListener {
	private TextView yanzhengma, count;
	private ImageView verify_img;
	private EditText phone_num, smscode,
			yanText;
	/**
	 * Remaining countdown seconds. The Timer thread decrements it and resets it to 180 at the end,
	 * and the handler reads it for the label.
	 */
	private int seconds = 180;
	private Button mButton;
	private Handler mHandler;
	private Timer timer;
	/**
	 * JSESSIONID comes from the latest captcha response and is sent as a Cookie header with the
	 * SMS request, so both requests share one server session.
	 */
	private String sms_code,JSESSIONID,num,code;
	private MyBroadcastReceiver myBroadcastReceiver;
	private String TAG = "MobileActivity";
	/**
	 * True while a new SMS request may be sent. A request clears it, and the end of the countdown
	 * or failure() sets it again.
	 */
	private boolean sms_flag = true;

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("手机号注册");
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE"); // 只有持有相同的action的接受者才能接收此广播
		registerReceiver(myBroadcastReceiver, intentFilter);
		// what 1 refreshes the countdown label from the seconds field rather than msg.arg1, what 2
		// carries the captcha image bytes, and what 3 restores the link colour and hides the
		// countdown when the timer has run out.
		mHandler = new Handler() {// 实例用来处理短信验证码及图形验证码布局修改的逻辑
			@SuppressLint("ResourceAsColor")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					count.setText(seconds+"秒后重新获取短信验证码");
					break;
				case 2:
					byte[] bt = (byte[]) msg.obj;
					// decodeByteArray returns null for bytes that are not an image, and in that
					// case the old captcha stays on screen.
					Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0, bt.length);//将图形验证码转换为bitmap
					if (bitmap != null) {
						verify_img.setImageBitmap(bitmap);
					}
					break;
				case 3:
					yanzhengma.setTextColor(getResources().getColor(R.color.getmsg));
					count.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
			}
		};
		findid();//寻找控件
		// Loads the first captcha at start, which also captures a JSESSIONID before any SMS
		// request is made.
		getyanzheng();
		setVisible();
	}

	private void findid() {
		count = (TextView) findViewById(R.id.count);// 获取验证码后的具体秒数
		yanzhengma = (TextView) findViewById(R.id.get_msg);// 获取短信验证码button
		yanzhengma.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		yanzhengma.setOnClickListener(this);
		verify_img = (ImageView) findViewById(R.id.verify_img);// 验证码图片
		verify_img.setOnClickListener(this);
		phone_num = (EditText) findViewById(R.id.phone_num);// 电话号码
		smscode = (EditText) findViewById(R.id.msg_num);// 短信验证码
		yanText = (EditText) findViewById(R.id.verify);// 验证码
		mButton = (Button) findViewById(R.id.next_btn);// 下一步
		mButton.setOnClickListener(this);
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_mobile;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		// The whole reply is compared after removing CRLF, so "success\r\n" matches "success". A
		// reply that matches no case shows nothing and lets the countdown keep running.
		String msg = result.replace("\r\n", "");//去除无用符号
		Log.d(TAG, msg);
		if (msg.equals("success")) {
			Toast.makeText(this, "校验码发送成功", Toast.LENGTH_LONG).show();

		} else if (msg.equals("registered") || msg.equals("binded")) {
			Toast.makeText(this, "该手机号已注册", Toast.LENGTH_LONG).show();
			failure();
		} else if (msg.equals("sendfailure")) {
			Toast.makeText(this, "获取验证码未成功，请稍后再试", Toast.LENGTH_LONG).show();
			failure();
		} else if (msg.equals("sendagain")) {
			Toast.makeText(this, "获取验证码过于频繁，请稍后再试", Toast.LENGTH_LONG).show();
			failure();
		} else if (msg.equals("ipsendagain")) {
			Toast.makeText(this, "今天获取验证码次数超过限制了", Toast.LENGTH_LONG).show();
			failure();
		} else if (msg.equals("mobileoften")) {
			Toast.makeText(this, "今天获取验证码次数超过限制了", Toast.LENGTH_LONG).show();
			failure();
		} else if (msg.equals("mobilecodeerror")) {
			Toast.makeText(this, "填写的图片验证码不正确，换一张试试", Toast.LENGTH_LONG).show();
			failure();
		}
	}

	/**
	 * Undoes the state set when sending: hides the countdown, stops the timer, allows sending
	 * again, fetches a new captcha together with a new JSESSIONID, and clears the typed captcha.
	 */
	private void failure() {
		count.setVisibility(View.INVISIBLE);
		yanzhengma.setTextColor(getResources().getColor(R.color.getmsg));
		// timer is set only in getSmsCode; failure() runs only after a reply to that request, so the timer
		// exists here.
		timer.cancel();
		seconds = 180;
		sms_flag = true;
		getyanzheng();
		yanText.setText("");
	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.verify_img:// 验证码图片
			getyanzheng();
			break;
		case R.id.get_msg:// 获取短信
			num = phone_num.getText().toString().trim();
			code = yanText.getText().toString().trim();
			if (num.equals("")) {
				Toast.makeText(MobileActivity.this, "请填写手机号", Toast.LENGTH_LONG)
						.show();
				break;
			}
			// Both the length check and isMobileNO must pass. The regex already requires 11
			// digits, so the length test only rejects earlier.
			if (num.length() != 11 || !isMobileNO(num)) {
				Toast.makeText(MobileActivity.this, "请输入有效的手机号",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (code.equals("")) {
				Toast.makeText(MobileActivity.this, "请填写验证码",
						Toast.LENGTH_LONG).show();
				break;
				
			}
			// The link turns grey and the countdown shows even when sms_flag blocks the request,
			// because a countdown is already running in that case.
			yanzhengma.setTextColor(Color.GRAY);
			count.setVisibility(View.VISIBLE);
			if (sms_flag) {
				sms_flag = false;
				getSmsCode(num,code);
			}else{
				Toast.makeText(MobileActivity.this, "请稍后再重新发送",
						Toast.LENGTH_LONG).show();
			}
			
           
			

			break;
		case R.id.next_btn:// 下一步
			num = phone_num.getText().toString().trim();
			sms_code = smscode.getText().toString().trim();
			code = yanText.getText().toString().trim();
			if (num.equals("")) {
				Toast.makeText(MobileActivity.this, "请输入手机号",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (num.length() != 11) {
				Toast.makeText(MobileActivity.this, "请输入有效的手机号",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (sms_code.equals("")) {
				Toast.makeText(MobileActivity.this, "请输入收到的短信验证码",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (code.equals("")) {
				Toast.makeText(MobileActivity.this, "请输入验证码",
						Toast.LENGTH_LONG).show();
				break;
			}
			if (!(num.equals("")) && !(sms_code.equals(""))&& !(code.equals(""))) {
				Intent nextIntent = new Intent(MobileActivity.this,
						NextActivity.class);
				// Only the phone number and SMS code are passed on; the captcha text stays on this
				// screen.
				nextIntent.putExtra("PHONE", num);
				nextIntent.putExtra("SMSCODE", sms_code);
				startActivity(nextIntent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}

	private void getyanzheng() {// 用来初始化拿取图片验证码
		
		// The network call runs off the UI thread, and its result comes back only through mHandler
		// message 2. A non-200 status or an IOException leaves the current image unchanged.
		new Thread(new Runnable() {
			String url = Uris.URIS_VERIFY_CODE;

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					HttpGet get = new HttpGet(url);
					HttpResponse response = httpClient.execute(get);
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						List<Cookie> cookieList;
						// The cast works because DefaultHttpClient extends AbstractHttpClient, and
						// it gives access to the cookie store filled by this request.
						cookieList = ((AbstractHttpClient) httpClient)
								.getCookieStore().getCookies();
						// If more than one JSESSIONID cookie is present, the last one in the list
						// is kept.
						for (Cookie cookie : cookieList) {
							if (cookie.getName().equals("JSESSIONID")) {
								JSESSIONID = cookie.getValue();
							}
						}

						byte[] bp = EntityUtils.toByteArray(response.getEntity());
						Message message = Message.obtain();
						message.obj = bp;
						message.what = 2;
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

	private void getSmsCode(String num,String code) {// 获取短信验证码
		// Each SMS request creates a new Timer, which is kept in the field so that failure() and
		// onDestroy can cancel it.
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			public void run() {
				// This runs once per second on the Timer thread; at 180 it sends 180 tick
				// messages, then clears sms_flag, resets seconds and cancels itself.
				if (seconds > 0) {
					seconds--;
					Message msg = Message.obtain();
					msg.arg1 = seconds;
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					sms_flag = true;
					mHandler.sendEmptyMessage(3);
					seconds = 180;
					timer.cancel();
				}
			}
		};
		// With a delay of 0 the first tick runs at once, so seconds goes from 180 to 179 right
		// away.
		timer.scheduleAtFixedRate(tt, 0, 1000);
	    String url = Uris.URIS_SMS_CODE;//获取短信验证码的url
		Log.d(TAG, url+" "+num+" "+code);
		finalHttp.addHeader("Cookie", "JSESSIONID="+JSESSIONID);
		AjaxParams ajaxParams = new AjaxParams();
		// Form fields of the SMS request. The server reply arrives as text in initDataOnSucess.
		ajaxParams.put("method", "getRequestVerifiCodeM");
		ajaxParams.put("mobile", num);
		ajaxParams.put("verfiCodeType", "1");
		ajaxParams.put("verificationCode", code);
		initPostData(url, ajaxParams);
	}

	/** 正则表达式：验证手机号 */
	public boolean isMobileNO(String mobiles) {
		// For example, "13812345678" matches. "15412345678" fails because 4 is excluded after 15,
		// and "17012345678" fails because only the 13, 15 and 18 prefixes are allowed.
		Pattern p = Pattern
				.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		if (timer != null)
			timer.cancel();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, and the catch keeps that from ending onDestroy.
			unregisterReceiver(myBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/*
	 * 广播接收隐藏自己
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// finish() runs on the main thread when any "CLOSE" broadcast arrives, so another
				// screen can close this one.
				finish();
				Log.d(TAG, "已经关闭了");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
