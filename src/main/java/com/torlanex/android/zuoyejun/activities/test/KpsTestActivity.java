/*
 * Builds the grade-subject list for stages 1 to 3 of the stored user subject and places a
 * KpViewFragment for it in the kps_container view. Everything happens in initView. The other
 * BaseActivity hooks are left empty, and back simply closes the screen.
 */
package com.torlanex.android.zuoyejun.activities.test;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.homework.kp.GradeSubjectItem;
import com.torlanex.android.zuoyejun.activities.homework.kp.KpViewFragment;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Tries the knowledge point viewer KpViewFragment: the trees of the user's subject for the three
 * educational stages, in add mode with nothing chosen yet.
 */
public class KpsTestActivity extends BaseActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_kps_test;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        enableHomeButton();
        List<GradeSubjectItem> gradeSubjectList = new ArrayList<>();
        // The same subject is used for every stage, read from the stored app properties through
        // appPropertyDao.
        int subjectId = AppPropertyStore.getUserSubject(appPropertyDao);
        // One GradeSubjectItem per stage: stage ids 1, 2 and 3 give three items that differ only
        // in educationalStageId.
        for (int stage = 1; stage <= 3; stage++) {
            GradeSubjectItem item = new GradeSubjectItem();
            item.educationalStageId = stage;
            item.subjectId = subjectId;
            gradeSubjectList.add(item);
        }
        // The empty list passes no knowledge points as already chosen. replace swaps out whatever
        // fragment the container held before.
        KpViewFragment fragment = KpViewFragment.newInstance(KpViewFragment.KP_TYPE_ADD_ZSD, gradeSubjectList, new ArrayList<KnowledgePointItem>());
        getSupportFragmentManager().beginTransaction().replace(R.id.kps_container, fragment).commit();
    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onRequestSuccess(int netRequestCode) {

    }

    @Override
    protected void onRequestCancel(int netRequestCode) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }
}
