/*
 * Shows one won prize. The caller's intent supplies the title, the user id "UID" and the prize id
 * "ID", and init fires two independent requests. The details request goes through BaseActivity's
 * initGetData and lands in initDataOnSucess, which lists the prize names. getContact calls
 * finalHttp directly and fills the name, phone, address and postcode views. Responses may arrive
 * in either order, since each fills only its own views, and a failure of either shows the same
 * network toast.
 */
package cn.ixtato.icctv.view.activity;

import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.InteractiveUserInfo;
import cn.ixtato.icctv.entity.PrizeDetail;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PrizeDetaileActivity extends BaseActivity{
	private String TAG = "PrizeDetaileActivity";
	private TextView prititle;
	private TextView summary;
	private TextView name;
	private TextView tel;
	private TextView address;
	private TextView zipcode;
	private String uid = "";
	private InteractiveUserInfo info;

	@Override
	protected int getContentView() {
		return R.layout.activity_prize_detaile;
	}

	@Override
	protected void init() {
		this.setType(Type.USER);
		title.setText(this.getIntent().getStringExtra("TITLE"));
		// Views must be looked up before setText on prititle and before either response can
		// arrive.
		findbyid();
		prititle.setText("恭喜您抽中了：");
		uid = this.getIntent().getStringExtra("UID");
		// A missing "ID" extra defaults to 0 and is still sent.
		int id = this.getIntent().getIntExtra("ID", 0);
		Log.d(TAG, uid+"  "+id);
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("uid", uid);
		ajaxParams.put("id", id+"");
		this.initGetData(Uris.URIS_CJ_DETAILS, ajaxParams);
		this.getContact();
	}
	
	private void findbyid() {
		prititle = (TextView) this.findViewById(R.id.pri_title);
		summary = (TextView) this.findViewById(R.id.pri_sum);
		name = (TextView) this.findViewById(R.id.pri_name);
		tel = (TextView) this.findViewById(R.id.pri_tel);
		address = (TextView) this.findViewById(R.id.pri_address);
		zipcode = (TextView) this.findViewById(R.id.pri_code);
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		Log.d(TAG, result);
		// An empty body, a non-zero code or an empty data list leaves the summary view as the
		// layout set it.
		if(!result.equals("")){
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("code") == 0){
					List<PrizeDetail> pri_Detials = ParseUtil.<PrizeDetail>parseDataToCollection(jsonObject,
							"data", PrizeDetail.class);
					if(pri_Detials != null && !pri_Detials.isEmpty()){
						StringBuffer buffer = new StringBuffer();
						for(PrizeDetail detail : pri_Detials){
							buffer.append("　　"+detail.getScratch_name()+"\n\n");
						}
						if(!buffer.toString().equals("")){
							summary.setText(buffer.toString());
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initDataOnFailure() {
		Toast.makeText(this, R.string.network_exception, Toast.LENGTH_SHORT).
    	show();
	}
	
	private void getContact(){
		// Without a uid the contact request is skipped and the contact fields stay as laid out.
		if(uid != null && !uid.equals("")){
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("uid", uid);
			finalHttp.get(Uris.URIS_GET_USER_POSTINFO, ajaxParams, new AjaxCallBack<String>(){
				@Override
				public void onSuccess(String content) {
					Log.d(TAG, content);
					super.onSuccess(content);
					// Only code 0 fills the fields, and any exception, including one from the
					// setText calls, is printed and dropped.
					try {
						JSONObject jsonObject =  new JSONObject(content);
						if(jsonObject.getInt("code") == 0){
							info=ParseUtil.parseDataToEntity(jsonObject, "data", InteractiveUserInfo.class);
							name.setText(info.getRealname());
							tel.setText(info.getMobile());
							address.setText(info.getAddress());
							zipcode.setText(info.getZipcode());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Toast.makeText(PrizeDetaileActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).
			        show();
				}
			});
		}
	}
}
