package cn.sybedor.android.utils;

import android.util.Base64;

/**
 * android.util.Base64 under the name callers use; flags are Base64's (0 = DEFAULT).
 */
public class Base64Utils {

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
