/*
 * Loads the answers of one submission, places an AnswerSheetFragment2 showing them into the
 * container, and runs a two-step correction button. initView calls loadAnswers; on success the
 * callback decides whether the button is visible, creates the child fragment and commits the
 * transaction begun in initData. The first tap switches the sheet into correct mode, and the
 * second tap submits the first question's edited answers. A successful submit switches the sheet
 * back, and the submitting flag records which step comes next.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.MyHomeworkAnswersItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionAnswerItem;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.BasePostResponseCallback;
import com.torlanex.android.zuoyejun.net.BasePostResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.MyHomeworkAnswersRequest;
import com.torlanex.android.zuoyejun.net.model.request.SubmitQuestionCorrectionResultRequest;
import com.torlanex.android.zuoyejun.net.model.response.MyHomeworkAnswersResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.utils.AppPropertyStore;
import com.torlanex.android.zuoyejun.utils.ToastUtils;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.torlanex.android.zuoyejun.utils.Utils;
import com.lm.android.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生端查看作业结果，完整答题卡Fragment
 */
public class StudentViewAnswerFragment extends BaseFragment {
    private FragmentManager fragmentManager;
    /**
     * Begun once in initData and committed once in loadAnswers; a transaction can be committed
     * only once, so loading again would need a new one.
     */
    private FragmentTransaction transaction;
    private String submissionId;
    private String homeworkStatus;
    private AnswerSheetFragment2 answerSheetFragment;
    private TextView correctButton;
    /**
     * false: the next tap enters correct mode; true: the next tap submits.
     */
    private boolean submitting = false;

    public static StudentViewAnswerFragment newInstance(String submissionId, String homeworkStatus) {
        StudentViewAnswerFragment fragment = new StudentViewAnswerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("homeworkQuestionSingleSubmissionId", submissionId);
        bundle.putString("homeworkStatus", homeworkStatus);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_student_view_answer;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        submissionId = getArguments().getString("homeworkQuestionSingleSubmissionId");
        homeworkStatus = getArguments().getString("homeworkStatus");

        fragmentManager = getChildFragmentManager();
        transaction = fragmentManager.beginTransaction();
    }

    @Override
    protected void initView(View view) {
        correctButton = (TextView) view.findViewById(R.id.btn_correct);
        correctButton.setOnClickListener(clickListener);
        // correctButton must be set first because the load callback changes its visibility.
        loadAnswers();
    }

    @Override
    protected void onViewClickListener(View v) {
        switch (v.getId()) {
            case R.id.btn_correct:
                // Taps before the answers load do nothing, since the sheet fragment does not exist
                // yet.
                if (answerSheetFragment != null) {
                    if (submitting) {
                        ArrayList<MyHomeworkAnswersResponse> answerList = answerSheetFragment.getAnswers();
                        if (!ListUtils.isEmpty(answerList)) {
                            showLoadingDialog();
                            // Only the first question in the list is submitted.
                            submitCorrection(answerList.get(0));
                        }
                    } else {
                        submitting = true;
                        correctButton.setText(R.string.homework_student_view_analysis_submitcorrect);
                        answerSheetFragment.setCorrectMode(true);
                    }
                }
                break;
        }
    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    private void loadAnswers() {
        showLoadingDialog();
        MyHomeworkAnswersRequest request = new MyHomeworkAnswersRequest();
        request.homeworkQuestionSingleSubmissionId = submissionId;
        httpGetRequest(Urls.myHomeworkAnswers, request, new BaseGetResponseCallback(context, new
                TypeToken<BaseGetResponseModel<List<MyHomeworkAnswersResponse>>>() {
        }.getType(), gson, 50001) {
            @Override
            public void onGetDatas(BaseGetPayloadModel data) {
                dismissLoadingDialog();
                // 完全正确的习题不需要修改，查看不用修改
                if (((MyHomeworkAnswersResponse) ((List) data.values).get(0)).result == 100) {
                    // The button is hidden when the first question scored 100, hidden when the
                    // status is neither CORRECTING nor COMPLETED, and otherwise shown only to
                    // students. Example: result 50, status COMPLETED and a student user gives a
                    // visible button. An empty values list throws on get(0).
                    correctButton.setVisibility(View.GONE);
                } else if (!(homeworkStatus.equalsIgnoreCase("CORRECTING") || homeworkStatus
                        .equalsIgnoreCase("COMPLETED"))) {
                    correctButton.setVisibility(View.GONE);
                } else {
                    if (AppPropertyStore.getUserType(appPropertyDao) == Utils.USER_TYPE_STUDENT) {
                        correctButton.setVisibility(View.VISIBLE);
                    } else {
                        correctButton.setVisibility(View.GONE);
                    }
                }

                // The sheet receives this same list, and its getAnswers later returns it with the
                // sheet's edits.
                answerSheetFragment = AnswerSheetFragment2.newInstance((List) data.values, submissionId);
                transaction.replace(R.id.container, answerSheetFragment, "student_view_answer_content");
                // commit runs inside a network callback, possibly after the state has already
                // been saved, so state loss is allowed here.
                transaction.commitAllowingStateLoss();
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoadingDialog();
            }
        });
    }

    private void submitCorrection(MyHomeworkAnswersResponse myHomeworkAnswersItem) {
        showLoadingDialog();
        SubmitQuestionCorrectionResultRequest request = new SubmitQuestionCorrectionResultRequest();
        request.homeworkQuestionSingleSubmissionId = submissionId;
        List<SubmitHomeworkQuestionAnswerItem> answerList = new ArrayList<>();
        // Builds one request item per answer item, copying its id and its current answer string,
        // which is the JSON or text written by the sheet.
        for (MyHomeworkAnswersItem answerItem : myHomeworkAnswersItem.answers) {
            SubmitHomeworkQuestionAnswerItem item = new SubmitHomeworkQuestionAnswerItem();
            item.homeworkQuestionSingleSubmissionAnswerId = answerItem.homeworkQuestionSingleSubmissionAnswerId;
            item.answer = answerItem.answer;
            answerList.add(item);
        }
        request.answers = answerList;
        httpPostRequest(Urls.submitQuestionCorrectionResult, request, new BasePostResponseCallback(context, new
                TypeToken<BasePostResponseModel<JsonObject>>() {
                }.getType(), gson, 50002) {

            @Override
            public void onGetDatas(Object data) {
                dismissLoadingDialog();
                ToastUtils.showResToast(context, R.string.homework_student_submit_correct_success);
                // On success the button text, the flag and the sheet's mode all go back to the
                // first step. On failure submitting stays true, so the next tap submits again.
                correctButton.setText(R.string.homework_student_view_analysis_startcorrect);
                submitting = false;
                answerSheetFragment.setCorrectMode(false);
            }

            @Override
            public void onRequestFailedOpt() {
                dismissLoadingDialog();
            }
        });
    }
}
