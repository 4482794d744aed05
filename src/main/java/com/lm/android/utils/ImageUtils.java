/*
 * Encodes a bitmap into an in-memory byte array in the requested format.
 */
package com.lm.android.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** Bitmap conversions. */
public class ImageUtils {

    private ImageUtils() {
    }

    /** The bitmap encoded in the given format at full quality; null for a null bitmap. */
    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 asks lossy formats for their best quality; PNG ignores the value.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }
}
