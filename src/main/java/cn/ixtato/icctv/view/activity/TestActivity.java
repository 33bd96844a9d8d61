/*
 * An activity whose hooks are all empty and whose getContentView returns 0 as its layout id.
 */
package cn.ixtato.icctv.view.activity;

public class TestActivity extends BaseActivity {
	@Override
	protected void initDataOnStart(String url, String jsonString) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void init() {
		
	}

	@Override
	protected int getContentView() {
		return 0;
	}
}
