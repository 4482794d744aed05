/*
 * Shows an answer sheet card for a homework in one of five display modes chosen by showType.
 * startActivity packs the mode, homework name, question group answers, submission info and a start
 * position into extras. initData unpacks them, and initView hands them to AnswerSheetCardFragment.
 * The screen returns no result, and it closes at once with an error toast when the submission info
 * is empty.
 */
package com.torlanex.android.zuoyejun.activities.homework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;

import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;
import com.torlanex.android.zuoyejun.fragments.homework.AnswerSheetCardFragment;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionsInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseActivity;
import com.lm.android.utils.ListUtils;

import java.io.Serializable;
import java.util.List;

public class AnswerSheetCardActivity extends BaseActivity
{
    // 题目排版、作答
    public static final int TYPE_WRITE_HOMEWORK = 1;
    // 题目批改
    public static final int TYPE_CORRECT_HOMEWORK = 2;
    // 小题正确率
    public static final int TYPE_HOMEWORK_QUESTION_CORRECT_RATE = 3;
    // 批改总览学生批改框图
    public static final int TYPE_HOMEWORK_REPORT_STUDENT = 4;
    // 批改总览题目批改框图
    public static final int TYPE_HOMEWORK_GRADE_OVERVIEW = 5;


    /**
     * One of the TYPE_ constants, passed to the fragment unchanged; it defaults to
     * TYPE_WRITE_HOMEWORK when the extra is missing.
     */
    private int showType;
    private String homeworkName;
    private List<SubmitHomeworkQuestionItem> questionGroupAnswers;
    private List<GetHomeworkQuestionSingleSubmissionsInfoResponse> submissionInfos;
    /**
     * Start position passed to the fragment; it is 0 when the extra is missing.
     */
    private int undoStartPosition;

    /**
     * Launched with plain startActivity, so nothing comes back. Both lists travel as Serializable
     * extras and must be Serializable List implementations, or the casts throw ClassCastException.
     */
    public static void startActivity(Activity activity, int showType,
                                     String homeworkName,
                                     List<SubmitHomeworkQuestionItem> questionGroupAnswers,
                                     List<GetHomeworkQuestionSingleSubmissionsInfoResponse> submissionInfos,
                                     int undoStartPosition)
    {
        Intent intent = new Intent(activity, AnswerSheetCardActivity.class);
        intent.putExtra("showType", showType);
        intent.putExtra("homeworkName", homeworkName);
        intent.putExtra("questionGroupAnswer", (Serializable) questionGroupAnswers);
        intent.putExtra("homeworkSubmissionInfo", (Serializable) submissionInfos);
        intent.putExtra("undoHomeworkQuestionStartPosition", undoStartPosition);
        activity.startActivity(intent);
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.activity_answersheet_card;
    }

    @Override
    protected int getMenuRes()
    {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        if (getIntent() != null) {
            showType = getIntent().getIntExtra("showType", TYPE_WRITE_HOMEWORK);
            homeworkName = getIntent().getStringExtra("homeworkName");
            // These are unchecked casts that give null when an extra is missing. Only
            // submissionInfos is checked later, so questionGroupAnswers can reach the fragment as
            // null.
            questionGroupAnswers = (List<SubmitHomeworkQuestionItem>) getIntent().getSerializableExtra("questionGroupAnswer");
            submissionInfos = (List<GetHomeworkQuestionSingleSubmissionsInfoResponse>) getIntent().getSerializableExtra("homeworkSubmissionInfo");
            undoStartPosition = getIntent().getIntExtra("undoHomeworkQuestionStartPosition", 0);
        }
    }

    @Override
    protected void initView()
    {
        enableHomeButton();
        // The title is the homework name followed by a fixed resource string.
        applyTitle(homeworkName + getResources().getString(R.string.homework_do_answersheet));

        // When ListUtils.isEmpty reports the submission list empty, the screen shows a toast and
        // finishes instead of adding the fragment.
        if (!ListUtils.isEmpty(submissionInfos)) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container,
                    AnswerSheetCardFragment.createDoHomeworkInstance(showType, questionGroupAnswers, submissionInfos, undoStartPosition),
                    "answer_sheet_card");
            ft.commit();
        } else {
            ToastUtils.showResToast(activity, R.string.data_error_please_retry_later);
            finish();
        }
    }

    @Override
    protected void initMenu(Menu menu)
    {

    }

    @Override
    protected void onViewClick(View v)
    {

    }

    @Override
    protected void onNavigateBack()
    {
        // Closes without a result, matching the no-result launch.
        finish();
    }

    @Override
    protected void onRequestSuccess(int requestId)
    {

    }

    @Override
    protected void onRequestCancel(int requestId)
    {

    }
}
