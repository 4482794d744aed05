/*
 * Lists the teachers of one department, whose id arrives in the Intent under "departmentId", with
 * subject, name and a round avatar for each, and opens MyTeacherDetailsActivity for the tapped
 * teacher. initData reads the id and builds the adapter and click handler; initView attaches the
 * adapter and fires the single request. The response replaces the teachers list and refreshes the
 * adapter.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DepartmentIdRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetTeacherListResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.Logger;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.DrawableUtils;

import java.util.ArrayList;

public class MyTeacherActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    /**
     * Subject names from R.array.all_subjects, indexed by each teacher's numeric subject code.
     */
    private String[] subjects;
    private String departmentId;

    /**
     * Callers should use this helper, because initData reads the same "departmentId" extra key.
     */
    public static void start(Context context, String departmentId) {
        Intent intent = new Intent(context, MyTeacherActivity.class);
        intent.putExtra("departmentId", departmentId);
        context.startActivity(intent);
    }

    /**
     * Replaced as a whole by the response list, not added to.
     */
    private ArrayList<GetTeacherListResponceModel> teachers = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_myteacher;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.activity_simple;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Null if the screen was started without the extra; the value is passed on unchanged to
        // the request and to the details screen.
        departmentId = getIntent().getStringExtra("departmentId");
        subjects = getResources().getStringArray(R.array.all_subjects);
        adapter = new BaseRecyclerAdapter() {

            @Override
            public int getItemCount() {
                return teachers.size();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                TextView textView = holder.getView(R.id.tv_subject);
                TextView name = holder.getView(R.id.tv_name);
                ImageView iv_avatar = (ImageView) holder.getView(com.hyphenate.easeui.R.id.iv_avatar);
                GetTeacherListResponceModel model = teachers.get(position);
                // model.subject must be a valid index into subjects, otherwise this throws
                // ArrayIndexOutOfBoundsException.
                textView.setText(subjects[model.subject]);
                name.setText(model.name);
                Drawable drawable = DrawableUtils.getDrawableStateListRes(getResources(),
                        R.mipmap.ic_class_namelist, R.color.color_simple_divider);
                // setCompoundDrawables uses the bounds already set on the drawable, so they are
                // set here from its minimum size before the icon is placed to the right of the
                // name.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                name.setCompoundDrawables(null, null, drawable, null);
                // The placeholder shows until the avatar loads: gender code 2 picks
                // icon_teacher_man and any other value picks icon_teacher_woman. CircleCrop then
                // rounds the loaded image.
                Glide.with(activity).load(model.avatar).placeholder((model.gender == 2) ? R.drawable.icon_teacher_man : R.drawable.icon_teacher_woman).transform(new CircleCrop(activity)).into(iv_avatar);
            }

            @Override
            protected int getLayoutResId(int itemType) {
                return R.layout.item_teacherlist;
            }
        };
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(activity, MyTeacherDetailsActivity.class);
                // Both the tapped teacher's id and the department id are forwarded, so the details
                // screen gets the same department context.
                intent.putExtra("teacherId", teachers.get(position).teacherId);
                intent.putExtra("departmentId", departmentId);
                startActivity(intent);
                Logger.checkMessage("teacherId" + teachers.get(position).teacherId);
            }
        });

    }

    @Override
    protected void initView() {
        setTitle(R.string.my_teacher);
        enableHomeButton();
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // Uses departmentId and adapter, which initData must already have set when this runs.
        loadTeachers(departmentId);
    }

    @Override
    protected void initMenu(Menu menu) {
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

    public void loadTeachers(String departmentId) {

        DepartmentIdRequestModel request = new DepartmentIdRequestModel(departmentId);
        httpGet(Urls.getTeachersList, request, new BaseGetResponseCallback<ArrayList<GetTeacherListResponceModel>>(activity, new TypeToken<BaseGetResponseModel<ArrayList<GetTeacherListResponceModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetTeacherListResponceModel>> getPayloadModel) {
                // The field now points to the payload's list; getItemCount and onBindView read
                // teachers on each call, so the adapter sees the new list after the notify.
                teachers = (ArrayList<GetTeacherListResponceModel>) getPayloadModel.values;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });
    }
}
