/*
 * Lets the user change their nickname. init takes the first stored login from the app database to
 * supply the hint and the userid. A tap on the submit button validates the trimmed text and posts
 * it, with the stored "VERIFY" value as a cookie, while a progress dialog shows. On code 0 the new
 * nickname is saved under "NICK" in the "userInfo" preferences and the screen closes. A server
 * error or network failure dismisses the dialog and shows a toast, and the delete icon clears the
 * field and is visible only while it has text.
 */
package cn.ixtato.icctv.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.Uris;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviseInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private String TAG = "ReviseInfoActivity";
	private EditText editText;
	private ImageButton button;
	private SharedPreferences sp;
	private String nicknm;
	private ProgressDialog pd;
	private ImageView delete;
	private NewUserloginInfo uInfo;

	@Override
	protected int getContentView() {
		return R.layout.activity_revise_info;
	}

	@Override
	protected void init() {
		this.setType(Type.USER);
		title.setText("修改昵称");
		// Supplies the "VERIFY" code read when sending and receives "NICK" after a successful
		// change.
		sp = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Only the first stored login is used; when none exist, uInfo stays null, there is no
		// hint and the request goes without a userid.
		List<NewUserloginInfo> res = app.Db().findAll(NewUserloginInfo.class);
		if (res != null && res.size() > 0) {
			uInfo = res.get(0);
		}
		findbyid();
		this.setVisible();
	}

	private void findbyid() {
		button = (ImageButton) this.findViewById(R.id.xiugai);
		button.setOnClickListener(this);
		delete = (ImageView) this.findViewById(R.id.delete);
		delete.setOnClickListener(this);
		editText = (EditText) this.findViewById(R.id.nicknm);
		if (uInfo != null)
			editText.setHint(uInfo.getNickname());
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty field hides the clear icon, so it appears only when there is something
				// to clear.
				if (editText.getText().length() == 0)
					delete.setVisibility(View.GONE);
				else
					delete.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		Log.d(TAG, result);
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("code") == 0) {
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
				// The toast says the change is submitted for review and applies at next login, yet
				// the local "NICK" entry is written right away.
				Toast.makeText(this, "已提交审核,审核通过后,下次登录生效。", Toast.LENGTH_LONG)
						.show();

				SharedPreferences.Editor editor = sp.edit();
				editor.putString("NICK", nicknm);
				editor.commit();
				this.finish();
			} else {
				// The server's error text is shown with its "数据错误：" ("data error:") prefix
				// removed.
				String err = jsonObject.getString("error").replace("数据错误：",
						"");
				Toast.makeText(this, err, Toast.LENGTH_LONG).show();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initDataOnFailure() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		alert("修改失败，请检查网络是否连接！");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.xiugai:
			sendnick();

			break;
		case R.id.delete:
			editText.setText("");
			break;
		}
	}

	@Override
	public void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void sendnick() {
		// A null uInfo sends an empty userid instead of failing here.
		String userid = uInfo == null ? "" : uInfo.getUserid();
		nicknm = editText.getText().toString().trim();
		String verifycode = sp.getString("VERIFY", "");

		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// Length is counted in chars after trimming, so only two to twelve characters pass; "a" is
		// too short and thirteen characters are too long.
		if (nicknm == null || nicknm.equals("")) {
			alert("新昵称不能为空!");
		} else if (nicknm.length() == 1) {
			alert("新昵称有点短哦!");
		} else if (nicknm.length() > 12) {
			alert("新昵称有点长哦!");
		} else {
			// Repeated matching deletes every run of CJK characters, letters, digits, hyphens,
			// underscores and whitespace, so anything left over is a special character. Example:
			// "Ab_1" is consumed as "A", "b_" and "1" and leaves nothing, so it passes; "a!b"
			// leaves "!" and is rejected.
			if (nicknm.replaceAll("[一-龥]*[a-z]*[A-Z]*[0-9]*\\d*-*_*\\s*", "")
					.length() != 0) {
				alert("包含特殊字符！");
			} else {

				pd = new ProgressDialog(this);
				// Back cannot close the dialog, but the cancel button dismisses it. That only
				// hides the dialog, so a later response is still handled, saved, and closes the
				// screen.
				pd.setCancelable(false);
				pd.setTitle(R.string.remove_cache_tip);
				pd.setMessage(this.getResources().getString(
						R.string.fix_running));
				pd.setButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pd.dismiss();
					}
				});
				String url = Uris.URIS_USER_NICKNAME;
				System.out.println("====" + url);
				AjaxParams ajaxParams = new AjaxParams();
				ajaxParams.put("client", Uris.URIS_UC_CLIENT);
				ajaxParams.put("method", "user.alterNickName");
				ajaxParams.put("userid", userid);
				ajaxParams.put("nickname", nicknm);
				// The verify code goes as a cookie header on the shared finalHttp client rather
				// than as a request parameter.
				finalHttp.addHeader("Cookie", "verifycode=" + verifycode);
				Log.d(TAG, "====" + userid + "====" + nicknm);

				this.initPostData(url, ajaxParams);
				// The dialog is shown after the request is issued; both callbacks check isShowing
				// before dismissing.
				pd.show();
			}
		}
	}
}
