/*
 * Builds one comment row from the current entry of a FloorEntityGroup: it inflates the item
 * layout, fills in the author, message, floor label, agree count and time, and nests a FloorView
 * when the group is not empty. Every click goes through onClick. The "more" view opens a popup
 * with reply and agree actions. Agreeing checks login, then the isPraised flag, then posts to the
 * server. On success it bumps the count, records the praise with agreeToDb and highlights the
 * icon.
 */
package cn.ixtato.icctv.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.FloorEntity;
import cn.ixtato.icctv.entity.FloorEntityGroup;
import cn.ixtato.icctv.util.BaseData;
import cn.ixtato.icctv.util.ConstantUtil;
import cn.ixtato.icctv.util.DateUtil;
import cn.ixtato.icctv.util.DensityUtil;
import cn.ixtato.icctv.util.EventTracker;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;
import cn.ixtato.icctv.view.activity.BaseActivity;
import cn.ixtato.icctv.view.activity.WChatListActivity;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盖楼评论单条布局
 * 
 */
public class FloorContent extends FloorBaseView implements View.OnClickListener {
	Context c;// 上下文
	private View root;

	public FloorContent(Context context, FloorEntityGroup entityGroup,
			OnFloorChosenListener listener) {
		super(context);
		this.listener = listener;
		init(context, entityGroup);
	}

	private void init(Context context, FloorEntityGroup entityGroup) {
		c = context;
		// Padding is in raw pixels, not dp.
		setPadding(0, 10, 0, 10);
		floorGroup = entityGroup;
		setContent();
		// When checkPraised is true, the icon starts highlighted and isPraised is set. A later
		// agree click then shows a message instead of posting.
		if (checkPraised()) {
			setDisableDing();
		}
	}

	/**
	 * For a null entity nothing is inflated, and root keeps whatever value it had before.
	 */
	private void setInfo(FloorEntity entity) {
		if (entity != null) {
			root = LayoutInflater.from(c).inflate(R.layout.item_base_floor,
					null);
			// 设置用户名
			setStatus();
			((TextView) root.findViewById(R.id.user_name)).setText(entity
					.getAuthor());
			// status is filled by setStatus just above; a positive value shows the author name in
			// red.
			if (status > 0)
				((TextView) root.findViewById(R.id.user_name))
						.setTextColor(0xffff0000);
			// 评论内容
			((TextView) root.findViewById(R.id.content_responce)).setText(entity
					.getMessage());
			// 设置楼层
			((TextView) root.findViewById(R.id.floor_index)).setText((Integer) getTag()
					+ "楼");
			// 统计点数
			setNum();
			// 时间
			((TextView) root.findViewById(R.id.time_responce))
					.setText(DateUtil.timeFormat(1000L * entity.getDateline()));
			// 设置监听事件
			root.findViewById(R.id.img_agree).setOnClickListener(this);
			root.findViewById(R.id.sum_up).setOnClickListener(this);
			// The whole row is a click target, but onClick acts on it only if its id matches a
			// handled case. showPPW then looks up content_responce inside that view.
			root.setOnClickListener(this);

		}
	}

