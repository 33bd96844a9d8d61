/*
 * Builds the 我的 tab. initChildView fills two LinearLayouts with rows through addRow and sends the
 * header views to onClick; refresh rewrites the name and the login label from BaseData each time
 * the fragment resumes. Login is checked when a row or the header is clicked, not when it is
 * built, so the rows follow a login made elsewhere. The host must be a BaseActivity for the login
 * prompt to work.
 */
package cn.ixtato.icctv.view.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.LogicUtil;
import cn.ixtato.icctv.view.activity.AboutActivity;
import cn.ixtato.icctv.view.activity.AccountActivity;
import cn.ixtato.icctv.view.activity.AdviseActivity;
import cn.ixtato.icctv.view.activity.BaseActivity;
import cn.ixtato.icctv.view.activity.FavoriteActivity;
import cn.ixtato.icctv.view.activity.MeActivity;
import cn.ixtato.icctv.view.activity.MyPrizeActivity;
import cn.ixtato.icctv.view.activity.MysettingActivity;

/**
 * 我的: login state and name of the stored user, and the rows that open the user screens. Rows
 * that need a user ask for the login first.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Null until initChildView runs, which onResume checks before refreshing.
	 */
	private TextView userName;
	private TextView userLogin;

	@Override
	protected void init() {
		TAG = "UserFragment";
	}

	@Override
	protected int getContentViewID() {
		return R.layout.fragment_user;
	}

	@Override
	protected void initChildView(View view) {
		userName = (TextView) view.findViewById(R.id.user_name);
		userLogin = (TextView) view.findViewById(R.id.user_login);
		userLogin.setOnClickListener(this);
		view.findViewById(R.id.user_info).setOnClickListener(this);
		LinearLayout infos = (LinearLayout) view.findViewById(R.id.user_infos);
		// Only the account and prize rows need a login; the others open straight away.
		addRow(infos, R.drawable.icon_user_head_dark, "我的账户", AccountActivity.class, true);
		addRow(infos, R.drawable.icon_clock_white, "参与记录", FavoriteActivity.class, false);
		addRow(infos, R.drawable.icon_prize, "我的奖品", MyPrizeActivity.class, true);
		LinearLayout links = (LinearLayout) view.findViewById(R.id.user_links);
		addRow(links, R.drawable.icon_setting, "设置", MysettingActivity.class, false);
		addRow(links, R.drawable.icon_edit, "意见反馈", AdviseActivity.class, false);
		addRow(links, R.drawable.logo, "关于", AboutActivity.class, false);
	}

	/**
	 * Inflates one item_link row with its icon and text and adds it to parent; when needLogin is
	 * set, a click checks the login state at that moment.
	 */
	private void addRow(LinearLayout parent, int icon, final String text, final Class<?> screen,
			final boolean needLogin) {
		// Inflated against parent to get its layout params, but added only at the end.
		View row = LayoutInflater.from(context).inflate(R.layout.item_link, parent, false);
		((ImageView) row.findViewById(R.id.link_icon)).setImageResource(icon);
		((TextView) row.findViewById(R.id.link_text)).setText(text);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged out on a row that needs a user: the host BaseActivity shows the login
				// with a prompt instead of opening the screen.
				if (needLogin && !BaseData.isLogin(context)) {
					((BaseActivity) context).loginForResult(context, "请先登录");
				} else {
					LogicUtil.enter(context, screen, null, false);
					// The row text is the tracked event name, with 我的 as its page.
					EventTracker.track(context, text, "按钮查看", "我的");
				}
			}
		});
		parent.addView(row);
	}

	@Override
	public void onClick(View v) {
		boolean login = BaseData.isLogin(context);
		Intent intent;
		// Only user_info with a logged-in user opens the account. user_login always opens
		// MeActivity, and so does user_info when logged out; MeActivity is told whether to check
		// the account or to log in.
		if (v.getId() == R.id.user_info && login) {
			intent = new Intent(context, AccountActivity.class);
		} else {
			intent = new Intent(context, MeActivity.class);
			intent.putExtra(MeActivity.LOGIN_TYPE, login ? MeActivity.LOGIN_CHECK : MeActivity.LOGIN_LOGIN);
		}
		LogicUtil.enter(context, intent, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume can run before the views exist.
		if (userName != null) {
			refresh();
		}
	}

	@Override
	public void refresh() {
		boolean login = BaseData.isLogin(context);
		// A logged-in state is expected to have stored user info, whose nickname is shown.
		userName.setText(login ? BaseData.getUserInfo(context).getUsernick() : "未登录");
		userLogin.setText(login ? "会员中心" : "登录");
	}

	@Override
	protected void initDataOnStart(String url, String result) {
	}

	@Override
	protected void initDataOnSucess(String url, String result) {
	}

	@Override
	protected void initDataOnFailure() {
	}
}
