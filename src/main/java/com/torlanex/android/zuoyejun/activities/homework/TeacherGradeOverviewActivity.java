/*
 * Shows a teacher how grading of one homework deployment is going and lets them mark it complete.
 * Every onResume fetches the correcting status, fills the class name, the submitted and total
 * counts and the question count, and puts an answer-sheet card fragment in place. When at least
 * one student has submitted, a second request for per-student review statuses decides whether the
 * bottom done bar is shown. Tapping that bar, or going back while it is visible, fetches the
 * latest grading submission. If work arrived after grading started, the overview reloads;
 * otherwise the deployment is completed and the screen closes.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonNull;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.QuestionSubmitRatesItem;
import com.torlanex.android.zuoyejun.fragments.homework.AnswerSheetCardFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.CompleteHomeworkDeploymentRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetCorrectingStatusRequest;
import com.torlanex.android.zuoyejun.net.model.request.GetLatestHomeworkSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkSubmissionsStatusRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetCorrectingStatusResponse;
import com.torlanex.android.zuoyejun.net.model.response.GetLatestGradingHomeworkSubmissionResponse;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkSubmissionsStatusResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class TeacherGradeOverviewActivity extends BaseActivity {

    /**
     * One distinct id per request this screen issues, each handed to the matching
     * BaseGetResponseCallback.
     */
    private static final int REQUEST_ID_GET_CORRECTING_STATUS = 50001;
    private static final int REQUEST_ID_COMPLETE_HOMEWORK_DEPLOYMENT = 50002;
    private static final int REQUEST_ID_REVIEW_HOMEWORK_SUBMISSION_STATUS_TEACHER_COMPLETE = 50003;
    private static final int REQUEST_ID_GET_LATEST_GRADING_HOMEWORK_SUBMISSION = 50004;

    /**
     * The three values go in as string extras under the same keys that initData reads back.
     */
    public static void start(Activity activity, String homeworkDeploymentId,
                             String homeworkName, String departmentName) {
        Intent starter = new Intent(activity, TeacherGradeOverviewActivity.class);
        starter.putExtra("homeworkDeploymentId", homeworkDeploymentId);
        starter.putExtra("homeworkName", homeworkName);
        starter.putExtra("departmentName", departmentName);
        activity.startActivity(starter);
    }

    private String homeworkDeploymentId;
    private String homeworkName;
    private String departmentName;
    private TextView departmentNameView;
    private TextView submitNumView;
    private TextView answerSheetTitleView;
    private RelativeLayout bottomBar;
    private TextView doneTextView;
    /**
     * Set only from an intent delivered to onNewIntent and 0 until then;
     * loadLatestGradingSubmission skips its newer-submission check while it is 0.
     */
    private long teacherGradeStartTime;
    /**
     * Holds the review statuses from the last loadSubmissionsStatus response; each response clears
     * and refills it before it is scanned for a GRADING entry.
     */
    private List<ReviewHomeworkSubmissionsStatusResponse> reviewStatuses;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_homework_grade_overview;
    }

    @Override
    protected int getMenuRes() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A key missing from the intent leaves its field null, and applyTitle in initView then
        // receives that null name.
        if (null != this.getIntent()) {
            this.homeworkDeploymentId = this.getIntent().getStringExtra("homeworkDeploymentId");
            this.homeworkName = this.getIntent().getStringExtra("homeworkName");
            this.departmentName = this.getIntent().getStringExtra("departmentName");
        }
        // Created once here, so the response handler can clear and refill it without null checks.
        this.reviewStatuses = new ArrayList<>();
    }

    @Override
    protected void initView() {
        this.enableHomeButton();
        this.applyTitle(this.homeworkName);
        this.departmentNameView = (TextView) findViewById(R.id.tv_class_name);
        this.submitNumView = (TextView) findViewById(R.id.tv_submit_num);
        this.answerSheetTitleView = (TextView) findViewById(R.id.tv_answersheet_title);
        this.bottomBar = (RelativeLayout) this.findViewById(R.id.bottom_bar);
        // The done label sits inside the bottom bar's own layout, so it is looked up under
        // bottomBar; clicks on the bar reach onViewClick, which matches R.id.bottom_bar.
        this.doneTextView = (TextView) this.bottomBar.findViewById(com.shanbay.mock.api.R.id.text);
        this.doneTextView.setText(R.string.done);
        this.bottomBar.setOnClickListener(this.clickListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // Only an intent delivered to this existing instance can carry the grading start time;
            // a missing extra gives 0, which means "not set".
            this.teacherGradeStartTime = intent.getLongExtra("teacherGradeStartTime", 0l);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the counts, the fragment and the bar visibility
        // after the teacher comes back from another screen.
        this.loadCorrectingStatus();
    }

    @Override
    protected void initMenu(Menu menu) {

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_bar:
                this.onDoneClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNavigateBack() {
        // While the done bar is visible, back acts like tapping done, so leaving runs the
        // completion check instead of just closing.
        if (this.bottomBar.getVisibility() == View.VISIBLE) {
            this.onDoneClick();
        } else {
            this.finish();
        }
    }

    @Override
    protected void onRequestSuccess(int requestId) {

    }

    @Override
    protected void onRequestCancel(int requestId) {

    }

    /**
     * Fetches the deployment's correcting status and redraws the header from the first element of
     * the response list, then either chains to loadSubmissionsStatus or hides the bar.
     */
    private void loadCorrectingStatus() {
        this.showLoading();
        GetCorrectingStatusRequest request = new GetCorrectingStatusRequest();
        request.homeworkDeploymentId = this.homeworkDeploymentId;
        this.httpGet(Urls.getCorrectingStatus, request,
                new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetCorrectingStatusResponse>>>() {}.getType(),
                        gson, REQUEST_ID_GET_CORRECTING_STATUS) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel) {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                        GetCorrectingStatusResponse getCorrectingStatusResponse;
                        getCorrectingStatusResponse = ((List<GetCorrectingStatusResponse>) payloadModel.values).get(0);
                        TeacherGradeOverviewActivity.this.departmentNameView.setText(getCorrectingStatusResponse.departmentName);
                        // Both counts are turned into strings before formatting; for example, 12
                        // submitted out of 30 students fills the two placeholders with "12" and
                        // "30".
                        TeacherGradeOverviewActivity.this.submitNumView.setText(String.format(
                                TeacherGradeOverviewActivity.this.getResources().getString(R.string.homework_grade_student_submit_content),
                                String.valueOf(getCorrectingStatusResponse.studentSubmittedAmount),
                                String.valueOf(getCorrectingStatusResponse.studentAmount)));

                        TeacherGradeOverviewActivity.this.answerSheetTitleView.setText(String.format(
                                TeacherGradeOverviewActivity.this.getResources().getString(R.string.homework_grade_student_question_content),
                                String.valueOf(getCorrectingStatusResponse.questionTotalAmount)));
                        // With no question reports, no fragment is placed and the bar keeps
                        // whatever visibility it had before.
                        if (!ListUtils.isEmpty(getCorrectingStatusResponse.questionReports)) {
                            FragmentManager fm = TeacherGradeOverviewActivity.this.getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            // Replacing under a fixed tag means each reload swaps the card
                            // fragment rather than stacking a new one on top.
                            fragmentTransaction.replace(R.id.container, AnswerSheetCardFragment.createSubmittedRateInstance(
                                    5, getCorrectingStatusResponse.questionReports,
                                    getCorrectingStatusResponse.studentSubmittedAmount, TeacherGradeOverviewActivity.this.homeworkDeploymentId,
                                    TeacherGradeOverviewActivity.this.homeworkName, getCorrectingStatusResponse.departmentName), "answer_sheet_card_fragment");
                            fragmentTransaction.commit();
                            // With zero submissions there is nothing to grade, so the bar is
                            // hidden and no status request is made.
                            if (getCorrectingStatusResponse.studentSubmittedAmount > 0) {
                                TeacherGradeOverviewActivity.this.loadSubmissionsStatus(
                                        getCorrectingStatusResponse.questionReports,
                                        getCorrectingStatusResponse.studentSubmittedAmount);
                            } else {
                                TeacherGradeOverviewActivity.this.bottomBar.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                    }
                });
    }

    /**
     * Done does not complete the homework straight away; it first checks for submissions that
     * arrived after grading started.
     */
    private void onDoneClick() {
        this.loadLatestGradingSubmission();
    }

    /**
     * Marks the deployment complete; the screen finishes only on success, and a failed request
     * leaves it open with the bar still usable.
     */
    private void completeHomework() {
        this.showLoading();
        CompleteHomeworkDeploymentRequest request = new CompleteHomeworkDeploymentRequest();
        request.homeworkDeploymentId = this.homeworkDeploymentId;
        this.httpGet(Urls.completeHomeworkDeployment, request,
                new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<JsonNull>>() {}.getType(),
                        gson, REQUEST_ID_COMPLETE_HOMEWORK_DEPLOYMENT) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel) {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                        TeacherGradeOverviewActivity.this.finish();
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                    }
                });
    }

    /**
     * Decides whether the bar is shown: every question must have been corrected for all students
     * who submitted it, and at least one student must be in GRADING. For example, rates of
     * corrected 10 of 10 and 8 of 10 make correctEnough false, so the bar is hidden.
     */
    private void loadSubmissionsStatus(final List<QuestionSubmitRatesItem> questionSubmitRates, final int studentSubmittedAmount) {
        this.showLoading();
        ReviewHomeworkSubmissionsStatusRequest request = new ReviewHomeworkSubmissionsStatusRequest();
        request.homeworkDeploymentId = this.homeworkDeploymentId;
        this.httpGet(Urls.reviewHomeworkSubmissionsStatus, request,
                new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<ReviewHomeworkSubmissionsStatusResponse>>>() {}.getType(),
                        gson, REQUEST_ID_REVIEW_HOMEWORK_SUBMISSION_STATUS_TEACHER_COMPLETE) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel) {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                        TeacherGradeOverviewActivity.this.reviewStatuses.clear();
                        TeacherGradeOverviewActivity.this.reviewStatuses.addAll(
                                (List<ReviewHomeworkSubmissionsStatusResponse>) payloadModel.values);
                        // An empty rate list leaves this true, so only the GRADING check then
                        // decides.
                        boolean correctEnough = true;
                        for (QuestionSubmitRatesItem rateItem : questionSubmitRates) {
                            if (rateItem.questionCorrectedAmount != rateItem.studentSubmittedAmount) {
                                correctEnough = false;
                            }
                        }
                        // An empty status list leaves this false, which hides the bar.
                        boolean gradingStatus = false;
                        for (ReviewHomeworkSubmissionsStatusResponse statusResponse : TeacherGradeOverviewActivity.this.reviewStatuses) {
                            if (statusResponse.status.equalsIgnoreCase("GRADING")) {
                                gradingStatus = true;
                            }
                        }
                        if (correctEnough && gradingStatus) {
                            TeacherGradeOverviewActivity.this.bottomBar.setVisibility(View.VISIBLE);
                        } else {
                            TeacherGradeOverviewActivity.this.bottomBar.setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public void onRequestFailedOpt() {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                    }
                });
    }

    /**
     * Fetches the most recent grading submission and, from its submit time, either reloads the
     * overview or completes the homework.
     */
    private void loadLatestGradingSubmission() {
        this.showLoading();
        GetLatestHomeworkSubmissionRequest request = new GetLatestHomeworkSubmissionRequest();
        request.homeworkDeploymentId = this.homeworkDeploymentId;
        this.httpGet(Urls.getLatestGradingHomeworkSubmission, request,
                new BaseGetResponseCallback(activity, new TypeToken<BaseGetResponseModel<List<GetLatestGradingHomeworkSubmissionResponse>>>() {}.getType(),
                        gson, REQUEST_ID_GET_LATEST_GRADING_HOMEWORK_SUBMISSION) {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel) {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                        List<GetLatestGradingHomeworkSubmissionResponse> result =
                                (List<GetLatestGradingHomeworkSubmissionResponse>) payloadModel.values;
                        if (!ListUtils.isEmpty(result)) {
                            // The start time is shifted by the server time difference before the
                            // comparison; with a start of 1000, a difference of 50 and a
                            // submitTime of 1100, 1100 > 1050, so the toast shows and the overview
                            // reloads.
                            GetLatestGradingHomeworkSubmissionResponse latestSubmission = result.get(0);
                            // a submission newer than the start of grading means there is new work to grade
                            if (TeacherGradeOverviewActivity.this.teacherGradeStartTime > 0l
                                    && latestSubmission.submitTime > TeacherGradeOverviewActivity.this.teacherGradeStartTime +
                                    AppPropertyStore.getServerTimeDiff(TeacherGradeOverviewActivity.this.appPropertyDao)) {
                                Toast.makeText(TeacherGradeOverviewActivity.this.activity,
                                        R.string.homework_teacher_grade_overview_done_new_submit, Toast.LENGTH_SHORT).show();
                                // Reloading instead of completing brings the new work into view
                                // and recomputes the bar's visibility.
                                TeacherGradeOverviewActivity.this.loadCorrectingStatus();
                            } else {
                                TeacherGradeOverviewActivity.this.completeHomework();
                            }
                        } else {
                            // With no grading submission returned, there is nothing to compare
                            // against, so completion goes ahead.
                            TeacherGradeOverviewActivity.this.completeHomework();
                        }
                    }

                    @Override
                    public void onRequestFailedOpt() {
                        TeacherGradeOverviewActivity.this.dismissLoading();
                    }
                });
    }
}
