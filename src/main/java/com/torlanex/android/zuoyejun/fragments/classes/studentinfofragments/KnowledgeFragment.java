/*
 * Lists a student's knowledge points, each with a star rating, loaded from the server into a
 * pull-to-refresh list. initData reads the department and user ids and builds the adapter over
 * knowledgeList. initView binds the views, wires the scroll and refresh listeners and starts the
 * first load. The response callback fills knowledgeList and switches between the list and the
 * placeholder. knowledgeList is the shared state: the adapter reads it, while refresh and the
 * callback clear or extend it.
 */
package com.torlanex.android.zuoyejun.fragments.classes.studentinfofragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetkonwledgeMasteryRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetkonwledgeMasteryResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.widgets.HardStarView;
import com.lm.android.widgets.NothingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识点
 */
public class KnowledgeFragment extends BaseFragment {

    private String departmentId;
    private List<GetkonwledgeMasteryResponseModel> knowledgeList = new ArrayList<>();
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private String loginUserId;
    private String userId;
    private SwipeRefreshLayout refreshLayout;
    private NothingView emptyView;
    private final int pageSize = 5;
    /**
     * Starts at 0 and is reset to 0 on refresh; the callback reads it to decide between replacing
     * and appending.
     */
    private int pageIndex = 0;
    /**
     * Page total from the last response, compared with pageIndex before the views are updated.
     */
    private long pageTotal = 1;


    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_recycle;
    }

    @Override
    protected void initData(Bundle arguments) {
        loginUserId = AppPropertyStore.getUserId(appPropertyDao);
        departmentId = getArguments().getString("departmentId");
        userId = getArguments().getString("userId");
        adapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                return knowledgeList.size();
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                if (!ListUtils.isEmpty(knowledgeList)) {
                    GetkonwledgeMasteryResponseModel model = knowledgeList.get(position);
                    TextView tvGrade = holder.getView(R.id.tv_grade);
                    HardStarView hardStarView = holder.getView(R.id.hardstartview);
                    tvGrade.setText(model.kpName);
                    // The rate's intValue truncates, so 3.7 gives three stars.
                    hardStarView.setCurrentStar(model.kpCorrectRate.intValue());

                }

            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_knowledge_point;
            }
        };


    }

    @Override
    protected void initView(View contentView) {
        refreshLayout = contentView.findViewById(R.id.refresh_layout);
        emptyView = contentView.findViewById(R.id.no_data);
        recyclerView = contentView.findViewById(R.id.recyclerview);
        emptyView.setupImage(R.drawable.nothing_charts);
        emptyView.setupTextContent(getResources().getString(R.string.class_message_no_data));
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        //监听列表滚动，当第一个item可见的时候再开启下拉刷新功能
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // With no children the top stays 0, so refresh is enabled. Once the first attached
                // child scrolls above the list's top edge, its top goes negative and refresh is
                // disabled.
                int firstItemTop = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    firstItemTop = recyclerView.getChildAt(0).getTop();
                }
                refreshLayout.setEnabled(firstItemTop >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets to page 0 and empties the list before the request, so the list
                // stays blank until the response arrives.
                pageIndex = 0;
                knowledgeList.clear();
                adapter.notifyDataSetChanged();
                // The callback hides this spinner on both success and failure.
                refreshLayout.setRefreshing(true);
                loadKnowledgeMastery();
            }
        });


        loadKnowledgeMastery();
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int flag) {

    }

    @Override
    protected void userReLoginCancel(int flag) {

    }

    public void loadKnowledgeMastery() {
        GetkonwledgeMasteryRequestModel payload = new GetkonwledgeMasteryRequestModel();
        payload.departmentId = departmentId;
        payload.userId = userId;

        // The request sends only the department and user ids; the response body is parsed as a
        // list of knowledge-point models.
        httpGetRequest(Urls.getkonwledgeMastery, payload, new BaseGetResponseCallback(context, new TypeToken
                <BaseGetResponseModel<ArrayList<GetkonwledgeMasteryResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel payloadModel) {
                refreshLayout.setRefreshing(false);
                ArrayList<GetkonwledgeMasteryResponseModel> list = (ArrayList<GetkonwledgeMasteryResponseModel>)
                        payloadModel.values;
                // The response's page total is stored through intValue.
                pageTotal = payloadModel.pageTotal.intValue();
                // Page 0 replaces any entries still in the list; other pages are appended.
                if (pageIndex == 0) {
                    knowledgeList.clear();
                }
                knowledgeList.addAll(list);

                // Views update only while pageIndex is at most pageTotal. An empty list swaps the
                // RecyclerView for the placeholder; otherwise the list is shown and redrawn.
                if (pageIndex <= pageTotal) {
                    if (ListUtils.isEmpty(knowledgeList)) {
                        emptyView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onRequestFailedOpt() {
                // A failed request only stops the spinner; entries already in the list stay.
                refreshLayout.setRefreshing(false);
            }
        });
    }
}
