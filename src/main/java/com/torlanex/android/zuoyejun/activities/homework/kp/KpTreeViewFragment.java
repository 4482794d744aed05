/*
 * Displays a prepared list of expandable tree items in a RecyclerView through a FlexibleAdapter.
 * newInstance sets the items on the fragment, initData copies them into the adapter, and initView
 * attaches the adapter, so initView relies on initData having run. refresh later swaps in a new
 * list while the fragment stays in place.
 */
package com.torlanex.android.zuoyejun.activities.homework.kp;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.List;

public class KpTreeViewFragment extends BaseFragment {

    private RelativeLayout layoutBottom;
    private TextView btnText;
    private RecyclerView mRecyclerView;

    private FlexibleAdapter<AbstractFlexibleItem> mAdapter;
    /**
     * Starts empty, so a fragment built without newInstance still gets an empty adapter instead of
     * a null list.
     */
    private List<AbstractFlexibleItem> mItems = new ArrayList<>();
    private int type;

    public static KpTreeViewFragment newInstance(List<AbstractFlexibleItem> mItems, int type) {
        KpTreeViewFragment fragment = new KpTreeViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The items are not serializable, so they are handed to the fragment itself rather than
        // kept in its arguments, which are written out when the screen's state is saved.
        fragment.mItems = mItems;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_kp_treeview_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Defaults to 1 when the argument is absent.
        type = getArguments().getInt("type", 1);

        // The adapter gets its own copy, so changes it makes to its list, such as inserting
        // children on expand, leave mItems unchanged.
        mAdapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<>(mItems));
        // Opening one group leaves the other groups open, and the list scrolls to show the newly
        // opened children.
        mAdapter.setAutoCollapseOnExpand(false)
                .setAutoScrollOnExpand(true);
    }

    @Override
    protected void initView(View mainView) {
        layoutBottom = (RelativeLayout) mainView.findViewById(R.id.bottom_bar);
        // The text view is looked up inside the bottom bar. This fragment keeps the bar visible,
        // while the filter view, which uses the same layout, hides it.
        btnText = (TextView) layoutBottom.findViewById(com.shanbay.mock.api.R.id.text);
        btnText.setText(R.string.done);
        mRecyclerView = (RecyclerView) mainView.findViewById(R.id.kp_list_view);

        // This layout manager comes from the adapter library and supports smooth scrolling to a
        // position.
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(context));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true); //Size of RV will not change

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Replaces the field and hands the adapter its own copy of the new items.
     */
    public void refresh(List<AbstractFlexibleItem> items) {
        mItems = items;
        mAdapter.updateDataSet(new ArrayList<>(items));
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
