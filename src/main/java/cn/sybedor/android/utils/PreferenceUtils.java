package cn.sybedor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * A SharedPreferences store: the app's default one, or one of each account's own.
 */
public class PreferenceUtils {
    private final SharedPreferences preferences;

    private PreferenceUtils(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * The app's default preferences.
     */
    public static PreferenceUtils get(Context context) {
        return new PreferenceUtils(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public static PreferenceUtils getInstance(Context context) {
        return get(context);
    }

    /**
     * The private preferences file of that name.
     */
    public static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getPreferences(Context context, String name) {
        return get(context, name);
    }

    /**
     * The account's own preferences; no two accounts share one.
     */
    public static PreferenceUtils forAccount(Context context, String account) {
        return new PreferenceUtils(get(context, "account_" + Uri.encode(account)));
    }

    public static PreferenceUtils getForAccount(Context context, String account) {
        return forAccount(context, account);
    }

    public SharedPreferences.Editor edit() {
        return preferences.edit();
    }

    public SharedPreferences.Editor getEditor() {
        return edit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
