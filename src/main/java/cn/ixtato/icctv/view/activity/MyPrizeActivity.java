/*
 * Shows the prizes won by the locally stored user. The first NewUserloginInfo record in the
 * database supplies the uid for a prize-list request. A reply with code 0 is parsed from its
 * "data" array into Prize objects, which fill the list, or an empty-list hint is shown instead.
 * Tapping a row opens PrizeDetaileActivity with that prize's subject, content and id together with
 * the user id.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.PrizeAdapter;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.Prize;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.ParseUtil;
import cn.ixtato.icctv.util.Uris;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPrizeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private ListView listView;
	private PrizeAdapter adapter;
	private TextView pri;// 为空时显示该字样提示
	/**
	 * Set only when a stored user exists. onItemClick reads it, and rows exist only after a
	 * request that needed it.
	 */
	private NewUserloginInfo uInfo;
	private String TAG ="MyPrizeActivity";
	
	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("得奖信息");
		listView = (ListView) findViewById(R.id.listView_11);
		pri = (TextView) findViewById(R.id.pri_tishi);
		adapter = new PrizeAdapter(this);
		listView.setOnItemClickListener(this);
		// With no stored user, no request is made and the screen stays empty.
		List<NewUserloginInfo> res = app.Db().findAll(NewUserloginInfo.class);
		if (res != null && res.size() > 0) {
			uInfo = res.get(0);
			AjaxParams ajaxParams = new AjaxParams();
			ajaxParams.put("uid", uInfo.getUserid());
			initGetData(Uris.URIS_CJ_USER_LIST, ajaxParams);
		}
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_my_prize;
	}
	
	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		Log.d(TAG, result);
		// An empty reply, or a reply whose code is not 0, changes nothing on screen.
		if (!result.equals("")) {
			try {
				List<Prize> prizes = null;
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					// If parsing yields null or an empty list, the hint text is shown in place of
					// the list.
					prizes = ParseUtil.parseDataToCollection(jsonObject, "data", Prize.class);
					System.out.println("===" + prizes);
					if (prizes == null || prizes.isEmpty()) {
						pri.setVisibility(View.VISIBLE);
						setVisible();
					} else if (listView != null && adapter != null) {
						adapter.setlist(prizes);
						listView.setAdapter(adapter);
						setVisible();
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void initDataOnFailure() {
		toast("网络异常，请检查网络连接状况");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
            int position, long rowId) {
		// The position comes straight from the list view and indexes the list last passed to
		// setlist.
		Prize prize = (Prize) adapter.getItem(position);
		   Intent intent = new Intent(this, PrizeDetaileActivity.class);
		   String title = prize.getSubject();
           int id = prize.getId();
           String summary = prize.getContent();
		   intent.putExtra("TITLE", title);
		   intent.putExtra("SUM", summary);
		   intent.putExtra("UID", uInfo.getUserid());
		   intent.putExtra("ID", id);
		   startActivity(intent);
	}
}
