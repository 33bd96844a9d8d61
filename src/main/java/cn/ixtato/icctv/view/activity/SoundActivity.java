/*
 * Listens to a nearby TV through TVIdentify, shows a live volume wave while it records, and
 * reports which programme column is on air. When identification succeeds for a channel id in the
 * fixed list, the first column's name is shown. A logged-in user is also awarded points by a
 * signed POST, and the button then looks up the column and opens its detail page. A failure, or a
 * channel outside the list, cancels identification and turns the button into a retry that restarts
 * it. The views found in findid and the identify field are shared by every callback, so findid
 * runs before identification starts.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.Uris;

import com.ralrebex.identify.model.EPGColumn;
import com.ralrebex.identify.model.EPGIdentify;
import com.ralrebex.identify.model.EPGTV;
import com.ralrebex.identify.record.IdentifyListener;
import com.ralrebex.identify.record.TVIdentify;
import com.ralrebex.identify.record.VolumeListener;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SoundActivity extends BaseActivity {

	/**
	 * Log Cat的LogString 可以随意。不影响已知的功能
	 */
	public static final String TAG = "SoundActivity";
	private ImageView imageView;
	private TVIdentify identify;
	private List<EPGTV> tvList;
	private String timestamp;
	private Button button;
	private TextView msg, resultmsg, shibai;
	private ImageView wenhaoImageView;
	private MySurfaceView mySurfaceView;
	private NewUserloginInfo uInfo;
	private SharedPreferences sp;
	private List<EPGColumn> eColumns;
	/**
	 * Last normalised volume level passed to the wave view: 1 at a computed level of 0, falling by
	 * 0.2 for each unit below it.
	 */
	private double db1;
	/**
	 * Channel ids that can be identified, filled in init and checked with contains on each result.
	 */
	private List<String> channel = new ArrayList<String>();
	/**
	 * Full scale of a signed 16-bit sample, 32768, used to normalise the variance in
	 * calculatePowerDb.
	 */
	private final float MAX_16_BIT = Short.MAX_VALUE + 1;
	private final float FUDGE = 0.6f;
	/**
	 * Screen width from BaseData, read once when the activity is constructed; findid sizes views
	 * as fractions of it.
	 */
	final int width = BaseData.getScreenWidth();
	@Override
	protected void init() {
		title.setText("听音识台");
		setType(Type.USER);
		sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		back.setVisibility(View.INVISIBLE);
		cancel.setVisibility(View.VISIBLE);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SoundActivity.this.finish();
			}
		});
		channel.add("5");
		channel.add("6");
		channel.add("7");
		channel.add("9");
		channel.add("223");
		channel.add("11");
		channel.add("12");
		channel.add("13");
		channel.add("14");
		channel.add("15");
		channel.add("16");
		channel.add("17");
		channel.add("18");
		channel.add("19");
		channel.add("20");

		findid();
		try {

			identify = new TVIdentify(this);
			identify.startIdentify();
			identify.setIdentifyListener(new IdentifyListener() {

				@Override
				public void onSuccess(EPGIdentify data) {
					tvList = data.list;
					System.out.println(data.toString());
					// Only the first match in the result list is used, and its channel id decides
					// whether a column can be shown.
					EPGTV epgtv = tvList.get(0);
					final String id = epgtv.id;
					// 判断是否为央视频道
					if (channel.contains(id)) {
						eColumns = epgtv.columns.columns;
						// An empty first column name leaves the capture screen unchanged, with no
						// result and no failure shown.
						if (!eColumns.get(0).name.isEmpty()) {
							System.out.println("====" + id);
							List<NewUserloginInfo> res = app.Db().findAll(
									NewUserloginInfo.class);
							// Points are awarded only when a stored login record exists and the
							// islogin preference is true; uInfo is set before addcoin reads the
							// user id from it.
							if (res != null && res.size() > 0
									&& sp.getBoolean("islogin", false)) {
								uInfo = res.get(0);
								getresult(eColumns.get(0).name, "您将获得30个签到积分");
								addcoin();
							} else {
								getresult(eColumns.get(0).name, "登陆后识别栏目可获得签到积分");
							}
							// getresult has just set this text, so every success that reaches here
							// installs the listener that looks up the column by channel id.
							if (button.getText().equals("进入栏目")) {
								button.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View arg0) {
										String path = Uris.URIS_LIVE_COLUMN
												+ "&cid=" + id;
										System.out.println("====" + path);
										initGetData(path);
									}
								});
							}
						}
					} else {
						System.out.println("==不是央视频道" + id);
						showalert("我现在只能听懂央视的节目哦");
						setfailure();
					}
					timestamp = data.timeStamp;
					System.out.println("------" + timestamp);
				}

				@Override
				public void onFailure(int reason) {

					// Reasons other than these three leave the screen as it is.
					switch (reason) {
					case FAILURE_REASON_CONTENT:
						setfailure();
						break;
					case FAILURE_REASON_NETWORK:
						Toast.makeText(SoundActivity.this, "网络原因导致的识别失败!",
								Toast.LENGTH_LONG).show();
						setfailure();
						break;
					case FAILURE_REASON_AUDIO_RECORD:
						Toast.makeText(SoundActivity.this, "音频设备导致的识别失败!",
								Toast.LENGTH_LONG).show();
						setfailure();
						break;
					}

				}
			});
			// 设置音量回调
			identify.setVolumeListener(new VolumeListener() {

				@Override
				public void onRead(byte[] buffer) {
					// Samples are 16-bit pairs of bytes, so the sample count is half the byte
					// count; an odd trailing byte is dropped.
					short[] data = byteArray2ShortArray(buffer,
							buffer.length / 2);
					double db = calculatePowerDb(data, 0, data.length);

					// 计算数据 最大5
					if (db > 5)
						db = 5;
					// Example: a computed level of -1 gives 1 - 1/5 = 0.8 and -5 gives 0; a level
					// above 5 is clamped to 5 first, and levels below -5 make the value negative.
					db1 = 1 - Math.abs(db) / 5;
					Log.d(TAG, db1 + "");
					mySurfaceView.setPower(db1);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		setVisible();
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_epg_discriminate;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	/**
	 * 找控件
	 */
	private void findid() {
		imageView = (ImageView) findViewById(R.id.round1);
		mySurfaceView = (MySurfaceView) findViewById(R.id.bolang);
		RelativeLayout.LayoutParams wParams = (RelativeLayout.LayoutParams) mySurfaceView
				.getLayoutParams();
		// With a 720-pixel width the wave view is 540 by 270, the button and result text are 432
		// wide and the round image is 576 square.
		final int surheight = (int) (width * 0.75);
		wParams.width = (int) (width * 0.75);
		wParams.height = surheight / 2;
		mySurfaceView.setLayoutParams(wParams);
		mySurfaceView.setSize(surheight, surheight / 2);
		wenhaoImageView = (ImageView) findViewById(R.id.wenhao);
		button = (Button) findViewById(R.id.epgbutton);
		ViewGroup.LayoutParams buttonParams = button.getLayoutParams();
		buttonParams.width = (int) (width * 0.6);
		button.setLayoutParams(buttonParams);
		msg = (TextView) findViewById(R.id.tvmsg);
		resultmsg = (TextView) findViewById(R.id.result);
		RelativeLayout.LayoutParams resultlParams = (RelativeLayout.LayoutParams) resultmsg
				.getLayoutParams();
		resultlParams.width = (int) (width * 0.6);
		resultmsg.setLayoutParams(resultlParams);
		shibai = (TextView) findViewById(R.id.shibai);
		ViewGroup.LayoutParams iParams = imageView.getLayoutParams();
		iParams.width = (int) (width * 0.8);
		iParams.height = (int) (width * 0.8);
		imageView.setLayoutParams(iParams);
	}

	/**
	 * 开始识别时界面的显示
	 */
	public void setfirst() {
		button.setVisibility(View.INVISIBLE);
		msg.setText("正在捕获电视声音");
		wenhaoImageView.setVisibility(View.INVISIBLE);
		mySurfaceView.setVisibility(View.VISIBLE);
		resultmsg.setText("");
		shibai.setText("正在识别");
	}

	/**
	 * 识别成功时界面的显示
	 */
	public void getresult(String result, String teString) {
		resultmsg.setText("《" + result + "》");
		msg.setText(teString);
		button.setVisibility(View.VISIBLE);
		shibai.setVisibility(View.INVISIBLE);
		mySurfaceView.setVisibility(View.GONE);
		wenhaoImageView.setVisibility(View.GONE);
		button.setText("进入栏目");
	}

	/**
	 * 识别失败时界面的显示
	 */
	public void setfailure() {
		// Recognition is cancelled before the retry button appears, so the retry's startIdentify
		// begins a fresh attempt.
		identify.cancelIdentify();
		wenhaoImageView.setVisibility(View.VISIBLE);
		mySurfaceView.setVisibility(View.INVISIBLE);
		shibai.setText("识别失败");
		msg.setText("请靠近您的电视机重试");
		button.setVisibility(View.VISIBLE);
		button.setText("重新识别");
		if (button.getText().equals("重新识别")) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// setfirst restores the capture screen before identification restarts.
					setfirst();
					identify.startIdentify();

				}
			});
		}
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		Log.d(TAG, result);
		try {
			// Parses the column lookup response. A missing columnId key shows a toast, an empty
			// value returns silently, and any other value opens ColumnDetailsActivity with it as
			// the columnID extra.
			JSONObject jsonObject = new JSONObject(result);

			if (!jsonObject.has("columnId")) {
				Toast.makeText(this, "暂无当前栏目信息", Toast.LENGTH_LONG).show();
				return;
			}
			String columnID = jsonObject.getString("columnId");
			if (columnID.equals("")||columnID==null) {
				return;
			}Intent intent = new Intent(this, ColumnDetailsActivity.class);
			intent.putExtra("columnID", columnID);
			turntoActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void initDataOnFailure() {
	}

	/**
	 * 提示框
	 */
	private void showalert(String string) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("提示");
		alert.setMessage(string);
		alert.setCancelable(false);
		alert.setNegativeButton("关闭", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show();

	}

	/**
	 * 获得积分
	 */
	private void addcoin() {
		long ts = System.currentTimeMillis();
		// verify is the MD5 of the request fields plus a key that is not itself sent; the same
		// timestamp fills both the signed seqno and the posted one, so both sides hash the same
		// text.
		String verify = "cid=XT102&cmd=002&version=1.0&usrid="
				+ uInfo.getUserid() + "&activateid="
				+ "ACTA02013122520003351578" + "&seqno=" + Long.toString(ts)
				+ "&key=" + "1234567890123456";
		String url = Uris.URIS_MONEY;
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cid", "XT102");
		ajaxParams.put("cmd", "002");
		ajaxParams.put("version", "1.0");
		ajaxParams.put("verify", MD5.md5(verify));
		ajaxParams.put("usrid", uInfo.getUserid());
		ajaxParams.put("activateid", "ACTA02013122520003351578");
		ajaxParams.put("seqno", Long.toString(ts));
		// Success is only logged, so the user sees no outcome of the award.
		finalHttp.post(url, ajaxParams, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				System.out.println("已经成功了");
				Log.d(TAG, t);
			}

		});
	}

		/**
		 * Combines each byte pair low byte first, so bytes 0x34 then 0x12 give 0x1234. If items is
		 * more than half the array length, the index error stops the loop and the remaining
		 * entries stay zero.
		 */
		public short[] byteArray2ShortArray(byte[] data, int items) {
		    short[] retVal = new short[items];

		    for (int i = 0; i < items; i++) {
		        try {
		        	retVal[i] = (short) ((data[i * 2] & 0xff) | (data[i * 2 + 1] & 0xff) << 8);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(TAG, "转换错误");
					break;
				}
		    }
		    return retVal;
		}
		
		/**
		 * Returns log10 of the sample variance divided by the full-scale square, so in-range
		 * samples give at most 0. Example: alternating 16384 and -16384 have mean 0 and variance
		 * 16384², giving power 0.25 and about -0.6. Equal samples give variance 0 and negative
		 * infinity, and zero samples give NaN.
		 */
		public double calculatePowerDb(short[] sdata, int off, int samples) {
		    double sum = 0;
		    double sqsum = 0;
		    for (int i = 0; i < samples; i++) {
		        final long v = sdata[off + i];
		        sum += v;
		        sqsum += v * v;
		    }
		    double power = (sqsum - sum * sum / samples) / samples;
		    power /= MAX_16_BIT * MAX_16_BIT;
		    return Math.log10(power);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			Log.d(TAG, "onDestroy");
			// Recognition is cancelled before the recogniser's resources are released.
			identify.cancelIdentify();
			identify.release();
		}
		
}
