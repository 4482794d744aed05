/*
 * Null-safe emptiness check for object arrays.
 */
package com.lm.android.utils;

/** Array helpers. */
public class ArrayUtils {

    private ArrayUtils() {
    }

    /** True for a null or empty array. */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
