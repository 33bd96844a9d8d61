/*
 * Integer message codes for identify network failure, content failure and success, and for an
 * audio record start error, plus a response key.
 */
package com.ralrebex.identify.util;

public class Consts {
	public static final int MSG_IDENTIFY_NETWORK_FAILURE = 0;
	public static final int MSG_IDENTIFY_CONTENT_FAILURE = 1;
	public static final int MSG_IDENTIFY_SUCCESS = 2;

	public static final int MSG_AUDIO_RECORD_START_ERROR = 10;

	public static final String KEY_RESPONSE = "Response";

}
