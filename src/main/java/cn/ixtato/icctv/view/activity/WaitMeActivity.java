/*
 * Requests the vote-player endpoint once during init and only records in isInitSuccess that a
 * successful reply arrived. The start and failure callbacks do nothing, and no reply data is read.
 */
package cn.ixtato.icctv.view.activity;

import android.widget.PopupWindow;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.ShareBlank;

public class WaitMeActivity extends BaseActivity {
	
	private ShareBlank shareView;
	
	private PopupWindow ppw;
	/**
	 * 远程调用是否成功
	 */
	private boolean isInitSuccess;

	@Override
	protected void initDataOnStart(String url, String jsonString) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		isInitSuccess=true;
		
	}

	@Override
	protected void initDataOnFailure() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_wait_me;
	}

	@Override
	protected void init() {
		initGetData(Uris.URIS_VOTE_PLAYER);
	}
	
}
