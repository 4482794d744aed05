/*
 * Null-safe emptiness check for any Collection, not only lists.
 */
package com.lm.android.utils;

import java.util.Collection;

/** List helpers. */
public class ListUtils {

    private ListUtils() {
    }

    /** True for a null or empty list. */
    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
