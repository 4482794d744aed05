/*
 * Compresses one image off the main thread: launch copies the settings made by the chained
 * setters, a new thread runs compress, and post delivers the file or the error through a
 * main-looper Handler. compress first reads only the image bounds to pick a power-of-two sample
 * size, decodes at that size, then scales and rotates with one Matrix before writing JPEG. One
 * instance is shared per cache folder through the static field, so its settings outlive a launch
 * until a setter changes them.
 */
package com.lm.android.imagecompress;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses an image file before upload: scales it down so that its longer side is at most the
 * gear's limit, turns it upright by its EXIF orientation and writes it as JPEG into the cache
 * folder given to {@link #get}, under the name given to {@link #setFilename} (the source's name
 * when none is set). The work runs on a background thread; the listener hears on the main thread.
 */
public class Luban {

    /** Strong compression: longer side at most 1280 px, JPEG quality 60. */
    public static final int FIRST_GEAR = 1;
    /** Light compression: longer side at most 1920 px, JPEG quality 85. */
    public static final int THIRD_GEAR = 3;

    /**
     * Replaced only when get is given a different folder, so file, filename, gear and listener
     * carry over between uses of the same folder.
     */
    private static Luban instance;

    private final File cacheDir;
    /**
     * Bound to the main looper, so it always delivers on the main thread, whichever thread built
     * it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private File file;
    private String filename;
    private int gear = THIRD_GEAR;
    private CompressListener compressListener;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * The compressor writing into cacheDir. One compressor is kept and reused while its folder
     * stays the same; {@link #release()} drops it.
     */
    public static Luban get(Activity activity, File cacheDir) {
        if (instance == null || !instance.cacheDir.equals(cacheDir)) {
            instance = new Luban(cacheDir);
        }
        return instance;
    }

    /** Drops the kept compressor (call when the screen that used it goes away). */
    public static void release() {
        instance = null;
    }

    /** The image file to compress. */
    public Luban load(File file) {
        this.file = file;
        return this;
    }

    /** The output file's name in the cache folder. */
    public Luban setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    /** {@link #FIRST_GEAR} (strong) or {@link #THIRD_GEAR} (light). */
    public Luban putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public Luban setCompressListener(CompressListener listener) {
        this.compressListener = listener;
        return this;
    }

    /** Starts compressing the loaded file with the current settings. */
    public Luban launch() {
        // Copied into finals so the worker keeps this call's values even if the shared instance is
        // reconfigured meanwhile.
        final File source = file;
        // When both names are null, the File constructor in the worker throws, and the catch turns
        // that into onError.
        final String name = filename != null ? filename : source == null ? null : source.getName();
        // Any gear other than FIRST_GEAR gets the light limits: putGear(2) means 1920 px and
        // quality 85.
        final int maxSide = gear == FIRST_GEAR ? 1280 : 1920;
        final int quality = gear == FIRST_GEAR ? 60 : 85;
        final CompressListener listener = compressListener;
        if (listener != null) {
            // Runs on the calling thread, before the worker starts.
            listener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress(source, new File(cacheDir, name), maxSide, quality);
                    post(listener, result, null);
                } catch (final Exception e) {
                    post(listener, null, e);
                }
            }
        }, "Luban").start();
        return this;
    }

    private void post(final CompressListener listener, final File result, final Throwable error) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(error);
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }

    private static File compress(File source, File target, int maxSide, int quality) throws IOException {
        if (source == null || !source.isFile()) {
            throw new IOException("No image file: " + source);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // A file the decoder can't read leaves a non-positive size, which is rejected below before
        // any pixels are decoded.
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IOException("Not an image: " + source);
        }
        int sampleSize = 1;
        // Doubles the sample while the halved image would still reach maxSide, so the decode stays
        // at or above the limit: 4000 px with maxSide 1280 gives 2000 ≥ 1280, so sample 2; then
        // 1000 < 1280, so it stops.
        while (longSide / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Image can't be decoded: " + source);
        }
        // Finishes the fit: that decode is about 2000 px long, so scale = 1280/2000 = 0.64; a
        // bitmap already within the limit keeps 1.
        float scale = Math.min(1f, (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // createBitmap sizes its result to the transformed bounds, so a turn of 90 or 270 degrees
        // swaps width and height.
        matrix.postRotate(exifRotation(source));
        // At scale 1 with no rotation, the decoded bitmap is written without a copy.
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return its input; recycling it then would destroy the bitmap that
            // is about to be written.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }
        File dir = target.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Folder can't be made: " + dir);
        }
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
            // Recycled on every path, so nothing may use the bitmap afterwards.
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Mirrored orientations and unreadable EXIF give 0, so only rotation is corrected.
     */
    private static int exifRotation(File source) {
        try {
            int orientation = new ExifInterface(source.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
