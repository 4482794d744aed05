/*
 * Shows one student's homework submission report. `launch` passes the submission id and student
 * name as extras, `initData` reads them and begins a fragment transaction, and `initView` binds
 * the views, picks teacher or student controls and calls `loadReport`. When the report request
 * returns, `showReport` renders the first report in the payload and commits the answer-sheet
 * fragment. `classifySubmissions` then splits that report into the lists that the analysis and
 * correction buttons pass to `StudentViewAnalysisActivity`. Fields filled from the report, such as
 * `status` and the submission lists, stay null until then, so the click handlers check them first.
 * Teachers can also toggle a recommendation, whose selected state follows the server reply.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionModel;
import com.torlanex.android.zuoyejun.fragments.homework.AnswerSheetCardFragment;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkReportRequest;
import com.torlanex.android.zuoyejun.net.model.request.RecommendHomeworkSubmissionRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkReportResponse;
import com.torlanex.android.zuoyejun.net.model.response.RecommendHomeworkSubmissionResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ListUtils;
import com.lm.android.utils.TimeUtils;
import com.lm.android.widgets.CircleProgressBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeworkReportActivity extends BaseActivity
{

    /**
     * Both come from the launch intent; `homeworkSubmissionId` is sent with the report and
     * recommend requests and passed on to the answer sheet, rank and analysis screens.
     */
    private String homeworkSubmissionId, studentName;
    private String homeworkDeploymentName;

    private TextView homeworkNameView, dateView, durationView,
            answerCountView, rightCountView, rankView,
            errorAnalysisButton, allAnalysisButton, startCorrectButton;
    private ImageView zanStatusView;
    private CircleProgressBar correctRateBar;
    private LinearLayout rankButton, bottomLayout;

    /**
     * `classifySubmissions` rebuilds these from each loaded report: `allSubmissions` holds every
     * question, `errorSubmissions` those with result 0 or 50, and `correctingSubmissions` those
     * whose status is CORRECTING.
     */
    private List<HomeworkQuestionSingleSubmissionModel> errorSubmissions, allSubmissions,
            correctingSubmissions;

    /**
     * Begun in `initData` and committed in `showReport` once the report arrives.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * Report-level status copied in `showReport`; the error-analysis button refuses while it is
     * null, PROCESSING or GRADING, and it is forwarded to the analysis and answer-sheet screens.
     */
    private String status;

    /**
     * The extra keys used here must match the ones `initData` reads back.
     */
    public static void launch(Activity activity, String homeworkSubsmissionId,
                              String studentName)
    {
        Intent intent = new Intent(activity,
                HomeworkReportActivity.class);
        intent.putExtra("homeworkSubmissionId",
                homeworkSubsmissionId);
        intent.putExtra("studentName",
                studentName);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_homework_report;
    }

    @Override
    protected void initData(final Bundle savedInstanceState)
    {
        // Without an intent both fields stay null and are used as such by the title and the report
        // request.
        if (getIntent() != null)
        {
            this.homeworkSubmissionId = getIntent().getStringExtra("homeworkSubmissionId");
            this.studentName = getIntent().getStringExtra("studentName");
        }

        // 答题卡碎片
        fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initView()
    {
        this.enableHomeButton();

        // The title resource is a format string that receives the student name.
        this.applyTitle(String.format(this.getResources().getString(R.string.homework_report_title),
                this.studentName));

        homeworkNameView = (TextView) findViewById(R.id.homework_name);
        zanStatusView = (ImageView) findViewById(R.id.zan_status);
        dateView = (TextView) findViewById(R.id.date);
        durationView = (TextView) findViewById(R.id.duration);
        correctRateBar = (CircleProgressBar) findViewById(R.id.homework_correct_rate);
        answerCountView = (TextView) findViewById(R.id.tv_answer_count);
        rightCountView = (TextView) findViewById(R.id.tv_right_count);
        rankButton = (LinearLayout) findViewById(R.id.btn_rank);
        rankView = (TextView) findViewById(R.id.tv_rank);
        bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
        errorAnalysisButton = (TextView) findViewById(R.id.btn_error_jiexi);
        allAnalysisButton = (TextView) findViewById(R.id.btn_all_jiexi);
        startCorrectButton = (TextView) findViewById(R.id.btn_start_correct);

        // Teachers get the recommend toggle and no bottom action bar, and every other user type
        // gets the bottom bar instead; `classifySubmissions` later decides whether the
        // start-correct button inside that bar is shown.
        if (AppPropertyStore.getUserType(this.appPropertyDao) == Utils.USER_TYPE_TECHER)
        {
            zanStatusView.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        }
        else
        {
            zanStatusView.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
        }

        this.zanStatusView.setOnClickListener(this.clickListener);

        this.rankButton.setOnClickListener(clickListener);
        this.errorAnalysisButton.setOnClickListener(clickListener);
        this.allAnalysisButton.setOnClickListener(clickListener);
        this.startCorrectButton.setOnClickListener(clickListener);

        // Requested only after every view is bound, because the response callback writes into
        // these views.
        loadReport();
    }

    @Override
    protected void initMenu(final Menu menu)
    {

    }

    private void showReport(GetHomeworkReportResponse model)
    {
        // Kept in fields for the click handlers, which forward the name and status to the next
        // screens.
        this.homeworkDeploymentName = model.homeworkDeploymentName;
        this.status = model.status;

        this.homeworkNameView.setText(model.homeworkDeploymentName);

        // The selected state mirrors whether the submission is currently recommended;
        // `toggleRecommend` later overwrites it with the server's answer.
        this.zanStatusView.setSelected(model.isRecommended);

        // 提交时间
        if (model.homeworkSubmitTime > 0)
        {
            // Only a positive submit time is shown, formatted with `dateFormat`; zero or a
            // negative value hides the row.
            this.dateView.setVisibility(View.VISIBLE);
            this.dateView.setText(String.format(this.getResources().getString(R.string.homework_grade_report_submit_time),
                    TimeUtils.milliseconds2String(model.homeworkSubmitTime, this.dateFormat)));
        }
        else
        {
            this.dateView.setVisibility(View.GONE);
        }

        // 做答用时
        if (model.duration > 0)
        {
            this.durationView.setVisibility(View.VISIBLE);

            // Hours come from what remains after removing whole days, minutes from what remains
            // after whole hours, and any leftover below a minute rounds the minute up. Example:
            // 5,430,000 gives hour 1, minute 1,830,000 / 60,000 = 30 with 30,000 left over, so 1
            // and 31 are shown.
            int hour = (int) ((model.duration % 86400000L) / 3600000L);

            int minute = (int) ((model.duration % 3600000L) / 60000L);

            // `second` holds the leftover milliseconds, not seconds; only whether it is non-zero
            // matters.
            long second = (model.duration % 3600000L) % 60000L;

            if (second > 0)
                minute++;

            this.durationView.setText(String.format(this.getResources().getString(R.string.homework_grade_report_duration),
                    String.valueOf(hour),
                    String.valueOf(minute)));
        }
        else
        {
            this.durationView.setVisibility(View.GONE);
        }

        // 正确率
        SpannableStringBuilder correctInfoBuilder = new SpannableStringBuilder(String.format(this.getResources().getString(R.string.homework_grade_report_question_info),
                String.valueOf(model.questionCorrectAmount),
                String.valueOf(model.questionTotalAmount)));

        // Colors as many leading characters as the correct count has digits (two for 12). This
        // highlights the count only when the format string starts with that argument.
        correctInfoBuilder.setSpan(new ForegroundColorSpan(this.getResources().getColor(com.lm.android.utils.R.color.colorPrimary)),
                0,
                String.valueOf(model.questionCorrectAmount).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The ring's progress is submitted questions over total, while the caption set below
        // states the correct rate.
        this.correctRateBar.setProgress(model.questionSubmittedAmount,
                model.questionTotalAmount);

        this.correctRateBar.setText1Content(correctInfoBuilder);
        this.correctRateBar.setText1Size(this.getResources().getDimensionPixelSize(R.dimen.homework_report_progress_textsize));
        // Integer arithmetic truncates the rate: 7 correct of 9 gives 700 / 9 = 77, shown as 77%.
        this.correctRateBar.setText2Content(String.format(this.getResources().getString(R.string.homework_grade_report_correct_rate),
                (100 * model.questionCorrectAmount / model.questionTotalAmount) + "%"));

        this.answerCountView.setText(String.valueOf(model.questionSubmittedAmount) + this.getResources().getString(R.string.homework_list_ti));

        this.rightCountView.setText(String.valueOf(model.questionCorrectAmount) + this.getResources().getString(R.string.homework_list_ti));

        // 答题卡
        fragmentTransaction.replace(R.id.question_correct_rate_container, AnswerSheetCardFragment.createSingleSubmissionInstance(4,
                model.homeworkQuestionSingleSubmissions,
                this.homeworkSubmissionId,
                model.homeworkDeploymentName,
                this.status));
        // Commits the transaction begun in `initData`, which places the answer sheet built from
        // the report's per-question submissions, the submission id, the homework name and the
        // status.
        fragmentTransaction.commit();
    }

    /**
     * Each list is cleared when it already has items and otherwise replaced with a new one, so
     * after this call the lists hold only the latest report's questions.
     */
    private void classifySubmissions(GetHomeworkReportResponse model)
    {
        // 错题解析列表
        if (ListUtils.isEmpty(this.errorSubmissions))
            this.errorSubmissions = new ArrayList<>();
        else
            this.errorSubmissions.clear();

        // 全部解析列表
        if (ListUtils.isEmpty(this.allSubmissions))
            this.allSubmissions = new ArrayList<>();
        else
            this.allSubmissions.clear();

        // 全部题目
        this.allSubmissions.addAll(model.homeworkQuestionSingleSubmissions);

        // 批改列表
        if (ListUtils.isEmpty(this.correctingSubmissions))
            this.correctingSubmissions = new ArrayList<>();
        else
            this.correctingSubmissions.clear();

        // A question can land in both the error and correcting lists; a null result keeps it out
        // of the error list.
        for (HomeworkQuestionSingleSubmissionModel submissionModel : model.homeworkQuestionSingleSubmissions)
        {
            // 根据答案情况，归类
            if (submissionModel.result != null)
            {
                // 错题、半错
                if (submissionModel.result == 0 || submissionModel.result == 50)
                    this.errorSubmissions.add(submissionModel);
            }

            // 批改中
            if (submissionModel.status.equalsIgnoreCase("CORRECTING"))
            {
                this.correctingSubmissions.add(submissionModel);
            }
        }

        // Only students get the start-correct button, and only when at least one question is still
        // correcting and the whole report's status is CORRECTING too.
        if (AppPropertyStore.getUserType(this.appPropertyDao) == Utils.USER_TYPE_STUDENT)
        {
            if (!ListUtils.isEmpty(this.correctingSubmissions)
                    && model.status.equalsIgnoreCase("CORRECTING"))
            {
                this.startCorrectButton.setVisibility(View.VISIBLE);
            }
            else
            {
                this.startCorrectButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onViewClick(View view)
    {
        switch (view.getId())
        {
            // 点赞
            case R.id.zan_status:
                toggleRecommend();
                break;

            // 排行榜
            case R.id.btn_rank:
                // The rank screen is keyed by the same submission id.
                HomeworkRankActivity.start(this.activity,
                        this.homeworkSubmissionId);
                break;

            // 批改列表
            case R.id.btn_start_correct:
                // correctingSubmissions is null until the report loads, so a click before then
                // does nothing.
                if (!ListUtils.isEmpty(this.correctingSubmissions))
                {
                    // Opens the analysis screen with only the questions still being corrected,
                    // using the same first argument, 2, as the error list and starting at index 0.
                    StudentViewAnalysisActivity.startActivity(this.activity,
                            2,
                            this.correctingSubmissions,
                            this.homeworkDeploymentName,
                            this.homeworkSubmissionId,
                            0,
                            this.status);

                }
                break;

            // 错题解析
            case R.id.btn_error_jiexi:
                // Needs at least one entry in `errorSubmissions` and a status that is neither
                // PROCESSING nor GRADING; in every other case, including before the report loads,
                // a toast is shown instead.
                if (!ListUtils.isEmpty(this.errorSubmissions)
                        && this.status != null
                        && !this.status.equalsIgnoreCase("PROCESSING")
                        && !this.status.equalsIgnoreCase("GRADING"))
                {
                    StudentViewAnalysisActivity.startActivity(this.activity,
                            2,
                            this.errorSubmissions,
                            this.homeworkDeploymentName,
                            this.homeworkSubmissionId,
                            0,
                            this.status);
                }
                else
                {
                    ToastUtils.showResToast(this.activity,
                            R.string.homework_report_no_error_question);
                }
                break;

            // 全部解析
            case R.id.btn_all_jiexi:
                // Only a missing list stops this button; an empty list from a report with no
                // questions is still passed on.
                if (this.allSubmissions == null)
                {
                    break;
                }
                // Unlike the other two buttons, it passes 1 as the first argument along with the
                // full question list.
                StudentViewAnalysisActivity.startActivity(this.activity,
                        1,
                        this.allSubmissions,
                        this.homeworkDeploymentName,
                        this.homeworkSubmissionId,
                        0,
                        this.status);
                break;
        }
    }

    @Override
    protected void onNavigateBack()
    {
        this.finish();
    }

    @Override
    protected void onRequestSuccess(int requestCode)
    {

    }

    @Override
    protected void onRequestCancel(int requestCode)
    {

    }

    /**
     * Shows the loading indicator, then requests the report for `homeworkSubmissionId`; the
     * success and failure callbacks below both dismiss the indicator.
     */
    private void loadReport()
    {
        this.showLoading();
        GetHomeworkReportRequest model = new GetHomeworkReportRequest();
        model.homeworkSubmissionId = this.homeworkSubmissionId;

        // The anonymous `TypeToken` subclass keeps the full generic type, so Gson can deserialize
        // the payload as a list of `GetHomeworkReportResponse`.
        this.httpGet(Urls.getHomeworkReport,
                model,
                new BaseGetResponseCallback<List<GetHomeworkReportResponse>>(this.activity,
                        new TypeToken<BaseGetResponseModel<List<GetHomeworkReportResponse>>>()
                        {
                        }.getType(),
                        this.gson,
                        50001)
                {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel<List<GetHomeworkReportResponse>> values)
                    {
                        dismissLoading();
                        // Only the first report in the list is used. `showReport` runs before
                        // `classifySubmissions`, so the name and status fields are set before the
                        // lists are filled.
                        GetHomeworkReportResponse reportModel = values.values.get(0);
                        showReport(reportModel);
                        classifySubmissions(reportModel);
                    }

                    @Override
                    public void onRequestFailedOpt()
                    {
                        dismissLoading();
                    }
                });
    }

    /**
     * Sends the same request on every tap. The server decides the new state, and the view's
     * selected flag is set from its reply rather than flipped locally.
     */
    private void toggleRecommend()
    {
        this.showLoading();
        RecommendHomeworkSubmissionRequest model = new RecommendHomeworkSubmissionRequest();
        model.homeworkSubmissionId = this.homeworkSubmissionId;

        this.httpPost(Urls.recommendHomeworkSubmission,
                model,
                new BasePostResponseCallback<RecommendHomeworkSubmissionResponse>(this.activity,
                        new TypeToken<BasePostResponseModel<RecommendHomeworkSubmissionResponse>>()
                        {
                        }.getType(),
                        this.gson,
                        50002)
                {
                    @Override
                    public void onGetDatas(RecommendHomeworkSubmissionResponse recommendHomeworkSubmissionResponse)
                    {
                        dismissLoading();
                        if (recommendHomeworkSubmissionResponse.isRecommended)
                        {
                            zanStatusView.setSelected(true);
                        }
                        else
                        {
                            zanStatusView.setSelected(false);
                        }
                    }

                    @Override
                    public void onRequestFailedOpt()
                    {
                        dismissLoading();
                    }
                });
    }

    /**
     * Created with the instance, before any callback can run, so `showReport` can always use it;
     * month and day names follow the device's default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日HH时mm分", Locale.getDefault());
}
