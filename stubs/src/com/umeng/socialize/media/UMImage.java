/*
 * Stand-in for the share SDK's image media (the share service is not rebuilt here): an image by URL
 * or by drawable resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

	private int resId;
	private String thumb;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
