/*
 * Base activity that gives each screen the application's shared FinalHttp client and FinalDb,
 * fetches JSON from a URL, and reports the outcome through two overridable hooks. A subclass calls
 * initJsonData only after onCreate has run, because the request uses the finalHttp set there. The
 * request's callbacks end in initDataSuccess or initDataFailed. The back key closes the screen
 * with a custom transition.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

public class BaseMediaActivity extends FragmentActivity {
	public FinalDb finalDb;
	public FinalHttp finalHttp;
	public MyApplication app;
	public Context mContext;
	/**
	 * These flags are static, so every activity instance shares them rather than each screen
	 * having its own.
	 */
	public static boolean mP2pInitComplete=false;
    public static boolean mP2pInitSuccess=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		
		// The cast succeeds only when the application object is a MyApplication; otherwise it
		// throws ClassCastException.
		app = (MyApplication) this.getApplicationContext();
		
		finalHttp = app.httpRequest();
		finalDb = app.Db();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 解析json数据获得Dataobjects
	 */
	protected void initJsonData(final String url) {
		// A null or blank URL fails locally with code 103, and no request is sent.
		if (url == null || url.trim().length() == 0) {
			initDataFailed(url, 103, getString(R.string.request_url_null));
			return;
		}
		finalHttp.get(url, new AjaxCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// initDataSuccess runs inside this try, so an exception thrown by a subclass
				// override is also reported through initDataFailed as code 102.
				try {

					if (result != null && !"".equals(result)) {
						JSONObject jsonObject = new JSONObject(result);
						initDataSuccess(url, jsonObject);
					} else {

						initDataFailed(url, 101,
								getString(R.string.server_data_null));
					}
				} catch (Exception e) {
					
					e.printStackTrace();
					initDataFailed(url, 102,
							getString(R.string.server_data_exception));
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Toast.makeText(mContext, "msg = "+strMsg, Toast.LENGTH_SHORT).show();
				// Network errors pass the HTTP library's own errorNo and message to
				// initDataFailed, after showing the message in a toast.
				initDataFailed(url, errorNo, strMsg);
			}
		});

	}

	/**
	 * Empty by default. Subclasses override these hooks to use the parsed response or the error
	 * code: 101 for an empty body, 102 for a parse or handler error, 103 for a missing URL, and
	 * otherwise the library's errorNo.
	 */
	protected void initDataSuccess(String url, JSONObject response) {

	}

	protected void initDataFailed(String url, int errorNo, String strMsg) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here. The screen finishes with the fade and
		// push-right animations, and super.onKeyDown is not called for it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.base_fade_in,
					R.anim.base_push_right_out);
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}
