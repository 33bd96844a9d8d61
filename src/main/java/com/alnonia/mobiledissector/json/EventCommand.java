/*
 * Builds one event's JSON object by putting each value under a fixed key. Each setter replaces any
 * earlier value for its key, and a key that is never set is left out of the output.
 */
package com.alnonia.mobiledissector.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event: type 1 a plain one, type 2 a timed one with its duration in seconds.
 */
public class EventCommand extends JSONObject {

    public void setAction(String action) throws JSONException {
        put("action", action);
    }

    public void setCategory(String category) throws JSONException {
        put("category", category);
    }

    public void setLabel(String label) throws JSONException {
        put("label", label);
    }

    /**
     * The value goes in as a JSON string, while type and duration go in as numbers.
     */
    public void setValue(String value) throws JSONException {
        put("value", value);
    }

    public void setType(int type) throws JSONException {
        put("type", type);
    }

    public void setDuration(int duration) throws JSONException {
        put("duration", duration);
    }
}
