/*
 * Shows one exercise of a homework group by hosting a HomeworkQuestionDetailFragment in its
 * container. start packs the homework, exercise and group ids into the intent, initData reads them
 * back under the same keys, and initView passes those fields to the fragment. The screen itself
 * has no clicks, menu or request handling.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.fragments.homework.HomeworkQuestionDetailFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class ExerciseDetailsActivity extends BaseActivity {
    private String homeworkId;
    private String exerciseId;
    private String homeworkGroupId;

    public static void start(Activity activity, String homeworkId, String exerciseId, String homeworkGroupId) {
        Intent intent = new Intent(activity, ExerciseDetailsActivity.class);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("exerciseId", exerciseId);
        intent.putExtra("homeworkGroupId", homeworkGroupId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_exercise_details;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeworkId = getIntent().getStringExtra("homeworkId");
        exerciseId = getIntent().getStringExtra("exerciseId");
        homeworkGroupId = getIntent().getStringExtra("homeworkGroupId");
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(Integer.valueOf(R.string.exercise_details_activity_title));
        // replace rather than add, so even after the activity is recreated the container holds a
        // single detail fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, HomeworkQuestionDetailFragment.newInstance(homeworkId, exerciseId, homeworkGroupId)).commit();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }
}
