package cn.ixtato.icctv.view.activity;

import cn.ixtato.icctv.entity.Type;

/**
 * Web page showing the recognition result; the URL comes in the bundle's "url" key.
 */
public class ShakeTVResultActivity extends WebviewActivity{
	@Override
	protected void init() {
		super.init();
		// Title is set after super.init so it overrides the base setup.
		initTitle("听音识台", Type.USER);
	}

	@Override
	protected void setTitleType() {
		// WebviewActivity sets the title on resume and on each page finish: keep this screen's.
		initTitle("听音识台", Type.USER);
	}
}
