/*
 * Reads the active network from ConnectivityManager and reports whether it is connected and of
 * which kind. getConnectionType turns it into a short code, "WF", "2G", "3G" or "4G", which Device
 * stores as connection_type.
 */
package com.evvelio.vadrsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network connection state helpers
 */

public class Connectivity {
    /**
     * getConnectionType checks this permission before calling getNetworkInfo, because reading the
     * active network requires it.
     */
    static String permission = "android.permission.ACCESS_NETWORK_STATE";

    /**
     * getActiveNetworkInfo returns null when there is no active network, so every caller here
     * checks for null.
     */
    public static NetworkInfo getNetworkInfo(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        return  cm.getActiveNetworkInfo();
    }



    /**
     * True only for a non-null, connected network; the two methods below also require the Wi-Fi or
     * the mobile type.
     */
    public static boolean isConnected(Context ctx) {
        NetworkInfo info = Connectivity.getNetworkInfo(ctx);

        return (info != null && info.isConnected());
    }

    public static boolean isConnectedWifi(Context ctx) {
        NetworkInfo info = Connectivity.getNetworkInfo(ctx);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(Context ctx) {
        NetworkInfo info = Connectivity.getNetworkInfo(ctx);
        return (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    /**
     * Falls back to "WF" in three cases: the permission is missing, there is no active network, or
     * the network is not connected. A connected mobile LTE network yields "4G".
     */
    public static String getConnectionType(Context ctx) {
        int res = ctx.checkCallingOrSelfPermission(permission);
        if (res == PackageManager.PERMISSION_GRANTED) {
            NetworkInfo info = Connectivity.getNetworkInfo(ctx);
            if (info != null && info.isConnected()) {
                return ConnectionType(info.getType(), info.getSubtype());
            }
        }
        return "WF";
    }

    /**
     * Wi-Fi gives "WF", and mobile gives a generation chosen by subtype; any other type, such as
     * Ethernet, leaves the result as "". Example: (TYPE_MOBILE, NETWORK_TYPE_UMTS) gives "3G".
     */
    public static String ConnectionType(int type, int subType) {
        String result = "";

        if (type == ConnectivityManager.TYPE_WIFI) {
            result = "WF";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // EVDO_B, HSDPA, HSUPA, HSPAP and LTE are grouped as "4G"; subtypes not listed,
            // including unknown ones, fall to the default "2G".
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    result = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    result = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    result = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                    result = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    result = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    result = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    result = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    result = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    result = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    result = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    result = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    result = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    result = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    result = "4G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    result = "3G";
                    break;
                default:
                    result = "2G";
                    break;
            }
        }

        return result;
    }
}
