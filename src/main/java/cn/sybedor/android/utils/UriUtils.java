package cn.sybedor.android.utils;

import android.net.Uri;

public class UriUtils {

    /**
     * The query parameter as an int; defValue when it is missing or not a number.
     */
    public static int getIntQueryParameter(Uri uri, String key, int defValue) {
        String value = uri.getQueryParameter(key);
        if (value == null) {
            return defValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defValue;
        }
    }
}
