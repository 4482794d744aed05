/*
 * Lets the user pick students to add to a department group, using a two-level list. Each outer row
 * is labeled with a grade and department name and expands to show its students with checkboxes.
 * loadStudents fills the outer rows from the server. Tapping an outer row flips its isChecked
 * flag, which here drives expansion; tapping a student flips that student's flag and adds or
 * removes the student id in selectStudentIds. The first menu item sends those ids through
 * addMembers, which on success sets RESULT_OK and closes the screen. Selection state therefore
 * lives both on the model objects and in selectStudentIds, and the tap handlers keep the two in
 * step.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.AddGrouopMemberRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetExternalStudentListRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetExternalStudentListResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.DividerDecoration;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 选择学生
 */
public class SelectStudentActivity extends BaseActivity {
    private                     RecyclerView               recyclerView;
    private BaseRecyclerAdapter                            adapter;
    private String                                         departmentId;
    /**
     * Outer rows of the list. The field is replaced by loadStudents, and the adapter reads it
     * directly on every bind.
     */
    private ArrayList<GetExternalStudentListResponceModel> students    = new ArrayList<>();
    /**
     * Ids of the checked students, sent as-is by addMembers. An id is added when its flag turns on
     * and removed, by first occurrence, when the flag turns off.
     */
    private ArrayList<String>                              selectStudentIds = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_student;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_selector_student;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Read without a null check, so the launching Intent must carry extras with a
        // departmentId.
        departmentId = getIntent().getExtras().getString("departmentId");
        adapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                return students.size();
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_create_group;
            }

            @Override
            protected void onBindView(BaseViewHolder vHolder, int position) {
                // Declared final so the nested child adapter and its click listener can capture
                // this row's model.
                final GetExternalStudentListResponceModel model = students.get(position);
                TextView tv_class = vHolder.getView(R.id.tv_class_name);
                RecyclerView recy_child = vHolder.getView(R.id.rv_student_list);
                ImageView iv_arrow = vHolder.getView(R.id.iv_arrow);
                // The label is grade and department name joined with no separator.
                tv_class.setText(students.get(position).GRADE+students.get(position).departmentName);
                // The outer isChecked flag serves as the expanded state. It shows the child list
                // with a down arrow, or hides it with a right arrow.
                if (students.get(position).isChecked) {
                    recy_child.setVisibility(View.VISIBLE);
                    iv_arrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_down_big,
                            com.lm.android.utils.R.color.colorPrimary));
                } else {
                    recy_child.setVisibility(View.GONE);
                    iv_arrow.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_arrow_right_big,
                            com.lm.android.utils.R.color.colorPrimary));
                }
                // A fresh child adapter is built on every bind of the outer row. Student selection
                // survives this rebuild only because it is stored on each StudentListBean's
                // isChecked, not in the adapter.
                final BaseRecyclerAdapter childAdapter = new BaseRecyclerAdapter() {
                    @Override
                    public int getItemCount() {
                        return model.studentList.size();
                    }

                    @Override
                    protected int getLayoutResId(int position) {
                        return R.layout.item_child_create_group;
                    }

                    @Override
                    protected void onBindView(BaseViewHolder vHolder, int position) {
                        GetExternalStudentListResponceModel.StudentListBean childModle = model.studentList.get(position);
                        TextView tv_child = vHolder.getView(R.id.tv_student_name);
                        CheckBox child_checkbox = vHolder.getView(R.id.checkbox_student);
                        tv_child.setText(childModle.studentName);
                        // Sets the checkbox from the bean, so a recycled checkbox shows this
                        // student's state rather than the previous row's.
                        child_checkbox.setChecked(model.studentList.get(position).isChecked);
                        if (child_checkbox.isChecked()) {
                            child_checkbox.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_radio_button_normal, com.lm.android.utils.R.color
                                    .colorPrimary));
                        } else {
                            child_checkbox.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_radio_button_selected, com.lm.android.utils.R
                                    .color.colorPrimary));
                        }
                    }
                };
                childAdapter.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(int position) {
                        // Flips the bean flag first, then uses the new value to decide whether to
                        // add or remove the id, keeping the flag and selectStudentIds in step.
                        model.studentList.get(position).isChecked = !model.studentList.get(position).isChecked;
                        if (model.studentList.get(position).isChecked) {
                            selectStudentIds.add(model.studentList.get(position).studentId);
                        } else {
                            selectStudentIds.remove(model.studentList.get(position).studentId);
                        }
                        // Only this group's child list is refreshed, so the outer rows keep their
                        // expansion state.
                        childAdapter.notifyDataSetChanged();
                    }
                });
                recy_child.setLayoutManager(new LinearLayoutManager(activity));
                recy_child.addItemDecoration(new DividerDecoration(activity,R.drawable
                        .recycle_line_divider_fine));
                recy_child.setAdapter(childAdapter);
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips expansion for the tapped row. The full notify rebinds every outer row,
                // which also rebuilds each row's child adapter.
                students.get(position).isChecked = !students.get(position).isChecked;
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void initView() {
        enableHomeButton();
        setTitle(getString(R.string.member_selection));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerDecoration(activity,R.drawable
                .recycle_line_divider));
        recyclerView.setAdapter(adapter);
        // The first fetch runs after the adapter is attached, using the departmentId read in
        // initData.
        loadStudents(departmentId);
    }

    @Override
    protected void initMenu(Menu menu) {
        // Assumes the menu resource has at least one item. An empty selection only shows a toast
        // and sends nothing. Returning false leaves the event to the default menu handling.
        menu.getItem(0).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (ListUtils.isEmpty(selectStudentIds)){
                    ToastUtils.showToast(activity,getResources().getString(R.string
                            .please_select_the_student_to_add));
                } else {
                    addMembers(departmentId,selectStudentIds);
                }
                return false;
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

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

    private void loadStudents(String departmentId) {
        GetExternalStudentListRequestModel model   = new GetExternalStudentListRequestModel();
        model.departmentId = departmentId;
        httpGet(Urls.getExternalStudentList, model,
                new BaseGetResponseCallback<List<GetExternalStudentListResponceModel>>(
                        activity,
                        new TypeToken<BaseGetResponseModel<List<GetExternalStudentListResponceModel>>>() {

                        }.getType(),
                        gson,
                        50001) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel<List<GetExternalStudentListResponceModel>> model) {
                        // Swaps in the server list, refreshes the rows, and then tells the user
                        // when no students are available to add.
                        students  = (ArrayList<GetExternalStudentListResponceModel>) model.values;
                        adapter.notifyDataSetChanged();
                        if (ListUtils.isEmpty(students)){
                            ToastUtils.showToast(activity,getResources().getString(R.string.no_students_can_add));
                        }
                    }

                    @Override
                    public void onRequestFailedOpt() {

                    }
                });
    }

    /**
     * Posts the department id together with the list passed in, which is the live selectStudentIds
     * list. A failed post does nothing and leaves the screen open.
     */
    private void addMembers(String departmentId, List<String> studentIdList) {
        AddGrouopMemberRequestModel model = new AddGrouopMemberRequestModel();
        model.departmentId = departmentId;
        model.studentIdList = studentIdList;
        httpPost(Urls.addGroupMember, model,
                new BasePostResponseCallback<JsonNull>(
                        activity,
                        new TypeToken<BasePostResponseModel<JsonNull>>(){}.getType(),
                        gson,
                        50001) {
                    @Override
                    public void onGetDatas(JsonNull data) {
                        // The result is set before finish so the caller receives RESULT_OK. On any
                        // other exit path no result is set, and the caller sees the default
                        // canceled result.
                        setResult(RESULT_OK);
                        ToastUtils.showToast(activity,getString(R.string.add_success));
                        finish();
                    }

                    @Override
                    public void onRequestFailedOpt() {

                    }
                });
    }
}
