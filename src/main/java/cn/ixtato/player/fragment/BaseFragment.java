/*
 * Splits view creation for subclasses: the layout id comes from setContentLayout, then findViews
 * and setListeners run in that order on the inflated view.
 */
package cn.ixtato.player.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the player's fragments: inflates setContentLayout(), then findViews and setListeners.
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;

	protected abstract int setContentLayout();

	protected void findViews(View rootView) {
	}

	protected void setListeners() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so mContext is set by the time findViews runs.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Not attached to container; the fragment manager adds the returned view.
		View rootView = inflater.inflate(setContentLayout(), container, false);
		findViews(rootView);
		setListeners();
		return rootView;
	}
}