	/**
	 * Reads the entity field, so setContent must assign it before calling setInfo; an agree count
	 * of 5 shows as "5顶".
	 */
	private void setNum() {
		((TextView) root.findViewById(R.id.sum_up)).setText(entity.getAgree()
				+ "顶");
	}
	/**
	 * Clears all children and rebuilds from the group's current entity, so it can be called again
	 * to refresh the row.
	 */
	public void setContent() {
		removeAllViews();
		entity = floorGroup.getCurEntity();
		setInfo(entity);
		addView(root);
		if (floorGroup.size() != 0) {
			// 添加展开项
			if (floorGroup.getDivide() >= floorGroup.total()) {
				floorGroup.setOpenMode(true);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			int margin = DensityUtil.dip2px(getContext(), 5);
			lp.setMargins(margin, margin, margin, margin);
			// The nested FloorView gets index -1 and goes into the floors container of the row
			// layout.
			FloorView fv = new FloorView(c, this, -1, listener);
			((ViewGroup) root.findViewById(R.id.floors)).addView(fv);
		}
	}

	public FloorEntityGroup getFloorGroup() {
		return floorGroup;
	}

	public void setFloorGroup(FloorEntityGroup floorGroup) {
		this.floorGroup = floorGroup;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.out:
			showPPW(v);
			break;
		// This id exists only in the popup built by showPPW, so ppw is set when this case runs.
		case R.id.replay:
			ppw.dismiss();
			if (BaseData.isLogin(context)) {
				if (listener != null) {
					listener.onFloorSelected(entity);
				}
			} else {
				((BaseActivity) getContext()).loginForResult(c, "请先登录！");
			}

			break;
		// There is no break here on purpose: after closing the popup, this case falls through to
		// the same agree handling as the row icon and the count.
		case R.id.agree:
			ppw.dismiss();
		case R.id.img_agree:
		case R.id.sum_up:
			// 点赞
			if (!BaseData.isLogin(context)) {
				((BaseActivity) getContext()).loginForResult(c, "登录后才能顶！");
				return;
			}
			// The local flag stops a second request; the server's duplicate code 20009 covers rows
			// that were not flagged.
			if (isPraised) {
				T.show(context, "您已顶过该评论！");
			} else {
				agree();
			}
			break;
		}
	}

