/*
 * Registers MediaProvider under the media store's authority, so the picker's query sees exactly
 * two PNG files written to the cache folder. The tests then drive the picker's grid and toolbar as
 * a user would. Grid position 0 is the camera cell and the images follow it, so positions 1 and 2
 * are the two files. Each test starts the picker and waits for the asynchronous query to fill the
 * grid. It lays the grid out so its cells exist, taps cells and OK, and reads the result intent.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.imageselector.ImageSelectorPhotoActivity;
import com.torlanex.android.zuoyejun.widgets.imageselector.SelectResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image picker lists the images of the media store and gives the picked paths back to the
 * screen that opened it, as the "outputList" that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest {

    /** The device's media store: rows of the images inserted into it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * One row per insert, kept in insertion order: the file path and the date-added value.
         */
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps only the two columns that query serves; any other values are dropped.
            rows.add(new Object[]{values.getAsString(MediaStore.Images.Media.DATA),
                    values.getAsLong(MediaStore.Images.Media.DATE_ADDED)});
            // The new row's URI ends in its 1-based row number.
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_ADDED});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private String first;
    private String second;

    @Before
    public void insertTwoImages() throws Exception {
        // Registered before any picker starts, so the content resolver finds this provider for
        // MediaStore's authority.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        // first goes in before second and carries the smaller date-added value.
        first = insertImage(new File(dir, "a.png"), 1000L);
        second = insertImage(new File(dir, "b.png"), 2000L);
    }

    private String insertImage(File file, long dateAdded) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A real 4 by 4 PNG is written, so the file exists and decodes if the picker loads it.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getAbsolutePath();
    }

    /** Starts the picker from the intent, waits for the media store query, lays out the grid. */
    private ImageSelectorActivity startPicker(Intent intent) throws InterruptedException {
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, intent)
                .setup().get();
        // The query finishes off the main thread. The loop below checks every 10 ms, idling the
        // main looper so posted results apply, for at most 500 rounds, about 5 s, until the camera
        // cell and both images are in.
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.image_recycler);
        // the camera cell and the two images
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, grid.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout; without an exact measure and
        // layout, findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return picker;
    }

    private void tapGridCell(ImageSelectorActivity picker, int position) {
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.image_recycler);
        // Relies on the layout done in startPicker; a position with no bound holder throws a
        // NullPointerException here.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void tapDone(ImageSelectorActivity picker) {
        // Lets the work the taps queued on the main looper run before OK is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = (Toolbar) picker.findViewById(R.id.toolbar);
        // R.id.ok must be in the toolbar menu and handled, or performIdentifierAction returns
        // false.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.ok, 0));
    }

    @Test
    public void twoPickedImagesReachTheCallerAsOutputList() throws Exception {
        ImageSelectorPhotoActivity caller = Robolectric.buildActivity(ImageSelectorPhotoActivity.class)
                .setup().get();
        caller.findViewById(R.id.select_picture).performClick();
        // The caller's select_picture button is expected to start the picker for REQUEST_IMAGE.
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.REQUEST_IMAGE, request.requestCode);

        ImageSelectorActivity picker = startPicker(request.intent);
        tapGridCell(picker, 1);
        tapGridCell(picker, 2);
        tapDone(picker);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result to the caller as Android would. The caller is then expected to
        // start SelectResultActivity with the picked paths under EXTRA_IMAGES.
        shadowOf(caller).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent shown = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectResultActivity.class.getName(), shown.getComponent().getClassName());
        // Tapping positions 1 then 2 is expected to give first then second.
        assertEquals(Arrays.asList(first, second), shown.getSerializableExtra(SelectResultActivity.EXTRA_IMAGES));
    }

    @Test
    public void noMoreThanMaxSelectNumArePicked() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class);
        // With MaxSelectNum 1 the second tap is refused, so only first, at position 1, comes back.
        intent.putExtra("MaxSelectNum", 1);
        intent.putExtra("SelectMode", 1);
        intent.putExtra("ShowCamera", true);
        intent.putExtra("EnablePreview", true);
        intent.putExtra("EnableCrop", false);
        ImageSelectorActivity picker = startPicker(intent);
        tapGridCell(picker, 1);
        tapGridCell(picker, 2);
        tapDone(picker);

        assertEquals(Arrays.asList(first),
                shadowOf(picker).getResultIntent().getSerializableExtra("outputList"));
    }

    @Test
    public void theCameraCellGivesTheCameraAFileAndItsPhotoIsPicked() throws Exception {
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        // The capture intent must resolve to an activity, so a camera activity with an
        // IMAGE_CAPTURE filter in the default category is registered with the package manager.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        ImageSelectorActivity picker = startPicker(
                new Intent(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class));
        tapGridCell(picker, 0);   // the camera cell

        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The picker hands the camera a content URI to write to, not a file path.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The result carries no data intent, so the picker must find the photo through the URI it
        // created.
        shadowOf(picker).receiveResult(request.intent, Activity.RESULT_OK, null);
        List<?> picked = (List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("outputList");
        // The picked path ends in /images/ followed by the URI's last segment. The assertion
        // message prints both values on failure.
        assertTrue(picked + " " + output, ((String) picked.get(0)).endsWith("/images/" + output.getLastPathSegment()));
    }
}
