/*
 * Lets a student work on one question group: a question pane sits above an answer sheet whose
 * height the user drags through a divider. Once the view is built, it requests the group's
 * submission info. The callback stages the question details and the answer sheet in the single
 * child transaction opened in initData, then commits them together. While building the sheet, it
 * copies each answer's standard answer from the list held by the host activity. It also reports
 * every sheet item to that activity through AnswerChangeListener. The fragment must be attached to
 * StudentDoHomeworkActivity.
 */
package com.torlanex.android.zuoyejun.fragments.homework;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.torlanex.android.zuoyejun.activities.homework.AssignHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.StudentDoHomeworkActivity;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItem;
import com.torlanex.android.zuoyejun.activities.homework.model.AnswerSheetItemNormal;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkQuestionSingleSubmissionsItem;
import com.torlanex.android.zuoyejun.activities.homework.model.HomeworkReviewItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionAnswerItem;
import com.torlanex.android.zuoyejun.activities.homework.model.SubmitHomeworkQuestionItem;
import com.torlanex.android.zuoyejun.listeners.AnswerChangeListener;
import com.torlanex.android.zuoyejun.net.BaseGetPayloadModel;
import com.torlanex.android.zuoyejun.net.BaseGetResponseCallback;
import com.torlanex.android.zuoyejun.net.BaseGetResponseModel;
import com.torlanex.android.zuoyejun.net.Urls;
import com.torlanex.android.zuoyejun.net.model.request.NextHomeworkQuestionGroupSubmissionInfoRequest;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupDetailsResponse;
import com.torlanex.android.zuoyejun.net.model.response.NextHomeworkQuestionGroupSubmissionInfoResponse;
import com.torlanex.android.zuoyejun.shev.R;
import com.torlanex.android.zuoyejun.widgets.BaseFragment;
import com.lm.android.utils.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 学生完成作业
 */
public class StudentDoHomeworkFragment extends BaseFragment {
    private FrameLayout answerSheetContainer;
    private LinearLayout.LayoutParams answerSheetParams;
    private LinearLayout touchDivider;
    /**
     * Fixed heights from the arguments that bound how tall the answer sheet may be dragged.
     */
    private int screenHeight,topHeight,bottomHeight;
    private StudentDoHomeworkActivity activity;
    private FragmentManager fragmentManager;
    /**
     * Opened in initData and committed only by the load callback, so every replace staged before
     * then shows at once.
     */
    private FragmentTransaction transaction;
    /**
     * touchDownY is the raw Y of the last applied drag position, not always of the original press.
     */
    private float touchDownY =0f,touchMoveY=0f;
    /**
     * A max of 0 means "not yet computed". The min stays -1 in this code, so the lower check only
     * rejects heights below -1.
     */
    private int  maxAnswerSheetHeight=0,minAnswerSheetHeight=-1;

    private String homeworkQuestionGroupId;
    private String homeworkSubmissionId;
    private AnswerChangeListener answerChangeListener;
    /**
     * Source of the standard answers. The list passed in the arguments is replaced by the
     * activity's list whenever an activity is attached.
     */
    private List<SubmitHomeworkQuestionItem> questionAnswerList;

    @Override
    protected int returnLayoutRes() {
        return R.layout.fragment_student_do_homework;
    }

    /**
     * @param screenHight          屏幕高度
     * @param topHight             顶部高度
     */
    public static StudentDoHomeworkFragment newInstance(int screenHight, int topHight, int bottomHight, String homeworkQuestionGroupId,
                                                        String homeworkSubmissionId,List<SubmitHomeworkQuestionItem> questionAnswerList){
        // The key "screenHight" must keep this spelling to match initData. The list is cast to
        // Serializable, so a list type that does not implement it throws a ClassCastException
        // here.
        StudentDoHomeworkFragment fragment = new StudentDoHomeworkFragment();
        Bundle args = new Bundle();
        args.putInt("screenHight",screenHight);
        args.putInt("topHeight",topHight);
        args.putInt("bottomHeight",bottomHight);
        args.putString("homeworkQuestionGroupId",homeworkQuestionGroupId);
        args.putString("homeworkSubmissionId",homeworkSubmissionId);
        args.putSerializable("questionAnswerList", (Serializable) questionAnswerList);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other host activity makes this cast throw. The same activity also serves as the
        // answer listener, which ties answer-sheet updates to it.
        activity = (StudentDoHomeworkActivity) getActivity();
        this.answerChangeListener = activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A missing height reads as 0, which would widen the computed maximum drag height.
        screenHeight = getArguments().getInt("screenHight",0);
        topHeight = getArguments().getInt("topHeight",0);
        bottomHeight = getArguments().getInt("bottomHeight",0);
        homeworkQuestionGroupId = getArguments().getString("homeworkQuestionGroupId");
        homeworkSubmissionId = getArguments().getString("homeworkSubmissionId");
        questionAnswerList= (List<SubmitHomeworkQuestionItem>) getArguments().getSerializable("questionAnswerList");
        fragmentManager = getChildFragmentManager();
        // The transaction is opened before any data exists. The callback in loadSubmissionInfo
        // later fills and commits it.
        transaction = fragmentManager.beginTransaction();
        if (activity != null) {
            questionAnswerList = activity.getAnswers();
        }
    }

