/*
 * Shows the points-shop product list. init posts a signed request to the score service, and the
 * success handler feeds the parsed products into ShopAdapter and binds it to the list. Tapping any
 * item shows a fixed notice dialog and does not open the product.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.adapter.ShopAdapter;
import cn.ixtato.icctv.entity.Product;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.MD5;
import cn.ixtato.icctv.util.ParseUtil;

import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	private ShopAdapter adapter;
	private List<Product> products;
	private AlertDialog.Builder alert ;
	@Override
	protected void init() {
		title.setText("积分商城");
		setType(Type.USER);
		 // The notice builder is made once, and each item click calls show(), which creates a new
		 // dialog from it.
		 alert=new AlertDialog.Builder(this);  
		  alert.setTitle("提示");  
		  alert.setMessage("即将开通积分兑换，敬请关注");  
		  alert.setCancelable(false);  
		  alert.setNegativeButton("关闭", new DialogInterface.OnClickListener() {  
		       public void onClick(DialogInterface dialog, int which) {  
		       dialog.dismiss();  
		      }  
		     });  
		listView = (ListView) findViewById(R.id.shoplist);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(this);
		adapter = new ShopAdapter(this);
		// 签名原文，MD5后作为verify参数
		String str="cid=YOUR_CID&cmd=005&version=1.0&key=YOUR_KEY";
		// The host can be set through the score.host system property and falls back to a built-in
		// default.
		String scoreUrl="http://"+System.getProperty("score.host", "203.0.113.10")+"/score/service?";
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("cid", "YOUR_CID");
		ajaxParams.put("cmd", "005");
		ajaxParams.put("version", "1.0");
		ajaxParams.put("verify", MD5.md5(str));
		initPostData(scoreUrl, ajaxParams);
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_shopping;
	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
		// getString turns a numeric code into a string too, so both 0 and "0" in the JSON match.
		if (jsonObject.getString("code").equals("0")) {
			products = ParseUtil.parseDataToCollection(jsonObject, "data", Product.class);
			
				// Products are handed to the adapter one at a time before it is attached to the
				// list.
				for (Product product : products) {
					adapter.setdata(product);
				}
			if (adapter != null) {
				listView.setAdapter(adapter);
			}
			
		} 
	} catch (JSONException e) {
		e.printStackTrace();
	}catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}

	@Override
	protected void initDataOnFailure() {
		

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every item shows the same notice, whatever its position.
		alert.show();
	}

}
