/*
 * Shows the members of one department, whose id arrives in the "departmentId" intent extra,
 * leaving out the current user. initData builds the adapter over members, and initView attaches it
 * and calls loadMembers. The load callback replaces the list, removes the current user's entry and
 * refreshes the rows. Each row shows a circular avatar and the member's name.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetDepartmentAllMemberRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetDepartmentAllResponceModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.glide.CircleCrop;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.hyphenate.easeui.adapter.bean.ColorUtil;
import com.lm.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Description: 部门全部成员
 */
public class DepartmentAllMemberActivity extends BaseActivity {

    private BaseRecyclerAdapter memberAdapter;
    /**
     * Read from the intent in initData and passed unchanged to the request; it is null when the
     * extra is absent.
     */
    private String departmentId;
    /**
     * Replaced as a whole by each response; the adapter reads it by position.
     */
    private ArrayList<GetDepartmentAllResponceModel> members = new ArrayList<>();
    private RecyclerView recyclerView;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_department_allmember;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_departmentall;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        departmentId = getIntent().getStringExtra("departmentId");
        // Binds one member per row.
        memberAdapter = new BaseRecyclerAdapter() {

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                ImageView headImg = holder.getView(R.id.iv_newslist);
                TextView memberName = holder.getView(R.id.tv_newslist);
                // A placeholder avatar drawn from the name stands in when there is no avatar url
                // and a name exists; otherwise the avatar url is loaded into the row.
                if (StringUtils.isEmpty(members.get(position).avatar)&&!StringUtils.isEmpty(members.get(position).name)) {
                    // The name is rendered as a bitmap at the text_to_bitmap_textsize dimension
                    // with a colour computed from the name, then wrapped in a circular
                    // RoundedBitmapDrawable.
                    Bitmap b = StringUtils.StringToBitmap(members.get(position).name, getResources().getDimensionPixelSize(R.dimen.text_to_bitmap_textsize),
                            ColorUtil.getColorFromString(members.get(position).name));
                    RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(activity.getResources(), b);
                    d.setCircular(true);
                    headImg.setImageDrawable(d);
                } else {
                    // Reached when an avatar url exists, or when both avatar and name are empty;
                    // Glide loads the url with CircleCrop.
                    Glide.with(activity).load(members.get(position).avatar).transform(new CircleCrop(activity)).into(headImg);
                }
                memberName.setText(members.get(position).name);
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_name_list_teacher_group;
            }

            @Override
            public int getItemCount() {
                return members.size();
            }
        };
    }

    @Override
    protected void initView() {
        enableHomeButton();
        setTitle(getResources().getString(com.hyphenate.easeui.R.string.contact_list));
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(memberAdapter);
        // Loading starts only after the adapter is attached, so the refresh in the callback
        // reaches the visible list.
        loadMembers();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View view) {

    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int threadId) {

    }

    @Override
    protected void onRequestCancel(int status) {

    }

    /**
     * Requests every member of departmentId and shows them without the current user.
     */
    private void loadMembers(){
        GetDepartmentAllMemberRequestModel getDepartmentAllMemberRequestModel = new GetDepartmentAllMemberRequestModel();
        getDepartmentAllMemberRequestModel.departmentId = departmentId;
        httpGet(Urls.getDepartmentAllMember, getDepartmentAllMemberRequestModel, new BaseGetResponseCallback(activity,
                new TypeToken<BaseGetResponseModel<ArrayList<GetDepartmentAllResponceModel>>>(){}.getType(),gson,50001){

            @Override
            public void onGetDatas(BaseGetPayloadModel baseGetPayloadModel) {
                String selfUserId = AppPropertyStore.getUserId(appPropertyDao);
                members = (ArrayList<GetDepartmentAllResponceModel>) baseGetPayloadModel.values;
                // leave the current user out of the list
                Iterator<GetDepartmentAllResponceModel> iterator = members.iterator();
                // Iterator.remove is used because removing through the list inside a for-each loop
                // would throw ConcurrentModificationException. TextUtils.equals counts two nulls
                // as equal, so if the stored user id is null, members with a null userId are
                // removed too.
                while (iterator.hasNext()) {
                    GetDepartmentAllResponceModel member = iterator.next();
                    if (TextUtils.equals(member.userId, selfUserId)){
                        iterator.remove();
                    }
                }
                // Refreshes the rows only after the current user has been removed, so that entry
                // is never shown.
                memberAdapter.notifyDataSetChanged();

            }

            @Override
            public void onRequestFailedOpt() {

            }
        });
    }
}
