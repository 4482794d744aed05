/*
 * Lists the classes or groups the user belongs to, in one of two modes chosen by the arguments. In
 * home mode the list has a header row at position 0, and tapping a row opens ClassInfoActivity for
 * that department. In publish-homework mode there is no header, and tapping toggles the row in a
 * selection that callers read through the two getters. initData builds the comparator, mode flags
 * and adapter, and initView attaches them to the RecyclerView. loadDepartments fetches the list on
 * every onResume and after a successful re-login, sorts it by name and refreshes the adapter.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.ClassInfoActivity;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassesGroupListResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.DividerDecoration;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.widgets.DividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Describe： 班级/群组列表
 */

public class ClassGroupListFragment extends BaseFragment {

    /**
     * Extra keys sent to ClassInfoActivity with the tapped row's department id, its name and the
     * list type.
     */
    public static final String DEPARTMENT = "department";
    public static final String CLASSNAME = "CLASS_NAME";
    public static final String FRAGMENTTYPE = "FRAGMENT_TYPE";
    /**
     * Values for the type_from argument, which picks the mode; the home value is the default.
     */
    public static final int TYPE_CLASS_HOME_FRAGMETN = 11;
    public static final int TYPE_PUBLISH_HOMEWORK_ACTIVITY = 12;
    /**
     * Values for the questionGroupType argument, which is also passed to the server request and to
     * ClassInfoActivity; TYPE_CLASS is the default.
     */
    public static final int TYPE_CLASS = 1;
    public static final int TYPE_GROUP = 2;

    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    /**
     * Replaced wholesale by each successful load; the adapter and the click listener read this
     * field on every call, so they always see the latest list.
     */
    private ArrayList<GetClassesGroupListResponseModel> groups;
    private Comparator nameComparator;
    private int groupType;
    /**
     * Selection state for publish-homework mode only; both lists stay null in home mode, so the
     * getters below then return null.
     */
    private List<String> selectedDepartmentIds;
    private List<String> selectedDepartmentNames;
    private int fromType;

    public List<String> getSelectDepartments() {
        return selectedDepartmentIds;
    }

    public List<String> getSelectDepartmentsNames() {
        return selectedDepartmentNames;
    }

