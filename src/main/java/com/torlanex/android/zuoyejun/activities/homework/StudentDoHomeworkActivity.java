/*
 * Runs a student's attempt at one homework submission, showing one page per question group.
 * Opening the view fetches the status of every sub-question, then the group ids; one fragment page
 * is built per group, the pager opens on the first group that still holds a PROCESSING
 * sub-question, and a count-up timer starts. Fragments report edits through onAnswerChanged, which
 * merges them into submitRequest and stores it locally as JSON under the submission id.
 * loadSubmission reads that draft back on the next launch, so answers and elapsed time survive
 * leaving the screen. Submitting posts the same request object. Page navigation, the title and the
 * completion checks all read the shared groupIds and submissionInfos lists.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.ReportErrorDialogFragment;
import com.torlanex.android.zuoyejun.fragments.homework.StudentDoHomeworkFragment;
import com.torlanex.android.zuoyejun.listeners.AnswerChangeListener;
import com.torlanex.android.zuoyejun.listeners.InputCompleteListener;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionGroupIdsRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionSingleSubmissionsInfoRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReportErrorRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitHomeworkRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionGroupIdsResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.ScreenUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.TabButtonView;
import com.lm.android.widgets.countuptimer.CountupView;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.CustomPopupMenuItem;
import com.lm.android.widgets.popupmenu.OnCustomPopupMenuClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生做作业
 */

public class StudentDoHomeworkActivity extends BaseActivity implements AnswerChangeListener, InputCompleteListener {
    /**
     * Stays -1 until fetchQuestionGroups sets it to the lowest group index holding a PROCESSING
     * sub-question. goPrevious and updateNavButtons stop backward navigation at this page, and
     * checkBeforeSubmit starts its scan here.
     */
    private int processingIndex = -1;//第一个未完成题目的索引
    /**
     * Starts at -1 and gains one for each non-PROCESSING entry before the first PROCESSING one.
     * For statuses DONE, DONE, PROCESSING it ends at 1, the position of the last done entry. It is
     * passed on to the answer sheet screen.
     */
    private int doneCount = -1;//最后一个已完成题目的索引
    /**
     * Page i of the pager shows the group groupIds.get(i); filled once the group request succeeds.
     */
    private List<String> groupIds;//成组题目的ID
    /**
     * The same list instance is handed to pagerAdapter in initView, so fetchQuestionGroups adds
     * pages here and then calls notifyDataSetChanged.
     */
    private List<BaseFragment> pageItems;//做作业页面
    /**
     * Created only when a non-empty submission id reaches loadSubmission; holds the draft answers
     * and the timer value sent on submit.
     */
    private SubmitHomeworkRequest submitRequest;//提交请求
    private String submissionId;//作业提交ID
    /**
     * Seeds the timer from the saved draft so a resumed attempt continues counting from its stored
     * value.
     */
    private long duration;//作答计时时长
    /**
     * timerRunning and timerPaused together form the timer state, so pauseTimer and resumeTimer
     * act only from the matching state and repeated taps do nothing.
     */
    private boolean timerRunning = false;//是否处于计时状态
    private boolean timerPaused = false;//是否处于暂停状态
    /**
     * Counts consecutive failed fetchSubmissionInfo attempts; reset to 0 on success.
     */
    private int retryCount = 0;//重试次数
    /**
     * One entry per sub-question in server order. updateTitle reports a group's range from its
     * first match plus its match count, which matches the real positions when a group's entries
     * sit next to each other.
     */
    private List<GetHomeworkQuestionSingleSubmissionsInfoResponse> submissionInfos;//每个子题目的信息

    private LinearLayout topPanel, bottomPanel;
    private CountupView timerView;//计时器
    private TabButtonView paperButton, answerSheetButton, reportButton;
    private TextView beforeButton, doneButton, nextButton;
    private CustomViewPager viewPager;
    private String homeworkName;//作业名称
    private MenuItem moreMenuItem;
    private CustomPopupMenu moreMenu;
    /**
     * Measured once in measurePanels and passed to every page fragment so each page can size
     * itself between the panels.
     */
    private int screenHeight, topPanelHeight, bottomPanelHeight;//屏幕高度及上下面板高度
    private FragmentPagerTabAdapter pagerAdapter;

