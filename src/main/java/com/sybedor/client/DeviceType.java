/*
 * Device kinds whose string form is the lowercase name, except IPAD, which reads "iPad".
 */
package com.sybedor.client;

public enum DeviceType {
    NORMAL, 
    ANDROID, 
    IPAD, 
    IPHONE,
    ;

    @Override
    public String toString() {
        if (this == IPAD) {
            return "iPad";
        }
        // Locale.ROOT keeps the result the same under any default locale.
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
