/*
 * Shows the form where a scratch-card winner enters name, phone, address and postcode, and sends
 * those details to the server. init reads the ScratchResult from the intent and fills the form
 * from the user's saved mailing info. The submit button checks the input and asks for
 * confirmation. It then reports "pass", sends the address to the submit endpoint and sends the
 * same values to the user-update endpoint. Responses are routed by URL in initDataOnSucess. finish
 * reports "cancel" unless a submit response succeeded, and the fields status and isSubmit carry
 * that outcome between the callbacks.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.InteractiveUserInfo;
import cn.ixtato.icctv.entity.ScratchResult;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 互动领奖填写信息界面
 */
public class AwardActivity extends BaseActivity {
	private static final String TAG = "AwardActivity";
	private ImageView awardabout;
	private TextView awardcontent;
	private EditText nameEdit;
	private EditText phoneEdit;
	private EditText addressEdit;
	private EditText codeEdit;
	private Button cancel1;
	private Button cancel2;
	private Button cancel3;
	private Button cancel4;
	private Button submit;
	private RelativeLayout name;
	private RelativeLayout phone;
	private RelativeLayout address;
	private RelativeLayout code;
	/**
	 * Scratch outcome taken from the intent extra "scratchResult"; its log id is copied into
	 * scratchID and its name is shown in awardcontent.
	 */
	private ScratchResult result;
	private int scratchID;
	/**
	 * Set to "pass" in submit() and to "cancel" in finish(); initDataOnSucess reads it to decide
	 * how to handle a submit response.
	 */
	private String status;
	/**
	 * Set only when a submit response carries code 0; finish() reads it to skip the cancel report.
	 */
	private boolean isSubmit = false;
	@Override
	protected void init() {
		initTitle(R.string.title_activity_award,Type.USER);
		initchildView();
		initListeners();
		// The launching intent must carry the "scratchResult" extra, because result is used
		// without a null check on the next line.
		result = (ScratchResult) getIntent().getExtras().get("scratchResult");
		scratchID = result.getScratch_logid();
		awardcontent.setText(result.getScratch_name());
		name.requestFocus();
		setVisible();
		// 用上次留下的邮寄信息填好表单
		AjaxParams param = new AjaxParams();
		param.put("uid", userID);
		// The reply comes back through initDataOnSucess under URIS_GET_USER_POSTINFO and is handed
		// to getUserInfo.
		initGetData(Uris.URIS_GET_USER_POSTINFO, param);
	}
	/**
	 * Sends uid, the scratch log id and the op string ("pass" from submit, "cancel" from finish)
	 * to the report endpoint; its success reply matches no branch in initDataOnSucess.
	 */
	private void reportScratch(String result){
		AjaxParams parm = new AjaxParams();
		parm.put("uid", userID);
		parm.put("scratch_logid", scratchID+"");
		parm.put("op", result);
		initPostData(Uris.URIS_CJ_REPORT, parm);
	}
	/**
	 * Posts the same four form values under other keys plus type "scratch" to the user-update
	 * endpoint; its success reply is not handled by any branch.
	 */
	private void postUserAddress(){
		AjaxParams param = new AjaxParams();
		param.put("name", nameEdit.getText().toString());
		param.put("tel",  phoneEdit.getText().toString());
		param.put("address", addressEdit.getText().toString());
		param.put("postcode", codeEdit.getText().toString());
		param.put("type", "scratch");
		initPostData(Uris.URIS_URL_USERUP, param);
	}
	private void initchildView() {
		awardabout = (ImageView) findViewById(R.id.awardabout);
		ajustImage(awardabout);
		nameEdit = (EditText) findViewById(R.id.nameedit);
		phoneEdit = (EditText) findViewById(R.id.phoneedit);
		addressEdit = (EditText) findViewById(R.id.addressedit);
		codeEdit = (EditText) findViewById(R.id.youbianedit);
		cancel1 = (Button) findViewById(R.id.quxiao1);
		cancel2 = (Button) findViewById(R.id.quxiao2);
		cancel3 = (Button) findViewById(R.id.quxiao3);
		cancel4 = (Button) findViewById(R.id.quxiao4);
		name = (RelativeLayout) findViewById(R.id.name);
		phone = (RelativeLayout) findViewById(R.id.phone);
		address = (RelativeLayout) findViewById(R.id.dizhi);
		code = (RelativeLayout) findViewById(R.id.youbian);
		submit = (Button) findViewById(R.id.award_submit);
		awardcontent = (TextView) findViewById(R.id.awardcontent);
	}
	
