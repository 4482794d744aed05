/*
 * Picks a color for a string from a fixed palette by its hash, so equal strings always get the
 * same color and empty ones get a fixed fallback.
 */
package com.hyphenate.easeui.adapter.bean;

import com.lm.android.utils.StringUtils;

public class ColorUtil {
    private static final int[] COLORS = new int[]{-2731669, -576674, -2052494, -1736654, -1915356, -207021,
            -10033097, -7487729, -16285566, -9665576, -3038977, -4555050, -1543764, -216873};

    public static int getColorFromString(String str) {
        // The remainder lies between -13 and 13, so abs always gives a valid index; e.g. a hash of
        // -20 gives -20 % 14 = -6, so index 6.
        return StringUtils.isEmpty(str) ? 0xff000000 : COLORS[Math.abs(str.hashCode() % COLORS.length)];
    }
}
