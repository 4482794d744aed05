/*
 * Runs the Me tab against the served backend after signing in with AppRunner.startAndSignIn. The
 * server's Store is used both to seed data (users, system messages) and to check what the app sent
 * (feedbacks, uploads). Each test opens the tab and walks through one screen. Shared helpers tap
 * toolbar menu items and write a PNG for the picker. They also move the main looper's clock past
 * SafeClickListener and wrap polling conditions as Callables for AppRunner.waitFor.
 */
package com.torlanex.android.zuoyejun.activities.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.LoginActivity;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.Store;

/**
 * The Me tab from a sign-in at the start: the profile, system messages (paged and refreshed),
 * feedback with a picked image, about us, and the settings screen (clear cache, log out). The
 * album row is ClassJobsTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppRunner.ServedTest {

    /**
     * Cast to AppAplication for getDaoSession, which the logout test uses to read the stored
     * ticket.
     */
    private final AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();

    @Test
    public void profileAndAboutUs() throws Exception {
        Store.User student = server.store().userByName("student1");
        // The student's first department under "T3"; the profile must show its name.
        Store.Department klass = server.store().departmentsOf(student, "T3").get(0);
        Activity main = AppRunner.startAndSignIn("student1", "123456");
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.idle(500);
        // The list of visible texts is the failure message, so a miss shows what was on screen.
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).contains(student.name));
        assertTrue(AppRunner.visibleTexts(main).toString(), AppRunner.visibleTexts(main).toString().contains(klass.name));

        AppRunner.click(main, R.id.btn_about_us);
        Activity about = AppRunner.next();
        // The shadow WebView records the URL it was asked to load. The next check confirms that
        // the bundled asset exists and that its first byte is a positive value.
        String url = shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("file:///android_asset/about_us/about_us.html", url);
        assertTrue(app.getAssets().open("about_us/about_us.html").read() > 0);
    }

    @Test
    public void systemMessagesComeInPagesAndARefreshReloadsTheFirst() throws Exception {
        Store.User teacher = server.store().userByName("teacher");
        // 25 messages are seeded. The first page fills 20 adapter rows, and scrolling to the
        // bottom loads more, bringing the adapter to 26 items.
        for (int i = 0; i < 25; i++) {
            addSystemMessage(teacher, "作业提醒 " + i);
        }
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.click(main, R.id.btn_system_message);
        Activity messages = AppRunner.next();
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler_view);
        assertTrue(AppRunner.waitFor(count(list, 20)));

        list.scrollBy(0, 100000);
        assertTrue(AppRunner.waitFor(count(list, 26)));

        addSystemMessage(teacher, "新的通知");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) messages.findViewById(R.id.refresh_layout);
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as a pull would. The list then drops back to its first 20 rows, and the message added
        // just before must appear after scrolling to the top.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(AppRunner.waitFor(count(list, 20)));
        list.scrollToPosition(0);
        assertTrue(AppRunner.waitFor(shows(messages, "新的通知")));
    }

    @Test
    public void feedbackNeedsFiveCharactersAndSendsTheUploadedImage() throws Exception {
        // Glide and its disk cache outlive the apps of earlier tests in this JVM; this app builds its own.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field diskCache = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        diskCache.setAccessible(true);
        diskCache.set(null, null);
        Activity main = AppRunner.startAndSignIn("student2", "123456");
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.click(main, R.id.btn_feedback);
        final Activity feedback = AppRunner.next();
        EditText input = (EditText) feedback.findViewById(R.id.input);

        // A three-character text is below the five-character minimum, so sending is refused with
        // the hint toast and nothing reaches the server.
        input.setText("太多了");
        menu(feedback, R.id.sorts);
        assertEquals(app.getString(R.string.feedback_input_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().feedbacks.isEmpty());

        // The add tile opens the picker; its answer is a file as a gallery would give.
        RecyclerView images = (RecyclerView) feedback.findViewById(R.id.images);
        // The first child of the images list is the add tile.
        images.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(feedback);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(10011, picker.requestCode);
        ArrayList<String> picked = new ArrayList<String>();
        picked.add(png("board.png").getAbsolutePath());
        // Answers the picker with an outputList holding the PNG's path, as the app reads it.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("outputList", picked));
        // Waits until exactly one upload has reached the server while the feedback screen is still
        // open, showing that the image was uploaded before sending.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.store().uploads.size() == 1 && !feedback.isFinishing();
            }
        }));
        // Glide keeps the thumbnail in the folder the settings' clear cache measures and empties,
        // written from its own threads; what is uploaded is Luban's JPEG.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String[] cached = new File(StorageUtils.getImageCacheDir()).list();
                return cached != null && cached.length > 1;
            }
        }));
        byte[] uploaded = server.store().uploads.values().iterator().next().data;
        // Joins the first two bytes big-endian, masking each with 0xFF to undo sign extension.
        // 0xFFD8 is the JPEG start marker, so the PNG was re-encoded before upload.
        assertEquals(0xFFD8, (uploaded[0] & 0xFF) << 8 | uploaded[1] & 0xFF);

        // Six characters pass the check. Sending finishes the screen with the thanks toast and
        // stores one feedback.
        input.setText("作业题太多了");
        menu(feedback, R.id.sorts);
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        }));
        assertEquals(app.getString(R.string.feedback_thanks), ShadowToast.getTextOfLatestToast());
        String content = server.store().feedbacks.get(0).content;
        // The only upload in the store; its id must be part of the feedback content.
        String uploadId = server.store().uploads.keySet().iterator().next();
        assertTrue(content, content.contains("作业题太多了") && content.contains(uploadId));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        Activity main = AppRunner.startAndSignIn("teacher", "123456");
        AppRunner.click(main, R.id.tab_button_me);
        AppRunner.idle(100);
        menu(main, R.id.setting);
        final SettingActivity settings = (SettingActivity) AppRunner.next();

        // A 2048-byte file in the image cache folder gives the clear-cache action something to
        // measure and delete.
        File cached = new File(StorageUtils.getImageCacheDir(), "cached.jpg");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();
        AppRunner.click(settings, R.id.btn_clean_cache);
        // A one-element array lets the Callable hand the dialog it found back to the test.
        final Dialog[] dialog = new Dialog[1];
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dialog[0] = ShadowDialog.getLatestDialog();
                return dialog[0] instanceof MaterialDialog && dialog[0].isShowing();
            }
        }));
        ((MaterialDialog) dialog[0]).getActionButton(DialogAction.POSITIVE).performClick();
        // The file must be gone as soon as the positive button is clicked, and the toast must
        // start with the cleared prefix.
        assertFalse(cached.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已清除"));

        // Without advancing the clock, the exit tap would fall inside the double-tap guard set by
        // the clean-cache tap.
        later();
        AppRunner.click(settings, R.id.btn_exit);
        // Logging out opens LoginActivity, finishes the settings screen and leaves the stored long
        // ticket as an empty string.
        assertTrue(AppRunner.next() instanceof LoginActivity);
        assertTrue(settings.isFinishing());
        assertEquals("", AppPropertyStore.getLongTicket(app.getDaoSession().getAppPropertyDao()));
    }

    /** Lets the app's clock pass the double-tap guard (SafeClickListener) before the next tap. */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    private void addSystemMessage(Store.User user, String content) {
        Store.SystemMessage message = new Store.SystemMessage();
        // The id and creation time come from the store, so new messages follow the store's own
        // clock.
        message.id = server.store().newId("sm");
        message.userId = user.id;
        message.content = content;
        message.createTime = server.store().now();
        server.store().systemMessages.add(message);
    }

    /** Taps the toolbar menu item, as a user would. */
    private static void menu(Activity activity, int id) throws Exception {
        // performIdentifierAction returns true only when the item was handled, so a missing or
        // ignored menu item fails here.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        AppRunner.idle(100);
    }

    private static File png(String name) throws Exception {
        // Writes a 40 by 30 solid-colour bitmap as a PNG into the app's cache folder, giving the
        // picker a real image file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    private static Callable<Boolean> shows(final Activity activity, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRunner.visibleTexts(activity).contains(text);
            }
        };
    }

    /**
     * Matches the adapter's item count exactly, so waitFor keeps polling until the count equals n.
     */
    private static Callable<Boolean> count(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }
}
