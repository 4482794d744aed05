/*
 * Loads and lists the notices of one class department, whose id arrives as an intent extra. The
 * list is bound to the `notices` field, which `loadNotices` replaces on each fetch. `initData`
 * builds the adapter and reads the stored role. `initView` attaches that adapter, so `initData`
 * must run first. `initView` then loads notices at once, or first fetches and stores the user's
 * profile when no user id is stored. Deleting a notice and returning with RESULT_OK from the edit
 * screen both reload the full list from the server.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.DeleteDepartmenNoticeRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetClassNotiesRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetUserByLongTickerRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetDepartmentNoticesResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetUserByLongTickerResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.DividerDecoration;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.NothingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 班级通知Activity
 */
public class ClassNotesActivity extends BaseActivity
{
    /**
     * Must equal the literal key used in `start` and `initData`. It is also passed on to
     * EditNotesActivity, so a rename has to touch all three places.
     */
    private final String extraKey = "departmentId";
    /**
     * The adapter's count and row binding read this field at call time. Replacing the reference in
     * `loadNotices` therefore changes what the list shows.
     */
    private List<GetDepartmentNoticesResponseModel> notices = new ArrayList<>();
    private NothingView nothingView;
    private String departmentId;
    /**
     * Holds the id of the notice confirmed in the delete dialog, set just before `deleteNotice`
     * runs.
     */
    private String pendingDeleteId;
    private BaseRecyclerAdapter adapter;//班级通知适配器
    private RecyclerView recyclerView;
    private MenuItem sendItem;
    private FrameLayout noticesContainer;
    /**
     * Read once in `initData` from the property store. Role 2 hides both the per-row delete icon
     * and the send menu item.
     */
    private int userRole; //用户角色

    /**
     * 获取布局文件的资源id
     *
     * @return
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_class_notices;
    }

    /**
     * 获取布局menu资源id
     *
     * @return
     */
    @Override
    protected int getMenuRes() {
        return R.menu.activity_class_notices;
    }

    /**
     * @param context
     * @param departmentId 班级id
     * @Description: 启动班级通知Activity
     */
    public static void start(Context context, String departmentId)
    {
        Intent intent = new Intent(context, ClassNotesActivity.class);
        // The key must match what `initData` reads back, or `departmentId` ends up null.
        intent.putExtra("departmentId", departmentId);
        context.startActivity(intent);
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // `getExtras()` returns null for an intent with no extras, so this screen must be opened
        // with the extra set, as `start` does.
        departmentId = getIntent().getExtras().getString("departmentId");
        userRole = AppPropertyStore.getUserType(appPropertyDao);//获取用户的身份
        // Returns `notices.size()` items and binds each row from the current list, so
        // `notifyDataSetChanged` is enough after the list is swapped.
        adapter = new BaseRecyclerAdapter() {
            @Override
            public int getItemCount() {
                return notices.size();
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                final GetDepartmentNoticesResponseModel notice = notices.get(position);
                TextView tv_content = holder.getView(R.id.tv_content);
                TextView tv_time = holder.getView(R.id.tv_time);
                TextView tv_noticeTitle = holder.getView(R.id.tv_noties_title);
                ImageView iv_delete = holder.getView(R.id.iv_delete);
                iv_delete.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_delete, R.color.color_gray));
                // The delete icon is hidden for role 2. For other roles it shows only when the
                // notice's `userId` equals the stored user id. For example, with stored id "u1",
                // only rows with `userId` "u1" get the icon. `notice.userId` must be non-null for
                // this `equals` call.
                if (userRole == 2) {
                    iv_delete.setVisibility(View.GONE);
                } else {
                    if (notice.userId.equals(AppPropertyStore.getUserId(appPropertyDao))) {
                        iv_delete.setVisibility(View.VISIBLE);
                    } else {
                        iv_delete.setVisibility(View.GONE);
                    }
                }
                // Visibility is set in both branches because row views are recycled. Without the
                // GONE branch, a reused row could keep showing an earlier notice's title.
                if (!StringUtils.isEmpty(notices.get(position).title)) {//判断标题是否为空
                    tv_noticeTitle.setVisibility(View.VISIBLE);
                    tv_noticeTitle.setText(notices.get(position).title);
                } else {
                    tv_noticeTitle.setVisibility(View.GONE);//标题为空，就是隐藏
                }
                tv_content.setText(notices.get(position).noticeMessage);//内容
                // `createTime` is in milliseconds and is shown as year, month and day with Chinese
                // unit characters.
                tv_time.setText(TimeUtils.milliseconds2String(notices.get(position).createTime, new SimpleDateFormat("yyyy年" + "MM" + "月dd日")));//发布时间
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {//删除班级通知的点击事件
                        // Deletion happens only through the positive button; the negative button
                        // just closes the dialog.
                        new android.support.v7.app.AlertDialog.Builder(activity)
                                .setMessage(getResources().getString(R.string.is_delete_notices))
                                .setPositiveButton(getResources().getString(com.hyphenate.easeui.R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoading();
                                        // The id comes from the final `notice` captured at bind
                                        // time, so the dialog deletes the row whose icon was
                                        // tapped.
                                        pendingDeleteId = notice.noticeId;
                                        deleteNotice(pendingDeleteId);
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton(getResources().getString(com.hyphenate.easeui.R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_noties_recycleview;
            }
        };

        // Tapping a row does nothing; the delete icon is the only per-row action.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
            }
        });
    }

