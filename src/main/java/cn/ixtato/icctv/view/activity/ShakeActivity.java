/*
 * Runs a shake-to-draw lottery screen. init requests the draw's info, and getScratchInfo fills in
 * the title, end time and description and starts the shake listener. A shake, through
 * MyShakeListener, plays an animation that sends the draw request one second after it starts.
 * afterScratch turns the draw reply into a success or fail dialog, reports a miss with op "pass",
 * and awardAlert shows server messages. isScratching blocks a second draw until a dialog, an alert
 * or a network failure clears it, and dlg holds the latest dialog, which onDestroy dismisses.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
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

import java.util.Random;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShakeActivity extends BaseActivity{

	private ImageView yaoyao,titlebackgroud,guangmang,light;
	private ShakeListener mShakeListener;
	private AlertDialog dlg;
	private View alertview;
	/**
	 * Hit threshold out of 1000 used by requestCJ, so 50 lets 50 of the 1000 possible rolls
	 * through, about 5%.
	 */
	private int prizePercent = 50;
	private AjaxParams param;
	private Award award;
	private Scratch  scratch;
	private TextView subject,endtime,count,subjectdetail;
	private String broadcastUrl;
	private ScratchResult scratchResult;
	/**
	 * status comes from the launching intent and gates requestCJ; mstatus is the status from the
	 * server's info reply.
	 */
	private int status,mstatus;
	private String itemID;
	/**
	 * isScratching stops repeated shakes from starting a second draw; isGet records that
	 * initDataOnStart already filled the screen from info data.
	 */
	private boolean isScratching,isGet;
	private String titlestr;
	private String msg;

	@Override
	protected void initDataOnStart(String url, String jsonString) {
			// Info data delivered at request start is parsed like a success reply, and isGet then
			// stops failure from overwriting the subject with the intent title.
			if(url.equals(Uris.URIS_CJ_INFO)){
				getScratchInfo(jsonString);
				isGet = true;
			}
		}
	String getShareWords(){
		String title ="";
		if(scratch!=null)
			title=scratch.getSubject();
		// With no scratch loaded the share text is just the prefix.
		return "抽奖："+title;
	}
	@Override
	String getShareLabel(){
		return "互动_抽奖";
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		// Each request URL has its own handler: the draw, the draw's info, award details and the
		// result report.
		if(url.equals(Uris.URIS_CJ))
			afterScratch(result);
		else if(url.equals(Uris.URIS_CJ_INFO)){
			getScratchInfo(result);
			// A non-zero code stopped the listener in getScratchInfo, and it stays stopped.
			if (scratch != null)
				mShakeListener.start();
		}
		else if(url.equals(Uris.URIS_CJ_DETAILS))
			getAwardInfo(result);
		else if(url.equals(Uris.URIS_CJ_REPORT)){
			try {
				JSONObject jsonO = new JSONObject(result);
				int code = jsonO.getInt("code");
				// The report reply is only logged; a non-zero code or bad JSON changes nothing on
				// screen.
				if(code == 0)
					LogUtil.i("ShakeActivity", "抽奖结果已上报");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	private void requestCJ(){
		// Going by the alert texts, -1 means not yet started and 1 means ended; any other value
		// does nothing.
		if(status == 0){
			/**
			 * judge if it is in range prizePercent
			 */
			int num = new Random().nextInt(1000)+1;
			// nextInt(1000)+1 yields 1 to 1000, so with prizePercent 50 a roll of 37 posts the
			// draw request, while 51 shows the fail dialog without contacting the server.
			if(num>=1&&num<=prizePercent){
				param.put("uid",userID);
				initPostData(Uris.URIS_CJ, param);
			}
			else{
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		}else if(status == -1){
			yaoyao.clearAnimation();
			awardAlert("该抽奖暂未开始");
		}else if(status == 1){
			yaoyao.clearAnimation();
			awardAlert("该抽奖已结束");
		}
		
	}
	private void reportScratch(String result) {
		// A fresh params object leaves the shared param untouched; op carries the outcome, which
		// afterScratch sends as "pass" for a miss.
		AjaxParams parm = new AjaxParams();
		parm.put("uid", userID);
		parm.put("scratch_logid", scratchResult.getScratch_logid()+"");
		parm.put("op", result);
		initPostData(Uris.URIS_CJ_REPORT, parm);
	}
	private void afterScratch(String result) {
		JSONObject jsonobject ;
		// The shaking animation stops whichever way the reply turns out.
		yaoyao.clearAnimation();
		// Kept null until parsing succeeds, so the catch block can tell unparseable text from a
		// later failure.
		jsonobject = null;
		try {
			jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if(code == 0){
				scratchResult = ParseUtil.parseDataToEntity(jsonobject, "data", ScratchResult.class);
				//打开抽奖结果页面
				if(scratchResult != null){
					// is_hit 1 is a win; any other value is handled as a miss.
					if(scratchResult.getIs_hit()==1){
						openScratchDialog(R.layout.interactivelist_award_success);
						initSuccessListener();
					}
					else{
						openScratchDialog(R.layout.interactivelist_award_fail);
						initFailListener();
						reportScratch("pass");
					}
					// Recorded for both hit and miss, but not when the code is non-zero.
					saveInteractive();
				}
			}else{
				yaoyao.clearAnimation();
				msg = jsonobject.getString("msg");
				awardAlert(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If the JSON parsed but a later step threw, no dialog opens here and isScratching
			// stays set.
			if(jsonobject==null){//返回内容无法解析时显示失败页面
				yaoyao.clearAnimation();
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		}
	}
/**
 * alert users 
 */
private void awardAlert(String msg){
	// Cleared so that a later shake can start a new draw once the alert is closed.
	isScratching  = false;
	if (activity != null) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		TextView tv = new TextView(this);
		tv.setTextSize(20);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		tv.setText(msg);
		builder.setView(tv);

		// Both the button and a cancel restart the shake listener, which onShake stopped.
		builder.setPositiveButton("知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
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
	
		// Not shown while the activity is finishing; dlg still holds the unshown dialog.
		if (!isFinishing()) {
			dlg.show();
		}
	}
}
	/**
	 * Stores the parsed Award on code 0; otherwise it stops the animation and keeps msg without
	 * showing it, and parse errors are ignored.
	 */
	private void getAwardInfo(String result){
		try {
			JSONObject jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if(code == 0 ){
				award = ParseUtil.parseDataToEntity(jsonobject ,"data" ,Award.class );
			}
			else{
				yaoyao.clearAnimation();
				msg = jsonobject.getString("msg");
			}
		} catch (Exception e) {
			
		}
		
	}
	
	private void getScratchInfo(String result) {
		// The listener starts before parsing, so shaking works even for a malformed reply; only a
		// non-zero code stops it again.
		mShakeListener.start();
		JSONObject jsonobject ;
		try {
			jsonobject = new JSONObject(result);
			int code = jsonobject.getInt("code");
			if(code == 0 ){
				scratch = ParseUtil.parseDataToEntity(jsonobject, "data", Scratch.class );
				mstatus = scratch.getStatus();
				subject.setText(scratch.getSubject());
				// The end time is in seconds and is scaled to milliseconds for formatTime, so "60"
				// becomes 60000.
				endtime.setText(formatTime(Long.valueOf(scratch.getEndtime())*1000)+"结束");
				subjectdetail.setText(scratch.getContent());
				
				String dstr = activity.getString(R.string.share_old_ends);
				// Share text is built after scratch is set, so it carries the subject.
				setShareInfo(new ShareInfo(1,getShareWords(),getShareWords()+dstr,"","",getShareLabel()));
			}
			else{
				yaoyao.clearAnimation();
				
			    msg = jsonobject.getString("msg");
			    alertMsg(msg);
				// On a non-zero code the whole content view is hidden and shaking is turned off.
				mView.setVisibility(View.GONE);
				mShakeListener.stop();
			}
		}catch (Exception e) {
			// Any exception, such as a missing field, leaves the screen as it was with the
			// listener running.
			return;
		}
		 
	}
	
	@Override
	protected void failure(String url, Throwable t, int errorNo, String strMsg) {
		// When the info request fails, the content is still shown and shaking is enabled, with the
		// intent title as the subject unless initDataOnStart already set it.
		if(url.equals(Uris.URIS_CJ_INFO))
		{	
			setVisible();
			mShakeListener.start();
			if(!isGet) 
				subject.setText(titlestr);
		}
		// A message containing "unknowhost" or no connection counts as a network error, so the
		// draw is undone quietly and shaking resumes. Any other draw failure shows the fail dialog
		// as if the draw missed.
		if((strMsg!=null&&strMsg.toLowerCase().indexOf("unknowhost")!=-1)||(!NetUtil.isNetworkConnected(this))){
			Toast.makeText(this,R.string.network_exception, Toast.LENGTH_SHORT).show();
			if(url.equals(Uris.URIS_CJ)){
				yaoyao.clearAnimation();
				isScratching = false;
				mShakeListener.start();
			}
		}else{
			if(url.equals(Uris.URIS_CJ)){
				yaoyao.clearAnimation();
				openScratchDialog(R.layout.interactivelist_award_fail);
				initFailListener();
			}
		}
		// The load-failed view is shown for every failed request.
		showLoadFailed();
	}

	@Override
	protected void initDataOnFailure() {
	}

	@Override
	protected void init() {
		
		setType(Type.SHARE);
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
		// getExtras() must be non-null, so the launching intent has to carry itemID, status and
		// title.
		itemID = getIntent().getExtras().getString("itemID");
		status = getIntent().getExtras().getInt("status");
		titlestr =getIntent().getExtras().getString("title");
		param = new AjaxParams();
		param.put("id", itemID);
		param.put("uid", userID);
		// requestCJ later reuses this same param object and puts uid into it again.
		initGetData(Uris.URIS_CJ_INFO, param);
	}
	@Override
	protected void onStart() {
		super.onStart();
		mShakeListener.setOnShakeListener(new MyShakeListener());
		// Shaking resumes on return only when info arrived early and the last dialog is closed.
		if(isGet&&dlg!=null&&!dlg.isShowing())
			mShakeListener.start();
	}
	@Override
	protected int getContentView() {
		return R.layout.interactivelist_chou;
	}
	
	/**
	 * 开个抽奖动画
	 */
	private void startAnim(){
		
        
        AnimationSet as = new AnimationSet(true);
    	Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
    	LinearInterpolator lin = new LinearInterpolator();
    	operatingAnim.setInterpolator(lin);
    	// REVERSE has effect only if the tip animation resource sets a repeat count.
    	operatingAnim.setRepeatMode(Animation.REVERSE);
    	operatingAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				if(scratch!=null) 
					MobileAppTracker.trackEvent(scratch.getSubject(), "摇一摇", "互动_抽奖", 0, ShakeActivity.this);
				// The Handler is created in the animation callback on the UI thread, so the draw
				// request starts there one second after the animation begins.
				Handler mHandler = new Handler();
				mHandler.postDelayed((new Runnable() {
					
					@Override
					public void run() {
						//抽奖开始request
						param = new AjaxParams();
						param.put("id", itemID);
						param.put("uid", userID);
						initGetData(Uris.URIS_CJ, param);
						}
				}), 1000);
				
				}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
    	as.addAnimation(operatingAnim);
 
		if (yaoyao!=null) {
			yaoyao.startAnimation(as);
		}
		
	}
	public void startVibrato(){
	}
	private void openScratchDialog(int ResID){
		isScratching  = false;
		if (activity != null) {
			// The dialog cannot be cancelled, so only its own buttons or onDestroy close it.
			dlg = new AlertDialog.Builder(activity).create();
			dlg.setCancelable(false);

			if (!isFinishing()) {
				// show() comes before setContentView because AlertDialog installs its own content
				// when first shown, which would replace the custom layout.
				dlg.show();
			}
			alertview = LayoutInflater.from(this).inflate(
					ResID, null);
		
			dlg.setContentView(alertview);
			Window dialogWindow = dlg.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.y = 150;// 设置Y轴坐标
			dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			// Sized from the display: on a 1080 by 1920 screen the dialog is 864 wide and 672
			// high, placed 150 pixels below the top.
			lp.height = (int)(DensityUtil.getDisplayHeight(this)*0.35);
			lp.width = (int) (DensityUtil.getDisplayWidth(this)*0.8);
			dialogWindow.setAttributes(lp);
		}
	}
	private void initSuccessListener(){
		// Views come from alertview, so openScratchDialog must first run with the success layout.
		Button getAward = (Button) alertview.findViewById(R.id.award_get);
		TextView award = (TextView) alertview.findViewById(R.id.awardcontent2);
		TextView jifen = (TextView) alertview.findViewById(R.id.jifenspend);
		award.setText(scratchResult.getScratch_name());
		if (scratch != null)
			jifen.setText("本次抽奖花费您"+scratch.getScore()+"积分");
		getAward.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 打开填写页面
				Intent intent = new Intent(ShakeActivity.this,AwardActivity.class);
				intent.putExtra("scratchResult", scratchResult);
				// The win result goes to AwardActivity as an extra, and this screen then closes.
				turntoActivity(intent);
				close();
				
			}
		});
		
	}
	
	@Override
	protected void onBack() {
		// Shaking is turned back on before the base class handles the back action.
		mShakeListener.start();
		super.onBack();

	}
	private void initFailListener(){
		// openScratchDialog must first run with the fail layout.
		Button exit = (Button) alertview.findViewById(R.id.award_exit);
		Button again = (Button) alertview.findViewById(R.id.award_again);
		TextView jifen = (TextView) alertview.findViewById(R.id.jifenspend);
		// scratch is null when the info request failed; the cost is then not known.
		if (scratch != null)
			jifen.setText("本次抽奖花费您"+scratch.getScore()+"积分");
		exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 退出抽奖界面
				dlg.dismiss();
				// Exit leaves the screen, while the again button closes the dialog and turns
				// shaking back on.
				finish();
				
			}
		});
		again.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 再次抽奖
				dlg.dismiss();
				mShakeListener.start();
			}
		});
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed and the shake listener stopped so that neither outlives the
		// activity.
		if(dlg!=null)
			dlg.dismiss();
		if(mShakeListener!=null)
			mShakeListener.stop();
	}
	class MyShakeListener implements ShakeListener.OnShakeListener{

		@Override
		public void onShake() {
			// An empty userID gets a login prompt and no draw.
			if(userID.equals(""))
				alert("请登录参与抽奖");
			else{
				// Shaking stops one second after the shake, and isScratching ignores repeat shakes
				// in between.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						mShakeListener.stop();
					}
				}, 1000);
				if(!isScratching){
					startAnim();
					isScratching = true;
				}
			}
		}
	
	}
	
}
