/*
 * Lists the cached knowledge points of one stage and subject, filtered by a keyword, and opens the
 * exercise list for a tapped point. initData loads every point from the local cache once. initView
 * binds the adapter and applies the starting keyword through filterPoints, which can be called
 * again later with new keywords. Each filter pass builds a fresh result list from allPoints, so
 * the full list is never modified.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.activities.homework.ExerciseListActivity;
import com.torlanex.android.zuoyejun.activities.homework.kp.GradeSubjectItem;
import com.torlanex.android.zuoyejun.adapter.KnowledgePointAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.model.response.EducationalStageSubjectsResponse;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.KnowledgePointCache;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KnowledgeSearchFragment extends BaseFragment {

    /**
     * The keyword may be null or empty, which means the full list is shown.
     */
    public static KnowledgeSearchFragment newInstance(String homeworkDeployId, EducationalStageSubjectsResponse
            stageSubject, String keyword) {
        KnowledgeSearchFragment fragment = new KnowledgeSearchFragment();
        Bundle arguments = new Bundle();
        arguments.putString("homeworkId", homeworkDeployId);
        arguments.putSerializable("educationalStageSubject", stageSubject);
        arguments.putString("keyword", keyword);
        fragment.setArguments(arguments);
        return fragment;
    }

    private String homeworkId;
    private RecyclerView recyclerView;

    private EducationalStageSubjectsResponse stageSubject;
    private GradeSubjectItem subjectItem;
    private KnowledgePointCache subjectCache;
    private List<KnowledgePointItem> allPoints;
    private TextView emptyView;
    private KnowledgePointAdapter adapter;
    private String keyword;

    /**
     * This method depends on adapter and emptyView, so it may be called only after initView.
     * Matching is a case-sensitive substring test. For example, the keyword "角" keeps both "三角形"
     * and "角度".
     */
    public void filterPoints(String keyword) {
        if (StringUtils.isEmpty(keyword)) {
            // The no-match view keeps whatever visibility it last had here; only a non-empty
            // keyword updates it.
            adapter.setData(allPoints, keyword);
        } else {
            // 获取符合条件的
            List<KnowledgePointItem> filterResult = new ArrayList<>();
            for (KnowledgePointItem item : allPoints) {
                // Every cached point must have a non-null name, or this test throws.
                if (item.name.contains(keyword)) {
                    filterResult.add(item);
                }
            }
            adapter.setData(filterResult, keyword);
            if (ListUtils.isEmpty(filterResult)) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected int returnLayoutRes() {
        // The layout is shared with KnowledgeListFragment, so it must provide both the rl_content
        // and no_data views.
        return R.layout.fragment_knowledgelist;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        homeworkId = getArguments().getString("homeworkId");
        stageSubject = (EducationalStageSubjectsResponse) getArguments().getSerializable
                ("educationalStageSubject");
        keyword = getArguments().getString("keyword");

        // stageSubject must be present in the arguments, or building the cache key fails.
        subjectItem = new GradeSubjectItem();
        subjectItem.subjectId = stageSubject.subjectId;
        subjectItem.educationalStageId = stageSubject.educationalStageId;
        subjectCache = new KnowledgePointCache(context, appPropertyDao, appAplication);
        // Loaded from the local cache without a sync, so this list may be missing or stale if the
        // subject was never synced; a missing list is treated as empty.
        allPoints = subjectCache.getKnowledgePoints(subjectItem);
        if (allPoints == null) {
            allPoints = new ArrayList<>();
        }
    }

    @Override
    protected void initView(View rootView) {
        emptyView = (TextView) rootView.findViewById(R.id.no_data);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rl_content);
        // The adapter starts with the full list, and the filterPoints call below replaces it
        // straight away.
        adapter = new KnowledgePointAdapter(allPoints, keyword);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The point is looked up through the adapter, not allPoints, because after
                // filtering the positions refer to the filtered list.
                ExerciseListActivity.launch(context, adapter.getItem(position), homeworkId);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        filterPoints(keyword);
    }

    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int taskCode) {

    }

    @Override
    protected void userReLoginCancel(int taskCode) {

    }
}
