/*
 * Builds a session's launch command as a JSON object, or parses a stored one back from its text.
 */
package com.alnonia.mobiledissector.json;

import android.os.Build;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.util.BasicHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The start of a session: when, on what device and with which tracker.
 */
public class LaunchCommand extends JSONObject {

    /**
     * Fills six fixed keys when built: two tracker constants, the OS release and model from Build,
     * the given id, and the launch time in the yyyy-MM-dd HH:mm:ss form of BasicHelper.
     */
    public LaunchCommand(String uniqueId, Date launchTime) throws JSONException {
        put("sdkVersion", Constant.SDKVERSION);
        put("sdkType", Constant.SDKTYPE);
        put("osVersion", Build.VERSION.RELEASE);
        put("model", Build.MODEL);
        put("uniqueId", uniqueId);
        put("launchTime", BasicHelper.dateTimeFormat(launchTime));
    }

    public LaunchCommand(String json) throws JSONException {
        super(json);
    }
}
