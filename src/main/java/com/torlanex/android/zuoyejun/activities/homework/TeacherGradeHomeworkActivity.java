/*
 * Lets a teacher score student answers to a homework deployment one question at a time, or page
 * through questions in a mode for viewing corrections. Either static launcher starts it with
 * intent extras. initView picks the mode from those extras, then loads the question list from the
 * server and builds one GradingQuestionGroupFragment per question into a pager. Each fragment
 * reports the chosen student through onStudentAnswerSelected, which sets the current submission
 * that the score buttons post. After each score the fragment moves to its next student. After its
 * last student the pager moves on to the next question, or a finish dialog opens the overview
 * screen. Two flags kept in AppPropertyStore decide whether correction requests and question
 * changes need a confirm dialog.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.UserInfosModel;
import com.torlanex.android.zuoyejun.adapter.FragmentPagerTabAdapter;
import com.torlanex.android.zuoyejun.fragments.homework.GradingQuestionGroupFragment;
import com.torlanex.android.zuoyejun.listeners.AnswerChangeListener;
import com.torlanex.android.zuoyejun.listeners.AnswerSheetCallback;
import com.torlanex.android.zuoyejun.listeners.GradingPageListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.RequireCorrectionRequest;
import com.torlanex.android.zuoyejun.net.model.request.StartGradingHomeworkRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitGradingResultRequest;
import com.torlanex.android.zuoyejun.net.model.response.StartGradingHomeworkResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.StringUtils;
import com.lm.android.widgets.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class TeacherGradeHomeworkActivity extends BaseActivity implements AnswerSheetCallback, AnswerChangeListener, GradingPageListener {

    /**
     * Request codes handed to each network callback so the base class can tell the calls apart;
     * onRequestSuccess and onRequestCancel receive them but do nothing here.
     */
    private static final int LOAD_GRADING_QUESTIONS = 50001;
    private static final int SUBMIT_GRADING_RESULT = 50002;
    private static final int LOAD_REVIEWING_QUESTIONS = 50003;
    private static final int REQUIRE_CORRECTION = 50010;

    private CustomViewPager viewPager;
    private TextView beforeButton;
    private TextView nextButton;
    private LinearLayout gradeButtonsLayout;
    private View beforeDivider;
    private ImageView errorButton;
    private ImageView banCorrectButton;
    private ImageView correctButton;

    private FragmentPagerTabAdapter pagerAdapter;
    /**
     * The same list object is given to pagerAdapter in initData and later passed again through
     * setFragments, so clearing or filling it changes what the pager can show.
     */
    private List<BaseFragment> pageItems;

    private String homeworkDeploymentId;
    private String homeworkName;
    private String departmentName;
    private int studentSubmittedAmount;
    /**
     * True only when launched through startWatchingCorrections; it picks the title, which buttons
     * show, which endpoint is loaded and is passed on to every page fragment.
     */
    private boolean isWatchCorrecting;
    /**
     * Pager index to open after the grading list loads; stays 0 unless startWithQuestionPosition
     * supplied it, and the review-mode loader never reads it.
     */
    private int currentQuestionPosition;
    /**
     * Both set together by onStudentAnswerSelected and read by the score buttons,
     * submitGradingResult, requireCorrection and onGradingSubmitted; they stay null until a
     * fragment reports a student.
     */
    private UserInfosModel currentUserInfos;
    private AnswerSheetItemNormal currentAnswerSheetItem;

    /**
     * One entry per pager page, in the same order as pageItems; its size is the total shown in the
     * title and the bound used by updateNavButtons and goNext.
     */
    private List<StartGradingHomeworkResponse> gradingResponses;

    /**
     * Taken in initView before the first load and passed to the overview screen when the finish
     * dialog is confirmed.
     */
    private long gradeStartTime;

    /**
     * Launches grading mode; isWatchCorrecting is not put, so initData reads its default of false,
     * and the pager opens at currentQuestionPosition.
     */
    public static void startWithQuestionPosition(Activity activity, String homeworkDeploymentId, String homeworkName,
                                                 String departmentName, int studentSubmittedAmount, int currentQuestionPosition) {
        Intent intent = new Intent(activity, TeacherGradeHomeworkActivity.class);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("departmentName", departmentName);
        intent.putExtra("studentSubmittedAmount", studentSubmittedAmount);
        intent.putExtra("currentQuestionPosition", currentQuestionPosition);
        activity.startActivity(intent);
    }

    /**
     * Launches with the given isWatchCorrecting flag and no question position, so initData falls
     * back to 0 for currentQuestionPosition.
     */
    public static void startWatchingCorrections(Activity activity, String homeworkDeploymentId, String homeworkName,
                                                String departmentName, int studentSubmittedAmount, boolean isWatchCorrecting) {
        Intent intent = new Intent(activity, TeacherGradeHomeworkActivity.class);
        intent.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("departmentName", departmentName);
        intent.putExtra("studentSubmittedAmount", studentSubmittedAmount);
        intent.putExtra("isWatchCorrecting", isWatchCorrecting);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_teacher_grade_homework;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Missing extras fall back to null strings, 0 counts and false, so the screen still builds
        // and sends a request with whatever id was found.
        if (getIntent() != null) {
            homeworkDeploymentId = getIntent().getStringExtra("homeworkDeploymentId");
            homeworkName = getIntent().getStringExtra("homeworkName");
            departmentName = getIntent().getStringExtra("departmentName");
            studentSubmittedAmount = getIntent().getIntExtra("studentSubmittedAmount", 0);
            isWatchCorrecting = getIntent().getBooleanExtra("isWatchCorrecting", false);
            currentQuestionPosition = getIntent().getIntExtra("currentQuestionPosition", 0);
        }

        gradingResponses = new ArrayList<>();

        pageItems = new ArrayList<>();
        // The adapter is created here, before initView attaches it to the pager, because initView
        // calls viewPager.setAdapter(pagerAdapter).
        pagerAdapter = new FragmentPagerTabAdapter(getSupportFragmentManager(), pageItems);
    }

    @Override
    protected void initView() {
        enableHomeButton();
        // The watch title comes from a string resource id passed as an Object; grading mode shows
        // the homework name until the first updateTitle replaces it.
        if (isWatchCorrecting) {
            applyTitle((Object) Integer.valueOf(R.string.homework_teacher_watch_correcting));
        } else {
            applyTitle(homeworkName);
        }

        errorButton = (ImageView) findViewById(R.id.btn_error);
        banCorrectButton = (ImageView) findViewById(R.id.btn_ban_correct);
        correctButton = (ImageView) findViewById(R.id.btn_correct);
        gradeButtonsLayout = (LinearLayout) findViewById(R.id.btn_grade_buttons);
        beforeDivider = findViewById(R.id.btn_before_divider);
        beforeButton = (TextView) findViewById(R.id.btn_before);
        nextButton = (TextView) findViewById(R.id.btn_next);

        // Review mode shows only previous/next navigation; grading mode shows only the score
        // buttons, so nothing in review mode can submit a score.
        if (isWatchCorrecting) {
            gradeButtonsLayout.setVisibility(View.GONE);
            beforeButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            beforeDivider.setVisibility(View.VISIBLE);
        } else {
            gradeButtonsLayout.setVisibility(View.VISIBLE);
            beforeButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
            beforeDivider.setVisibility(View.GONE);
        }

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        beforeButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        errorButton.setOnClickListener(clickListener);
        banCorrectButton.setOnClickListener(clickListener);
        correctButton.setOnClickListener(clickListener);

        // setCanScroll(false) is called on the pager, and every page change in this class goes
        // through setCurrentItem, which fires onPageSelected and refreshes the title.
        viewPager.setCanScroll(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        gradeStartTime = System.currentTimeMillis();
        // Both loaders fill the same pages and gradingResponses; they differ in endpoint and in
        // what happens when the list comes back empty.
        if (isWatchCorrecting) {
            loadReviewingQuestions();
        } else {
            loadGradingQuestions();
        }
    }

    /**
     * Shows the 1-based page and the total, for example page index 0 of 3 questions becomes "1"
     * and "3"; grading mode also puts the homework name first. It then refreshes the navigation
     * buttons for the same index.
     */
    private void updateTitle() {
        if (isWatchCorrecting) {
            applyTitle(String.format(getResources().getString(R.string.homework_teacher_watch_correcting_title),
                    String.valueOf(viewPager.getCurrentItem() + 1), String.valueOf(gradingResponses.size())));
        } else {
            applyTitle(String.format(getResources().getString(R.string.homework_teacher_grading_title), homeworkName,
                    String.valueOf(viewPager.getCurrentItem() + 1), String.valueOf(gradingResponses.size())));
        }
        updateNavButtons();
    }

    /**
     * With 3 questions, index 0 disables previous and enables next, index 1 enables both, and
     * index 2 disables next; with no questions both stay disabled.
     */
    private void updateNavButtons() {
        if (gradingResponses.size() > 0) {
            if (viewPager.getCurrentItem() == 0) {
                beforeButton.setEnabled(false);
            } else {
                beforeButton.setEnabled(true);
            }
            if (viewPager.getCurrentItem() >= gradingResponses.size() - 1) {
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
     * Stays put on the first page instead of asking for index -1.
     */
    private void goPrevious() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    /**
     * From the last page this shows the finish dialog instead of moving; for example with 3
     * questions, index 2 opens the dialog and index 1 moves to 2. The next button is disabled on
     * the last page, so the dialog is reached through the grading flow or onGotoNextQuestion.
     */
    private void goNext() {
        if (viewPager.getCurrentItem() == gradingResponses.size() - 1) {
            showFinishDialog();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    private void showFinishDialog() {
        new MaterialDialog.Builder(activity).content(R.string.homework_grade_all_student).positiveText(com.hyphenate.easeui.R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // FLAG_ACTIVITY_CLEAR_TOP makes Android reuse an overview activity already
                        // in the task and close the activities above it; this one also calls
                        // finish itself.
                        Intent intent = new Intent(activity, TeacherGradeOverviewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("teacherGradeStartTime", gradeStartTime);
                        startActivity(intent);
                        finish();
                    }
                }).show();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {
        // The first switch only screens the three score buttons; previous and next are handled
        // there and leave through break, so they never reach the second switch.
        switch (v.getId()) {
            case R.id.btn_before:
                goPrevious();
                break;
            case R.id.btn_next:
                goNext();
                break;
            case R.id.btn_error:
            case R.id.btn_ban_correct:
            case R.id.btn_correct:
                // Status GRADING or COMPLETED_TEMP is the only state in which a score may be given
                // or changed; any other status is treated as final and the click is stopped here.
                // currentUserInfos is set only by onStudentAnswerSelected, so a score button
                // pressed before any student is selected is ignored.
                if (currentUserInfos == null) {
                    return;
                }
                if (!currentUserInfos.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("GRADING")
                        && !currentUserInfos.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("COMPLETED_TEMP")) {
                    ToastUtils.showResToast(activity, R.string.homework_already_grade_cant_change);
                    return;
                }
        }
        // Maps each button to a score of 0, 50 or 100; the buttons are marked selected right after
        // the request is sent, without waiting for the server reply.
        switch (v.getId()) {
            case R.id.btn_error:
                submitGradingResult(0);
                updateScoreButtons(0);
                break;
            case R.id.btn_ban_correct:
                submitGradingResult(50);
                updateScoreButtons(50);
                break;
            case R.id.btn_correct:
                submitGradingResult(100);
                updateScoreButtons(100);
                break;
        }
    }

    /**
     * null clears all three; 0 selects the error button, 100 the correct button, and any other
     * value, such as 50, the half-credit button.
     */
    private void updateScoreButtons(Integer result) {
        if (result == null) {
            clearScoreButtons();
        } else if (result == 0) {
            correctButton.setSelected(false);
            banCorrectButton.setSelected(false);
            errorButton.setSelected(true);
        } else if (result == 100) {
            correctButton.setSelected(true);
            banCorrectButton.setSelected(false);
            errorButton.setSelected(false);
        } else {
            correctButton.setSelected(false);
            banCorrectButton.setSelected(true);
            errorButton.setSelected(false);
        }
    }

    private void clearScoreButtons() {
        correctButton.setSelected(false);
        banCorrectButton.setSelected(false);
        errorButton.setSelected(false);
    }

    /**
     * Does nothing when no answer sheet item has been reported yet; otherwise posts the submission
     * id with the score and, on success, decides whether to ask the student to correct before
     * advancing.
     */
    private void submitGradingResult(final int result) {
        if (currentAnswerSheetItem != null) {
            showLoading();

            SubmitGradingResultRequest request = new SubmitGradingResultRequest();
            request.homeworkQuestionSingleSubmissionId = currentAnswerSheetItem.homeworkQuestionSingleSubmissionId;
            request.result = result;

            httpPost(Urls.submitGradingResult, request, new BasePostResponseCallback<JsonObject>(activity,
                    new TypeToken<BasePostResponseModel<JsonObject>>() {
                    }.getType(), gson, SUBMIT_GRADING_RESULT) {
                @Override
                public void onGetDatas(JsonObject jsonObject) {
                    dismissLoading();

                    // Anything below full marks may ask the student to correct the answer
                    if (result < 100) {
                        // The stored flag means "don't ask again" was ticked earlier on the confirm
                        // button. In that case a correction request is sent without asking. Choosing
                        // cancel sends no request and leaves the flag off, so the prompt comes again.
                        if (!AppPropertyStore.isHomeworkGradeNotifyStudentToCorrect(appPropertyDao)) {
                            new MaterialDialog.Builder(activity).content(R.string.homework_teacher_ask_to_correct).positiveText(com.hyphenate.easeui.R.string.ok)
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // dialog.isPromptCheckBoxChecked() holds the "don't ask again" checkbox
                                            // state, which is saved with the confirm button only.
                                            AppPropertyStore.setHomeworkGradeNotifyStudentToCorrect(appPropertyDao, dialog.isPromptCheckBoxChecked());
                                            requireCorrection(currentUserInfos);
                                            // The correction request is sent first, then the
                                            // grading flow moves on without waiting for that
                                            // request to finish.
                                            onGradingSubmitted(result);
                                        }
                                    })
                                    .negativeText(com.hyphenate.easeui.R.string.cancel).negativeColor(getResources().getColor(R.color.black))
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {

                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {
                                            // Cancel also turns the stored flag off, so this
                                            // prompt returns for the next score below 100.
                                            AppPropertyStore.setHomeworkGradeNotifyStudentToCorrect(appPropertyDao, false);
                                            onGradingSubmitted(result);
                                        }
                                    }).checkBoxPromptRes(R.string.dont_ask_again, false, null).show();
                        } else {
                            requireCorrection(currentUserInfos);
                            onGradingSubmitted(result);
                        }
                    } else {
                        // A full score of 100 never asks for a correction and goes straight to the
                        // next student or question.
                        onGradingSubmitted(result);
                    }
                }

                @Override
                public void onRequestFailedOpt() {
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Marks the score on the current page fragment, then advances. For example with 5 students,
     * positions 0 to 3 move to the next student, while position 4 counts as the last and leads to
     * promptNextQuestion.
     */
    private void onGradingSubmitted(int result) {
        GradingQuestionGroupFragment fragment = (GradingQuestionGroupFragment) pageItems.get(viewPager.getCurrentItem());
        fragment.updateSubmissionResult(currentAnswerSheetItem.homeworkQuestionSingleSubmissionId, result);
        if (fragment.getCurrentPosition() >= fragment.getStudentCount() - 1) {
            promptNextQuestion();
        } else {
            fragment.nextPage();
        }
    }

    private void promptNextQuestion() {
        // When auto-next was stored earlier, this skips the dialog and calls goNext, which may
        // show the finish dialog on the last question.
        if (AppPropertyStore.isHomeworkGradeAutoNext(appPropertyDao)) {
            goNext();
        } else {
            new MaterialDialog.Builder(activity).content(R.string.homework_grade_goto_next_question).positiveText(R.string.homework_grading)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The checkbox state is saved only on confirm, so a ticked box turns
                            // on auto-next for later questions.
                            AppPropertyStore.setHomeworkGradeAutoNext(appPropertyDao, dialog.isPromptCheckBoxChecked());
                            goNext();
                        }
                    })
                    .negativeText(com.hyphenate.easeui.R.string.cancel).negativeColor(getResources().getColor(R.color.black)).onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Cancelling clears auto-next and stays on the current question and student.
                    AppPropertyStore.setHomeworkGradeAutoNext(appPropertyDao, false);
                }
            }).checkBoxPromptRes(R.string.dont_ask_again, false, null).show();
        }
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
     * The server list replaces gradingResponses, and each question gets its own fragment. The
     * pager then jumps to the launch position, and updateTitle sets both title and buttons. An
     * empty list keeps the screen open with no pages.
     */
    private void loadGradingQuestions() {
        showLoading();

        StartGradingHomeworkRequest request = new StartGradingHomeworkRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;

        httpGet(Urls.startGradingHomework, request, new BaseGetResponseCallback<List<StartGradingHomeworkResponse>>(activity,
                new TypeToken<BaseGetResponseModel<List<StartGradingHomeworkResponse>>>() {
                }.getType(), gson, LOAD_GRADING_QUESTIONS) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<StartGradingHomeworkResponse>> responseModel) {
                dismissLoading();

                gradingResponses = responseModel.values;
                if (!ListUtils.isEmpty(gradingResponses)) {
                    pageItems.clear();
                    for (StartGradingHomeworkResponse questionData : gradingResponses) {
                        pageItems.add(GradingQuestionGroupFragment.newInstance(homeworkDeploymentId, departmentName, homeworkName, questionData,
                                isWatchCorrecting));
                    }
                    pagerAdapter.setFragments(pageItems);
                    // Applied only after the pages exist, since the position must point at a built
                    // fragment.
                    viewPager.setCurrentItem(currentQuestionPosition);
                    updateTitle();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    /**
     * Review mode loads from the correction-review endpoint; an empty result shows a toast and
     * closes the screen.
     */
    private void loadReviewingQuestions() {
        showLoading();

        StartGradingHomeworkRequest request = new StartGradingHomeworkRequest();
        request.homeworkDeploymentId = homeworkDeploymentId;

        httpGet(Urls.startReviewingHomeworkCorrection, request, new BaseGetResponseCallback<List<StartGradingHomeworkResponse>>(
                activity, new TypeToken<BaseGetResponseModel<List<StartGradingHomeworkResponse>>>() {
        }.getType(), gson, LOAD_REVIEWING_QUESTIONS) {
            @Override
            public void onGetDatas(BaseGetPayloadModel<List<StartGradingHomeworkResponse>> responseModel) {
                dismissLoading();

                gradingResponses = responseModel.values;
                if (!ListUtils.isEmpty(gradingResponses)) {
                    // Overwritten with the number of questions returned.
                    studentSubmittedAmount = gradingResponses.size();
                    pageItems.clear();
                    for (StartGradingHomeworkResponse questionData : gradingResponses) {
                        pageItems.add(GradingQuestionGroupFragment.newInstance(homeworkDeploymentId, departmentName, homeworkName, questionData,
                                isWatchCorrecting));
                    }
                    pagerAdapter.setFragments(pageItems);
                    // The offscreen limit equals the page count, so the pager keeps every page
                    // fragment alive while the teacher moves back and forth.
                    viewPager.setOffscreenPageLimit(pageItems.size());
                    updateTitle();
                } else {
                    ToastUtils.showResToast(activity, R.string.homework_teacher_view_correcting_no_data);
                    finish();
                }
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onAnswerChanged(AnswerSheetItemNormal answerSheetItem) {
    }

    /**
     * Called by a page fragment when a student is chosen; it stores the submission for the score
     * buttons and shows the saved score, or clears the buttons when none exists. Types XZ and PD
     * hide the half-credit button, and every other type shows it again.
     */
    @Override
    public void onStudentAnswerSelected(UserInfosModel userInfos, AnswerSheetItemNormal answerSheetItem) {
        currentAnswerSheetItem = answerSheetItem;
        currentUserInfos = userInfos;
        updateScoreButtons(userInfos.homeworkQuestionSingleSubmissionResult);
        if (answerSheetItem != null && !StringUtils.isEmpty(answerSheetItem.type)) {
            if (answerSheetItem.type.equalsIgnoreCase("XZ") || answerSheetItem.type.equalsIgnoreCase("PD")) {
                banCorrectButton.setVisibility(View.GONE);
                // A saved score wins over the preselection below; with no saved score, the
                // preselection runs only while the status is GRADING.
                if (userInfos.homeworkQuestionSingleSubmissionResult != null) {
                    updateScoreButtons(userInfos.homeworkQuestionSingleSubmissionResult);
                } else if (userInfos.homeworkQuestionSingleSubmissionStatus.equalsIgnoreCase("GRADING")) {
                    // Preselect by comparing the student's answer with the standard answer
                    AnswerItemNormal answer = answerSheetItem.answers.get(0);
                    if (!StringUtils.isEmpty(answer.standardAnswer)
                            && !StringUtils.isEmpty(answer.homeworkQuestionSingleSubmissionAnswerId)
                            && answer.standardAnswer.equalsIgnoreCase(answer.homeworkQuestionSingleSubmissionAnswerId)) {
                        correctButton.setSelected(true);
                        errorButton.setSelected(false);
                    } else {
                        correctButton.setSelected(false);
                        errorButton.setSelected(true);
                    }
                }
            } else {
                banCorrectButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onGotoNextQuestion() {
        goNext();
    }

    /**
     * Takes the submission id from the passed user infos; on success a toast tells the teacher the
     * student was notified.
     */
    private void requireCorrection(UserInfosModel currentUserInfos) {
        showLoading();

        RequireCorrectionRequest request = new RequireCorrectionRequest();
        request.homeworkQuestionSingleSubmissionId = currentUserInfos.homeworkQuestionSingleSubmissionId;

        httpPost(Urls.requireCorrection, request, new BasePostResponseCallback<JsonNull>(activity,
                new TypeToken<BasePostResponseModel<JsonNull>>() {
                }.getType(), gson, REQUIRE_CORRECTION) {
            @Override
            public void onGetDatas(JsonNull jsonObject) {
                dismissLoading();
                ToastUtils.showResToast(activity, R.string.homework_teacher_correct_has_notify_student);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoading();
            }
        });
    }

    @Override
    public void onZanSelected(boolean isZanSelected) {
        GradingQuestionGroupFragment fragment = (GradingQuestionGroupFragment) pageItems.get(viewPager.getCurrentItem());
        fragment.setZanSelected(isZanSelected);
    }
}
