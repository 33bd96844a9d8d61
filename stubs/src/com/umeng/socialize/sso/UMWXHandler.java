/*
 * Stand-in for the share SDK's WeChat handler (the share service is not rebuilt here): ignores the
 * titles the app gives.
 */
package com.umeng.socialize.sso;

public class UMWXHandler {

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}
}
