/*
 * Shows the analysis for one submitted question as three tabs on a pager that cannot be swiped.
 * initData reads the submission model and two strings from the arguments, picks tab titles by user
 * type, and builds the three child pages with their adapter. initView then binds that adapter to
 * the pager and the tab strip, so it needs initData to have run first. The pages show the question
 * group, the student's answer and the comments for the single submission id.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionModel;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/** 查看解析
 */
public class HomeworkAnalysisFragment extends BaseFragment {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private String[] tabTitles ;
    private List<BaseFragment> fragments;
    private FragmentPagerTabAdapter pagerAdapter;
    private HomeworkQuestionSingleSubmissionModel analysisItem;
    private String homeworkSubmissionId;
    private String homeworkStatus;

    /**
     * Stores the model as a Serializable and the ids under fixed keys. initData reads them back
     * under the same keys, so they survive when the fragment is recreated from its arguments.
     */
    public static HomeworkAnalysisFragment newInstance(HomeworkQuestionSingleSubmissionModel analysisItem,String homeworkSubmissionId,String homeworkStatus) {
        HomeworkAnalysisFragment fragment = new HomeworkAnalysisFragment();
        Bundle args = new Bundle();
        args.putSerializable("analysisItem", analysisItem);
        args.putString("homeworkSubmissionId",homeworkSubmissionId);
        args.putString("homeworkStatus",homeworkStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_student_view_analysis;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A student gets the student title array and any other user type gets the teacher array.
        // The titles pair with the fragments list by position, so their order must match the three
        // pages added below.
        if(AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT){
            tabTitles = getResources().getStringArray(R.array.homework_student_view_analysis);
        }else{
            tabTitles = getResources().getStringArray(R.array.homework_teacher_view_analysis);
        }
        analysisItem = (HomeworkQuestionSingleSubmissionModel) getArguments().getSerializable("analysisItem");
        homeworkSubmissionId = getArguments().getString("homeworkSubmissionId");
        homeworkStatus = getArguments().getString("homeworkStatus");
        fragments = new ArrayList<>();
        // analysisItem must be non-null here, or reading its ids throws a NullPointerException.
        // The page order set here (group, answer, comments) is the tab order.
        fragments.add(StudentHomeworkFragment.newInstance(4,analysisItem.homeworkQuestionGroupId,""));
        fragments.add(StudentViewAnswerFragment.newInstance(analysisItem.homeworkQuestionSingleSubmissionId,homeworkStatus));
        fragments.add(HomeworkCommentFragment.newInstance(analysisItem.homeworkQuestionSingleSubmissionId));
        pagerAdapter = new FragmentPagerTabAdapter(getChildFragmentManager(),fragments,tabTitles);
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    @Override
    protected void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // Turns off swiping, so the user changes pages only by tapping a tab.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        // Builds the tabs from the pager's adapter and keeps the selected tab and the current page
        // in step.
        tabLayout.setupWithViewPager(viewPager);
    }
}
