package com.alnonia.mobiledissector.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The commands (launch, events, page views) stored since the last upload.
 */
public class CommandInfo extends JSONArray {

    public CommandInfo() {
    }

    /**
     * Rebuilds the stored list from its JSON text. It throws JSONException if the text is not a
     * JSON array.
     */
    public CommandInfo(String json) throws JSONException {
        super(json);
    }
}
