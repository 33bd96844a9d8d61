/*
 * Stand-in for the share SDK's media base (the share service is not rebuilt here): the title and
 * the URL of what is shared.
 */
package com.umeng.socialize.media;

public abstract class UMediaObject {

	protected String url;
	protected String title;

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + title + " " + url;
	}
}
