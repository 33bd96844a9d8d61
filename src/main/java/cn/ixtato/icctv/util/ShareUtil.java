/*
 * Drives sharing through the Umeng social SDK. startShare either opens the SDK's own share panel
 * or, in landscape with a parent view, shows a ShareBottomBlank in a bottom PopupWindow. Before
 * the panel opens, initShareInfo registers a fresh status listener and fills the controller with
 * text, media, WeChat handlers and the platform list. The single ShareUtil instance and the static
 * controller are shared by every call, so each share replaces the previous content and listener.
 */
package cn.ixtato.icctv.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import cn.ixtato.icctv.MyApplication;
import cn.ixtato.icctv.R;
import cn.ixtato.icctv.entity.ShareInfo;
import cn.ixtato.icctv.view.ShareBottomBlank;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMusic;
import com.umeng.socialize.sso.UMWXHandler;

/**
 * 分享辅助类
 */
public class ShareUtil {
    private static ShareUtil shareUtil;
    private static UMSocialService mUmengController;
    SocializeListeners.SnsPostListener snsListener;

    private ShareUtil() {
    }

    /**
     * Creates the single instance lazily on first use; the context argument is not used.
     */
    public static ShareUtil getShareUtil(Context context) {
        if (shareUtil == null) {
            shareUtil = new ShareUtil();
        }
        return shareUtil;
    }

    public static void startShare(Context context, ShareInfo shareInfo) {
        startShare(context, shareInfo, null, null);
    }

    // 带分享状态回调
    public static void startShare(Context context, ShareInfo shareInfo, View parent, OnShareStateListener onShareStateListener) {
        // Portrait, or no anchor view, uses the SDK panel; landscape with an anchor uses the
        // popup, which needs a view to attach to. openShare requires the context to be an
        // Activity.
        if (parent == null || context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getShareUtil(context).initShareInfo(context, shareInfo, onShareStateListener).openShare((Activity) context, false);
        } else {
            showSharePlat(context, shareInfo, parent, onShareStateListener);
        }
    }

    private static void showSharePlat(final Context context, ShareInfo info, View parent, OnShareStateListener onShareStateListener) {
        ShareBottomBlank shareView = new ShareBottomBlank(context);
        shareView.setOnShareStateListener(onShareStateListener);
        final PopupWindow ppw = new PopupWindow(shareView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        shareView.setTag(ppw);
        shareView.setShareInfo(info);
        ppw.setFocusable(true);
        ppw.setOutsideTouchable(true); // 点击外部取消
        ppw.setAnimationStyle(R.style.umeng_socialize_dialog_anim_fade);
        // A background drawable is set so the focusable popup reacts to outside touches and
        // dismisses, as setOutsideTouchable asks.
        ppw.setBackgroundDrawable(new BitmapDrawable());
        ppw.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public UMSocialService initShareInfo(final Context context, final ShareInfo shareInfo, final OnShareStateListener onShareStateListener) {
        // A null shareInfo fails here, before the controller or listener are touched.
        if (shareInfo == null) {
            throw new NullPointerException("ShareUtil: shareInfo must not be null.");
        }
        mUmengController = MyApplication.app.getUmSocialController();
        // The previous share's listener is removed first, so only one registered listener reports
        // to a caller at a time.
        if (snsListener != null) {
            mUmengController.unregisterListener(snsListener);
        }
        snsListener = new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                if (onShareStateListener != null) {
                    onShareStateListener.onShareStart();
                }

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (onShareStateListener != null) {
                    onShareStateListener.onShareComplete(eCode);
                }
                // Tracking happens only on success code 200 with a non-empty share label, naming
                // the platform through getZHname.
                if (eCode == 200 && !TextUtils.isEmpty(shareInfo.getShareLabel())) {
                    if (platform != null) {
                        EventTracker.track(context, shareInfo.getShareWords(), "分享提交_" + getZHname(platform), "其他");
                    }
                }
            }
        };
        mUmengController.registerListener(snsListener);

        share(context, shareInfo);
        return mUmengController;
    }

