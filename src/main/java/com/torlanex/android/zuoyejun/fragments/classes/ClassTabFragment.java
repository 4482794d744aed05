/*
 * Builds the class screen: a toolbar and two tabs over a pager. The first tab lists the user's
 * classes and the second their groups, each shown by a ClassGroupListFragment in home mode.
 * initData creates both pages and the pager adapter before initView wires up the toolbar, tabs and
 * pager, so the adapter exists when it is set. A create-group menu item starts hidden and is shown
 * only while a non-student user has the groups tab selected; tapping it opens CreateGroupActivity.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.classes.CreateGroupActivity;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Describe： 班级界面
 */

public class ClassTabFragment extends BaseFragment {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private FragmentPagerTabAdapter pagerAdapter;
    private String[] tabTitles;
    private List<BaseFragment> fragments;
    private MenuItem createGroupMenuItem;

    public static ClassTabFragment newInstance(Bundle bundle) {
        ClassTabFragment fragment = new ClassTabFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_class;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        tabTitles = getResources().getStringArray(R.array.class_tab_titles);
        // Page order matters: index 0 is the class list and index 1 the group list, which the tab
        // listener below relies on.
        fragments = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putInt("questionGroupType", ClassGroupListFragment.TYPE_CLASS);
        bundle.putInt("type_from", ClassGroupListFragment.TYPE_CLASS_HOME_FRAGMETN);
        fragments.add(ClassGroupListFragment.newInstance(bundle));

        Bundle bundle2 = new Bundle();
        bundle2.putInt("questionGroupType", ClassGroupListFragment.TYPE_GROUP);
        bundle2.putInt("type_from", ClassGroupListFragment.TYPE_CLASS_HOME_FRAGMETN);
        fragments.add(ClassGroupListFragment.newInstance(bundle2));

        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new FragmentPagerTabAdapter(getChildFragmentManager(), fragments, tabTitles);
    }

    @Override
    protected void initView(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.btn_class);

        // The item is added with id 0, and findItem(0) fetches it back so it can be configured.
        toolbar.getMenu().add(0, 0, 0, R.string.create_group);
        createGroupMenuItem = toolbar.getMenu().findItem(0);
        createGroupMenuItem.setIcon(R.mipmap.ic_group_add_white);
        createGroupMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Hidden at start because the class tab is shown first, and the tab listener, added after
        // setup, runs only on a later selection.
        createGroupMenuItem.setVisible(false);
        createGroupMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(context, TAG) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                Intent intent = new Intent(context, CreateGroupActivity.class);
                startActivity(intent);
            }
        });

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        // Links tab clicks with the pager position and creates the tabs from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Students never see the create-group item; other users see it only on tab index
                // 1, the groups page.
                if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {
                    createGroupMenuItem.setVisible(false);
                } else {
                    if (tab.getPosition() == 1) {
                        createGroupMenuItem.setVisible(true);
                    } else {
                        createGroupMenuItem.setVisible(false);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }

    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

}
