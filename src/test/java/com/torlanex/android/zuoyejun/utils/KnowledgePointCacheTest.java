/*
 * Checks that KnowledgePointCache gives null while a grade-subject item has no file in
 * StorageUtils' kp folder. Once the file is written, the cache gives the points parsed from its
 * JSON.
 */
package com.torlanex.android.zuoyejun.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torlanex.android.zuoyejun.activities.homework.kp.GradeSubjectItem;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Knowledge points are read from the file a sync leaves in StorageUtils' kps folder.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgePointCacheTest {

    @Test
    public void knowledgePointsComeFromTheSubjectsFileInTheKpFolder() throws Exception {
        AppAplication app = (AppAplication) RuntimeEnvironment.getApplication();
        KnowledgePointCache cache = new KnowledgePointCache(app, app.getDaoSession().getAppPropertyDao(), app);
        GradeSubjectItem gsItem = new GradeSubjectItem();
        gsItem.educationalStageId = 2;
        gsItem.subjectId = 3;
        // No 2-3.kp file exists yet, so the lookup gives null rather than an empty list.
        assertNull(cache.getKnowledgePoints(gsItem));

        // The tree is four levels deep: math, unit, lesson, then the two points. Only those two
        // are expected back, in file order, without the three levels above them.
        String json = "{\"name\":\"math\",\"subKpList\":[{\"name\":\"unit\",\"subKpList\":[{\"name\":\"lesson\","
                + "\"subKpList\":[{\"name\":\"fractions\"},{\"name\":\"decimals\"}]}]}]}";
        // The file name is the stage id, a dash and the subject id, so 2 and 3 give 2-3.kp.
        FileOutputStream out = new FileOutputStream(new File(StorageUtils.getKpFolderPath(), "2-3.kp"));
        out.write(json.getBytes("UTF-8"));
        out.close();

        List<KnowledgePointItem> kps = cache.getKnowledgePoints(gsItem);
        assertEquals(2, kps.size());
        assertEquals("fractions", kps.get(0).name);
        assertEquals("decimals", kps.get(1).name);
    }
}
