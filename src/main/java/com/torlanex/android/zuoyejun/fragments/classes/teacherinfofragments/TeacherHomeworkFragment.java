/*
 * Hosts a homework list for the user identified by the fragment arguments by placing a
 * HomeworkListFragment inside this fragment's own container. initData reads the user and
 * department ids, and initView passes them to the child fragment, so initData must run first.
 */
package com.torlanex.android.zuoyejun.fragments.classes.teacherinfofragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

public class TeacherHomeworkFragment extends BaseFragment {
    private FragmentTransaction transaction;

    private String userId;
    private String departmentId;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_homework_deployments;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        departmentId = getArguments().getString("departmentId");
        userId = getArguments().getString("userId");
    }

    @Override
    protected void initView(View view) {
        // The child fragment manager ties the nested list to this fragment's lifecycle. Replace
        // removes whatever is already in R.id.container, so a repeated initView swaps in a new
        // list instead of stacking one, and commit only schedules the change rather than applying
        // it at once.
        transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.container, HomeworkListFragment.newInstance(1, userId, departmentId), "teacher_homework_deployments");
        transaction.commit();

    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int tag) {

    }

    @Override
    protected void userReLoginCancel(int tag) {

    }
}
