/*
 * Displays a list of promoted apps through the Umeng exchange view manager, which fills listView
 * inside the f1 container for the TAB_HOT slot; the activity makes no requests of its own, so its
 * data callbacks stay empty.
 */
package cn.ixtato.icctv.view.activity;

import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class AppActivity extends BaseActivity{

	public static final String TAB_HOT = "55424";
	private ListView listView;
	private ViewGroup f1;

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
		title.setText("热门应用");
		setType(Type.USER);
		// Must run first because addView needs both views.
		findbyid();

		ExchangeDataService exchangeDataService = new ExchangeDataService(
				TAB_HOT);
		ExchangeViewManager exchangeViewMgr = new ExchangeViewManager(this,
				exchangeDataService);
		exchangeViewMgr.addView(f1, listView);
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_app;
	}

	public void findbyid(){
		listView = (ListView) findViewById(R.id.applist);
		f1 = (ViewGroup) findViewById(R.id.father1);
	}


}
