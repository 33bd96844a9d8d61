/*
 * Runs a shake-to-sign-up draw screen. On each start it fetches event info for the intent's
 * itemID, then fills in the subject and end time, and shows any sign-up number already issued. A
 * shake plays an animation on the shake image, and one second after the animation starts it
 * requests a number, unless one is already on screen. Server replies come back through
 * initDataOnStart, initDataOnSucess and failure, which branch on the URL. The isScratching flag
 * and the ShakeListener's start/stop state are shared by these callbacks. Every alert stops the
 * listener, and closing the alert starts it again.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Scratch;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.CommonUtils;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.ShakeListener;
import cn.ixtato.icctv.util.Uris;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 报名抽奖
 */
public class SignupActivity extends BaseActivity {

	private TextView endtime, subject, count, numtextview;
	private RelativeLayout rlayout;
	private Button button;
	private AlertDialog dlg;
	private Scratch scratch;
	private ImageView yaoyao, titlebackgroud, guangmang, light, signlogo1;
	private ShakeListener mShakeListener;
	/**
	 * isScratching blocks a second request while one is pending; isGet records that event info has
	 * been parsed at least once.
	 */
	private boolean isScratching, isGet;
	private String itemID, titlestr;
	private int status, mstatus;
	private String msg;
	private AjaxParams param;

	@Override
	protected void initDataOnStart(String url, String jsonString) {

		// Parses info on this path too, but unlike the success path it does not start the shake
		// listener.
		if (url.equals(Uris.URIS_SIGNUP_INFO)) {
			getScratchInfo(jsonString);
			isGet = true;
		}

	}

	/**
	 * If no info has arrived yet, the subject part is empty and the text is just "抽奖：".
	 */
	String getShareWords() {
		String shareText = "";
		if (scratch != null)
			shareText = scratch.getSubject();
		return "抽奖：" + shareText;
	}

	@Override
	String getShareLabel() {
		return "互动_抽奖";
	}

	@Override
	protected void initDataOnSucess(String url, String result) {

		if (url.equals(Uris.URIS_SIGNUP_NUM)) {
			afterScratch(result);
		} else if (url.equals(Uris.URIS_SIGNUP_INFO)) {
			getScratchInfo(result);
			startShakeListener();
			isGet = true;
		}

	}

	/**
	 * While a dialog is showing, the listener stays stopped so no shake can fire underneath it;
	 * the dialog's own OK and cancel handlers restart it.
	 */
	private void startShakeListener() {
		if (dlg != null) {
			if (!dlg.isShowing()) {
				mShakeListener.start();
			}
		} else {
			mShakeListener.start();
		}
	}

	/**
	 * Only status 0 sends the request. For any other value outside -1 and 1 nothing happens, and
	 * isScratching stays true, so shakes are ignored until an alert or a failure clears it.
	 */
	private void requestCJ() {
		// status is the intent's "status" extra read in init, not the server's mstatus.
		if (status == 0) {
			param = new AjaxParams();
			param.put("id", itemID);
			param.put("uid", userID);
			initGetData(Uris.URIS_SIGNUP_NUM, param);

		} else if (status == -1) {
			yaoyao.clearAnimation();
			awardAlert("该活动暂未开始");
		} else if (status == 1) {
			yaoyao.clearAnimation();
			awardAlert("该活动已结束");
		}
	}

