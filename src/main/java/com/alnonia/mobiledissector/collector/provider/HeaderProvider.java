/*
 * Builds the Header sent with cached data from WrapCache values, the current policy type and the
 * manifest app key, with isSessionValuable setting the valuable flag. If a step throws, the error
 * goes to ExceptionSender and the header keeps only the fields set before the failure.
 */
package com.alnonia.mobiledissector.collector.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alnonia.mobiledissector.configuration.Constant;
import com.alnonia.mobiledissector.json.Header;
import com.alnonia.mobiledissector.sender.localstorage.WrapCache;
import com.alnonia.mobiledissector.sender.policy.PolicyManager;
import com.alnonia.mobiledissector.sender.sendmethod.ExceptionSender;
import com.alnonia.mobiledissector.util.ConfigManager;

public class HeaderProvider {
    /**
     * 获取Header
     */
    public static Header getHeader(Context activity) {

        WrapCache cache = new WrapCache(activity);

        Header header = new Header();
        try {

            ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            header.setDuration(cache.readLaunchLength());
            header.setIsEnd(Constant.FALSE);
            header.setPolicy(PolicyManager.getCurrentPolicy(activity).getPolicyType());
            header.setSessionId(cache.readSessionID());
            // getSendNumber also advances the stored counter, so each header built consumes one
            // number.
            header.setSN(cache.getSendNumber());

            // A missing meta-data bundle or app key throws here and ends up in the catch.
            header.setAppKey(bundle.getString(ConfigManager.APPKEY).trim());


            header.setValuable(isSessionValuable(activity));
        } catch (Exception ex) {
            ExceptionSender exSender = new ExceptionSender(activity);
            exSender.handleError("JSONException in HeaderProvider" + ex.getLocalizedMessage(), Constant.ERROR, ex, activity);
        }

        return header;
    }

    /**
     * 判定一个会话是否为一个优质用户
     * 如果PV数在类V级的阀值范围内，则返回TRUE
     * 如果会话时长在类V级的阀值范围内，则返回TRUE
     */
    private static int isSessionValuable(Context activity) {
        WrapCache cache = new WrapCache(activity);
        // Once a session is marked valuable the flag is stored, so later calls return TRUE without
        // checking thresholds until clearLastSession removes it.
        if (!cache.readIsValuable()) {

            // Default thresholds: the PV count is checked first, e.g. 5 page views meet PV_NUMBER
            // 5; otherwise a launch length of at least SESSION_DURATION 180 does.
            if (ConfigManager.isDefaultSetting()) {
                if (cache.readPVNumber() >= Constant.PV_NUMBER) {
                    cache.writeIsValuable(true);
                    return Constant.TRUE;
                }
                if (cache.readLaunchLength() >= Constant.SESSION_DURATION) {
                    cache.writeIsValuable(true);
                    return Constant.TRUE;
                }
            } else {
                // A configured threshold of -1 turns that check off; with both off the result is
                // FALSE.
                if (ConfigManager.getPvNumberThreshold() != -1 && cache.readPVNumber() >= ConfigManager.getPvNumberThreshold()) {
                    cache.writeIsValuable(true);
                    return Constant.TRUE;
                }

                if (ConfigManager.getSessionDurationThreshold() != -1 && cache.readLaunchLength() >= ConfigManager.getSessionDurationThreshold()) {
                    cache.writeIsValuable(true);
                    return Constant.TRUE;
                }
            }
            return Constant.FALSE;
        } else
            return Constant.TRUE;
    }
}
