/*
 * Builds page-view commands from the context and the cached times. getInitPV gives a PV with
 * duration 0; getCompletePV adds a title and the seconds between the stored launch and close
 * times, as computed by getCompletePVLength.
 */
package com.alnonia.mobiledissector.collector.provider;

import android.content.Context;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.PVCommand;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.util.TrackerLog;

import java.util.Date;

import org.json.JSONException;

/**
 * 提供PV对象
 */
public class PVProvider {
    private Context _context;

    public PVProvider(Context context) {
        _context = context;
    }

    /**
     * 生成一个初始化的PV，只有标题，页面停留时间为0
     */
    public PVCommand getInitPV() {
        WrapCache cache = new WrapCache(_context);
        // The launch time is only read to log its absence; the PV is built either way.
        Date launchDate = cache.readLaunchTime();
        if (launchDate == null) {
            TrackerLog.e(Constant.LOGTAG, "no launchDate");
        }

        PVCommand pvInfo = new PVCommand();
        try {
            pvInfo.setPageDuration(0);
            // Uses the context's toString as the title, whereas getCompletePV falls back to the
            // class name.
            pvInfo.setTitle(_context.toString());
        } catch (JSONException e) {
            TrackerLog.e(Constant.LOGTAG, e.getLocalizedMessage());
        }

        return pvInfo;
    }

    /**
     * 生成一个包含停留时间的完整PV
     */
    public PVCommand getCompletePV(String title) {
        PVCommand pvInfo = new PVCommand();

        try {
            if (title == null) {
                pvInfo.setTitle(_context.getClass().getName());
            } else {
                pvInfo.setTitle(title);
            }

            // The duration reflects whatever launch and close times are stored at call time; with
            // no close time stored, the fixed Date from readCloseTime is used.
            pvInfo.setPageDuration(this.getCompletePVLength());
        } catch (JSONException e) {
            TrackerLog.e(Constant.LOGTAG, e.getLocalizedMessage());
        }

        return pvInfo;
    }

    /**
     * 计算页面停留时间（秒）
     */
    public int getCompletePVLength() {
        WrapCache cache = new WrapCache(_context);
        Date launchTime = cache.readLaunchTime();
        Date closeTime = cache.readCloseTime();
        // Example: close minus launch of 90500 ms gives 90 seconds; a close time earlier than
        // launch yields 0 after the clamp below.
        int length = (int) ((closeTime.getTime() - launchTime.getTime()) / 1000);
        if (length < 0)
            length = 0;

        return length;
    }
}
