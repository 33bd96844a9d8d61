/*
 * Shows the signed-in user's profile: nickname, round avatar and a blurred copy of the avatar, all
 * taken from the first NewUserloginInfo row in the local database. init loads that row and binds
 * the views through findid. It then creates a Handler before starting fetchHead, whose worker
 * thread downloads the avatar bytes and posts them back for decoding and blurring. onResume
 * compares the "NICK" preference with the stored nickname. Log-off clears the stored login rows
 * and the "islogin" flag before closing.
 */
package cn.ixtato.icctv.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.NewUserloginInfo;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.GaosiUtil;
import cn.ixtato.icctv.util.ImgLoader;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Analyze：个人信息界面
 * 功能：显示个人头像，昵称
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private String TAG = "AccountActivity";
	private Button quitButton;
	private String nickName;
	private TextView nick;
	private ImageView head;
	private ImageView gaosiView;
	private ImageView xiugai;

	private String headPath;
	private TextView icon;
	private TextView shenheView;
	private LinearLayout layout;
	private Handler handler;
	/**
	 * Avatar size in pixels: screen width divided by 3.6 and truncated, so a 1080-pixel screen
	 * gives 300.
	 */
	final int width = (int) (BaseData.getScreenWidth() / 3.6);

	private SharedPreferences sp;
	private NewUserloginInfo uInfo;

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("个人主页");
        sp=getSharedPreferences("userInfo",MODE_PRIVATE);
		List<NewUserloginInfo> res = app.Db().findAll(
				NewUserloginInfo.class);
		// Only the first stored login record is used. With no record, nickName and headPath stay
		// null.
		if (res != null && res.size() > 0) {
			uInfo = res.get(0);
			nickName = uInfo.getNickname();
			headPath = uInfo.getUserface();
			Log.d(TAG, String.valueOf(headPath));
		}
		// findid must run after nickName and headPath are set, because it hands them straight to
		// the nickname view and the avatar loader.
		findid();
		setVisible();

		// Bound to the thread that runs init, so messages posted from the download thread are
		// handled here and may touch views. Message 1 carries the raw avatar bytes as a byte[].
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:

					byte[] bt = (byte[]) msg.obj;
					Bitmap bitmap = BitmapFactory.decodeByteArray(bt, 0,
							bt.length);
					// decodeByteArray returns null for bytes that are not a decodable image, and
					// then the background is left unchanged.
					if (bitmap != null) {
						Drawable drawable = GaosiUtil.BoxBlurFilter(bitmap);
						gaosiView.setImageDrawable(drawable);
					}
					break;

				}
			}

		};
		// Started once the handler exists, which the download thread posts to.
		if (!TextUtils.isEmpty(headPath))
			fetchHead(headPath);
	}

	private void findid() {

		layout = (LinearLayout) findViewById(R.id.waitting);
		shenheView = (TextView) findViewById(R.id.shenhe_name);
		head = (ImageView) findViewById(R.id.nick_yuan);
		ImgLoader.dislpayRoundCornorImg(headPath, head,
				width, null);
		gaosiView = (ImageView) findViewById(R.id.gaosi);
		nick = (TextView) findViewById(R.id.nick_name);
		nick.setText(nickName);
		icon = (TextView) findViewById(R.id.myicon);
		// The ICON extra replaces the text only when it is present and non-empty.
		if((getIntent().getStringExtra("ICON")!=null)&&(!getIntent().getStringExtra("ICON").equals("")))
		{
			icon.setText(getIntent().getStringExtra("ICON"));
		}
		xiugai = (ImageView) findViewById(R.id.bianji);
		xiugai.setOnClickListener(this);
		quitButton = (Button) findViewById(R.id.logoff_btn);
		quitButton.setOnClickListener(this);
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_account;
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

	/**
	 * Starts a new thread on each call. Only a 200 response has its body read and posted as
	 * message 1. Any other status, or a protocol or I/O error, posts nothing, so gaosiView keeps
	 * its current image.
	 */
	private void fetchHead(final String path) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet get = new HttpGet(path);
				try {
					HttpResponse response = httpClient.execute(get);
					Log.d(TAG, response.getStatusLine().getStatusCode() + "");
					if (response.getStatusLine().getStatusCode() == 200) {
						byte[] bp = EntityUtils.toByteArray(response
								.getEntity());
						Message message1 = Message.obtain();
						message1.obj = bp;
						message1.what = 1;
						handler.sendMessage(message1);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bianji:// 编辑按钮
			Intent reviseIntent = new Intent(AccountActivity.this,
					ReviseInfoActivity.class);
			startActivity(reviseIntent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.logoff_btn:
			//清除登录用户信息			
			finalDb.deleteAll(NewUserloginInfo.class);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("islogin", false);
			editor.commit();
			//清除登录状态以及信息
			finish();
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty NICK that differs from the stored nickname is shown in shenheView, and the
		// waitting layout is made visible. An empty or equal value changes nothing, and nothing
		// here hides the layout again.
		String name = sp.getString("NICK", "");
		if ((!name.equals(""))&&(!name.equals(nickName))) {
			shenheView.setText(name);
			layout.setVisibility(View.VISIBLE);
		}
	}
}