    /**
     * Puts the two extras that initData reads back under the same keys.
     */
    public static void start(Activity activity, String homeworkSubmissionId, String homeworkName) {
        Intent intent = new Intent(activity, StudentDoHomeworkActivity.class);
        intent.putExtra("homeworkSubmissionId", homeworkSubmissionId);
        intent.putExtra("homeworkName", homeworkName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_student_do_homework;
    }

    @Override
    protected int getMenuRes() {
        return R.menu.menu_single_more_with_icon;
    }

    private void initPopupMenu() {
        List<CustomPopupMenuItem> menuItems = new ArrayList<CustomPopupMenuItem>();
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.favorite), R.mipmap.ic_fav));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.share), R.mipmap.ic_share));
        moreMenu = new CustomPopupMenu(activity, menuItems, new OnCustomPopupMenuClickListener() {
            @Override
            public void onItemClick(int position) {
                //TODO 将来支持
                ToastUtils.showResToast(activity, R.string.function_will_support_later);
            }
        }, activity.getResources().getDimensionPixelSize(com.lm.android.utils.R.dimen.popup_menu_default_height));
    }

    /**
     * The lists are created even without an intent, so size checks in onResume and
     * updateNavButtons work before any network data arrives.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            submissionId = getIntent().getStringExtra("homeworkSubmissionId");
            homeworkName = getIntent().getStringExtra("homeworkName");
            loadSubmission(submissionId);
        }
        groupIds = new ArrayList<String>();
        pageItems = new ArrayList<BaseFragment>();
        submissionInfos = new ArrayList<GetHomeworkQuestionSingleSubmissionsInfoResponse>();
    }

    /**
     * Jumps to the page given in the "position" extra. A missing extra gives 0, and a negative or
     * too-large value falls back to page 0.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            //跳转到指定页
            int position = intent.getIntExtra("position", 0);
            if (position <= pageItems.size() && position >= 0) {
                viewPager.setCurrentItem(position);
            } else {
                viewPager.setCurrentItem(0);
            }

        }
    }

    /**
     * 加载提交数据
     *
     * @param homeworkSubmissionId 作业提交ID
     */
    private void loadSubmission(String homeworkSubmissionId) {
        if (!StringUtils.isEmpty(homeworkSubmissionId)) {
            String submission = AppPropertyStore.getPropertyValue(appPropertyDao, homeworkSubmissionId);
            if (StringUtils.isEmpty(submission)) {
                submitRequest = new SubmitHomeworkRequest();
                submitRequest.homeworkSubmissionId = homeworkSubmissionId;
            } else {
                submitRequest = gson.fromJson(submission, new TypeToken<SubmitHomeworkRequest>() {
                }.getType());
            }
            duration = submitRequest.duration;
        }
    }

    /**
     * Overwrites the whole stored draft each time, so the local copy always mirrors the latest
     * in-memory request.
     */
    private void saveSubmission(String homeworkSubmissionId, SubmitHomeworkRequest submit) {
        AppPropertyStore.setPropertyValue(appPropertyDao, homeworkSubmissionId, gson.toJson(submit));
    }

    /**
     * measurePanels runs before fetchSubmissionInfo so the panel heights exist when
     * fetchQuestionGroups creates the fragments. Swiping is disabled, so pages change only through
     * the buttons, onNewIntent or code, and the processingIndex limit applies to the buttons.
     */
    @Override
    protected void initView() {
        //保持屏幕唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        enableHomeButton();
        applyTitle(homeworkName);
        initPopupMenu();
        topPanel = (LinearLayout) findViewById(com.hyphenate.easeui.R.id.topPanel);
        bottomPanel = (LinearLayout) findViewById(R.id.bottomPanel);
        timerView = (CountupView) findViewById(R.id.timer);
        paperButton = (TabButtonView) findViewById(R.id.btn_paper);
        answerSheetButton = (TabButtonView) findViewById(R.id.btn_answer_sheet);
        reportButton = (TabButtonView) findViewById(R.id.btn_report);
        beforeButton = (TextView) findViewById(R.id.btn_before);
        doneButton = (TextView) findViewById(R.id.btn_done);
        nextButton = (TextView) findViewById(R.id.btn_next);

        measurePanels();

        timerView.setOnClickListener(clickListener);
        paperButton.setOnClickListener(clickListener);
        answerSheetButton.setOnClickListener(clickListener);
        reportButton.setOnClickListener(clickListener);
        beforeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // With swiping off, goPrevious and goNext are the student's only way between pages.
        viewPager.setCanScroll(false);
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), pageItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Starts the chain of loads: sub-question infos first, then question groups, then the
        // timer.
        fetchSubmissionInfo();
    }

    /**
     * Panels are measured with UNSPECIFIED specs so their natural heights are known before the
     * first layout pass, when measured heights would still be zero.
     */
    private void measurePanels() {
        screenHeight = ScreenUtils.getScreenHeight(activity);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        topPanel.measure(widthMeasureSpec, heightMeasureSpec);
        topPanelHeight = topPanel.getMeasuredHeight();
        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        bottomPanel.measure(widthMeasureSpec, heightMeasureSpec);
        bottomPanelHeight = bottomPanel.getMeasuredHeight();
    }

    /**
     * Builds a title of the form "Name(first~last/total)" for the current group. Example: infos
     * grouped A,A,B,B,B with page B current gives firstIndex 2 and lastIndex 4, so the title reads
     * "Name(3~5/5)". It needs groupIds to be non-empty and the current item to be a valid index.
     */
    private void updateTitle() {
        String currentGroupId = groupIds.get(viewPager.getCurrentItem());
        int firstIndex = -1, lastIndex = -1;
        for (int i = 0; i < submissionInfos.size(); i++) {
            GetHomeworkQuestionSingleSubmissionsInfoResponse info = submissionInfos.get(i);
            if (info.homeworkQuestionGroupId.equalsIgnoreCase(currentGroupId)) {
                if (firstIndex == -1) {
                    firstIndex = i;
                    lastIndex = i;
                } else {
                    lastIndex++;
                }
            }
        }
        applyTitle(homeworkName + "(" + (firstIndex + 1) + "~" + (lastIndex + 1) + "/" + submissionInfos.size() + ")");
        updateNavButtons();
    }

    /**
     * Previous is disabled on the first page and on processingIndex, so earlier groups stay
     * closed. Next is disabled on the last page. With no groups, both are disabled.
     */
    private void updateNavButtons() {
        if (groupIds.size() > 0) {
            if (viewPager.getCurrentItem() == 0 || viewPager.getCurrentItem() == processingIndex) {
                beforeButton.setEnabled(false);
            } else {
                beforeButton.setEnabled(true);
            }
            if (viewPager.getCurrentItem() >= groupIds.size() - 1) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        } else {
            beforeButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    /**
     * Applies the same limits as updateNavButtons, so a tap at the boundary leaves the page
     * unchanged.
     */
    private void goPrevious() {
        if (viewPager.getCurrentItem() != 0 && viewPager.getCurrentItem() != processingIndex) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    private void goNext() {
        if (viewPager.getCurrentItem() != groupIds.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    /**
     * Refreshes the title and buttons when returning from screens such as the answer sheet, but
     * only once groups have loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (groupIds.size() > 0) {
            updateTitle();
        } else {
            applyTitle(homeworkName);
        }
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        if (duration <= 0) {
            duration = 1;
        }
        timerView.start(duration);
        timerRunning = true;
        timerPaused = false;
    }

    /**
     * Only a running, unpaused timer is paused.
     */
    private void pauseTimer() {
        if (timerRunning && !timerPaused) {
            timerView.pause();
            timerRunning = true;
            timerPaused = true;
        }
    }

    /**
     * Only a paused timer is restarted, so the dialog's Continue button cannot start a timer that
     * never ran.
     */
    private void resumeTimer() {
        if (timerRunning && timerPaused) {
            timerView.restart();
            timerRunning = true;
            timerPaused = false;
        }
    }

    /**
     * The toolbar's more item opens the custom popup anchored under the toolbar instead of a
     * standard overflow menu.
     */
    @Override
    protected void initMenu(Menu menu) {
        moreMenuItem = menu.findItem(R.id.more);
        moreMenuItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                moreMenu.showAsDropDown(toolbar, 0, 0);
            }
        });
    }

    /**
     * Routes every view click registered in initView. The answer sheet receives the live draft
     * answers, the infos and doneCount.
     */
    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.timer:
                showPauseDialog();
                break;
            case R.id.btn_paper:
                openPaper();
                break;
            case R.id.btn_answer_sheet:
                AnswerSheetCardActivity.startActivity(activity, 1, homeworkName, submitRequest.answers, submissionInfos, doneCount);
                break;
            case R.id.btn_before:
                goPrevious();
                break;
            case R.id.btn_next:
                goNext();
                break;
            case R.id.btn_done:
                //完成
                checkBeforeSubmit();
                break;
            case R.id.btn_report:
                showReportDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Pauses the timer, then counts sub-questions whose draft entry has at least one empty blank.
     * Sub-questions with no draft entry are not counted. Example: 5 infos with drafts for 3, one
     * of which has an empty blank, gives "5" and "1" in the message. With zero unfinished, the
     * all-complete text is used instead. The dialog cannot be cancelled, so only Continue resumes
     * the timer.
     */
    private void showPauseDialog() {
        pauseTimer();
        int unfinishedCount = 0;
        if (!ListUtils.isEmpty(submissionInfos)) {
            for (int i = 0; i < submissionInfos.size(); i++) {
                GetHomeworkQuestionSingleSubmissionsInfoResponse info = submissionInfos.get(i);
                String submissionId = info.homeworkQuestionSingleSubmissionId;
                for (SubmitHomeworkQuestionItem item : submitRequest.answers) {
                    if (item.homeworkQuestionSingleSubmissionId.equalsIgnoreCase(submissionId)) {
                        for (SubmitHomeworkQuestionAnswerItem answer : item.answers) {
                            if (StringUtils.isEmpty(answer.answer)) {
                                unfinishedCount++;
                                break;
                            }
                        }
                    }
                }
            }
        }
        String content = String.format(getResources().getString(R.string.homework_do_timer_pause),
                String.valueOf(submissionInfos.size()), String.valueOf(unfinishedCount));
        if (unfinishedCount <= 0) {
            content = String.format(getResources().getString(R.string.homework_do_timer_pause_all_complete), String.valueOf(submissionInfos.size()));
        }
        new MaterialDialog.Builder(activity)
                .title(R.string.homework_do_have_a_rest)
                .content(content).positiveText(R.string.homework_do_continue)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        resumeTimer();
                    }
                })
                .canceledOnTouchOutside(false)
                .cancelable(false).show();
    }

    /**
     * Opens the paper view without extras.
     */
    private void openPaper() {
        Intent intent = new Intent(activity, StudentPaperActivity.class);
        startActivity(intent);
    }

    /**
     * The text the student enters is later handled by onInputComplete.
     */
    private void showReportDialog() {
        new ReportErrorDialogFragment().show(getSupportFragmentManager(), "report_error");
    }


    /**
     * The first back press only closes an open popup. Otherwise the current timer value is written
     * into the draft and saved before finishing, so a later launch resumes from it.
     */
    @Override
    protected void onNavigateBack() {
        if (moreMenu.isShowing()) {
            moreMenu.dismiss();
        } else {
            if (!StringUtils.isEmpty(submissionId)) {
                submitRequest.duration = timerView.getRemainTime();
                saveSubmission(submissionId, submitRequest);
            }
            finish();
        }
    }


    @Override
    protected void onRequestSuccess(int what) {

    }


    @Override
    protected void onRequestCancel(int what) {

    }

    /**
     * Called only after submissionInfos is filled, because processingIndex and the title depend on
     * it. Only the first element of the response is used, and its homework name replaces the one
     * from the intent. An empty group list closes the screen. Example: groups G1,G2,G3 where only
     * G2 and G3 contain PROCESSING infos gives processingIndex 1, so the pager opens on G2.
     */
    private void fetchQuestionGroups() {
        showLoading();
        GetHomeworkQuestionGroupIdsRequest request = new GetHomeworkQuestionGroupIdsRequest();
        request.homeworkSubmissionId = submissionId;
        httpGet(Urls.startHomework, request,
                new BaseGetResponseCallback(activity,
                        new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionGroupIdsResponse>>>() {
                        }.getType(),
                        gson, 50001) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel response) {
                        dismissLoading();
                        List<GetHomeworkQuestionGroupIdsResponse> data = (List<GetHomeworkQuestionGroupIdsResponse>) response.values;
                        GetHomeworkQuestionGroupIdsResponse first = data.get(0);
                        groupIds.clear();
                        groupIds.addAll(first.homeworkQuestionGroupIds);
                        homeworkName = first.homeworkName;
                        if (ListUtils.isEmpty(groupIds)) {
                            StudentDoHomeworkActivity.this.finish();
                        } else {
                            for (int i = 0; i < groupIds.size(); i++) {
                                String groupId = groupIds.get(i);
                                // Each page gets the saved draft answers, or null when there are
                                // none, so it can prefill what the student already entered.
                                pageItems.add(StudentDoHomeworkFragment.newInstance(screenHeight, topPanelHeight, bottomPanelHeight,
                                        groupId, submissionId, ListUtils.isEmpty(submitRequest.answers) ? null : submitRequest.answers));
                                for (GetHomeworkQuestionSingleSubmissionsInfoResponse info : submissionInfos) {
                                    if (info.status.equalsIgnoreCase("PROCESSING")) {
                                        // The processingIndex == -1 check keeps the first, lowest
                                        // matching group index.
                                        if (info.homeworkQuestionGroupId.equalsIgnoreCase(groupId) && processingIndex == -1) {
                                            processingIndex = i;
                                        }
                                    }
                                }
                            }
                            // The adapter is notified before setCurrentItem so the new pages exist
                            // when the pager moves to processingIndex.
                            pagerAdapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(processingIndex);
                            updateTitle();
                            startTimer();
                        }
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        dismissLoading();
                    }
                });
    }

    /**
     * With no draft answers, it always asks for confirmation. Otherwise it gathers the
     * sub-question ids of every group from processingIndex (or 0) to the end. A sub-question with
     * no draft entry, or with any empty blank, triggers the confirmation dialog; if none do, it
     * submits directly. Example: groups from processingIndex hold ids s1 and s2, and s2 has no
     * draft entry, so the dialog is shown.
     */
    private void checkBeforeSubmit() {
        if (ListUtils.isEmpty(submitRequest.answers)) {
            showSubmitConfirm();
        } else {
            boolean hasUncompleted = false;
            List<String> singleIds = new ArrayList<String>();
            // Math.max keeps the scan valid when processingIndex is still -1.
            for (int m = Math.max(processingIndex, 0); m < groupIds.size(); m++) {
                String groupId = groupIds.get(m);
                for (int i = 0; i < submissionInfos.size(); i++) {
                    if (submissionInfos.get(i).homeworkQuestionGroupId.equalsIgnoreCase(groupId)) {
                        singleIds.add(submissionInfos.get(i).homeworkQuestionSingleSubmissionId);
                    }
                }
            }

            for (String singleId : singleIds) {
                boolean hasItem = false;
                for (int i = 0; i < submitRequest.answers.size(); i++) {
                    SubmitHomeworkQuestionItem item = submitRequest.answers.get(i);
                    if (item.homeworkQuestionSingleSubmissionId.equalsIgnoreCase(singleId)) {
                        hasItem = true;
                        for (SubmitHomeworkQuestionAnswerItem answer : item.answers) {
                            if (StringUtils.isEmpty(answer.answer)) {
                                hasUncompleted = true;
                                break;
                            }
                        }
                        // Stops scanning draft entries once one empty blank is found; the check
                        // after the loop then ends the outer loop too.
                        if (hasUncompleted) {
                            break;
                        }
                    }
                }
                if (!hasItem) {
                    hasUncompleted = true;
                }
                if (hasUncompleted) {
                    break;
                }
            }
            if (hasUncompleted) {
                showSubmitConfirm();
            } else {
                submitHomework();
            }
        }
    }

    /**
     * Submitting from the dialog skips the completion check. Cancel just closes the dialog.
     */
    private void showSubmitConfirm() {
        new MaterialDialog.Builder(activity)
                .content(R.string.homework_student_do_submit_msg)
                .positiveText(R.string.submit)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {//提交
                        submitHomework();
                    }
                })
                .negativeText(com.hyphenate.easeui.R.string.cancel).negativeColor(getResources().getColor(R.color.black)).show();
    }

    /**
     * The timer value is stored in the request before posting. On success it opens the done screen
     * and finishes; on failure it only hides the loading indicator, so the draft stays in memory.
     */
    private void submitHomework() {
        showLoading();
        submitRequest.duration = timerView.getRemainTime();
        httpPost(Urls.submitHomework, submitRequest,
                new BasePostResponseCallback(activity,
                        new TypeToken<BasePostResponseModel<String>>() {
                        }.getType(),
                        gson,
                        50002) {
                    @Override
                    public void onGetDatas(Object response) {
                        dismissLoading();
                        StudentDoHomeworkDoneActivity.start(activity, submitRequest.homeworkSubmissionId);
                        StudentDoHomeworkActivity.this.finish();
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        dismissLoading();
                    }
                });
    }

    /**
     * Tags the report with the group on the current page. When no groups are loaded, it only hides
     * the loading indicator that onInputComplete showed.
     */
    private void reportError(String content) {
        if (groupIds.isEmpty()) {
            dismissLoading();
            return;
        }
        ReportErrorRequest request = new ReportErrorRequest();
        request.homeworkQuestionGroupId = groupIds.get(viewPager.getCurrentItem());
        request.content = content;
        httpPost(Urls.reportError, request,
                new BasePostResponseCallback(activity,
                        new TypeToken<BasePostResponseModel<JsonObject>>() {
                        }.getType(),
                        gson,
                        50003) {
                    @Override
                    public void onGetDatas(Object response) {
                        dismissLoading();
                        ToastUtils.showResToast(activity, R.string.homework_report_error_success);
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        dismissLoading();
                    }
                });
    }

    /**
     * 获取每个子题目的作答状态，失败时最多重试三次
     */
    private void fetchSubmissionInfo() {
        GetHomeworkQuestionSingleSubmissionsInfoRequest request = new GetHomeworkQuestionSingleSubmissionsInfoRequest();
        request.homeworkSubmissionId = submissionId;
        httpGet(Urls.getHomeworkQuestionSingleSubmissionsInfo, request,
                new BaseGetResponseCallback(activity,
                        new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionsInfoResponse>>>() {
                        }.getType(),
                        gson, 50004) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel response) {
                        retryCount = 0;
                        submissionInfos.clear();
                        submissionInfos.addAll((List<GetHomeworkQuestionSingleSubmissionsInfoResponse>) response.values);
                        boolean isDone = true;
                        for (GetHomeworkQuestionSingleSubmissionsInfoResponse info : submissionInfos) {
                            // Stops at the first PROCESSING entry, so doneCount counts only the
                            // leading non-PROCESSING entries.
                            if (info.status.equalsIgnoreCase("PROCESSING")) {
                                isDone = false;
                                break;
                            } else {
                                doneCount++;
                            }
                        }
                        if (isDone) {
                            //已经做过了，关闭并作提示
                            ToastUtils.showResToast(activity, R.string.homework_already_done);
                            StudentDoHomeworkActivity.this.finish();
                        }
                        // The group fetch is chained here so it always sees the freshly loaded
                        // infos.
                        fetchQuestionGroups();


                    }

                    @Override
                    public void onRequestFailedOpt() {

                    }

                    @Override
                    public void onGetDatasFailed(String errorCode, String message) {
                        if (retryCount < 3) {
                            fetchSubmissionInfo();
                            retryCount++;
                        }
                    }
                });
    }

    /**
     * Finds whether the sub-question already has a draft entry by searching the Gson text of the
     * whole answer list for its id. If it has none, a new entry is built that copies each sheet
     * answer's standardAnswer field as the answer. If it exists, each stored answer takes the
     * standardAnswer of the sheet answer with the same answer id. Example: a first edit to
     * sub-question q7 adds one entry for q7, and a later edit to q7 updates its blanks in place.
     * Every change is saved to local storage at once.
     */
    @Override
    public void onAnswerChanged(AnswerSheetItemNormal answerSheetItem) {
        if (ListUtils.isEmpty(submitRequest.answers)) {
            submitRequest.answers = new ArrayList<SubmitHomeworkQuestionItem>();
        }
        String jsonFormat = gson.toJson(submitRequest.answers);
        if (StringUtils.isEmpty(jsonFormat) || !jsonFormat.contains(answerSheetItem.homeworkQuestionSingleSubmissionId)) {
            SubmitHomeworkQuestionItem item = new SubmitHomeworkQuestionItem();
            item.homeworkQuestionSingleSubmissionId = answerSheetItem.homeworkQuestionSingleSubmissionId;
            item.answers = new ArrayList<SubmitHomeworkQuestionAnswerItem>();
            for (AnswerItemNormal answerItemNormal : answerSheetItem.answers) {
                SubmitHomeworkQuestionAnswerItem answer = new SubmitHomeworkQuestionAnswerItem();
                answer.homeworkQuestionSingleSubmissionAnswerId = answerItemNormal.homeworkQuestionSingleSubmissionAnswerId;
                answer.answer = answerItemNormal.standardAnswer;
                item.answers.add(answer);
            }
            submitRequest.answers.add(item);
        } else {


            for (int i = 0; i < submitRequest.answers.size(); i++) {
                SubmitHomeworkQuestionItem answerItem = submitRequest.answers.get(i);
                if (answerItem.homeworkQuestionSingleSubmissionId.equalsIgnoreCase(answerSheetItem.homeworkQuestionSingleSubmissionId)) {
                    List<SubmitHomeworkQuestionAnswerItem> answers = answerItem.answers;
                    List<AnswerItemNormal> normals = answerSheetItem.answers;
                    for (int j = 0; j < answers.size(); j++) {
                        SubmitHomeworkQuestionAnswerItem subAnswer = answers.get(j);
                        for (AnswerItemNormal answerItemNormal : normals) {
                            if (subAnswer.homeworkQuestionSingleSubmissionAnswerId.equalsIgnoreCase(answerItemNormal.homeworkQuestionSingleSubmissionAnswerId)) {
                                subAnswer.answer = answerItemNormal.standardAnswer;
                                submitRequest.answers.get(i).answers.set(j, subAnswer);
                            }
                        }
                    }
                }
            }
        }
        saveSubmission(submissionId, submitRequest);
    }

    /**
     * Returns the draft's own list, not a copy, so later edits made here are visible to callers;
     * it may be null before any answer exists.
     */
    public List<SubmitHomeworkQuestionItem> getAnswers() {
        return submitRequest.answers;
    }

    /**
     * Shows the loading indicator that reportError later dismisses on every path.
     */
    @Override
    public void onInputComplete(String content) {
        showLoading();
        reportError(content);
    }

}
