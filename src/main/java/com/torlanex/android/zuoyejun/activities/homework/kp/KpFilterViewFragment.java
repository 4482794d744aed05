/*
 * Shows a flat list of KnowledgePointItem entries, passed in as arguments, narrowed to those whose
 * name contains a filter string, with the match drawn in red. newInstance stores the full list.
 * initData reads it back and builds an adapter over a separate filtered list, and initView
 * attaches that adapter and hides the bottom bar of the shared layout. The list stays empty until
 * refreshFilter rebuilds the filtered list and switches the empty-state text, so refreshFilter
 * needs both initData and initView to have run.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.model.response.KnowledgePointItem;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KpFilterViewFragment extends BaseFragment {

    private RelativeLayout layoutBottom;
    private RecyclerView kpRecyclerView;
    private TextView tvNoDataTishi;

    private BaseRecyclerAdapter adapter;
    private List<KnowledgePointItem> childKps;
    private List<KnowledgePointItem> childKpsFilter;
    private String filter;

    public static KpFilterViewFragment newInstance(List<KnowledgePointItem> childKps) {
        KpFilterViewFragment fragment = new KpFilterViewFragment();
        Bundle bundle = new Bundle();
        // The cast needs the caller's list to be Serializable at runtime, such as an ArrayList;
        // otherwise it throws ClassCastException here.
        bundle.putSerializable("childKps", (Serializable) childKps);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_kp_treeview_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        childKps = (List<KnowledgePointItem>) getArguments().getSerializable("childKps");
        // Rows come from this list, not from childKps, so nothing is shown before the first
        // refreshFilter.
        childKpsFilter = new ArrayList<>();
        adapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder viewHolder, final int position) {
                TextView tvName = viewHolder.getView(R.id.tv_name);
                ImageView ivPoint = viewHolder.getView(R.id.iv_icon);

                // Reads the filtered list at the same position the adapter counts, and passes the
                // current filter so the matching part of the name is highlighted.
                highlightText(tvName, childKpsFilter.get(position).name, filter);
                ivPoint.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_right, com.lm.android.utils.R.color.colorPrimary));
            }

            @Override
            protected int getLayoutResId(int i) {
                return R.layout.recycler_listitem_level3;
            }

            @Override
            public int getItemCount() {
                return childKpsFilter.size();
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String id = childKpsFilter.get(position).id;
            }
        });
    }

    public static void highlightText(TextView textView, String content, String highlightStr) {
        // The colour is fixed here, so every row marks its match the same way.
        Utils.highlightText(textView, content, highlightStr, Color.RED);
    }

    @Override
    protected void initView(View mainViews) {
        layoutBottom = (RelativeLayout) mainViews.findViewById(R.id.bottom_bar);
        // The tree view uses the same layout and shows a done button in this bar; this list has no
        // use for it.
        layoutBottom.setVisibility(View.GONE);
        kpRecyclerView = (RecyclerView) mainViews.findViewById(R.id.kp_list_view);
        tvNoDataTishi = (TextView) mainViews.findViewById(R.id.kp_no_data_tishi);

        kpRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        kpRecyclerView.setAdapter(adapter);
    }

    public void refreshFilter(String filter) {
        showLoadingDialog();
        this.filter = filter;
        // Cleared first, so each call starts from the full childKps list rather than narrowing the
        // previous result.
        childKpsFilter.clear();
        for (KnowledgePointItem item : childKps) {
            // The match is case-sensitive. For the names Angles and Triangle, filter ngle keeps
            // both, Tri keeps only Triangle, tri keeps neither, and an empty filter keeps every
            // item.
            if (item.name.contains(filter)) {
                childKpsFilter.add(item);
            }
        }

        // When nothing matches, the empty-state text is shown and the adapter is still notified so
        // the previous rows are cleared.
        if (ListUtils.isEmpty(childKpsFilter)) {
            tvNoDataTishi.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            tvNoDataTishi.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }

        dismissLoadingDialog();
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int source) {

    }

    @Override
    protected void userReLoginCancel(int source) {

    }
}
