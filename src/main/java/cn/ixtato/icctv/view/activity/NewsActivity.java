/*
 * Shows the static news layout as a user-type page; it loads no data, so every data callback is
 * empty.
 */
package cn.ixtato.icctv.view.activity;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;

public class NewsActivity extends BaseActivity {
	@Override
	protected void initDataOnStart(String url, String jsonString) {
			}

	@Override
	protected void initDataOnSucess(String url, String result) {
	}

	@Override
	protected void init() {
		setType(Type.USER);
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_news;
	}

	@Override
	protected void initDataOnFailure() {
	}

}
