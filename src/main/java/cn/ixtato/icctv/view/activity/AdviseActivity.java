/*
 * Collects user feedback and posts it to the server. init() runs from BaseActivity's view setup.
 * It shows the form at once, since no data is loaded, and wires the send button to doSubmit().
 * doSubmit() checks the trimmed content and contact fields and shows a toast for the first rule
 * that fails. Otherwise it hands the values to submitFeedbackData(), which posts them together
 * with the platform, the app version and the OS release. The static validators and getAppVersion()
 * need no activity state.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.Uris;

import java.util.regex.Pattern;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@desc 意见反馈
 */
public class AdviseActivity extends BaseActivity {
	private EditText etContent;
	private EditText etContact;
	private Button sendButton;

	/**
	 * Upper bound on the trimmed feedback content, counted in chars.
	 */
	final int MAX_LENGTH = 1000;
	int Rest_Length = MAX_LENGTH;

	@Override
	protected void init() {
		// USER leaves only the back button in the header. setVisible() is called straight away
		// because this screen loads nothing before it can be shown.
		setType(Type.USER);
		setVisible();
		title.setText("反馈意见");
		etContent = (EditText) this.findViewById(R.id.et_feedback_content);
		etContact = (EditText) this.findViewById(R.id.et_feedback_contact);
		
		sendButton = (Button) this.findViewById(R.id.send_btn);
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_advise;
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

	private void doSubmit() {

		// Every toast here is pinned to the top, offset by a quarter of the screen height (a 1920
		// px screen gives 480 px). The height is passed on so the network-failure toast lands in
		// the same place.
		int SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;

		String feedbackContent = etContent.getText().toString().trim();
		String feedbackContact = etContact.getText().toString().trim();
		// Both fields were trimmed, so whitespace-only content counts as empty here.
		if (feedbackContent == null || "".equals(feedbackContent)) {
			Toast toast = Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, SCREEN_HEIGHT / 4);
			toast.show();
		} else if (feedbackContent.length() > MAX_LENGTH) {

			Toast toast = Toast.makeText(this, "您写的内容过多，请删除些", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, SCREEN_HEIGHT / 4);
			toast.show();
		} else if ((feedbackContact != null && feedbackContact.length() > 0 && (feedbackContact != null && !"".equals(feedbackContact))
				&& (!isAllDigit(feedbackContact) || !(feedbackContact.length() == 11)))
				&& !isLegalEmail(feedbackContact)) {
			Toast toast = Toast.makeText(this, "您输入的联系方式有误，请重新输入", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP, 0, SCREEN_HEIGHT / 4);
			toast.show();
		} else {
			submitFeedbackData(feedbackContent, feedbackContact, SCREEN_HEIGHT);// 将数据办到服务器
		}
	}

	private void submitFeedbackData(String content, String contact, final int HEIGHT) {
		// When no URL comes back, nothing is sent and the user sees no message.
		String feedbackUrl = Uris.getUrlNotNull(AdviseActivity.this, Uris.URIS_FEEDBACK);
		System.out.println("===" + Build.VERSION.RELEASE);
		if (feedbackUrl != null) {
			AjaxParams params = new AjaxParams();
			params.put("content", content);
			params.put("contact", contact);
			params.put("appplat", "android");
			params.put("appversion", getAppVersion(this));
			params.put("phoneversion", android.os.Build.VERSION.RELEASE);
			params.put("source", "3");
			// Posts straight through finalHttp rather than initPostData(), so the base class's
			// cache and loading hooks (left empty above) are not involved.
			finalHttp.post(feedbackUrl, params, new AjaxCallBack<String>() {

				
				@Override
				public void onSuccess(String result) {
					Log.i("zl", "result = " + result);
					// An empty or blank body is treated as a server problem.
					if (result != null && !"".equals(result.trim())) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							// errtype 0 means accepted: confirm, close the screen and slide it
							// out.
							if(jsonObj.getInt("errtype") == 0){
								System.out.println("========="+jsonObj.getInt("errtype"));
								Toast.makeText(AdviseActivity.this, R.string.feedback_submit_success, Toast.LENGTH_SHORT).show();
								AdviseActivity.this.finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
							else{
								// Any other errtype shows the server's own msg. A JSONException,
								// such as a missing key or a non-JSON body, is only printed, so
								// the user sees no toast.
								String errMsg = jsonObj.getString("msg");
								Toast.makeText(AdviseActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(AdviseActivity.this, "服务器问题，请耐心等候修复", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast toast = Toast.makeText(AdviseActivity.this, R.string.network_exception, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, HEIGHT / 4);
					toast.show();
				}

			});
		}
	}

	/**
	 * Blank input returns false before matching, so "" is not counted as digits even though [0-9]*
	 * would match it. The pattern must match the whole string, so "123a" fails.
	 */
	public boolean isAllDigit(String contact) {
		Pattern pattern = Pattern.compile("[0-9]*");
		if (contact == null || contact.trim().length() == 0) {
			return false;
		}
		return pattern.matcher(contact).matches();
	}

	/**
	 * 效验邮箱
	 * 
	 * @param email
	 * @return
	 */
	public static boolean isLegalEmail(String email) {
		// Whole-string match: word characters optionally joined by - + . before the @, then a
		// domain with at least one dot-separated part after it.
		Pattern emailer = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		if (email == null || email.trim().length() == 0) {
			return false;
		}
		return emailer.matcher(email).matches();
	}

	/**
	 * 校验手机号码
	 */
	public static boolean isLegalMobilephone(String mobilePhone) {
		Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		if (mobilePhone == null || mobilePhone.trim().length() == 0) {
			return false;
		}
		return pattern.matcher(mobilePhone).matches();
	}

	public static boolean isLegalTelephone(String telephone) {
		// An optional 3–4 digit area code, either in parentheses or followed by a hyphen, then 7–8
		// digits. For example "(0123)1234567" and "0123-12345678" match.
		Pattern pattern = Pattern.compile("^(\\(\\d{3,4}\\)|\\d{3,4}-)?\\d{7,8}$");
		if (telephone == null || telephone.trim().length() == 0) {
			return false;
		}
		return pattern.matcher(telephone).matches();
	}

	/**
	 * Returns the manifest versionName, or "0.0" when the package lookup fails.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			return packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "0.0";
	}
	
	@Override
	protected void onBack() {
		// super closes the screen. The soft keyboard is then hidden through the decor view's
		// window token, so it does not stay up after the form goes away.
		super.onBack();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

}
