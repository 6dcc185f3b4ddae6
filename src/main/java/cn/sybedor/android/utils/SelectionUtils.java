package cn.sybedor.android.utils;

import android.text.TextUtils;

/**
 * Builds SQL selections and their argument arrays. A null or empty part is left out of a
 * combination, so and(a, null) is a.
 */
public class SelectionUtils {

    /**
     * "column=?".
     */
    public static String equalsArg(String column) {
        return column + "=?";
    }

    public static String and(String a, String b) {
        return join(a, b, " AND ");
    }

    public static String or(String a, String b) {
        return join(a, b, " OR ");
    }

    public static String concatWhere(String a, String b) {
        return and(a, b);
    }

    /**
     * String.format with the strings as arguments.
     */
    public static String format(String format, String[] args) {
        return String.format(format, (Object[]) args);
    }

    /**
     * a's items, then b's; null when both are null.
     */
    public static String[] concat(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] all = new String[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private static String join(String a, String b, String op) {
        if (TextUtils.isEmpty(a)) {
            return b;
        }
        if (TextUtils.isEmpty(b)) {
            return a;
        }
        return "(" + a + ")" + op + "(" + b + ")";
    }
}
