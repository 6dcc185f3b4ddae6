package cn.sybedor.android.utils;

/**
 * Switches read from system properties.
 */
public class PropertyUtils {

    /**
     * "true" or "1" (any case for "true") is true, any other value false; unset gives defValue.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        String value = System.getProperty(key);
        if (value == null || value.length() == 0) {
            return defValue;
        }
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
