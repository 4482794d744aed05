/*
 * Pages through answer analyses for a homework submission, with one HomeworkAnalysisFragment per
 * question submission in the list given to startActivity. Moving between pages is done with the
 * previous and next buttons, and each move rebuilds the title as name(current/total) and resets
 * which buttons are enabled. The pager's current item is the shared index: the note entry of the
 * student-only popup menu and the error report both look up the question at that index in
 * analysisList. The activity implements InputCompleteListener, and its onInputComplete posts the
 * entered report text.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionModel;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.HomeworkAnalysisFragment;
import com.torlanex.android.zuoyejun.fragments.homework.ReportErrorDialogFragment;
import com.torlanex.android.zuoyejun.listeners.InputCompleteListener;
import com.torlanex.android.zuoyejun.listeners.MenuItemClickListener;
import com.torlanex.android.zuoyejun.listeners.QuestionTypeListener;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.ReportErrorRequest;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.widgets.CustomViewPager;
import com.lm.android.widgets.popupmenu.CustomPopupMenu;
import com.lm.android.widgets.popupmenu.CustomPopupMenuItem;
import com.lm.android.widgets.popupmenu.OnCustomPopupMenuClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentViewAnalysisActivity extends BaseActivity implements QuestionTypeListener,InputCompleteListener {
    /**
     * These are the showType values that initView uses to pick the title; any other value gets the
     * all-analysis title, the same as TYPE_ALL_ANALYSIS.
     */
    public static final int TYPE_ALL_ANALYSIS = 1; // 查看所有解析
    public static final int TYPE_ERROR_ANALYSIS = 2; // 查看错题解析
    public static final int TYPE_STUDENT_CORRECTING = 3; // 学生订正

    private TextView previousButton;
    private TextView nextButton;

    private CustomViewPager viewPager;

    private CustomPopupMenu popupMenu;
    private MenuItem moreItem;

    private int showType;
    private List<HomeworkQuestionSingleSubmissionModel> analysisList;
    private String homeworkName;
    private String homeworkSubmissionId;
    private String homeworkStatus;

    /**
     * The starting page index comes from the intent, defaulting to 0, and is read once in
     * initView; after that the position is taken from viewPager.
     */
    private int currentPosition;

    private FragmentPagerTabAdapter pagerAdapter;
    private List<BaseFragment> pageItems;

    /**
     * The list is cast to Serializable before it is put into the intent, so the list object passed
     * in must actually implement Serializable (ArrayList does).
     */
    public static void startActivity(Activity activity, int showType,
                                     List<HomeworkQuestionSingleSubmissionModel> analysisList,
                                     String homeworkName,
                                     String homeworkSubmissionId,
                                     int currentPosition,
                                     String homeworkStatus) {
        Intent intent = new Intent(activity, StudentViewAnalysisActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("analysisList", (Serializable) analysisList);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("homeworkSubmissionId", homeworkSubmissionId);
        intent.putExtra("currentPosition", currentPosition);
        intent.putExtra("homeworkStatus", homeworkStatus);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_student_view_analysis;
    }

    @Override
    protected int getMenuRes() {
        // Only students get the more menu; every other user type gets 0 instead of a menu
        // resource.
        return AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT ? R.menu.menu_single_more_with_icon : 0;
    }

    /**
     * onItemClick matches entries by index, so the order of the three adds fixes their meaning: 0
     * is note, 1 is report, 2 is share.
     */
    private void setupPopupMenu() {
        List<CustomPopupMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.homework_student_view_analysis_note), R.mipmap.ic_homework_note_big, R.color.btn_normal_selector));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.homework_do_report), R.mipmap.ic_homework_do_report_big, R.color.btn_normal_selector));
        menuItems.add(new CustomPopupMenuItem(getResources().getString(R.string.share), R.mipmap.ic_share));

        popupMenu = new CustomPopupMenu(activity, menuItems, new OnCustomPopupMenuClickListener() {
            @Override
            public void onItemClick(int position) {
                // Share only shows a toast. Note and report are skipped when the list is empty,
                // and the popup is dismissed after any position.
                if (position == 2) {
                    ToastUtils.showResToast(activity, R.string.function_will_support_later);
                } else if (position == 0 && !analysisList.isEmpty()) {
                    // Opens the study note for the question on the current page, passing its
                    // single submission id, the homework submission id and its question group id.
                    StudyNoteActivity.start(activity, analysisList.get(viewPager.getCurrentItem()).homeworkQuestionSingleSubmissionId, homeworkSubmissionId, analysisList.get(viewPager.getCurrentItem()).homeworkQuestionGroupId);
                } else if (position == 1 && !analysisList.isEmpty()) {
                    showReportErrorDialog();
                }
                popupMenu.dismiss();
            }
        }, activity.getResources().getDimensionPixelSize(com.lm.android.utils.R.dimen.popup_menu_default_height));
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent() != null) {
            showType = getIntent().getIntExtra("showType", TYPE_ALL_ANALYSIS);
            analysisList = (List<HomeworkQuestionSingleSubmissionModel>) getIntent().getSerializableExtra("analysisList");
            homeworkName = getIntent().getStringExtra("homeworkName");
            homeworkSubmissionId = getIntent().getStringExtra("homeworkSubmissionId");
            currentPosition = getIntent().getIntExtra("currentPosition", 0);
            homeworkStatus = getIntent().getStringExtra("homeworkStatus");
        }

        // One fragment is built per model, in list order, so pager page i shows analysisList
        // element i; goNext and updateTitle depend on this.
        pageItems = new ArrayList<>();
        for (HomeworkQuestionSingleSubmissionModel model : analysisList) {
            pageItems.add(HomeworkAnalysisFragment.newInstance(model, homeworkSubmissionId, homeworkStatus));
        }
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), pageItems);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {
            setupPopupMenu();
        }

        // The title chosen here is only a placeholder, because onResume replaces it with the
        // counted title or with the homework name.
        if (showType == TYPE_STUDENT_CORRECTING) {
            applyTitle(R.string.homework_student_view_analysis_startcorrect);
        } else if (showType == TYPE_ERROR_ANALYSIS) {
            applyTitle(R.string.homework_report_student_error_jixie);
        } else {
            applyTitle(R.string.homework_report_student_all_jiexi);
        }

        previousButton = (TextView) findViewById(R.id.btn_before);
        nextButton = (TextView) findViewById(R.id.btn_next);
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        // Paging goes through goPrevious and goNext, which refresh the title after each move.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        // Jumps to the page chosen by the caller before onResume builds the title from
        // getCurrentItem().
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a non-empty list the title is counted: for example, homeworkName Quiz at index 2 of
        // 5 items gives Quiz(3/5). With an empty list only the name is shown, and the buttons are
        // left in their layout state.
        if (analysisList.size() > 0){
            updateTitle();
        }else {
            applyTitle(homeworkName);
        }
    }

    @Override
    protected void initMenu(Menu menu) {
        moreItem = menu.findItem(R.id.more);
        moreItem.setOnMenuItemClickListener(new MenuItemClickListener(activity, tag) {
            @Override
            public void onMenuItemClicked(MenuItem item) {
                // The popup is created only for students in initView, which matches getMenuRes
                // giving this menu to students alone.
                popupMenu.showAsDropDown(toolbar, 0, 0);
            }
        });
    }

    private void updateTitle() {
        // The display position is 1-based while the pager index is 0-based.
        applyTitle(homeworkName + "(" + (viewPager.getCurrentItem() + 1) + "/" + analysisList.size() + ")");
        updateNavButtons();
    }

    /**
     * For example, with 3 items, index 0 disables previous and enables next, index 2 enables
     * previous and disables next, and a single item disables both.
     */
    private void updateNavButtons() {
        if (analysisList.size() > 0) {
            if (viewPager.getCurrentItem() == 0) {
                previousButton.setEnabled(false);
            } else {
                previousButton.setEnabled(true);
            }

            if (viewPager.getCurrentItem() >= analysisList.size() - 1) {
                nextButton.setEnabled(false);
            } else {
                nextButton.setEnabled(true);
            }
        } else {
            previousButton.setEnabled(false);
            nextButton.setEnabled(false);
        }
    }

    private void goPrevious() {
        // Stops at the first page, so the index never goes below 0.
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            updateTitle();
        }
    }

    private void goNext() {
        // Stops at the last page. With an empty list the bound is -1, so setCurrentItem is still
        // called with 1 on the empty pager.
        if (viewPager.getCurrentItem() != analysisList.size() - 1) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            updateTitle();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.btn_before:
                goPrevious();
                break;

            case R.id.btn_next:
                goNext();
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestTag) {

    }

    @Override
    protected void onRequestCancel(int requestTag) {

    }

    @Override
    public void onGetQuestionType(String type) {

    }

    private void showReportErrorDialog() {
        // The report text is delivered back to onInputComplete below, which posts it.
        ReportErrorDialogFragment dialogFragment = new ReportErrorDialogFragment();
        dialogFragment.show(getSupportFragmentManager(), "report_error");
    }

    @Override
    public void onInputComplete(String content) {
        showLoading();
        submitReport(content);
    }

    private void submitReport(String content) {
        // The report is filed against the question group of the page showing when the text is
        // submitted, not when the dialog was opened.
        ReportErrorRequest request = new ReportErrorRequest();
        request.homeworkQuestionGroupId =analysisList.get(viewPager.getCurrentItem()).homeworkQuestionGroupId;
        request.content = content;
        // The response body is typed as a JsonObject payload but ignored: success only dismisses
        // the loading indicator, with no further feedback.
        httpPost(Urls.reportError, request, new BasePostResponseCallback(activity, new TypeToken<BasePostResponseModel<JsonObject>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(Object o) {
                dismissLoading();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }
}
