package com.alnonia.mobiledissector.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One upload: a header and the commands it carries.
 */
public class Record extends JSONObject {

    /**
     * The header and commands nest as JSON values, not as quoted text.
     */
    public Record(Header header, CommandInfo commands) throws JSONException {
        put("header", header);
        put("commands", commands);
    }
}
