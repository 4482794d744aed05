/*
 * Converts dp to pixels with the screen density and formats byte counts in binary units of 1024.
 */
package com.lm.android.utils;

import android.content.Context;

import java.util.Locale;

/** Unit conversions. */
public class ConvertUtils {

    private ConvertUtils() {
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds half up for positive values: 10 dp at density 2.75 is
        // 27.5, giving 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A byte count in the largest unit that keeps it at least 1 (B, KB, MB, GB), two decimals. */
    public static String byte2FitMemorySize(long byteNum) {
        // The thresholds are powers of 1024: 1536 bytes gives 1.50KB; the default locale may print
        // a comma as the decimal mark.
        if (byteNum < 1024) {
            return String.format(Locale.getDefault(), "%dB", byteNum);
        } else if (byteNum < 1024L * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", byteNum / 1024d);
        } else if (byteNum < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", byteNum / (1024d * 1024));
        } else {
            return String.format(Locale.getDefault(), "%.2fGB", byteNum / (1024d * 1024 * 1024));
        }
    }
}
