/*
 * Signs a teacher in, reaches the settings screen from the me tab's toolbar, and opens the test
 * screen by calling its onClick handler directly. It then opens each row's screen through open,
 * and saves and parcels the upload screen's state. Finally it writes a small UTF-8 file to the
 * cache and uploads it through the screen, checking the callback's attachments and the server's
 * store.
 */
package com.torlanex.android.zuoyejun.activities.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.support.v7.widget.Toolbar;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkZSDActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentPaperActivity;
import com.torlanex.android.zuoyejun.activities.me.SettingActivity;
import com.torlanex.android.zuoyejun.listeners.UploadCallback;
import com.torlanex.android.zuoyejun.net.model.response.UploadAttachmentResponseModel;
import com.torlanex.android.zuoyejun.shev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The hidden test screen (SettingActivity's gotoUITest) reached from a sign-in: the screens its
 * rows start (smoke only), and its upload, pointed at this machine's server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest extends AppRunner.ServedTest {

    @Test
    public void theTestScreenStartsItsScreensAndUploadsToTheServer() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.idle(100);
        // performIdentifierAction returns true only when the menu item's action was handled.
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.setting, 0));
        SettingActivity settings = (SettingActivity) AppRunner.next();
        // The row is hidden; its XML onClick handler is what opens the screen.
        settings.gotoUITest(settings.findViewById(R.id.test_ui));
        TestActivity test = (TestActivity) AppRunner.next();

        assertTrue(open(test, R.id.goto_paint) instanceof StudentPaperActivity);
        assertTrue(open(test, R.id.test_kps) instanceof AssignHomeworkZSDActivity);
        final Activity kps = open(test, R.id.test_upload);
        assertTrue(kps instanceof KpsTestActivity);
        // Waits until all three root texts of the trees are visible on the upload screen.
        assertTrue("the trees of the three stages", AppRunner.waitFor(
                () -> AppRunner.visibleTexts(kps).containsAll(java.util.Arrays.asList("小学数学", "初中数学", "高中数学"))));
        // The screen's state is written out as the system does when the screen goes to the background.
        Bundle state = new Bundle();
        // Writing the saved Bundle into a Parcel flattens every value. A value a Parcel cannot
        // write would throw here, and recycle hands the parcel back once done.
        new Instrumentation().callActivityOnSaveInstanceState(kps, state);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.recycle();
        assertTrue(open(test, R.id.layout_test) instanceof LayoutTestActivity);
        assertTrue(open(test, R.id.tagview) instanceof PermissionTestActivity);

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("测试上传".getBytes("UTF-8"));
        out.close();
        // The one-element array lets the anonymous callback store its result. It stays null until
        // either callback runs, which is what waitFor polls. On a failure, the string "failed" is
        // stored, so the cast below throws ClassCastException.
        final Object[] answer = new Object[1];
        test.uploadFile(3, 7, "note.txt", file, new UploadCallback() {
            @Override
            public void onUploadSuccess(int position, int requestCode, List<UploadAttachmentResponseModel> attachments) {
                answer[0] = attachments;
            }

            @Override
            public void onUploadFailed(int position, int requestCode) {
                answer[0] = "failed";
            }
        });
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        }));
        @SuppressWarnings("unchecked")
        List<UploadAttachmentResponseModel> attachments = (List<UploadAttachmentResponseModel>) answer[0];
        // Exactly one upload reaches the store, and its bytes decode back to the text written to
        // the file.
        assertEquals(1, server.store().uploads.size());
        assertEquals("测试上传", new String(server.store().uploads.values().iterator().next().data, "UTF-8"));
        assertNotNull(attachments.get(0).url);
    }

    /** Taps a row of the test screen (past its double-tap guard) and starts the screen it asks for. */
    private static Activity open(Activity test, int id) throws Exception {
        // Advancing the main looper by one second gets past the screen's double-tap guard before
        // each row click.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        AppRunner.click(test, id);
        Activity opened = AppRunner.next();
        AppRunner.idle(100);
        return opened;
    }
}
