package com.torlanex.android.zuoyejun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.torlanex.android.zuoyejun.AppRunner;
import com.torlanex.android.zuoyejun.activities.classes.ClassJobsTest;
import com.torlanex.android.zuoyejun.daos.AppPropertyDao;
import com.torlanex.android.zuoyejun.data.entities.TrackingRecord;
import com.torlanex.android.zuoyejun.enums.TrackingType;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppAplication;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.Store;

/**
 * The home shell after a sign-in from the start: its tabs by role, the server time and error map
 * it fetches, the knowledge-point files AppService downloads, the chat-member names the login's
 * name-list run stores, the course tab's placeholders, and back twice to leave.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRunner.ServedTest {

    private final AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
    private final AppPropertyDao properties = app.getDaoSession().getAppPropertyDao();

    @Test
    public void teacherShellSyncsTimeErrorsAndKnowledgePointsAndLeavesOnTheSecondBack() throws Exception {
        // A stored older tree (version 1) of a subject whose tree the server has in a newer version.
        final File kpFile = new File(StorageUtils.getKpFolderPath(), "2-2.kp");
        java.nio.file.Files.write(kpFile.toPath(), "{}".getBytes("UTF-8"));
        AppPropertyStore.saveLongProperty(properties, "2-2.kp", 1);
        server.store().knowledgePointVersions.put("2-2", 2L);
        ClassJobsTest.addSecondClass(server.store());
        final Activity main = AppRunner.startAndSignIn("teacher", "123456");
        assertTrue(main instanceof MainActivity);
        // The login's name-list run asks each class for its own members.
        String names = AppPropertyStore.getImDepartmentNameList(properties);
        assertEquals(names, 1, names.split("\"userId\":\"s1\"", -1).length - 1);

        // The knowledge-point files of each stage and subject the server has are downloaded; the
        // newer tree replaces the stored one.
        assertTrue(AppRunner.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppPropertyStore.getLongProperty(properties, "2-2.kp") == 2;
            }
        }));
        assertTrue(new String(java.nio.file.Files.readAllBytes(kpFile.toPath()), "UTF-8").contains("有理数"));
        assertTrue(answered("/system/getSystemTime"));
        assertTrue(answered("/errormsg/getSystemErrorMessageMapping"));

        // The course tab of a teacher: its placeholders answer "coming later".
        AppRunner.click(main, R.id.tab_button_course);
        AppRunner.idle(100);
        assertNull(main.findViewById(R.id.btn7));
        AppRunner.click(main, R.id.btn1);
        assertEquals(app.getString(R.string.function_will_support_later), ShadowToast.getTextOfLatestToast());

        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(app.getString(R.string.double_click_to_exit_app), ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void studentShellHasTheStudentCourseTabAndTheChatMemberNamesAreStored() throws Exception {
        Activity main = AppRunner.startAndSignIn("student2", "123456");
        assertTrue(main instanceof MainActivity);

        AppRunner.click(main, R.id.tab_button_course);
        AppRunner.idle(100);
        AppRunner.click(main, R.id.btn9);
        assertEquals(app.getString(R.string.function_will_support_later), ShadowToast.getTextOfLatestToast());

        // login -> AppService GET_NAME_LIST: the members of the student's class, for the chat screens.
        Store.User teacher = server.store().userByName("teacher");
        Store.User classmate = server.store().userByName("student3");
        String names = AppPropertyStore.getImDepartmentNameList(properties);
        assertNotNull(names);
        assertTrue(names, names.contains(teacher.id) && names.contains(teacher.name));
        assertTrue(names, names.contains(classmate.name));
    }

    /** Whether a success answer of the path is in the Trackings table (every answer is recorded). */
    private boolean answered(String path) {
        for (TrackingRecord record : app.getDaoSession().getTrackingsDao().loadAll()) {
            if (record.getRecordType() == TrackingType.NETWORK_RESPONSE && record.getDetail().contains(path + "?")
                    && record.getDetail().contains("\"result\":\"success\"")) {
                return true;
            }
        }
        return false;
    }
}
