/*
 * Constants naming app, screen, device, phone and operator properties; they carry no data.
 */
package cn.sybedor.android.utils;

public enum DeviceInfoKey {
    SDK_VERSION,
    APP_VERSION,
    APP_VERSION_CODE,
    APP_NAME,
    APP_PACKAGE,
    SCREEN_SIZE,
    DEVICE_MODEL,
    DEVICE_ID,
    OPERATORS,
    CHANNEL,
    PROCESS_NAME,
    PHONE_NUMBER,
    PHONE_IMEI,
    PHONE_IMSI;
}
