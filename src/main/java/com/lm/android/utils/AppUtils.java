/*
 * Reads the running app's package name and versionCode from its Context and PackageManager.
 */
package com.lm.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about the running app. */
public class AppUtils {

    private AppUtils() {
    }

    /** The app's package name. */
    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /** The app's versionCode; -1 when the package can't be read. */
    public static int getAppVersionCode(Context context) {
        try {
            // Asks for the app's own package with no extra flags; a NameNotFoundException is
            // caught and logged, giving -1.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
