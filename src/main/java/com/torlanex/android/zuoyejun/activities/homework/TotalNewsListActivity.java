/*
 * Shows all notifications in a NewsListFragment and lets the user narrow them by department
 * through a popup checklist opened from the toolbar filter item. The checklist is backed by
 * departments and a parallel selectedFlags array, and the adapter and click handler index both by
 * position. Teachers load departments from the server in two requests, part 1 then part 2. Other
 * users get a fixed list built from a string array. The popup's OK button joins the ids of checked
 * departments with underscores and passes that string to the fragment, which it finds by tag.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.NewsListFragment;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.listeners.SafeClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.ClassGroupItemResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.FilterView;

import java.util.ArrayList;

/**
 * 通知列表页面
 */

public class TotalNewsListActivity extends BaseActivity {
    private MenuItem filterMenuItem;

    private PopupWindow filterPopup;
    private BaseRecyclerAdapter filterAdapter;
    /**
     * Rows of the filter checklist; selectedFlags[i] holds whether row i is checked.
     */
    private ArrayList<ClassGroupItemResponseModel> departments;
    private boolean[] selectedFlags;

    /**
     * Used both to add the fragment and to find it again by the tag "news_list_all", so the two
     * tags must match.
     */
    private FragmentManager fragmentManager;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_total_news_list;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_filter_with_icon;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        departments = new ArrayList<>();
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.total_news_list);

        addNewsFragment();
        setupFilter();

        // Only the teacher user type fetches departments from the server; every other type uses
        // the local subject array.
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_TECHER) {
            loadDepartments(1);
        } else {
            // Ids are 1-based positions in the array: the first subject gets "1" and the third
            // gets "3". Names are lowercased.
            departments.clear();
            String[] allSubjects = getResources().getStringArray(R.array.all_subjects2);
            for (int i = 0; i < allSubjects.length; i++) {
                ClassGroupItemResponseModel model = new ClassGroupItemResponseModel();
                model.departmentId = String.valueOf(i + 1);
                model.name = allSubjects[i].toLowerCase();
                departments.add(model);
                filterAdapter.notifyDataSetChanged();
            }
            // Sized once the list is complete, with every entry unchecked.
            selectedFlags = new boolean[departments.size()];
        }
    }

    @Override
    protected void onViewClick(View v) {
    }

    @Override
    protected void initMenu(Menu menu) {
        filterMenuItem = menu.findItem(R.id.filter);

        filterMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // The filter item toggles the popup, showing it anchored under the toolbar.
                if (filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    filterPopup.showAsDropDown(toolbar, 0, 0);
                }
            }
        });
    }

    @Override
    protected void onNavigateBack() {
        // Back closes an open popup first and leaves the screen only when no popup is showing.
        if (filterPopup.isShowing()) {
            filterPopup.dismiss();
        } else {
            finish();
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode) {
        // Reloads departments from part 1, which clears the list and rebuilds the selection.
        loadDepartments(1);
    }

    @Override
    protected void onRequestCancel(int requestCode) {
        finish();
    }


    /**
     * 添加通知内容列表
     */
    private void addNewsFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putInt("news_list_type", 2);
        // The fragment is added under the tag that the OK button later uses to look it up; it
        // receives list type 2 in its arguments.
        transaction.replace(R.id.container, NewsListFragment.newInstance(args), "news_list_all").commit();
    }

    /**
     * 设置筛选
     */
    private void setupFilter() {
        FilterView filterView = new FilterView(activity);
        filterView.setButtonStyle(getResources().getString(R.string.ok), getResources().getColor(R.color.white), 0, R.drawable.btn_normal_big_padding_selector);
        filterView.setButtonClickListener(new SafeClickListener(tag) {
            @Override
            public void onSafeClick(View view) {
                NewsListFragment fragment = (NewsListFragment) fragmentManager.findFragmentByTag("news_list_all");
                if (null != fragment) {
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < departments.size(); i++) {
                        // Rows with an empty name are left out even when checked.
                        if (selectedFlags[i] && !StringUtils.isEmpty(departments.get(i).name)) {
                            builder.append("_");
                            builder.append(departments.get(i).departmentId);
                        }
                    }
                    // With flags [true, false, true] and ids "1", "2", "3", the builder holds
                    // "_1_3", and dropping the leading underscore gives "1_3".
                    if (builder.length() >= 1) {
                        builder.delete(0, 1);
                    }

                    // An empty string is passed when nothing is checked.
                    fragment.getDatasByFilter(builder.toString());
                    filterPopup.dismiss();
                }
            }
        });
        filterAdapter = new BaseRecyclerAdapter() {
            @Override
            protected int getLayoutResId(int viewType) {
                return R.layout.listitem_filter_item;
            }

            @Override
            protected void onBindView(BaseViewHolder viewHolder, int position) {
                ((TextView) viewHolder.getView(R.id.title)).setText(departments.get(position).name);

                ImageView checkbox = viewHolder.getView(R.id.checkbox);
                // Binding needs selectedFlags sized to departments; for user type 1 it is resized
                // after each part loads.
                if (selectedFlags[position]) {
                    checkbox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_white_24dp, R.color.btn_normal_selector));
                } else {
                    checkbox.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.text_normal_selector));
                }
            }

            @Override
            public int getItemCount() {
                return departments.size();
            }
        };
        filterAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A tap flips the row's flag and redraws the whole list so the checkbox icon
                // follows.
                selectedFlags[position] = !selectedFlags[position];
                filterAdapter.notifyDataSetChanged();
            }
        });
        filterView.setFilterAdapter(filterAdapter);
        // The popup is built once here and reused by the menu item and by back navigation.
        filterPopup = new CustomPopupMenu(activity, filterView, 0);
    }

    /**
     * load departments
     * mode 1 clears the list and then loads mode 2; mode 2 appends and resets the selection
     */
    private void loadDepartments(final int mode) {
        // Mode 1 requests part 1 and any other mode requests part 2; the request code also follows
        // the mode, 50011 or 50012.
        int part = (mode == 1 ? 1 : 2);
        GetRelateDepartmentsRequestModel requestModel = new GetRelateDepartmentsRequestModel(appPropertyDao, part);
        requestModel.userId = AppPropertyStore.getUserId(appPropertyDao);
        httpGet(Urls.getRelateDepartments, requestModel, new BaseGetResponseCallback<ArrayList<ClassGroupItemResponseModel>>(activity, new TypeToken<BaseGetResponseModel<ArrayList<ClassGroupItemResponseModel>>>() {
        }.getType(), gson, mode == 1 ? 50011 : 50012) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<ClassGroupItemResponseModel>> response) {
                // Clearing only in mode 1 lets a reload replace the list while part 2 appends to
                // it.
                if (mode == 1) {
                    departments.clear();
                }

                departments.addAll(response.values);

                if (mode == 2) {
                    // The selection is reset again after both parts arrive, keeping its length
                    // equal to the combined list.
                    selectedFlags = new boolean[departments.size()];
                    filterAdapter.notifyDataSetChanged();
                } else {
                    // After part 1, the flags are resized to match the list, and part 2 is
                    // requested only from this success callback, so the parts are always added in
                    // order.
                    selectedFlags = new boolean[departments.size()];
                    loadDepartments(2);
                }
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });
    }

}