    private String getZHname(SHARE_MEDIA platform) {
        // Any platform other than these four maps to 其他.
        return SHARE_MEDIA.SINA == platform ? "新浪微博" : SHARE_MEDIA.TENCENT == platform ? "腾讯微博"
                : SHARE_MEDIA.WEIXIN == platform ? "微信" : SHARE_MEDIA.WEIXIN_CIRCLE == platform ? "微信朋友圈" : "其他";
    }

    private void share(Context c, ShareInfo shareInfo) {
        // Reads the WeChat app id from resources and fills a missing share URL with the download
        // page, writing it back into shareInfo so later steps and the caller see the same URL.
        String APP_ID = c.getResources().getString(R.string.weixin_appid);
        String contentUrl = shareInfo.getShareUrl();
        if (TextUtils.isEmpty(contentUrl)) {
            contentUrl = Uris.getUrlNotNull(c, Uris.URIS_DOWNLOAD_PAGE);
            shareInfo.setShareUrl(contentUrl);
        }
        // 添加微信平台
        UMWXHandler wxHandler = mUmengController.getConfig().supportWXPlatform(c, APP_ID, contentUrl);
        wxHandler.setWXTitle(shareInfo.getShareWords());
        // 支持微信朋友圈
        UMWXHandler circleHandler = mUmengController.getConfig().supportWXCirclePlatform(c, APP_ID, contentUrl);
        circleHandler.setCircleTitle(shareInfo.getShareWords());
        // Text is set for every share type; types 0 and 1 then add an image, 2 music, 3 video, and
        // any other value shares text only.
        shareContent(c, shareInfo);

        // 分享类型分别设置
        switch (shareInfo.getShareType()) {
            case 0:
            case 1:
                shareImage(c, shareInfo);
                break;
            case 2:
                shareMusic(c, shareInfo);
                break;
            case 3:
                shareVideo(c, shareInfo);
                break;
            default:
                break;
        }

        // 设置分享平台 及顺序
        mUmengController.getConfig().setPlatforms(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
        // The offered platforms and their display order are the same four: Sina Weibo, Tencent
        // Weibo, WeChat, then WeChat Moments.
        mUmengController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    private UMImage getThumbImage(Context c, ShareInfo shareInfo) {
        String thumbUrl = shareInfo.getShareThumb();
        // A thumbnail URL wins when present; otherwise the default image resource id from
        // ShareInfo is used.
        return !TextUtils.isEmpty(thumbUrl) ? new UMImage(c, thumbUrl) : new UMImage(c, shareInfo.getShareDefImageId());
    }

    private void shareContent(Context c, ShareInfo shareInfo) {
        mUmengController.setShareContent(shareInfo.getShareContent());
    }

    private void shareImage(Context c, ShareInfo shareInfo) {
        UMImage umImg = getThumbImage(c, shareInfo);
        umImg.setThumb(shareInfo.getShareThumb());
        // Spaces are stripped from the title before it is set.
        if (!TextUtils.isEmpty(shareInfo.getShareWords()))
            umImg.setTitle(shareInfo.getShareWords().replace(" ", ""));
        mUmengController.setShareMedia(umImg);
    }

    private void shareMusic(Context c, ShareInfo shareInfo) {
        UMImage umImg = getThumbImage(c, shareInfo);
        // Music and video use the share URL as the media link and the same thumbnail rule as
        // images.
        UMusic uMusic = new UMusic(shareInfo.getShareUrl());
        uMusic.setThumb(umImg);
        if (!TextUtils.isEmpty(shareInfo.getShareWords()))
            uMusic.setTitle(shareInfo.getShareWords().replace(" ", ""));
        mUmengController.setShareMedia(uMusic);
    }

    private void shareVideo(Context c, ShareInfo shareInfo) {
        UMImage umImg = getThumbImage(c, shareInfo);
        UMVideo uVideo = new UMVideo(shareInfo.getShareUrl());
        uVideo.setThumb(umImg);
        if (!TextUtils.isEmpty(shareInfo.getShareWords()))
            uVideo.setTitle(shareInfo.getShareWords().replace(" ", ""));
        mUmengController.setShareMedia(uVideo);
    }

    public interface OnShareStateListener {
        public void onShareStart();

        public void onShareComplete(int errorCode);
    }
}
