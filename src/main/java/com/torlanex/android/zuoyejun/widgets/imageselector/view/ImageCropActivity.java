/*
 * Lets the user crop one image file and returns the saved result to the calling activity.
 * startCrop passes the file path in the intent, initData turns it into sourceUri, and initView
 * reads that URI to decode a downsampled bitmap, rotate it and show it in the crop view, so
 * initData must run before initView. Tapping the done menu item sets outputUri to a new
 * timestamped JPEG file and hands the cropped bitmap to saveBitmap. saveBitmap writes the file,
 * sets the result extra and finishes the activity.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.isseiaoki.simplecropview.CropImageView;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.utils.ImageUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Image cropping page.
 */

public class ImageCropActivity extends BaseActivity {

    /**
     * Request code for startActivityForResult; the caller gets it back in onActivityResult
     * together with the OUTPUT_PATH extra.
     */
    public static final int REQUEST_CROP = 69;
    /**
     * Result extra key; its value is the file path of the saved JPEG.
     */
    public static final String OUTPUT_PATH = "outputPath";
    /**
     * Intent extra key for the source path; initData wraps its value with Uri.fromFile, so it must
     * be a plain file path.
     */
    public static final String EXTRA_PATH = "extraPath";

    private CropImageView cropImageView;
    /**
     * Bound to the thread that creates the activity; saveBitmap uses it to recycle the bitmap in a
     * later message.
     */
    private final Handler handler = new Handler();
    private Uri sourceUri;
    private Uri outputUri;
    private MenuItem okMenuItem;

    public static void startCrop(Activity activity, String path) {
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_image_selector_crop;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_image_selector;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        String path = getIntent().getStringExtra(EXTRA_PATH);
        sourceUri = Uri.fromFile(new File(path));
    }

    @Override
    public void initView() {
        enableHomeButton();
        applyTitle(R.string.image_selector_crop);
        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        cropImageView.setHandleColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary));
        cropImageView.setGuideColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary));
        cropImageView.setFrameColor(getResources().getColor(com.lm.android.utils.R.color.colorPrimary));
        cropImageView.setHandleSizeInDp(10);

        String srcPath = ImageUtils2.getRealPath(this, getContentResolver(), sourceUri);
        int degree = ImageUtils2.readPictureDegree(srcPath);
        InputStream inputStream = null;
        try {
            // Bounds are read first so the full decode can use a power-of-two sample size that
            // keeps both sides within the texture limit.
            int sampleSize = calculateInSampleSize(sourceUri);
            inputStream = getContentResolver().openInputStream(sourceUri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            // The stream is opened a second time because calculateInSampleSize closes its own
            // stream after reading the bounds.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            if (bitmap != null) {
                // The modulo keeps the angle within one turn, so 450 becomes 90.
                Matrix rotateMatrix = getRotateMatrix(bitmap, degree % 360);
                // This makes a rotated copy; at 90 or 270 degrees the width and height swap, so a
                // 400x300 bitmap becomes 300x400.
                Bitmap roatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
                cropImageView.setImageBitmap(roatedBitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            ImageUtils2.closeQuietly(inputStream);
        }
    }

    @Override
    protected void initMenu(Menu m) {
        okMenuItem = m.findItem(R.id.ok);
        okMenuItem.setTitle(R.string.done);
        okMenuItem.setEnabled(true);
        okMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                ProgressDialog.show(activity, null, getString(R.string.image_selector_saving), true, false);
                // A millisecond timestamp is used as the file name, so repeated saves get
                // different names in the image directory.
                outputUri = Uri.fromFile(new File(StorageUtils.getImageDir() + File.separator + System.currentTimeMillis() + ".jpg"));
                saveBitmap(cropImageView.getCroppedBitmap());
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }

    /**
     * Moves the bitmap centre to the origin, rotates, then moves it back. For a 100x60 bitmap at
     * 90 degrees this is translate(-50,-30), rotate(90), translate(50,30). A null bitmap or a zero
     * angle gives the identity matrix.
     */
    public Matrix getRotateMatrix(Bitmap bitmap, int degree) {
        Matrix m = new Matrix();
        if (bitmap != null && degree != 0) {
            m.preTranslate(-(bitmap.getWidth() / 2), -(bitmap.getHeight() / 2));
            m.postRotate(degree);
            m.postTranslate((bitmap.getWidth() / 2), (bitmap.getHeight() / 2));
        }
        return m;
    }

    /**
     * Example with a 5000x3000 source and a 4096 limit: 5000/1 is more than 4096, so the size
     * doubles to 2; 2500 and 1500 both fit, so 2 is returned.
     */
    private int calculateInSampleSize(Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag only outWidth and outHeight are filled in and no pixel memory is
        // allocated.
        options.inJustDecodeBounds = true;
        InputStream stream = null;
        try {
            stream = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
        } finally {
            ImageUtils2.closeQuietly(stream);
        }

        int maxBitmapSize = getMaxBitmapSize();
        int sampleSize = 1;
        while (options.outHeight / sampleSize > maxBitmapSize || options.outWidth / sampleSize > maxBitmapSize) {
            sampleSize = sampleSize << 1;
        }
        return sampleSize;
    }

    private int getMaxBitmapSize() {
        int maxTextureSize = getMaxTextureSize();
        // A zero result falls back to 2048. Any other value is capped at 4096, so 8192 becomes
        // 4096 and 2048 stays 2048.
        return maxTextureSize == 0 ? 2048 : Math.min(maxTextureSize, 4096);
    }

    private int getMaxTextureSize() {
        int[] maxSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }

    /**
     * Writes the bitmap as JPEG at quality 90 to outputUri. RESULT_OK is set whenever outputUri is
     * non-null, even if the stream or bitmap was null and nothing was written.
     */
    private void saveBitmap(final Bitmap bitmap) {
        if (outputUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(outputUri);
                if (outputStream != null && bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ImageUtils2.closeQuietly(outputStream);
            }
            // outputUri was built with Uri.fromFile, so getPath returns the file-system path that
            // callers read from OUTPUT_PATH.
            setResult(RESULT_OK, new Intent().putExtra(OUTPUT_PATH, outputUri.getPath()));
        }
        // Recycling is posted rather than done at once, so it runs after the current callback has
        // returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        });
        finish();
    }
}
