/*
 * Stand-in for the share SDK's WeChat handler (the share service is not rebuilt here): keeps the
 * titles the app gives.
 */
package com.umeng.socialize.sso;

public class UMWXHandler {

	private String wxTitle;
	private String circleTitle;

	public void setWXTitle(String title) {
		wxTitle = title;
	}

	public void setCircleTitle(String title) {
		circleTitle = title;
	}
}
