/*
 * Carries one share request: kind, words, content, thumbnail, link and label, all set by the
 * constructor, with setters to change most of them later. When no thumbnail is given,
 * getShareDefImageId supplies the app icon to show instead.
 */
package cn.ixtato.icctv.entity;

import cn.ixtato.icctv.R;

/**
 * 分享内容。shareType：0、1 图片，2 音乐，3 视频
 */
public class ShareInfo {
	/**
	 * 0 and 1 both mean an image share, 2 music, 3 video; no other value is given a meaning here.
	 */
	private int shareType;
	private String shareWords;
	private String shareContent;
	/**
	 * Has no setter, so only the constructor sets it.
	 */
	private String shareThumb;
	private String shareUrl;
	private String shareLabel;
	/**
	 * Starts as the app icon and never changes, since no setter exists.
	 */
	private int shareDefImageId = R.drawable.icon;

	/**
	 * Takes every field but the default image, in this order; any string may be null.
	 */
	public ShareInfo(int shareType, String shareWords, String shareContent, String shareThumb, String shareUrl,
			String shareLabel) {
		this.shareType = shareType;
		this.shareWords = shareWords;
		this.shareContent = shareContent;
		this.shareThumb = shareThumb;
		this.shareUrl = shareUrl;
		this.shareLabel = shareLabel;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getShareWords() {
		return shareWords;
	}

	public void setShareWords(String shareWords) {
		this.shareWords = shareWords;
	}

	public String getShareContent() {
		return shareContent;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public String getShareThumb() {
		return shareThumb;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getShareLabel() {
		return shareLabel;
	}

	public void setShareLabel(String shareLabel) {
		this.shareLabel = shareLabel;
	}

	/** 没有缩略图时用的图片 */
	public int getShareDefImageId() {
		return shareDefImageId;
	}
}