    @Override
    protected void onViewClickListener(View v) {

    }

    @Override
    protected void userReLoginSuccess(int requestCode) {

    }

    @Override
    protected void userReLoginCancel(int requestCode) {

    }

    @Override
    protected void initView(View view) {
        answerSheetContainer = (FrameLayout) view.findViewById(R.id.container_answersheet);
        touchDivider = (LinearLayout) view.findViewById(R.id.touch_divider);
        touchDivider.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Multi-touch gestures are not handled, so they are passed on unconsumed.
                if(event.getPointerCount()>1){
                    return false;
                }
                // Computed on first touch because the divider's measured height is only known
                // after layout. For example, a 1920 screen minus a 200 top, a 40 divider and a 150
                // bottom gives 1530.
                if(maxAnswerSheetHeight==0){
                    maxAnswerSheetHeight = screenHeight-topHeight-touchDivider.getMeasuredHeight()-bottomHeight;
                }
                answerSheetParams = (LinearLayout.LayoutParams) answerSheetContainer.getLayoutParams();
                switch(event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        touchDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchMoveY = event.getRawY();
                        if(Math.abs(touchMoveY - touchDownY)>2){
                            // Dragging up makes the sheet taller. With a measured height of 600, a
                            // press at Y 1000 and a move to 950, h = 50 + 600 = 650.
                            int h = (int) (-(touchMoveY - touchDownY) + answerSheetContainer.getMeasuredHeight());
                            if(h>=minAnswerSheetHeight&&h<=maxAnswerSheetHeight){
                                // The anchor moves only when a height is applied. The next delta
                                // is then measured from the last applied position.
                                touchDownY = touchMoveY;
                                answerSheetParams.height = h;
                                answerSheetContainer.setLayoutParams(answerSheetParams);
                            }else{
                                // Out-of-range moves are consumed without resizing, so the sheet
                                // stays at its last valid height while the finger keeps going.
                                return true;
                            }
                        }
                        break;
                }
                // Consuming ACTION_DOWN is what makes Android deliver the later MOVE events to
                // this listener.
                return true;
            }
        });
        // Loading starts only after the container views exist, because the callback replaces
        // fragments inside them.
        loadSubmissionInfo();
    }

    /**
     * Builds a details item from the content and create method. When a list is given, only the
     * first submission's type and its first answer's answerRef go into a single-entry answer
     * sheet. That first answer list must be non-empty, which is why the caller passes null
     * otherwise. The replace is only staged here and nothing shows until the commit.
     */
    private void showQuestionDetails(String createMethod, String content, List<HomeworkQuestionSingleSubmissionsItem> list) {
        Bundle bundle = new Bundle();
        NextHomeworkQuestionGroupDetailsResponse item = new NextHomeworkQuestionGroupDetailsResponse();
        item.content = content;
        item.createMethod = createMethod;
        if (!ListUtils.isEmpty(list)) {
            List<AnswerItemNormal> answerList = list.get(0).answers;
            ArrayList<AnswerSheetItem> answerSheetItemList = new ArrayList<>();
            AnswerSheetItem answerSheetItem = new AnswerSheetItem();
            answerSheetItem.type = list.get(0).type;
            answerSheetItem.answers = new ArrayList<>();
            AnswerItem answerItem = new AnswerItem();
            answerItem.answerRef = answerList.get(0).answerRef;
            answerSheetItem.answers.add(answerItem);
            answerSheetItemList.add(answerSheetItem);
            item.answers = answerSheetItemList;
        }
        HomeworkReviewItem reviewItem = new HomeworkReviewItem(homeworkQuestionGroupId, item);
        bundle.putSerializable("homeworkReviewItem", reviewItem);
        transaction.replace(R.id.container_question, QuestionDetailsFragment.newInstance(bundle,
                3), "homeworkQuestionFragment");
    }

    /**
     * Builds one AnswerSheetItemNormal per submission, in response order. The answer list is
     * reused from the response and edited in place rather than copied. A null answerSheet, or an
     * answer with a null submission answer id, throws a NullPointerException.
     */
    private void showAnswerSheet(List<HomeworkQuestionSingleSubmissionsItem> answerSheet) {
        Bundle answerSheetBundle = new Bundle();
        ArrayList<AnswerSheetItemNormal> answerSheetItems = new ArrayList<>();
        for (HomeworkQuestionSingleSubmissionsItem answerSheetItem : answerSheet) {
            AnswerSheetItemNormal newAnswerSheetItem = new AnswerSheetItemNormal();
            newAnswerSheetItem.type = answerSheetItem.type;
            newAnswerSheetItem.homeworkQuestionSingleSubmissionId = answerSheetItem.homeworkQuestionSingleSubmissionId;
            for(int i =0;i<answerSheetItem.answers.size();i++) {
                AnswerItemNormal answerItem = answerSheetItem.answers.get(i);
                // Reset first, so an answer with no match in questionAnswerList ends with ""
                // rather than a value left over from the response.
                answerItem.standardAnswer = "";
                //正确答案来自从题收集的数据
                if(!ListUtils.isEmpty(questionAnswerList)){
                    for (SubmitHomeworkQuestionItem submitHomeworkQuestionItem : questionAnswerList) {
                        for(SubmitHomeworkQuestionAnswerItem answerItemOne : submitHomeworkQuestionItem.answers) {
                            // The ids are compared ignoring case. If several entries match, the
                            // last one wins: for example, two matches with answers "A" then "B"
                            // leave "B".
                            if(answerItem.homeworkQuestionSingleSubmissionAnswerId.equalsIgnoreCase(answerItemOne.homeworkQuestionSingleSubmissionAnswerId)) {
                                answerItem.standardAnswer = answerItemOne.answer;
                            }
                        }
                    }
                }
                answerSheetItem.answers.set(i, answerItem);
            }
            newAnswerSheetItem.answers = answerSheetItem.answers;
            newAnswerSheetItem.knowledgePoints = answerSheetItem.knowledgePoints;
            newAnswerSheetItem.hard = answerSheetItem.hard;
            // The activity hears about each item before the sheet fragment is built, in the same
            // order as the response.
            if (answerChangeListener != null) {
                answerChangeListener.onAnswerChanged(newAnswerSheetItem);
            }
            answerSheetItems.add(newAnswerSheetItem);
        }
        answerSheetBundle.putSerializable("answer_sheets", answerSheetItems);
        AnswerSheetFragment answerSheetFragment = AnswerSheetFragment.newInstance(answerSheetBundle, 3);
        // Staged in the same transaction as the question pane and committed with it.
        transaction.replace(R.id.container_answersheet, answerSheetFragment, "answerSheetFragment");
    }



    /**
     * Shows the loading dialog and requests the submission info for this submission and question
     * group. The response is parsed as a list and only its first element is used.
     */
    private void loadSubmissionInfo() {
        showLoadingDialog();
        NextHomeworkQuestionGroupSubmissionInfoRequest request = new NextHomeworkQuestionGroupSubmissionInfoRequest();
        request.homeworkSubmissionId = homeworkSubmissionId;
        request.homeworkQuestionGroupId = homeworkQuestionGroupId;
        httpGetRequest(Urls.nextHomeworkQuestionGroupSubmissionInfo, request, new BaseGetResponseCallback(
                context,new TypeToken<BaseGetResponseModel<List<NextHomeworkQuestionGroupSubmissionInfoResponse>>>(){}.getType(),gson,50001){
            @Override
            public void onGetDatas(BaseGetPayloadModel baseGetPayloadModel) {
                // At least one value is assumed, since an empty list would throw an
                // IndexOutOfBoundsException here.
                NextHomeworkQuestionGroupSubmissionInfoResponse result = ((List<NextHomeworkQuestionGroupSubmissionInfoResponse>)(baseGetPayloadModel.values)).get(0);
                // The answer list is passed on only for the create method at index 5 when the
                // first submission has answers. Every other case passes null, so the details carry
                // no answer sheet. This path also needs at least one single submission.
                if(result.createMethod.equalsIgnoreCase(AssignHomeworkActivity.createMethod[5])){
                    if(!ListUtils.isEmpty(result.homeworkQuestionSingleSubmissions.get(0).answers)){
                        showQuestionDetails(result.createMethod,result.content,result.homeworkQuestionSingleSubmissions);
                    }else{
                        showQuestionDetails(result.createMethod,result.content,null);
                    }
                }else{
                    showQuestionDetails(result.createMethod,result.content,null);
                }
                // Both replaces are staged before one commit, so the question and the answer sheet
                // appear together. The commit happens only on success; on failure the transaction
                // stays open and uncommitted. The answer may come after the screen's state was
                // saved, so the commit allows the state loss.
                showAnswerSheet(result.homeworkQuestionSingleSubmissions);
                transaction.commitAllowingStateLoss();
                dismissLoadingDialog();
            }
            @Override
            public void onRequestFailedOpt() {
                // On failure only the dialog is closed, and both panes stay empty.
                dismissLoadingDialog();
            }
        });
    }
}
