package cn.sybedor.android.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Reads one DeviceInfoKey value; null when it is unknown.
 */
public class DeviceInfoUtils {

    public static String getValue(Context context, DeviceInfoKey key) {
        switch (key) {
        case APP_PACKAGE:
            return context.getPackageName();
        case CHANNEL:
            return AppUtils.getMetaDataString(context, "UMENG_CHANNEL");
        case PROCESS_NAME:
            return getProcessName(context);
        default:
            return null;
        }
    }

    public static String get(Context context, DeviceInfoKey key) {
        return getValue(context, key);
    }

    private static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null
                : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