    public static ClassGroupListFragment newInstance(Bundle bundle) {
        ClassGroupListFragment fragment = new ClassGroupListFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_class_group_list;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sorts by name in ascending order: the comparison is reversed and negated, so for "A" and
        // "B" it returns -("B".compareTo("A")) = -1 and "A" comes first.
        nameComparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                GetClassesGroupListResponseModel cgr1 = (GetClassesGroupListResponseModel) o1;
                GetClassesGroupListResponseModel cgr2 = (GetClassesGroupListResponseModel) o2;
                return -cgr2.name.compareTo(cgr1.name);
            }
        };
        // Missing arguments fall back to an empty Bundle, which gives the class type and home
        // mode.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        groupType = args.getInt("questionGroupType", TYPE_CLASS);
        fromType = args.getInt("type_from", TYPE_CLASS_HOME_FRAGMETN);
        groups = new ArrayList<>();
        if (fromType == TYPE_PUBLISH_HOMEWORK_ACTIVITY) {
            selectedDepartmentIds = new ArrayList<>();
            selectedDepartmentNames = new ArrayList<>();
        }
        adapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                // Publish mode maps position straight to groups and shows a checked or empty box
                // depending on whether the row's departmentId is selected.
                if (fromType == TYPE_PUBLISH_HOMEWORK_ACTIVITY) {
                    TextView textView = holder.getView(R.id.text);
                    textView.setText(groups.get(position).name);
                    ImageView checkView = holder.getView(R.id.checkbox);
                    if (selectedDepartmentIds.contains(groups.get(position).departmentId)) {
                        checkView.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_white_24dp, R.color.btn_normal_selector));
                    } else {
                        checkView.setImageDrawable(DrawableUtils.getDrawableStateListRes(context.getResources(), R.mipmap.ic_check_box_outline_blank_white_24dp, R.color.text_normal_selector));
                    }
                } else {
                    // In home mode position 0 is the header, which gets no data, and every other
                    // row maps to groups at position - 1; for example, position 3 shows
                    // groups.get(2).
                    if (position == 0) {
                    } else if (position > 0) {
                        GetClassesGroupListResponseModel model = groups.get(position - 1);
                        //设置学校名称
                        model.setSchoolName();

                        // The avatar loads with icon_group as placeholder and a circle crop; the
                        // title fills its template with name and member count, and the second line
                        // picks the class or group template by groupType.
                        Glide.with(context).load(model.avatar)
                                .placeholder(R.drawable.icon_group)
                                .transform(new CircleCrop(context))
                                .into((ImageView) holder.getView(R.id.icon));
                        ((TextView) holder.getView(R.id.tv_title)).setText(String.format(
                                getResources().getString(R.string.class_group_list_item_title),
                                model.name,
                                String.valueOf(model.memberAmount)));
                        ((TextView) holder.getView(R.id.tv_content)).setText(String.format(
                                getResources().getString(groupType == TYPE_CLASS ? R.string.class_group_list_item_class_content : R.string.class_group_list_item_group_content),
                                model.schoolName, model.departmentNumber));
                    }
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // The header layout applies only in home mode, and only when viewType is 0.
                return fromType == TYPE_PUBLISH_HOMEWORK_ACTIVITY ? R.layout.listitem_class_group_list_publish_homework : (viewType == 0 ? R.layout.listitem_class_group_listhead : R.layout.listitem_class_group_list);
            }

            @Override
            public int getItemCount() {
                // Home mode adds one item for the header, so an empty list still shows the header
                // alone.
                return fromType == TYPE_PUBLISH_HOMEWORK_ACTIVITY ? groups.size() : groups.size() + 1;
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (fromType == TYPE_PUBLISH_HOMEWORK_ACTIVITY) {
                    GetClassesGroupListResponseModel g = groups.get(position);
                    // Selection toggles by departmentId, and the name is added or removed in the
                    // same step, so both lists keep the same size.
                    if (selectedDepartmentIds.contains(g.departmentId)) {
                        selectedDepartmentIds.remove(g.departmentId);
                        selectedDepartmentNames.remove(g.name);
                    } else {
                        selectedDepartmentIds.add(g.departmentId);
                        selectedDepartmentNames.add(g.name);
                    }
                    // Rebinds every row so the checkbox images follow the new selection.
                    adapter.notifyDataSetChanged();
                } else {
                    // Taps on the header do nothing.
                    if (position == 0) {
                    } else {
                        Intent intent = new Intent(context, ClassInfoActivity.class);
                        // position - 1 skips the header, matching onBindView.
                        intent.putExtra(DEPARTMENT, groups.get(position - 1).departmentId);
                        intent.putExtra(FRAGMENTTYPE, groupType);
                        intent.putExtra(CLASSNAME, groups.get(position - 1).name);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        if (fromType == TYPE_PUBLISH_HOMEWORK_ACTIVITY) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, getResources().getDimensionPixelSize(R.dimen.homework_assign_camera_recyclerview_answersheet_divider), LinearLayoutManager.VERTICAL, 0, R.color.color_light_gray));
        } else
            recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.recycle_line_divider));
    }

    @Override
    protected void onViewClickListener(View view) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {
        // Reloads once the base class reports a successful re-login.
        loadDepartments();
    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    private void loadDepartments() {
        // The request carries groupType, so each instance asks for the list of its own type.
        GetRelateDepartmentsRequestModel request = new GetRelateDepartmentsRequestModel(appPropertyDao, groupType);
        Type type = new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>() {
        }.getType();
        httpGetRequest(Urls.getRelateDepartments, request, new BaseGetResponseCallback(context, type, gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel model) {
                // Takes the callback's values to be the ArrayList described by type.
                groups = (ArrayList<GetClassesGroupListResponseModel>) model.values;
                for (GetClassesGroupListResponseModel g : groups) {
                    // Grade and class names are filled in only for classes; school names are
                    // filled in for every entry.
                    if (groupType == TYPE_CLASS) {
                        g.setGradeName();
                        g.setClassName();
                    }
                    g.setSchoolName();
                }

                // Sorting runs before the notify so rows appear in name order; a selection
                // survives a reload because it is kept by departmentId, not by position.
                Collections.sort(groups, nameComparator);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching on every resume keeps the list current after returning from ClassInfoActivity
        // or any other screen.
        loadDepartments();
    }

}
