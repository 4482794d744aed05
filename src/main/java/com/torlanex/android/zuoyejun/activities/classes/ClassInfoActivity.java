/*
 * Shows one class or course group as a four-page tab screen. initData reads the department id,
 * name and entry type from the launching Intent and builds the info, group, timeline and chats
 * fragments around one shared argument Bundle. initView puts them in a pager that cannot be
 * swiped, fetches the related-department list and the chat member list, and logs into the chat
 * client. The entry type (1 for a class, 2 for a group) chooses the layout, the menu and which
 * tabs show the single toolbar item. A popup list of other departments drives the group fragment's
 * charts, and onActivityResult refreshes or renames the page after child screens return.
 */
package com.torlanex.android.zuoyejun.activities.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.torlanex.android.zuoyejun.activities.homework.AnswerSheetCardActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;
import com.torlanex.android.zuoyejun.adapter.BaseRecyclerAdapter;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.classes.ChatsFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassGroupFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassInfoFragment;
import com.torlanex.android.zuoyejun.fragments.classes.ClassTimelineFragment;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.OnItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetChatMembersRequestModel;
import com.torlanex.android.zuoyejun.net.model.request.GetRelateDepartmentsRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.GetClassesGroupListResponseModel;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetStudentListResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:班级首页
 * <p/>
 */
public class ClassInfoActivity extends BaseActivity {

    /**
     * Extra key for the department id; initData also expects CLASS_NAME and FRAGMENT_TYPE extras
     * from the caller.
     */
    public static final String DEPARTMENT = "department";
    private String className;
    private CustomViewPager viewPager;
    private TabLayout tabLayout;
    private CustomPopupMenu popupMenu;
    private RecyclerView recyclerView;
    //tab标题
    private String[] tabTitles;
    //fragment集合
    private List<BaseFragment> fragments;
    //页面适配器
    private FragmentPagerTabAdapter pagerAdapter;
    /**
     * The single toolbar item, assigned in initMenu and reused by the tab listener, so tab changes
     * depend on the menu already existing.
     */
    private MenuItem cameraItem;
    private ClassTimelineFragment timelineFragment;
    private ClassInfoFragment infoFragment;
    private ClassGroupFragment groupFragment;
    /**
     * Adapter for the popup department list; it reads the classGroups field on every call, so
     * replacing that field is enough for it to see new data.
     */
    private BaseRecyclerAdapter classListAdapter;
    //分类1：我的班级；2：我的课组；
    private int classType = 1;
    /**
     * Compared with fragmentType; a match selects the teacher layout in getLayoutRes.
     */
    private int groupType = 2;
    /**
     * Other departments of the user, without the current one; replaced by each getClassesList
     * response and edited in place by the popup click handler.
     */
    private ArrayList<GetClassesGroupListResponseModel> classGroups = new ArrayList<>();
    public String departmentId;
    public int userType; // 用户身份
    private ChatsFragment chatsFragment;
    private int fragmentType; // 对应传递过来的标识（班级：1  课组： 2）
    /**
     * Request code matched in onActivityResult before the result extra is read; the composer
     * launched from initMenu uses 2, so its result only triggers the timeline refresh.
     */
    private int requestCode = 1;
    /**
     * 0 while the settings icon is shown (tab 0) and 2 while the composer icon is shown (tab 2);
     * the menu click handler reads it, and it starts at 0.
     */
    private int menuType;

    @Override
    protected int getLayoutRes() {
        // fragmentType is only set in initData; while it is still 0 this returns the student
        // layout.
        if (fragmentType == groupType) { // 老师端
            return R.layout.clazzbasic_activity_teacher;
        } else { // 学生端
            return R.layout.clazzbasic_activity_student;
        }
    }

    @Override
    protected int getMenuRes() {
        // Type 1 gets the class menu; any other value, including 0 and 2, gets the group menu.
        if (fragmentType == classType){
            return R.menu.activity_class_info_list_class;
        }else
           return R.menu.activity_class_info_list_group;
    }

