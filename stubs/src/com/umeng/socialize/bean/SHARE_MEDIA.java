/*
 * Stand-in for the share SDK's platform list (the share service is not rebuilt here): the four
 * platforms the app offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT, WEIXIN, WEIXIN_CIRCLE
}
