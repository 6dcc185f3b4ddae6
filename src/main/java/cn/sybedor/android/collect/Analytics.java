package cn.sybedor.android.collect;

import android.content.Context;

import cn.sybedor.android.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class Analytics {

    static AnalysisHelper analysisHelper;

    /**
     * This records the event with no extra parameters.
     */
    public static void recordEvent(Context context, String event) {
        recordEventWithParams(context, event, null);
    }

    public static void recordEventWithParams(Context context,
            String event, Map params) {
        try {
            Map full = new HashMap();
            full.put("network", getNetworkType(context));
            if (params != null) {
                // Caller params are added after "network", so a caller key named "network"
                // replaces the detected value.
                full.putAll(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void init(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Every upload runs on a new thread, and the synchronized keyword only serializes starting it.
     */
    public synchronized static void sendInBackground(final Context context,
            final String username) {
        AnalysisUploadThread t = new AnalysisUploadThread(context, username);
        t.start();
    }

    private static String getNetworkType(Context context) {
        boolean wifi = NetworkUtils.isConnected(context, false, false);
        boolean gprs = NetworkUtils.isConnected(context, true, true);

        // Wi-Fi is checked first, so when both checks are true the result is "wifi".
        return wifi ? "wifi" : gprs ? "mobile" : "no_network";
    }
}
