/*
 * Asks a newly registered user to activate the account by email, showing the address passed in the
 * EMAIL extra. The button maps the address to a webmail site with webMailUrl and opens that site
 * inside ArticleActivity. When no site is known, it shows a dialog instead, whose confirmation
 * closes the screen and sends an ordered "EMAIL" broadcast.
 */
package cn.ixtato.icctv.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;

public class ActivateEmailActivity extends BaseActivity {
	private String emailAddress = "";
	private TextView mail;
	private Button enter;
	private String TAG = "ActivateEmailActivity";
	@Override
	protected void init() {
		setType(Type.USER);
		// 设置内容，表示当前界面表示激活提示
		title.setText("激活账号");
		// 获取传递的邮箱
		if(!getIntent().getStringExtra("EMAIL").equals("")){
			// An empty EMAIL extra leaves emailAddress empty, which no provider matches.
			emailAddress = getIntent().getStringExtra("EMAIL");
		}
		setVisible();
		// 显示到控件上
		mail = (TextView) findViewById(R.id.email_1);
		mail.setText(emailAddress);
		enter = (Button) findViewById(R.id.activate_email);
		//添加跳转到邮箱网站的点击事件
		enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty string from webMailUrl means no provider matched. Any other value is
				// passed on as the ARTICLE extra.
				String address= webMailUrl(emailAddress);
				if(!address.equals("")){
					Intent emailIntent=new Intent(ActivateEmailActivity.this, ArticleActivity.class);
					emailIntent.putExtra("ARTICLE", address);
					startActivity(emailIntent);
					
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}else{
					AlertDialog.Builder alert=new AlertDialog.Builder(ActivateEmailActivity.this);
					alert.setTitle("提示");
					alert.setMessage("请到您的邮箱激活账号，激活后才能登录");
					alert.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The activity finishes first, then the broadcast goes out with action
							// "EMAIL" and no receiver permission. As an ordered broadcast, it
							// reaches matching receivers one at a time in priority order.
							finish();
							//发送 EMAIL 有序广播
							Intent intent=new Intent();
							intent.setAction("EMAIL");
							sendOrderedBroadcast(intent, null);
							Log.d(TAG, "邮箱已经发送广播");
						}
					});
					alert.show();
					
				}
				
				
			}
		});
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_activate_email;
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
//根据邮箱后缀返回对应的电子邮箱网站
	private String webMailUrl(String email) {

		String temp_substr = "";
        if (email.indexOf("@163") > 0) {
        	temp_substr = "http://mail.163.com";
        }
        else if (email.indexOf("@126") > 0) {
        	temp_substr = "http://www.126.com";
        }
        else if (email.indexOf("@yeah") > 0) {
        	temp_substr = "http://www.yeah.net";
        }
        else if (email.indexOf("@sohu") > 0) {
        	temp_substr = "http://mail.sohu.com/";
        }
        else if (email.indexOf("@sina") > 0) {
        	temp_substr = "http://mail.sina.com.cn";
        }
        else if (email.indexOf("@aliyun") > 0) {
        	temp_substr = "http://mail.aliyun.com/";
        }
        else if (email.indexOf("@tom") > 0) {
        	temp_substr = "http://web.mail.tom.com/";
        }
        else if (email.indexOf("@qq") > 0) {
        	temp_substr = "http://mail.qq.com";
        }
        else if (email.indexOf("@gmail") > 0) {
        	temp_substr = "http://gmail.google.com/";
        }
        else if (email.indexOf("@139") > 0) {
        	temp_substr = "http://mail.10086.cn/";
        }
        else if (email.indexOf("@189") > 0) {
        	temp_substr = "http://webmail1.189.cn/webmail/";
        }
        else if (email.indexOf("@wo") > 0) {
        	temp_substr = "http://mail.wo.com.cn/mail/login.action";
        }
        else if (email.indexOf("@21cn") > 0) {
        	temp_substr = "http://mail.21cn.com";
        }
        else if (email.indexOf("@263") > 0) {
        	temp_substr = "http://www.263.net";
        }
        else if (email.indexOf("@hotmail") > 0) {
        	temp_substr = "https://login.live.com";
        }
           
        return temp_substr;
	}

	
}
