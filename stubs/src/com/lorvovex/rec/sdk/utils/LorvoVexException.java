/*
 * Stand-in for the outside recognition SDK (com.lorvovex.rec.sdk): its error, in the JSON form that
 * the listener's onResult receives.
 */
package com.lorvovex.rec.sdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class LorvoVexException extends Exception {

	/** {"status":{"code":code,"msg":msg}} */
	public static String toErrorString(int code, String msg) {
		try {
			JSONObject status = new JSONObject().put("code", code).put("msg", msg == null ? "" : msg);
			return new JSONObject().put("status", status).toString();
		} catch (JSONException e) {
			return "{\"status\":{\"code\":" + code + "}}";
		}
	}
}
