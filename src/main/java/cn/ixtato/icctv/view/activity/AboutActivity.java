/*
 * Shows the about screen and puts the app version, read through
 * MysettingActivity.getAppVersionName, after a "V" in tv_app_version.
 */
package cn.ixtato.icctv.view.activity;

import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;

/**
 * 关于：应用图标、版本号与简介
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void init() {
		setType(Type.USER);
		title.setText("关于");
		((TextView) findViewById(R.id.tv_app_version)).setText("V"
				+ MysettingActivity.getAppVersionName(this));
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_about;
	}
}
