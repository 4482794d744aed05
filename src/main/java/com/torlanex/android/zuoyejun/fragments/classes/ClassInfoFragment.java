/*
 * Shows one class or group as a list: a header row with the department's avatar and number, then
 * menu rows whose labels, icons and click targets depend on the user's role and on whether it was
 * opened for a class or a group. newInstance packs the name, id and from_type into the arguments.
 * initData reads them back, loads the label arrays and builds the adapter and click listener.
 * initView attaches the adapter and starts the basic-info request. When the response arrives, its
 * first entry becomes basicInfo and the list is redrawn, so until then the header binds the fields
 * of an empty model.
 */
package com.torlanex.android.zuoyejun.fragments.classes;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.classes.ClassNotesActivity;
import com.torlanex.android.zuoyejun.activities.classes.MyTeacherActivity;
import com.torlanex.android.zuoyejun.activities.classes.NameListActivity;
import com.torlanex.android.zuoyejun.activities.homework.HomeworkHistoryActivity;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetClassBasicRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassBasicResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.DividerDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 班级信息列表
 */

public class ClassInfoFragment extends BaseFragment {

    /**
     * The keys written here must match the ones initData reads back. fromType is meant to be
     * typeClass (1) or typeGroup (2).
     */
    public static ClassInfoFragment newInstance(String departmentName, String departmentId, int fromType) {
        ClassInfoFragment classInfoFragment = new ClassInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("departmentName", departmentName);
        bundle.putString("departmentId", departmentId);
        bundle.putInt("from_type", fromType);
        classInfoFragment.setArguments(bundle);
        return classInfoFragment;
    }