    /**
     * @param showType         显示类型
     * @param homeworkName     作业名称
     * @param questionGroup    题目集合
     * @param homeworkStatisic 作业提交信息
     * @param className        班级名称
     */
    public static void startActivity(Activity activity, int showType, String homeworkName, List<SubmitHomeworkQuestionItem> questionGroup, List<GetHomeworkQuestionSingleSubmissionsInfoResponse> homeworkStatisic, String className) {
        // Targets the answer sheet screen, not this activity; both lists are cast to Serializable,
        // so a List implementation that is not Serializable throws ClassCastException here.
        Intent intent = new Intent(activity, AnswerSheetCardActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("questionGroupAnswer", (Serializable) questionGroup);
        intent.putExtra("homeworkSubmissionInfo", (Serializable) homeworkStatisic);
        intent.putExtra("CLASS_NAME", className);
        activity.startActivity(intent);
    }

    private final String departmentIdKey = "departmentId";
    private final String fragmentTypeKey = "FRAGMENT_TYPE";

    /**
     * Set to the current department's name when that entry is removed from the fetched list;
     * starts as a single space.
     */
    private String departmentName = " "; // 当前班级或课组名称

    @Override
    protected void initData(Bundle savedInstanceState) {
        // getExtras() is dereferenced directly, so a launch without extras throws; a missing key
        // gives a null string or a type of 0.
        userType = AppPropertyStore.getUserType(appPropertyDao);
        departmentId = getIntent().getExtras().getString(DEPARTMENT); // 班级或课组唯一id
        className = getIntent().getExtras().getString("CLASS_NAME"); // 班级或课组名称
        fragmentType = getIntent().getExtras().getInt(fragmentTypeKey); // 跳转过来是班级  还是 课组
        // The titles are paired by index with the fragments list built below.
        tabTitles = getResources().getStringArray(R.array.classinfo_tab_titles);
        fragments = new ArrayList<>();
        classListAdapter = new BaseRecyclerAdapter() {

            @Override
            public int getItemCount() {
                return classGroups.size();
            }

            @Override
            protected void onBindView(BaseViewHolder holder, int position) {
                TextView name = holder.getView(R.id.tv_class_name);
                CheckBox checkBox = (CheckBox) holder.getView(com.hyphenate.easeui.R.id.checkbox);
                name.setText(classGroups.get(position).name);
                checkBox.setChecked(classGroups.get(position).isChecked);
                // The background drawable is picked from the checked state just applied, so
                // recycled rows always match their model.
                if (checkBox.isChecked()) {
                    checkBox.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_radio_button_normal, com.lm.android.utils.R.color.colorPrimary));
                } else {
                    checkBox.setBackground(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_radio_button_selected, com.lm.android.utils.R.color.colorPrimary));
                }
            }

