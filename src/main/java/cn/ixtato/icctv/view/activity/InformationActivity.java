/*
 * Shows the news section: init sets the title and type, adds a new InfoFragment to the frame
 * layout's container in one committed transaction, then calls setVisible.
 */
package cn.ixtato.icctv.view.activity;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.Type;
import cn.ixtato.icctv.view.fragment.InfoFragment;

/**
 * 资讯页
 */
public class InformationActivity extends BaseActivity {

	InfoFragment infoFragment;
	@Override
	protected void init() {
		title.setText("资讯");
		setType(Type.USER);
		infoFragment = new InfoFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ft.add(R.id.container, infoFragment);
		ft.commit();
		setVisible();
	}

	@Override
	protected int getContentView() {
		return R.layout.layout_frame;
	}

}
