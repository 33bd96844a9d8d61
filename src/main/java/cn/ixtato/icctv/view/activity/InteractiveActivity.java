/*
 * Shows the interactive section: init sets the title and type OTHER, commits a new
 * InteractiveFragment into the frame layout's container and calls setVisible.
 */
package cn.ixtato.icctv.view.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.view.fragment.InteractiveFragment;

/**
 * 互动页
 * 
 */
public class InteractiveActivity extends BaseActivity {

	InteractiveFragment interactiveFragment;

	@Override
	protected int getContentView() {
		return R.layout.layout_frame;
	}

	@Override
	protected void init() {
		title.setText("互动");	
		setType(Type.OTHER);
		interactiveFragment = new InteractiveFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.add(R.id.container, interactiveFragment);
		ft.commit();
		setVisible();
	}

	/**
	 * The activity loads no data itself, so the three data callbacks are left empty.
	 */
	@Override
	protected void initDataOnStart(String url, String jsonString) {
		
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
		
	}

	@Override
	protected void initDataOnFailure() {
		
	}
}
