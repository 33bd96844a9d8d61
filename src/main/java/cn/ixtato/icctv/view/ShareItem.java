/*
 * Builds a tappable share target: an icon above a one-line grey caption, with its platform kept as
 * a SHARE_MEDIA constant in mTag. A tap on the icon closes a PopupWindow if one is set as the view
 * tag. It then adapts the ShareInfo for that platform and passes it, with the state listener, to
 * ShareUtil to post. The post listener shows start and result toasts on every platform except the
 * two WEIXIN ones.
 */
package cn.ixtato.icctv.view;

import static com.umeng.socialize.bean.SHARE_MEDIA.SINA;
import static com.umeng.socialize.bean.SHARE_MEDIA.TENCENT;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN;
import static com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.entity.TrackEventInfo;
import cn.ixtato.icctv.util.ShareUtil;
import cn.ixtato.icctv.util.T;
import cn.ixtato.icctv.util.Uris;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class ShareItem extends LinearLayout implements View.OnClickListener{
    private Context context;
	/**
	 * Holds the platform passed to the constructor, apart from the view tag: onClick casts this
	 * field to SHARE_MEDIA but reads the view tag as an optional PopupWindow, so the tag can later
	 * hold the popup without losing the platform.
	 */
	private Object mTag;
	private ShareInfo mShareInfo;
	/**
	 * Read at tap time and passed to ShareUtil with each share, so it can be set after
	 * construction.
	 */
	private ShareUtil.OnShareStateListener mOnShareStateListener;
	private TrackEventInfo trackInfo;
	
	public void setOnShareStateListener(ShareUtil.OnShareStateListener listener){
		mOnShareStateListener = listener;
	}

	public ShareItem(Context context, String name, int img, Object tag) {
		super(context);
		init(context, name, img, tag, null);
	}

	public ShareItem(Context context, String name, int img, Object tag, ShareInfo info) {
		super(context);
		init(context, name, img, tag, info);
	}
	
	@SuppressLint("NewApi")
	private void init(Context context, String name, int img, Object tag, ShareInfo info) {
		this.context = context;
		ImageView iv = new ImageView(context);
		iv.setBackgroundResource(R.drawable.btn_simple);
		iv.setImageResource(img);
		iv.setPadding(5, 5, 5, 5);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setOnClickListener(this);
		TextView tv = new TextView(context);
		tv.setSingleLine();
		tv.setTextSize(13); // 设置字体大小
		tv.setLines(1);
		tv.setText(name);
		tv.setTextColor(context.getResources().getColor(R.color.gray));
		tv.setGravity(Gravity.CENTER);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// With the four-argument constructor this is null, and onClick reads its share type, so
		// content must be set before the first tap.
		setShareInfo(info);
		addView(iv);
		addView(tv);
		setTag(tag);
		mTag = tag;
	}

	public void setShareInfo(ShareInfo info) {
		mShareInfo = info;
	}
	public void setTrackEvent(TrackEventInfo trackInfo){
		this.trackInfo = trackInfo;
	}
	
	@Override
	public void onClick(View v) {
		PopupWindow dialog = getTag() instanceof PopupWindow ? (PopupWindow) getTag() : null;
		if (null != dialog)
			dialog.dismiss();
		
		// Only share type 3 is rewritten, on a copy, so a later tap still sees the given content
		// and type.
		ShareInfo info = mShareInfo;
		if (3 == mShareInfo.getShareType()) {
			info = new ShareInfo(3, info.getShareWords(), info.getShareContent(), info.getShareThumb(),
					info.getShareUrl(), info.getShareLabel());
			// For both WEIXIN targets this cuts the suffix built from share_words_ends and the
			// download page URL from the content; replace removes every occurrence and leaves the
			// text as it is when the suffix is absent.
			if (WEIXIN_CIRCLE == mTag || WEIXIN == mTag) {
				String replacedStr = "( "
						+ context.getResources().getString(
								R.string.share_words_ends)
						+ Uris.getUrlNotNull(context,
								Uris.URIS_DOWNLOAD_PAGE) + " )";
				String content = info.getShareContent().replace(
						replacedStr, "");
				info.setShareContent(content);
			}
			// Tencent and Sina share it as type 0.
			if (TENCENT == mTag || SINA == mTag) {
				info
						.setShareType(0);
			}
		}
		// The cast needs mTag to be a SHARE_MEDIA constant; the listener below only drives toasts.
		ShareUtil.getShareUtil(context)
				.initShareInfo(context, info, mOnShareStateListener)
				.postShare(context, (SHARE_MEDIA) mTag, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {
						if (WEIXIN_CIRCLE != mTag && WEIXIN != mTag)
							T.show(context, "开始分享.");
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode,
							SocializeEntity entity) {
						// 200 counts as success and any other code as failure, again with no toast
						// for the WEIXIN targets.
						if (eCode == 200) {
							if (context != null && WEIXIN_CIRCLE != mTag && WEIXIN != mTag)
								T.show(context, "分享成功.");
						} else {
							if (context != null && WEIXIN_CIRCLE != mTag && WEIXIN != mTag)
								T.show(context, "分享失败");
						}
					}
				});
	}

}
