/*
 * A single horizontal row of the same four share items on a white background. Like ShareBlank, it
 * pushes share content, its own tag and tracking events to every item, and it also forwards a
 * share-state listener.
 */
package cn.ixtato.icctv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.TrackEventInfo;
import cn.ixtato.icctv.util.ShareUtil;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareBottomBlank extends FrameLayout {
	private ShareItem[] items;
	private Context context;
	private LinearLayout linear;
	/**
	 * Reaches the items only when setShareInfo copies it.
	 */
	private ShareUtil.OnShareStateListener mOnShareStateListener;

	/**
	 * A listener set after setShareInfo does not reach the items until setShareInfo runs again.
	 */
	public void setOnShareStateListener(ShareUtil.OnShareStateListener onShareStateListener) {
		this.mOnShareStateListener = onShareStateListener;
	}

	public ShareBottomBlank(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShareBottomBlank(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ShareBottomBlank(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	private void init(Context context) {
		this.context = context;
		// The row is created in code rather than inflated, so setContent fills linear directly.
		linear = new LinearLayout(context);
		linear.setOrientation(LinearLayout.HORIZONTAL);
		setContent();
		linear.setBackgroundColor(context.getResources().getColor(
				R.color.white_eeffffff));
		addView(linear);
	}

	@SuppressLint("NewApi")
	public void setContent() {
		items = new ShareItem[] {
				new ShareItem(context, "新浪微博",
						R.drawable.umeng_socialize_sina_on,
						SHARE_MEDIA.SINA),
				new ShareItem(context, "腾讯微博",
						R.drawable.umeng_socialize_tx_on,
						SHARE_MEDIA.TENCENT),
				new ShareItem(context, "微信",
						R.drawable.umeng_socialize_wechat,
						SHARE_MEDIA.WEIXIN),
				new ShareItem(context, "朋友圈",
						R.drawable.umeng_socialize_wxcircle,
						SHARE_MEDIA.WEIXIN_CIRCLE) };

		for (int i = 0; i < items.length; i++) {
			// Zero width with weight 1 gives each of the four items an equal quarter of the row.
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			linear.addView(items[i], ll);
		}
	}

	public void setShareInfo(ShareInfo info) {
		for (int i = 0; i < items.length; i++) {
			items[i].setShareInfo(info);
			// The items take this view's tag as it stands when this method runs.
			items[i].setTag(getTag());
			items[i].setOnShareStateListener(mOnShareStateListener);
		}
	}

	public void setTrackInfo(TrackEventInfo info) {
		for (int i = 0; i < items.length; i++) {
			items[i].setTrackEvent(info);
		}
	}
}
