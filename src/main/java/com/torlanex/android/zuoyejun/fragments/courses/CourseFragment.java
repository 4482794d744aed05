/*
 * Shows the course screen as a set of tab buttons whose layout depends on the stored user type.
 * Students get a layout with buttons btn1 to btn9, and other users one with btn1 to btn6, plus
 * three shared tabs in both. Every button is wired to the base clickListener, and any click only
 * shows the function_will_support_later toast.
 */
package com.torlanex.android.zuoyejun.fragments.courses;

import android.os.Bundle;
import android.view.View;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.widgets.TabButtonView;

/**
 * Describe： 课程界面
 */

public class CourseFragment extends BaseFragment {

    /**
     * These three tabs and tab1 to tab6 must exist in both layouts, since they are looked up and
     * wired for every user type.
     */
    private TabButtonView syllabusTab;
    private TabButtonView favoriteTab;
    private TabButtonView commendTab;

    private TabButtonView tab1;
    private TabButtonView tab2;
    private TabButtonView tab3;
    private TabButtonView tab4;
    private TabButtonView tab5;
    private TabButtonView tab6;
    private TabButtonView tab7;
    private TabButtonView tab8;
    private TabButtonView tab9;

    public static CourseFragment newInstance(Bundle bundle) {
        CourseFragment fragment = new CourseFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        // The user type is read here and again in initView, and both reads must agree, because
        // initView looks up btn7 to btn9 only for the student layout.
        return AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT ? R.layout.fragment_course_student : R.layout.fragment_course_teacher;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(View view) {
        syllabusTab = (TabButtonView) view.findViewById(R.id.iv_syllabus);
        favoriteTab = (TabButtonView) view.findViewById(R.id.iv_favorite);
        commendTab = (TabButtonView) view.findViewById(R.id.iv_commend);

        tab1 = (TabButtonView) view.findViewById(R.id.btn1);
        tab2 = (TabButtonView) view.findViewById(R.id.btn2);
        tab3 = (TabButtonView) view.findViewById(R.id.btn3);
        tab4 = (TabButtonView) view.findViewById(R.id.btn4);
        tab5 = (TabButtonView) view.findViewById(R.id.btn5);
        tab6 = (TabButtonView) view.findViewById(R.id.btn6);

        // Only the student layout is used with btn7 to btn9; for other users tab7 to tab9 stay
        // null and are not touched below.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {//学生端
            tab7 = (TabButtonView) view.findViewById(R.id.btn7);
            tab8 = (TabButtonView) view.findViewById(R.id.btn8);
            tab9 = (TabButtonView) view.findViewById(R.id.btn9);
        }

        syllabusTab.setOnClickListener(clickListener);
        favoriteTab.setOnClickListener(clickListener);
        commendTab.setOnClickListener(clickListener);

        tab1.setOnClickListener(clickListener);
        tab2.setOnClickListener(clickListener);
        tab3.setOnClickListener(clickListener);
        tab4.setOnClickListener(clickListener);
        tab5.setOnClickListener(clickListener);
        tab6.setOnClickListener(clickListener);

        // Same check as above, so listeners are set only on buttons that were looked up.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {//学生端
            tab7.setOnClickListener(clickListener);
            tab8.setOnClickListener(clickListener);
            tab9.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onViewClickListener(View view) {
        // The clicked view is not inspected; every wired button shows the same toast.
        ToastUtils.showResToast(context, R.string.function_will_support_later);
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

}
