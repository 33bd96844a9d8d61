/*
 * Logs a tracker error and appends it, with its level, time and stack trace, to the stored error
 * list. It then posts every stored report as one JSON array. The list is cleared only on a 200
 * answer, so reports pile up across failed posts.
 */
package com.alnonia.mobiledissector.sender.sendmethod;

import android.content.Context;
import android.util.Log;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.util.BasicHelper;
import com.alnonia.mobiledissector.util.TrackerLog;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Keeps the tracker's own errors and reports them to the bug-report address.
 */
public class ExceptionSender {

    private Context _context;

    public ExceptionSender(Context context) {
        _context = context;
    }

    public void handleError(String msg, String level, Exception ex, Context context) {
        TrackerLog.e(Constant.LOGTAG, msg);
        WrapCache cache = new WrapCache(_context);
        cache.addTrackerException(level + " " + BasicHelper.dateTimeFormat(new Date()) + " " + msg
                + "\n" + Log.getStackTraceString(ex));

        // Element 0 is the list's leading "0", not a report.
        List<String> exceptions = cache.readTrackerException();
        // subList(1, size) leaves out element 0; the report just added is always at least element
        // 1.
        JSONArray reports = new JSONArray(exceptions.subList(1, exceptions.size()));
        // The post blocks the calling thread for up to the connection's timeouts, and a failure
        // leaves the stored list as it was.
        if (RecordSender.post(Constant.BUGREPORTADDRESS, reports.toString()))
            cache.removeKey(Constant.TRACKEREXCEPTION);
    }
}
