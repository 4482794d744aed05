/*
 * Static helpers for the image selector. They turn an image uri into a file path, read how many
 * degrees a photo's EXIF orientation asks it to be turned, and close a stream without letting a
 * close failure escape. The methods share no state and can be called in any order.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;

/**
 * Helpers of the image selector: file path of an image uri, EXIF rotation, quiet closing.
 */
public class ImageUtils2 {

    /**
     * A file uri gives its path; a content uri is looked up in the media store's DATA column.
     * Returns null when the media store has no row for it.
     */
    public static String getRealPath(Context context, ContentResolver resolver, Uri uri) {
        // A file uri already carries the path, so no query is made for it.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Any other uri is asked for only the DATA column; a null cursor leaves the result null.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Only the first row is read, since a single uri is looked up.
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            // Closed whether or not a row was found, so the cursor is released on both paths.
            cursor.close();
        }
        return path;
    }

    /**
     * The rotation in degrees that the photo's EXIF orientation asks for; 0 when it has none or
     * cannot be read.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A missing orientation tag reads as ORIENTATION_NORMAL and keeps 0; flipped or
            // transposed values are not in the switch and also give 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            // A file that cannot be read is logged and treated as unrotated.
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Closes the stream if there is one, ignoring a failure to close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
