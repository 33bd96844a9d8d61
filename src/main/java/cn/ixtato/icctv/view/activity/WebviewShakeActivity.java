/*
 * Runs a shake-to-win draw inside a web page screen. When a finished page URL carries the shake
 * flag, the accelerometer listener starts, and a detected shake shows an overlay and animates the
 * hand icon. The animation's start launches a delayed three-step draw: step 0 fetches the activity
 * status and prize chance, step 1 rolls a local chance from the clock, and step 2 asks the server
 * for the prize. isScratching blocks new draws while one is running, isRequesting keeps the
 * animation looping until the server answers, and onShakeFinish clears both flags.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.ShakeListener;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.MyAlert;
import cn.ixtato.icctv.view.fragment.GuideFragment;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class WebviewShakeActivity extends WebviewActivity {
	/**
	 * Substring looked for in each finished page URL; when it is present, shake detection is
	 * switched on.
	 */
	private final String TAG_SHAKENABLE = "canshack=1";

	private ShakeListener sensorListener;

	private MyShakeListener mShakeListener;

	private ImageView shakeHand;

	/**
	 * Records whether sensing was active, so onResume can restart the listener after onPause
	 * stopped it.
	 */
	private boolean isSensorOn;

	/**
	 * Set once a shake starts a draw; later shakes still show the overlay but start no new
	 * animation until onShakeFinish clears it.
	 */
	private boolean isScratching; // is scratching!

	/**
	 * True from the start of the prize request until its outcome; while it is set, onAnimationEnd
	 * replays the animation instead of finishing.
	 */
	private boolean isRequesting; // is request!

	private String shakeId; // id

	private View shakeView;

	private MyAlert alert;;

	/**
	 * Prize chance in thousandths, checked against the clock roll in step 1; it is reset to 50 at
	 * the start of each draw.
	 */
	private int prizepercent = 50;

	@Override
	protected void init() {
		super.init();
		// Activity id, used in every draw request and in the public key.
		shakeId = getIntent().getStringExtra(TYPE_ID);
		shakeHand = (ImageView) findViewById(R.id.yaoyao);
		sensorListener = new ShakeListener(this);
		mShakeListener = new MyShakeListener();
		sensorListener.setOnShakeListener(mShakeListener);
		shakeView = findViewById(R.id.yao_view);
		// A 10-second timeout with no retries sends a slow or failed request to onFailure instead
		// of retrying.
		finalHttp.configTimeout(10000);
		finalHttp.configRequestExecutionRetryCount(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		initHttpSettings();
	}

	@Override
	protected void setTitleType() {
		initTitle(title, Type.SHARE);
	}

	private void onSensorReady() {
		sensorListener.start();
		isSensorOn = true;
	}

	private void onSensorPause() {
		// The stop runs 500 ms later and clears isSensorOn only then, so an onResume in that
		// window still restarts the listener.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				sensorListener.stop();
				isSensorOn = false;
			}
		}, 500);
	}

	String getShareWords() {
		return "摇一摇：" + title;
	}

	@Override
	String getShareLabel() {
		return "互动_摇一摇";
	}

	@Override
	public void setShareInfo(ShareInfo shareInfo) {
		// The incoming shareInfo is ignored; the text becomes the shake words plus the share
		// ending string and the download page URL.
		String dstr = new StringBuilder(activity.getString(R.string.share_old_ends))
		.append(Uris.getUrlNotNull(this, Uris.URIS_DOWNLOAD_PAGE)).toString();
		shareInfo = new ShareInfo(1, getShareWords(), new StringBuilder(
				getShareWords()).append(dstr).toString(),"", "",getShareLabel());
		super.setShareInfo(shareInfo);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Restarts sensing only if it was on before the pause; on a page without the flag, sensing
		// stays off.
		if (isSensorOn)
			onSensorReady();
	}

	class MyShakeListener implements ShakeListener.OnShakeListener {

		@Override
		public void onShake() {
			// Sensing is paused on each shake so one motion does not start repeated draws; the
			// dialog buttons turn it back on.
			onSensorPause();
			shakeView.setVisibility(View.VISIBLE);
			if (!isScratching) {
				startAnim();
				isScratching = true;
			}
		}
	}

	public void startVibrato() {
	}

	private void startAnim() {
		prizepercent = 50;
		Animation operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		operatingAnim.setRepeatMode(Animation.REVERSE);
		// With REVERSE and a repeat count of 2, the animation plays forward, back and forward
		// again before onAnimationEnd.
		operatingAnim.setRepeatCount(2);
		operatingAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// onAnimationEnd restarts it while the draw is pending: that is no new shake.
				if (isRequesting)
					return;
				EventTracker.track(WebviewShakeActivity.this, title, "摇一摇",
						"互动_摇一摇");
				// The draw starts 1.5 s after the animation begins; the dp ping, when its URL is
				// configured, sends the id and uid and gives no callback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						onStartShakeStep0();
						String dpUrl = Uris.getUrl(Uris.URIS_BASE_DP);
						if(!TextUtils.isEmpty(dpUrl))
						    finalHttp.get(Uris.setParams(dpUrl, "p", shakeId, "u", getUid()), null);
					}
				}, 1500);
				isScratching = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Replaying the same Animation fires onAnimationStart again, which is why that
				// callback returns early while isRequesting is set.
				shakeHand.clearAnimation();
				if (isRequesting)
					shakeHand.startAnimation(animation);
				else
					onShakeFinish();
			}
		});
		shakeHand.clearAnimation();
		shakeHand.startAnimation(operatingAnim);
	}

	private void onShakeFinish() {
		// Clears both flags so the next shake can start a new draw.
		isRequesting = isScratching = false;
		shakeHand.clearAnimation();
	}

	/**
	 * Requests broadcast_url followed by "scratch_" and the id; a status of -1 or 1 ends the draw
	 * with a dialog, and every other path goes on to step 1.
	 */
	private void onStartShakeStep0() {
		/*
		 * fetch the activity status and the prize probability
		 */
		finalHttp.get(new StringBuilder(Uris
				.getUrlNotNull(WebviewShakeActivity.this, "broadcast_url"))
				.append("scratch_").append(shakeId).toString(),
				new AjaxCallBack<String>() {

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							final int code = jsonObject.getInt("code");
							if (code == 0) {
								JSONObject result = jsonObject
										.getJSONObject("data");

								try {
									prizepercent = result
											.getInt("prizepercent");
								} catch (Exception e) {
									// A missing or non-integer prizepercent gives a zero chance.
									prizepercent = 0;
								}
								final String status = result.getString("status");
								if ("-1".equals(status)) {
									alertResult("提示", "活动未开始", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alert.dismiss();
											onSensorReady();
										}
									});
									onShakeFinish();
									return;
								}
								if ("1".equals(status)) {
									alertResult("提示", "活动已结束", new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											alert.dismiss();
											onSensorReady();
										}
									});
									onShakeFinish();
									return;
								}
								/*
								 * prizepercent: chance of a prize in 1/1000,
								 * only kept while status is 0 (running)
								 */
								if ("0".equals(status)) {
									// Clamps the chance to 0..1000; for example, 1500 becomes
									// 1000, which always passes step 1 because the roll is at most
									// 999.
									if (prizepercent < 0)
										prizepercent = 0;
									if (prizepercent > 1000)
										prizepercent = 1000;
								} else
									// status = other
									prizepercent = 0;
							} else {
								// A non-zero code, like unparseable JSON below, falls back to the
								// configured default.
								prizepercent = getDefPrizePercent();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							prizepercent = getDefPrizePercent();
						}
						onStartShakeStep1();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						prizepercent = getDefPrizePercent();
						onStartShakeStep1();
					}

					@Override
					public void onStart() {
						super.onStart();
					};
				});
	}

	/** The configured default ("dp"); the current one when it is missing or not a number. */
	private int getDefPrizePercent() {
		String dp = Uris.getUrlNotNull(this, Uris.URIS_DEF_PRIZE_PERCENT);
		// Only an all-digit value is used; "200" gives a 20% chance, while "" or "-5" keeps the
		// current prizepercent.
		return dp.matches("\\d+") ? Integer.valueOf(dp) : prizepercent;
	}

	private void onStartShakeStep1() {
		/*
		 * random make the operator can get the prize whethe or not
		 */
		long testMills = System.currentTimeMillis();
		// The millisecond clock mod 1000 acts as a roll from 0 to 999; with prizepercent 50, rolls
		// 0..49 go on to the server, which is a 5% chance.
		if ((testMills % 1000) >= prizepercent) {
			alertResult("摇奖结果", "真遗憾，没中奖。", null);
			onShakeFinish();
		} else
			onStartShakeStep2();
	}

	/**
	 * Reached only after a winning local roll; the server response decides whether a prize is
	 * actually given.
	 */
	private void onStartShakeStep2() {
		/*
		 * public_key=MD5(MD5($key)+id+uid)
		 */
		finalHttp.get(
				Uris.setParams(Uris.getUrlNotNull(this, "scratch_url"), "id",
						shakeId, "uid", getUid(), "public_key", MD5
								.md5(new StringBuilder(MD5.md5("YOUR_SCRATCH_KEY"))
										.append(shakeId).append(getUid())
										.toString())), new AjaxCallBack<String>() {

					@Override
					public void onStart() {
						// Setting isRequesting here keeps the hand animating until onShakeFinish
						// runs.
						isRequesting = true;
						super.onStart();
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						alertResult("摇奖结果", "真遗憾，没中奖。", null);
						onShakeFinish();
						super.onFailure(t, errorNo, strMsg);

					}

					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							final JSONObject data = jsonObject
									.optJSONObject("data");
							final int isHit = 1;
							// A win needs code 0 and a data.is_hit of 1; with code 0 and no data
							// object, optJSONObject returns null, so this line throws and the
							// catch below shows the no-prize message.
							if (jsonObject.getInt("code") == 0
									&& isHit == data.optInt("is_hit")) {
								alertResult("摇奖结果", "恭喜您获得了"
										+ data.getString("scratch_name"),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												try {
													String urlString = data
															.getString("scratch_report_url");
													// The prize dialog button loads the report page in
													// the fragment and, unlike the default button, does
													// not turn sensing back on.
													gFragment.loadUrl(urlString);
												} catch (JSONException e) {
													e.printStackTrace();
												}
												alert.dismiss();
											}
										});
							} else {
								// code 25001 activity not exist 25002
								// activity not start 25003 activity stoped
								if (25001 == jsonObject.getInt("code"))
									alertResult("摇奖结果", "活动不存在。", null);
								else if (25002 == jsonObject.getInt("code"))
									alertResult("摇奖结果", "活动未开始。", null);
								else if (25003 == jsonObject.getInt("code"))
									alertResult("摇奖结果", "活动已结束。", null);
								else
									alertResult("摇奖结果", "真遗憾，没中奖。", null);
							}
						} catch (Exception e) {
							e.printStackTrace();
							alertResult("摇奖结果", "真遗憾，没中奖。", null);
						}
						// Runs after every success path, including a win, so the flags are always
						// cleared once the dialog is up.
						onShakeFinish();
					}
				});
	}

	private void alertResult(String title, String content,
			View.OnClickListener onClickListener) {
		// Keeps to one dialog at a time by dismissing any dialog already showing.
		if (alert != null && alert.isShowing())
			alert.dismiss();
		// No dialog is built once the activity is finishing.
		if (!isFinishing()) {
			alert = new MyAlert(this, R.style.dialog);
			alert.settitle(title, content);
			if (onClickListener == null) {
				// The default button dismisses the dialog and turns sensing back on, so the user
				// can shake again after any plain result.
				onClickListener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						alert.dismiss();
						onSensorReady();
					}
				};
			}
			alert.setPositiveButton("确定", onClickListener);
			alert.setCancelable(false);
			alert.show();
			// Fades out and hides the shake overlay that onShake made visible.
			if (shakeView.getVisibility() == View.VISIBLE) {
				shakeView.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.base_fade_out));
				shakeView.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * get the actual use's id,unLogin at the moment with device id
	 */
	String getUid() {
		// This uid goes into the dp ping, the scratch request and the public key.
		return BaseData.isLogin(this) ? BaseData.getUserInfo(this).getUid()
				: ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
						.getDeviceId();
	}

	@Override
	public void onPageFinished(WebView view, final String title,
			final String url, final ShareInfo mShareInfo) {
		super.onPageFinished(view, title, url, mShareInfo);
		// Checked on every page load, so moving to a page without the flag pauses sensing.
		if (url.contains(TAG_SHAKENABLE))
			onSensorReady();
		else
			onSensorPause();
	}

	public static void goToShakeActivity(Context context, String title,
			String url, String hdId) {
		// The id is stored under TYPE_ID, which init reads back as shakeId.
		Bundle bundle = LogicUtil.formStringBundle("title", title, "url", url,
				TYPE_ID, hdId);
		bundle.putInt(TYPE_DATA, GuideFragment.SKIP_HD_DETAIL);
		Intent intent = new Intent(context, WebviewShakeActivity.class);
		intent.putExtras(bundle);
		LogicUtil.enter(context, intent, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the listener but leaves isSensorOn unchanged, so onResume restarts sensing if it
		// was on.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				sensorListener.stop();
			}
		});
	}
}