	/**
	 * 更多弹窗
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showPPW(View anchorView) {

		LinearLayout ll = (LinearLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.ppw_floor_view, null);
		ll.findViewById(R.id.replay).setOnClickListener(this);
		ll.findViewById(R.id.agree).setOnClickListener(this);
		((TextView) ll.findViewById(R.id.agree_num)).setText(entity.getAgree()
				+ "");
		ll.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Measuring with UNSPECIFIED specs gives the popup's natural size before it is shown. For
		// example, screen width 1080 and popup width 400 give x = 340, and a content top at y 800
		// with height 200 gives y = 620.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		ll.measure(w, h);
		int width = ll.getMeasuredWidth();
		int height = ll.getMeasuredHeight();
		if (isPraised)
			setDisableDing(ll);
		// The previous popup is dismissed before the field is replaced, so no earlier window is
		// left open without a reference.
		if (ppw != null && ppw.isShowing()) {
			ppw.dismiss();
		}
		ppw = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable, together with outside-touchable and focusable, lets touches
		// outside dismiss the popup.
		ppw.setBackgroundDrawable(new BitmapDrawable());
		ppw.setOutsideTouchable(true);
		ppw.setFocusable(true);
		ppw.setAnimationStyle(R.style.scale_bottom_style);
		int[] locationOut = new int[2];

		anchorView.findViewById(R.id.content_responce).getLocationOnScreen(
				locationOut);

		ppw.showAtLocation(this, Gravity.NO_GRAVITY,
				(BaseData.getScreenWidth() - width) / 2, locationOut[1]
						- height + 20);

	}

	/**
	 * Shows a floating "+1" in its own local popup, which is separate from the ppw field, and then
	 * posts the agree request.
	 */
	private void agree() {
		final TextView tv = new TextView(c);
		tv.setText("+1");
		tv.setTextSize(60);
		tv.setPadding(5, 5, 5, 5);
		tv.setTextColor(c.getResources().getColor(R.color.text_green_bule));

		final PopupWindow ppw = new PopupWindow(tv,
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		ppw.setBackgroundDrawable(new BitmapDrawable());
		ppw.setOutsideTouchable(true);
		ppw.setFocusable(true);
		ppw.setAnimationStyle(R.style.up_style);
		int[] location = new int[2];
		View anchorView = findViewById(R.id.img_agree);
		anchorView.getLocationOnScreen(location);
		// The popup is placed 150 px above the icon, but never higher than 350 px from the top.
		// For example, an icon at y 400 gives 250, which is raised to 350.
		int locationH = location[1] - 150;
		if (locationH < 350) {
			locationH = 350;
		}
		ppw.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + 50,
				locationH);
		// The request carries the item id, item type "0", the user's uid and nickname, the
		// entity's tid and pid, and the uid encoded by getBase64Data.
		AjaxParams ap = new AjaxParams();
		ap.put("app", ConstantUtil.APP);
		ap.put("itemid", floorGroup.getItemId());
		ap.put("itemtype", "0");
		ap.put("authorid", BaseData.getUserInfo(context).getUid());
		ap.put("author", BaseData.getUserInfo(c).getUsernick());
		ap.put("tid", entity.getTid() + "");
		ap.put("pid", entity.getPid() + "");
		ap.put("data",
				WChatListActivity.getBase64Data(BaseData
						.getUserInfo(context).getUid()));
		final FinalHttp fh = new FinalHttp();
		String url = Uris.getUrlNotNull(c, Uris.URIS_CHAT_UP);
		fh.post(url, ap, new AjaxCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				ppw.dismiss();
				T.show(getContext(), T.ErrStr);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// If the JSON cannot be parsed, code stays null and takes the failure branch
				// without any message.
				String code = null;
				try {
					code = new JSONObject(t).getString("code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The "+1" plays its exit animation first, and the popup is dismissed on the main
				// looper only after it ends, so the animation stays visible.
				if ("0".equals(code)) {
					if (ppw.isShowing()) {
						Animation ani = AnimationUtils.loadAnimation(context,
								R.anim.up_out);
						ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												ppw.dismiss();
											}
										});
							}
						});
						tv.startAnimation(ani);
					}
					// The count is bumped locally instead of reloaded, then setNum redraws the
					// label.
					entity.setAgree(entity.getAgree() + 1);
					setNum();
					agreeToDb();
					setDisableDing();

				} else {
					if (ppw.isShowing()) {
						Animation ani = AnimationUtils.loadAnimation(context,
								R.anim.scale_out);
						ani.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {
											@Override
											public void run() {
												ppw.dismiss();
											}
										});
							}
						});
						tv.startAnimation(ani);
					}
					// Only code 20000 and code 20009 cause a visible effect; code 20009 is handled
					// as an earlier praise, so it is marked and recorded locally.
					if ("20000".equals(code)) {
						T.show(getContext(), "登录信息错误，请退出重新登录");
					} else if ("20001".equals(code)) {
					} else if ("20002".equals(code)) {
					} else if ("20003".equals(code)) {
					} else if ("20005".equals(code)) {
					} else if ("20006".equals(code)) {
					} else if ("20009".equals(code)) {
						// 不可重复顶
						T.show(getContext(), "您已顶过该评论");
						setDisableDing();
						agreeToDb();
					} else if ("20011".equals(code)) {
					} else if ("30002".equals(code)) {
					}
				}
			}
		});
		// Runs as soon as the request is sent, before any response. The cast requires the context
		// to be a WChatListActivity.
		EventTracker.track(context,
				((WChatListActivity) context).mTopicTitle, "赞", "互动_边看边聊");
	}

	/**
	 * setInfo builds the label from the tag, so this sets the tag and the label together.
	 */
	public void setFloorNum(int i) {
		setTag(i);
		((TextView) root.findViewById(R.id.floor_index)).setText(i + "楼");
	}

	void setDisableDing() {
		setDisableDing(null);
	}

	/**
	 * Sets the flag and highlights the row icon. When a popup view is passed, its agree_img is
	 * highlighted too.
	 */
	private void setDisableDing(View agreeImg) {
		isPraised = true;
		((ImageView) root.findViewById(R.id.img_agree))
				.setImageResource(R.drawable.like_highlight2x);
		if (agreeImg != null)
			((ImageView) agreeImg.findViewById(R.id.agree_img))
					.setImageResource(R.drawable.like_highlight2x);
	}
}
