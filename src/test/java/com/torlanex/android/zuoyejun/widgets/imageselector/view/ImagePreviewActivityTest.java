/*
 * Starts ImagePreviewActivity from the intent its callers build: once through startPreview, and
 * once by hand with the extras a grading screen passes. Each test then acts on the toolbar menu
 * and reads what the screen gives back or starts. The position extra picks the image shown, and
 * the menu items act on that image.
 */
package com.torlanex.android.zuoyejun.widgets.imageselector.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.torlanex.android.zuoyejun.activities.homework.TeacherPaperActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.imageselector.model.ImageItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The preview that startPreview opens deletes the shown image and gives the remaining paths back
 * as the "outputList" its callers read; opened for a grading teacher it offers marking the shown
 * image in TeacherPaperActivity instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    @Test
    public void deleteGivesBackTheRemainingPaths() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageItem2> images = Arrays.asList(new ImageItem2("/a.jpg"), new ImageItem2("/b.jpg"));
        ImagePreviewActivity.startPreview(caller, 10013, images, images, images.size(), 1);
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(10013, request.requestCode);

        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, request.intent)
                .setup().get();
        // Runs what setup queued on the main looper before the toolbar's menu is read.
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
        // With position 1 the shown image is /b.jpg, so deleting it leaves only /a.jpg.
        // performIdentifierAction returns true only if the item was found and handled.
        assertTrue(menu.performIdentifierAction(R.id.preview_delete, 0));

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The result holds plain path strings, not ImageItem2. List equality compares elements, so
        // any List type with the same paths matches.
        assertEquals(Arrays.asList("/a.jpg"), shadowOf(preview).getResultIntent().getSerializableExtra("outputList"));
    }

    @Test
    public void teacherMarksTheShownImageInTeacherPaper() {
        // as JDAnswerFragment opens it for a teacher grading an answer
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePreviewActivity.class);
        intent.putExtra("previewList", new ArrayList<>(Arrays.asList(new ImageItem2("/a.jpg"), new ImageItem2("/b.jpg"))));
        intent.putExtra("previewSelectList", new ArrayList<>(Arrays.asList(new ImageItem2("/a.jpg"), new ImageItem2("/b.jpg"))));
        intent.putExtra("position", 1);
        intent.putExtra("maxSelectNum", 2);
        // With menu_type 2 the delete item is hidden and mark is offered instead.
        intent.putExtra("menu_type", 2);
        // This submission id is expected to reach TeacherPaperActivity unchanged.
        intent.putExtra("homeworkQuestionSingleSubmissionId", "s1");
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu();
        assertFalse(menu.findItem(R.id.preview_delete).isVisible());
        assertTrue(menu.performIdentifierAction(R.id.preview_mark, 0));

        // Mark starts TeacherPaperActivity with the submission id and the shown image, which at
        // position 1 is /b.jpg.
        Intent paper = shadowOf(preview).getNextStartedActivity();
        assertEquals(TeacherPaperActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals("s1", paper.getStringExtra("homeworkQuestionSingleSubmissionId"));
        assertEquals("/b.jpg", ((ImageItem2) paper.getSerializableExtra("image")).getPath());
    }
}
