package cn.sybedor.android.utils;

import android.text.TextUtils;

public class StringUtils {

    /**
     * False for null and "".
     */
    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }
}
