/*
 * Shows the signed-in user's homework in two tabs, all and to-do, and lets them narrow both lists
 * through a filter panel laid over the screen. Which list fragments, tab titles and filter options
 * appear depends on whether the user is a teacher or a student. Students get a panel built at once
 * from string resources. For teachers, the first tap on the filter item runs two chained
 * department requests that fill classesGroups, and only then is the panel built. The OK button
 * turns the panel's selections into filter strings for both list fragments, and a new intent
 * carrying the done flag reloads both lists.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFilterFragment;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkListFragment;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassesGroupListResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业列表
 */
public class HomeworkListActivity extends BaseActivity {
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    /**
     * Class options for the teacher panel, in display order: a synthetic "all" entry first, then
     * the results of the type 1 request, then those of the type 2 request. Position i here is
     * option i in the class filter, which applyFilter relies on to map selections to department
     * ids.
     */
    private ArrayList<GetClassesGroupListResponseModel> classesGroups;

    /**
     * Index 0 is the "all" list and index 1 the "to-do" list. applyFilter and onNewIntent cast
     * every entry to HomeworkListFragment.
     */
    private List<BaseFragment> fragments;
    private String[] titles;
    private FragmentPagerTabAdapter adapter;

    private MenuItem filterItem;
    private View filterView;

    private TabLayout filterTabLayout;
    private CustomViewPager filterViewPager;
    /**
     * Doubles as the "panel built" flag: while it is null or empty, a tap on the filter item
     * builds the panel instead of just showing it.
     */
    private List<BaseFragment> filterFragments;
    private FragmentPagerTabAdapter filterAdapter;
    private TextView okButton;

    /**
     * Only updated when a non-null intent arrives, so a null intent leaves the previous value in
     * place.
     */
    private boolean fromDoHomeworkDone;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Created up front so the request callbacks can clear and fill it without a null check.
        classesGroups = new ArrayList<>();

