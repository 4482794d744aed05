/*
 * Reads the screen width and height in pixels from the context's display metrics, which swap when
 * the orientation changes.
 */
package com.lm.android.utils;

import android.content.Context;

/** Screen size. */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /** The screen width in pixels (in the current orientation). */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in pixels (in the current orientation). */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
