/*
 * Builds an upload's header as a JSON object, with each setter putting one value under its fixed
 * key and replacing any earlier one. The string constructor parses a stored header back and throws
 * JSONException on malformed text.
 */
package com.alnonia.mobiledissector.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header of one upload: the session it belongs to and how it is sent.
 */
public class Header extends JSONObject {

    public Header() {
    }

    public Header(String json) throws JSONException {
        super(json);
    }

    public void setDuration(int duration) throws JSONException {
        put("duration", duration);
    }

    /**
     * isEnd is an int flag, not a boolean; packCommands passes Constant.TRUE or Constant.FALSE.
     */
    public void setIsEnd(int isEnd) throws JSONException {
        put("isEnd", isEnd);
    }

    public void setPolicy(int policy) throws JSONException {
        put("policy", policy);
    }

    public void setSessionId(String sessionId) throws JSONException {
        put("sessionId", sessionId);
    }

    /**
     * The key is upper-case "SN", unlike the camel-case keys of the other setters.
     */
    public void setSN(int sn) throws JSONException {
        put("SN", sn);
    }

    public void setAppKey(String appKey) throws JSONException {
        put("appKey", appKey);
    }

    public void setValuable(int valuable) throws JSONException {
        put("valuable", valuable);
    }
}
