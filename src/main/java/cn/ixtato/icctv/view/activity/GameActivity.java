/*
 * Shows a games screen by passing the layout's list and its parent view to an ExchangeViewManager.
 * The manager is backed by an ExchangeDataService built for the TAB_HOT tab id. findbyid must run
 * before the manager is created so that both views passed to addView are already looked up.
 */
package cn.ixtato.icctv.view.activity;

import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;

import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class GameActivity extends BaseActivity {

	private ListView listView;
	private ViewGroup fatherGame;
	public static final String TAB_HOT = "57610";// 此次绑定的tab id为57610

	@Override
	protected void init() {
		title.setText("游戏");
		setType(Type.USER);
		findbyid();
		ExchangeDataService exchangeDataService = new ExchangeDataService(TAB_HOT);
		ExchangeViewManager exchangeViewMgr = new ExchangeViewManager(this, exchangeDataService);
		// fatherGame is the container and listView the list that the manager fills.
		exchangeViewMgr.addView(fatherGame, listView);
		setVisible();
	}

	@Override
	protected int getContentView() {

		return R.layout.activity_game;
	}

	/**
	 * 查找
	 */
	public void findbyid() {
		// Both views come from activity_game, which getContentView supplies.
		listView = (ListView) findViewById(R.id.gamelist);
		fatherGame = (ViewGroup) findViewById(R.id.father_game);
	}

	@Override
	protected void initDataOnSucess(String url, String result) {

	}

	@Override
	protected void initDataOnFailure() {

	}

	@Override
	protected void initDataOnStart(String url, String jsonString) {

	}
}
