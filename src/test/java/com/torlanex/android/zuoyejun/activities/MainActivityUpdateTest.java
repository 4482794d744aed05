/*
 * Runs the update check without the sign-in flow. Each test starts its own Server, points the
 * static Urls fields at it, and has AppService fetch GET_APP_UPGRADE_INFO. It then waits until
 * AppPropertyStore holds the answer and only then builds MainActivity, whose startup compares the
 * stored versionCode with the app's own. setUp saves the static URLs and tearDown puts them back,
 * since they outlive a single test and would otherwise point later tests at a stopped server.
 */
package com.torlanex.android.zuoyejun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.enums.ServiceActionType;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.services.AppService;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.updatedialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Server;

/**
 * The update check as the app runs it: AppService fetches the update JSON from the server
 * stand-in and stores it; MainActivity offers the update when the stored versionCode is higher
 * than the app's own (2, from the manifest).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityUpdateTest {

    /**
     * A fresh server per test; `server.store().appUpdate` is the JSON it answers the update
     * request with.
     */
    private Server server;
    private String savedDefaultUrl;
    private String savedUpdateUrl;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port; baseUrl and updateInfoUrl report the one
        // chosen.
        server = Server.start(0, null);
        savedDefaultUrl = Urls.defaultUrl;
        savedUpdateUrl = Urls.appUpdateInfo;
        Urls.defaultUrl = server.baseUrl();
        // refreshUrls rebuilds the endpoint URLs from the new base; the update URL is set on its
        // own, from the server's updateInfoUrl.
        Urls.refreshUrls(Urls.defaultUrl);
        Urls.appUpdateInfo = server.updateInfoUrl();
    }

    @After
    public void tearDown() throws Exception {
        // Runs pending main-looper work first, so callbacks queued by the test finish while the
        // server still answers.
        AppRunner.idle(0);
        server.stop();
        Urls.defaultUrl = savedDefaultUrl;
        Urls.refreshUrls(savedDefaultUrl);
        Urls.appUpdateInfo = savedUpdateUrl;
    }

    @Test
    public void aHigherStoredVersionShowsTheUpdateDialogWithItsNotes() throws Exception {
        // 3 is above the app's own version of 2, so the dialog is expected.
        server.store().appUpdate.addProperty("versionCode", 3);
        server.store().appUpdate.addProperty("description", "修复了作业提交的问题");
        fetchUpdateInfo();

        // setup() drives the activity through create, start and resume, where it reads the stored
        // update info.
        Robolectric.buildActivity(MainActivity.class).setup();

        Dialog dialog = shownUpdateDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals("修复了作业提交的问题", ((TextView) dialog.findViewById(R.id.notes)).getText().toString());
    }

    @Test
    public void theAppsOwnVersionShowsNoDialog() throws Exception {
        // An equal version is not higher, so no dialog may appear.
        server.store().appUpdate.addProperty("versionCode", 2);
        fetchUpdateInfo();

        Robolectric.buildActivity(MainActivity.class).setup();

        assertNull(shownUpdateDialog());
    }

    /** The screen's fragments may show their loading dialog after it, so all shown are looked at. */
    private static Dialog shownUpdateDialog() {
        // Walks every dialog shown so far and returns the first UpdateDialog, or null when none
        // was shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof UpdateDialog) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs AppService's update check and waits until the answer is stored. */
    private void fetchUpdateInfo() throws InterruptedException {
        AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, AppService.class).putExtra("actionType", ServiceActionType.GET_APP_UPGRADE_INFO);
        // Flags 0 and start id 1 hand the intent to the service as a single start would.
        Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
        AppPropertyDao dao = app.getDaoSession().getAppPropertyDao();
        // Polls for up to 10 seconds: each pass idles the main looper so the service's main-thread
        // callbacks can store the answer, then sleeps 10 ms while the request is in flight.
        long deadline = System.currentTimeMillis() + 10000;
        while (AppPropertyStore.getAppUpdateInfo(dao).isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here when the deadline passed with nothing stored, rather than later in a
        // confusing dialog check.
        assertFalse(AppPropertyStore.getAppUpdateInfo(dao).isEmpty());
    }
}
