/*
 * Shows the activity_version screen. It loads no data, and its only setup is the setVisible call
 * in init.
 */
package cn.ixtato.icctv.view.activity;

import cn.ixtato.icctv.R;

public class VersionActivity extends BaseActivity {

	@Override
	protected void initDataOnStart(String reqUril, String jsonData) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		
	}

	@Override
	protected void initDataOnFailure() {
		
	}

	
	@Override
	protected void init() {
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_version;
	}

}
