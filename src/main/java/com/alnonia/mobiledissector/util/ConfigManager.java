package com.alnonia.mobiledissector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alnonia.mobiledissector.configuration.Constant;

/**
 * The tracker's settings, from the application's manifest meta-data: the app key, and optionally
 * the send policy and the valuable-session thresholds (-1 turns one off).
 */
public final class ConfigManager {

    public static final String APPKEY = "ALNONIA_APPKEY";

    public static final String POLICY = "ALNONIA_POLICY";

    public static final String PVNUMBER = "ALNONIA_PVNUMBER";

    public static final String SESSIONDURATION = "ALNONIA_SESSIONDURATION";

    private static boolean defaultSetting = true;
    private static int pvNumberThreshold = -1;
    private static int sessionDurationThreshold = -1;

    /**
     * Reads the settings from the manifest.
     *
     * @return the send policy, Constant.POLICY_CACHE unless the manifest names another
     */
    public static synchronized int readSettings(Context context) {
        Bundle data = null;
        try {
            data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            TrackerLog.e(Constant.LOGTAG, e.getLocalizedMessage());
        }
        // A missing package or missing meta-data leaves an empty bundle, so every setting takes
        // its default.
        if (data == null)
            data = new Bundle();
        // Default only when neither threshold key is present. A key set to -1 still makes the
        // setting custom.
        defaultSetting = !data.containsKey(PVNUMBER) && !data.containsKey(SESSIONDURATION);
        // -1 when the key is absent, which turns the threshold off. A value that is not an integer
        // also reads as -1.
        pvNumberThreshold = data.getInt(PVNUMBER, -1);
        sessionDurationThreshold = data.getInt(SESSIONDURATION, -1);
        // Any integer is returned as it stands. PolicyManager treats all but POLICY_INTIME as the
        // cache policy.
        return data.getInt(POLICY, Constant.POLICY_CACHE);
    }

    public static synchronized boolean isDefaultSetting() {
        return defaultSetting;
    }

    public static synchronized int getPvNumberThreshold() {
        return pvNumberThreshold;
    }

    public static synchronized int getSessionDurationThreshold() {
        return sessionDurationThreshold;
    }
}
