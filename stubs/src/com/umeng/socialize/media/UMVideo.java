/*
 * Stand-in for the share SDK's video media (the share service is not rebuilt here): a video by URL with a
 * thumbnail.
 */
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {

	private UMImage thumb;

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
		this.thumb = thumb;
	}
}