    /**
     * @Description: 初始化列表RecyclerView设置适配器、分隔线
     */
    @Override
    protected void initView()
    {
        enableHomeButton();
        applyTitle(R.string.class_noties_title);
        // This empty-state view is configured once here and shown or hidden by `loadNotices`.
        nothingView = (NothingView) findViewById(R.id.nothing_view);
        nothingView.setupImage(R.drawable.homework_list_no_data_teacher);
        nothingView.setupTextContent(getResources().getString(com.hyphenate.easeui.R.string.nothing_view_text));
        noticesContainer = (FrameLayout) findViewById(R.id.framelayout_classnoties);
        // The RecyclerView is created in code and added to the FrameLayout rather than being
        // declared in the layout.
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));//设置垂直线性布局管理器
        recyclerView.setAdapter(adapter); //为RecyclerView设置适配器
        recyclerView.addItemDecoration(new DividerDecoration(activity, R.drawable.recycle_line_divider));
        noticesContainer.addView(recyclerView);
        // With no stored user id, the profile is fetched first and `loadNotices` runs only after
        // it is saved. That way the id compared in `onBindView` exists before rows bind; with an
        // empty stored id, no delete icon would show.
        if (StringUtils.isEmpty(AppPropertyStore.getUserId(appPropertyDao))) {
            fetchUserInfo();
        } else {
            loadNotices();
        }
    }

    /**
     * 初始化Menu
     *
     * @param menu
     */
    @Override
    protected void initMenu(Menu menu) {
        // Role 2 hides the item and role 1 forces it visible. Any other role keeps the visibility
        // set in the menu resource.
        sendItem = menu.findItem(R.id.sendnoties);
        if (userRole == 2) {
            sendItem.setVisible(false);
        }
        int roleId = AppPropertyStore.getUserType(appPropertyDao);
        if (roleId == 1) {
            sendItem.setVisible(true);
        }
        sendItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {//跳转到编辑通知界面
                Intent intent = new Intent(activity, EditNotesActivity.class);
                intent.putExtra(extraKey, departmentId);
                // `onActivityResult` does not check this request code; any RESULT_OK reloads the
                // list.
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * 页面返回
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after the edit screen reports success, so a new notice appears without
        // restarting this screen.
        if (resultCode == RESULT_OK) {
            loadNotices();
        }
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

    /**
     * @Description: 查询班级通知http请求
     */
    public void loadNotices() {
        // GETs the notices for `departmentId`; the response is parsed as a list of
        // `GetDepartmentNoticesResponseModel`.
        showLoading();
        httpGet(Urls.getDepartmentNotices, new GetClassNotiesRequestModel(departmentId), new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<ArrayList<GetDepartmentNoticesResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel payload) {
                // The old list is cleared and then replaced by the payload list, so the adapter
                // reads the new list through this field. A null payload list becomes an empty list,
                // so the empty view shows.
                notices.clear();
                notices = (ArrayList<GetDepartmentNoticesResponseModel>) payload.values;
                if (notices == null) {
                    notices = new ArrayList<>();
                }
                // The empty view is hidden first, then shown only for an empty list. With 0
                // notices it is visible; with 3 it stays hidden.
                nothingView.setVisibility(View.GONE);
                if (ListUtils.isEmpty(notices)) {
                    nothingView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                dismissLoading();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }


    /**
     * @Description: 删除班级通知
     */
    public void deleteNotice(String noticeId) {
        // Sends the notice id together with the department id. On success the whole list is
        // reloaded instead of removing the row locally, so the view matches the server.
        DeleteDepartmenNoticeRequestModel requestModel = new DeleteDepartmenNoticeRequestModel(noticeId);
        requestModel.departmentId = departmentId;
        httpPost(Urls.deleteDepartmentNotice, requestModel, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonNull>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(Object response) {
                loadNotices();
                dismissLoading();
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });
    }

    /**
     * @Description: 获取当前用户信息并保存，然后查询班级通知
     */
    private void fetchUserInfo() {
        // Fetches the current user and saves the first returned entry field by field. Each field
        // is written in both branches, with "" or 0 when missing, so no stored value from an
        // earlier user survives.
        showLoading();
        GetUserByLongTickerRequestModel requestModel = new GetUserByLongTickerRequestModel();
        httpGet(Urls.getUserByLongTicket, requestModel, new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetUserByLongTickerResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel payload) {
                dismissLoading();
                // For an empty result nothing is stored, the loading indicator is dismissed, and
                // `loadNotices` is not called.
                if (!ListUtils.isEmpty((List) payload.values)) {
                    GetUserByLongTickerResponseModel user = ((List<GetUserByLongTickerResponseModel>) payload.values).get(0);
                    // These three calls come before `schoolName`, `gradeName` and `className` are
                    // read below.
                    user.setSchoolName();
                    user.setGradeName();
                    user.setClassName();
                    if (!StringUtils.isEmpty(user.id)) {
                        AppPropertyStore.setUserId(appPropertyDao, user.id);
                    } else {
                        AppPropertyStore.setUserId(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(user.name)) {
                        AppPropertyStore.setUserName(appPropertyDao, user.name);
                    } else {
                        AppPropertyStore.setUserName(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(user.avatar)) {
                        AppPropertyStore.setUserAvatar(appPropertyDao, user.avatar);
                    } else {
                        AppPropertyStore.setUserAvatar(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(user.subjectId)) {
                        AppPropertyStore.setUserSubject(appPropertyDao, user.subjectId);
                    } else {
                        AppPropertyStore.setUserSubject(appPropertyDao, "");
                    }
                    // Only 1 and 2 are kept; any other value, for example 3, is stored as 0.
                    if (user.gender == 1 || user.gender == 2) {
                        AppPropertyStore.setUserGender(appPropertyDao, user.gender);
                    } else {
                        AppPropertyStore.setUserGender(appPropertyDao, 0);
                    }
                    if (!StringUtils.isEmpty(user.schoolName)) {
                        AppPropertyStore.setUserSchool(appPropertyDao, user.schoolName);
                    } else {
                        AppPropertyStore.setUserSchool(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(user.gradeName)) {
                        AppPropertyStore.setUserGradeName(appPropertyDao, user.gradeName);
                    } else {
                        AppPropertyStore.setUserGradeName(appPropertyDao, "");
                    }
                    if (!StringUtils.isEmpty(user.className)) {
                        AppPropertyStore.setUserDepartmentName(appPropertyDao, user.className);
                    } else {
                        AppPropertyStore.setUserDepartmentName(appPropertyDao, "");
                    }

                    if (!StringUtils.isEmpty(user.phoneNumber)) {
                        AppPropertyStore.setUserPhoneNumber(appPropertyDao, user.phoneNumber);
                    } else {
                        AppPropertyStore.setUserPhoneNumber(appPropertyDao, "");
                    }
                    // Runs only after the profile is saved, so rows bind against the new stored
                    // user id.
                    loadNotices();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }
}
