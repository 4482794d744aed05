/*
 * Checks through the PackageManager, without starting anything, whether an explicit component name
 * resolves to an activity.
 */
package com.lm.android.utils;

import android.content.Context;
import android.content.Intent;

/** Activity helpers. */
public class ActivityUtils {

    private ActivityUtils() {
    }

    /** Whether the package declares an activity of that class name that an intent can start. */
    public static boolean isExistActivity(Context context, String packageName, String className) {
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // Flags 0 leave out MATCH_DEFAULT_ONLY, so an activity without the DEFAULT category still
        // counts.
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
