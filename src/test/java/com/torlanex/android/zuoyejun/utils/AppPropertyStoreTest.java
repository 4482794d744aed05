package com.torlanex.android.zuoyejun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.daos.DaoMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Settings kept by AppPropertyStore in the "zuoyejun" SQLite database, opened the way
 * AppAplication.initDaoSession opens it.
 */
@RunWith(RobolectricTestRunner.class)
// utils/AppAplication does not compile yet, so Robolectric gets a plain Application.
@Config(application = Application.class)
public class AppPropertyStoreTest {

    private AppPropertyDao dao;

    @Before
    public void openDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "zuoyejun");
        dao = new DaoMaster(helper.getWritableDatabase()).newSession().getAppPropertyDao();
    }

    @Test
    public void savingUnderAnExistingKeyReplacesTheValue() {
        AppPropertyStore.setUserName(dao, "Wang");
        AppPropertyStore.setUserType(dao, Utils.USER_TYPE_STUDENT);
        AppPropertyStore.setUserName(dao, "Li");

        assertEquals("Li", AppPropertyStore.getUserName(dao));
        assertEquals(Utils.USER_TYPE_STUDENT, AppPropertyStore.getUserType(dao));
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
