/*
 * Asks the ConnectivityManager for the active network to tell whether any network is up and
 * whether it is a mobile one.
 */
package cn.ixtato.icctv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    public final static int NETTYPE_WIFI = 0x01;
    public final static int NETTYPE_CM2G = 0x02;
    public final static int NETTYPE_CM3G = 0x03;
    public final static int NETTYPE_CM4G = 0x04;
    public final static int NETTYPE_CMWAP = 0x05;
    public final static int NETTYPE_CMNET = 0x06;

    public static NetworkInfo getActiveNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetInfo(context);
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    /**
     * True only when an active network exists and its type is TYPE_MOBILE; Wi-Fi or no network
     * gives false.
     */
    public static boolean isMobileNetwork(Context context) {
        boolean isMobile = false;
        NetworkInfo info = getActiveNetInfo(context);
        if (info != null) {
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                isMobile = true;
            }
        }
        return isMobile;
    }

}
