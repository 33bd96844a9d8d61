/*
 * Runs a shake-to-draw lottery screen. init requests the activity info, and once it loads the
 * shake listener is started. A shake starts the phone animation; 1.5 s after the animation begins,
 * the per-item status URL is fetched for the current status and win rate. requestCJ then rolls a
 * local random number, and only a local win sends the real draw request, whose reply afterScratch
 * turns into a success or failure dialog. The isScratching flag blocks new draws while one is
 * running and is cleared by the dialogs and by the offline paths that end a draw. Failures fall
 * back to the default 5% rate, the failure dialog, or simply restarting the listener.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Award;
import cn.ixtato.icctv.entity.InteractiveExt;
import cn.ixtato.icctv.entity.Scratch;
import cn.ixtato.icctv.entity.ScratchResult;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.ShakeListener;
import cn.ixtato.icctv.util.Uris;

import com.alnonia.mobiledissector.MobileAppTracker;

import java.util.Date;
import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class NewShakeActivity extends BaseActivity {
	/**
	 * Activity info parsed from a code-0 info reply; while it is null the listener is not started
	 * after loading.
	 */
	private Scratch scratch;
	private String itemID;
	private ShakeListener mShakeListener = null;
	private ImageView yaoyao, titlebackgroud, guangmang, light;
	/**
	 * True from the first accepted shake until a result dialog, a notice or an offline failure
	 * ends the draw; while true, further shakes only schedule another listener stop.
	 */
	private boolean isScratching;
	private ScratchResult scratchResult;
	/**
	 * Per-item status URL built in init from itemID; it is requested with no parameters, and the
	 * callbacks route its replies by comparing against it.
	 */
	private String broadcastUrl;
	private AjaxParams param;
	private TextView subject, endtime, count, subjectdetail;
	private AlertDialog dlg;
	/**
	 * Activity status from the status reply: 0 open, -1 not started, 1 ended. A reply with a
	 * non-zero code leaves the last value, so before any good reply it is the default 0 and a draw
	 * is allowed.
	 */
	private int status;
	private String uid;
	private String titlestr;
	private InteractiveExt ext;
	private int mstatus;
	private Award award;
	private int dheight, dwidth;
	/**
	 * Set once an info reply has parsed without an exception; onStart and the info failure path
	 * read it.
	 */
	private boolean isGet;
	private String msg;
	private View alertview;
	/**
	 * Default win rate in tenths of a percent: 50 means 5%.
	 */
	private final int percent = 50;
	private Date cDate;
	private Handler mHandler;
	/**
	 * Current win rate in tenths of a percent (prizePercent/10.0 gives the percent). It is reset to the
	 * default before every broadcast result is applied.
	 */
	private int prizePercent;
	private String TAG = "NewShakeActivity";
	@Override
	protected void initDataOnStart(String url, String jsonString) {
		if (url.equals(Uris.URIS_NEWCJ_INFO)) {
			getScratchInfo(jsonString);
		}
	}

	/**
	 * Fallback share title: the subject followed by a full-width colon. It needs scratch to be
	 * loaded.
	 */
	String getShareWords() {
		return scratch.getSubject() + "：";
	}

	/**
	 * Activity page link with the in-app marker removed, or an empty string when the page is null.
	 */
	String getDefWords() {		
		String str=scratch.getActivityPage();
		if(str!=null){
			str=str.replace("&isfromapp=1", "");
		}else{
			str="";
		}
		return str;
	}
	@Override
	String getShareLabel() {
		return "互动_抽奖";
	}
	@Override
	protected void initDataOnSucess(String url, String result) {
		if (url.equals(Uris.URIS_NEWCJ)) {
			afterScratch(result);
		} else if (url.equals(broadcastUrl)) {
			requestScratch(result);
		} else if (url.equals(Uris.URIS_NEWCJ_INFO)) {
			getScratchInfo(result);
			initShare(scratch == null ? null : scratch.getInteractiveExt());
			// A non-zero code stopped the listener in getScratchInfo, and it stays stopped.
			if (scratch != null)
				mShakeListener.start();
		}
	}


	@Override
	protected void initDataOnFailure() {
	}
	@Override
	protected void showloaderr(String url) {
		if (url.equals(broadcastUrl)) {
			prizePercent = percent;
			requestCJ();
		}else if(url.equals(Uris.URIS_NEWCJ)){
			yaoyao.clearAnimation();
			openScratchDialog(R.layout.interactivelist_award_fail);
			initFailListener();
		}else if(url.equals(Uris.URIS_NEWCJ_INFO)){
			alertMsg("数据返回错误，请重试");
		}
	}
	private void requestScratch(String result) {
		// The rate is reset first so that a reply without data cannot reuse a rate from an earlier
		// draw. Parse errors are swallowed and the draw still goes ahead.
		prizePercent = percent;
		try {
			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				Log.d(TAG, code + "");
				JSONObject mjson = jsonobject.getJSONObject("data");
				status = mjson.getInt("status");
				prizePercent = mjson.getInt("prizepercent");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestCJ();
	}

	/**
	 * Only status 0 allows a draw. -1 means the activity has not started and 1 means it has ended.
	 * Any other status does nothing, which leaves the animation running and isScratching true.
	 */
	private void requestCJ() {
		// temp is only used for the log; for example, 50 is logged as 5.0%.
		double temp=prizePercent/10.0;
		LogUtil.t("中奖概率为"+temp+"%", this);
		if (status == 0) {
			// num is uniform in 1..1000, so a draw happens with chance prizePercent/1000. For example,
			// 50 gives 50 in 1000, or 5%. A prizePercent of 0 never sends the request, and ≥1000 always does.
			int num = new Random().nextInt(1000) + 1;
			if (num >= 1 && num <= prizePercent) {
				// Local win: ask the server for the real result, sending the item id and uid.
				initGetData(Uris.URIS_NEWCJ, param);
			} else {
				LogUtil.t("本地未中奖",this);
				yaoyao.clearAnimation();
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		} else if (status == -1) {
			yaoyao.clearAnimation();
			awardAlert("活动还没开始，请您耐心等待");
		} else if (status == 1) {
			yaoyao.clearAnimation();
			awardAlert("该活动已结束");
		}
	}

	/**
	 * Stops the animation and shows the result dialog for a draw reply. An is_hit of 1 means a
	 * prize; any other value, or a non-zero code, shows the failure dialog.
	 */
	private void afterScratch(String result) {
		JSONObject jsonobject = null;
		yaoyao.clearAnimation();
		try {
			jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				scratchResult = ParseUtil.parseDataToEntity(jsonobject, "data",
						ScratchResult.class);
				if (scratchResult != null) {
					if (scratchResult.getIs_hit() == 1) {// 中奖
						openScratchDialog(R.layout.interactivelist_award_success);
						initSuccessListener();
					} else {
						openScratchDialog(R.layout.interactivelist_award_fail);// 没中奖
						initFailListener();
					}
				}
			} else {
				yaoyao.clearAnimation();
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The failure dialog is shown here only when the reply was not valid JSON.
			if (jsonobject == null) {
				yaoyao.clearAnimation();
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		}
	}

	/**
	 * Shows a one-button notice for a draw that cannot run and clears isScratching. Both the
	 * button and cancelling restart the listener, because onShake stopped it.
	 */
	private void awardAlert(String str) {
		isScratching = false;
		if (activity != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			TextView tv = new TextView(this);
			tv.setTextSize(20);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			tv.setText(str);
			builder.setView(tv);
			builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					mShakeListener.start();
					dialoginterface.dismiss();

				}
			});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

					mShakeListener.start();

				}
			});
			dlg=builder.create();
			// Showing a window for an activity that is finishing is skipped.
			if(!isFinishing()){
			dlg.show();
			}
		}
	}

	/**
	 * Fills the header texts from a code-0 info reply. endtime is in seconds, so it is multiplied
	 * by 1000 before formatting; for example, 1500000000 becomes 1500000000000 ms. A non-zero code
	 * shows the server msg, hides mView and stops the listener. Exceptions are swallowed and leave
	 * isGet false.
	 */
	private void getScratchInfo(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if (code == 0) {
				scratch = ParseUtil.parseDataToEntity(jsonobject, "data",
						Scratch.class);
				mstatus = scratch.getStatus();
				subject.setText(scratch.getSubject());
				
			endtime.setText(formatTime(Long.valueOf(scratch.getEndtime()) * 1000) + "结束");
				subjectdetail.setText(scratch.getContent());
			} else {
				yaoyao.clearAnimation();
				msg=jsonobject.getString("msg");
				alertMsg(msg);
				mView.setVisibility(View.GONE);
				mShakeListener.stop();
			}
			isGet = true;
		} catch (Exception e) {

		}
	}

	/**
	 * Sets up the footer from the info extension. An empty share text falls back to getShareWords,
	 * and the shared text is the title followed by the link with the in-app marker stripped.
	 */
	private void initShare(InteractiveExt ext) {
		if (ext != null) {
			String title = ext.getShare_content();
			if (title.equals("")) {
				title = getShareWords();
			}
			if (ext.getAllow_praise() == 1) {// 点赞
				initFootView(itemID, ext.getPraise_num(), ext.getType());
			}
			if (ext.getAllow_share() == 1) {// 分享
				setType(Type.SHARE);
				String url = ext.getShare_link().replace("&isfromapp=1", "");
				setShareInfo(new ShareInfo(1, title, title
						+ url, ext.getShare_pic(), url, getShareLabel()));
			} else {
				setType(Type.USER);
			}
		} else {
			setType(Type.USER);
		}
	}
	@Override
	protected void failure(String url, Throwable t, int errorNo, String strMsg) {
		if (url.equals(Uris.URIS_NEWCJ)) {
			yaoyao.clearAnimation();
			// Offline during a draw: the draw ends quietly and the listener is restarted instead
			// of showing a loss.
			if ((strMsg != null && strMsg.toLowerCase().indexOf("unknowhost") != -1)||!NetUtil.isNetworkConnected(this)) {
				LogUtil.i("NewScratchActivity", "网络连接失败");
				isScratching = false;
				mShakeListener.start();
			}else{
				LogUtil.t("摇奖结果超时",this);
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		} else if(url.equals(Uris.URIS_NEWCJ_INFO)){
			setVisible();
			mShakeListener.start();
			// If the info was never parsed, the subject shows the title passed in the intent.
			if(!isGet){
				subject.setText(titlestr);
			}
		}else if (url.equals(broadcastUrl)) {
			LogUtil.t("获取中奖概率失败，中奖概率为默认值5%",this);
			prizePercent = percent;
			if ((strMsg != null && strMsg.toLowerCase().indexOf("unknowhost") != -1)||!NetUtil.isNetworkConnected(this)) {
				yaoyao.clearAnimation();
				isScratching = false;
				mShakeListener.start();
			} else {
				requestCJ();
			}
		}
		// The offline toast covers all three requests and is shown after the per-URL handling.
		if ((strMsg != null && strMsg.toLowerCase().indexOf("unknowhost") != -1)||!NetUtil.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT)
					.show();
		}
		showLoadFailed();
	}

	@Override
	protected void init() {
		setType(Type.SHARE);
		prizePercent=percent;
		title.setText(R.string.title_activity_shake);
		yaoyao = (ImageView) findViewById(R.id.yaoyao);
		titlebackgroud = (ImageView) findViewById(R.id.titlebackgroud);
		guangmang = (ImageView) findViewById(R.id.guangmang);
		light = (ImageView) findViewById(R.id.light);
		ajustImage(yaoyao);
		ajustImage(titlebackgroud);
		ajustImage(guangmang);
		ajustImage(light);
		subject = (TextView) findViewById(R.id.content);
		endtime = (TextView) findViewById(R.id.time);
		count = (TextView) findViewById(R.id.personcount);
		subjectdetail = (TextView) findViewById(R.id.scratchinfo);
		mShakeListener = new ShakeListener(this);
		itemID = getIntent().getExtras().getString("itemID");
		titlestr=getIntent().getExtras().getString("title");
		finalHttp.configTimeout(4000);
		finalHttp.configRequestExecutionRetryCount(0);
		finalHttp.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", false);
		broadcastUrl = Uris.URIS_NEWCJ_BROADCAST + "scratch_" + itemID;
		// Result dialogs take 35% of the screen height and 80% of its width; for example, a
		// 1920×1080 screen gives a 672×864 dialog.
		dheight = (int) (DensityUtil.getDisplayHeight(this) * 0.35);
		dwidth = (int) (DensityUtil.getDisplayWidth(this) * 0.8);
		uid = app.getUuid();
		param = new AjaxParams();
		param.put("id", itemID);
		param.put("uid", uid);
		initGetData(Uris.URIS_NEWCJ_INFO, param);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mShakeListener.setOnShakeListener(new MyShakeListener());
		if (isGet && dlg!=null &&!dlg.isShowing()) {
			mShakeListener.start();
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.interactivelist_chou;
	}

	/**
	 * Plays the shake animation on the image. The animation's start sends a tracking event and,
	 * 1.5 s later, the status request, so the fetch is timed from the animation rather than from
	 * the shake.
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
				// 统计摇一摇
				if (scratch != null) {// 活动名称
					MobileAppTracker.trackEvent(scratch.getSubject(), "摇一摇",
							"互动_抽奖",0, NewShakeActivity.this);
				}
				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initGetData(broadcastUrl);
					}
				}, 1500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		as.addAnimation(operatingAnim);
		if (yaoyao != null)
			yaoyao.startAnimation(as);
	}

	public void startVibrato() {
	
	}

	/**
	 * Shows a non-cancelable result dialog with the given layout at the top of the screen, 150 px
	 * down, sized by dheight and dwidth. It clears isScratching so that a new shake can start once
	 * the listener is running again.
	 */
	private void openScratchDialog(int ResID) {
		isScratching = false;
		if (activity != null) {
			dlg = new AlertDialog.Builder(activity).create();
			dlg.setCancelable(false);
			if(!isFinishing()){
				dlg.show();
			}
			// The content is set after show() because AlertDialog installs its own layout when
			// first shown, which would replace a view set earlier.
			alertview = LayoutInflater.from(this).inflate(ResID, null);
			dlg.setContentView(alertview);
			Window dialogWindow = dlg.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.y = 150;
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			lp.height = dheight;
			lp.width = dwidth;
			dialogWindow.setAttributes(lp);
		}
	}

	/**
	 * Fills the win dialog with the prize name. The claim button opens NewAwardActivity with the
	 * result, or with an empty one if the result is null.
	 */
	private void initSuccessListener() {
		Button getAward = (Button) alertview.findViewById(R.id.award_get);
		TextView award = (TextView) alertview.findViewById(R.id.awardcontent2);
		TextView jifen = (TextView) alertview.findViewById(R.id.jifenspend);
		award.setText(scratchResult.getScratch_name());
		jifen.setVisibility(View.INVISIBLE);
		getAward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (scratchResult == null)
					scratchResult = new ScratchResult();
				Intent intent = new Intent(NewShakeActivity.this,
						NewAwardActivity.class);
				intent.putExtra("scratchResult", scratchResult);
				turntoActivity(intent);

			}
		});

	}

	@Override
	protected void onBack() {
		mShakeListener.start();
		super.onBack();
	}

	/**
	 * Exit closes the screen; again dismisses the dialog and restarts the listener for another
	 * shake.
	 */
	private void initFailListener() {
		Button exit = (Button) alertview.findViewById(R.id.award_exit);
		Button again = (Button) alertview.findViewById(R.id.award_again);
		TextView jifen = (TextView) alertview.findViewById(R.id.jifenspend);
		jifen.setVisibility(View.INVISIBLE);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				mShakeListener.start();
			}
		});
	}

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

	// 摇一摇监听事件
	class MyShakeListener implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			// The listener is stopped 1 s after a shake, so repeated shakes during that second
			// reach here. The isScratching flag lets only the first one start a draw.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mShakeListener.stop();
				}
			}, 1000);
			if (isScratching == false) {
				startAnim();
				isScratching = true;
			}
		}
	}

}