	/**
	 * Each edit is paired with its own clear button through MyTextWatch and with its row layout
	 * through FocusChanger.
	 */
	public void initListeners(){
		nameEdit.addTextChangedListener(new MyTextWatch(cancel1,nameEdit));
		phoneEdit.addTextChangedListener(new MyTextWatch(cancel2,phoneEdit));
		addressEdit.addTextChangedListener(new MyTextWatch(cancel3,addressEdit));
		codeEdit.addTextChangedListener(new MyTextWatch(cancel4,codeEdit));
		nameEdit.setOnFocusChangeListener(new FocusChanger(name));
		phoneEdit.setOnFocusChangeListener(new FocusChanger(phone));
		addressEdit.setOnFocusChangeListener(new FocusChanger(address));
		codeEdit.setOnFocusChangeListener(new FocusChanger(code));
		nameEdit.requestFocusFromTouch();
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank fields are checked first; the phone check only counts characters, so
				// "1380013800" (10 chars) is rejected while any 11 or more characters pass.
				if(isEmpty(nameEdit)||isEmpty(phoneEdit)||isEmpty(addressEdit)||isEmpty(codeEdit))
					toast("请补全信息！");
				else if(phoneEdit.getText().toString().length() < 11)
					toast( "手机号不足11位");
				else {
					AlertDialog.Builder builder = new AlertDialog.Builder(AwardActivity.this);
					TextView tv = new TextView(AwardActivity.this);
					tv.setTextSize(20);
					tv.setGravity(Gravity.CENTER_HORIZONTAL);
					tv.setText("提交后将不能修改所填信息，是否现在提交？");
					builder.setView(tv);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// submit() runs before postUserAddress(); both read the edits at this
							// moment, so the two requests carry the same values.
							submit();
							postUserAddress();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
	}
	/**
	 * status is set before the request is sent so that the reply takes the "pass" branch in
	 * initDataOnSucess; the pass report goes out first, without waiting for the address reply.
	 */
	private void submit(){		
		AjaxParams param = new AjaxParams();
		param.put("uid", userID);
		param.put("realname", nameEdit.getText().toString());
		param.put("mobile", phoneEdit.getText().toString());
		param.put("address", addressEdit.getText().toString());
		param.put("zipcode", codeEdit.getText().toString());	
		status = "pass";
		reportScratch(status);
		initPostData(Uris.URIS_SUBMIT_USER_POSTADDRESS, param);
	}
	private boolean isEmpty(EditText edit) {
		// Trimming makes a whitespace-only field count as empty.
		return "".equals(edit.getText().toString().trim());
	}
	@Override
	protected int getContentView() {		
		return R.layout.interactivelist_award;
	}
	/**
	 * Shows a field's clear button only while the field holds text; the button empties the field,
	 * which fires onTextChanged with length 0 and hides the button again.
	 */
	class MyTextWatch implements TextWatcher {
		EditText edittext;
		Button button;
		MyTextWatch(Button button, EditText edittext) {
			this.button = button;
			this.edittext = edittext;
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edittext.setText("");
				}
			});
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// s is the whole current text, so visibility follows the field's full length and not
			// just the edit.
			if (s.length() == 0) {
				button.setVisibility(View.GONE);
			} else
				button.setVisibility(View.VISIBLE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
	}

	/**
	 * Gives a row the black_10background colour while its edit has focus, and while_background
	 * otherwise.
	 */
	class FocusChanger implements View.OnFocusChangeListener {
		RelativeLayout layout;

		FocusChanger(RelativeLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus){
				layout.setBackgroundColor(getResources().getColor(
						R.color.black_10background));
			}
			else {
				layout.setBackgroundColor(getResources().getColor(
						R.color.while_background));
			}
		}
	}
	/**
	 * Only code 0 fills the form; a parse error is printed and leaves the form as it was. Filling
	 * the edits fires the text watchers, so the clear buttons appear.
	 */
	private void getUserInfo(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			int re = jsonobject.getInt("code");
			if (re == 0) {
				InteractiveUserInfo userinfo = ParseUtil.parseDataToEntity(
						jsonobject, "data", InteractiveUserInfo.class);
				nameEdit.setText(userinfo.getRealname());
				phoneEdit.setText(userinfo.getMobile());
				addressEdit.setText(userinfo.getAddress());
				codeEdit.setText(userinfo.getZipcode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void initDataOnSucess(String url, String result) {
		// Requests are told apart by comparing the URL for equality with the known endpoints.
		if (url.equals(Uris.URIS_GET_USER_POSTINFO))
			getUserInfo(result);
		else if (url.equals(Uris.URIS_SUBMIT_USER_POSTADDRESS)){
			// status can already be "cancel" if finish() ran before this reply arrived; in that
			// case the server message is only logged.
			if(status.equals("pass")){
				try {
					JSONObject jsonobject = new JSONObject(result);
					int re = jsonobject.getInt("code");
					if (re == 0) {
						// isSubmit must be set before finish() so that finish skips the cancel
						// report.
						isSubmit = true;
						toast("提交成功！");
						this.finish();
					} else{
						String msg = jsonobject.getString("msg");
						toast("提交失败!"+msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
			else{
				String msg;
				try {
					msg = new JSONObject(result).getString("msg");
					Log.d("scratch cancel", msg);
				} catch (Exception e) {
				}
				
			}
			
		}
	}
	@Override
	protected void initDataOnFailure() {
	}
	@Override
	protected void initDataOnStart(String url, String jsonString) {		
	}
	@Override
	protected void initDataOnFailure(String url, String result) {
		// A failed submit only shows a toast, so the user can retry; failures of all other
		// requests call setVisible.
		if (url.equals(Uris.URIS_SUBMIT_USER_POSTADDRESS)) {
			toast("提交失败！请检查网络连接！");
		}
		else setVisible();
	}
	
	@Override
	protected void onBack() {
		// The back button and onBack both lead here, so leaving always asks for confirmation
		// first.
		alertMsgWithTwo("退出领奖单填写后将不能领取奖品，是否确定退出？");
	}
	
	@Override
	public void finish() {
		super.finish();
		if(!isSubmit){
			status = "cancel";
			reportScratch(status);
		}
	}
	
}
