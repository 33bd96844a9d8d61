/*
 * Settings screen with two persisted switches and two tappable rows. init loads the "userInfo"
 * preferences and binds the views; each switch restores its state from a preference that defaults
 * to true and writes the new state back on every change, and the push switch also starts or stops
 * the push service. Tapping the version row fetches update data over HTTP, compares the server
 * version with the installed version code, and may show a dialog whose confirm button starts
 * UpdateService unless it is already running. Tapping the about row opens AboutActivity.
 */
package cn.ixtato.icctv.view.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.encapsulation.AfmobiUtil;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.entity.Version;
import cn.ixtato.icctv.util.NetUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.UpdateService;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.MyAlert;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * 设置Activity
 *
 */
public class MysettingActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
	
	private String TAG = "MysettingActivity";
	
	private CheckBox alertCheckBox,pushCheckBox;
	private TextView versionnum;
	private RelativeLayout aboutLayout,versionLayout;
	
	/**
	 * Preferences file whose keys IS_ALERT_NET and IS_PUSH both default to true when absent.
	 */
	private SharedPreferences sp;
	/**
	 * Set by the latest successful update check and read by startDownload, so a download needs a
	 * completed check first.
	 */
	private Version version;
	
	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("设置");
		// sp must be ready before findbyid, which reads it to set the switches' initial states.
		sp = getSharedPreferences("userInfo", MODE_PRIVATE);
		findbyid();
		setVisible();
	}


	private void findbyid() {
		alertCheckBox = (CheckBox) findViewById(R.id.alert_on_off);
		// setChecked runs before the listener is attached, so restoring the saved state triggers
		// no toasts or service calls.
		alertCheckBox.setChecked(sp.getBoolean("IS_ALERT_NET", true));
		alertCheckBox.setOnCheckedChangeListener(this);
		
		pushCheckBox = (CheckBox) findViewById(R.id.push_on_off);
		pushCheckBox.setChecked(sp.getBoolean("IS_PUSH", true));
		pushCheckBox.setOnCheckedChangeListener(this);
		
		versionLayout = (RelativeLayout) findViewById(R.id.version);
		versionLayout.setOnClickListener(this);
		
		aboutLayout = (RelativeLayout) findViewById(R.id.about);
		aboutLayout.setOnClickListener(this);
		
		versionnum = (TextView) findViewById(R.id.versionnum);
		// Shows the version name with a V prefix, e.g. "V2.1" for versionName "2.1", or "V0.0" if
		// the lookup fails.
		versionnum.setText("V"+getAppVersionName(this));
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_mysetting;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {

	}

	@Override
	protected void initDataOnFailure() {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version:
			// When offline, a tap only shows a toast and no request is sent.
			if (!NetUtil.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(this, "正在检查更新，请稍后", Toast.LENGTH_SHORT).show();
				String checkUrl =  Uris.getUrlNotNull(MysettingActivity.this, Uris.URIS_VERSION_UPDATE) + "&applyName=1386728376";
				System.out.println("===="+checkUrl);
				finalHttp.get(checkUrl, new AjaxCallBack<String>() {
	
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject jsonObject = new JSONObject(t);
							version =ParseUtil.parseDataToEntity(jsonObject, "data", Version.class);
							// The server's version name is parsed as an integer and compared with
							// the local versionCode: a server value of "12" against installed code
							// 11 shows the dialog, while code 12 or higher shows the up-to-date
							// toast. A non-numeric name throws and is caught below, so nothing is
							// shown.
							int versionnum = Integer.valueOf(version.getVersionsName());
							System.out.println("=版本"+versionnum);
							System.out.println("=版本"+version);
							if (MysettingActivity.getAppVersion(MysettingActivity.this) >= versionnum) {
								Toast.makeText(MysettingActivity.this, "您的应用已是最新版", Toast.LENGTH_LONG).show();
							}else {
								final MyAlert alert = new MyAlert(MysettingActivity.this, R.style.dialog);
								alert.settitle("版本升级", version.getVersionsinfo());
								alert.setnum(version.getVersionsNum());
								alert.setbtnback(R.drawable.button_gray);
								// The dismiss button appears only when the update flag equals "0";
								// otherwise the non-cancelable dialog leaves upgrading as the only
								// choice.
								if (version.getVersionsUpdate() !=null && version.getVersionsUpdate().equals("0")) {
									alert.setNegativeButton("暂不升级", new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											alert.dismiss();
										}
									});
								}
								alert.setPositiveButton("立即升级", new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										startDownload();
										alert.dismiss();
									
									}
								});
								alert.setCancelable(false);
								alert.show();
						}
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			break;
		case R.id.about:
			Intent aboutintent = new Intent(MysettingActivity.this, AboutActivity.class);
			startActivity(aboutintent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns the installed versionCode, or 0 if the package lookup fails.
	 */
	public static int getAppVersion(Context context) {
		int versionCode = 0;
		try {
			
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
			versionCode = info.versionCode;
			
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public static String getAppVersionName(Context context) {
		String versionName = "0.0";
		try {
			
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
			versionName = info.versionName;
			
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	private void startDownload() {
		// The target file is the cache path plus ICCTV, the version name and ".apk", e.g.
		// "ICCTV12.apk" in the cache folder for version "12".
		String filepath = fileCachePath+"/ICCTV"+version.getVersionsName()+".apk"; //file path
		String downloadUrl = version.getVersionsUrl();
		Intent updateIntent = new Intent(MysettingActivity.this, UpdateService.class);
		updateIntent.putExtra("PATH", filepath);
		updateIntent.putExtra("DOWNLOAD", downloadUrl);
		
		ActivityManager mActivityManager = (ActivityManager) getSystemService(
				ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> mServiceList =
				mActivityManager.getRunningServices(100);
		String serviceName = "cn.ixtato.icctv.util.UpdateService";
		// A tap while the service is already running shows a toast instead of starting it a second
		// time.
		if(!isServiceRunning(mServiceList, serviceName)){
		startService(updateIntent);
		}
		else{
			Toast.makeText(this, "已经在下载了，请稍安勿躁", Toast.LENGTH_LONG).show();
		}
	}
	private boolean isServiceRunning(
			List<ActivityManager.RunningServiceInfo> mServiceList, String name) {
		for( int i=0; i<mServiceList.size(); i++){
			Log.d(TAG, mServiceList.get(i).service.getClassName());
			// Matching is by exact fully qualified class name, so the string in startDownload must
			// follow any rename or move of the service.
			if(name.equals(mServiceList.get(i).service.getClassName()))
				return true;
			
		}
		return false;
	}


	@Override
	public void onCheckedChanged(CompoundButton comButton, boolean isCheck) {
		// One editor is used per change and committed synchronously at the end; a view outside the
		// two cases commits no changes.
		SharedPreferences.Editor editor = sp.edit();

		switch (comButton.getId()) {
		case R.id.alert_on_off:
			if (isCheck) {
				Toast.makeText(this, "提醒已打开", Toast.LENGTH_SHORT).show();
				editor.putBoolean("IS_ALERT_NET", true);
			}else {
				Toast.makeText(this, "提醒已关闭", Toast.LENGTH_SHORT).show();
				editor.putBoolean("IS_ALERT_NET", false);
			}
			break;
		case R.id.push_on_off:
			if (isCheck) {
				Toast.makeText(this, "推送已打开", Toast.LENGTH_SHORT).show();
				// The preference is written together with the service start or stop, so on the
				// next visit the switch shows the last request.
				AfmobiUtil.startPushService(this);
				editor.putBoolean("IS_PUSH", true);
			}else {
				Toast.makeText(this, "推送已关闭", Toast.LENGTH_SHORT).show();
				AfmobiUtil.stopPushService(this);
				editor.putBoolean("IS_PUSH", false);
			}
			break;

		default:
			break;
		}
		
		editor.commit();
	}

}
