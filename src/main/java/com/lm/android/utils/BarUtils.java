/*
 * Measures the status bar from the platform's dimension resource and the action bar from the theme
 * attribute, both in pixels.
 */
package com.lm.android.utils;

import android.app.Activity;
import android.util.TypedValue;

/** Status bar and action bar sizes. */
public class BarUtils {

    private BarUtils() {
    }

    /** The status bar height in pixels; 0 when the system has none. */
    public static int getStatusBarHeight(Activity activity) {
        // Looks the platform dimension up by name at run time; getIdentifier returns 0 when no
        // such resource exists, hence the 0 fallback.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? activity.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** The theme's action bar height in pixels; 0 when the theme sets none. */
    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // The attribute holds a packed dimension; this unpacks it and converts it with the
            // screen density, so 56 dp at density 2 gives 112 px.
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
