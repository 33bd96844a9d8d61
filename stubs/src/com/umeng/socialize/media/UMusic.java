/*
 * Stand-in for the share SDK's music media (the share service is not rebuilt here): a music by URL; it
 * ignores the thumbnail.
 */
package com.umeng.socialize.media;

public class UMusic extends UMediaObject {

	public UMusic(String url) {
		this.url = url;
	}

	public void setThumb(UMImage thumb) {
	}
}
