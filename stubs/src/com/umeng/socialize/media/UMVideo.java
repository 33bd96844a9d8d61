/*
 * Stand-in for the share SDK's video media (the share service is not rebuilt here): a video by URL; it
 * ignores the thumbnail.
 */
package com.umeng.socialize.media;

public class UMVideo extends UMediaObject {

	public UMVideo(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
	}
}
