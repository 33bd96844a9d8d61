package com.alnonia.mobiledissector.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page view: the page and how many seconds it was shown.
 */
public class PVCommand extends JSONObject {

    public void setTitle(String title) throws JSONException {
        put("title", title);
    }

    /**
     * The whole seconds the page was shown.
     */
    public void setPageDuration(int pageDuration) throws JSONException {
        put("pageDuration", pageDuration);
    }
}
