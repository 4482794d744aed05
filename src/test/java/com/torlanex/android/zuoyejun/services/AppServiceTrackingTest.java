/*
 * Checks the two paths from TrackingUtils to AppService. A click record is stored with its type,
 * detail and view. A save request, sent when the stored backup time is over a week old, leaves one
 * non-empty backup file named after the user and an empty tracking table. runSentIntent takes the
 * next Intent the application started and runs AppService on it, so each test must call it after
 * the TrackingUtils call that sends the Intent.
 */
package com.torlanex.android.zuoyejun.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.daos.TrackingsDao;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;
import com.torlanex.android.zuoyejun.enums.TrackingType;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.util.List;

/**
 * Tracking records go from TrackingUtils to AppService as Intents; the service writes them to the
 * USER_TRACKING table and, once a week, copies the database to the backup folder.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServiceTrackingTest {

    private final AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();

    /** Runs AppService on the Intent TrackingUtils just sent. */
    private void runSentIntent() {
        Intent intent = Shadows.shadowOf(app).getNextStartedService();
        // create and then startCommand(0, 1) run the service's onCreate and onStartCommand on this
        // thread, before the assertions read the database.
        Robolectric.buildService(AppService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void widgetClickIsStoredWithItsType() {
        TrackingUtils.recordWidgetClick(app, "submit", "MainActivity");
        runSentIntent();

        List<TrackingRecord> records = app.getDaoSession().getTrackingsDao().loadAll();
        assertEquals(1, records.size());
        assertEquals(TrackingType.USER_CLICK_WIDGET, records.get(0).getRecordType());
        // The stored detail is the widget name with Click in front, so submit becomes Click
        // submit.
        assertEquals("Click submit", records.get(0).getDetail());
        assertEquals("MainActivity", records.get(0).getCurrentView());
    }

    @Test
    public void backupAfterAWeekCopiesTheDatabaseAndClearsTheRecords() {
        AppPropertyDao properties = app.getDaoSession().getAppPropertyDao();
        TrackingsDao trackings = app.getDaoSession().getTrackingsDao();
        AppPropertyStore.setUserId(properties, "u7");
        // 8 * 24 * 3600 * 1000L is 691,200,000 ms, eight days, which puts the last backup more
        // than a week back so the service backs up.
        AppPropertyStore.setDbBackupTimestamp(properties, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        // One record in the table, so clearing it can be seen.
        TrackingUtils.insertRecord(trackings, 1L, TrackingType.APP_START, "start", null);

        TrackingUtils.requestDbSave(app);
        runSentIntent();

        // listFiles returns null if the folder does not exist, and the next line then throws
        // NullPointerException.
        File[] backups = new File(StorageUtils.getBackupDirPath()).listFiles();
        assertEquals(1, backups.length);
        // The name ends with the user id set above.
        assertTrue(backups[0].getName().endsWith("-u7.dat"));
        assertTrue(backups[0].length() > 0);
        assertEquals(0, trackings.count());
    }
}
