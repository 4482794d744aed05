/*
 * Shows the grade comments for one question submission by placing a HomeworkCommentFragment, built
 * from the id in the launch extra, into the layout's container during view setup. A view click or
 * back navigation both close the screen.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.fragments.homework.HomeworkCommentFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class TeacherGradeCommentsActivity extends BaseActivity {

    private String questionSingleSubmissionId;

    private android.support.v4.app.FragmentTransaction transaction;

    /**
     * The extra key matches the one initData reads; without it the id stays null and the fragment
     * is built with null.
     */
    public static void start(Activity activity, String questionSingleSubmissionId) {
        Intent intent = new Intent(activity, TeacherGradeCommentsActivity.class);
        intent.putExtra("homeworkQuestionSingleSubmissionId", questionSingleSubmissionId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_teacher_grade_comments;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            questionSingleSubmissionId = getIntent().getStringExtra("homeworkQuestionSingleSubmissionId");
        }
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_grade_comments);
        transaction = getSupportFragmentManager().beginTransaction();
        // Replace swaps out whatever fragment already sits in the container rather than stacking a
        // second one on top.
        transaction.replace(R.id.container, HomeworkCommentFragment.newInstance(questionSingleSubmissionId), "comments_fragment");
        transaction.commit();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {
        finish();
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestType) {

    }

    @Override
    protected void onRequestCancel(int requestType) {

    }
}
