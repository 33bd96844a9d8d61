/*
 * Logs errors through Log.e; String.valueOf turns a null message into the text "null".
 */
package com.alnonia.mobiledissector.util;

import android.util.Log;

/**
 * The tracker's log.
 */
public final class TrackerLog {

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
