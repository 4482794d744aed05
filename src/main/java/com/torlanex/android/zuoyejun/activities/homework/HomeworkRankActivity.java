/*
 * Shows student rankings for one homework submission on two tabs. initData prepares an empty
 * fragment list, the tab titles and the pager adapter. initView then attaches the adapter and
 * tabs, turns off swiping and starts loadRankList. When the rank request succeeds, two
 * HomeworkRankFragment pages, created with 1 and 2 and both given the same rankList object, are
 * handed to the adapter.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkRankFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetStudentRankListRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentRankListResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class HomeworkRankActivity extends BaseActivity {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;
    private FragmentPagerTabAdapter pagerAdapter;
    private List<BaseFragment> fragments;
    private String[] titles;
    private String homeworkSubmissionId;
    private List<GetStudentRankListResponse> rankList;

    /**
     * The extra key must match the one read in initData.
     */
    public static void start(Activity activity, String homeworkSubmissionId) {
        Intent intent = new Intent(activity, HomeworkRankActivity.class);
        intent.putExtra("homeworkSubmissionId", homeworkSubmissionId);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_rank_list;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            homeworkSubmissionId = getIntent().getStringExtra("homeworkSubmissionId");
        }
        // The adapter is built around an empty fragment list, so the pager has no pages until
        // loadRankList supplies them. The tab titles come from a resource array.
        fragments = new ArrayList<>();
        rankList = new ArrayList<>();
        titles = getResources().getStringArray(R.array.homework_rank_list);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments, titles);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_rank);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With swiping turned off, the user changes pages only through the tabs.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The load starts only after the adapter is attached, because its callback hands the new
        // fragments to that adapter.
        loadRankList();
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
    protected void onRequestSuccess(int requestCode) {

    }

    @Override
    protected void onRequestCancel(int requestCode) {

    }

    private void loadRankList() {
        showLoading();
        GetStudentRankListRequest request = new GetStudentRankListRequest();
        request.homeworkSubmissionId = homeworkSubmissionId;
        httpGet(Urls.getStudentRankList, request, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetStudentRankListResponse>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel entryPayload) {
                dismissLoading();
                List<GetStudentRankListResponse> studentRankListResponses = (List<GetStudentRankListResponse>) entryPayload.values;
                // Clearing both lists before adding means a repeated load replaces the ranks and
                // pages instead of appending duplicates.
                rankList.clear();
                rankList.addAll(studentRankListResponses);
                fragments.clear();
                fragments.add(HomeworkRankFragment.newInstance(1, rankList));
                fragments.add(HomeworkRankFragment.newInstance(2, rankList));
                // The adapter receives the same fragments list it was constructed with, now
                // holding the two new pages.
                pagerAdapter.setFragments(fragments);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

}
