/*
 * Shows one question group in a child QuestionDetailsFragment, with the request chosen by
 * showType. Type 4 loads the review analysis with content, answers and solutions; any other type
 * loads the group details. The answer sheet area and touch divider are always hidden here. For
 * type 5, the group's createMethod is also reported to the host activity through
 * QuestionTypeListener. One child transaction is begun in initData and committed by whichever show
 * method runs.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.listeners.QuestionTypeListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.NextHomeworkQuestionGroupDetailsRequest;
import com.torlanex.android.zuoyejun.net.model.request.ReviewHomeworkAnalysisRequest;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;
import com.torlanex.android.zuoyejun.net.model.response.ReviewHomeworkAnalysisResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.StringUtils;

import java.util.List;

public class StudentHomeworkFragment extends BaseFragment
{
    private LinearLayout touchDivider;
    private FrameLayout answerSheetContainer;

    /**
     * 显示类型
     */
    private int showType;
    /**
     * 题组的id
     */
    private String homeworkQuestionGroupId;
    /**
     * 作业的id
     */
    private String homeworkDeploymentId;
    /**
     * Begun once in initData and committed by showQuestionDetails or showAnalysisDetails, so only
     * one of them may commit per instance, since a transaction can be committed only once.
     */
    private FragmentTransaction fragmentTransaction;

    private NextHomeworkQuestionGroupDetailsResponse questionGroupDetails;
    private QuestionTypeListener questionTypeListener;

    /**
     * The second parameter is stored under the "homeworkQuestionGroupId" key, and initData reads
     * it back from that key.
     */
    public static StudentHomeworkFragment newInstance(int showType, String homeworkQuestionGroupDetailsId, String homeworkDeploymentId)
    {
        StudentHomeworkFragment fragment = new StudentHomeworkFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("showType", showType);
        bundle.putString("homeworkQuestionGroupId", homeworkQuestionGroupDetailsId);
        bundle.putString("homeworkDeploymentId", homeworkDeploymentId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int returnLayoutRes()
    {
        return R.layout.fragment_student_do_homework;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity must implement QuestionTypeListener, or this cast throws
        // ClassCastException when the fragment attaches.
        questionTypeListener = (QuestionTypeListener) getActivity();
    }

    @Override
    protected void initData(Bundle savedInstanceState)
    {
        homeworkQuestionGroupId = getArguments().getString("homeworkQuestionGroupId");
        homeworkDeploymentId = getArguments().getString("homeworkDeploymentId");
        // When showType is missing, it defaults to 2, which loads the group details rather than
        // the analysis.
        showType = getArguments().getInt("showType", 2);
        fragmentTransaction = getChildFragmentManager().beginTransaction();
    }

    @Override
    protected void initView(View self)
    {
        touchDivider = (LinearLayout) self.findViewById(R.id.touch_divider);
        answerSheetContainer = (FrameLayout) self.findViewById(R.id.container_answersheet);
        // Both views are hidden before any request starts, so this fragment only ever shows the
        // question area.
        touchDivider.setVisibility(View.GONE);
        answerSheetContainer.setVisibility(View.GONE);
        // Show type 4 uses the analysis endpoint; all other types use the group details endpoint.
        if (showType == 4)
        {
            loadAnalysis();
        }
        else
        {
            loadQuestionGroupDetails();
        }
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

    private void showQuestionDetails(NextHomeworkQuestionGroupDetailsResponse response)
    {
        Bundle args = new Bundle();
        // The item carries the group id with the response, so QuestionDetailsFragment receives
        // both.
        HomeworkReviewItem homeworkReviewItem = new HomeworkReviewItem(homeworkQuestionGroupId, response);
        args.putSerializable("homeworkReviewItem", homeworkReviewItem);
        // The same show type goes on to QuestionDetailsFragment, which decides how the question is
        // rendered.
        fragmentTransaction.replace(R.id.container_question, QuestionDetailsFragment.newInstance(args, showType), "homeworkQuestionFragment");
        fragmentTransaction.commit();
    }

    private void showAnalysisDetails(ReviewHomeworkAnalysisResponse response)
    {
        Bundle args = new Bundle();
        // Content, create method, answers and solutions are copied into the details response type,
        // so QuestionDetailsFragment gets the same model as on the non-analysis path.
        NextHomeworkQuestionGroupDetailsResponse detailsResponse = new NextHomeworkQuestionGroupDetailsResponse();
        detailsResponse.content = response.content;
        detailsResponse.createMethod = response.createMethod;
        detailsResponse.answers = response.answers;
        detailsResponse.solutions = response.solutions;
        HomeworkReviewItem homeworkReviewItem = new HomeworkReviewItem(homeworkQuestionGroupId, detailsResponse);
        args.putSerializable("homeworkReviewItem", homeworkReviewItem);
        fragmentTransaction.replace(R.id.container_question, QuestionDetailsFragment.newInstance(args, showType), "homeworkQuestionFragment");
        fragmentTransaction.commit();
    }

    /**
     * 获取问题的详细信息
     */
    private void loadQuestionGroupDetails()
    {
        // The dialog is dismissed in both callbacks below, so it closes whether the request
        // succeeds or fails.
        showLoadingDialog();
        NextHomeworkQuestionGroupDetailsRequest request = new NextHomeworkQuestionGroupDetailsRequest();
        request.homeworkQuestionGroupId = homeworkQuestionGroupId;
        httpGetRequest(Urls.nextHomeworkQuestionGroupDetail, request,
                new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<NextHomeworkQuestionGroupDetailsResponse>>>(){}.getType(),
                        gson, 50001)
                {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel)
                    {
                        dismissLoadingDialog();
                        // The first element of the raw payload list is taken as the group, and it
                        // is kept in questionGroupDetails.
                        questionGroupDetails = (NextHomeworkQuestionGroupDetailsResponse) ((List) payloadModel.values).get(0);
                        showQuestionDetails(questionGroupDetails);
                        // The listener is non-null only when the attached activity implemented the
                        // interface; only show type 5 reports the create method.
                        if (showType == 5 && questionTypeListener != null)
                        {
                            questionTypeListener.onGetQuestionType(questionGroupDetails.createMethod);
                        }
                    }

                    @Override
                    public void onRequestFailedOpt()
                    {
                        dismissLoadingDialog();
                    }
                });
    }

    private void loadAnalysis()
    {
        showLoadingDialog();
        ReviewHomeworkAnalysisRequest request = new ReviewHomeworkAnalysisRequest();
        request.homeworkQuestionGroupId = homeworkQuestionGroupId;
        httpGetRequest(Urls.reviewHomeworkAnalysis, request,
                new BaseGetResponseCallback(context, new TypeToken<BaseGetResponseModel<List<ReviewHomeworkAnalysisResponse>>>(){}.getType(),
                        gson, 50002)
                {
                    @Override
                    public void onGetDatas(BaseGetPayloadModel payloadModel)
                    {
                        dismissLoadingDialog();
                        // As with the group details, only the first element of the payload is
                        // shown.
                        ReviewHomeworkAnalysisResponse response = (ReviewHomeworkAnalysisResponse) ((List) payloadModel.values).get(0);
                        showAnalysisDetails(response);
                    }

                    @Override
                    public void onRequestFailedOpt()
                    {
                        dismissLoadingDialog();
                    }
                });
    }

    public String getHomeworkQuestionGroupId()
    {
        // An empty id is returned as null, so callers can test for a missing group id with a null
        // check alone.
        return StringUtils.isEmpty(homeworkQuestionGroupId) ? null : homeworkQuestionGroupId;
    }
}