    private String departmentName;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private int userRole;
    private String[] studentItems;
    private String[] groupItems;
    private String[] classInfoItems;
    /**
     * Shared by every row, and reassigned on each onBindView call, so they only point at the views
     * of the row bound most recently.
     */
    private TextView itemTextView;
    private ImageView itemImageView;
    /**
     * Icons for a student's class rows, in row order. Row n uses index n-1 because row 0 is the
     * header.
     */
    private int[] studentIcons = {R.drawable.ic_studentlist, R.drawable.ic_teacher, R.drawable.ic_homework_history,
            R.drawable.ic_class_noties};
    /**
     * Three icons, used by every non-header row except a student's class rows, teacher class rows
     * included.
     */
    private int[] groupIcons = {R.drawable.ic_studentlist, R.drawable.ic_homework_history, R.drawable.ic_class_noties};
    private String departmentId;
    private int fromType;
    /**
     * fromType is compared with these two values to choose between class and group behaviour.
     */
    private int typeClass = 1;// 班级
    private int typeGroup = 2;// 小组
    private ArrayList<GetClassBasicResponceModel> classInfoList = new ArrayList<>();
    /**
     * Starts as an empty model so the header can bind before the request returns. It is replaced
     * by the first element of the response.
     */
    private GetClassBasicResponceModel basicInfo = new GetClassBasicResponceModel();

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_class_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        departmentName = getArguments().getString("departmentName");
        fromType = getArguments().getInt("from_type");
        departmentId = getArguments().getString("departmentId");
        // userRole 2 is handled as a student. The click listener gives role 1 its own menu, and
        // any other role gets no click actions.
        userRole = AppPropertyStore.getUserType(appPropertyDao);
        studentItems = getResources().getStringArray(R.array.classinfo_basic_student);
        groupItems = getResources().getStringArray(R.array.classinfo_basic_group);
        // Teachers in a class get the teacher labels. For anything else, classInfoItems falls back
        // to the group labels.
        if (fromType == typeClass) {
            classInfoItems = getResources().getStringArray(R.array.classinfo_basic_teacher);
        } else {
            classInfoItems = getResources().getStringArray(R.array.classinfo_basic_group);
        }
        adapter = new BaseRecyclerAdapter() {
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                itemImageView = (ImageView) holder.getView(com.shanbay.mock.api.R.id.image);
                itemTextView = (TextView) holder.getView(R.id.item_classinfo_tv);
                // Position 0 is the header. It shows either the class block or the group block and
                // hides the other, filled from basicInfo.
                if (position == 0) {
                    RelativeLayout viewClass = holder.getView(R.id.view_class);
                    RelativeLayout viewGroup = holder.getView(R.id.view_group);
                    ImageView ivClassInfo = holder.getView(R.id.iv_classinfo);
                    TextView tvClassNumber = holder.getView(R.id.tv_classinfo);
                    ImageView ivGroupInfo = holder.getView(R.id.iv_groupinfo);
                    TextView tvGroupNumber = holder.getView(R.id.tv_group_number);
                    TextView tvGroupCreator = holder.getView(R.id.tv_group_creator);

                    if (fromType == typeClass) {
                        viewClass.setVisibility(View.VISIBLE);
                        viewGroup.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(basicInfo.avatar)
                                .placeholder(R.drawable.icon_group)
                                .transform(new CircleCrop(context))
                                .into(ivClassInfo);
                        // The label is followed directly by the department number, with no
                        // separator between them.
                        tvClassNumber.setText(getResources().getString(R.string.class_num)+basicInfo.departmentNumber);
                    } else {
                        Glide.with(context)
                                .load(basicInfo.avatar)
                                .placeholder(R.drawable.icon_group)
                                .transform(new CircleCrop(context))
                                .into(ivGroupInfo);
                        tvGroupNumber.setText(getResources().getString(R.string.group_num)+basicInfo.departmentNumber);
                        // The group header also names the creator, which the class header does
                        // not.
                        tvGroupCreator.setText(getResources().getString(R.string.creator)+basicInfo.master);
                        viewClass.setVisibility(View.GONE);
                        viewGroup.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Row n shows entry n-1 of the arrays. For a student in a class, position 3
                    // shows studentItems[2] with studentIcons[2].
                    if (userRole == 2) {// 学生
                        if (fromType == typeClass) {
                            itemTextView.setText(studentItems[position - 1]);
                            itemImageView.setImageResource(studentIcons[position - 1]);
                        } else {
                            itemTextView.setText(groupItems[position - 1]);
                            itemImageView.setImageResource(groupIcons[position - 1]);
                        }
                    } else {// 老师
                        if (fromType == typeClass) {
                            // Teacher class rows take their labels from classInfoItems but their
                            // icons from the three-entry groupIcons.
                            itemTextView.setText(classInfoItems[position - 1]);
                            itemImageView.setImageResource(groupIcons[position - 1]);
                        } else {
                            itemTextView.setText(groupItems[position - 1]);
                            itemImageView.setImageResource(groupIcons[position - 1]);
                        }
                    }
                }
            }

            @Override
            protected int getLayoutResId(int viewType) {
                // A view type of 0 gets the header layout, and every other type gets the plain
                // menu-row layout.
                return viewType == 0 ? R.layout.item_class_info_image : R.layout.item_class_info_item;
            }

            @Override
            public int getItemCount() {
                // One header plus one row per label. Groups use groupItems whatever the role.
                // Otherwise students use studentItems and any other role uses classInfoItems. For
                // example, a four-entry studentItems gives 5 items.
                return fromType == typeGroup ?groupItems.length + 1 :userRole == 2 ? studentItems.length + 1 : classInfoItems.length + 1;
            }
        };

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Taps on the header row start nothing.
                if (position != 0) {
                    // Role 1 gets the same three-entry menu for a class or a group: name list,
                    // homework history, notes.
                    if (userRole == 1) {
                        switch (position) {
                            case 1:// 学生名单
                                NameListActivity.startActivity(context, departmentName, fromType, departmentId);
                                break;
                            case 2:// 作业历史
                                HomeworkHistoryActivity.launch(context, departmentId, true);
                                break;
                            case 3: // 班级笔记
                                ClassNotesActivity.start(context, departmentId);
                                break;
                        }
                    } else if (userRole == 2) {// 学生
                        if (fromType == typeClass) {
                            // A student's class menu has an extra teacher entry at position 1, so
                            // the other cases sit one position later than in the group menu.
                            switch (position) {
                                case 1:// 我的老师
                                    MyTeacherActivity.start(context, departmentId);
                                    break;
                                case 2:// 同学名单
                                    NameListActivity.startActivity(context, departmentName, fromType, departmentId);
                                    break;
                                case 3:// 作业历史
                                    HomeworkHistoryActivity.launch(context, departmentId, true);
                                    break;
                                case 4: // 班级笔记
                                    ClassNotesActivity.start(context, departmentId);
                                    break;
                            }
                        } else if (fromType == typeGroup) {
                            switch (position) {
                                case 1:// 小组名单
                                    NameListActivity.startActivity(context, departmentName, fromType, departmentId);
                                    break;
                                case 2:// 作业历史
                                    HomeworkHistoryActivity.launch(context, departmentId, true);
                                    break;
                                case 3: // 班级笔记
                                    ClassNotesActivity.start(context, departmentId);
                                    break;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initView(View rootView) {
        // Attaches the adapter built in initData, so this relies on initData having run first.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_classinfo);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), R.drawable.recycle_line_divider_fine));
        recyclerView.setAdapter(adapter);
        // The request starts only after the adapter is attached, so notifyDataSetChanged in the
        // callback reaches a bound list.
        requestDepartmentBasic(departmentId);
    }

    /**
     * This fragment handles no view clicks of its own here.
     */
    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    /**
     * Changes the name passed to NameListActivity on later clicks. initData overwrites this field
     * from the arguments, so a value set before initData runs is lost.
     */
    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    private void requestDepartmentBasic(String departmentId) {
        GetClassBasicRequestModel getClassBasicRequestModel= new GetClassBasicRequestModel();
        getClassBasicRequestModel.departmentId = departmentId;
        // The anonymous TypeToken subclass keeps the full generic type, so Gson can parse the
        // payload values as a list of response models.
        Type type = new TypeToken<BaseGetResponseModel<ArrayList<GetClassBasicResponceModel>>>() {
        }.getType();
        // 50001 is passed to the base callback unchanged, together with the parse type and the
        // shared gson instance.
        httpGetRequest(Urls.getDepartmentBasic, getClassBasicRequestModel, new BaseGetResponseCallback(context,type,gson,50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel getPayloadModel) {
                classInfoList= (ArrayList<GetClassBasicResponceModel>) getPayloadModel.values;
                // Assumes the response holds at least one entry. get(0) on an empty list throws
                // IndexOutOfBoundsException. Only this first entry feeds the header.
                basicInfo = classInfoList.get(0);
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onRequestFailedOpt() {

            }
        });
    }
}
