package cn.sybedor.android.utils;

import android.content.Context;

/**
 * The application context for code that has none at hand; the Application sets it at start.
 */
public class ContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
