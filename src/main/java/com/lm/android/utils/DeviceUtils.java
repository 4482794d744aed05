/*
 * Reads the device's ANDROID_ID, its Wi-Fi MAC and its build description; missing values in the
 * first two become empty strings, so callers never get null from them.
 */
package com.lm.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/** Device identity and description. */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /** Settings.Secure.ANDROID_ID, or "" when the device has none. */
    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** The Wi-Fi MAC address as the system reports it, or "" when there is no Wi-Fi info. */
    public static String getMacAddress(Context context) {
        // The Wi-Fi service is looked up on the application context; a null service ends the
        // lookup with an empty string.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return "";
        }
        WifiInfo info = wifi.getConnectionInfo();
        if (info == null || info.getMacAddress() == null) {
            return "";
        }
        return info.getMacAddress();
    }

    /** Maker, model, Android version and API level, for crash reports. */
    public static String getDeviceInfo() {
        // Built from Build constants alone, so it needs no Context.
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }
}
