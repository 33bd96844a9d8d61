/*
 * Runs a shake-triggered audio recognition screen. ShakeListener calls MyShakeListener.onShake,
 * which schedules the sensor to stop, starts the hint animation and asks a lazily created
 * LorvoVexClient to recognize in remote mode. The client calls onResult with a JSON string.
 * getChannelId takes the first stream's id and title from it, and onResult opens
 * ShakeTVResultActivity with them as URL query values. It then stops the client and clears
 * mProcessing so a later shake can recognize again, while the sensor itself is started in onResume
 * and stopped in onPause.
 */
package cn.ixtato.icctv.view.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.util.ShakeListener;
import cn.ixtato.icctv.util.Uris;

import com.lorvovex.rec.sdk.LorvoVexClient;
import com.lorvovex.rec.sdk.LorvoVexConfig;
import com.lorvovex.rec.sdk.IACRCloudListener;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shake-to-recognize screen: a shake starts an animation and an LorvoVex remote recognition, and
 * the result opens ShakeTVResultActivity with the matched channel.
 */
public class ShakeTVActivity extends BaseActivity implements IACRCloudListener{

	private ImageView shakeView;
	private TextView shakeText;
	private MyShakeListener mShakeListener ;
	private ShakeListener sensorListener;
	
	/**
	 * Bound to the looper of the thread that runs init, and used to defer or delay
	 * sensorListener.stop().
	 */
	private Handler mHandler;
	private boolean isScratching;
	
	private LorvoVexClient mClient;
	private LorvoVexConfig mConfig;

	/**
	 * True from a started recognition until onResult, so that a second startRecognize call is
	 * skipped while one is running.
	 */
	private boolean mProcessing = false;
	/**
	 * Holds the last initWithConfig result, so while it is false each shake retries creating and
	 * configuring a client.
	 */
	private boolean initState = false;
	@Override
	protected void init() {
		title.setText("摇电视");
		setType(Type.OTHER);
		setVisible();
		mHandler = new Handler();
		shakeView = (ImageView) findViewById(R.id.shake_view);
		shakeText = (TextView)findViewById(R.id.shake_text);
		sensorListener = new ShakeListener(this);
		mShakeListener = new MyShakeListener();
		sensorListener.setOnShakeListener(mShakeListener);
		Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.bg_shake_tv_2));
		findViewById(R.id.frame).setBackground(new BitmapDrawable(bm));
		// Creates the directory at ConstantUtil.PATH_ACR_FILE, with any parents, when it is
		// absent; the mkdirs result is not checked.
		File mDir = new File(ConstantUtil.PATH_ACR_FILE);
		if(!mDir.exists()){
			mDir.mkdirs();
		}
	}
	
	@Override
	protected int getContentView() {
		return R.layout.frame_tv_shake;
	}

	@Override
	protected void onResume() {
		super.onResume();
			onSensorReady();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Posted rather than called directly, so the stop runs after the current message on the
		// handler's thread has finished.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				sensorListener.stop();
			}
		});
	}
	
	private void onSensorReady(){
		sensorListener.start();
	}
	
	private void onSensorPause(){
		// The sensor keeps listening for 500 ms after a shake, so further shakes in that window
		// call onShake again; mProcessing stops them from starting a second recognition.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				sensorListener.stop();
			}
		}, 500);
	}
	
	class MyShakeListener implements ShakeListener.OnShakeListener{

		@Override
		public void onShake() {
			onSensorPause();
			if(!isScratching){
				startAnim();
				startRecognize();
			}
		}
	}
	
	private void startAnim(){
		Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		// REVERSE only takes effect if the animation resource also sets a repeat count.
		operatingAnim.setRepeatMode(Animation.REVERSE);
		shakeView.clearAnimation();
		shakeView.startAnimation(operatingAnim);
		shakeText.setVisibility(View.VISIBLE);
		EventTracker.track(this,"摇电视", "摇电视", "互动_摇电视");
	}
	
	private void onShakeFinish(){
		isScratching = false;
		shakeView.clearAnimation();
	}
	
	private void startRecognize() {
		// Setup happens on the first shake and again after any failed attempt; a failure shows a
		// toast and skips recognition.
		if (initState == false) {
            mConfig = new LorvoVexConfig();
            mConfig.lorvovexListener = this;

            mConfig.host = getResources().getString(R.string.arc_host);
            mConfig.accessKey = getResources().getString(R.string.arc_accessKey);
            mConfig.accessSecret = getResources().getString(R.string.arc_accessSecret);
            mConfig.reqMode = LorvoVexConfig.LorvoVexRecMode.REC_MODE_REMOTE;

            mClient = new LorvoVexClient();
            initState = mClient.initWithConfig(mConfig);
            if (!initState) {
                Toast.makeText(this, "init error", Toast.LENGTH_SHORT).show();
                return ;
            }
        }

        if (!mProcessing) {
            mProcessing = true;
            // If the client refuses to start, the flag is reset so the next shake can try again.
            if (!mClient.startRecognize()) {
                mProcessing = false;
            }
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.e("ShakeTvActivity", "release");
		 if (mClient != null) {
	            mClient.release();
	            mClient = null;
	        }
	}
	
    @Override
    public void onResult(String result) {
        String[] id = getChannelId(result);
        String channelId = id[0];
        String channelName = id[1];
        
        // Runs before the trim below because getChannelId leaves entries null when no stream
        // matched or parsing failed; for example {"x", null} becomes "" and "", so trim cannot
        // throw.
        if(TextUtils.isEmpty(channelId) || TextUtils.isEmpty(channelName)){
        	channelId = "";
        	channelName = "";
        }
        // org.json gives the text "null" for a JSON null value, which counts as no match; both
        // values are cleared together, so the URL carries both or neither.
        if("null".equals(channelId.trim()) || "null".equals(channelName.trim())){
        	channelId = "";
        	channelName = "";
        }
    	Bundle bundle = new Bundle();
    	// Example: id "cctv1", name "News" gives "<tv shake url>?id=cctv1&channel_name=News";
    	// values are URL-encoded.
    	bundle.putString("url", Uris.getUrlNotNull(ShakeTVActivity.this, Uris.URIS_TV_SHAKE) +"?id=" + Uri.encode(channelId)+"&channel_name="+Uri.encode(channelName));
    	LogicUtil.enter(ShakeTVActivity.this, ShakeTVResultActivity.class, bundle, false);	
    
        
		// Clearing these lets another recognition start when the user comes back, with the sensor
		// restarted by onResume.
		onShakeFinish();
		mClient.stop();
		mProcessing = false;
    }
    
    // Returns {channel_id, title} of the first recognized stream; entries stay null if none.
    private String[] getChannelId(String result){
    	String[] results = new String[2];
    	try {
			// A missing metadata or streams key throws and is caught, leaving both entries null; a
			// first stream with channel_id but no title leaves only results[1] null.
			JSONObject id = new JSONObject(result).getJSONObject("metadata");
			JSONArray streams = id.getJSONArray("streams");
			if(streams.length() > 0){
				results[0] = streams.getJSONObject(0).getString("channel_id");
				results[1] = streams.getJSONObject(0).getString("title");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
    }
    /**
     * Required by the listener interface; volume updates are ignored.
     */
    @Override
    public void onVolumeChanged(double volume) {
    }
}
