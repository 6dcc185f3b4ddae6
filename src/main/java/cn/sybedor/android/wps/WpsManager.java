package cn.sybedor.android.wps;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.List;

/**
 * What the app knows of the office app (WPS, packages "cn.wps.moffice...").
 */
public class WpsManager {

    private static WpsManager instance;

    private final Context context;

    private WpsManager(Context context) {
        this.context = context;
    }

    public static synchronized WpsManager getInstance(Context context) {
        if (instance == null) {
            instance = new WpsManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Asked afresh each time, so an install made meanwhile counts.
     */
    public boolean isInstalled() {
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.startsWith("cn.wps.moffice")) {
                return true;
            }
        }
        return false;
    }
}
