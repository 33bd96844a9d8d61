/*
 * Stand-in for the share SDK's image media (the share service is not rebuilt here): an image by URL;
 * it ignores a drawable resource given instead, and the thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends UMediaObject {

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, int resId) {
	}

	public void setThumb(String thumb) {
	}
}
