/*
 * Shows one homework question together with its answer statistics, using two child fragments that
 * are loaded one after the other. loadReviewQuestion fetches the question by its id. It places the
 * content and create method in a QuestionDetailsFragment with show type 5, then calls
 * loadSubmissionSummary. That request fetches the question's submission summary for this
 * deployment and places a HomeworkCorrectRateDetailsFragment below the question. The summary is
 * requested only after the question request returns a non-empty list.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.QuestionCorrectItem;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.GetHomeworkQuestionSingleSubmissionSummaryRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkQuestionRequest;
import com.torlanex.android.zuoyejun.net.model.response.GetHomeworkQuestionSingleSubmissionSummaryResponse;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkQuestionResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;

import java.util.List;

public class HomeworkCorrectRateFragment extends BaseFragment
{
    /**
     * The question item is passed as a Serializable, so QuestionCorrectItem must stay serializable
     * for the Bundle to hold it.
     */
    public static HomeworkCorrectRateFragment newInstance(String homeworkDeploymentId, String departmentName, QuestionCorrectItem questionCorrectItem, int studentTotalAmount)
    {
        HomeworkCorrectRateFragment fragment = new HomeworkCorrectRateFragment();
        Bundle bundle = new Bundle();
        bundle.putString("homeworkDeploymentId", homeworkDeploymentId);
        bundle.putString("departmentName", departmentName);
        bundle.putSerializable("questionCorrectItem", questionCorrectItem);
        bundle.putInt("studentTotalAmount", studentTotalAmount);
        fragment.setArguments(bundle);
        return fragment;
    }

    private String homeworkDeploymentId;
    private String departmentName;
    private QuestionCorrectItem questionCorrectItem;
    private int studentTotalAmount;
    /**
     * The child fragment manager owns both containers, so the question and details fragments live
     * and go with this fragment.
     */
    private FragmentManager fragmentManager;

    @Override
    protected int returnLayoutRes()
    {
        return R.layout.fragment_homework_correct_rate;
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        homeworkDeploymentId = getArguments().getString("homeworkDeploymentId");
        departmentName = getArguments().getString("departmentName");
        questionCorrectItem = (QuestionCorrectItem) getArguments().getSerializable("questionCorrectItem");
        studentTotalAmount = getArguments().getInt("studentTotalAmount", 0);
        fragmentManager = getChildFragmentManager();
    }

    @Override
    protected void initView(View self)
    {
        // The two network calls are chained: the details container stays empty until the question
        // request has succeeded.
        loadReviewQuestion();
    }

    @Override
    protected void onViewClickListener(View v)
    {

    }

    @Override
    protected void userReLoginSuccess(int requestCode)
    {

    }

    @Override
    protected void userReLoginCancel(int requestCode)
    {

    }

    /**
     * 获取问题的详细信息
     */
    private void loadReviewQuestion()
    {
        ReviewHomeworkQuestionRequest request = new ReviewHomeworkQuestionRequest();
        request.homeworkQuestionSingleId = questionCorrectItem.homeworkQuestionSingleId;
        // 50001 here and 50002 in the summary request are passed to the callback alongside the
        // response type to tell the two requests apart.
        httpGetRequest(Urls.reviewHomeworkQuestion, request,
                new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<ReviewHomeworkQuestionResponse>>>(){}.getType(),
                        gson, 50001)
                {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel)
                    {
                        // The payload is cast to the list type that the TypeToken above
                        // deserialized into; only the first element is used.
                        List<ReviewHomeworkQuestionResponse> questionList = (List<ReviewHomeworkQuestionResponse>) payloadModel.values;
                        if (!ListUtils.isEmpty(questionList))
                        {
                            ReviewHomeworkQuestionResponse response = questionList.get(0);
                            // Only createMethod and content are copied, so this fragment shows the
                            // question text without answers or solutions.
                            NextHomeworkQuestionGroupDetailsResponse detailsResponse = new NextHomeworkQuestionGroupDetailsResponse();
                            detailsResponse.createMethod = response.createMethod;
                            detailsResponse.content = response.content;
                            // No question group id is given here, so the item is built with an
                            // empty string in its place.
                            HomeworkReviewItem homeworkReviewItem = new HomeworkReviewItem("", detailsResponse);
                            Bundle args = new Bundle();
                            args.putSerializable("homeworkReviewItem", homeworkReviewItem);
                            // commitAllowingStateLoss lets the transaction go ahead even if the
                            // response arrives after the host has saved its state, where commit
                            // would throw.
                            fragmentManager.beginTransaction().replace(R.id.question_container, QuestionDetailsFragment.newInstance(args, 5), "question_container").commitAllowingStateLoss();
                            // The summary is loaded here, so it is requested only when a question
                            // came back.
                            loadSubmissionSummary();
                        }
                    }

                    @Override
                    public void onRequestFailedOpt()
                    {
                        // A failed question request ends the chain here, and the summary is never
                        // requested.
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * 加载提交统计
     */
    private void loadSubmissionSummary()
    {
        GetHomeworkQuestionSingleSubmissionSummaryRequest request = new GetHomeworkQuestionSingleSubmissionSummaryRequest();
        request.homeworkQuestionSingleId = questionCorrectItem.homeworkQuestionSingleId;
        // The summary is scoped to both the question and this deployment, so both ids must be set.
        request.homeworkDeploymentId = homeworkDeploymentId;
        httpGetRequest(Urls.getHomeworkQuestionSingleSubmissionSummary, request,
                new BaseGetResponseCallback(context,
                        new TypeToken<BaseGetResponseModel<List<GetHomeworkQuestionSingleSubmissionSummaryResponse>>>(){}.getType(),
                        gson,
                        50002)
                {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel)
                    {
                        // The loading dialog is dismissed before the list is checked, so it also
                        // closes when the summary list is empty.
                        dismissLoadingDialog();
                        List<GetHomeworkQuestionSingleSubmissionSummaryResponse> summaryList = (List<GetHomeworkQuestionSingleSubmissionSummaryResponse>) payloadModel.values;
                        if (!ListUtils.isEmpty(summaryList))
                        {
                            GetHomeworkQuestionSingleSubmissionSummaryResponse summaryResponse = summaryList.get(0);
                            // The tag and container id differ from the question fragment's, so the
                            // two replacements do not displace each other.
                            fragmentManager.beginTransaction()
                                    .replace(R.id.details_container, HomeworkCorrectRateDetailsFragment.newInstance(summaryResponse, studentTotalAmount, departmentName), "details_container")
                                    .commitAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onRequestFailedOpt()
                    {
                        dismissLoadingDialog();
                    }
                });
    }
}