        fragments = new ArrayList<>();
        // user type 1 is a teacher
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            fragments.clear();
            fragments.add(HomeworkListFragment.newInstance(HomeworkListFragment.TYPE_TEACHER_ALL));
            fragments.add(HomeworkListFragment.newInstance(HomeworkListFragment.TYPE_TEACHER_TODO));
            titles = getResources().getStringArray(R.array.homework_list_teacher);
        } else {
            fragments.clear();
            fragments.add(HomeworkListFragment.newInstance(HomeworkListFragment.TYPE_STUDENT_ALL));
            fragments.add(HomeworkListFragment.newInstance(HomeworkListFragment.TYPE_STUDENT_TODO));
            titles = getResources().getStringArray(R.array.homework_list_student);
        }

        // initView attaches this adapter to the pager, so it must already exist when initView
        // runs.
        adapter = new FragmentPagerTabAdapter(this.getSupportFragmentManager(), fragments, titles);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_list);
        filterView = findViewById(R.id.filter_view);
        // Kept hidden until the filter menu item is tapped.
        filterView.setVisibility(View.GONE);

        this.tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        this.viewPager.setCanScroll(false);
        this.viewPager.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(this.viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the to-do tab. On it, teachers lose the filter item and students
                // keep it; every other tab shows it. The listener relies on filterItem having been
                // set in initMenu.
                if (tab.getPosition() == 1) {
                    if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
                        filterItem.setVisible(false);
                    } else {
                        filterItem.setVisible(true);
                    }
                } else {
                    filterItem.setVisible(true);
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

    /**
     * Builds the filter panel from scratch each time it is called: it reuses or creates
     * filterFragments, fills two option fragments and wires a new adapter. Teachers need
     * classesGroups loaded first, because the class options are read from it here.
     */
    private void initFilterView() {
        filterView.findViewById(R.id.place_holder).setOnClickListener(clickListener);
        filterTabLayout = (TabLayout) filterView.findViewById(R.id.tabs);
        filterViewPager = (CustomViewPager) filterView.findViewById(R.id.filter_viewpager);
        okButton = (TextView) filterView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);

        if (ListUtils.isEmpty(filterFragments)) {
            filterFragments = new ArrayList<>();
        } else {
            filterFragments.clear();
        }

        String[] filterTitles;
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            filterTitles = getResources().getStringArray(R.array.homework_list_filter_teacher);
            String[] status = getResources().getStringArray(R.array.homework_list_filter_teacher_status);
            filterFragments.add(HomeworkListFilterFragment.newInstance(1, status));
            // Option labels are copied from classesGroups in order, so the "all" entry becomes
            // option 0. With three departments loaded, the fragment shows four options.
            String[] classes = new String[classesGroups.size()];
            for (int i = 0; i < classesGroups.size(); i++) {
                classes[i] = classesGroups.get(i).name;
            }
            filterFragments.add(HomeworkListFilterFragment.newInstance(2, classes));
        } else {
            filterTitles = getResources().getStringArray(R.array.homework_list_filter_student);
            String[] subjects = getResources().getStringArray(R.array.homework_list_filter_student_subject);
            filterFragments.add(HomeworkListFilterFragment.newInstance(3, subjects));
            String[] status = getResources().getStringArray(R.array.homework_list_filter_student_status);
            filterFragments.add(HomeworkListFilterFragment.newInstance(4, status));
        }
        filterAdapter = new FragmentPagerTabAdapter(this.getSupportFragmentManager(), filterFragments, filterTitles);
        filterViewPager.setCanScroll(false);
        filterViewPager.setAdapter(filterAdapter);
        filterTabLayout.setupWithViewPager(filterViewPager);
        filterView.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_filter_with_icon;
    }

    @Override
    protected void initMenu(Menu menu) {
        filterItem = menu.findItem(R.id.filter);
        // Only the first open builds the panel. For a student that happens straight away; for a
        // teacher, see the branch below.
        filterItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // user type 2 is a student
                if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {
                    if (ListUtils.isEmpty(filterFragments)) {
                        initFilterView();
                    } else {
                        filterView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Teachers need department names before the panel can be built, so the first
                    // open triggers the network load. Later opens just reveal the already-built
                    // panel. If the load fails, the panel stays unbuilt and the next tap
                    // retries.
                    if (ListUtils.isEmpty(filterFragments)) {
                        showLoading();
                        loadRelateDepartments();
                    } else {
                        filterView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {
        // Tapping the placeholder area closes the panel without applying anything. Only the OK
        // button pushes the selections to the lists.
        switch (v.getId()) {
            case R.id.btn_ok:
                applyFilter();
                break;
            case R.id.place_holder:
                filterView.setVisibility(View.GONE);
                break;
        }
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

    private void loadRelateDepartments() {
        // First of two chained requests (type 1). Its success callback starts the type 2 request,
        // and the loading indicator stays up until that one finishes or fails.
        GetRelateDepartmentsRequestModel getRequestModel = new GetRelateDepartmentsRequestModel(appPropertyDao, 1);
        httpGet(Urls.getRelateDepartments, getRequestModel, new BaseGetResponseCallback<ArrayList<GetClassesGroupListResponseModel>>(activity,
                new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetClassesGroupListResponseModel>> values) {
                // Clearing first means a retry after an earlier failure does not duplicate
                // entries. The "all" entry is then prepended so that it stays at index 0.
                classesGroups.clear();
                GetClassesGroupListResponseModel responseModel = new GetClassesGroupListResponseModel();
                responseModel.name = HomeworkListActivity.this.getResources().getString(R.string.all);
                classesGroups.add(responseModel);
                classesGroups.addAll(values.values);
                loadFilterDepartments();
                for (GetClassesGroupListResponseModel model : classesGroups) {
                    model.convertData();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                // The chain stops here, so loadFilterDepartments never runs and the panel is not
                // built.
                dismissLoading();
            }
        });
    }

    private void loadFilterDepartments() {
        GetRelateDepartmentsRequestModel getRequestModel = new GetRelateDepartmentsRequestModel(appPropertyDao, 2);
        httpGet(Urls.getRelateDepartments, getRequestModel, new BaseGetResponseCallback<ArrayList<GetClassesGroupListResponseModel>>(activity,
                new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetClassesGroupListResponseModel>> values) {
                // Appends the second batch after the first, keeping the "all" entry at index 0.
                // The loop below runs convertData over every entry, including those from the first
                // request.
                dismissLoading();
                classesGroups.addAll(values.values);
                for (GetClassesGroupListResponseModel model : classesGroups) {
                    model.convertData();
                }
                // The panel is built only after both requests have succeeded, so its class options
                // cover both batches.
                initFilterView();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * The panel is hidden first, then each filter fragment's selection array is read. Option 0 in
     * every list means "all": when it is selected the value stays null, and any other checked
     * options are ignored. Otherwise the values at the checked indices are gathered and joined
     * with StringUtils.arrayToString. The same values go to both list fragments so the two tabs
     * stay consistent.
     */
    private void applyFilter() {
        filterView.setVisibility(View.GONE);
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            // The selection array is indexed in the same order as the status labels, and the
            // parallel message array supplies the value sent for each label. For example, checking
            // options 1 and 3 gathers statusMsg[1] and statusMsg[3].
            boolean[] selected = ((HomeworkListFilterFragment) filterFragments.get(0)).getSelected();
            String statusValue;
            if (selected[0])
                statusValue = null;
            else {
                String[] statusMsg = getResources().getStringArray(R.array.homework_list_filter_teacher_status_msg);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i])
                        list.add(statusMsg[i]);
                }
                statusValue = StringUtils.arrayToString(list);
            }
            selected = ((HomeworkListFilterFragment) filterFragments.get(1)).getSelected();
            String classId;
            if (selected[0])
                classId = null;
            else {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i])
                        list.add(classesGroups.get(i).departmentId);
                }
                // Teachers filter by class and status; the subject argument is passed as an empty
                // string.
                classId = StringUtils.arrayToString(list);
            }
            ((HomeworkListFragment) fragments.get(0)).refreshDatasByFilter(classId, statusValue, "");
            ((HomeworkListFragment) fragments.get(1)).refreshDatasByFilter(classId, statusValue, "");
        } else {
            boolean[] selected = ((HomeworkListFilterFragment) filterFragments.get(0)).getSelected();
            String subjectValue;
            if (selected[0])
                subjectValue = null;
            else {
                List<String> list = new ArrayList<>();
                // Subject codes run parallel to the subject option labels. The empty code at index
                // 0 belongs to the "all" slot and is never added, because selecting that slot
                // takes the null branch.
                String[] subjectValues = {"", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i])
                        list.add(subjectValues[i]);
                }
                // Students filter by subject and status; the class argument is passed as an empty
                // string.
                subjectValue = StringUtils.arrayToString(list);
            }

            selected = ((HomeworkListFilterFragment) filterFragments.get(1)).getSelected();
            String statusValue;
            if (selected[0])
                statusValue = null;
            else {
                List<String> list = new ArrayList<>();
                // Message values run parallel to the student status labels, indexed the same way
                // as the teacher status values above.
                String[] statusMsg = getResources().getStringArray(R.array.homework_list_filter_student_status_msg);
                for (int i = 0; i < selected.length; i++) {
                    if (selected[i])
                        list.add(statusMsg[i]);
                }
                statusValue = StringUtils.arrayToString(list);
            }
            ((HomeworkListFragment) fragments.get(0)).refreshDatasByFilter("", statusValue, subjectValue);
            ((HomeworkListFragment) fragments.get(1)).refreshDatasByFilter("", statusValue, subjectValue);
        }
    }

    /**
     * A new intent delivered to this running activity can ask for both lists to be reloaded
     * through the "from_do_homework_done" extra, without the activity being recreated.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            fromDoHomeworkDone = intent.getBooleanExtra("from_do_homework_done", false);
        }

        // Reloads every list fragment, so both the all and to-do tabs show current data.
        if (fromDoHomeworkDone) {
            for (BaseFragment fragment : fragments) {
                ((HomeworkListFragment) fragment).refreshDatas();
            }
        }
    }
}
