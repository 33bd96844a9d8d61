/*
 * Shows a form for claiming a scratch-card prize passed in through the launching intent. init sets
 * up the title and views, wires the listeners and shows the prize name. On submit, four fields are
 * checked and a confirmation dialog is shown; confirming sends the same entries twice, as a POST
 * to the claim URI and as a GET report to the user-upload URI. Replies to both come back through
 * initDataOnSucess, which tells them apart by URL and parses a JSON reply whose code 0 means
 * success. Each field has a clear button that shows only while the field holds text, and the
 * focused field's row is highlighted.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import cn.ixtato.icctv.util.LogUtil;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class NewAwardActivity extends BaseActivity {

	private static final String TAG = NewAwardActivity.class.getSimpleName();

	private  TextView awardcontent;
	private  EditText nameEdit;
	private  EditText phoneEdit;
	private  EditText addressEdit;
	private  EditText codeEdit;
	private Button cancel1;
	private Button cancel2;
	private Button cancel3;
	private Button cancel4;
	private RelativeLayout name;
	private RelativeLayout phone;
	private RelativeLayout address;
	private RelativeLayout code;
	private Button submit;
	private ScratchResult result;
	private ImageView awardabout;
	private int scratchID;

	private String status;
	private boolean isSubmit = false;

	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		// A reply without an integer "code", or non-JSON text, throws inside the try and is
		// reported as a failed submission.
		if (url.equals(Uris.URIS_NEWCJ_SUBMIT)) {
			try {
				JSONObject jsonobject = new JSONObject(result);
				int resultcode = jsonobject.getInt("code");
				if (resultcode == 0) {
					isSubmit = true;
					// The non-zero branch shows the server's "msg" text in place of a fixed
					// message.
					alertMsg("提交成功\n提交信息被审核无误后会与您联系，感谢参与！");
				} else {
					String msg = jsonobject.getString("msg");
					alertOneMsg(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
				alertOneMsg("提交没成功，请您重新试试。");
			}
		} else if(url.equals(Uris.URIS_URL_USERUP)){
			try {
				JSONObject jsonobject = new JSONObject(result);
				int resultcode = jsonobject.getInt("code");
				if (resultcode == 0) {
					LogUtil.t("上报信息成功", NewAwardActivity.this);
				} else {
					String msg =jsonobject.getString("msg");
					LogUtil.t(msg, NewAwardActivity.this);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	@Override
	protected void initDataOnFailure(String url, String result) {
		// Only a failed claim POST gets the retry message; a failure on any other URL calls
		// setVisible.
		if (url.equals(Uris.URIS_NEWCJ_SUBMIT)) {
			alertOneMsg("提交没成功，请您重新试试。");
		} else {
			setVisible();
		}
	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void onBack() {
		// Leaving needs the user's confirmation, since an unsubmitted claim form forfeits the
		// prize; the back button in initListeners also routes here.
		alertMsgWithTwo("退出领奖单填写后将不能领取奖品，是否确定退出？");
	}


	@Override
	protected void init() {
		super.initTitle(R.string.title_activity_award, Type.USER);
		// initchildView must run before initListeners, which attaches watchers to the views it
		// finds.
		initchildView();
		initListeners();
		Bundle b = getIntent().getExtras();
		// Needs a ScratchResult under the extra key "scratchResult". A
		// missing extra or bundle throws here.
		result = (ScratchResult) b.get("scratchResult");
		// scratch_logid is the claim key sent later by submit and reportScratch.
		scratchID = result.getScratch_logid();

		awardcontent.setText(result.getScratch_name());
		name.requestFocus();
		setVisible();
	}

	private void initchildView() {
		awardabout = (ImageView) this.findViewById(R.id.awardabout);
		ajustImage(awardabout);
		nameEdit = (EditText) this.findViewById(R.id.nameedit);
		phoneEdit = (EditText) this.findViewById(R.id.phoneedit);
		addressEdit = (EditText) this.findViewById(R.id.addressedit);
		codeEdit = (EditText) this.findViewById(R.id.youbianedit);
		cancel1 = (Button) this.findViewById(R.id.quxiao1);
		cancel2 = (Button) this.findViewById(R.id.quxiao2);
		cancel3 = (Button) this.findViewById(R.id.quxiao3);
		cancel4 = (Button) this.findViewById(R.id.quxiao4);
		name = (RelativeLayout) this.findViewById(R.id.name);

		phone = (RelativeLayout) this.findViewById(R.id.phone);

		address = (RelativeLayout) this.findViewById(R.id.dizhi);

		code = (RelativeLayout) this.findViewById(R.id.youbian);

		submit = (Button) this.findViewById(R.id.award_submit);
		awardcontent = (TextView) this.findViewById(R.id.awardcontent);

	
	}

	@Override
	protected int getContentView() {
		return R.layout.interactivelist_award;
	}

	/**
	 * Each field gets a watcher bound to its own clear button and a focus listener bound to its
	 * own row layout.
	 */
	public void initListeners() {
		nameEdit.addTextChangedListener(new MyTextWatch(cancel1, nameEdit));
		phoneEdit.addTextChangedListener(new MyTextWatch(cancel2, phoneEdit));
		addressEdit.addTextChangedListener(new MyTextWatch(cancel3, addressEdit));
		codeEdit.addTextChangedListener(new MyTextWatch(cancel4, codeEdit));
		nameEdit.setOnFocusChangeListener(new FocusChanger(name));
		phoneEdit.setOnFocusChangeListener(new FocusChanger(phone));
		addressEdit.setOnFocusChangeListener(new FocusChanger(address));
		codeEdit.setOnFocusChangeListener(new FocusChanger(code));
		nameEdit.requestFocusFromTouch();

			submit.setOnClickListener(

			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isEmpty trims first, so a field holding only spaces counts as empty.
					if (isEmpty(nameEdit) || isEmpty(phoneEdit)
							|| isEmpty(addressEdit) || isEmpty(codeEdit)) {
						toast("请补全信息！");
					} else if (phoneEdit.getText().toString().length() < 11) {
						toast("手机号不足11位");
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								NewAwardActivity.this);
						final TextView tv = new TextView(NewAwardActivity.this);
						tv.setTextSize(20);
						tv.setGravity(Gravity.CENTER_HORIZONTAL);
						tv.setText("提交后将不能修改所填信息，是否现在提交？");
						builder.setView(tv);
						// Not cancelable, so the dialog closes only through one of its two
						// buttons.
						builder.setCancelable(false);
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
										// The claim POST and the report GET go out together; the
										// report does not wait for the claim's reply.
										submit();
										reportScratch();
									}
								}).setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialoginterface,
											int i) {
										dialoginterface.dismiss();
									}
								}).show();
					}

				}
			});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBack();
			}
		});
	}
	 /**
	  * Shows the wait dialog before posting, so the user sees progress while the claim request is
	  * pending.
	  */
	 private void submit() {
		 AjaxParams param = new AjaxParams();
		 param.put("uid", app.getUuid());
		 param.put("type", "scratch");
		 param.put("scratch_logid", result.getScratch_logid() + "");
		 param.put("realname", nameEdit.getText().toString());
		 param.put("mobile", phoneEdit.getText().toString());
		 param.put("address", addressEdit.getText().toString());
		 param.put("zipcode", codeEdit.getText().toString());
		 showWaitDialog();
		 initPostData(Uris.URIS_NEWCJ_SUBMIT, param);
	 }
	 
	 /**
	  * Sends the same entries as submit under other keys (name, tel, postcode) and type
	  * "scratch_new".
	  */
	 private void reportScratch() {
		AjaxParams params = new AjaxParams();
		params.put("name", nameEdit.getText().toString());
		params.put("tel", phoneEdit.getText().toString());
		params.put("address", addressEdit.getText().toString());
		params.put("postcode", codeEdit.getText().toString());
		params.put("scratch_logid", result.getScratch_logid()+"");
		params.put("type", "scratch_new");
		initGetData(Uris.URIS_URL_USERUP, params);
	 }
	

	private boolean isEmpty(EditText edit) {
		if ("".equals(edit.getText().toString().trim())) {
			return true;
		} else {
			return false;
		}
	}

	private void getUserInfo(String result) {
		try {
			JSONObject jsonobject = new JSONObject(result);
			int resultcode = jsonobject.getInt("code");
			if (resultcode == 0) {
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

	/**
	 * Switches a row's background between the highlight and normal colours as its field gains or
	 * loses focus.
	 */
	class FocusChanger implements View.OnFocusChangeListener {
		RelativeLayout layout;

		FocusChanger(RelativeLayout view) {
			this.layout = view;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				layout.setBackgroundColor(NewAwardActivity.this
						.getResources().getColor(
								R.color.black_10background));
			} else {
				layout.setBackgroundColor(NewAwardActivity.this
						.getResources().getColor(R.color.while_background));
			}
		}
	}

	class MyTextWatch implements TextWatcher {
		Button button;

		/**
		 * Clicking the clear button empties the field, which fires onTextChanged with length 0 and
		 * hides the button again.
		 */
		MyTextWatch(Button button, final EditText edittext) {
			this.button = button;
			this.edittext = edittext;
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edittext.setText("");
				}
			});
		}

		EditText edittext;

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Visibility changes only when text changes, so the button keeps its layout state
			// until the first edit.
			if (s.length() == 0) {
				button.setVisibility(View.GONE);
			} else {
				button.setVisibility(View.VISIBLE);
			}

		}
	}

}