            @Override
            protected int getLayoutResId(int position) {
                return R.layout.item_popwindow;
            }
        };
        classListAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(int position) {
                // Drops the current department if it is in the list and records its name; the
                // position used below indexes the list after this removal.
                for (int i = 0; i < classGroups.size(); i++) { // 将此次传递department从集合中移除
                    if (classGroups.get(i).departmentId.equals(departmentId)) {
                        departmentName = classGroups.get(i).name;
                        classGroups.remove(i);
                    }
                }
                // Clicking the checked row clears every check and returns the group fragment to
                // its single chart. For example, row 1 checked and clicked again leaves nothing
                // checked.
                if (classGroups.get(position).isChecked) { // 解除原来的选择状态
                    for (GetClassesGroupListResponseModel responseModel : classGroups) {
                        responseModel.isChecked = false;
                    }
                    groupFragment.showSingleLineChart();
                } else { // 更改选择状态
                    // Otherwise all rows are unchecked first so at most one stays checked, then
                    // the chosen department's chart is added and its row is checked.
                    String departmentId = classGroups.get(position).departmentId;
                    String className = classGroups.get(position).name;
                    for (GetClassesGroupListResponseModel responseModel : classGroups) {
                        responseModel.isChecked = false;
                    }
                    groupFragment.addLineChart(departmentId, className);
                    classGroups.get(position).isChecked = true;
                }
                classListAdapter.notifyDataSetChanged();
            }
        });
        // The same Bundle (id, from_type, name) goes to the info, group and chats fragments; the
        // timeline fragment keeps only its newInstance arguments.
        infoFragment = ClassInfoFragment.newInstance(className, departmentId, fragmentType);
        groupFragment = new ClassGroupFragment();
        chatsFragment = new ChatsFragment();
        timelineFragment = ClassTimelineFragment.newInstance(fragmentType, departmentId);
        Bundle bundle = new Bundle();
        bundle.putString(departmentIdKey, departmentId);
        bundle.putInt("from_type", fragmentType);
        bundle.putString("departmentName", className);
        groupFragment.setArguments(bundle);
        infoFragment.setArguments(bundle);
        chatsFragment.setArguments(bundle);
        // Insertion order fixes the tab positions: 0 info, 1 group, 2 timeline, 3 chats, which the
        // tab listener and menu logic rely on.
        fragments.add(infoFragment);
        fragments.add(groupFragment);
        fragments.add(timelineFragment);
        fragments.add(chatsFragment);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments, tabTitles);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(className);

        // Fetched on entry so the popup usually has data before it is first opened.
        getClassesList();
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.classinfo_viewpager);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is disabled, so pages change only through the tabs and onTabSelected always
        // runs.
        viewPager.setCanScroll(false);
        // With four fragments the limit is 3, so every page stays created and the fragments this
        // activity calls directly, such as groupFragment and timelineFragment, are not torn down.
        viewPager.setOffscreenPageLimit(fragments.size() - 1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The settings title is the default and the timeline tab (2) overrides it with the
                // post-creation title.
                cameraItem.setTitle("群组设置");
                if (tab.getPosition() == 2) {
                    cameraItem.setTitle("创建朋友圈");
                }
                //从班级进入的（只有图片，点击后创建班级消息通知）
                if (fragmentType == classType) {
                    // Class entry: the camera icon shows only on the timeline tab.
                    if (tab.getPosition() == 2) {
                        cameraItem.setIcon(R.mipmap.ic_camear_dark);
                        cameraItem.setVisible(true);
                    } else {
                        cameraItem.setVisible(false);
                    }
                }
                //从课组进入的（点击后默认显示群组设置信息）
                else {
                    // Group entry: tab 0 shows settings (menuType 0), tab 2 shows the composer
                    // (menuType 2), and tabs 1 and 3 hide the item.
                    if (tab.getPosition() == 0) {
                        cameraItem.setVisible(true);
                        menuType = 0;
                        cameraItem.setIcon(R.mipmap.ic_setting);
                    } else if (tab.getPosition() == 2) {
                        cameraItem.setVisible(true);
                        menuType = 2;
                        cameraItem.setIcon(R.mipmap.ic_camear_dark);
                    } else {
                        cameraItem.setVisible(false);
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
        loginChat();

        // 获取该班级、课组学生、教师的本地信息
        showLoading();
        loadChatMembers();

    }

    @Override
    protected void initMenu(Menu menu) {
        // Hidden by default; only a group opened by a user of type 1 shows it before any tab
        // change.
        cameraItem = menu.findItem(R.id.camera);
        cameraItem.setVisible(false);
        if (fragmentType == classType) { // 班级
            cameraItem.setTitle("创建朋友圈");
            cameraItem.setVisible(false);
        } else { // 课组
            if (userType == 1) {
                cameraItem.setVisible(true);
            } else {
                cameraItem.setVisible(false);
            }
        }
        // In class mode every click opens the message composer; in group mode menuType picks
        // settings or composer.
        cameraItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                if (fragmentType == classType) {
                    CreateDepartmentMessageActivity.start(activity, departmentId);
                } else {
                    if (menuType == 0) {
                        int mUserType = AppPropertyStore.getUserType(appPropertyDao);
                        // The user type is read again from the store instead of using the userType
                        // field.
                        GroupSettingActivity.start(activity, departmentId,className, mUserType);
                    } else {
                        // Started with request code 2, so onActivityResult only refreshes the
                        // timeline for it and never reads the result extra.
                        Intent intent = new Intent(activity, CreateDepartmentMessageActivity.class);
                        intent.putExtra("departmentId", departmentId);
                        startActivityForResult(intent, 2);
                    }

                }
            }
        });
    }

    @Override
    protected void onViewClick(View v) {

    }


    @Override
    protected void onNavigateBack() {
        // Back navigation just closes this screen; no result is set.
        finish();
    }

    @Override
    protected void onRequestSuccess(int tag) {

    }

    @Override
    protected void onRequestCancel(int tag) {

    }

    /**
     * 创建弹窗切换课程
     */
    public void showPopWindow() {
        // 设置布局文件
        View view = View.inflate(activity, R.layout.popmenu_recycler, null);

        // A new popup and RecyclerView are inflated on every call, both sharing the one
        // classListAdapter.
        popupMenu = new CustomPopupMenu(activity, view, 0);
        // View对象
        recyclerView = view.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        recyclerView.setAdapter(classListAdapter);
        // The popup is shown at once; if the list is empty it is fetched and the response's notify
        // fills the open popup.
        popupMenu.showAsDropDown(tabLayout, 0, 0);
        if (ListUtils.isEmpty(classGroups)) {
            getClassesList();
        } else {
            classListAdapter.notifyDataSetChanged();
        }
    }

    public void getClassesList() {
        // Fetches the related departments; the response arrives asynchronously, so classGroups may
        // be empty until then.
        GetRelateDepartmentsRequestModel requestModel = new GetRelateDepartmentsRequestModel(appPropertyDao, 1);
        httpGet(Urls.getRelateDepartments, requestModel, new BaseGetResponseCallback<ArrayList<GetClassesGroupListResponseModel>>(activity, new TypeToken<BaseGetResponseModel<ArrayList<GetClassesGroupListResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetClassesGroupListResponseModel>> payload) {
                // Replaces the list reference instead of copying into it, which the adapter
                // handles because it reads the field each time.
                classGroups = payload.values;
                // Same removal as in the click handler: the current department is left out of the
                // popup and its name is kept in departmentName.
                for (int i = 0; i < classGroups.size(); i++) { // 将此次传递department从集合中移除
                    if (classGroups.get(i).departmentId.equals(departmentId)) {
                        departmentName = classGroups.get(i).name;
                        classGroups.remove(i);
                    }
                }
                for (GetClassesGroupListResponseModel responseModel : classGroups) {

                    // Each remaining item runs convertData before the adapter redraws.
                    responseModel.convertData();

                }
                classListAdapter.notifyDataSetChanged();

            }

            @Override
            public void onRequestFailedOpt() {
            }
        });

    }

    /**
     * 获取环信群成员详情(成员信息本地化缓存处理)存取value:环信群成员名字列表
     */
    private void loadChatMembers() {

        // Fetches chat member details so other screens can read names and avatars from the local
        // store instead of the network.
        GetChatMembersRequestModel requestModel = new GetChatMembersRequestModel(appPropertyDao);
        httpGet(Urls.getChatMembers, requestModel, new BaseGetResponseCallback<ArrayList<GetStudentListResponseModel>>(activity, new TypeToken<BaseGetResponseModel<ArrayList<GetStudentListResponseModel>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<ArrayList<GetStudentListResponseModel>> payload) {
                // The current user is appended from stored properties, so the cached list also
                // covers messages sent by this account.
                ArrayList<GetStudentListResponseModel> values = payload.values;
                GetStudentListResponseModel model = new GetStudentListResponseModel();
                model.userId = AppPropertyStore.getUserId(appPropertyDao);
                model.avatar = AppPropertyStore.getUserAvatar(appPropertyDao);
                model.name = AppPropertyStore.getUserName(appPropertyDao);
                values.add(model);
                // The whole list is serialized to JSON and saved through AppPropertyStore,
                // replacing whatever list was stored before.
                String departmentMessageList = gson.toJson(values);
                AppPropertyStore.setImDepartmentNameList(appPropertyDao, departmentMessageList);
                // The pager is told to redraw so pages built before the cache existed can show the
                // stored names.
                pagerAdapter.notifyDataSetChanged();
                dismissLoading();
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });

    }


    private void loginChat() {
        // Logs into the chat client with the stored user id; on success it loads groups and
        // conversations into the client, and progress and errors are ignored.
        EMClient.getInstance().login(AppPropertyStore.getUserId(appPropertyDao), "shevit", new EMCallBack() {
            @Override
            public void onSuccess() {
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
            }

            @Override
            public void onProgress(int i, String s) {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refreshes the timeline, whatever request code started the child screen.
        if (resultCode == Activity.RESULT_OK) {
            timelineFragment.onRefresh();
        }
        // Only request code 1 with an OK result reads the result extra, and data is assumed
        // non-null there. "finish" closes this screen, while "update" applies NEWNAME to the
        // toolbar title, the className field and the info fragment.
        if (this.requestCode == requestCode && Activity.RESULT_OK == resultCode) {
            String result = data.getStringExtra("result");
            if (result.equals("finish")) {
                finish();
            } else if (result.equals("update")) {
                // 群名称更改
                String name = data.getExtras().getString("NEWNAME");
                applyTitle(name);
                className = name;
                infoFragment.setDepartmentName(name);
            }
        }
    }

    @Override
    public void onResume() {
        // Adds nothing beyond the base class behaviour.
        super.onResume();
    }


}
