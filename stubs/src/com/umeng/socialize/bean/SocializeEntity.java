/*
 * Stand-in for the share SDK's SocializeEntity (the share service is not rebuilt here): handed to
 * SnsPostListener.onComplete; the app reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
