/*
 * Hosts a homework list fragment in the container under a fixed tag, with a titled toolbar, a home
 * button and 0 in place of a menu resource. All setup happens in initView, and back navigation
 * finishes the screen.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;

public class StudentStartHomeworkActivity extends BaseActivity {
    private FragmentTransaction transaction;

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

    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_student_start_homework);
        // The list fragment is built with argument 4 and replaces whatever the container holds.
        // The transaction is kept in a field but used only here.
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, HomeworkListFragment.newInstance(4),"student_start_homework_fragment");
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
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }


}
