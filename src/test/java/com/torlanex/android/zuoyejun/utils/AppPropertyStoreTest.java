/*
 * Checks AppPropertyStore against the DAO taken from the application's DaoSession. Each key has
 * one row, so setting a key twice overwrites it, and each getter falls back to a fixed default
 * when its key has no row. Each test starts from an empty table, and the defaults test relies on
 * that.
 */
package com.torlanex.android.zuoyejun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torlanex.android.zuoyejun.daos.AppPropertyDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings kept by AppPropertyStore in the app's "zuoyejun" SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPropertyStoreTest {

    private final AppPropertyDao dao =
            ((AppAplication) RuntimeEnvironment.getApplication()).getDaoSession().getAppPropertyDao();

    @Test
    public void savingUnderAnExistingKeyReplacesTheValue() {
        AppPropertyStore.setUserName(dao, "Wang");
        AppPropertyStore.setUserType(dao, Utils.USER_TYPE_STUDENT);
        AppPropertyStore.setUserName(dao, "Li");

        assertEquals("Li", AppPropertyStore.getUserName(dao));
        assertEquals(Utils.USER_TYPE_STUDENT, AppPropertyStore.getUserType(dao));
        // Two rows, not three: the second setUserName updated the name's row instead of adding a
        // new one.
        assertEquals(2, dao.count());
    }

    @Test
    public void missingKeysGiveTheGettersDefaults() {
        assertEquals(Utils.APP_TENANT_NAME, AppPropertyStore.getTenantName(dao));
        assertEquals(Utils.USER_TYPE_TECHER, AppPropertyStore.getUserType(dao));
        assertEquals("", AppPropertyStore.getUserId(dao));
        assertEquals(0, AppPropertyStore.getDbBackupTimestamp(dao));
        assertTrue(AppPropertyStore.isShowUserLaunchGuide(dao));
    }
}
