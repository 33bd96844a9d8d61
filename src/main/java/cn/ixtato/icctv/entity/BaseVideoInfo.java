package cn.ixtato.icctv.entity;

import java.io.Serializable;

/**
 * The page a video was opened from and its picture; travels with the player's VideoInfo.
 */
public class BaseVideoInfo implements Serializable {
	/**
	 * Both fields start as null until they are set.
	 */
	private String videoAdressUrl;
	private String thumbImgUrl;

	public String getVideoAdressUrl() {
		return videoAdressUrl;
	}

	public void setVideoAdressUrl(String videoAdressUrl) {
		this.videoAdressUrl = videoAdressUrl;
	}

	public String getThumbImgUrl() {
		return thumbImgUrl;
	}

	public void setThumbImgUrl(String thumbImgUrl) {
		this.thumbImgUrl = thumbImgUrl;
	}
}
