/*
 * Hosts the four main tabs (homework, class, course, me) in a pager that cannot be swiped, so the
 * bottom tab buttons drive it. Each tab change keeps the button selection, toolbar visibility,
 * title and settings menu item in step with the current page. On start it measures the offset
 * between the server clock and the device clock. When a long ticket is stored, it also requests
 * the error-message mapping and starts AppService with a KP_UPDATE action. On the first resume it
 * shows an update dialog if the stored update info names a newer version code, and leaving the app
 * needs two back presses within two seconds.
 */
package com.torlanex.android.zuoyejun.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.me.SettingActivity;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.enums.ServiceActionType;
import com.torlanex.android.zuoyejun.fragments.classes.ClassTabFragment;
import com.torlanex.android.zuoyejun.fragments.courses.CourseFragment;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkTabFragment;
import com.torlanex.android.zuoyejun.fragments.me.MeFragment;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetSystemErrorMessageRequestModel;
import com.torlanex.android.zuoyejun.services.AppService;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.utils.TrackingUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.widgets.updatedialog.UpdateDialog;
import com.torlanex.android.zuoyejun.widgets.updatedialog.UpdateInfo;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.AppUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.TabButtonView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    private CustomViewPager viewPager;

    private TabButtonView homeworkTab, classTab, courseTab, meTab;
    /**
     * These indices are compile-time constants, so they can serve as case labels in selectTab and
     * onPrepareOptionsMenu; they must match the order in which initFragments adds the fragments.
     */
    private final int homeworkTabIndex = 0, classTabIndex = 1, courseTabIndex = 2, meTabIndex = 3;
    private List<BaseFragment> fragments;
    private FragmentPagerTabAdapter pagerAdapter;

    private MenuItem settingItem;

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and only shows the
     * exit hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Cleared after the first onResume, so the stored update info is checked once per activity
     * instance rather than on every return to this screen.
     */
    private boolean updateCheckPending = true; // 是否需要检查更新

    /**
     * 布局
     *
     * @return int
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_main;
    }

    /**
     * toolbar菜单
     *
     * @return int
     */
    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_setting_with_icon;
    }

    /**
     * 初始化数据
     *
     * @param savedInstanceState
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The same extra is checked in onNewIntent, covering both a fresh launch and delivery to
        // an instance that already exists.
        if (getIntent() != null && getIntent().getBooleanExtra("from_login_exit_app", false)) {
            ToastUtils.cancelToast();
            finish();
        }

        syncServerTime(); // 同步系统时间
        // The error-message request and the KP_UPDATE service start run only when the stored long
        // ticket is non-empty.
        if (!StringUtils.isEmpty(AppPropertyStore.getLongTicket(appPropertyDao))) {
            loadErrorMessages(); // 加载错误消息映射表
            Intent intent = new Intent(this, AppService.class);
            intent.putExtra("actionType", ServiceActionType.KP_UPDATE);
            startService(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 根据用户类型设置底部Icon
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {
            meTab.setupImage(R.mipmap.ic_me_student, R.color.tab_button_color_tint_list);
        } else {
            meTab.setupImage(R.mipmap.ic_me_teacher, R.color.tab_button_color_tint_list);
        }

        if (updateCheckPending) { // 检查更新
            if (!StringUtils.isEmpty(AppPropertyStore.getAppUpdateInfo(appPropertyDao))) {
                UpdateInfo updateInfo = gson.fromJson(AppPropertyStore.getAppUpdateInfo(appPropertyDao), new TypeToken<UpdateInfo>() {
                }.getType());
                // The dialog appears only when the stored versionCode is strictly greater than the
                // installed one; an equal code shows nothing.
                if (updateInfo.versionCode > AppUtils.getAppVersionCode(activity)) {
                    UpdateDialog updateDialog = new UpdateDialog(activity, updateInfo);
                    updateDialog.show();
                }
            }
            updateCheckPending = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("from_login_exit_app", false)) {
            ToastUtils.cancelToast();
            finish();
        }
    }

    /**
     * 初始化View
     */
    @Override
    protected void initView() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        homeworkTab = (TabButtonView) findViewById(R.id.tab_button_homework);
        classTab = (TabButtonView) findViewById(R.id.tab_button_class);
        courseTab = (TabButtonView) findViewById(R.id.tab_button_course);
        meTab = (TabButtonView) findViewById(R.id.tab_button_me);

        // Must run after viewPager is found, because it attaches the adapter to it.
        initFragments();

        homeworkTab.setOnClickListener(clickListener);
        classTab.setOnClickListener(clickListener);
        courseTab.setOnClickListener(clickListener);
        meTab.setOnClickListener(clickListener);

        // 默认选定第一个标签
        selectTab(homeworkTabIndex);
    }

    /**
     * toolbar
     *
     * @param menu
     */
    @Override
    protected void initMenu(Menu menu) {
        // settingItem is read in onPrepareOptionsMenu, so the menu must be built before that
        // callback first runs.
        settingItem = menu.findItem(R.id.setting);
        settingItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                Intent intent = new Intent(MainActivity.this.activity, SettingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化Fragments
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        fragments.add(HomeworkTabFragment.newInstance(null));
        fragments.add(ClassTabFragment.newInstance(null));
        fragments.add(CourseFragment.newInstance(null));
        fragments.add(MeFragment.newInstance(null));

        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments);
        // With swiping disabled, selectTab is the only way to change pages, which keeps the button
        // states, toolbar and title in sync with the page.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * 选择某一标签
     *
     * @param position int
     */
    private void selectTab(int position) {
        // Passing false switches the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        switch (position) {
            case homeworkTabIndex:
                homeworkTab.setSelected(true);
                classTab.setSelected(false);
                courseTab.setSelected(false);
                meTab.setSelected(false);
                toolbar.setVisibility(View.VISIBLE);
                applyTitle(R.string.btn_homework);
                break;
            case classTabIndex:
                homeworkTab.setSelected(false);
                classTab.setSelected(true);
                courseTab.setSelected(false);
                meTab.setSelected(false);
                // Only the class tab hides the toolbar; every other case makes it visible again.
                toolbar.setVisibility(View.GONE);
                applyTitle(R.string.btn_class);
                break;
            case courseTabIndex:
                homeworkTab.setSelected(false);
                classTab.setSelected(false);
                courseTab.setSelected(true);
                meTab.setSelected(false);
                toolbar.setVisibility(View.VISIBLE);
                applyTitle(R.string.btn_course);
                break;
            case meTabIndex:
                homeworkTab.setSelected(false);
                classTab.setSelected(false);
                courseTab.setSelected(false);
                meTab.setSelected(true);
                toolbar.setVisibility(View.VISIBLE);
                applyTitle(R.string.btn_me_title);
                break;
        }
        // Forces onPrepareOptionsMenu to run again, so the settings item visibility follows the
        // new page.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The settings item is visible only while the me tab is the current page.
        switch (viewPager.getCurrentItem()) {
            case homeworkTabIndex:
                settingItem.setVisible(false);
                break;
            case classTabIndex:
                settingItem.setVisible(false);
                break;
            case courseTabIndex:
                settingItem.setVisible(false);
                break;
            case meTabIndex:
                settingItem.setVisible(true);
                break;
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tab_button_homework:
                selectTab(homeworkTabIndex);
                break;
            case R.id.tab_button_class:
                selectTab(classTabIndex);
                break;
            case R.id.tab_button_course:
                selectTab(courseTabIndex);
                break;
            case R.id.tab_button_me:
                selectTab(meTabIndex);
                break;
        }
    }

    /**
     * 按下返回按钮时，需要提示用户按两次返回才能退出去。超过2秒钟没按，不会退出。
     */
    @Override
    protected void onNavigateBack() {
        // Example: the first press stores time T; a second press at T+1500 gives 1500, which is
        // not over 2000, so the app exits. A press at T+2500 instead shows the hint again and
        // restarts the window from T+2500.
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showResToast(activity, R.string.double_click_to_exit_app);
        } else {
            TrackingUtils.recordAppExit(activity, "Exit App");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still held by ToastUtils, such as the exit hint, once the activity is
        // gone.
        ToastUtils.cancelToast();
    }

    /**
     * 根据请求码重新发起对应请求
     *
     * @param requestCode int
     */
    @Override
    protected void onRequestSuccess(int requestCode) {
        // These codes are the ones given to the callbacks in loadErrorMessages (50001) and
        // syncServerTime (50002), so each code re-issues its own request.
        switch (requestCode) {
            case 50001:
                loadErrorMessages();
                break;
            case 50002:
                syncServerTime();
                break;
        }
    }

    @Override
    protected void onRequestCancel(int requestCode) {
    }

    /**
     * 加载错误消息
     */
    private void loadErrorMessages() {
        GetSystemErrorMessageRequestModel requestModel = new GetSystemErrorMessageRequestModel();
        // Builds the locale as language_country; for example, "zh" and "CN" give "zh_CN".
        requestModel.locale = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        httpGet(Urls.getSystemErrorMessageMapping, requestModel, new BaseGetResponseCallback<JsonArray>(activity,
                new TypeToken<BaseGetResponseModel<JsonArray>>() {
                }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<JsonArray> baseGetPayloadModel) {
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });
    }

    /**
     * 同步系统时间
     */
    private void syncServerTime() {
        // Captured before the request is sent, so the stored difference also includes the time the
        // request takes to travel.
        final long startTime = System.currentTimeMillis();
        httpGet(Urls.getSystemTime, null, new BaseGetResponseCallback<List<String>>(activity, new TypeToken<BaseGetResponseModel<List<String>>>() {
        }.getType(), gson, 50002) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<String>> baseGetPayloadModel) {
                // The first payload value is parsed as a decimal long; an empty list or a
                // non-numeric value throws here. Example: server 1500 and start 1000 store a
                // difference of 500.
                long serverTime = Long.valueOf(baseGetPayloadModel.values.get(0));
                AppPropertyStore.setServerTimeDiff(appPropertyDao, serverTime - startTime);
            }

            @Override
            public void onRequestFailedOpt() {
            }
        });
    }

}
