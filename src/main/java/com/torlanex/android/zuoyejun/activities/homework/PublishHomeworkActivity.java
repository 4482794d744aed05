/*
 * Screen that sends a homework, or re-sends an existing deployment, to classes and groups with a
 * title and a start-to-deadline window. One of two static starters opens it, and their extras tell
 * initData which id to read. initView fills a default title, start time and deadline, and the two
 * time-picker dialogs in onViewClick can overwrite the times. Tapping the bottom bar runs
 * submitHomework, which validates these fields and gathers selections from the two
 * ClassGroupListFragment tabs. It then posts them and, on success, opens
 * PublishHomeworkDoneActivity and finishes itself.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.PublishHomeworkDoneModel;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.classes.ClassGroupListFragment;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.PublishHomeworkRequestModel;
import com.torlanex.android.zuoyejun.net.model.response.PublishHomeworkResponseModel;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.DrawableUtils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.timepicker.TimePickerDialog;
import com.lm.android.widgets.timepicker.data.Type;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PublishHomeworkActivity extends BaseActivity {

    /**
     * Only one of homeworkId and homeworkDeploymentId is read from the intent, chosen by
     * sendToOther; the other stays null, and both go into the request.
     */
    private String homeworkId;//要下发的作业Id
    private String homeworkDeploymentId;//已下发的另一次下发的Id
    /**
     * Used as an index into subjectNames, so it must lie within R.array.all_subjects; defaults to
     * 1 when the extra is absent.
     */
    private int subject;
    /**
     * Start and deadline in epoch milliseconds; initView sets both before any click, and
     * submitHomework requires dateFrom to be earlier than dateThru.
     */
    private Long dateFrom;
    private Long dateThru;
    private boolean sendToOther;

    //控件
    private TextInputEditText inputTitle;
    private ImageView delView;
    private TextView startTimeView;
    private TextView endTimeView;

    private TabLayout tabs;
    private CustomViewPager viewPager;

    private RelativeLayout bottomBar;
    private TextView bottomText;

    private FragmentPagerTabAdapter pagerAdapter;
    private List<BaseFragment> fragments;

    private String[] publishTitles;
    private String[] subjectNames;

    /**
     * Shared display format for both time views and both picker callbacks; it uses the device's
     * default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日HH时mm分", Locale.getDefault());

    /**
     * 去发布作业
     */
    public static void startForHomework(Context context, String homeworkId, int subject) {
        Intent intent = new Intent(context, PublishHomeworkActivity.class);
        intent.putExtra("homeworkId", homeworkId);
        intent.putExtra("subject", subject);
        context.startActivity(intent);
    }

    /**
     * 去发布另一次作业
     */
    public static void startForDeployment(Context context, String homeworkDeploymentId, int subject, boolean sendToOther) {
        // Unlike startForHomework, this passes sendToOther, and initData reads
        // homeworkDeploymentId only when that flag is true.
        Intent intent = new Intent(context, PublishHomeworkActivity.class);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("subject", subject);
        intent.putExtra("sendToOther", sendToOther);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_publish_homework;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing sendToOther extra counts as false, which selects the homeworkId path.
        sendToOther = getIntent().getBooleanExtra("sendToOther", false);
        if (sendToOther)
            homeworkDeploymentId = getIntent().getStringExtra("homeworkDeploymentId");
        else
            homeworkId = getIntent().getStringExtra("homeworkId");

        subjectNames = getResources().getStringArray(R.array.all_subjects);
        subject = getIntent().getIntExtra("subject", 1);

        publishTitles = getResources().getStringArray(R.array.homework_publish_titles);
        fragments = new ArrayList<>();

        // Both tabs use the same fragment class and differ only in questionGroupType. Tab 0 lists
        // classes and tab 1 lists groups, and submitHomework relies on this order when it casts
        // fragments.get(0) and get(1).
        Bundle bundle = new Bundle();
        bundle.putInt("questionGroupType", ClassGroupListFragment.TYPE_CLASS);
        bundle.putInt("type_from", ClassGroupListFragment.TYPE_PUBLISH_HOMEWORK_ACTIVITY);
        fragments.add(ClassGroupListFragment.newInstance(bundle));

        // A fresh Bundle keeps the first fragment's arguments from being overwritten when
        // TYPE_GROUP is written.
        bundle = new Bundle();
        bundle.putInt("questionGroupType", ClassGroupListFragment.TYPE_GROUP);
        bundle.putInt("type_from", ClassGroupListFragment.TYPE_PUBLISH_HOMEWORK_ACTIVITY);
        fragments.add(ClassGroupListFragment.newInstance(bundle));

        // publishTitles supplies the tab labels, one per fragment, in the same order as the
        // fragments list.
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), fragments, publishTitles);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        applyTitle(R.string.homework_publish_title);

        inputTitle = (TextInputEditText) findViewById(R.id.input_title);

        delView = (ImageView) findViewById(R.id.del);
        delView.setImageDrawable(DrawableUtils.getDrawableStateListRes(getResources(), R.mipmap.ic_del_input,
                R.color.btn_homework_del_answersheet_selector));
        delView.setOnClickListener(clickListener);

        this.startTimeView = (TextView) findViewById(R.id.start_time);
        this.startTimeView.setOnClickListener(clickListener);
        endTimeView = (TextView) findViewById(R.id.end_time);
        endTimeView.setOnClickListener(clickListener);

        tabs = (TabLayout) findViewById(R.id.tabs);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);

        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        bottomBar.setOnClickListener(clickListener);
        bottomText = (TextView) bottomBar.findViewById(R.id.text);

        // The default title is today's month and day, then subjectNames[subject], then the
        // homework word; it uses the device clock.
        String inputName = TimeUtils.milliseconds2String(System.currentTimeMillis(), new SimpleDateFormat("MM月dd日", Locale.getDefault()))
                + subjectNames[subject] + getResources().getString(R.string.btn_homework);

        inputTitle.setText(inputName);
        // Places the cursor at the end so typing extends the default title.
        inputTitle.setSelection(inputName.length());

        bottomText.setText(R.string.homework_publish_done);

        // Swiping is turned off, so the pages change only when a tab is tapped.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(this.viewPager);

        // The start defaults to the device time shifted by the stored server-time difference,
        // minus 10000 ms (ten seconds), so it sits slightly before the server's current time.
        dateFrom = System.currentTimeMillis() + AppPropertyStore.getServerTimeDiff(appPropertyDao)-10000;
        startTimeView.setText(TimeUtils.milliseconds2String(dateFrom, dateFormat));

        // 默认截止时间：次日 08:00
        SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String milliFormat = TimeUtils.milliseconds2String(System.currentTimeMillis(), dateFormat1);
        // Parsing today's yyyy-MM-dd text gives local midnight, and 115200000 ms is 32 hours. For
        // example, midnight on the 5th plus 32 h is 08:00 on the 6th. Unlike dateFrom, this does
        // not apply the server-time difference.
        dateThru = TimeUtils.string2Milliseconds(milliFormat, dateFormat1) + 115200000L;
        endTimeView.setText(TimeUtils.milliseconds2String(dateThru, dateFormat));

        inputTitle.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caps the title at 20 characters by truncating and moving the cursor to the end.
                // setText triggers this watcher again, but the length is then 20, so it does not
                // loop.
                if (s.length() > 20) {
                    ToastUtils.showToast(activity, "最多可输入20个字符");
                    inputTitle.setText(s.toString().substring(0, 20));
                    inputTitle.setSelection(20);
                }
            }
        });
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.del:
                inputTitle.setText("");
                break;
            case R.id.start_time:
                // When the current minute is 55 or later, the earliest selectable start moves 4
                // minutes forward; for example, 10:57 becomes 11:01, which rolls the minimum into
                // the next hour. This uses device time, without the server offset.
                int minutes = new Date().getMinutes();

                long curMillis = System.currentTimeMillis();
                if (minutes >= 55)
                    curMillis += 4 * 60 * 1000;
                new TimePickerDialog.Builder()
                        .setTitleStringId(this.getResources().getString(R.string.publish_homework_select_start_time))
                        .setCallBack((timePickerDialog, millseconds) -> {
                            // Only the start is stored here; dateThru is not rechecked, so an
                            // inverted range is caught only in submitHomework.
                            dateFrom = millseconds;
                            startTimeView.setText(TimeUtils.milliseconds2String(dateFrom, dateFormat));
                                })
                        .setCyclic(false)
                        .setMinMillseconds(curMillis)
                        .setCurrentMillseconds(curMillis)
                        .setThemeColor(getResources().getColor(R.color.colorPrimary))
                        .setType(Type.ALL)
                        .build()
                        .show(getSupportFragmentManager(), "");
                break;
            case R.id.end_time:
                // The earliest deadline is 600000 ms (ten minutes) after the chosen start, plus 4
                // more minutes when the start's minute is 55 or later. For example, a start at
                // 09:58 gives 10:08 + 4 = 10:12. Device time is the fallback if dateFrom is 0.
                int dateFromMinutes = dateFrom == 0 ? new Date().getMinutes() : new Date(dateFrom).getMinutes();
                long minMills = dateFrom == 0 ? System.currentTimeMillis() : (dateFrom + 600000L);
                if (dateFromMinutes >= 55)
                    minMills += 4 * 60 * 1000;

                // 默认选中最早可选日期的次日 08:00
                SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String milliFormat = TimeUtils.milliseconds2String(minMills, dateFormat1);
                // The preselected deadline is 08:00 on the day after the minimum's date, using the
                // same 32-hour offset as initView, and it ignores the current dateThru.
                long curMillis1 = TimeUtils.string2Milliseconds(milliFormat, dateFormat1) + 115200000L;
                new TimePickerDialog.Builder()
                        .setTitleStringId(this.getResources().getString(R.string.publish_homework_select_end_time))
                        .setCallBack((timePickerDialog, millseconds) -> {
                            dateThru = millseconds;
                            endTimeView.setText(TimeUtils.milliseconds2String(dateThru, dateFormat));
                                })
                        .setCyclic(false)
                        .setMinMillseconds(minMills)
                        .setCurrentMillseconds(curMillis1)
                        .setThemeColor(getResources().getColor(R.color.colorPrimary))
                        .setType(Type.ALL)
                        .build()
                        .show(getSupportFragmentManager(), "");
                break;
            case R.id.bottom_bar:
                //在调用作业下发之前，做起始时间，截止时间，是否选择班级的校验
                submitHomework();
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int type) {

    }

    @Override
    protected void onRequestCancel(int type) {

    }

    /**
     * Checks in order: a non-blank trimmed title, both times set, start before deadline, and at
     * least one selected class or group. At the first failure it shows a toast and returns, and
     * only after all checks pass does it show loading and post.
     */
    private void submitHomework() {
        String homeworkName = inputTitle.getEditableText().toString().trim();
        if (StringUtils.isEmpty(homeworkName)) {
            ToastUtils.showResToast(activity, R.string.homework_publish_input_name);
            return;
        } else if (dateFrom == 0) {
            ToastUtils.showResToast(activity, R.string.homework_publish_not_set_datefrom);
            return;
        } else if (dateThru == 0) {
            ToastUtils.showResToast(activity, R.string.homework_pulish_not_set_deadline);
            return;
        } else if (dateFrom >= dateThru) {
            ToastUtils.showResToast(activity, R.string.homework_publish_datefrom_datethru_error);
            return;
        }

        // Merges the ids selected on both tabs, classes first; an empty combined list blocks the
        // submit.
        List<String> departmentIds = new ArrayList<>();
        departmentIds.addAll(((ClassGroupListFragment) fragments.get(0)).getSelectDepartments());
        departmentIds.addAll(((ClassGroupListFragment) fragments.get(1)).getSelectDepartments());
        if (ListUtils.isEmpty(departmentIds)) {
            ToastUtils.showResToast(activity, R.string.homework_publish_input_department_names);
            return;
        }

        // Names are gathered in the same tab order and are used only on the done screen, not in
        // the request.
        List<String> deparmtentNames = new ArrayList<>();
        deparmtentNames.addAll(((ClassGroupListFragment) fragments.get(0)).getSelectDepartmentsNames());
        deparmtentNames.addAll(((ClassGroupListFragment) fragments.get(1)).getSelectDepartmentsNames());

        showLoading();
        // Both id fields are set, and one of them is null depending on sendToOther.
        PublishHomeworkRequestModel model = new PublishHomeworkRequestModel();
        model.homeworkId = homeworkId;
        model.homeworkDeploymentId = homeworkDeploymentId;
        model.dateFrom = dateFrom;
        model.dateThru = dateThru;
        model.homeworkName = homeworkName;
        model.departmentIds = departmentIds;

        // The response is parsed as PublishHomeworkResponseModel, but its data is never read;
        // success only triggers the cleanup and navigation below.
        httpPost(Urls.publishHomework, model, new BasePostResponseCallback(
                activity,
                new TypeToken<BasePostResponseModel<PublishHomeworkResponseModel>>() {
                }.getType(),
                gson, 50001) {
            @Override
            public void onGetDatas(Object instance) {
                dismissLoading();
                // Once a first publish succeeds, the saved draft question group is cleared; sending
                // to another class keeps it, as PublishHomeworkDoneActivity does.
                if (!sendToOther)
                    AppPropertyStore.setSavedCreateQuestionGroup(appPropertyDao, "");
                // The done model carries the values that were submitted, not values from the
                // response.
                PublishHomeworkDoneModel publishHomeworkDoneModel = new PublishHomeworkDoneModel();
                publishHomeworkDoneModel.homeworkId = homeworkId;
                publishHomeworkDoneModel.departmentNames = deparmtentNames;
                publishHomeworkDoneModel.dateFrom = dateFrom;
                publishHomeworkDoneModel.dateThru = dateThru;
                publishHomeworkDoneModel.homeworkDeploymentId=homeworkDeploymentId;
                PublishHomeworkDoneActivity.startPublishDone(
                        activity, publishHomeworkDoneModel,sendToOther);
                // Finishes so the form is not left beneath the done screen.
                PublishHomeworkActivity.this.finish();
            }

            @Override
            public void onRequestFailedOpt() {
                // On failure only the loading indicator is hidden, and the form keeps its input
                // for another attempt.
                dismissLoading();
            }
        });
    }
}