	/**
	 * Stops the animation, starts shaking again and clears isScratching before parsing, so every
	 * outcome leaves the screen ready for another shake. Each alert shown below then stops the
	 * listener again until it is closed.
	 */
	private void afterScratch(String result) {
		yaoyao.clearAnimation();
		mShakeListener.start();
		isScratching = false;
		try {
			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				String num = jsonobject.getJSONObject("data").getString(
						"scratch_name");
				// An empty number is treated as a failure, and so is a reply with no data object,
				// which throws and lands in the catch.
				if (num.equals("")) {
					awardAlert("获取报名编号失败，请您重试。");
				} else {
					rlayout.setVisibility(View.VISIBLE);
					numtextview.setText(num);
					saveInteractive();
				}
			} else {
				msg = jsonobject.getString("msg");
				awardAlert(msg);
			}
		} catch (Exception e) {
			awardAlert("获取报名编号失败，请您重试。");
		}

	}

	/**
	 * Keeps the dialog in dlg so startShakeListener can check whether it is showing and onDestroy
	 * can dismiss it. If activity is null, no dialog appears and the listener stays stopped.
	 */
	private void awardAlert(String text) {

		isScratching = false;
		mShakeListener.stop();
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			final TextView tv = new TextView(SignupActivity.this);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(text);
			builder.setView(tv);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					mShakeListener.start();
					dialog.dismiss();
				}
			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					mShakeListener.start();
				}
			});

			dlg = builder.create();
			// Showing a dialog on a finishing activity can fail because its window token is gone.
			if (!isFinishing()) {
				dlg.show();
			}

		}
	}

	private void getScratchInfo(String result) {
		try {

			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				scratch = ParseUtil.parseDataToEntity(jsonobject, "data",
						Scratch.class);
				mstatus = scratch.getStatus();
				subject.setText((scratch.getSubject()));
				// The end time arrives in seconds and is scaled to milliseconds, e.g. "1500000000"
				// becomes 1500000000000. A non-numeric value throws and is caught below, so the
				// remaining setup is skipped.
				endtime.setText(formatTime(Long.valueOf(scratch.getEndtime()) * 1000) + "结束");
				// The sign-up button only works after info has been parsed; it opens the event's
				// article page.
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!CommonUtils.isFastDoubleClick()) {
							Intent intent = new Intent(SignupActivity.this,
									ArticleActivity.class);
							intent.putExtra("ARTICLE",
									scratch.getActivityPage());
							intent.putExtra("ARTNAME", scratch.getSubject());
							turntoActivity(intent);
						}
					}
				});
				// An is_scratch of 1 means a number was issued earlier. Showing it here makes
				// startAnim refuse a duplicate request.
				if (scratch.getIs_scratch() == 1) {
					rlayout.setVisibility(View.VISIBLE);
					numtextview.setText(scratch.getScratch_name());
					saveInteractive();
				}

			} else {
				// A non-zero code hides the main view and stops shaking.
				yaoyao.clearAnimation();
				msg = jsonobject.getString("msg");
				alertMsg(msg);
				mView.setVisibility(View.GONE);
				mShakeListener.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void failure(String url, Throwable error, int errorNo,
			String strMsg) {
		// If the info request fails, the content is still shown and shaking is enabled. When no
		// info was ever parsed, the intent's title stands in for the subject.
		if (url.equals(Uris.URIS_SIGNUP_INFO)) {
			setVisible();
			startShakeListener();
			if (!isGet) {
				subject.setText(titlestr);
			}

		}
		// && binds tighter than ||, so the toast appears when strMsg contains "unknowhost" or when
		// the device is offline.
		if (strMsg != null && strMsg.toLowerCase().indexOf("unknowhost") != -1
				|| !NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT)
					.show();
			// In both branches a failed number request clears the animation and isScratching and
			// re-arms shaking, or shakes would stay blocked.
			if (url.equals(Uris.URIS_SIGNUP_NUM)) {
				yaoyao.clearAnimation();
				isScratching = false;
				mShakeListener.start();

			}
		} else {
			if (url.equals(Uris.URIS_SIGNUP_NUM)) {
				yaoyao.clearAnimation();
				isScratching = false;
				mShakeListener.start();
				toast("网络异常，请先设置网络连接！");
			}

		}
		showLoadFailed();
	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText(R.string.title_activity_signup);
		yaoyao = (ImageView) findViewById(R.id.yaoyao);
		titlebackgroud = (ImageView)findViewById(R.id.titlebackgroud);
		guangmang = (ImageView)findViewById(R.id.guangmang);
		light = (ImageView)findViewById(R.id.light);
		signlogo1 = (ImageView)findViewById(R.id.singupLogo);
		ajustImage(yaoyao);
		ajustImage(titlebackgroud);
		ajustImage(guangmang);
		ajustImage(light);
		ajustImage(signlogo1);
		subject = (TextView) findViewById(R.id.content);
		endtime = (TextView) findViewById(R.id.time);
		count = (TextView) findViewById(R.id.personcount);
		rlayout = (RelativeLayout) findViewById(R.id.signupnumback);
		numtextview = (TextView) findViewById(R.id.signnum);
		button = (Button) findViewById(R.id.signbutton);
		mShakeListener = new ShakeListener(this);
		// Assumes the intent carries extras; itemID, status and title come from the caller.
		itemID = getIntent().getExtras().getString("itemID");
		status = getIntent().getExtras().getInt("status");
		titlestr = getIntent().getExtras().getString("title");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Info is requested again on every start, so returning to the screen refreshes it.
		param = new AjaxParams();
		param.put("id", itemID);
		param.put("uid", userID);
		initGetData(Uris.URIS_SIGNUP_INFO, param);
		mShakeListener.setOnShakeListener(new MyShakeListener());
	}

	@Override
	protected int getContentView() {
		return R.layout.interactivelist_signup;
	}

	/**
	 * The request is tied to the animation's start rather than its end, through a delayed task of
	 * 1000 ms.
	 */
	private void startAnim() {
		AnimationSet as = new AnimationSet(true);
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		operatingAnim.setRepeatMode(Animation.REVERSE);
		operatingAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 动画开始一秒后请求报名编号
				new Handler().postDelayed(new Runnable() {
					public void run() {

						// A visible, non-empty number means the user already has one, so the user
						// sees an alert and no request is sent.
						if (rlayout.getVisibility() == View.VISIBLE
								&& !numtextview.getText().equals("")) {
							yaoyao.clearAnimation();
							awardAlert("您已获得报名验证编号，请勿重复获取");
						} else {
							requestCJ();
						}

					}
				}, 1000);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

		});
		as.addAnimation(operatingAnim);
		if (yaoyao != null) {
			yaoyao.startAnimation(as);
		}
	}

	public void startVibrato() {

	}

	/**
	 * An empty userID gets a login prompt and nothing else. Otherwise the listener is stopped a
	 * second later, and isScratching allows only one animation and request per cycle until
	 * afterScratch, awardAlert or failure clears it.
	 */
	class MyShakeListener implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			if (userID.equals("")) {
				alert("请登录参与抽奖");
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						mShakeListener.stop();
					}
				}, 1000);
				if (!isScratching) {
					startAnim();

					isScratching = true;
				}

			}

		}

	}

	@Override
	protected void onBack() {
		// Shaking is re-armed before the base class handles back.
		mShakeListener.start();
		super.onBack();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

	/**
	 * Dismisses any open alert so it does not outlive the activity, and stops the listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dlg != null) {
			dlg.dismiss();
		}
		if (mShakeListener != null) {
			mShakeListener.stop();
		}
	}

}
