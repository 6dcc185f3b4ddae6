package cn.sybedor.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks of the active network. In the (context, allowMobile, allowOther) forms, Wi-Fi always
 * counts, a mobile network counts only with allowMobile, and any other kind (ethernet, ...) only
 * with allowOther.
 */
public class NetworkUtils {

    public static boolean isConnected(Context context, boolean allowMobile, boolean allowOther) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        switch (info.getType()) {
        case ConnectivityManager.TYPE_WIFI:
            return true;
        case ConnectivityManager.TYPE_MOBILE:
        case ConnectivityManager.TYPE_MOBILE_DUN:
        case ConnectivityManager.TYPE_MOBILE_HIPRI:
        case ConnectivityManager.TYPE_MOBILE_MMS:
        case ConnectivityManager.TYPE_MOBILE_SUPL:
            return allowMobile;
        default:
            return allowOther;
        }
    }

    /**
     * Any connected network.
     */
    public static boolean isConnected(Context context) {
        return isConnected(context, true, true);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return isConnected(context, false, false);
    }

    // The same check under the names callers use.
    public static boolean isNetworkAvailable(Context context, boolean allowMobile, boolean allowOther) {
        return isConnected(context, allowMobile, allowOther);
    }

    public static boolean isNetworkAllowed(Context context, boolean allowMobile, boolean allowOther) {
        return isConnected(context, allowMobile, allowOther);
    }

    public static boolean checkNetworkAllowed(Context context, boolean allowMobile, boolean allowOther) {
        return isConnected(context, allowMobile, allowOther);
    }

    public static boolean checkNetworkState(Context context, boolean allowMobile, boolean allowOther) {
        return isConnected(context, allowMobile, allowOther);
    }

    public static boolean isNetworkUsable(Context context, boolean allowMobile, boolean allowOther) {
        return isConnected(context, allowMobile, allowOther);
    }

    public static boolean isWifi(Context context, boolean allowMobile, boolean allowOther) {
        return isConnected(context, allowMobile, allowOther);
    }
}
