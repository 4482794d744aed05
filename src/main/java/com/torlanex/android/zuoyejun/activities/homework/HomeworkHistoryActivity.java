/*
 * Hosts a single HomeworkListFragment for a department, choosing its arguments from the stored
 * user type and the fromClassSurvey flag. launch passes the department id and flag, and initData
 * reads them back. initView then sets the title from the flag and commits the fragment into the
 * container.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.utils.Utils;

/**
 * 作业历史
 */
public class HomeworkHistoryActivity extends BaseActivity {
    private String departmentId;
    /**
     * Defaults to false when the extra is absent. It selects the title and, for non-teacher users,
     * whether the department id is passed on.
     */
    private boolean fromClassSurvey;

    private FragmentTransaction transaction;

    public static void launch(Activity activity, String departmentId, boolean fromClassSurvey) {
        Intent intent = new Intent(activity, HomeworkHistoryActivity.class);
        intent.putExtra("departmentId", departmentId);
        intent.putExtra("fromClassSurvey", fromClassSurvey);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_student_start_homework;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            departmentId = getIntent().getStringExtra("departmentId");
            fromClassSurvey = getIntent().getBooleanExtra("fromClassSurvey", fromClassSurvey);
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        if (fromClassSurvey) {
            applyTitle(R.string.homework_history);
        } else {
            applyTitle(R.string.homework_student_start_homework);
        }

        transaction = getSupportFragmentManager().beginTransaction();

        // Teachers always get the department id. Other users get it only when fromClassSurvey is
        // set; otherwise they get an empty id.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            // Using replace with a fixed tag swaps out whatever the container already holds
            // instead of stacking another list.
            transaction.replace(R.id.container, HomeworkListFragment.newInstance(1, true, departmentId), "homework_history_fragment");
        } else {
            transaction.replace(R.id.container, HomeworkListFragment.newInstance(3, true, fromClassSurvey ? departmentId : ""), "homework_history_fragment");
        }

        // commit only schedules the transaction, so the fragment is attached after initView
        // returns, not during it.
        transaction.commit();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }
}
